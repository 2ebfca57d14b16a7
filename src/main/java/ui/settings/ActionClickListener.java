/*
 * Routes a view click to one ActionCallbacks method by a fixed action code. Code 0 goes to
 * onPrimaryClick; 1, 3, 5 and 6 go to onSecondaryClick; every other code, such as 2, 4 or 7, goes
 * to onInfoClick.
 */
package ui.settings;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final ActionCallbacks callbacks;

    public ActionClickListener(ActionCallbacks callbacks, int action) {
        this.action = action;
        this.callbacks = callbacks;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                callbacks.onPrimaryClick(v);
                break;
            case 1: case 3: case 5: case 6:
                callbacks.onSecondaryClick(v);
                break;
            default:
                callbacks.onInfoClick(v);
                break;
        }
    }
}
