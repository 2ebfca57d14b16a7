/*
 * Holds one vendor's id, name, bit masks and three value strings. For example, a regularMask of
 * 0b101 selects entries 0 and 2.
 */
package model;

/**
 * What a vendor details row (rowType 9) shows. Bit i of a mask selects entry i of its table.
 */
public final class Details {
    public int    id             = 0;
    public String name           = null;
    public int    boldMask       = 0;
    public int    regularMask    = 0;
    public int    italicMask     = 0;
    public int    optionMask     = 0;
    public int    specialMask    = 0;
    public String primaryValue   = null;
    public String secondaryValue = null;
    public String tertiaryValue  = null;
}
