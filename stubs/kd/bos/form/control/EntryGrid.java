/* Stand-in for the host platform's EntryGrid: the grid of an entry; its state holds the row in focus, which the runner sets as the user's click would. */
package kd.bos.form.control;

public class EntryGrid extends Control {
    private final EntryState entryState = new EntryState();

    public EntryGrid(String key) {
        super(key);
    }

    public EntryState getEntryState() {
        return entryState;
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
