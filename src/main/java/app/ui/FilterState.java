/*
 * Mutable filter entry holding a label, a sort order starting at 1, and checked and hidden flags.
 */
package app.ui;

public final class FilterState {
	public String label = null;
	public int sortOrder = 1;
	public boolean checked = false;
	public boolean hidden = false;
}
