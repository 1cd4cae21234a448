/*
 * Stand-in for the kd.bos host platform class kd.bos.form.cardentry.CardEntry: an entry shown as cards, whose child rows can be shown or hidden per entry row.
 */
package kd.bos.form.cardentry;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    private final Map<String, Boolean> childVisible = new TreeMap<>();

    public void setChildVisible(boolean visible, int row, String... keys) {
        for (String key : keys) {
            childVisible.put(row + " " + key, visible);
        }
    }

    public Map<String, Boolean> getChildVisible() {
        return childVisible;
    }

    @Override
    public String describe() {
        return childVisible.isEmpty() ? super.describe() : "card rows shown " + childVisible;
    }
}
