package common;

/**
 * One menu screen: title lines, items and the kind (0 menu, 1 sub-menu, 2 text page). selected is
 * the highlighted item, or the first visible line of a text page; back and next are the menus the
 * back key and a page's select open.
 */
public class ChoiceMenu {
	public String[] lines;
	public String[] items;
	public int kind;
	public int selected;
	public ChoiceMenu back;
	public ChoiceMenu next;

	public ChoiceMenu(String title, String[] items, int kind) {
		this(new String[] { title }, items, kind);
	}

	/**
	 * The arrays are stored, not copied, so setText changes the caller's items array and any other
	 * menu sharing it.
	 */
	public ChoiceMenu(String[] lines, String[] items, int kind) {
		this.lines = lines;
		this.items = items;
		this.kind = kind;
	}

	// relabels the selected item
	public void setText(String s) {
		items[selected] = s;
	}
}
