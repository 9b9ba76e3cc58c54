package fenvedex.tools.vacationcountdown;

// This file is for vacation countdown #3: countdown 2's screen under the "CD3" keys
public class SettingsCD3 extends SettingsCD2 {
    {
        cdID = "CD3";
        layoutID = R.layout.settings3;
        cdIndex = 2;
        activatedKey = "trip3Activated";
        otherCD = SettingsCD2.class;
    }

    // off, countdown 2 is selected again while it is on
    @Override
    int previousCD() {
        return sP.getBoolean("trip2Activated", false) ? 1 : 0;
    }

    // no countdown comes after this one
    @Override
    boolean nextCDActivated() {
        return false;
    }
}
