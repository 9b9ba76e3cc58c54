package fenvedex.tools.vacationcountdown;

// One background theme of the grid (id: its grid position): free, or a premium one bought under its SKU
public class Theme {
    private final int drawableId;
    private final String name;
    private final String sku;
    private boolean owned;

    public Theme(int id, int drawableId, String name, String sku, boolean owned) {
        this.drawableId = drawableId;
        this.name = name;
        this.sku = sku;
        this.owned = owned;
    }

    public String getName() {
        return name;
    }

    public String getSKU() {
        return sku;
    }

    public boolean isOwned() {
        return owned;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    // the image that the grid shows
    public int getImage() {
        return drawableId;
    }
}
