/*
 * Callbacks the settings rows fire: one for switch changes and three for clicks, chosen by an
 * action code.
 */
package ui.settings;

import android.view.View;
import android.widget.CompoundButton;

public interface ActionCallbacks {
    void onToggleChanged(CompoundButton button, boolean checked);
    void onPrimaryClick(View v);
    void onSecondaryClick(View v);
    void onInfoClick(View v);
}
