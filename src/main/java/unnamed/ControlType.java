package unnamed;

// The three control types the options offer.
public final class ControlType {
	/**
	 * The values run 0..2 with no gaps, one per entry in the options.
	 */
	public static final int MENU_EASY = 0;
	public static final int MENU_NORMAL = 1;
	public static final int MENU_HARD = 2;
}
