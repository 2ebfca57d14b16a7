/*
 * Holds the two typefaces that SettingsActivity sets when it starts.
 */
package fonts;

import android.graphics.Typeface;

/**
 * The app's typefaces. While null, the adapter leaves the layouts' own typefaces.
 */
public final class FontHolder {
    public static Typeface mainTypeface   = null;
    public static Typeface headerTypeface = null;
}
