package unnamed;

import common.GameScreen3;

/*
 * Two fighters driven tick by tick as the match drives them: keypad bits
 * through Difficulty (control type 0), then ActorAnimator.processActions and
 * updateMotion for both, with the move data of FrameData and AnimationLoader.
 */
public abstract class TwoFighters {
	Fighter one;
	Fighter two;
	Difficulty inputOne;
	Difficulty inputTwo;
	ActorAnimator animator;
	/**
	 * Keys fighter two holds on every tick; 0 unless a test sets them.
	 */
	int keysTwo;

	// both fighters as character `fighter`, `distance` apart, facing each other
	void startRound(int fighter, int distance) {
		GameScreen3 game = GameScreen3.create(null);
		one = new Fighter();
		two = new Fighter();
		two.playerIndex = 1;
		one.setCharacter(fighter);
		two.setCharacter(fighter);
		two.worldZ = distance;
		// 32768 is half a turn, so fighter two faces back toward fighter one.
		two.heading = two.facing = 32768;
		game.players[0] = one;
		game.players[1] = two;
		GameEngine.roundTime = 1800;
		ActorAnimator.loadPlayers();
		animator = new ActorAnimator();
		inputOne = new Difficulty();
		inputTwo = new Difficulty();
		inputOne.initialize();
		// updateMotion reads the opponent's bones, which its own first tick places
		tick(0);
		tick(0);
	}

	void tick(int keysOne) {
		// Both inputs are read before either fighter acts, and both act before either moves, so
		// neither is a step ahead of the other.
		inputOne.applyInput(one, keysOne, 0);
		inputOne.update(0);
		inputTwo.applyInput(two, keysTwo, 0);
		inputTwo.update(1);
		animator.processActions(0);
		animator.processActions(1);
		animator.updateMotion(0);
		animator.updateMotion(1);
	}
}
