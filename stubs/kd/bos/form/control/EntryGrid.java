/* Stand-in for the host platform's EntryGrid: the grid of an entry; its state holds the row in focus and the grid the rows selected, which the runner sets as the user's clicks would; it records the column properties set. */
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntryGrid extends Control {
    private final EntryState entryState = new EntryState();
    private int[] selectRows = new int[0];

    public EntryGrid(String key) {
        super(key);
    }

    public EntryState getEntryState() {
        return entryState;
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int... rows) {
        selectRows = rows;
    }

    @SuppressWarnings("unchecked")
    public void setColumnProperty(String columnKey, String property, Object value) {
        ((Map<String, Object>) recorded.computeIfAbsent("column " + columnKey, key -> new LinkedHashMap<>())).put(property, value);
    }

    /** The state of the grid: the row in focus. */
    public static class EntryState {
        private int focusRow;

        public int getFocusRow() {
            return focusRow;
        }

        public void setFocusRow(int focusRow) {
            this.focusRow = focusRow;
        }
    }
}
