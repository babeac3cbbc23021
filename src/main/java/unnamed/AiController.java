/*
 * Chooses, once per frame, the buttons a computer-controlled fighter presses, and publishes them
 * in outputKeys and outputKeysPrev. update refreshes per-frame counters and copies the rates that
 * init loaded from parameterTable for the current round and level. It then either takes a
 * losing-fighter shortcut or enters decideDefault, which hands control down a chain of decide
 * methods until one prepares keys. mode, subMode and subState carry a plan over several frames,
 * and mode 15 replays a scripted step list through startSequence. The prepared keys go out through
 * emitKeys, which masks them, maps direction bits by facing, limits taps to single frames and
 * records the result in a 64-entry history.
 */
package unnamed;

import java.util.Random;

public final class AiController extends Fighter
{
    // Idle key presses per fighter style; entry 0 is never picked.
    private static int[] idleKeysStyle0 = { 8, 8704, 256, 512, 264, 264, 8704, 272, 272 };
    private static int[] idleKeysStyle1 = { 8, 9728, 256, 512, 264, 264, 8704, 272, 4624 };
    private static int[] idleKeysStyle2 = { 8, 256, 256, 8712, 8448, 8448, 8704, 8712, 272 };
    private static int[] idleKeysStyle3 = { 8, 256, 520, 520, 8448, 8448, 8704, 8712, 8456 };
    private static int[] idleKeysStyle4 = { 8, 256, 512, 512, 264, 264, 8704, 4624, 1280 };
    private static int[] idleKeysStyle5 = { 8, 8704, 9728, 520, 264, 520, 8704, 4624, 264 };
    private static int[] idleKeysStyle6 = { 8, 8704, 512, 256, 8456, 8456, 9728, 4624, 1280 };
    private static int[] idleKeysStyle7 = { 8, 272, 8448, 512, 272, 8712, 9728, 4624, 1280 };

    /**
     * finishAction indexes this by characterId, and only when characterId is below 6.
     */
    private static final int[][] idleKeysByStyle = { idleKeysStyle0, idleKeysStyle1, idleKeysStyle2, idleKeysStyle3, idleKeysStyle4, idleKeysStyle5, idleKeysStyle6, idleKeysStyle7 };

    // Key sequences: entry 0 is the number of extra frames each step is held, the steps follow
    // (odd values are tapped, even values are held) and 65535 ends the sequence.
    private static final int[] seqDelay26_521 = { 26, 521, 65535 };

    /**
     * With a delay of 0 each step lasts one frame: the first call holds 1536, and the second reads
     * the end marker.
     */
    private static final int[] seq1536 = { 0, 1536, 65535 };

    private static final int[] seq8704 = { 0, 8704, 65535 };

    /**
     * A delay of 3 makes each step last four frames, one when it is read and three re-sending it.
     * So 8192 and then 520 fill eight frames, and the ninth call ends the sequence.
     */
    private static final int[] seqDelay3_8192_520 = { 3, 8192, 520, 65535 };

    private static final int[] seq4624 = { 0, 4624, 65535 };

    private static final int[] seq256 = { 0, 256, 65535 };

    private static final int[] seq512 = { 0, 512, 65535 };

    private static final int[] seq264 = { 0, 264, 65535 };

    /**
     * Example: 257 taps 256, the zero step releases every key, and the second 257 taps again.
     * Because the frame before it was empty, emitKeys lets the second tap through, which it would
     * refuse to a tap of the same key on the very next frame.
     */
    private static final int[] seq257_0_257 = { 0, 257, 0, 257, 65535 };

    /**
     * Three taps of 256, each separated by one released frame, so each of them passes the
     * previous-frame check in emitKeys.
     */
    private static final int[] seq257_0_257_0_257 = { 0, 257, 0, 257, 0, 257, 65535 };

    private static final int[] seq520 = { 0, 520, 65535 };

    /**
     * The odd step 9 becomes a tap of 8, a direction bit, so emitKeys maps it to bit 14 or 15 by
     * facing before the shift.
     */
    private static final int[] seq9_0_9_264 = { 0, 9, 0, 9, 264, 65535 };

    private static final int[] seq9_0_9_513_0_513 = { 0, 9, 0, 9, 513, 0, 513, 65535 };

    private static final int[] seq8192_264 = { 0, 8192, 264, 65535 };

    private static final int[] seq17_9_0_9_776 = { 0, 17, 9, 0, 9, 776, 65535 };

    private static final int[] seq8208_8_256 = { 0, 8208, 8, 256, 65535 };

    private static final int[] seq272 = { 0, 272, 65535 };

    private static final int[] seq16_8200_768 = { 0, 16, 8200, 768, 65535 };

    private static final int[] seq1280 = { 0, 1280, 65535 };

    private static final int[] seq272Style1 = { 0, 272, 65535 };

    private static final int[] seq16_8_264 = { 0, 16, 8, 264, 65535 };

    private static final int[] seq9_0_9_520 = { 0, 9, 0, 9, 520, 65535 };

    private static final int[] seq1280FlaggedStyle1 = { 0, 1280, 65535 };

    private static final int[] seq1792 = { 0, 1792, 65535 };

    private static final int[] seq9_0_9_1800 = { 0, 9, 0, 9, 1800, 65535 };

    private static final int[] seq16_8208_8192_8200_8_520 = { 0, 16, 8208, 8192, 8200, 8, 520, 65535 };

    private static final int[] seq8704_256 = { 0, 8704, 256, 65535 };

    private static final int[] seq16_264 = { 0, 16, 264, 65535 };

    private static final int[] seq9_0_9_264Style2 = { 0, 9, 0, 9, 264, 65535 };

    private static final int[] seq8456_8200_8456 = { 0, 8456, 8200, 8456, 65535 };

    private static final int[] seq9_0_9_257_257 = { 0, 9, 0, 9, 257, 257, 65535 };

    private static final int[] seq1280Style2 = { 0, 1280, 65535 };

    private static final int[] seq272Style2 = { 0, 272, 65535 };

    /**
     * decideSpecial compares this array by reference and lets it start only with ability flag
     * 67108864, instead of the 268435456 that other special entries need.
     */
    private static final int[] seq9992 = { 0, 9992, 65535 };

    private static final int[] seq264Style2 = { 0, 264, 65535 };

    private static final int[] seq1280FlaggedStyle2 = { 0, 1280, 65535 };

    private static final int[] seq4360 = { 0, 4360, 65535 };

    private static final int[] seq8456 = { 0, 8456, 65535 };

    private static final int[] seqDelay2_8200_8456 = { 2, 8200, 8456, 65535 };

    private static final int[] seq8448 = { 0, 8448, 65535 };

    /**
     * The run of zero steps holds no keys, one frame each, between the first tap and the final
     * steps.
     */
    private static final int[] seq8705Pause8193_9_1792 = { 0, 8705, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8193, 9, 1792, 65535 };

    private static final int[] seq16_8_264Style3 = { 0, 16, 8, 264, 65535 };

    private static final int[] seq264Style3 = { 0, 264, 65535 };

    /**
     * Like seq9992, decideSpecial compares this array by reference and gates it on ability flag
     * 67108864.
     */
    private static final int[] seq10000 = { 0, 10000, 65535 };

    private static final int[] seq1280Style3 = { 0, 1280, 65535 };

    /**
     * decideJump compares by reference and starts this array only when wallDistanceBack is above
     * 458752. Arrays with the same content, such as seq9_0_9_264Style2, are not subject to that
     * check.
     */
    private static final int[] seq9_0_9_264Style3 = { 0, 9, 0, 9, 264, 65535 };

    private static final int[] seq16_8208_8192_8200_8_264 = { 0, 16, 8208, 8192, 8200, 8, 264, 65535 };

    private static final int[] seq1280FlaggedStyle3 = { 0, 1280, 65535 };

    private static final int[] seq8704_256Style3 = { 0, 8704, 256, 65535 };

    private static final int[] seq1280Style4 = { 0, 1280, 65535 };

    /**
     * decideJump compares by reference and starts this array only when opponent.wallDistanceFront
     * is above 327680. Otherwise it goes to decideFallback.
     */
    private static final int[] seq9_0_9_264Style4 = { 0, 9, 0, 9, 264, 65535 };

    private static final int[] seq1280FlaggedStyle4 = { 0, 1280, 65535 };

    private static final int[] seq9_0_9_520Style4 = { 0, 9, 0, 9, 520, 65535 };

    private static final int[] seq272Style4 = { 0, 272, 65535 };

    private static final int[] seq273_257 = { 0, 273, 257, 65535 };

    private static final int[] seq8464 = { 0, 8464, 65535 };

    private static final int[] seq513_513 = { 0, 513, 513, 65535 };

    private static final int[] seq264_512 = { 0, 264, 512, 65535 };

    private static final int[] seq257_257_265_512 = { 0, 257, 257, 265, 512, 65535 };

    private static final int[] seq257_257_512 = { 0, 257, 257, 512, 65535 };

    private static final int[] seq8448_8704 = { 0, 8448, 8704, 65535 };

    private static final int[] seq272_512 = { 0, 272, 512, 65535 };

    private static final int[] seq272_8704 = { 0, 272, 8704, 65535 };

    private static final int[] seq8464_512 = { 0, 8464, 512, 65535 };

    private static final int[] seq1280Style5 = { 0, 1280, 65535 };

    private static final int[] seq1280FlaggedStyle5 = { 0, 1280, 65535 };

    private static final int[] seqDelay2_8192_264 = { 2, 8192, 264, 65535 };

    private static final int[] seq257_257_257_512 = { 0, 257, 257, 257, 512, 65535 };

    private static final int[] seq521_8713 = { 0, 521, 8713, 65535 };

    private static final int[] seq264_512Style5 = { 0, 264, 512, 65535 };

    private static final int[] seq8712 = { 0, 8712, 65535 };

    /**
     * Every step is even and therefore held. 8200 is held for five frames before it alternates
     * with 8712.
     */
    private static final int[] seq8200Chain8712 = { 0, 8200, 8200, 8200, 8200, 8200, 8712, 8200, 8712, 65535 };

    private static final int[] seq8200Chain8712Long = { 0, 8200, 8200, 8200, 8200, 8200, 8712, 8200, 8712, 8200, 8712, 65535 };

    private static final int[] seq768 = { 0, 768, 65535 };

    private static final int[] seq8448_512 = { 0, 8448, 512, 65535 };

    private static final int[] seq257_257_4616 = { 0, 257, 257, 4616, 65535 };

    private static final int[] seq257_257_4624 = { 0, 257, 257, 4624, 65535 };

    private static final int[] seq1280Style6 = { 0, 1280, 65535 };

    private static final int[] seq16_8_264Style6 = { 0, 16, 8, 264, 65535 };

    private static final int[] seq257_257_257_512Style6 = { 0, 257, 257, 257, 512, 65535 };

    private static final int[] seq272Style6 = { 0, 272, 65535 };

    private static final int[] seq257_257_512Style6 = { 0, 257, 257, 512, 65535 };

    private static final int[] seqDelay3_8192_9728 = { 3, 8192, 9728, 65535 };

    private static final int[] seq1280Style7 = { 0, 1280, 65535 };

    private static final int[] seq8_8448 = { 0, 8, 8448, 65535 };

    /**
     * decideSpecial compares by reference and starts this array only when
     * opponent.wallDistanceFront exceeds 458752.
     */
    private static final int[] seq16_264Style7 = { 0, 16, 264, 65535 };

    private static final int[] seq272Style7 = { 0, 272, 65535 };

    /**
     * Ten entries, used by character 4 in applyDelay. The index there is a 0 to 255 roll scaled by
     * the length, and every entry has a delay of 0.
     */
    private static final int[][] comboSequences = { seq257_257_512, seq513_513, seq257_257_265_512, seq768, seq8448_8704, seq273_257, seq272_512, seq272_8704, seq8464_512, seq264_512 };

    /**
     * Thirteen entries, used by character 5 in applyDelay and decideFallback. Duplicates weight
     * the uniform draw: seq8712 and each seq8200 chain appear twice, so each has a chance of 2 in
     * 13.
     */
    private static final int[][] comboSequencesStyle5 = { seq8712, seq8712, seq8200Chain8712, seq8200Chain8712, seq8200Chain8712Long, seq8200Chain8712Long, seq257_257_512, seq257_257_4616,
        seq257_257_4624, seq257_257_257_512, seq521_8713, seq768, seq8448_512 };

    // Nine entries per fighter style.
    private static final int[][] specialSequences = { seq9_0_9_513_0_513, seq8208_8_256, seq8208_8_256, seq8208_8_256, seq272, seq9_0_9_513_0_513, seq17_9_0_9_776, seq16_8200_768,
        seq8208_8_256, seq1280, seq1280, seq1280, seq16_8_264, seq272Style1, seq272Style1, seq1792, seq1280, seq1280, seq1280Style2, seq1280Style2, seq1280Style2, seq9992, seq8448,
        seq272Style2, seq264Style2, seq272Style2, seq272Style2, seq264Style3, seq10000, seq264Style3, seq1280Style3, seq1280Style3, seq10000, seq16_8208_8192_8200_8_264,
        seq16_8208_8192_8200_8_264, seq16_8208_8192_8200_8_264, seq1280Style4, seq1280Style4, seq1280Style4, seq1280Style4, seq1280Style4, seq1280Style4, seq1280Style4, seq1280Style4,
        seq1280Style4, seq1280Style5, seq1280Style5, seq1280Style5, seq1280Style5, seq1280Style5, seq1280Style5, seq1280Style5, seq1280Style5, seq1280Style5, seq272Style6, seq1280Style6,
        seq1280Style6, seq16_8_264Style6, seq16_8_264Style6, seq272Style6, seq272Style6, seq16_8_264Style6, seq16_8_264Style6, seq1280Style7, seq1280Style7, seq1280Style7, seq8_8448,
        seq8_8448, seq16_264Style7, seq16_264Style7, seq8_8448, seq8_8448 };

    // Six entries per fighter style.
    private static final int[][] jumpSequences = { seq264, seq264, seq264, seq16_8200_768, seq16_8200_768, seq16_8200_768, seq9_0_9_520, seq9_0_9_520, seq9_0_9_1800, seq9_0_9_1800,
        seq16_8208_8192_8200_8_520, seq16_8208_8192_8200_8_520, seq9_0_9_257_257, seq8456_8200_8456, seq9_0_9_264Style2, { -1 }, { -1 }, { -1 }, seq9_0_9_264Style3, seq9_0_9_264Style3,
        seq9_0_9_264Style3, seq9_0_9_264Style3, seq16_8_264Style3, seq16_8_264Style3, seq9_0_9_264Style4, seq9_0_9_264Style4, seq9_0_9_264Style4, seq9_0_9_264Style4, seq9_0_9_520Style4,
        seq9_0_9_520Style4, seq9_0_9_264Style4, seq9_0_9_264Style4, seq9_0_9_264Style4, seq9_0_9_264Style4, seq9_0_9_520Style4, seq9_0_9_520Style4, seq257_257_257_512Style6,
        seq257_257_257_512Style6, seq257_257_257_512Style6, seq257_257_257_512Style6, seq257_257_512Style6, seq257_257_512Style6, seq257_257_257_512Style6, seq257_257_257_512Style6,
        seq257_257_257_512Style6, seq257_257_257_512Style6, seq257_257_512Style6, seq257_257_512Style6 };

    // Seven entries per fighter style.
    private static final int[][] rushSequences = { seq8192_264, seq8192_264, seq8192_264, seq8192_264, seq9_0_9_264, seq9_0_9_264, seq9_0_9_264, seqDelay3_8192_9728, seqDelay3_8192_9728,
        seq4624, seq4624, seq264, seq264, seqDelay3_8192_520, seq8705Pause8193_9_1792, seq8456, seqDelay2_8200_8456, seq520, seq16_264, seq4360, seq8704_256, seq8456, seq8456,
        seqDelay2_8200_8456, seqDelay2_8200_8456, seq8704_256Style3, seq520, seq4360, seq1536, seq272Style4, seq8464, seqDelay3_8192_9728, seq4624, seq264, seq520, seqDelay3_8192_9728,
        seqDelay3_8192_9728, seqDelay2_8192_264, seq4624, seq264_512Style5, seq264, seq520, seq1536, seqDelay3_8192_9728, seqDelay3_8192_9728, seq264, seq4624, seq8456,
        seqDelay2_8200_8456, seq1536, seq1536, seqDelay3_8192_9728, seqDelay3_8192_9728, seqDelay3_8192_9728, seq264, seq4624 };

    // Two entries per fighter style.
    private static final int[][] ownFlaggedSequences = { { -1 }, { -1 }, seq1280FlaggedStyle1, seq1280FlaggedStyle1, seq1280FlaggedStyle2, seq1280FlaggedStyle2, seq1280FlaggedStyle3,
        seq1280FlaggedStyle3, seq1280FlaggedStyle4, seq1280FlaggedStyle4, seq1280FlaggedStyle5, seq1280FlaggedStyle5, { -1 }, { -1 }, { -1 }, { -1 } };

    // Two entries per fighter style.
    private static final int[][] opponentFlaggedSequences = { seq256, seq512, seq256, seq512, seq256, seq512, seq256, seq512, seq256, seq512, seq256, seq512, seq256, seq512, seq256,
        seq512 };

    // Sixteen AI parameters per round and level; fourteen of them are read.
    private final short[] parameterTable = { 5, 0, 3, 0, 8, 8, 0, 32, 0, 0, 0, 16, 0, 16, 0, 0, 16, 0, 3, 0, 8, 8, 0, 64, 0, 0, 0, 16, 0, 32, 0, 0, 64, 128, 3, 32, 160, 160, 0, 128, 0, 64,
        255, 16, 1, 36, 0, 0, 160, 240, 4, 160, 255, 255, 0, 255, 0, 240, 255, 32, 1, 248, 0, 0, 32, 0, 4, 1, 48, 16, 0, 48, 0, 0, 0, 10, 0, 16, 0, 0, 48, 0, 4, 1, 48, 16, 0, 96, 0, 0, 0,
        10, 0, 48, 0, 0, 96, 128, 5, 37, 160, 160, 0, 160, 0, 64, 255, 10, 1, 53, 0, 0, 160, 240, 5, 170, 255, 255, 0, 255, 0, 240, 255, 16, 1, 250, 0, 0, 16, 0, 4, 16, 96, 32, 0, 32, 0,
        0, 48, 95, 2, 32, 0, 0, 80, 0, 4, 48, 96, 32, 0, 80, 0, 0, 224, 95, 2, 80, 0, 0, 160, 128, 4, 96, 192, 160, 0, 144, 0, 64, 239, 111, 2, 80, 0, 0, 192, 240, 4, 160, 255, 255, 0,
        255, 0, 240, 255, 127, 3, 240, 0, 0, 64, 40, 4, 40, 160, 128, 0, 64, 0, 0, 48, 10, 5, 64, 0, 0, 144, 72, 4, 88, 160, 160, 0, 128, 0, 0, 208, 10, 5, 192, 0, 0, 160, 168, 4, 88,
        192, 192, 0, 128, 0, 64, 208, 10, 5, 192, 0, 0, 192, 200, 4, 168, 255, 255, 0, 255, 0, 240, 255, 10, 5, 240, 0, 0, 64, 40, 4, 40, 160, 128, 0, 64, 0, 0, 48, 10, 5, 64, 0, 0, 144,
        72, 4, 88, 160, 160, 0, 128, 0, 0, 208, 10, 5, 192, 0, 0, 160, 200, 4, 168, 192, 192, 0, 128, 0, 64, 208, 10, 5, 192, 0, 0, 160, 255, 4, 168, 192, 192, 0, 128, 0, 64, 208, 10, 5,
        192, 0, 0, 64, 72, 4, 56, 128, 128, 0, 74, 0, 64, 79, 48, 4, 106, 0, 0, 160, 104, 4, 104, 128, 160, 0, 154, 0, 192, 255, 48, 4, 218, 0, 0, 192, 192, 4, 168, 192, 192, 0, 202, 0,
        192, 255, 48, 4, 218, 0, 0, 240, 255, 4, 200, 255, 255, 0, 255, 0, 240, 255, 48, 4, 250, 0, 0, 96, 80, 4, 56, 128, 128, 0, 74, 0, 64, 79, 48, 4, 106, 0, 0, 160, 112, 4, 104, 128,
        160, 0, 154, 0, 192, 255, 48, 4, 218, 0, 0, 192, 160, 4, 200, 192, 255, 0, 202, 0, 192, 255, 48, 4, 218, 0, 0, 255, 255, 4, 200, 255, 255, 0, 255, 0, 240, 255, 48, 4, 250, 0, 0,
        160, 160, 4, 48, 144, 160, 0, 128, 255, 68, 79, 16, 32, 133, 0, 0, 208, 240, 4, 112, 144, 255, 0, 255, 255, 164, 255, 16, 32, 229, 0, 0, 255, 255, 4, 240, 192, 255, 0, 255, 255,
        164, 255, 16, 32, 229, 0, 0, 255, 255, 4, 240, 255, 255, 0, 255, 255, 244, 255, 16, 32, 245, 0, 0 };

    /**
     * Seeded from the wall clock. Most rolls have the form nextInt(256) <= rate, which passes rate
     * + 1 times in 256, so a rate of 255 always passes and 0 still passes once in 256.
     */
    private Random random;

    /**
     * Bit 16 enables the losing-fighter branch in update, and every path through decideDefault
     * clears it. decideStandGuard reads bit 1, and reset clears all bits.
     */
    public int aiFlags;

    /**
     * Set from the constructor argument. It picks the parameter row in init, offsets the
     * special-sequence index and scales the idle-key chance in finishAction.
     */
    private int level;

    /**
     * Frames left before decideMove or decideCommon may start a new scripted sequence. update
     * counts it down to 0, and starting a sequence reloads it.
     */
    private int sequenceCooldown;

    /**
     * Counts the frames on which own flag 536870912 switches on since init. decideMove stops
     * starting sequences once it exceeds counterLimit.
     */
    private int counter;

    /**
     * Shared by the character 6 and 7 chains in applyDelay, and set to 1 by decideJump's marker
     * entry.
     */
    private int chainStep;

    /**
     * update reads fields of this object on every frame with round time left, so it has to be set
     * before the first such update.
     */
    private Fighter opponent;

    /**
     * Null when no sequence is running. While it is non-null, mode is 15 and applyDelay keeps
     * feeding frames to startSequence.
     */
    private int[] currentSequence;

    /**
     * Keys that are on this frame but were not on in the previous emit, that is, only new presses.
     */
    public int outputKeys;

    /**
     * The full key state from the last emit, both held keys and taps that got through. It serves
     * as the baseline for the next outputKeys.
     */
    public int outputKeysPrev;

    /**
     * The fourteen base fields up to counterBase are loaded by init in declaration order from one
     * parameterTable row. update copies all of them except reactionTime and counterLimit into the
     * working fields each frame.
     */
    private int threatBase;

    private int guardBase;

    private int rushBase;

    private int jumpBase;

    private int attackBase;

    private int blockBase;

    /**
     * Subtracted from the opponent's remaining recovery in decideDefault, and scales the timing
     * margin in decideIdle.
     */
    private short reactionTime;

    private int lowBase;

    private int throwBase;

    private int comboBase;

    private int retreatBase;

    private int dodgeBase;

    /**
     * Not copied each frame. decideMove compares counter against it directly.
     */
    private int counterLimit;

    private int counterBase;

    /**
     * The working rates that the decide methods roll against. They are rewritten from the bases
     * every frame, so changes such as attack = 255 in decideDefault or the halving of low in
     * decideIdle last only one frame.
     */
    private int threat;

    private int guard;

    private int rush;

    private int jump;

    private int attack;

    private int block;

    private int low;

    private int throwRate;

    private int combo;

    private int retreat;

    private int dodge;

    private int counterRate;

    public int guardTimer;

    public int attackTimer;

    public int blockTimer;

    public int moveTimer;

    public int retreatTimer;

    public int dodgeTimer;

    /**
     * Read only in decideDefault from round 4 on: 1000 or less can trigger a jump, and 1200 or
     * less forces attack to 255.
     */
    public int spacing;

    /**
     * Blocks decideDefault's spacing-based jump for 150 frames after it fires, and for 100 frames
     * after init.
     */
    private int pauseTimer;

    public int lookahead;

    public int pressure;

    /**
     * Raises the counter chance in applyDelay by 10 per unit of its low byte.
     */
    public int meter;

    /**
     * Frames spent in update's losing branch while the opponent lacks flag 4. The close press
     * stops after 25, and decideDefault clears it.
     */
    private int tryCount;

    /**
     * opponent.flags captured at the end of each emitKeys, so during the next update it holds the
     * previous frame's opponent flags.
     */
    private int lastOpponentFlags;

    /**
     * Remaining frames of the alternate 32 press in decideWalkBack, reloaded with 0 to 15.
     */
    private int backoff;

    /**
     * Countdown for the subMode 4 guard hold, set to 16 to 47 in decideWait.
     */
    private int guardHoldFrames;

    /**
     * Frames with no keys before mode 1 acts in decideAttack.
     */
    private int waitFrames;

    /**
     * Carries a multi-frame plan between frames. For example, 15 replays a sequence, 10 is the
     * retreat family, 7 is a guard hold, 9 walks into range and 0 means no plan.
     */
    private int mode;

    /**
     * The step within the current mode. All modes share it, and not every mode change clears it,
     * so a leftover value can steer the next method that reads it.
     */
    private int subMode;

    /**
     * The step inside recovery mode 8: 0 probes, 1 decides and 2 leaves on the next frame.
     */
    private int subState;

    /**
     * The masked actionState of the previous frame, so that only the frame on which the group
     * first appears counts as a start.
     */
    private int lastActionGroup;

    /**
     * The previous frame's stunValue. A difference from it counts as a stun change.
     */
    private int lastStunValue;

    /**
     * The height seen by the previous applyDelay, used to set the rising and not-rising bits in
     * heightFlags.
     */
    private int lastHeight;

    /**
     * Index of the keyHistory entry that emitKeys returns. It wraps at 64.
     */
    private int historyRead;

    private int historyWrite;

    /**
     * One entry per emitKeys call, holding the keys shifted down by 8, so each entry is 0 to 255.
     */
    private int[] keyHistory = new int[64];

    /**
     * Scratch value shared by several methods. It holds the sequence cooldown in decideMove, the
     * idle limit in decideFallback, the timing margin in decideIdle and the height-bit mask in
     * checkRange.
     */
    private int tempE;

    /**
     * Keys to hold this frame. emitKeys passes them through as they are.
     */
    private int keysA;

    /**
     * Keys to tap this frame. emitKeys adds them only when none of them were on in the previous
     * frame.
     */
    private int keysB;

    /**
     * ANDed into both key sets in emitKeys. update resets it to 65535, and applyDelay,
     * finishAction and init's row lookup narrow or borrow it.
     */
    private int keyMask;

    /**
     * Physical bit positions that emitKeys sets for the logical direction bits 8, 16, 32 and 64.
     */
    private static int bitHigh = 15;

    private static int bitLow = 14;

    /**
     * Position of the next step in currentSequence. It starts at 1 because entry 0 is the delay.
     */
    private int seqIndex;

    /**
     * Frames left to re-send the last step before the next one is read.
     */
    private int seqDelay;

    /**
     * difficulty becomes level. The round counters and parameters stay unset until init runs.
     */
    public AiController( int difficulty )
    {
        // Two controllers created in the same millisecond get equal seeds and make identical
        // random choices.
        random = new Random( System.currentTimeMillis() );
        level = difficulty;
        actorType = 2;
    }

    /**
     * Needed before update, which reads opponent fields on every frame with round time left.
     */
    public final void setOpponent( Fighter opp )
    {
        opponent = opp;
    }

    /**
     * Clears the public timers, aiFlags (which disables update's losing branch) and tryCount.
     * Mode, history and sequence state are left for init to reset.
     */
    public final void reset()
    {
        moveTimer = 0;
        guardTimer = 0;
        attackTimer = 0;
        dodgeTimer = 0;
        spacing = 0;
        pauseTimer = 0;
        meter = 0;
        blockTimer = 0;
        pressure = 0;
        aiFlags = 0;
        lookahead = 0;
        retreatTimer = 0;
        tryCount = 0;
    }

    /**
     * Starts a round: clears the key history, loads the fourteen parameters for
     * GameEngine.roundCount and level, and primes the cooldowns.
     */
    public final void init()
    {
        // With the history cleared, the first emitKeys compares taps against an empty previous
        // frame, so a tap on the first frame registers.
        for( int i = 0; i < keyHistory.length; i++ )
        {
            keyHistory[ i ] = 0;
        }
        mode = 0;
        // Row start is ((roundCount - 1) * 4 + level) * 16, with 16 shorts per row. For
        // example, roundCount 2 and level 1 give (4 + 1) * 16 = 80. Table entries beyond 16 *
        // 4 * roundCount must exist, so level must stay in 0..3.
        keyMask = GameEngine.roundCount;
        // keyMask serves as the row cursor here. update sets it back to 65535 before any key is
        // masked.
        keyMask--;
        keyMask <<= 2;
        keyMask += level;
        keyMask <<= 2;
        keyMask <<= 2;
        chainStep = 0;
        // Each read uses the cursor and then advances it, so the fourteen fields take consecutive
        // entries of the row in this exact order. Reordering these reads remaps every parameter.
        threatBase = parameterTable[ keyMask++ ];
        guardBase = parameterTable[ keyMask++ ];
        rushBase = parameterTable[ keyMask++ ];
        jumpBase = parameterTable[ keyMask++ ];
        attackBase = parameterTable[ keyMask++ ];
        blockBase = parameterTable[ keyMask++ ];
        reactionTime = parameterTable[ keyMask++ ];
        lowBase = parameterTable[ keyMask++ ];
        throwBase = parameterTable[ keyMask++ ];
        comboBase = parameterTable[ keyMask++ ];
        retreatBase = parameterTable[ keyMask++ ];
        dodgeBase = parameterTable[ keyMask++ ];
        counterLimit = parameterTable[ keyMask++ ];
        counterBase = parameterTable[ keyMask++ ];
        // Both cursors restart at 0, and emitKeys advances them one step per call.
        historyRead = 0;
        historyWrite = 0;
        // seqIndex 1 skips the delay entry, and seqDelay 0 lets the first startSequence call read
        // a step at once.
        seqIndex = 1;
        counter = 0;
        seqDelay = 0;
        idleCounter = 0;
        // No scripted sequence can start during the first 200 frames, because decideMove and
        // decideCommon both need sequenceCooldown at 0. pauseTimer likewise holds off
        // decideDefault's spacing jump for 100 frames.
        sequenceCooldown = 200;
        pauseTimer = 100;
        mode = 0;
    }

    /**
     * Runs once per frame. With round time left it updates the repeat, stun and flag counters and
     * refreshes the working rates, then takes update's own losing-fighter branch or calls
     * decideDefault.
     */
    public final void update()
    {
        // With no round time left nothing is decided, and both outputs are zero, so no key is held
        // or newly pressed.
        if( GameEngine.roundTime <= 0 )
        {
            outputKeysPrev = 0;
            outputKeys = 0;
            outputKeysPrev = 0;
            outputKeys = 0;
            return;
        }
        // stateFlags bit 4096 is set again at the start of each frame. Branches that clear it,
        // such as running sequences and mode 21, affect only the current frame.
        stateFlags |= 4096;
        // Fully opened each frame, so wall and key restrictions from earlier frames do not carry
        // over.
        keyMask = 65535;
        keysA = 0;
        keysB = 0;
        int actionGroup = actionState;
        // Keeps only the bits selected by 16711680, so changes in the other bits of actionState do
        // not count as a new start.
        actionGroup &= 16711680;
        int started;
        // started is set only on the first frame the group equals 917504, not on later frames
        // while it stays there.
        if( actionGroup == 917504 && lastActionGroup != 917504 )
        {
            started = -1;
        }
        else
        {
            started = 0;
        }
        lastActionGroup = actionGroup;
        // Frames since the last start. Only its low 8 bits serve as the interval.
        actionFrames++;
        if( started != 0 )
        {
            int interval = actionFrames & 255;
            actionFrames = 0;
            // Example: a new start 15 frames after the previous one raises actionRepeat, while one
            // after 40 frames resets it to 0. decideFallback enters mode 10 when actionRepeat plus
            // stunChanges exceeds 4.
            if( interval <= 20 )
            {
                actionRepeat++;
            }
            else
            {
                actionRepeat = 0;
            }
        }
        // Stops at 255 so that a long quiet spell keeps counting as old instead of wrapping to a
        // small age.
        if( stunAge != 255 )
        {
            stunAge++;
        }
        if( ( stunAge & 255 ) > 30 )
        {
            stunChanges = 0;
        }
        // Counts stun value changes. The count is cleared once the previous change is more than
        // 30 frames old.
        if( lastStunValue != stunValue )
        {
            stunChanges++;
            stunAge = 0;
        }
        lastStunValue = stunValue;
        // Counts only the frame on which the flag switches on, compared with prevFlags, and not
        // the frames it stays on.
        if( ( 536870912 & flags ) != 0 && ( 536870912 & prevFlags ) == 0 )
        {
            counter++;
        }
        // Copied before any decision so that the bases stay untouched. decideDefault and
        // decideIdle may alter these copies for the current frame.
        block = blockBase;
        threat = threatBase;
        attack = attackBase;
        combo = comboBase;
        retreat = retreatBase;
        rush = rushBase;
        low = lowBase;
        throwRate = throwBase;
        dodge = dodgeBase;
        counterRate = counterBase;
        jump = jumpBase;
        guard = guardBase;
        // Both countdowns stop at 0 and never go negative here.
        if( sequenceCooldown != 0 )
        {
            sequenceCooldown--;
        }
        if( pauseTimer != 0 )
        {
            pauseTimer--;
        }
        // This branch needs the opponent's ability flag 536870912, own flag 16, an opponent moveId
        // outside the seven listed, aiFlags bit 16 and roundCount below 4. Any fall-through to
        // decideDefault clears that aiFlags bit.
        if( ( 536870912 & opponent.abilityFlags ) != 0 && ( 16 & flags ) != 0 && opponent.moveId != 365 && opponent.moveId != 577 && opponent.moveId != 652
            && opponent.moveId != 335 && opponent.moveId != 463 && opponent.moveId != 394 && opponent.moveId != 637 && ( 16 & aiFlags ) != 0 && GameEngine.roundCount < 4 )
        {
            // player2Health belongs to this fighter when playerIndex is 1. Otherwise the values
            // are swapped, so ownHealth is always this fighter's.
            int opponentHealth = GameEngine.player1Health;
            int ownHealth = GameEngine.player2Health;
            if( playerIndex != 1 )
            {
                int swap = opponentHealth;
                opponentHealth = ownHealth;
                ownHealth = swap;
            }
            // Entered only while behind on health. Equal or ahead goes to decideDefault.
            if( ownHealth < opponentHealth )
            {
                // lastOpponentFlags holds the opponent's flags from the previous emit, so this
                // needs flag 4 clear both now and one frame ago.
                if( ( 4 & opponent.flags ) == 0 && ( 4 & lastOpponentFlags ) == 0 )
                {
                    tryCount++;
                    // Example: on the 25th such frame tryCount reaches 25, and from then on, or at
                    // distance 131072 or more, decideDefault takes over and resets it.
                    if( distance < 131072 && tryCount < 25 )
                    {
                        keysA = 9216;
                        emitKeys();
                        return;
                    }
                    decideDefault();
                    return;
                }
                System.out.println( "calc ai fo attack  " );
                System.out.println( ( new StringBuffer() ).append( "Common.round_cnt: " ).append( GameEngine.roundCount ).toString() );
                // Reaching the attack choices resets tryCount, so the next quiet spell gets 25
                // frames again.
                tryCount = 0;
                if( GameEngine.roundCount == 1 )
                {
                    // A coin flip from bit 6 of the wall clock instead of from random. That bit
                    // changes every 64 ms, so several frames in a row usually take the same side.
                    if( ( 64L & System.currentTimeMillis() ) == 0L )
                    {
                        keysB = 256;
                        emitKeys();
                        return;
                    }
                    keysB = 8704;
                    emitKeys();
                    return;
                }
                if( GameEngine.roundCount == 8 )
                {
                    startSequence( seq8192_264 );
                    return;
                }
                // At distance 98304 or less it holds 8192, taps 1280 and clears stateFlags bit
                // 4096 for this frame.
                if( 98304 >= distance )
                {
                    if( GameEngine.roundCount != 4 )
                    {
                        stateFlags &= -4097;
                        keysA = 8192;
                        keysB = 1280;
                        emitKeys();
                        return;
                    }
                    startSequence( seq272Style1 );
                    return;
                }
                if( GameEngine.roundCount == 2 )
                {
                    // Chooses between the two sequences by bit 0 of the wall clock.
                    if( ( 1L & System.currentTimeMillis() ) != 0L )
                    {
                        startSequence( seq8456_8200_8456 );
                        return;
                    }
                    startSequence( seq9_0_9_264Style2 );
                    return;
                }
                if( GameEngine.roundCount == 3 )
                {
                    stateFlags &= -4097;
                    keysA = 8192;
                    keysB = 1536;
                    emitKeys();
                    return;
                }
                if( GameEngine.roundCount == 4 )
                {
                    startSequence( seq8704 );
                    return;
                }
                if( GameEngine.roundCount == 9 )
                {
                    if( random.nextInt( 256 ) <= 128 )
                    {
                        if( ( abilityFlags & 268435456 ) != 0 )
                        {
                            decideSpecial();
                            return;
                        }
                        decideAttack();
                        return;
                    }
                    if( ( opponent.abilityFlags & 536870912 ) == 0 && distance <= 163840 && rush >= random.nextInt( 256 ) )
                    {
                        decideJump();
                        return;
                    }
                    decideAttack();
                    return;
                }
                if( ( 64L & System.currentTimeMillis() ) == 0L )
                {
                    keysB = 256;
                    emitKeys();
                    return;
                }
                keysB = 8704;
                emitKeys();
                return;
            }
        }
        decideDefault();
    }

    /**
     * Advances the active sequence by one frame. A non-null argument installs a new sequence and,
     * if one was running, restarts at step 1; null continues the current one, as applyDelay does
     * while mode is 15, so null is only meaningful while a sequence is active.
     */
    private final void startSequence( int[] sequence )
    {
        if( sequence != null )
        {
            // When no sequence is active, seqIndex and seqDelay already hold 1 and 0 from init or
            // from the end branch, so only a running sequence needs resetting.
            if( currentSequence != null )
            {
                seqIndex = 1;
                seqDelay = 0;
            }
            currentSequence = sequence;
        }
        // Mode 15 routes the following frames back here through applyDelay. Clearing stateFlags
        // bit 4096 lasts only for this frame.
        mode = 15;
        stateFlags &= -4097;
        // During the delay the last step read is re-sent as held keys. For an odd step, emitKeys
        // drops bit 0 in its shift, so a tapped step is held through the delay frames.
        if( seqDelay != 0 )
        {
            seqDelay--;
            keysA = currentSequence[ seqIndex - 1 ];
            emitKeys();
            return;
        }
        // The delay is reloaded from entry 0 each time a step is read, so every step lasts 1 +
        // entry 0 frames.
        seqDelay = currentSequence[ 0 ];
        int step = currentSequence[ seqIndex ];
        if( step != 65535 )
        {
            seqIndex++;
            // Even steps are held through keysA. Odd steps are tapped through keysB with bit 0
            // cleared, so they register only if none of their keys were on in the previous frame.
            if( ( step & 1 ) == 0 )
            {
                keysA = step & -2;
                emitKeys();
                return;
            }
            keysB = step & -2;
            emitKeys();
            return;
        }
        // At the end marker the sequence is dropped, the cursors return to their start values,
        // nothing is pressed this frame and mode 0 lets the normal decisions resume.
        mode = 0;
        seqIndex = 1;
        seqDelay = 0;
        currentSequence = null;
        keysA = 0;
        keysB = 0;
        stateFlags |= 4096;
        emitKeys();
    }

    /**
     * Entry to the normal decision chain. It handles a few cases directly, then plans a reaction
     * delay through applyDelay, taking it from the opponent's remaining recovery when the opponent
     * has flag 8192 and the guard check allows.
     */
    private final void decideDefault()
    {
        // Clears aiFlags bit 16 and tryCount, which switches off update's losing-fighter branch.
        aiFlags &= -17;
        tryCount = 0;
        // Character 1 with 150 or less round time, and not behind on health, plays fixed inputs
        // chosen by the opponent's ability flag, distance and front wall distance.
        if( characterId == 1 && GameEngine.roundTime <= 150 )
        {
            int ownHealth;
            int opponentHealth;
            if( playerIndex == 0 )
            {
                ownHealth = GameEngine.player1Health;
                opponentHealth = GameEngine.player2Health;
            }
            else
            {
                ownHealth = GameEngine.player2Health;
                opponentHealth = GameEngine.player1Health;
            }
            if( opponentHealth <= ownHealth )
            {
                if( ( 536870912 & opponent.abilityFlags ) != 0 )
                {
                    keysB = 256;
                    emitKeys();
                    return;
                }
                if( 196608 >= wallDistanceFront && distance < 131072 )
                {
                    keysA = 4104;
                    emitKeys();
                    return;
                }
                if( distance < 196608 && 196608 < wallDistanceFront )
                {
                    keysB = 4112;
                    emitKeys();
                    return;
                }
                keysB = 1024;
                emitKeys();
                return;
            }
        }
        // From round 4 on, spacing of 1000 or less may trigger a jump at most once per 150 frames
        // through pauseTimer, and 1200 or less sets attack to 255, so every attack roll passes
        // this frame.
        if( GameEngine.roundCount > 3 )
        {
            if( spacing <= 1000 && pauseTimer == 0 && ( 268435456 & abilityFlags ) != 0 )
            {
                pauseTimer = 150;
                decideJump();
                return;
            }
            if( spacing <= 1200 )
            {
                attack = 255;
            }
        }
        if( opponent.moveId == 504 )
        {
            mode = 17;
            keysA = 9216;
            emitKeys();
            return;
        }
        // When the opponent has flag 8 within 196608 and neither fighter has ability flag
        // 536870912: before frame 8 it holds 1024, and later it taps 256 with a chance of threat +
        // 1 in 256, otherwise going on with mode 17 set.
        if( ( flags & 32768 ) == 0 && ( opponent.flags & 8 ) != 0 && distance <= 196608 && ( opponent.abilityFlags & 536870912 ) == 0
            && ( abilityFlags & 536870912 ) == 0 )
        {
            if( opponent.frame < 8 )
            {
                mode = 17;
                keysA = 1024;
                emitKeys();
                return;
            }
            mode = 17;
            if( random.nextInt( 256 ) <= threat )
            {
                keysB = 256;
                emitKeys();
                return;
            }
        }
        // Without opponent flag 8192 no reaction is planned, and reactionDelay becomes 0.
        if( ( 8192 & opponent.flags ) == 0 )
        {
            applyDelay( 0 );
            return;
        }
        // The guard roll runs only when no delay is pending. Once reactionDelay is nonzero, the
        // following frames recompute it without rolling.
        if( reactionDelay == 0 )
        {
            int chance = guard;
            // Example: guard 160 loses 160 >> 2 = 40 and becomes 120 when own flag 16 being set
            // does not match the opponent's blockState being 2.
            if( ( 16 & flags ) == 0 && opponent.blockState == 2 || ( 16 & flags ) != 0 && opponent.blockState != 2 )
            {
                chance -= chance >> 2;
            }
            // A failed roll plans no delay, just as when the opponent is not attacking.
            if( random.nextInt( 256 ) > chance )
            {
                applyDelay( 0 );
                return;
            }
        }
        // The delay is what is left of the opponent's recovery after its current frame and this
        // fighter's reaction time, at least 1.
        int delay = opponent.recoveryFrames - opponent.frame - reactionTime;
        // Example: recoveryFrames 30, frame 10 and reactionTime 4 give 16. recoveryFrames 12,
        // frame 10 and reactionTime 4 give -2, which is raised to 1.
        if( delay <= 0 )
        {
            delay = 1;
        }
        applyDelay( delay );
    }

    /**
     * Mode 1 reacts while any own flag in 67207168 is set, after an optional wait. The first test
     * sends certain opponent moves at close range to a direct mode 19 press instead.
     */
    private final void decideAttack()
    {
        // The long branch runs unless all of these hold together: the opponent's moveId is 414,
        // 646, 758, 510 or 865; distance is below 196608; the roll is at most guard; own flag 1 is
        // clear. Only that combination reaches the final mode 19 press.
        if( opponent.moveId != 414 && opponent.moveId != 646 && opponent.moveId != 758 && opponent.moveId != 510 && opponent.moveId != 865 || distance >= 196608
            || random.nextInt( 256 ) > guard || ( 1 & flags ) != 0 )
        {
            if( ( opponent.moveId == 816 || opponent.moveId == 757 || opponent.moveId == 332 || opponent.moveId == 365 ) && distance < 196608 )
            {
                // Mode 19 persists: while it is active, the same opponent moves in range keep 9216
                // held without a new roll.
                if( mode == 19 )
                {
                    mode = 19;
                    keysA = 9216;
                    emitKeys();
                    return;
                }
                int chance;
                // A guard of 0 still gives a 17 in 256 chance through the floor of 16.
                if( guard == 0 )
                {
                    chance = 16;
                }
                else
                {
                    chance = guard;
                }
                if( random.nextInt( 256 ) <= chance )
                {
                    mode = 19;
                    keysA = 9216;
                    emitKeys();
                    return;
                }
            }
            if( mode != 1 )
            {
                // Entering mode 1 needs own flag 32768 set and flag 8 clear. Otherwise
                // decideCommon handles the frame.
                if( ( 32768 & flags ) == 0 || ( 8 & flags ) != 0 )
                {
                    decideCommon();
                    return;
                }
                // Example: a roll of 77 gives 77 & 31 = 13 frames, which becomes 15 in rounds 1 to
                // 3 and 0 after round 7.
                waitFrames = random.nextInt( 256 ) & 31;
                if( GameEngine.roundCount > 7 )
                {
                    waitFrames = 0;
                }
                if( GameEngine.roundCount <= 3 )
                {
                    waitFrames += 2;
                }
                subMode = 0;
            }
            // Mode 1 ends as soon as none of the own flags in 67207168 is set, even during the
            // wait.
            if( ( 67207168 & flags ) == 0 )
            {
                mode = 0;
                subMode = 0;
                decideCommon();
                return;
            }
            mode = 1;
            // Waiting frames release every key.
            if( waitFrames != 0 )
            {
                waitFrames--;
                keysA = 0;
                keysB = 0;
                emitKeys();
                return;
            }
            // subMode 1 keeps 1088 held until own moveId 92 or 93 appears, then hands over to
            // decideDodge.
            if( subMode == 1 )
            {
                subMode = 1;
                if( moveId != 92 && moveId != 93 )
                {
                    keysA = 1088;
                    emitKeys();
                    return;
                }
                decideDodge();
                return;
            }
            if( subMode == 2 )
            {
                decideDodge();
                return;
            }
            // The checks run in order: opponent flag 8, then its ability flag 536870912, then
            // range bands. The first match decides the frame.
            if( ( 8 & opponent.flags ) != 0 )
            {
                keysB = 1024;
                emitKeys();
                return;
            }
            if( ( 536870912 & opponent.abilityFlags ) != 0 )
            {
                if( ( 16 & opponent.flags ) == 0 )
                {
                    if( ( 536870912 & abilityFlags ) == 0 )
                    {
                        decideStandGuard();
                        return;
                    }
                    keysB = 512;
                    emitKeys();
                    return;
                }
                if( 117964 >= distance )
                {
                    keysA = 64;
                    emitKeys();
                    return;
                }
                decideStandGuard();
                return;
            }
            // Bands: at 393216 or more it taps 4096. With opponent flag 16 clear, 117964 to 131071
            // taps 512, 131072 to 196607 dodges and 196608 to 393215 taps 1024. Anything else sets
            // subMode 1 with 1088 held.
            if( distance >= 393216 )
            {
                keysB = 4096;
                emitKeys();
                return;
            }
            if( ( 16 & opponent.flags ) == 0 && 117964 <= distance )
            {
                if( 131072 > distance )
                {
                    if( moveId != 311 && moveId != 120 )
                    {
                        keysB = 512;
                        emitKeys();
                        return;
                    }
                    mode = 0;
                    subMode = 0;
                    decideCommon();
                    return;
                }
                if( 196608 > distance )
                {
                    decideDodge();
                    return;
                }
                keysB = 1024;
                emitKeys();
                return;
            }
            subMode = 1;
            if( moveId != 92 && moveId != 93 )
            {
                keysA = 1088;
                emitKeys();
                return;
            }
            decideDodge();
            return;
        }
        // During the opponent's first four frames it taps 4640. Later frames hold 9216. Both set
        // mode 19.
        if( opponent.frame <= 3 )
        {
            mode = 19;
            keyMask = 65535;
            keysB = 4640;
            emitKeys();
            return;
        }
        mode = 19;
        keysA = 9216;
        emitKeys();
    }

    /**
     * Block step of the retreat family. It taps 4624 and leaves subMode at 0, so the next frame in
     * mode 10 returns to decideRetreat. For moveId 35 or 66 it first clears mode and the repeat
     * counters.
     */
    private final void decideBlock()
    {
        subMode = 2;
        if( moveId == 35 || moveId == 66 )
        {
            mode = 0;
            subMode = 0;
            actionRepeat = 0;
            stunChanges = 0;
            actionFrames = 0;
            decideIdle();
        }
        subMode = 0;
        keysB = 4624;
        emitKeys();
    }

    /**
     * Crouch step (subMode 1). Beyond 137625 it switches to step 4, holding 8192 and ending the
     * mode after frame 6. In range it holds 4104 and taps 512, and moveId 13 clears the mode and
     * counters.
     */
    private final void decideCrouch()
    {
        subMode = 1;
        if( distance > 137625 )
        {
            subMode = 4;
            if( frame > 6 )
            {
                mode = 0;
                subMode = 0;
                actionRepeat = 0;
                stunChanges = 0;
                actionFrames = 0;
                decideIdle();
            }
            keysA = 8192;
            emitKeys();
            return;
        }
        if( moveId == 13 )
        {
            mode = 0;
            subMode = 0;
            actionRepeat = 0;
            stunChanges = 0;
            actionFrames = 0;
            decideIdle();
        }
        keysA = 4104;
        keysB = 512;
        emitKeys();
    }

    /**
     * First step of mode 10. Near the front wall it holds 8192 as step 4. Otherwise it taps 64
     * until its own move reaches the point where the next step is drawn.
     */
    private final void decideRetreat()
    {
        // At 131072 or less from the front wall it holds 8192, and once frame passes 6 it also
        // clears mode and the counters.
        if( wallDistanceFront <= 131072 )
        {
            subMode = 4;
            if( frame > 6 )
            {
                mode = 0;
                subMode = 0;
                actionRepeat = 0;
                stunChanges = 0;
                actionFrames = 0;
                decideIdle();
            }
            keysA = 8192;
            emitKeys();
            return;
        }
        subMode = 0;
        // Taps 64 until moveId is 131 and its frame is past 7, then draws the next step.
        if( moveId != 131 )
        {
            keysB = 64;
            emitKeys();
            return;
        }
        if( frame <= 7 )
        {
            keysB = 64;
            emitKeys();
            return;
        }
        // random & 3 gives 0 to 3, so subMode becomes 1 to 4, each with a chance of 1 in 4.
        subMode = ( random.nextInt( 256 ) & 3 ) + 1;
        switch( subMode )
        {
            case 1:
                decideCrouch();
                return;

            case 2:
                decideBlock();
                return;

            case 3:
                // Step 3 rolls again: dodge + 1 in 256 for block, then threat + 1 in 256 for
                // crouch, otherwise it leaves mode 10.
                if( dodge >= random.nextInt( 256 ) )
                {
                    decideBlock();
                    return;
                }
                if( threat >= random.nextInt( 256 ) )
                {
                    decideCrouch();
                    return;
                }
                mode = 0;
                subMode = 0;
                actionRepeat = 0;
                stunChanges = 0;
                actionFrames = 0;
                decideIdle();
                return;

            case 4:
                subMode = 4;
                if( frame > 6 )
                {
                    mode = 0;
                    subMode = 0;
                    actionRepeat = 0;
                    stunChanges = 0;
                    actionFrames = 0;
                    decideIdle();
                }
                keysA = 8192;
                emitKeys();
                return;

            default:
                mode = 0;
                subMode = 0;
                actionRepeat = 0;
                stunChanges = 0;
                actionFrames = 0;
                decideIdle();
                return;
        }
    }

    /**
     * Stores the planned delay and updates heightFlags and keyMask. It then continues a running
     * sequence or answers the opponent's character and move, and ends in decideAttack when nothing
     * else acts.
     */
    private void applyDelay( int delay )
    {
        reactionDelay = delay;
        // Height bits are set only while the opponent has flag 8 within its first 12 frames: bit 0
        // at height 39321 or less, bit 1 above. checkRange emits keys only when one of them is
        // set.
        if( ( 8 & opponent.flags ) != 0 && opponent.frame <= 11 )
        {
            if( height <= 39321 )
            {
                heightFlags |= 1;
                heightFlags &= -3;
            }
            else
            {
                heightFlags &= -2;
                heightFlags |= 2;
            }
        }
        else
        {
            heightFlags &= -2;
            heightFlags &= -3;
        }
        // heightFlags bits 2 and 3: rising versus not rising since the previous call. This needs
        // lastHeight from the previous frame, so it must come before lastHeight is updated.
        if( height <= lastHeight )
        {
            heightFlags &= -5;
            heightFlags |= 8;
        }
        else
        {
            heightFlags |= 4;
            heightFlags &= -9;
        }
        lastHeight = height;
        // With block above 64, being within 91750 of a wall removes keys from the mask: 264 near
        // the back wall and 16 near the front. Near both walls, the front-wall mask replaces the
        // back-wall one.
        if( 64 < block )
        {
            if( wallDistanceBack <= 91750 )
            {
                keyMask = 65271;
            }
            if( wallDistanceFront <= 91750 )
            {
                keyMask = 65519;
            }
        }
        // A running sequence takes over only after reactionDelay, the height bits and the wall
        // mask are updated, so its steps are masked too.
        if( mode == 15 )
        {
            startSequence( null );
            return;
        }
        // Key 4096 stays allowed only for characters 1 and 5, and for character 0 on even
        // milliseconds. All others lose it this frame.
        if( characterId != 5 && characterId != 1 && ( characterId != 0 || ( System.currentTimeMillis() & 1L ) != 0L ) )
        {
            keyMask &= 61439;
        }
        // Farther than 262144, the mode 23 approach below always emits and returns before the
        // character checks.
        if( 262144 >= distance )
        {
            // opponent.distance is read from the opponent object. With moveId 755 or 16, flag
            // 8192, range 196608 or less and a guard roll, mode 26 holds 8192.
            if( ( opponent.moveId == 755 || opponent.moveId == 16 ) && ( opponent.flags & 8192 ) != 0 && opponent.distance <= 196608
                && random.nextInt( 256 ) <= guard )
            {
                mode = 26;
                keysA = 8192;
                emitKeys();
                return;
            }
        }
        else
        {
            // Closing in: 32 is held and tapped while subMode is not 99 and stance is not 1. After
            // that only 32 is held while the distance stays above 131072.
            mode = 23;
            if( subMode != 99 && stance != 1 )
            {
                keysA = 32;
                keysB = 32;
                emitKeys();
                return;
            }
            subMode = 99;
            if( 131072 < distance )
            {
                keysA = 32;
                emitKeys();
                return;
            }
            subMode = 0;
            if( ( opponent.moveId == 755 || opponent.moveId == 16 ) && ( opponent.flags & 8192 ) != 0 && opponent.distance <= 196608
                && random.nextInt( 256 ) <= guard )
            {
                mode = 26;
                keysA = 8192;
                emitKeys();
                return;
            }
        }
        // Counters keyed by the opponent's characterId. A break goes on to the move list below.
        switch( opponent.characterId )
        {
            case 0:
                if( GameEngine.roundCount != 1 )
                {
                    // Example: meter 5 gives 5 * 10 + 32 = 82, a chance of 83 in 256. Meter 23
                    // gives 262, which is capped at 255, so the roll always passes.
                    int chance = ( 255 & meter ) * 10;
                    chance += 32;
                    if( 255 <= chance )
                    {
                        chance = 255;
                    }
                    if( random.nextInt( 256 ) <= chance )
                    {
                        if( ( 8192 & opponent.flags ) != 0 )
                        {
                            // While the opponent has flag 8192, only moves 855, 233 and 235 are
                            // answered, by holding 1024 in mode 25.
                            if( opponent.moveId != 855 && opponent.moveId != 233 && opponent.moveId != 235 )
                            {
                                break;
                            }
                            mode = 25;
                            keysA = 1024;
                            emitKeys();
                            return;
                        }
                        if( ( 4 & opponent.flags ) != 0 && ( opponent.moveId == 235 || opponent.moveId == 855 || opponent.moveId == 233 )
                            && random.nextInt( 256 ) <= threat )
                        {
                            keysB = 256;
                            emitKeys();
                            return;
                        }
                    }
                }
                break;

            case 1:
                // Against character 1's move 814 while it has flag 8192: round 1 never answers,
                // rounds 2 and 3 roll counterRate and later rounds roll guard, holding 1024 in
                // mode 25.
                if( ( 8192 & opponent.flags ) != 0 )
                {
                    if( opponent.moveId == 814 && GameEngine.roundCount != 1 )
                    {
                        if( GameEngine.roundCount <= 3 )
                        {
                            if( random.nextInt( 256 ) <= counterRate )
                            {
                                mode = 25;
                                keysA = 1024;
                                emitKeys();
                                return;
                            }
                            break;
                        }
                        if( random.nextInt( 256 ) <= guard )
                        {
                            mode = 25;
                            keysA = 1024;
                            emitKeys();
                            return;
                        }
                    }
                    break;
                }
                // prevFlags here is this fighter's own field, not the opponent's.
                if( ( 4 & prevFlags ) != 0 && opponent.moveId == 814 && random.nextInt( 256 ) <= threat )
                {
                    keysB = 256;
                    emitKeys();
                    return;
                }
                break;

            // No character-specific counter against characters 2, 4 and 7.
            case 2:
            case 4:
            case 7:
                break;

            case 3:
                if( GameEngine.roundCount != 1 )
                {
                    int chance = ( 255 & meter ) * 10;
                    chance += 32;
                    if( 255 <= chance )
                    {
                        chance = 255;
                    }
                    if( random.nextInt( 256 ) <= chance )
                    {
                        if( ( opponent.flags & 8192 ) != 0 )
                        {
                            // While the opponent has flag 8192, move 265 is answered by holding
                            // 8192 and move 680 by holding 1024, both in mode 25.
                            if( opponent.moveId == 265 )
                            {
                                mode = 25;
                                keysA = 8192;
                                emitKeys();
                                return;
                            }
                            if( opponent.moveId == 680 )
                            {
                                mode = 25;
                                keysA = 1024;
                                emitKeys();
                                return;
                            }
                            break;
                        }
                        // With flag 4, one of those moves and no opponent ability flag 536870912,
                        // an attack roll leads to decideJump.
                        if( ( 4 & opponent.flags ) != 0 && ( opponent.moveId == 680 || opponent.moveId == 265 ) && ( 536870912 & opponent.abilityFlags ) == 0
                            && random.nextInt( 256 ) <= attack )
                        {
                            decideJump();
                            return;
                        }
                    }
                }
                break;

            case 5:
                // Against character 5's move 101: with the opponent's flag 4 set, a wall-clock
                // coin flip may start the double tap; with it clear, a guard roll holds 1024.
                if( opponent.moveId == 101 )
                {
                    if( ( 4 & opponent.flags ) != 0 )
                    {
                        if( ( 1L & System.currentTimeMillis() ) != 0L )
                        {
                            startSequence( seq257_0_257 );
                            return;
                        }
                        break;
                    }
                    if( random.nextInt( 256 ) <= guard )
                    {
                        keysA = 1024;
                        emitKeys();
                        return;
                    }
                }
                break;

            case 6:
                // Against moves 335 and 463 there is no roll: without the opponent's flag 8192 it
                // starts the double tap, and with it it holds 1024.
                if( opponent.moveId != 335 && opponent.moveId != 463 )
                {
                    break;
                }
                if( ( 8192 & opponent.flags ) == 0 )
                {
                    startSequence( seq257_0_257 );
                    return;
                }
                keysA = 1024;
                emitKeys();
                return;

            default:
                System.out.println( "If this happens... Be afraid." );
                break;
        }
        // Generic answer to seven listed moves. With flag 8192, rounds 2 and 3 roll counterRate
        // and later rounds roll guard + 16 capped at 255. Without it, only rounds 4 and up tap 256
        // on a threat roll. Round 1 never answers.
        if( opponent.moveId == 620 || opponent.moveId == 600 || opponent.moveId == 605 || opponent.moveId == 610 || opponent.moveId == 615 || opponent.moveId == 87
            || opponent.moveId == 645 )
        {
            if( ( 8192 & opponent.flags ) != 0 )
            {
                if( GameEngine.roundCount != 1 )
                {
                    if( GameEngine.roundCount <= 3 )
                    {
                        if( random.nextInt( 256 ) <= counterRate )
                        {
                            mode = 25;
                            keysA = 1024;
                            emitKeys();
                            return;
                        }
                    }
                    else
                    {
                        // Example: guard 200 gives 216, a chance of 217 in 256. Guard 240 gives
                        // 256, which is capped to 255 and always passes.
                        int chance = guard;
                        chance += 16;
                        if( 255 <= chance )
                        {
                            chance = 255;
                        }
                        if( random.nextInt( 256 ) <= chance )
                        {
                            mode = 25;
                            keysA = 1024;
                            emitKeys();
                            return;
                        }
                    }
                }
            }
            else if( GameEngine.roundCount > 3 && random.nextInt( 256 ) <= threat )
            {
                keysB = 256;
                emitKeys();
                return;
            }
        }
        // Own-character tactics run only while the opponent has neither flag 65536 nor 32768.
        if( ( 65536 & opponent.flags ) == 0 && ( 32768 & opponent.flags ) == 0 )
        {
            switch( characterId )
            {
                case 0:
                    // A roll of 128 or less, 129 times in 256, tries a special if ability flag
                    // 268435456 is set. Otherwise a rush roll within 163840 jumps.
                    if( random.nextInt( 256 ) <= 128 )
                    {
                        if( ( abilityFlags & 268435456 ) != 0 )
                        {
                            decideSpecial();
                            return;
                        }
                        break;
                    }
                    if( ( opponent.abilityFlags & 536870912 ) == 0 && distance <= 163840 && rush >= random.nextInt( 256 ) )
                    {
                        decideJump();
                        return;
                    }
                    break;

                case 1:
                    // Character 1: on an attack roll, uses a special when not ahead on health and
                    // ability flag 268435456 is set.
                    if( random.nextInt( 256 ) <= attack )
                    {
                        int opponentHealth = GameEngine.player1Health;
                        int ownHealth = GameEngine.player2Health;
                        if( playerIndex != 1 )
                        {
                            int swap = opponentHealth;
                            opponentHealth = ownHealth;
                            ownHealth = swap;
                        }
                        if( ownHealth <= opponentHealth && ( 268435456 & abilityFlags ) != 0 )
                        {
                            decideSpecial();
                            return;
                        }
                    }
                    break;

                case 2:
                    // Having won at least as many rounds, it goes on only when trailing by more
                    // than half the opponent's max health. Example: opponent max 1000, own 300 and
                    // opponent 900 leave a gap of 600 over 500, so it continues; own 500 stops
                    // here.
                    if( playerIndex == 1 && GameEngine.player2Wins >= GameEngine.player1Wins || playerIndex != 1 && GameEngine.player1Wins >= GameEngine.player2Wins )
                    {
                        int opponentHealth = GameEngine.player1Health;
                        int ownHealth = GameEngine.player2Health;
                        if( playerIndex != 1 )
                        {
                            int swap = opponentHealth;
                            opponentHealth = ownHealth;
                            ownHealth = swap;
                        }
                        if( ownHealth > opponentHealth )
                        {
                            break;
                        }
                        int threshold;
                        if( opponent.playerIndex == 1 )
                        {
                            threshold = GameEngine.player2MaxHealth >> 1;
                        }
                        else
                        {
                            threshold = GameEngine.player1MaxHealth >> 1;
                        }
                        if( threshold >= opponentHealth - ownHealth )
                        {
                            break;
                        }
                    }
                    if( random.nextInt( 256 ) <= attack )
                    {
                        int opponentHealth = GameEngine.player1Health;
                        int ownHealth = GameEngine.player2Health;
                        if( playerIndex != 1 )
                        {
                            int swap = opponentHealth;
                            opponentHealth = ownHealth;
                            ownHealth = swap;
                        }
                        if( ownHealth <= opponentHealth )
                        {
                            if( ( 268435456 & abilityFlags ) != 0 )
                            {
                                decideSpecial();
                                return;
                            }
                            break;
                        }
                    }
                    break;

                case 3:
                    // A failed rush roll adds a health check that stops when ahead. Otherwise a
                    // special follows whenever ability flag 268435456 is set.
                    if( rush < random.nextInt( 256 ) )
                    {
                        int opponentHealth = GameEngine.player1Health;
                        int ownHealth = GameEngine.player2Health;
                        if( playerIndex != 1 )
                        {
                            int swap = opponentHealth;
                            opponentHealth = ownHealth;
                            ownHealth = swap;
                        }
                        if( ownHealth > opponentHealth )
                        {
                            break;
                        }
                    }
                    if( ( 268435456 & abilityFlags ) != 0 )
                    {
                        decideSpecial();
                        return;
                    }
                    break;

                case 4:
                    if( playerIndex == 1 && GameEngine.player2Wins >= GameEngine.player1Wins || playerIndex != 1 && GameEngine.player1Wins >= GameEngine.player2Wins )
                    {
                        int opponentHealth = GameEngine.player1Health;
                        int ownHealth = GameEngine.player2Health;
                        if( playerIndex != 1 )
                        {
                            int swap = opponentHealth;
                            opponentHealth = ownHealth;
                            ownHealth = swap;
                        }
                        if( ownHealth > opponentHealth )
                        {
                            break;
                        }
                        int threshold = GameEngine.player2MaxHealth;
                        if( opponent.playerIndex != 1 )
                        {
                            threshold = GameEngine.player1MaxHealth;
                        }
                        threshold >>= 1;
                        if( threshold >= opponentHealth - ownHealth )
                        {
                            break;
                        }
                    }
                    if( ( 536870912 & opponent.abilityFlags ) == 0 && distance < 196608 && random.nextInt( 256 ) <= rush )
                    {
                        // The first draw is discarded, and the index comes from the second roll
                        // scaled to the table. Example: roll 200 gives 200 * 10 >> 8 = 7,
                        // seq272_8704, and every roll maps into 0 to 9.
                        random.nextInt( comboSequences.length );
                        int index = ( 255 & random.nextInt( 256 ) ) * comboSequences.length;
                        index >>= 8;
                        // Restarting idleCounter makes decideFallback's idle combo wait its full
                        // limit again.
                        idleCounter = 0;
                        startSequence( comboSequences[ index ] );
                        return;
                    }
                    break;

                case 5:
                    if( ( 536870912 & opponent.abilityFlags ) == 0 && distance < 196608 && random.nextInt( 256 ) <= rush )
                    {
                        // Character 5: within 196608, without the opponent's ability flag
                        // 536870912, a rush roll draws uniformly from comboSequencesStyle5.
                        int index = random.nextInt( comboSequencesStyle5.length );
                        idleCounter = 0;
                        startSequence( comboSequencesStyle5[ index ] );
                        return;
                    }
                    break;

                case 6:
                    {
                        int opponentHealth = GameEngine.player1Health;
                        int ownHealth = GameEngine.player2Health;
                        if( playerIndex != 1 )
                        {
                            int swap = opponentHealth;
                            opponentHealth = ownHealth;
                            ownHealth = swap;
                        }
                        // chainStep counts up while chaining presses of 256. It stops after 9 steps
                        // and is cleared when moveId 332 is seen.
                        if( opponentHealth < ownHealth && random.nextInt( 256 ) <= rush )
                        {
                            chainStep = 1;
                        }
                        if( moveId == 332 )
                        {
                            chainStep = 0;
                        }
                        // While its own moveId is 315 or 314 it skips the chain and taps 512 or
                        // 8704, chosen by a wall-clock bit.
                        if( moveId != 315 && moveId != 314 )
                        {
                            // Example: starting from 1, chainStep goes 2 to 9 with 256 tapped on
                            // each of those eight frames. The tenth call clears it and continues
                            // below.
                            if( chainStep != 0 )
                            {
                                chainStep++;
                                if( chainStep > 9 )
                                {
                                    chainStep = 0;
                                    break;
                                }
                                mode = 24;
                                keysB = 256;
                                emitKeys();
                                return;
                            }
                            // With ability flag 268435456, an attack roll picks a special or
                            // seqDelay3_8192_9728 by a wall-clock bit.
                            if( random.nextInt( 256 ) <= attack && ( 268435456 & abilityFlags ) != 0 )
                            {
                                if( ( 1L & System.currentTimeMillis() ) != 0L )
                                {
                                    decideSpecial();
                                    return;
                                }
                                startSequence( seqDelay3_8192_9728 );
                                return;
                            }
                            // With own flag 16, no own ability flag 536870912, range 196608 or
                            // less and a rush roll, it starts seqDelay3_8192_9728.
                            if( ( 16 & flags ) != 0 && ( 536870912 & abilityFlags ) == 0 && distance <= 196608 && random.nextInt( 256 ) <= rush )
                            {
                                startSequence( seqDelay3_8192_9728 );
                                return;
                            }
                            break;
                        }
                        mode = 24;
                        if( ( 1L & System.currentTimeMillis() ) != 0L )
                        {
                            keysB = 512;
                            emitKeys();
                            return;
                        }
                        keysB = 8704;
                        emitKeys();
                        return;
                    }

                case 7:
                    // The same chain as character 6, but moveId 759 clears it and moves 570 and
                    // 566 tap 512 instead. The chain starts with chainStep 1 from decideJump.
                    if( moveId == 759 )
                    {
                        chainStep = 0;
                    }
                    if( moveId != 570 && moveId != 566 )
                    {
                        if( chainStep != 0 )
                        {
                            chainStep++;
                            if( 9 < chainStep )
                            {
                                chainStep = 0;
                                break;
                            }
                            mode = 24;
                            keysB = 256;
                            emitKeys();
                            return;
                        }
                        if( random.nextInt( 256 ) <= attack )
                        {
                            int opponentHealth = GameEngine.player1Health;
                            int ownHealth = GameEngine.player2Health;
                            if( playerIndex != 1 )
                            {
                                int swap = opponentHealth;
                                opponentHealth = ownHealth;
                                ownHealth = swap;
                            }
                            if( ownHealth <= opponentHealth && ( 268435456 & abilityFlags ) != 0 )
                            {
                                if( ( 1L & System.currentTimeMillis() ) != 0L )
                                {
                                    decideSpecial();
                                    return;
                                }
                                startSequence( seqDelay3_8192_9728 );
                                return;
                            }
                        }
                        // A rush roll within 102400 while the opponent has flag 8192 starts
                        // seq272Style7.
                        if( random.nextInt( 256 ) <= rush && distance <= 102400 && ( 8192 & opponent.flags ) != 0 )
                        {
                            startSequence( seq272Style7 );
                            return;
                        }
                        if( ( 16 & flags ) != 0 && ( 536870912 & opponent.abilityFlags ) == 0 && distance <= 196608 && random.nextInt( 256 ) <= rush )
                        {
                            startSequence( seqDelay3_8192_9728 );
                            return;
                        }
                        break;
                    }
                    mode = 24;
                    keysB = 512;
                    emitKeys();
                    return;

                // A characterId outside 0 to 7 takes the same choices as character 0.
                default:
                    System.out.println( "Something is horribly wrong!" );
                    if( random.nextInt( 256 ) <= 128 )
                    {
                        if( ( 268435456 & abilityFlags ) != 0 )
                        {
                            decideSpecial();
                            return;
                        }
                        break;
                    }
                    if( ( 536870912 & opponent.abilityFlags ) == 0 && distance <= 163840 && rush >= random.nextInt( 256 ) )
                    {
                        decideJump();
                        return;
                    }
                    break;
            }
        }
        decideAttack();
    }

    /**
     * Picks a scripted sequence, a special or a jump when the cooldown and flags allow, and
     * otherwise hands the frame to decideFallback. It also answers close front walls for
     * characters other than 0.
     */
    private final void decideMove()
    {
        if( wallDistanceFront <= 163840 && characterId != 0 )
        {
            // Because subMode is shared across modes, a 0 or 1 left by an earlier step repeats
            // these presses here without a roll.
            if( subMode == 0 )
            {
                subMode = 0;
                keysB = 256;
                stateFlags |= 4096;
                emitKeys();
                return;
            }
            if( subMode == 1 )
            {
                subMode = 1;
                keysA = 4128;
                keysB = 256;
                stateFlags |= 4096;
                emitKeys();
                return;
            }
            // Between 131072 and 170393, a threat roll enters mode 13. A passing rush roll then
            // taps 256 alone; otherwise 4128 is held with 256 tapped.
            if( 131072 < distance && distance <= 170393 && random.nextInt( 256 ) <= threat )
            {
                mode = 13;
                if( random.nextInt( 256 ) > rush )
                {
                    subMode = 1;
                    keysA = 4128;
                    keysB = 256;
                    stateFlags |= 4096;
                    emitKeys();
                    return;
                }
                subMode = 0;
                keysB = 256;
                stateFlags |= 4096;
                emitKeys();
                return;
            }
        }
        // In rounds 1 and 2, a fighter with at least as many round wins falls back unless it
        // trails by more than half the opponent's max health.
        if( ( GameEngine.roundCount & 255 ) <= 2
            && ( playerIndex == 1 && GameEngine.player2Wins >= GameEngine.player1Wins || playerIndex != 1 && GameEngine.player1Wins >= GameEngine.player2Wins ) )
        {
            int opponentHealth = GameEngine.player1Health;
            int ownHealth = GameEngine.player2Health;
            if( playerIndex != 1 )
            {
                int swap = opponentHealth;
                opponentHealth = ownHealth;
                ownHealth = swap;
            }
            if( ownHealth > opponentHealth )
            {
                decideFallback();
                return;
            }
            int threshold = GameEngine.player2MaxHealth;
            if( opponent.playerIndex != 1 )
            {
                threshold = GameEngine.player1MaxHealth;
            }
            threshold >>= 1;
            if( threshold >= opponentHealth - ownHealth )
            {
                decideFallback();
                return;
            }
        }
        // Cooldown for a sequence started below: 200 - 20 * roundCount, for example 140 in round 3
        // and 20 in round 9.
        tempE = 200;
        tempE -= ( 255 & GameEngine.roundCount ) * 20;
        // Sequences need the cooldown at 0, own flag 1 clear, opponent flag 32768 clear and
        // counter no higher than counterLimit.
        if( sequenceCooldown == 0 && ( 1 & flags ) == 0 && ( 32768 & opponent.flags ) == 0 && counter <= counterLimit )
        {
            if( ( 536870912 & opponent.abilityFlags ) != 0 )
            {
                if( distance > 131072 )
                {
                    decideFallback();
                    return;
                }
                // Two entries per character at random.nextInt(2) + characterId * 2. For example,
                // character 3 draws index 6 or 7.
                int index = random.nextInt( 2 ) + ( characterId << 1 );
                // An entry of { -1 } means no sequence for that draw, and decideFallback runs
                // instead.
                if( opponentFlaggedSequences[ index ][ 0 ] == -1 )
                {
                    decideFallback();
                    return;
                }
                sequenceCooldown = tempE;
                startSequence( opponentFlaggedSequences[ index ] );
                return;
            }
            if( ( 536870912 & abilityFlags ) != 0 )
            {
                if( distance > 131072 )
                {
                    decideFallback();
                    return;
                }
                int index = random.nextInt( 2 ) + ( characterId << 1 );
                if( ownFlaggedSequences[ index ][ 0 ] == -1 )
                {
                    decideFallback();
                    return;
                }
                sequenceCooldown = tempE;
                startSequence( ownFlaggedSequences[ index ] );
                return;
            }
            // Each guard roll passes with a chance of guard in 256 (strict less-than). Either
            // pass, when its opponent flag is clear, falls back.
            if( random.nextInt( 256 ) < guard && ( 4 & opponent.flags ) == 0 || random.nextInt( 256 ) < guard && ( 16384 & opponent.flags ) == 0 )
            {
                decideFallback();
                return;
            }
            // Three equally likely options: 0 for a special, 1 for a jump and 2 for a rush
            // sequence.
            int choice = random.nextInt( 3 );
            if( choice == 0 )
            {
                if( ( 268435456 & abilityFlags ) == 0 )
                {
                    decideFallback();
                    return;
                }
                if( ( GameEngine.roundCount & 255 ) <= 2 )
                {
                    int opponentHealth = GameEngine.player1Health;
                    int ownHealth = GameEngine.player2Health;
                    if( playerIndex != 1 )
                    {
                        int swap = opponentHealth;
                        opponentHealth = ownHealth;
                        ownHealth = swap;
                    }
                    if( ownHealth > opponentHealth )
                    {
                        decideFallback();
                        return;
                    }
                }
                // Outside gameMode 1 a retreat roll must also pass, and then an attack roll.
                if( GameEngine.gameMode != 1 && random.nextInt( 256 ) > retreat )
                {
                    decideFallback();
                    return;
                }
                if( random.nextInt( 256 ) > attack )
                {
                    decideFallback();
                    return;
                }
                decideSpecial();
                return;
            }
            if( choice == 1 )
            {
                // A jump needs range 163840 or less, more than 262144 behind and an attack roll.
                if( distance <= 163840 && 262144 < wallDistanceBack && random.nextInt( 256 ) <= attack )
                {
                    decideJump();
                    return;
                }
                decideFallback();
                return;
            }
            if( distance <= 131072 && random.nextInt( 256 ) <= threat )
            {
                // Seven entries per character. Example: character 2 draws 14 to 20, and index 14
                // is seq8705Pause8193_9_1792.
                int index = random.nextInt( 7 ) + 7 * characterId;
                if( rushSequences[ index ][ 0 ] == -1 )
                {
                    decideFallback();
                    return;
                }
                sequenceCooldown = tempE;
                startSequence( rushSequences[ index ] );
                return;
            }
            decideFallback();
            return;
        }
        decideFallback();
    }

    /**
     * Picks a special sequence. The index is characterId * 9 + level + 0..5, which stays
     * inside the style's nine entries only for level up to 3.
     */
    private final void decideSpecial()
    {
        int index = random.nextInt( 6 ) + level + characterId * 9;
        if( specialSequences[ index ][ 0 ] == -1 )
        {
            decideFallback();
            return;
        }
        // seq9992 and seq10000, compared by reference, need ability flag 67108864. Every other
        // entry needs 268435456.
        if( specialSequences[ index ] != seq9992 && specialSequences[ index ] != seq10000 )
        {
            if( ( 268435456 & abilityFlags ) == 0 )
            {
                decideFallback();
                return;
            }
            // seq16_264Style7 also needs opponent.wallDistanceFront above 458752.
            if( specialSequences[ index ] != seq16_264Style7 )
            {
                // sequenceCooldown takes whatever tempE holds: 200 - 20 * roundCount when reached
                // from decideMove, and otherwise the last value another method stored there.
                sequenceCooldown = tempE;
                startSequence( specialSequences[ index ] );
                return;
            }
            if( 458752 >= opponent.wallDistanceFront )
            {
                decideFallback();
                return;
            }
            sequenceCooldown = tempE;
            startSequence( specialSequences[ index ] );
            return;
        }
        if( ( 67108864 & abilityFlags ) == 0 )
        {
            decideFallback();
            return;
        }
        sequenceCooldown = tempE;
        startSequence( specialSequences[ index ] );
    }

    /**
     * Draws one of the six jump entries for this character, applies reference-based wall checks
     * and starts the sequence, or falls back.
     */
    private final void decideJump()
    {
        // Six entries per style. seq257_257_257_512Style6 starts no sequence; it sets chainStep to 1
        // so the character 6 chain in applyDelay takes over.
        int styleOffset = 6 * characterId;
        // Example: character 4 with roll 2 gives index 26, seq9_0_9_264Style4, which starts only
        // when opponent.wallDistanceFront exceeds 327680.
        int index = random.nextInt( 6 );
        index += styleOffset;
        // Character 2 has three { -1 } entries, so half of its draws end in decideFallback.
        if( jumpSequences[ index ][ 0 ] == -1 )
        {
            decideFallback();
            return;
        }
        if( jumpSequences[ index ] == seq257_257_257_512Style6 )
        {
            // All keys are released this frame. Characters 6 and 7 both have this marker in four
            // of their six entries.
            chainStep = 1;
            keysA = 0;
            keysB = 0;
            emitKeys();
            return;
        }
        if( jumpSequences[ index ] == seq9_0_9_264Style4 )
        {
            if( 327680 < opponent.wallDistanceFront )
            {
                sequenceCooldown = tempE;
                startSequence( jumpSequences[ index ] );
                return;
            }
            decideFallback();
            return;
        }
        if( jumpSequences[ index ] == seq9_0_9_264Style3 )
        {
            if( 458752 < wallDistanceBack )
            {
                sequenceCooldown = tempE;
                startSequence( jumpSequences[ index ] );
                return;
            }
            decideFallback();
            return;
        }
        sequenceCooldown = tempE;
        startSequence( jumpSequences[ index ] );
    }

    /**
     * Mode 4 while the opponent has flag 32768 without flag 8. subMode 1 waits with no keys until
     * opponent flag 65536 appears, then switches to decideGround.
     */
    private final void decidePlayback()
    {
        if( subMode == 1 )
        {
            if( ( 65536 & opponent.flags ) != 0 )
            {
                mode = 0;
                subMode = 0;
                decideGround();
                return;
            }
            keysA = 0;
            keysB = 0;
            emitKeys();
            return;
        }
        mode = 4;
        if( ( 32768 & opponent.flags ) != 0 && ( 8 & opponent.flags ) == 0 )
        {
            // Against moveId 38 it waits beyond 78643 and holds 64 closer in.
            if( opponent.moveId == 38 )
            {
                if( distance > 78643 )
                {
                    subMode = 1;
                    if( ( 65536 & opponent.flags ) != 0 )
                    {
                        mode = 0;
                        subMode = 0;
                        decideGround();
                        return;
                    }
                    keysA = 0;
                    keysB = 0;
                    emitKeys();
                    return;
                }
                keysA = 64;
                emitKeys();
                return;
            }
            // With threat above 80 it waits within 157286 and holds 8 beyond. With 80 or less it
            // holds 64 up close and waits farther out.
            if( 80 < threat )
            {
                if( 157286 >= distance )
                {
                    subMode = 1;
                    if( ( 65536 & opponent.flags ) != 0 )
                    {
                        mode = 0;
                        subMode = 0;
                        decideGround();
                        return;
                    }
                    keysA = 0;
                    keysB = 0;
                    emitKeys();
                    return;
                }
                keysA = 8;
                emitKeys();
                return;
            }
            if( distance > 157286 )
            {
                subMode = 1;
                if( ( 65536 & opponent.flags ) != 0 )
                {
                    mode = 0;
                    subMode = 0;
                    decideGround();
                    return;
                }
                keysA = 0;
                keysB = 0;
                emitKeys();
                return;
            }
            keysA = 64;
            emitKeys();
            return;
        }
        mode = 0;
        subMode = 0;
        decideGround();
    }

    /**
     * Idle fallback: may start an idle combo, enters or continues retreat mode 10, and otherwise
     * passes the frame to decideIdle.
     */
    private final void decideFallback()
    {
        // Idle limit is 300 - 30 * roundCount. For example, round 4 gives 180. idleCounter is
        // clamped to it just below, and the combo can start once it is reached.
        tempE = 300 - ( 255 & GameEngine.roundCount ) * 30;
        idleCounter++;
        if( tempE < idleCounter )
        {
            idleCounter = tempE;
        }
        // The combo starts within 196608 on a threat roll once idleCounter has reached the limit.
        // Starting one resets idleCounter.
        if( tempE <= idleCounter && distance <= 196608 && random.nextInt( 256 ) <= threat )
        {
            if( characterId == 0 )
            {
                idleCounter = 0;
                startSequence( seq257_0_257 );
                return;
            }
            if( characterId == 1 )
            {
                idleCounter = 0;
                startSequence( seq257_0_257_0_257 );
                return;
            }
            // Characters 2, 3, 4, 6 and 7 choose one of the two tap sequences by a coin flip.
            // Character 5 draws from comboSequencesStyle5. Any other id emits nothing this frame.
            if( characterId != 2 && characterId != 3 && characterId != 4 && characterId != 6 && characterId != 7 )
            {
                if( characterId == 5 )
                {
                    int index = random.nextInt( comboSequencesStyle5.length );
                    idleCounter = 0;
                    startSequence( comboSequencesStyle5[ index ] );
                    return;
                }
                return;
            }
            idleCounter = 0;
            if( ( random.nextInt( 256 ) & 1 ) != 0 )
            {
                startSequence( seq257_0_257 );
                return;
            }
            startSequence( seq257_0_257_0_257 );
            return;
        }
        // Retreat starts only with reactionDelay of at least 2, a low roll (chance low in 256) and
        // stunChanges + actionRepeat above 4. Example: 3 + 2 = 5 qualifies.
        if( mode != 10 )
        {
            subMode = 0;
            if( reactionDelay >= 2 && random.nextInt( 256 ) < low && stunChanges + actionRepeat > 4 )
            {
                mode = 10;
                decideRetreat();
                return;
            }
            decideIdle();
            return;
        }
        // In mode 10, subMode picks the step: 0 retreat, 1 crouch, 2 block, 3 a second roll and 4
        // holding 8192 until frame passes 6.
        switch( subMode )
        {
            case 0:
                decideRetreat();
                return;

            case 1:
                decideCrouch();
                return;

            case 2:
                decideBlock();
                return;

            case 3:
                if( dodge >= random.nextInt( 256 ) )
                {
                    decideBlock();
                    return;
                }
                if( threat >= random.nextInt( 256 ) )
                {
                    decideCrouch();
                    return;
                }
                mode = 0;
                subMode = 0;
                actionRepeat = 0;
                stunChanges = 0;
                actionFrames = 0;
                decideIdle();
                return;

            case 4:
                subMode = 4;
                if( frame > 6 )
                {
                    mode = 0;
                    subMode = 0;
                    actionRepeat = 0;
                    stunChanges = 0;
                    actionFrames = 0;
                    decideIdle();
                }
                keysA = 8192;
                emitKeys();
                return;

            default:
                mode = 0;
                subMode = 0;
                actionRepeat = 0;
                stunChanges = 0;
                actionFrames = 0;
                decideIdle();
                return;
        }
    }

    /**
     * Positioning once no attack response applies. Modes 2 and 3 answer a planned delay, mode 20
     * is a close press, mode 6 a press tied to the opponent's stateFlags and mode 9 walks into
     * range.
     */
    private final void decideIdle()
    {
        // Mode 2 stays while the opponent has flag 8192 and guard is nonzero, pressing through
        // decideApproach.
        if( mode == 2 )
        {
            if( ( 8192 & opponent.flags ) != 0 && guard != 0 )
            {
                decideApproach();
                return;
            }
        }
        else if( mode != 3 )
        {
            // A pending reactionDelay starts mode 3 (holding 8192) when the opponent's blockState
            // is 0 and own flag 16 is set. Otherwise it starts mode 2.
            if( reactionDelay != 0 )
            {
                if( opponent.blockState == 0 && ( 16 & flags ) != 0 )
                {
                    mode = 3;
                    keysA = 8192;
                    emitKeys();
                    return;
                }
                mode = 2;
                if( guard != 0 )
                {
                    decideApproach();
                    return;
                }
            }
        }
        else if( ( 8192 & opponent.flags ) != 0 )
        {
            if( opponent.blockState == 0 )
            {
                keysA = 8192;
                emitKeys();
                return;
            }
            mode = 2;
            if( guard != 0 )
            {
                decideApproach();
                return;
            }
        }
        // Example: low 160 becomes 40 in rounds 1 to 6 and 80 later. A pass holds 8192, or 9216
        // after a second, guard roll, in mode 20.
        if( ( 16 & opponent.flags ) == 0 && ( 8192 & opponent.flags ) != 0 && distance <= 131072 )
        {
            if( GameEngine.roundCount <= 6 )
            {
                low >>= 1;
            }
            low >>= 1;
            if( random.nextInt( 256 ) <= low )
            {
                keysA = 8192;
                if( random.nextInt( 256 ) <= guard )
                {
                    keysA = 9216;
                }
                mode = 20;
                emitKeys();
                return;
            }
        }
        if( mode != 6 )
        {
            // Mode 6 needs opponent flag 1 and a jump roll, plus either recoveryCount of 2 or more
            // or flag 4 with attackActive nonzero past frame 2. Otherwise the frame goes to
            // movement.
            if( ( 1 & opponent.flags ) == 0
                || opponent.recoveryCount < 2 && ( ( 4 & opponent.flags ) == 0 || opponent.attackActive == 0 || opponent.frame <= 2 )
                || random.nextInt( 256 ) > jump )
            {
                // Mode 9 starts only beyond 131072 with neither fighter showing flag 32768, and
                // backoff is cleared on entry.
                if( mode != 9 )
                {
                    if( ( 32768 & flags ) != 0 || ( 32768 & opponent.flags ) != 0 || 131072 >= distance )
                    {
                        decideWait();
                        return;
                    }
                    backoff = 0;
                }
                mode = 9;
                // At 131072 or closer, mode 9 ends and decideWait takes over.
                if( 131072 >= distance )
                {
                    mode = 0;
                    subMode = 0;
                    decideWait();
                    return;
                }
                // subMode 3, 2 and 1 resume walk-forward, walk-back and stand. Any other value
                // continues the approach: walk forward within 458752, or hold 4128 farther away.
                if( subMode != 4 )
                {
                    if( subMode == 3 )
                    {
                        decideWalkForward();
                        return;
                    }
                    if( subMode == 2 )
                    {
                        decideWalkBack();
                        return;
                    }
                    if( subMode == 1 )
                    {
                        decideStand();
                        return;
                    }
                }
                subMode = 4;
                if( 458752 >= distance )
                {
                    decideWalkForward();
                    return;
                }
                keysA = 4128;
                emitKeys();
                return;
            }
            mode = 6;
            // Without the opponent's stateFlags 536870912, mode 6 ends at once with 256 held, or
            // 512 when the opponent has flag 16.
            if( ( 536870912 & opponent.stateFlags ) == 0 )
            {
                mode = 0;
                keysA = 256;
                stateFlags |= 4096;
                if( ( 16 & opponent.flags ) == 0 )
                {
                    emitKeys();
                    return;
                }
                keysA = 512;
                emitKeys();
                return;
            }
        }
        // Needs block above 112, chargeState 1 and the opponent's stateFlags 536870912.
        if( 112 < block && chargeState == 1 && ( 536870912 & opponent.stateFlags ) != 0 )
        {
            // 786432 - reactionTime * 65536 is the remaining margin. At or below 65536 nothing
            // new is pressed this frame.
            tempE = 786432;
            // Example: reactionTime 4 leaves 786432 - 262144 = 524288. reactionTime 11 leaves
            // 65536, so nothing new is pressed, and the same holds for any larger value.
            tempE -= reactionTime << 16;
            if( 65536 >= tempE )
            {
                emitKeys();
                return;
            }
            int displacement = tempE;
            displacement += 65536;
            // (margin + 65536) is multiplied by gravity and by -32768 through mulFixed, the
            // opponent's velocityY is added and the sum is multiplied by the margin. 8192 held
            // with 512 tapped fires only for results above 6553 and up to 32768.
            displacement = ActorAnimator.mulFixed( ActorAnimator.mulFixed( GameEngine.gravity, displacement ), -32768 );
            displacement += opponent.velocityY;
            displacement = ActorAnimator.mulFixed( displacement, tempE );
            if( displacement <= 32768 && 6553 < displacement )
            {
                keysA = 8192;
                keysB = 512;
                mode = 0;
                emitKeys();
                return;
            }
            emitKeys();
            return;
        }
        mode = 0;
        keysA = 256;
        stateFlags |= 4096;
        if( ( 16 & opponent.flags ) == 0 )
        {
            emitKeys();
            return;
        }
        keysA = 512;
        emitKeys();
    }

    /**
     * Walk step 3: at 458752 or more it becomes step 4 holding 4128. Above 327680 it taps 4128,
     * and closer in it hands over to decideWalkBack.
     */
    private final void decideWalkForward()
    {
        subMode = 3;
        if( distance >= 458752 )
        {
            subMode = 4;
            keysA = 4128;
            emitKeys();
            return;
        }
        if( 327680 < distance )
        {
            keysB = 4128;
            emitKeys();
            return;
        }
        decideWalkBack();
    }

    /**
     * Walk step 2: at 229376 or closer it stands. Up to 327679 it alternates one held 64 frame
     * with a run of 32 frames. Farther away it returns to step 3.
     */
    private final void decideWalkBack()
    {
        subMode = 2;
        if( distance < 327680 )
        {
            if( distance <= 229376 )
            {
                decideStand();
                return;
            }
            if( backoff != 0 )
            {
                backoff--;
                keysA = 32;
                keysB = 32;
                stateFlags |= 4096;
                emitKeys();
                return;
            }
            // Example: roll 57 gives 57 & 15 = 9, so after this frame's held 64, the next 9 frames
            // in this band hold and tap 32.
            backoff = random.nextInt( 256 ) & 15;
            keysA = 64;
            emitKeys();
            return;
        }
        // At 327680 or farther it switches back to step 3 and taps 4128.
        subMode = 3;
        keysB = 4128;
        emitKeys();
    }

    /**
     * Walk step 1: a block roll that also beats 16 (a chance of (block + 1) / 256 times 239 / 256)
     * ends the walk in decideWait. Otherwise 131073 to 229375 holds 32, 131072 or less waits, and
     * 229376 or more taps 32 as step 2.
     */
    private final void decideStand()
    {
        subMode = 1;
        if( random.nextInt( 256 ) <= block && random.nextInt( 256 ) > 16 )
        {
            mode = 0;
            subMode = 0;
            decideWait();
            return;
        }
        if( distance < 229376 )
        {
            if( distance <= 131072 )
            {
                mode = 0;
                subMode = 0;
                decideWait();
                return;
            }
            keysA = 32;
            stateFlags |= 4096;
            emitKeys();
            return;
        }
        subMode = 2;
        keysB = 32;
        stateFlags |= 4096;
        emitKeys();
    }

    /**
     * Characters 4 and 5, and aiFlags bit 1, hold 64. Others draw one of four presses evenly: 0
     * taps 512, 1 taps 8704, 2 holds 64 and 3 taps 1024.
     */
    private final void decideStandGuard()
    {
        if( characterId != 4 && characterId != 5 )
        {
            if( ( 1 & aiFlags ) != 0 )
            {
                keysA = 64;
                emitKeys();
                return;
            }
            int choice = random.nextInt( 4 );
            if( choice == 1 )
            {
                keysB = 8704;
                emitKeys();
                return;
            }
            if( choice == 2 )
            {
                keysA = 64;
                emitKeys();
                return;
            }
            if( choice == 3 )
            {
                keysB = 1024;
                emitKeys();
                return;
            }
            keysB = 512;
            emitKeys();
            return;
        }
        keysA = 64;
        emitKeys();
    }

    /**
     * A block roll exits to decideCommon at range 170393 or more, or when the opponent has flag 8.
     * moveIds 310, 115 and 72, or own flag 65536 clear, also exit. Otherwise a reactionDelay of 1
     * or 2 holds 1024, and any other value holds 8192 with 512 tapped.
     */
    private final void decideDodge()
    {
        if( random.nextInt( 256 ) <= block && ( distance >= 170393 || ( 8 & opponent.flags ) != 0 ) )
        {
            mode = 0;
            subMode = 0;
            decideCommon();
            return;
        }
        subMode = 2;
        if( moveId != 310 && moveId != 115 && moveId != 72 )
        {
            if( ( 65536 & flags ) == 0 )
            {
                mode = 0;
                subMode = 0;
                decideCommon();
                return;
            }
            if( reactionDelay != 0 && 3 > reactionDelay )
            {
                keysA = 1024;
                emitKeys();
                return;
            }
            keysB = 512;
            keysA = 8192;
            emitKeys();
            return;
        }
        mode = 0;
        subMode = 0;
        decideCommon();
    }

    /**
     * Handles close-range answers, the moveId 312 response (mode 16) and the mode 21 and mode 4
     * choices while the opponent has flag 32768, then falls through to decideGround.
     */
    private final void decideCommon()
    {
        if( ( 65536 & opponent.flags ) == 0 && ( 32768 & opponent.flags ) == 0 )
        {
            // While the opponent has flag 8192, a guard roll holds 1024 in mode 18.
            if( ( 8192 & opponent.flags ) != 0 )
            {
                if( random.nextInt( 256 ) <= guard )
                {
                    mode = 18;
                    keysA = 1024;
                    emitKeys();
                    return;
                }
            }
            else if( ( 32768 & opponent.flags ) == 0 && ( 16 & opponent.flags ) != 0 && distance <= 65536 )
            {
                // At 65536 or less from an opponent with flag 16: a failed threat roll with the
                // front wall beyond 65536 holds and taps 64. Otherwise a four-way draw follows.
                if( random.nextInt( 256 ) > threat && 65536 < wallDistanceFront )
                {
                    mode = 18;
                    keysA = 64;
                    keysB = 64;
                    emitKeys();
                    return;
                }
                mode = 18;
                // Draws 0 and 1 hold 8736 and draw 2 holds 544, with keyMask reopened so wall and
                // 4096 restrictions do not strip them. Draw 3 goes on with mode 18 set.
                int choice = random.nextInt( 4 );
                if( choice == 0 || choice == 1 )
                {
                    keysA = 8736;
                    keyMask = 65535;
                    emitKeys();
                    return;
                }
                if( choice == 2 )
                {
                    keysA = 544;
                    keyMask = 65535;
                    emitKeys();
                    return;
                }
            }
        }
        // The moveId 312 response starts only with sequenceCooldown at 0.
        if( sequenceCooldown == 0 )
        {
            if( mode != 16 )
            {
                if( moveId == 312 )
                {
                    mode = 16;
                    // The combo roll records subMode 1, otherwise 2. Either way 8 is held while
                    // opponent.frame is 46 or less, and then seqDelay26_521 starts with a
                    // 200-frame cooldown.
                    if( combo >= random.nextInt( 256 ) )
                    {
                        subMode = 1;
                        if( opponent.frame <= 46 )
                        {
                            keysA = 8;
                            emitKeys();
                            return;
                        }
                        sequenceCooldown = 200;
                        startSequence( seqDelay26_521 );
                        return;
                    }
                    subMode = 2;
                    if( opponent.frame <= 46 )
                    {
                        keysA = 8;
                        emitKeys();
                        return;
                    }
                    sequenceCooldown = 200;
                    startSequence( seqDelay26_521 );
                    return;
                }
            }
            else
            {
                mode = 16;
                // Mode 16 continues while the opponent has flag 32768 or 8, the bits of 32776.
                // Otherwise it ends here.
                if( ( opponent.flags & 32776 ) != 0 )
                {
                    if( subMode == 1 )
                    {
                        subMode = 1;
                        if( opponent.frame <= 46 )
                        {
                            keysA = 8;
                            emitKeys();
                            return;
                        }
                        sequenceCooldown = 200;
                        startSequence( seqDelay26_521 );
                        return;
                    }
                    if( subMode == 2 )
                    {
                        subMode = 2;
                        if( opponent.frame <= 46 )
                        {
                            keysA = 8;
                            emitKeys();
                            return;
                        }
                        sequenceCooldown = 200;
                        startSequence( seqDelay26_521 );
                        return;
                    }
                }
                mode = 0;
                subMode = 0;
            }
        }
        if( mode == 4 )
        {
            decidePlayback();
            return;
        }
        // Mode 21 taps 4352 with stateFlags bit 4096 cleared until own flag 1073741824 leads to
        // playback. When the cooldown reaches 0 it becomes mode 4.
        if( mode == 21 )
        {
            if( ( 1073741824 & flags ) != 0 )
            {
                decidePlayback();
                return;
            }
            if( sequenceCooldown == 0 )
            {
                mode = 4;
            }
            keyMask = 65535;
            keysB = 4352;
            stateFlags &= -4097;
            emitKeys();
            return;
        }
        // Opponent flag 32768 without flag 8 chooses between playback and mode 21. Round 1 always
        // plays back, and round 2 does so when not behind on health.
        if( ( 32768 & opponent.flags ) != 0 && ( 8 & opponent.flags ) == 0 )
        {
            if( GameEngine.roundCount == 1 )
            {
                decidePlayback();
                return;
            }
            if( GameEngine.roundCount == 2 )
            {
                int opponentHealth = GameEngine.player1Health;
                int ownHealth = GameEngine.player2Health;
                if( playerIndex != 1 )
                {
                    int swap = opponentHealth;
                    opponentHealth = ownHealth;
                    ownHealth = swap;
                }
                if( ownHealth >= opponentHealth )
                {
                    decidePlayback();
                    return;
                }
            }
            // A wall-clock coin flip sends half of the remaining cases to playback.
            if( ( 1L & System.currentTimeMillis() ) == 0L )
            {
                decidePlayback();
                return;
            }
            // With opponent stunValue of 30 or more, being behind while the opponent is within
            // 98304 of either wall chooses playback. Otherwise mode 21 starts with a 64-frame
            // cooldown.
            if( 30 <= opponent.stunValue )
            {
                int opponentHealth = GameEngine.player1Health;
                int ownHealth = GameEngine.player2Health;
                if( playerIndex != 1 )
                {
                    int swap = opponentHealth;
                    opponentHealth = ownHealth;
                    ownHealth = swap;
                }
                if( ownHealth < opponentHealth && ( 98304 > opponent.wallDistanceFront || 98304 > opponent.wallDistanceBack ) )
                {
                    decidePlayback();
                    return;
                }
            }
            mode = 21;
            keyMask = 65535;
            keysB = 4352;
            stateFlags &= -4097;
            sequenceCooldown = 64;
            emitKeys();
            return;
        }
        decideGround();
    }

    /**
     * Mode 11 after the opponent's moveId 136 or 116. A block roll either defers to decideRecover
     * or taps keys: 264 or 256 from opponent frame 20, 64 before that.
     */
    private final void decideFollowUp()
    {
        if( mode == 11 )
        {
            if( subMode != 0 )
            {
                if( subMode == 1 )
                {
                    subMode = 1;
                    if( moveId == 57 && frame >= 6 )
                    {
                        decideThrow();
                        return;
                    }
                    // nextInt(256) >= threat passes (256 - threat) times in 256, so the tap of 264
                    // is kept threat times in 256. For example, threat 64 gives 64 in 256.
                    if( random.nextInt( 256 ) >= threat )
                    {
                        mode = 0;
                        subMode = 0;
                        keysB = 256;
                        stateFlags |= 4096;
                        emitKeys();
                        return;
                    }
                    keysB = 264;
                    stateFlags |= 4096;
                    emitKeys();
                    return;
                }
                if( subMode == 2 )
                {
                    decideThrow();
                    return;
                }
                mode = 0;
                subMode = 0;
                decideRecover();
                return;
            }
        }
        else
        {
            if( opponent.moveId != 136 && opponent.moveId != 116 )
            {
                decideRecover();
                return;
            }
            mode = 11;
            subMode = 0;
            if( subMode != 0 )
            {
                return;
            }
        }
        subMode = 0;
        if( random.nextInt( 256 ) >= block )
        {
            mode = 0;
            subMode = 0;
            decideRecover();
            return;
        }
        if( opponent.frame >= 20 )
        {
            subMode = 1;
            if( moveId == 57 && frame >= 6 )
            {
                decideThrow();
                return;
            }
            if( random.nextInt( 256 ) >= threat )
            {
                mode = 0;
                subMode = 0;
                keysB = 256;
                stateFlags |= 4096;
                emitKeys();
                return;
            }
            keysB = 264;
            stateFlags |= 4096;
            emitKeys();
            return;
        }
        keysB = 64;
        emitKeys();
    }

    /**
     * Throw step (subMode 2). moveId 101 leads to recovery. Otherwise a roll decides between
     * tapping 520 and tapping 8704 while leaving the mode.
     */
    private final void decideThrow()
    {
        subMode = 2;
        if( moveId == 101 )
        {
            mode = 0;
            subMode = 0;
            decideRecover();
            return;
        }
        // Example: threat 160 gives 40, so 520 is tapped 40 times in 256 and the other 216 times
        // the mode ends with 8704.
        int chance = threat >> 2;
        if( random.nextInt( 256 ) >= chance )
        {
            mode = 0;
            subMode = 0;
            keysB = 8704;
            emitKeys();
            return;
        }
        keysB = 520;
        emitKeys();
    }

    /**
     * Mode 5 while the opponent has flag 65536. The opponent's moveId picks the first step, and
     * subMode picks it on later frames.
     */
    private final void decideGround()
    {
        if( mode == 5 )
        {
            if( ( 65536 & opponent.flags ) == 0 )
            {
                mode = 0;
                subMode = 0;
                decideFollowUp();
                return;
            }
            switch( subMode )
            {
                case 1:
                    decideHold();
                    return;

                case 2:
                    if( random.nextInt( 256 ) > guard )
                    {
                        mode = 0;
                        subMode = 0;
                        decideFollowUp();
                        return;
                    }
                    subMode = 2;
                    keysA = 1024;
                    emitKeys();
                    return;

                case 3:
                    subMode = 3;
                    keysB = 64;
                    emitKeys();
                    return;

                case 4:
                    decideLowAttack();
                    return;

                // Step 5: a throwRate roll leads to a crouch attack, a threat roll to step 7
                // holding 8 with 512 tapped, and otherwise 8192 is held with 512 tapped.
                case 5:
                    subMode = 5;
                    if( throwRate >= random.nextInt( 256 ) )
                    {
                        decideCrouchAttack();
                        return;
                    }
                    if( threat >= random.nextInt( 256 ) )
                    {
                        subMode = 7;
                        keysA = 8;
                        keysB = 512;
                        emitKeys();
                        return;
                    }
                    keysB = 512;
                    keysA = 8192;
                    emitKeys();
                    return;

                case 6:
                    decideCrouchAttack();
                    return;

                case 7:
                    subMode = 7;
                    keysA = 8;
                    keysB = 512;
                    emitKeys();
                    return;

                default:
                    mode = 0;
                    subMode = 0;
                    decideFollowUp();
                    return;
            }
        }
        if( ( 65536 & opponent.flags ) == 0 )
        {
            decideFollowUp();
            return;
        }
        // moveId 92 or 93 taps 64 as step 3. 310, 72 or 115 lead to decideHold. 311 or 414 lead to
        // decideLowAttack. Any other move leaves mode 5.
        mode = 5;
        if( opponent.moveId != 92 && opponent.moveId != 93 )
        {
            if( opponent.moveId != 310 && opponent.moveId != 72 && opponent.moveId != 115 )
            {
                if( opponent.moveId != 311 && opponent.moveId != 115 && opponent.moveId != 414 )
                {
                    mode = 0;
                    subMode = 0;
                    decideFollowUp();
                    return;
                }
                decideLowAttack();
                return;
            }
            decideHold();
            return;
        }
        subMode = 3;
        keysB = 64;
        emitKeys();
    }

    /**
     * Mode 8 against an opponent with ability flag 536870912. It probes with a single 256 press,
     * then holds 8192 with 512 tapped on a roll, and leaves through decideMove.
     */
    private final void decideRecover()
    {
        if( mode != 8 )
        {
            if( ( 536870912 & opponent.abilityFlags ) == 0 )
            {
                decideMove();
                return;
            }
            if( ( 32768 & opponent.flags ) != 0 )
            {
                mode = 8;
                subState = 2;
                keysA = 32;
                emitKeys();
                return;
            }
            if( ( 32768 & flags ) != 0 || ( flags & 8 ) != 0 )
            {
                decideMove();
                return;
            }
            if( ( opponent.flags & 8 ) != 0 )
            {
                if( distance <= 196608 && ( opponent.moveId == 755 || opponent.moveId == 16 ) && random.nextInt( 256 ) <= guard )
                {
                    keysA = 8192;
                    emitKeys();
                    return;
                }
                mode = 0;
                subState = 0;
                subMode = 0;
                decideMove();
                return;
            }
            subState = 0;
            subMode = 0;
        }
        mode = 8;
        if( subState == 2 )
        {
            mode = 0;
            subState = 0;
            subMode = 0;
            decideMove();
            return;
        }
        // Beyond 18000, every mode 8 frame holds 32 and sets subState 2, which ends mode 8 through
        // decideMove on the next frame.
        if( distance > 18000 )
        {
            mode = 8;
            subState = 2;
            keysA = 32;
            emitKeys();
            return;
        }
        // The first frame holds 256 once and marks subMode 1. The next frame moves to subState 1
        // and decides.
        if( subState == 0 )
        {
            if( subMode != 1 )
            {
                subMode = 1;
                keysA = 256;
                stateFlags |= 4096;
                emitKeys();
                return;
            }
            subState = 1;
            if( ( 536870912 & opponent.abilityFlags ) != 0 )
            {
                keysA = 32;
                emitKeys();
                return;
            }
            // Without own flag 8192, subState 2 is set so that the next frame leaves mode 8
            // whatever is pressed now.
            if( ( 8192 & flags ) == 0 )
            {
                subState = 2;
            }
            // Passes (256 - threat) times in 256. Example: threat 64 holds 8192 with 512 tapped
            // 192 times in 256 and leaves otherwise.
            if( threat <= random.nextInt( 256 ) )
            {
                keysA = 8192;
                keysB = 512;
                emitKeys();
                return;
            }
            mode = 0;
            subState = 0;
            subMode = 0;
            decideMove();
            return;
        }
        if( subState != 1 )
        {
            mode = 8;
            subState = 2;
            keysA = 32;
            emitKeys();
            return;
        }
        if( ( 8192 & flags ) == 0 )
        {
            subState = 2;
        }
        if( threat <= random.nextInt( 256 ) )
        {
            keysA = 8192;
            keysB = 512;
            emitKeys();
            return;
        }
        mode = 0;
        subState = 0;
        subMode = 0;
        decideMove();
    }

    /**
     * Mode 12 reacts to an opponent with flag 8 through range-gated presses. Outside that it may
     * start a guard hold, or finishes with an idle press.
     */
    private final void decideWait()
    {
        if( mode != 12 )
        {
            subMode = 0;
            // Mode 12 starts only when the opponent has flag 8 without 32768 and own flags 32768
            // and 65536 are clear.
            if( ( opponent.flags & 8 ) == 0 || ( opponent.flags & 32768 ) != 0 || ( flags & 32768 ) != 0 || ( flags & 65536 ) != 0 )
            {
                if( mode == 7 )
                {
                    decideGuard();
                    return;
                }
                // A 17 in 256 chance of a guard hold: draws 1 and 2 give subMode 1, draws 0 and 3
                // give subMode 4 with guardHoldFrames 16 to 47. For example, roll 100 gives 100 &
                // 31 + 16 = 20.
                if( ( 8 & flags ) == 0 && ( 32768 & flags ) == 0 && random.nextInt( 256 ) <= 16 )
                {
                    int choice = random.nextInt( 256 ) & 3;
                    if( choice != 0 )
                    {
                        if( choice == 1 )
                        {
                            subMode = 1;
                            decideGuard();
                            return;
                        }
                        if( choice == 2 )
                        {
                            subMode = 1;
                            decideGuard();
                            return;
                        }
                    }
                    subMode = 4;
                    guardHoldFrames = ( random.nextInt( 256 ) & 31 ) + 16;
                    decideGuard();
                    return;
                }
                // finishAction(true) keeps subMode as it is.
                finishAction( true );
                return;
            }
        }
        mode = 12;
        if( ( 8 & opponent.flags ) != 0 && ( 32768 & opponent.flags ) == 0 && ( flags & 32768 ) == 0 && ( flags & 65536 ) == 0 )
        {
            if( ( 1073741824 & opponent.abilityFlags ) == 0 && ( 536870912 & abilityFlags ) == 0 )
            {
                // Without the opponent's ability flag 1073741824 or own 536870912: a dodge roll
                // (strict greater-than) taps 4624, else a combo roll taps 256, else 512 is tapped.
                // Each is gated by checkRange with its own limits.
                subMode = 1;
                if( dodge > random.nextInt( 256 ) )
                {
                    keysA = 0;
                    keysB = 4624;
                    checkRange( 131072, 131072 );
                    return;
                }
                if( combo > random.nextInt( 256 ) )
                {
                    keysA = 0;
                    keysB = 256;
                    stateFlags |= 4096;
                    checkRange( 85196, 131072 );
                    return;
                }
                keysA = 0;
                keysB = 512;
                checkRange( 98304, 144179 );
                return;
            }
            // subMode 3: the opponent's flag 8192 holds 8192, flag 4 taps 256 through checkRange,
            // and otherwise every key is released.
            subMode = 3;
            if( ( 8192 & opponent.flags ) != 0 )
            {
                keysA = 8192;
                emitKeys();
                return;
            }
            if( ( 4 & opponent.flags ) != 0 )
            {
                keysA = 0;
                keysB = 256;
                stateFlags |= 4096;
                checkRange( 85196, 131072 );
                return;
            }
            keysA = 0;
            keysB = 0;
            emitKeys();
            return;
        }
        mode = 0;
        subMode = 0;
        if( mode == 7 )
        {
            decideGuard();
            return;
        }
        if( ( 8 & flags ) == 0 && ( 32768 & flags ) == 0 && random.nextInt( 256 ) <= 16 )
        {
            int choice = random.nextInt( 256 ) & 3;
            if( choice != 0 && ( choice == 1 || choice == 2 ) )
            {
                subMode = 1;
                decideGuard();
                return;
            }
            subMode = 4;
            guardHoldFrames = ( random.nextInt( 256 ) & 31 ) + 16;
            decideGuard();
            return;
        }
        finishAction( true );
    }

    /**
     * Guard hold (mode 7). subMode 1 waits for range or action 1376256; subMode 4 counts
     * guardHoldFrames down to 0 emitting no keys.
     */
    private final void decideGuard()
    {
        if( ( 8 & flags ) == 0 && ( 32768 & flags ) == 0 )
        {
            mode = 7;
            if( subMode != 4 && subMode == 1 )
            {
                if( 104857 >= distance )
                {
                    finishAction( false );
                    return;
                }
                // The masking changes pendingAction itself, so only the bits in 16711680 remain
                // afterwards.
                pendingAction &= 16711680;
                if( pendingAction == 1376256 )
                {
                    finishAction( false );
                    return;
                }
                // Out of range and without that action, mode returns to 0 and 8 is tapped, so the
                // next frame goes through the normal chain again.
                mode = 0;
                keysB = 8;
                emitKeys();
                return;
            }
            // A guardHoldFrames already 0 on entry goes negative and never reaches 0 here, so
            // the hold ends only through the other branches.
            guardHoldFrames--;
            // Example: starting at 20, the next 19 calls release every key and the 20th calls
            // finishAction.
            if( guardHoldFrames == 0 )
            {
                finishAction( false );
                return;
            }
            keysA = 0;
            keysB = 0;
            emitKeys();
            return;
        }
        finishAction( false );
    }

    /**
     * Ground step 4: within 78643 a guard roll holds 1024 as step 2. Beyond 196608 it leaves. From
     * opponent frame 19 on it becomes step 5, and before that it holds 8256.
     */
    private final void decideLowAttack()
    {
        subMode = 4;
        if( 78643 >= distance )
        {
            if( random.nextInt( 256 ) > guard )
            {
                mode = 0;
                subMode = 0;
                decideFollowUp();
                return;
            }
            subMode = 2;
            keysA = 1024;
            emitKeys();
            return;
        }
        if( distance > 196608 )
        {
            mode = 0;
            subMode = 0;
            decideFollowUp();
            return;
        }
        if( opponent.frame > 18 )
        {
            subMode = 5;
            if( throwRate >= random.nextInt( 256 ) )
            {
                decideCrouchAttack();
                return;
            }
            if( threat >= random.nextInt( 256 ) )
            {
                subMode = 7;
                keysA = 8;
                keysB = 512;
                emitKeys();
                return;
            }
            keysB = 512;
            keysA = 8192;
            emitKeys();
            return;
        }
        keysA = 8256;
        emitKeys();
    }

    /**
     * Emits the prepared keys only when a height flag is set (bit 0 or 1), distance is at most
     * maxDistance, and the fighter is low or, if high, not rising and at most maxHeight in height.
     * Otherwise it emits nothing this frame.
     */
    private void checkRange( int maxHeight, int maxDistance )
    {
        // tempE is reused as the mask of height bits 0 and 1.
        tempE = 0;
        tempE |= 1;
        tempE |= 2;
        if( ( heightFlags & tempE ) == 0 )
        {
            keysA = 0;
            keysB = 0;
            emitKeys();
            return;
        }
        if( distance > maxDistance )
        {
            keysA = 0;
            keysB = 0;
            emitKeys();
            return;
        }
        // Example: with only bit 1 set, a height of 90000 against a maxHeight of 85196 emits
        // nothing even when not rising.
        if( ( heightFlags & 1 ) == 0 && ( ( heightFlags & 8 ) == 0 || height > maxHeight ) )
        {
            keysA = 0;
            keysB = 0;
            emitKeys();
            return;
        }
        emitKeys();
    }

    /**
     * Ends the current mode with a possible idle press. keysB is left as the caller set it, and
     * keysA is replaced by a drawn idle key.
     */
    private void finishAction( boolean keepSub )
    {
        if( !keepSub )
        {
            subMode = 0;
        }
        mode = 0;
        // In rounds 8 and 9, or when roll >= threat, keys 256 and 512 (768) are removed from the
        // mask and stateFlags bit 4096 is set, so a drawn idle key loses those bits.
        if( GameEngine.roundCount == 8 || GameEngine.roundCount == 9 || threat <= random.nextInt( 256 ) )
        {
            keyMask &= -769;
            stateFlags |= 4096;
        }
        if( characterId < 6 )
        {
            // Example: characterId 2 with nextInt(8) returning 2 reads index 3 of idleKeysStyle2,
            // which is 8712.
            keysA = idleKeysByStyle[ characterId ][ random.nextInt( 8 ) + 1 ];
            // Chance is (level + 1) * 63 of 256. For example, level 0 gives 63 and level 3
            // gives 252. Characters 6 and 7 never press an idle key.
            int levelChance = ( ( level + 1 ) << 6 ) - ( level + 1 );
            if( random.nextInt( 256 ) < levelChance )
            {
                emitKeys();
                return;
            }
        }
        // When the chance fails, both held and tapped keys are released.
        keysA = 0;
        keysB = 0;
        emitKeys();
    }

    /**
     * Ground step 6: beyond 117964 it taps 264. In range it taps 256 in stance 1, and otherwise
     * taps the direction bit 8.
     */
    private final void decideCrouchAttack()
    {
        subMode = 6;
        if( distance > 117964 )
        {
            keysB = 264;
            stateFlags |= 4096;
            emitKeys();
            return;
        }
        if( stance == 1 )
        {
            keysB = 256;
            stateFlags |= 4096;
            emitKeys();
            return;
        }
        keysB = 8;
        stateFlags |= 4096;
        emitKeys();
    }

    /**
     * Ground step 1: after round 7 it holds 9216. Earlier it taps 4640, unless the opponent's
     * moveId is 310, which also holds 9216.
     */
    private final void decideHold()
    {
        if( GameEngine.roundCount > 7 )
        {
            subMode = 1;
            keysA = 9216;
            emitKeys();
            return;
        }
        subMode = 1;
        if( opponent.moveId != 310 )
        {
            keysB = 4640;
            emitKeys();
            return;
        }
        keysA = 9216;
        emitKeys();
    }

    /**
     * Holds 1024, and adds 8192 when the opponent's blockState is 2.
     */
    private final void decideApproach()
    {
        keysA = 1024;
        if( opponent.blockState != 2 )
        {
            emitKeys();
            return;
        }
        keysA |= 8192;
        emitKeys();
    }

    // Maps the direction bits by facing, adds tapped keys only when they were not held in the
    // previous frame, and delays the result through the key history ring buffer.
    private void emitKeys()
    {
        // The mask is applied before direction mapping, so the bits 14 and 15 added below are
        // never masked out.
        keysA &= keyMask;
        keysB &= keyMask;
        // By default 32 and 8 add bit 15, and 64 and 16 add bit 14. stateFlags 1048576 swaps the
        // 32 and 64 pair, and 262144 swaps the 8 and 16 pair.
        int bitFor64 = bitLow;
        int bitFor32 = bitHigh;
        int bitFor16 = bitLow;
        int bitFor8 = bitHigh;
        if( ( 1048576 & stateFlags ) != 0 )
        {
            int swap = bitFor64;
            bitFor64 = bitFor32;
            bitFor32 = swap;
        }
        if( ( 262144 & stateFlags ) != 0 )
        {
            int swap = bitFor8;
            bitFor8 = bitFor16;
            bitFor16 = swap;
        }
        if( ( keysA & 32 ) != 0 )
        {
            keysA |= 1 << bitFor32;
        }
        if( ( keysA & 64 ) != 0 )
        {
            keysA |= 1 << bitFor64;
        }
        if( ( keysA & 8 ) != 0 )
        {
            keysA |= 1 << bitFor8;
        }
        if( ( keysA & 16 ) != 0 )
        {
            keysA |= 1 << bitFor16;
        }
        if( ( keysB & 32 ) != 0 )
        {
            keysB |= 1 << bitFor32;
        }
        if( ( keysB & 64 ) != 0 )
        {
            keysB |= 1 << bitFor64;
        }
        if( ( keysB & 8 ) != 0 )
        {
            keysB |= 1 << bitFor8;
        }
        if( ( keysB & 16 ) != 0 )
        {
            keysB |= 1 << bitFor16;
        }
        // The previous frame's stored keys sit just before historyWrite, wrapping from 0 to 63.
        int readPos = historyWrite;
        if( --readPos < 0 )
        {
            readPos = keyHistory.length - 1;
        }
        int previousKeys = keyHistory[ readPos ] << 8;
        // Taps join only if none of their keys were on in the previous frame, held or tapped.
        // Example: tapping 256 on every frame registers on alternate frames, since the stored 1
        // shifts back to 256 and blocks the next tap.
        if( ( previousKeys & keysB ) == 0 )
        {
            keysA |= keysB;
        }
        // The shift drops bits 0 to 7, including the logical direction bits and bit 0 of odd
        // sequence steps, so only bits 8 to 15 are stored.
        keysA >>= 8;
        keyHistory[ historyWrite ] = keysA;
        historyWrite++;
        if( historyWrite > keyHistory.length - 1 )
        {
            historyWrite = 0;
        }
        // Both cursors start at 0 in init and advance together here, so the entry read back is the
        // one just written, shifted back into bits 8 to 15.
        keysA = keyHistory[ historyRead ];
        keysA <<= 8;
        historyRead++;
        if( historyRead > keyHistory.length - 1 )
        {
            historyRead = 0;
        }
        // outputKeysPrev keeps the full current state, while outputKeys holds only the keys not
        // already on in the previous emit. lastOpponentFlags is captured for update's next-frame
        // check.
        int newlyPressed = ~outputKeysPrev & keysA;
        outputKeysPrev = keysA;
        outputKeys = newlyPressed;
        lastOpponentFlags = opponent.flags;
    }
}
