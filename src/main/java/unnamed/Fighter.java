package unnamed;

/*
 * The state of one fighter: one field per quantity, read and written by
 * ActorAnimator (state machine and physics), Difficulty and AiController
 * (input and CPU play) and the render side (AnimationPlayer, Camera,
 * FigureRenderer, HudPanel). AiController extends it for a CPU fighter.
 * updateFrame() and animate() join it to its AnimationPlayer.
 */
public class Fighter {

	// Who drives the fighter and which one it is: actorType 1 keypad, 2 AiController;
	// playerIndex 0 or 1; characterId 0..7.
	public int actorType = 1;
	public int playerIndex;
	public int characterId;
	public int health = 200;
	// 16.16; ActorAnimator's ground friction scales it by 1/60 (1092), so 60 makes it gravity
	public int weight = 60 << 16;
	public int stance;

	// Commands: setCommand writes actionCode, which ActorAnimator decodes into the running
	// actionState; queuedAction is promoted to actionCode on player one's pass.
	public int actionCode;
	public int actionState;
	public int actionStep;
	public int actionTimer;
	public int actionTimer2;
	public int queuedAction;
	public int stateTimer;
	public int holdTimer;
	public int lockTimer;
	public int recoverTimer;
	public int hitCounter;
	public int animMode;

	// Flag words: flags from the move script, stateFlags the fighter's state,
	// abilityFlags the opponent relation rebuilt every tick.
	public int flags;
	public int prevFlags;
	public int stateFlags;
	public int abilityFlags;
	public int frameFlags;

	// The running animation and its move script.
	public int moveId;
	public int anim;
	public int animHandle;
	public int previousAnim;
	public int olderAnim;
	public int frame;
	public int lastFrame;
	public int windowEnd;
	public int eventPos;
	public int phase;
	public int scriptFlags;
	public int nextAnim;
	public int landHeight;
	public byte blendCurrent;
	public byte blendTarget;
	public byte blendLength;
	public int holdFrames;
	public int strikeStart;
	public int strikeEnd;
	public int guardFrame;
	public int tagFlag;
	public int damage;
	public int damageLow;
	public int damageHigh;
	public int distanceNear;
	public int distanceMid;
	public int distanceFar;
	public int hitStun;
	public int hitType;
	public int hitLevel;
	public int hitPush;
	public int blendStart;
	public int blendEnd;
	public int blendStop;
	public int anchorMode;
	public int pitchBias;
	public int yawStep;
	public int kickX;
	public int kickZ;
	public int flightTicks;
	public int gate;
	public int fadeStart;
	public int fadeFrame;
	public int pushFrame;
	public int pushAmount;
	public int landFrame;
	public int jumpDirection;
	public int chainSlot;
	public int chainFrame;
	public int stanceCode;
	public int attackOffset;
	public int aimAngle;
	public int[] chainFrames = new int[31];
	public int[] chainAnims = new int[31];
	public int[] closeChainAnims = new int[31];
	/**
	 * 160 matches the row length of FrameData.moveTables, which setCharacter copies whole.
	 */
	public int[] animIds = new int[160];

	// Position and motion, 16.16 world units and 16-bit angles.
	public int worldX;
	public int worldZ;
	public int groundY;
	public int savedGroundY;
	public int offsetX;
	public int offsetZ;
	public int velocityX;
	public int velocityY;
	public int velocityY2;
	public int velocityZ;
	public int recoilX;
	public int recoilZ;
	public int pivotX;
	public int pivotY;
	public int pivotZ;
	public int grabX;
	public int grabZ;
	public int spin;
	public int heading;
	public int facing;
	public int facingTarget;
	public int targetAngle;

	// Contacts and the opponent relation.
	public int contactMask;
	public int supportMask;
	public int groundMask;
	public int wallMask;
	public int edgeMask;
	public boolean ringedOut;
	public int ticksToLanding;
	public int distance;
	public int heightGap;
	public int wallDistanceFront;
	public int wallDistanceBack;
	public int throwKind;

	// The pose: animation values, bone positions and the player that makes them.
	public int[] poseValues = new int[43];
	public int[] meshValues = new int[89];
	/**
	 * These are the positions of the 16 bones, filled by applyBoneTransforms.
	 */
	public int[] partX = new int[16];
	public int[] baseY = new int[16];
	public int[] partZ = new int[16];
	public int rootX;
	public int rootY;
	public int rootZ;
	public AnimationPlayer skeleton;
	/**
	 * The matrix is 3×4, row-major, with translation in entries 3, 7 and 11 and 65536 = 1.0.
	 * animate sets only the rotation about the vertical axis; entries 1, 4, 6 and 9 stay 0.
	 */
	private int[] worldMatrix = new int[12];

	// Input state kept by Difficulty.
	public int inputState;
	public int prevInputState;
	public int pressedBits;
	public int[][] commandHistory = new int[16][4];
	public int[] currentCommand;
	public int readIndex;
	public int writeIndex;
	public int replayFlag;
	public int replayCount;
	public int pendingButton;
	public int sideChoice;
	public int comboCount;
	public int counterCount;
	public int minLevel;
	public int stunFrames;
	public int blockFrames;
	public int cooldown;
	public int animType;
	public int cancelFrame;
	public int bonusFlags;

	// State kept by AiController for its own fighter.
	public int idleCounter;
	public int actionFrames;
	public int actionRepeat;
	public int reactionDelay;
	public int stunValue;
	public int stunAge;
	public int stunChanges;
	public int height;
	public int heightFlags;
	public int pendingAction;
	public int recoveryFrames;
	public int recoveryCount;
	public int blockState;
	public int attackActive;
	public int chargeState;

	// State only AnimationPlayer, Camera and FigureRenderer use.
	// blend of the additive deltas (AnimationPlayer.applyBlend): window bits 0x8000 (15 frames,
	// else 10) and 0x80000 (window ends frameStart + window), weight 0..65536
	public int moveFlags;
	public int frameStart;
	public int blendWeight;
	public int[] deltas = new int[43];
	// offset of the extra ankle turn (AnimationPlayer bones 12 and 15)
	public int[] ankleOffset = new int[3];
	// the root bone's position before the last applyBoneTransforms
	public int prevRootBoneX;
	public int prevRootBoneY;
	public int prevRootBoneZ;
	// floor shadows (FigureRenderer.drawShadow): [0..2] under the root bone, [3..5] between the
	// feet, [6] the lower foot's height above the floor
	public int[] shadowPlacement = new int[7];

	public Fighter() {
		// Each fighter owns its own player, which is bound to this fighter.
		skeleton = new AnimationPlayer(this);
	}

	// Makes the fighter character id (0..7): its move table and its skeleton.
	public void setCharacter(int id) {
		characterId = id;
		// The row is copied, so later changes to animIds leave the shared table untouched. An id
		// outside 0..7 throws.
		System.arraycopy(FrameData.moveTables[id], 0, animIds, 0, animIds.length);
		skeleton.selectPoseTable(id);
	}

	public void setCommand(int command) {
		actionCode = command;
	}

	public void receiveCommand(int command) {
		queuedAction = command;
	}

	public int getCommand() {
		return actionState;
	}

	public int getCommandBase() {
		// Keeps the high 16 bits of the command and drops the low half.
		return actionCode & 0xffff0000;
	}

	/*
	 * Steps the key-frame tracks up to frame and blends them into poseValues;
	 * their root translation (tracks 0..2) is the root offset of the bones.
	 */
	public void updateFrame() {
		// The order matters: keys must be stepped before the blend, and poseValues is read only
		// after both.
		skeleton.advanceFrame();
		skeleton.applyBlend();
		// Only the horizontal part is kept as offsetX/offsetZ; the root height goes to rootY
		// alone.
		rootX = offsetX = poseValues[0];
		rootY = poseValues[1];
		rootZ = offsetZ = poseValues[2];
	}

	/*
	 * Builds the bone matrices and positions for the fighter standing at
	 * worldX/groundY/worldZ and turned to heading (forward is (-sin, cos)).
	 */
	public void animate() {
		int sin = Trig.sin(heading);
		int cos = Trig.cos(heading);
		worldMatrix[0] = cos;
		worldMatrix[2] = -sin;
		worldMatrix[3] = worldX;
		// The up axis stays unit length, so the figure is never tilted or scaled vertically.
		worldMatrix[5] = 65536;
		worldMatrix[7] = groundY;
		worldMatrix[8] = sin;
		worldMatrix[10] = cos;
		worldMatrix[11] = worldZ;
		skeleton.applyBoneTransforms(worldMatrix);
		// This must follow applyBoneTransforms, because the shadows read the bone positions it
		// just wrote.
		placeShadows();
	}

	/* Fills bounds with minX, maxX, minY, maxY, minZ, maxZ of the 16 bone positions. */
	public void getBounds(int[] bounds) {
		// Bone 0 seeds all six bounds, so no sentinel values are needed. bounds needs at least 6
		// entries.
		bounds[0] = bounds[1] = partX[0];
		bounds[2] = bounds[3] = baseY[0];
		bounds[4] = bounds[5] = partZ[0];
		for (int i = 1; i < 16; i++) {
			if (partX[i] < bounds[0]) bounds[0] = partX[i];
			if (partX[i] > bounds[1]) bounds[1] = partX[i];
			if (baseY[i] < bounds[2]) bounds[2] = baseY[i];
			if (baseY[i] > bounds[3]) bounds[3] = baseY[i];
			if (partZ[i] < bounds[4]) bounds[4] = partZ[i];
			if (partZ[i] > bounds[5]) bounds[5] = partZ[i];
		}
	}

	private void placeShadows() {
		shadowPlacement[0] = partX[0];
		shadowPlacement[1] = groundY;
		shadowPlacement[2] = partZ[0];
		// The shadow sits midway between bones 12 and 15. + binds tighter than >>, so this is (a +
		// b) >> 1, which floors negative values.
		shadowPlacement[3] = partX[12] + partX[15] >> 1;
		shadowPlacement[4] = groundY;
		shadowPlacement[5] = partZ[12] + partZ[15] >> 1;
		// The foot with the smaller Y counts as the lower one. The result is relative to the
		// floor, not absolute.
		shadowPlacement[6] = (baseY[12] < baseY[15] ? baseY[12] : baseY[15]) - groundY;
	}
}
