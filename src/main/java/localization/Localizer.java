/*
 * Keeps one eagerly created Localizer that every getInstance call returns.
 */
package localization;

/**
 * The app's one Localizer; the adapter asks for it before it reads its strings.
 */
public final class Localizer {
    private static final Localizer INSTANCE = new Localizer();

    public static Localizer getInstance() {
        return INSTANCE;
    }
}
