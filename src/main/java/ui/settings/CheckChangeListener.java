/*
 * Forwards a switch change by kind. Kinds 0 to 4 treat target as ActionCallbacks and pass the
 * change on. Any other kind treats target as an AboutPageV2Layout and updates the ads preference,
 * so target must match the kind or the cast throws.
 */
package ui.settings;

import about.AboutState;

import com.fgcos.crossword_pt_palavras_cruzadas.AboutSettings.AboutPageV2Layout;

import prefs.Preferences;

public final class CheckChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0: case 1: case 2: case 3: case 4:
                ((ActionCallbacks) target).onToggleChanged(buttonView, isChecked);
                break;
            default: {
                AboutPageV2Layout layout = (AboutPageV2Layout) target;
                // AboutState.nonPersonalizedAds holds the opposite of the switch. When the new
                // state equals the flag, the flag becomes !isChecked and is saved under cNPA as Y
                // or N; for example, switching on with the flag true stores N. When they already
                // differ, nothing is written.
                if (AboutState.nonPersonalizedAds == isChecked) {
                    Preferences preferences = Preferences.getInstance(layout.getContext());
                    boolean nextValue = !isChecked;
                    AboutState.nonPersonalizedAds = nextValue;
                    preferences.putString("cNPA", nextValue ? "Y" : "N");
                }
                break;
            }
        }
    }
}
