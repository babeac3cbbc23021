package common;

/**
 * The control-type menu: a ChoiceMenu whose one item names the type it holds (a ControlType
 * value).
 */
public class FixedMath extends ChoiceMenu {
	private int controlType;

	public FixedMath(String title, String[] items, int kind) {
		super(title, items, kind);
	}

	public void setControlType(int type) {
		controlType = type;
	}

	/**
	 * Returns the value given to setControlType, or 0 until then. The items are never read.
	 */
	public int getValue() {
		return controlType;
	}
}
