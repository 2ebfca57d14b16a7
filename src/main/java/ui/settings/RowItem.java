/*
 * Mutable model for one settings row: rowType selects the layout the adapter builds and which
 * other fields it reads. textRow makes a type 3 row with only a title. toggleRow makes a checked
 * type 4 row whose switch binding is value.
 */
package ui.settings;

import model.Details;
import model.Stats;

public final class RowItem {
    public int      rowType       = 0;
    public boolean  checked       = false;
    public int      count         = 0;
    public String   title         = null;
    public String   subtitle      = null;
    public String   value         = null;
    public String[] options       = null;
    public long     switchState   = 0;
    public long     secondaryState = 0;
    public Stats    stats         = null;
    public Details  info          = null;

    public static RowItem textRow(String text) {
        RowItem r = new RowItem();
        r.rowType = 3;
        r.title   = text;
        return r;
    }

    public static RowItem toggleRow(long value, String label) {
        RowItem r = new RowItem();
        r.rowType      = 4;
        r.checked      = true;
        r.title        = label;
        r.switchState  = value;
        return r;
    }
}
