// Stand-in of the host platform: the client state of a grid (its focused row).
package kd.bos.form.control;

public class EntryState {
	private int focusRow = -1;

	public int getFocusRow() {
		return focusRow;
	}

	public void setFocusRow(int focusRow) {
		this.focusRow = focusRow;
	}
}
