package localization;

/**
 * The app's one Localizer. Strings come from the resources of the current locale.
 */
public final class Localizer {
    private static final Localizer INSTANCE = new Localizer();

    public static Localizer getInstance() {
        return INSTANCE;
    }
}
