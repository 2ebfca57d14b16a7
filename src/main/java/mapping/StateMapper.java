/*
 * Reads and writes switch states in Preferences, keyed by the binding in decimal.
 */
package mapping;

import prefs.Preferences;

/**
 * Switch states by binding, kept as "Y"/"N" under the binding's number. An unknown binding is
 * off.
 */
public final class StateMapper {
    public final Preferences preferences;

    public StateMapper(Preferences preferences) {
        this.preferences = preferences;
    }

    public boolean isChecked(long binding) {
        // For example, binding 11 is stored under key "11"; a value other than "Y" reads as off.
        return "Y".equals(preferences.getString(Long.toString(binding), "N"));
    }

    public void setChecked(long binding, boolean checked) {
        // The write lands in the same store as "cNPA".
        preferences.putString(Long.toString(binding), checked ? "Y" : "N");
    }
}
