/*
 * Bundles the font tables, option labels and switch bindings; everything stays null until
 * SettingsActivity fills it.
 */
package model;

import mapping.StateMapper;

import options.Option;

/**
 * The tables and switch states that SettingsListAdapter draws from.
 */
public final class Config {
    public Stats[]     regularFonts = null;
    public Stats[]     boldFonts    = null;
    public Stats[]     italicFonts  = null;
    public Option[]    optionDefs   = null;
    public StateMapper bindings     = null;
}
