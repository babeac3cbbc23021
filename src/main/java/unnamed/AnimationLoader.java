package unnamed;

/*
 * The key-frame tracks of each animation id, in the layout
 * AnimationPlayer.advanceFrame decodes. A record starts at its offset in the
 * data of its group: 37 bytes of key counts, one per track (tracks 16..18
 * and 23..25 have none; 0 = a key every frame, 1 = constant), then a
 * key-frame bit mask for each track with 2 or more keys ((windowEnd-1)/8+1
 * bytes), then the keys of each track in turn (two bytes, signed, for the
 * root tracks 0..2, one byte, the high byte of the angle, for the others).
 */
public final class AnimationLoader {
	private static AnimationLoader instance;
	private static final byte[][] groups = {
		{
			// standing pose: every track constant (key count 1), all keys 0
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
		}
	};
	// animation id, group, offset of each record
	private static final int[] index = {
		1, 0, 0,
		2, 0, 0,
		3, 0, 0
	};
	private static final int[] animGroup = new int[875];
	private static final int[] animOffset = new int[875];

	public static AnimationLoader getInstance() {
		if (instance == null)
			instance = new AnimationLoader();
		return instance;
	}

	public int getTableGroup(int animId) {
		return animGroup[animId];
	}

	public byte[] getTableData(int group) {
		return group < 0 ? null : groups[group];
	}

	public int getTableOffset(int animId) {
		return animOffset[animId];
	}

	static {
		for (int i = 0; i < 875; i++)
			animGroup[i] = -1;
		for (int i = 0; i < index.length; i += 3) {
			animGroup[index[i]] = index[i + 1];
			animOffset[index[i]] = index[i + 2];
		}
	}
}
