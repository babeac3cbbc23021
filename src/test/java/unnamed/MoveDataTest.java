package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/*
 * Each fighter's kick and throw through Difficulty's input path and ActorAnimator,
 * with the move data of FrameData; and every id a fight can reach is known.
 */
public class MoveDataTest extends TwoFighters {
	// control type 0: '1' P, '7' K, '*' P+G; '6' is back for the fighter on the left
	private static final int BACK = 0x8, PUNCH = 0x100, KICK = 0x400, PUNCH_GUARD = 0x1000;

	// runs the move started by the keys; true when its strike window opened
	private boolean strikes(int keys, int slot) {
		// The move must start on the same tick the keys are pressed.
		tick(keys);
		assertEquals(one.animIds[slot], one.moveId);
		boolean window = false;
		// Runs up to 40 ticks, stopping once the move ends; a window open on any of them counts.
		for (int t = 0; t < 40 && one.moveId == one.animIds[slot]; t++) {
			window |= (one.stateFlags & 0x80) != 0;
			tick(0);
		}
		return window;
	}

	@Test
	public void everyFighterKicksAndThrows() {
		for (int fighter = 0; fighter < 8; fighter++) {
			// 78643 is 1.2 apart in 16.16 fixed point.
			startRound(fighter, 78643);
			assertTrue(strikes(KICK, 12));
			// fighter 0 throws with back and P, the others with P+G
			if (fighter == 0)
				tick(BACK);
			tick(fighter == 0 ? PUNCH : PUNCH_GUARD);
			// The block holds THROWN, then the damage the thrown fighter takes.
			int block = FrameData.findIndex(one.moveId, 4);
			assertEquals(FrameData.THROWN, FrameData.read(one.moveId, block));
			int damage = FrameData.read(one.moveId, block + 1);
			// 40 idle ticks let the throw play out before health is checked.
			for (int t = 0; t < 40; t++)
				tick(0);
			assertEquals(200 - damage, two.health);
			assertEquals(0, GameEngine.status);
		}
	}

	@Test
	public void everyIdAFightReachesIsKnown() throws Exception {
		// tableSet is private, so it is read through reflection.
		Field field = Difficulty.class.getDeclaredField("tableSet");
		field.setAccessible(true);
		int[][] rules = (int[][]) field.get(null);
		int[] named = {55, 73, 74, 75, 78, 84, 85, 159, 161, 162, 164, 165, 166, 34, 35, 69, 70, 92, 113, 259,
			13, 16, 38, 57, 66, 72, 87, 93, 101, 115, 116, 120, 131, 136, 233, 235, 236, 265, 304, 310, 311, 312,
			314, 315, 332, 335, 365, 394, 414, 463, 504, 510, 566, 570, 577, 600, 605, 610, 615, 620, 637, 645,
			646, 652, 680, 737, 431, 742, 850, 755, 757, 758, 759, 761, 770, 775, 804, 814, 816, 829, 855, 865};
		for (int i = 0; i < named.length; i++)
			assertTrue("id " + named[i], FrameData.exists(named[i]));
		for (int f = 0; f < 8; f++) {
			for (int s = 0; s < 160; s++)
				assertTrue("slot " + s, FrameData.moveTables[f][s] == 0 || FrameData.exists(FrameData.moveTables[f][s]));
			// Rules take 4 ints each; -1 marks an empty one and the low 16 bits hold the id.
			for (int r = 0; r < 200; r += 4)
				assertTrue("rule " + r / 4, rules[f][r] == -1 || FrameData.exists(rules[f][r] & 0xffff));
		}
		// the animations a record goes on with: next, chain slots, the victim of a throw
		for (int id = 1; id < 875; id++) {
			if (!FrameData.exists(id))
				continue;
			// Bit 0x400 points to a next id in block 10 and bit 0x10 to a victim in block 4. Bits
			// 11 to 29 point to chain slots whose id follows the slot's first entry.
			int mask = FrameData.read(id, 0);
			if ((mask & 0x400) != 0)
				assertTrue("next of " + id, FrameData.exists(FrameData.read(id, FrameData.findIndex(id, 10))));
			if ((mask & 0x10) != 0)
				assertTrue("victim of " + id, FrameData.exists(FrameData.read(id, FrameData.findIndex(id, 4))));
			for (int slot = 11; slot < 30; slot++)
				if ((mask & 1 << slot) != 0)
					assertTrue("chain of " + id, FrameData.exists(FrameData.read(id, FrameData.findIndex(id, slot) + 1)));
			// Every known id must also have a pose group.
			assertTrue("pose of " + id, AnimationLoader.getInstance().getTableGroup(id) >= 0);
		}
	}
}
