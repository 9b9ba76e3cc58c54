/*
 * Adapter for the theme grid, backed by the list that the caller passes in. Each cell comes from
 * the themecell layout and shows the theme's image resource and name. An item's id is simply its
 * position.
 */
package fenvedex.tools.vacationcountdown;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

// The theme grid's adapter: each cell shows the theme's image and name
public class CustomGrid extends BaseAdapter {
    private final Activity activity;
    private final List<Theme> themes;

    public CustomGrid(Activity activity, List<Theme> themes) {
        this.activity = activity;
        this.themes = themes;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is and only has its image and text replaced. A new cell
        // is inflated with the parent so it gets grid layout params, but it is not attached,
        // because the grid adds it itself.
        View cell = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.themecell, parent, false);
        Theme theme = themes.get(position);
        ((ImageView) cell.findViewById(R.id.cellimg)).setImageResource(theme.getImage());
        ((TextView) cell.findViewById(R.id.cellname)).setText(theme.getName());
        return cell;
    }
}
