/*
 * Stand-in for the kd.bos host platform class kd.bos.form.control.EntryGrid: an entry grid whose rows can be ticked.
 */
package kd.bos.form.control;

import java.util.Arrays;

public class EntryGrid extends AbstractGrid {

    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    /** The user ticks these rows. */
    public void selectRows(int... rows) {
        this.selectRows = rows;
    }

    @Override
    public String describe() {
        return selectRows.length == 0 ? null : "ticked rows " + Arrays.toString(selectRows);
    }
}
