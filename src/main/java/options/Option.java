/*
 * Holds one label; SettingsActivity builds them from the optionDefs array.
 */
package options;

/**
 * One option definition; a vendor's optionMask selects its label.
 */
public final class Option {
    public String label = null;
}
