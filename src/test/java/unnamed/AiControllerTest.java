package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The CPU opponent's answers, as the match sets it up and reads its keys each tick.
public class AiControllerTest {
	private AiController cpu;
	private Fighter player;

	// player two by the CPU at the given difficulty, both as character `fighter`, 2.0 apart
	private void round(int stage, int difficulty, int fighter) {
		GameEngine.roundCount = stage;
		GameEngine.roundTime = 1800;
		GameEngine.player1Health = GameEngine.player2Health = 200;
		GameEngine.player1MaxHealth = GameEngine.player2MaxHealth = 200;
		GameEngine.player1Wins = GameEngine.player2Wins = 0;
		player = new Fighter();
		player.setCharacter(fighter);
		cpu = new AiController(difficulty);
		cpu.playerIndex = 1;
		cpu.setCharacter(fighter);
		cpu.setOpponent(player);
		// reset comes before init, as the match calls them.
		cpu.reset();
		cpu.init();
		// 131072 is 2.0 in 16.16.
		cpu.distance = player.distance = 131072;
	}

	@Test
	public void move504IsAnsweredWithCrouchAndGuardAlone() {
		round(1, 0, 0);
		player.moveId = 504;
		player.flags = 8;
		cpu.update();
		// 9216 is 0x2400: 0x2000 with the guard key 0x400 (the bit checkStrike reads as G held),
		// and no other key.
		assertEquals(9216, cpu.outputKeysPrev);
	}

	@Test
	public void aCpuBehindOnWinsDecidesAfreshOnTheNextTick() {
		round(4, 0, 2);
		// Player one is ahead on wins, which the test expects to make the CPU decide anew each
		// tick.
		GameEngine.player1Wins = 1;
		player.moveId = 504;
		cpu.update();
		assertEquals(9216, cpu.outputKeys);
		player.moveId = 0;
		cpu.update();
		assertTrue(cpu.outputKeys != 9216);
	}

	@Test
	public void theCpuLeavesItsOpponentsRecoveryAlone() {
		round(8, 2, 0);
		player.flags = 8192;
		player.frame = 5;
		cpu.update();
		// The CPU's update must leave its opponent's recoveryFrames at 0.
		assertEquals(0, player.recoveryFrames);
	}
}
