/*
 * Holds a name and two counts; JSON keys of the same names fill them.
 */
package model;

/**
 * One entry of a font table. The label lists print its name; the counts feed the count texts.
 */
public final class Stats {
    public String name                    = null;
    public int    consentCount            = 0;
    public int    legitimateInterestCount = 0;
}
