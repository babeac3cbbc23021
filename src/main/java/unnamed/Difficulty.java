/*
 * Maps raw key bits to fighter input state, then picks each fighter's next command. applyInput
 * writes inputState, prevInputState and pressedBits on the fighter it is given. update(side) binds
 * actor and target from GameScreen3 and walks a fixed chain of private methods, each handing on to
 * the next until a per-character table rule or a fallback calls setCommand or receiveCommand. The
 * stages share instance fields: timers and idle counts set in update are read by every later
 * stage, and direction, horizontalTimer and choice change meaning once updateDirection runs, so
 * the stages must keep their order. Presses can also be queued in the fighter's commandHistory
 * ring and replayed by drainQueue as numbered chain slots.
 */
package unnamed;

import common.GameScreen3;

/**
 * Turns each fighter's key input into commands. applyInput sets the input bits. update then
 * tracks press timers and runs a fixed chain of checks, and the first matching rule or fallback
 * issues the command through setCommand.
 */
public final class Difficulty
{
    public static final int[] keyLayout0;
    public static final int[] keyLayout1;
    public static final int[] keyLayout2;
    /**
     * Chooses how applyInput treats key bit 0x2 for actorType 1 fighters. In mode 1, bit 0x2000
     * stays set for up to about 1000 ms after the key is released. In mode 2, each press flips a
     * toggle that keeps 0x2000 set after release. The default is 1, and setMode changes it without
     * checking the value.
     */
    private int mode = 1;
    /**
     * Mode 2 toggle: flipped once per press of key 0x2, and while it is true, release calls still
     * add 0x2000 to the state. clearHold resets it to false.
     */
    private boolean toggled;
    /**
     * Keeps a key 0x2 that stays down from flipping toggled on every call. It is set on the flip
     * and cleared only by the mode 2 release branch, so the next flip needs a release call in
     * between.
     */
    private boolean toggleLatched;
    /**
     * Level bits (held) and edge bits (newly pressed) for the current update call. They are copied
     * from the actor, or zeroed while the actor is locked, and every stage of the chain reads
     * these instead of the fighter's own fields, so the lock affects all stages at once.
     */
    private int inputFlags;
    private int pressedFlags;
    /**
     * Set by the first 0x2 press of an actorType 1 fighter. holdStartTime keeps the wall-clock
     * milliseconds of that first press, not the latest one, and the mode 1 release window is
     * measured from it.
     */
    private boolean holding;
    private long holdStartTime;
    /**
     * Repeat flags rebuilt on each update call: 0x40000000 and 0x10000000 for a quick second
     * 0x4000 press, 0x20000000 and 0x8000000 for 0x8000. They are cleared near the start of
     * update, so they only live for the call that sets them. applyDirection reads them to widen
     * choice.
     */
    private int repeatBits;
    /**
     * Bound by update, applyInput and initialize, and read by every private method. They stay
     * bound between calls, so a private method always acts on whichever fighter was bound last.
     */
    private Fighter actor;
    private Fighter target;
    /**
     * Each input timer counts update calls since that input was last pressed and is reset to 0 on
     * a new press. The left and right Last fields take the timer value just before that reset,
     * which is the gap between the two most recent presses, and then keep counting up alongside
     * the timer.
     */
    private int rightTimer;
    private int rightLast;
    private int leftTimer;
    private int leftLast;
    /**
     * Holds the forward-side press timer during the rule stages, with the side chosen by
     * stateFlags bit 0x40000. applyDirection overwrites it with -1, 0 or 1 from the held
     * horizontal bits, and that value is what commandHistory stores.
     */
    private int direction;
    private int forwardLast;
    private int horizontalTimer;
    private int backLast;
    private int downTimer;
    private int downLast;
    private int upTimer;
    private int upLast;
    private int kickTimer;
    private int kickLast;
    private int punchTimer;
    private int punchLast;
    private int guardTimer;
    private int guardLast;
    /**
     * During the rule stages this is 0, 1 or 2 (none, recent forward repeat, recent back repeat).
     * applyDirection replaces it with a signed count from -3 to 3, made of the direction plus one
     * more step for each repeat flag set on this call.
     */
    private int choice;
    /**
     * Calls since the input was last held. Each update call resets it to 0 while the level bit is
     * set, so 0 means held right now and 5 means released five calls ago.
     */
    private int downIdle;
    private int rightIdle;
    private int leftIdle;
    private int forwardIdle;
    /**
     * Pairs of mask and expected value. ruleMisses shifts a rule-table entry right by 2 to get p,
     * then requires (flags & maskTable[p]) == maskTable[p + 1]. An entry of 0 gives mask 0 and
     * value 0, which every flags value passes.
     */
    private static int[] maskTable;
    /**
     * In these tables, a command of -1 marks a rule that never fires for that character.
     * ruleMisses then returns true at once, and the chain moves to its next test.
     */
    private static int[] character0Rules;
    private static int[] character1Rules;
    private static int[] character2Rules;
    private static int[] character3Rules;
    private static int[] character4Rules;
    private static int[] character5Rules;
    private static int[] character6Rules;
    private static int[] character7Rules;
    // one rule table per fighter, four ints per rule: command, own state mask, own physics mask, target physics mask
    private static int[][] tableSet;
    
    /**
     * Takes effect on the next applyInput call. Values other than 1 and 2 still start the hold
     * clock on a press, but neither release branch runs, so 0x2000 drops as soon as key 0x2 is
     * released.
     */
    public final void setMode(final int m) {
        this.mode = m;
    }
    
    /**
     * Ends a mode 1 hold window and turns off the mode 2 toggle together. toggleLatched is left as
     * it is.
     */
    public final void clearHold() {
        this.holding = false;
        this.toggled = false;
    }
    
    /**
     * Builds a fresh state from keys on every call, so a bit is only kept if a key in this call
     * produces it. The method also rebinds actor to the given fighter, and that binding lasts
     * until the next update or initialize call.
     */
    public final void applyInput(final Fighter fighter, final int keys, final int layout) {
        this.actor = fighter;
        // Must come before inputState is overwritten. pressedBits at the end is computed against
        // this saved value, and without it every held bit would count as a new press on every
        // call.
        this.actor.prevInputState = this.actor.inputState;
        int state = 0;
        // The base keys map one to one: 0x4 to 0x4000, 0x8 to 0x8000, 0x1 to 0x1000, 0x2 to 0x2000
        // and 0x10 to 0x400. The first one assigns instead of ORing because state is still 0 at
        // that point.
        if ((keys & 0x4) != 0x0) {
            state = 16384;
        }
        if ((keys & 0x8) != 0x0) {
            state |= 32768;
        }
        if ((keys & 0x1) != 0x0) {
            state |= 4096;
        }
        if ((keys & 0x2) != 0x0) {
            state |= 8192;
            // In mode 2, for actorType 1, the first call with key 0x2 down flips toggled.
            // toggleLatched then blocks further flips until a release call clears it, so holding
            // the key for many calls flips it only once.
            if (this.mode == 2 && !this.toggleLatched && fighter.actorType == 1) {
                this.toggleLatched = true;
                this.toggled = !this.toggled;
            }
            // Starts the hold clock only once per hold, so holdStartTime keeps the time of the
            // first press while the key stays down.
            if (!this.holding && fighter.actorType == 1) {
                this.holding = true;
                this.holdStartTime = System.currentTimeMillis();
            }
        }
        else if (this.holding && this.mode == 1 && fighter.actorType == 1) {
            // Mode 1 release: 0x2000 stays in the state while holding is true. The call that finds
            // more than 1000 ms passed still sets the bit and only then clears holding, so the bit
            // drops on the following call.
            state |= 8192;
            if (System.currentTimeMillis() - this.holdStartTime > 1000L) {
                this.holding = false;
            }
        }
        else if (this.holding && this.mode == 2 && fighter.actorType == 1) {
            // Mode 2 release: 0x2000 follows toggled, and clearing toggleLatched lets the next
            // press flip again. holding is not cleared on this path, so this branch runs on every
            // release call until clearHold.
            if (this.toggled) {
                state |= 8192;
            }
            this.toggleLatched = false;
        }
        if ((keys & 0x10) != 0x0) {
            state |= 1024;
        }
        // Keys 0x100 to 0x4000 only count under one of the three ControlType layouts, and with any
        // other layout value they add nothing. The same key can add different bits depending on
        // the layout: 0x100 adds 0x100 under MENU_EASY but 0x4000 | 0x1000 under MENU_NORMAL.
        if (layout == ControlType.MENU_EASY) {
            if ((keys & 0x100) != 0x0) {
                state |= 256;
            }
            if ((keys & 0x200) != 0x0) {
                state |= 256;
            }
            if ((keys & 0x400) != 0x0) {
                state |= 512;
            }
            if ((keys & 0x800) != 0x0) {
                state |= 512;
            }
            if ((keys & 0x2000) != 0x0) {
                state |= 512;
                state |= 1024;
            }
            if ((keys & 0x4000) != 0x0) {
                state |= 256;
                state |= 512;
                state |= 1024;
            }
            if ((keys & 0x1000) != 0x0) {
                state |= 256;
                state |= 1024;
            }
        }
        else if (layout == ControlType.MENU_NORMAL) {
            // Under MENU_NORMAL, each of keys 0x100 to 0x800 adds two of the direction bits that
            // keys 0x1 to 0x8 give. Only keys 0x2000, 0x4000 and 0x1000 add button bits here.
            if ((keys & 0x100) != 0x0) {
                state |= 16384;
                state |= 4096;
            }
            if ((keys & 0x200) != 0x0) {
                state |= 32768;
                state |= 4096;
            }
            if ((keys & 0x400) != 0x0) {
                state |= 16384;
                state |= 8192;
            }
            if ((keys & 0x800) != 0x0) {
                state |= 32768;
                state |= 8192;
            }
            if ((keys & 0x2000) != 0x0) {
                state |= 256;
            }
            if ((keys & 0x4000) != 0x0) {
                state |= 512;
            }
            if ((keys & 0x1000) != 0x0) {
                state |= 256;
                state |= 1024;
            }
        }
        else if (layout == ControlType.MENU_HARD) {
            // MENU_HARD mixes the other two layouts. Keys 0x100 and 0x200 add direction pairs as
            // in MENU_NORMAL, while 0x2000, 0x4000 and 0x1000 add the same button bits as in
            // MENU_EASY. Here key 0x400 adds 0x100 and key 0x800 adds 0x200.
            if ((keys & 0x100) != 0x0) {
                state |= 16384;
                state |= 4096;
            }
            if ((keys & 0x200) != 0x0) {
                state |= 32768;
                state |= 4096;
            }
            if ((keys & 0x400) != 0x0) {
                state |= 256;
            }
            if ((keys & 0x800) != 0x0) {
                state |= 512;
            }
            if ((keys & 0x2000) != 0x0) {
                state |= 512;
                state |= 1024;
            }
            if ((keys & 0x4000) != 0x0) {
                state |= 256;
                state |= 512;
                state |= 1024;
            }
            if ((keys & 0x1000) != 0x0) {
                state |= 256;
                state |= 1024;
            }
        }
        this.actor.inputState = state;
        final int current = this.actor.inputState;
        final int previous = this.actor.prevInputState;
        // previous ^ current gives the bits that changed, and ANDing with current keeps only the
        // ones that went from 0 to 1. For example, previous 0x4100 and current 0x4300 give 0x0200:
        // 0x0200 is reported as a new press, while the still-held 0x4000 and 0x100 are not.
        this.actor.pressedBits = (current & (previous ^ current));
    }
    
    /**
     * Runs once per fighter per step. side 0 binds players[0] as actor, and any other value binds
     * players[1]. The method refreshes the input copies, timers and per-move counters, then hands
     * over to checkCooldown, which starts the rule chain unless cooldown or stateFlags bit
     * 0x8000000 stops it.
     */
    public final void update(final int side) {
        if (side == 0) {
            // actor and target are swapped between the two sides, so the same instance can run
            // both fighters. All per-call fields are rebuilt below, but the timers and idle
            // counters are instance state shared by whichever side calls.
            this.actor = GameScreen3.getInstance().players[0];
            this.target = GameScreen3.getInstance().players[1];
        }
        else {
            this.actor = GameScreen3.getInstance().players[1];
            this.target = GameScreen3.getInstance().players[0];
        }
        // actorType 2 fighters take their bits from the AiController fields instead of applyInput.
        // The cast means such a fighter must be an AiController, or the call throws
        // ClassCastException. Here outputKeys becomes the edge bits and outputKeysPrev the level
        // bits.
        if (this.actor.actorType == 2) {
            this.actor.pressedBits = ((AiController)this.actor).outputKeys;
            this.actor.inputState = ((AiController)this.actor).outputKeysPrev;
        }
        // While stateFlags bit 0x40 is set, edge and level input are both zeroed for this call;
        // timers still advance but nothing registers as pressed.
        if ((this.actor.stateFlags & 0x40) != 0x0) {
            System.out.println("Locked");
            this.pressedFlags ^= this.pressedFlags;
            this.inputFlags ^= this.inputFlags;
        }
        else {
            // Copying into instance fields lets the lock branch above zero the input for this call
            // only, without touching the fighter's own fields.
            this.pressedFlags = this.actor.pressedBits;
            this.inputFlags = this.actor.inputState;
        }
        // comboCount is rebuilt on each call as the number of button and vertical inputs newly
        // pressed. 0x100, 0x200, 0x400, 0x2000 and 0x1000 add one each, so a call pressing 0x100
        // and 0x200 together leaves it at 2.
        this.actor.comboCount = 0;
        // The four masks clear bits 30, 29, 28 and 27, which are exactly the four repeat flags.
        // All other bits of repeatBits are kept.
        this.repeatBits &= 0xBFFFFFFF;
        this.repeatBits &= 0xDFFFFFFF;
        this.repeatBits &= 0xEFFFFFFF;
        this.repeatBits &= 0xF7FFFFFF;
        // Timers advance before presses are handled. An input pressed on this call therefore ends
        // the call at 0, and the rule chain on the next call sees 1. Negative timers are not
        // advanced.
        if (this.leftTimer >= 0) {
            ++this.leftTimer;
            ++this.leftLast;
        }
        if (this.rightTimer >= 0) {
            ++this.rightTimer;
            ++this.rightLast;
        }
        if (this.downTimer >= 0) {
            ++this.downTimer;
            ++this.downLast;
        }
        if (this.upTimer >= 0) {
            ++this.upTimer;
            ++this.upLast;
        }
        if (this.punchTimer >= 0) {
            ++this.punchTimer;
            ++this.punchLast;
        }
        if (this.kickTimer >= 0) {
            ++this.kickTimer;
            ++this.kickLast;
        }
        if (this.guardTimer >= 0) {
            ++this.guardTimer;
            ++this.guardLast;
        }
        // A repeat needs the earlier 0x4000 press at most 12 calls ago and more recent than the
        // last 0x8000 press, and 7 calls or fewer also sets the second flag. For example,
        // leftTimer 6 with rightTimer 20 sets both flags, while leftTimer 10 sets only 0x40000000.
        if ((this.pressedFlags & 0x4000) != 0x0) {
            if (this.leftTimer <= 12 && this.leftTimer < this.rightTimer) {
                this.repeatBits |= 0x40000000;
                if (this.leftTimer <= 7) {
                    this.repeatBits |= 0x10000000;
                }
            }
            // leftLast records the gap between this 0x4000 press and the previous one. For
            // example, presses 4 calls apart leave leftLast at 4 and leftTimer at 0, and the
            // choice test later reads that gap as forwardLast or backLast.
            this.leftLast = this.leftTimer;
            this.leftTimer = 0;
        }
        // This runs after the block above. When both inputs are pressed in the same call,
        // leftTimer is already 0, so rightTimer < leftTimer cannot hold and only the
        // left input can register a repeat.
        if ((this.pressedFlags & 0x8000) != 0x0) {
            if (this.rightTimer <= 12 && this.rightTimer < this.leftTimer) {
                this.repeatBits |= 0x20000000;
                if (this.rightTimer <= 7) {
                    this.repeatBits |= 0x8000000;
                }
            }
            this.rightLast = this.rightTimer;
            this.rightTimer = 0;
        }
        // Button and vertical presses reset only their own timers. Unlike the horizontal inputs,
        // none of their Last fields are reassigned here.
        if ((this.pressedFlags & 0x100) != 0x0) {
            ++this.actor.comboCount;
            this.punchTimer = 0;
        }
        if ((this.pressedFlags & 0x200) != 0x0) {
            ++this.actor.comboCount;
            this.kickTimer = 0;
        }
        if ((this.pressedFlags & 0x400) != 0x0) {
            ++this.actor.comboCount;
            this.guardTimer = 0;
        }
        if ((this.pressedFlags & 0x2000) != 0x0) {
            ++this.actor.comboCount;
            this.downTimer = 0;
        }
        if ((this.pressedFlags & 0x1000) != 0x0) {
            ++this.actor.comboCount;
            this.upTimer = 0;
        }
        // This returns before the idle counters and the rule chain run. With flags bit 0x1
        // clear it still issues 65536.
        if ((this.actor.stateFlags & 0x8000000) != 0x0) {
            if ((this.actor.flags & 0x1) == 0x0) {
                this.actor.setCommand(65536);
            }
            return;
        }
        // The idle counters are updated only after the early return above, so they stop counting
        // while stateFlags bit 0x8000000 is set.
        if ((this.inputFlags & 0x2000) != 0x0) {
            this.downIdle = 0;
        }
        else {
            ++this.downIdle;
        }
        if ((this.inputFlags & 0x4000) != 0x0) {
            this.leftIdle = 0;
        }
        else {
            ++this.leftIdle;
        }
        if ((this.inputFlags & 0x8000) != 0x0) {
            this.rightIdle = 0;
        }
        else {
            ++this.rightIdle;
        }
        // With stateFlags bit 0x40000 set, the two horizontal timers, their Last values and the
        // idle counters swap roles, so the checks below read the opposite input's timing.
        if ((this.actor.stateFlags & 0x40000) == 0x0) {
            // With the bit clear, 0x8000 is the forward side: direction and forwardLast read the
            // right timer, and horizontalTimer and backLast read the left timer.
            this.direction = this.rightTimer;
            this.horizontalTimer = this.leftTimer;
            this.forwardIdle = this.rightIdle;
            this.forwardLast = this.rightLast;
            this.backLast = this.leftLast;
        }
        else {
            this.direction = this.leftTimer;
            this.horizontalTimer = this.rightTimer;
            this.forwardIdle = this.leftIdle;
            this.forwardLast = this.leftLast;
            this.backLast = this.rightLast;
        }
        // Until updateDirection runs, direction, forwardLast and horizontalTimer hold timer values, not
        // -1/0/1. choice 1 marks a recent second press on the mapped side. With a 4-call gap,
        // forwardLast = 4 + d and direction = d, so choice stays 1 for d = 0..5; with a 6-call gap
        // only d = 0..4 qualify.
        if (this.forwardLast >= 0 && this.direction >= 0 && this.forwardLast <= 10 && this.direction <= 5 && this.direction < this.forwardLast) {
            this.choice = 1;
        }
        else if (this.backLast >= 0 && this.horizontalTimer >= 0 && this.backLast <= 10 && this.horizontalTimer <= 5 && this.horizontalTimer < this.backLast) {
            // This is the same test mirrored onto the back side. Forward is checked first, so when
            // both sides qualify, choice is 1.
            this.choice = 2;
        }
        else {
            this.choice = 0;
        }
        // While the actor is in move 775 or 304 and the other conditions hold, stunFrames is reset
        // to 15, and the decrement below leaves 14 after this call. Otherwise it counts down by
        // one per call and is clamped at 0.
        if ((this.actor.moveId == 775 || this.actor.moveId == 304) && (this.actor.stateFlags & 0x2000000) != 0x0 && (this.target.flags & 0x4000) == 0x0 && this.target.frame >= 8) {
            this.actor.stunFrames = 15;
        }
        --this.actor.stunFrames;
        if (this.actor.stunFrames < 0) {
            this.actor.stunFrames = 0;
        }
        // In moves 761 and 770, counterCount grows by one on each call before frame 50 that has
        // any new press. Any other call in those moves, including calls from frame 50 on, resets
        // it to 0, and outside those moves it is left alone. checkCooldown reads the target's
        // count against 18.
        boolean counted = false;
        if (this.actor.moveId == 761 || this.actor.moveId == 770) {
            if (this.actor.frame < 50 && this.pressedFlags != 0) {
                ++this.actor.counterCount;
                counted = true;
            }
            if (!counted) {
                this.actor.counterCount = 0;
            }
        }
        // Moves 737 and 829 hold blockFrames at 7 after the decrement. After the actor leaves
        // them, it reaches 0 on the seventh call, and only then can rule 22 in checkChords fire.
        if (this.actor.moveId == 737 || this.actor.moveId == 829) {
            this.actor.blockFrames = 8;
        }
        --this.actor.blockFrames;
        if (this.actor.blockFrames < 0) {
            this.actor.blockFrames = 0;
        }
        // Moves 233 and 236 set cooldown to 5, and checkCooldown decrements it before testing. The
        // rule chain therefore never runs while the actor stays in these moves, and it resumes on
        // the fourth call after the actor leaves them.
        if (this.actor.moveId == 233 || this.actor.moveId == 236) {
            this.actor.cooldown = 5;
        }
        // checkCooldown is the entry to every later stage. The rest of the chain, including the
        // queue and fallback methods, is reached only through it.
        this.checkCooldown();
    }
    
    /**
     * Decrements cooldown and returns while it stays positive. A cooldown that is already 0 goes
     * to -1 here and is reset to 0, so it never stays negative.
     */
    private void checkCooldown() {
        --this.actor.cooldown;
        if (this.actor.cooldown > 0) {
            return;
        }
        this.actor.cooldown = 0;
        // Move 804 through frame 29 issues 1507358 directly on each call, before the counter test
        // and before any table rule.
        if (this.actor.moveId == 804 && this.actor.frame <= 29) {
            this.actor.setCommand(1507358);
            return;
        }
        // Past chainFrames[30], the target's counterCount is cleared. Otherwise a count of 18 or
        // more issues 1507358 to both fighters, which is 1507328 + 30, the same command
        // checkSlot(30) would issue.
        if (this.actor.frame > this.actor.chainFrames[30]) {
            this.target.counterCount = 0;
            this.checkChords();
            return;
        }
        // A count below 18 goes on to the rule chain. The target's count is kept, so it can keep
        // growing while the actor's frame is still inside chainFrames[30].
        if (this.target.counterCount < 18) {
            this.checkChords();
            return;
        }
        // Both fighters get the same command. The target gets it through receiveCommand instead of
        // setCommand.
        this.actor.setCommand(1507358);
        this.target.receiveCommand(1507358);
    }
    
    /**
     * First rule stage. Each test that passes calls ruleMisses, and a false result means a command
     * was issued and the whole chain stops. Otherwise the next test runs, and this stage ends by
     * handing on to checkSequences.
     */
    private void checkChords() {
        // Rule 22 needs blockFrames at 0, the target's flags bit 0x8000, a 0x100 press, and both
        // 0x2000 and the forward input pressed within the last 6 calls. For example, 0x2000
        // pressed 3 calls ago and the forward input 5 calls ago qualify.
        if (this.actor.blockFrames == 0 && (this.target.flags & 0x8000) != 0x0 && (this.pressedFlags & 0x100) != 0x0 && this.downTimer >= 0 && this.downTimer <= 6 && this.direction >= 0 && this.direction <= 6 && !this.ruleMisses(22)) {
            return;
        }
        if (this.choice == 2 && (this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x400) != 0x0 && !this.ruleMisses(12)) {
            return;
        }
        // Rule 25 requires 0x100 not to be pressed. Pressing all three buttons with choice 1
        // therefore skips it and reaches the rule 14 or 32 branch below.
        if (this.choice == 1 && (this.pressedFlags & 0x200) != 0x0 && (this.pressedFlags & 0x400) != 0x0 && (this.pressedFlags & 0x100) == 0x0 && !this.ruleMisses(25)) {
            return;
        }
        // forwardIdle 0 means the forward input is held on this call. Rule 13 therefore needs a
        // recent second back-side press together with forward held now.
        if (this.choice == 2 && (this.pressedFlags & 0x100) != 0x0 && this.forwardIdle == 0 && !this.ruleMisses(13)) {
            return;
        }
        // Rule 28 depends on stance 1 and is tried only after rules 22, 12, 25 and 13 have missed.
        if ((this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) != 0x0 && this.actor.stance == 1 && !this.ruleMisses(28)) {
            return;
        }
        // When 0x100, 0x200 and 0x400 are pressed together with choice 1, distance at or above 98304
        // tries rule 14 and lower distance tries rule 32. Either way the chain continues to
        // checkSequences if no rule fires.
        if (this.choice == 1 && (this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) != 0x0 && (this.pressedFlags & 0x400) != 0x0) {
            if (this.actor.distance >= 98304) {
                if (!this.ruleMisses(14)) {
                    return;
                }
                this.checkSequences();
                return;
            }
            if (!this.ruleMisses(32)) {
                return;
            }
            this.checkSequences();
            return;
        }
        this.checkSequences();
    }
    
    /**
     * Second stage, judged from press order and age. Every rule here needs a 0x100 or 0x200 press
     * except rules 23 and 24, which look only at the order of the horizontal and 0x2000 presses
     * and so can fire on a call with no button pressed.
     */
    private void checkSequences() {
        // Rule 48 needs 0x2000 neither pressed this call, nor pressed in the last 20 calls, nor
        // held now (downIdle above 0).
        if (this.choice == 1 && (this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x2000) == 0x0 && (this.pressedFlags & 0x200) != 0x0 && this.downTimer > 20 && this.downIdle > 0 && !this.ruleMisses(48)) {
            return;
        }
        if (this.choice == 1 && (this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) == 0x0 && (this.pressedFlags & 0x400) == 0x0 && this.downTimer > 25 && (this.pressedFlags & 0x2000) == 0x0 && !this.ruleMisses(9)) {
            return;
        }
        // Rule 42 needs 0x2000 pressed after the forward input, with the forward press within 8
        // calls. For example, direction 5 with downTimer 2 passes, but equal timers, which mean
        // the same call, fail.
        if ((this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) == 0x0 && (this.pressedFlags & 0x400) == 0x0 && this.downTimer >= 0 && this.direction >= 0 && this.direction < 8 && this.downTimer < this.direction && !this.ruleMisses(42)) {
            return;
        }
        // Rule 31 fires only while 0x1000 is not held, so holding it sends a choice 1 kick on to
        // rules 35 and beyond.
        if (this.choice == 1 && (this.pressedFlags & 0x200) != 0x0 && (this.pressedFlags & 0x100) == 0x0 && (this.pressedFlags & 0x400) == 0x0 && (this.inputFlags & 0x1000) == 0x0 && !this.ruleMisses(31)) {
            return;
        }
        if (this.choice == 2 && (this.pressedFlags & 0x200) != 0x0 && (this.pressedFlags & 0x100) == 0x0 && !this.ruleMisses(35)) {
            return;
        }
        if (this.choice == 2 && (this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) == 0x0 && (this.pressedFlags & 0x400) == 0x0 && !this.ruleMisses(20)) {
            return;
        }
        // A smaller timer means a later press. Here horizontalTimer > downTimer > direction means the
        // other side was pressed first, then 0x2000, then this side. For example horizontalTimer 20,
        // downTimer 10 and direction 3 pass, since all lie within 30 calls.
        if ((this.pressedFlags & 0x100) != 0x0 && this.horizontalTimer >= 0 && this.horizontalTimer < 30 && this.downTimer >= 0 && this.direction >= 0 && this.downTimer > this.direction && this.horizontalTimer > this.downTimer && !this.ruleMisses(16)) {
            return;
        }
        // Rule 23 uses the same back, then 0x2000, then forward order as rule 16, with a tighter
        // back-side limit of under 15 calls and no button test.
        if (this.horizontalTimer >= 0 && this.downTimer >= 0 && this.direction >= 0 && this.downTimer > this.direction && this.horizontalTimer > this.downTimer && this.horizontalTimer < 15 && !this.ruleMisses(23)) {
            return;
        }
        // Rule 24 is the mirror of rule 23: forward first, then 0x2000, then the back side, with
        // direction under 15. For example, direction 12, downTimer 6 and horizontalTimer 2 pass.
        if (this.direction >= 0 && this.downTimer >= 0 && this.horizontalTimer >= 0 && this.downTimer > this.horizontalTimer && this.direction > this.downTimer && this.direction < 15 && !this.ruleMisses(24)) {
            return;
        }
        // Rule 47 needs the forward press within 5 calls and a back press before it within 10
        // calls. For example, horizontalTimer 8 and direction 3 pass.
        if ((this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) == 0x0 && (this.pressedFlags & 0x400) == 0x0 && this.horizontalTimer >= 0 && this.horizontalTimer <= 10 && this.direction >= 0 && this.direction <= 5 && this.direction < this.horizontalTimer && !this.ruleMisses(47)) {
            return;
        }
        if ((this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) != 0x0 && this.direction >= 0 && this.horizontalTimer >= 0 && this.horizontalTimer < 12 && this.direction < 7 && this.horizontalTimer > this.direction && !this.ruleMisses(46)) {
            return;
        }
        // downTimer == direction means 0x2000 and the forward input were pressed on the same call,
        // after a back press within 10 calls.
        if ((this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) == 0x0 && (this.pressedFlags & 0x400) == 0x0 && this.direction >= 0 && this.downTimer >= 0 && this.horizontalTimer >= 0 && this.horizontalTimer < 10 && this.direction < this.horizontalTimer && this.downTimer == this.direction && !this.ruleMisses(29)) {
            return;
        }
        // Rule 37 needs both 0x2000 and the forward input pressed within the last 3 calls, with
        // either one first.
        if ((this.pressedFlags & 0x200) != 0x0 && (this.pressedFlags & 0x100) == 0x0 && (this.pressedFlags & 0x400) == 0x0 && this.downTimer >= 0 && this.downTimer <= 3 && this.direction >= 0 && this.direction <= 3 && !this.ruleMisses(37)) {
            return;
        }
        // horizontalTimer >= direction holds here, so with downTimer between 0 and 10 the inner test
        // always passes. Rule 10 is tried only when 0x2000 was not pressed within the last 10
        // calls.
        if ((this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) == 0x0 && (this.pressedFlags & 0x400) == 0x0 && this.direction >= 0 && this.horizontalTimer >= 0 && this.horizontalTimer >= this.direction && this.horizontalTimer <= 10) {
            if (this.downTimer >= 0 && this.downTimer <= 10 && (this.downTimer <= this.horizontalTimer || this.downTimer >= this.direction)) {
                this.checkReverseSequence();
                return;
            }
            if (!this.ruleMisses(10)) {
                return;
            }
            this.checkReverseSequence();
            return;
        }
        this.checkReverseSequence();
    }
    
    /**
     * Mirror of the rule 10 test, where direction >= horizontalTimer within 10 calls. Since
     * horizontalTimer <= direction, any downTimer from 0 to 10 satisfies the inner test, so rule
     * 38 is tried only when 0x2000 was not pressed in that span.
     */
    private void checkReverseSequence() {
        if ((this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x400) == 0x0 && (this.pressedFlags & 0x200) == 0x0 && this.direction >= 0 && this.horizontalTimer >= 0 && this.direction >= this.horizontalTimer && this.direction <= 10) {
            if (this.downTimer >= 0 && this.downTimer <= 10 && (this.downTimer >= this.horizontalTimer || this.downTimer <= this.direction)) {
                this.checkDashAttack();
                return;
            }
            if (!this.ruleMisses(38)) {
                return;
            }
            this.checkDashAttack();
            return;
        }
        this.checkDashAttack();
    }
    
    /**
     * Rule 5 needs a lone 0x100 press within 4 calls of the forward input, with no 0x2000 press in
     * the last 20 calls. When the rule is tried and misses, minLevel is raised to 5 if lower. The
     * outer stateFlags bit 0x1000 test skips this whole block, so minLevel is untouched while the
     * tables are off.
     */
    private void checkDashAttack() {
        if ((this.actor.stateFlags & 0x1000) == 0x0 && (this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) == 0x0 && (this.pressedFlags & 0x400) == 0x0 && this.direction >= 0 && this.direction <= 4 && this.downTimer >= 20) {
            if (!this.ruleMisses(5)) {
                return;
            }
            if (this.actor.minLevel >= 5) {
                this.checkThrows();
                return;
            }
            this.actor.minLevel = 5;
            this.checkThrows();
            return;
        }
        this.checkThrows();
    }
    
    /**
     * Third stage. Rule 1 needs 0x100 and 0x400 pressed without 0x200 while forward is held. Rules
     * 26 and 27 share one condition and are tried in turn, so 27 fires only when 26 misses.
     */
    private void checkThrows() {
        if ((this.pressedFlags & 0x200) == 0x0 && (this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x400) != 0x0 && this.forwardIdle == 0 && !this.ruleMisses(1)) {
            return;
        }
        if ((this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) != 0x0 && (this.pressedFlags & 0x400) != 0x0 && this.downTimer >= 0 && this.downTimer < 7 && !this.ruleMisses(26)) {
            return;
        }
        if ((this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) != 0x0 && (this.pressedFlags & 0x400) != 0x0 && this.downTimer >= 0 && this.downTimer < 7 && !this.ruleMisses(27)) {
            return;
        }
        // Only characterId 2 takes this path. It issues its command directly instead of through a
        // rule table, so stateFlags bit 0x1000 does not suppress it.
        if (this.actor.characterId == 2 && (this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) != 0x0 && this.direction >= 0 && this.downTimer >= 0 && this.downTimer > this.direction && this.downTimer < 10 && this.actor.stunFrames != 0 && (this.target.flags & 0xA018) == 0x0) {
            this.actor.setCommand(983299);
            return;
        }
        // Short-circuit evaluation calls ruleMisses(19) and ruleMisses(21) only when their button
        // patterns hold; if either fires, the method ends. If 0x100 and 0x400 are pressed without
        // 0x200 held, one of rules 39, 40 or 41 is chosen from the actor's abilityFlags bit
        // 0x20000000 and the target's flags bit 0x10. minLevel is raised to 5 and the chain
        // continues only when that rule does not fire.
        if (((this.pressedFlags & 0x100) == 0x0 || (this.pressedFlags & 0x200) == 0x0 || (this.pressedFlags & 0x400) == 0x0 || this.ruleMisses(19)) && ((this.pressedFlags & 0x100) == 0x0 || (this.pressedFlags & 0x200) == 0x0 || (this.inputFlags & 0x400) != 0x0 || this.ruleMisses(21))) {
            if ((this.pressedFlags & 0x100) == 0x0 || (this.pressedFlags & 0x400) == 0x0 || (this.inputFlags & 0x200) != 0x0) {
                this.checkQuickTaps();
                return;
            }
            if ((this.actor.abilityFlags & 0x20000000) == 0x0) {
                if (this.ruleMisses(39)) {
                    if (this.actor.minLevel < 5) {
                        this.actor.minLevel = 5;
                    }
                    this.checkQuickTaps();
                    return;
                }
            }
            else if ((this.target.flags & 0x10) == 0x0) {
                if (this.ruleMisses(40)) {
                    if (this.actor.minLevel < 5) {
                        this.actor.minLevel = 5;
                    }
                    this.checkQuickTaps();
                    return;
                }
            }
            else if (this.ruleMisses(41)) {
                if (this.actor.minLevel < 5) {
                    this.actor.minLevel = 5;
                }
                this.checkQuickTaps();
            }
        }
    }
    
    /**
     * Fourth stage, for lone 0x100 presses. Rule 11 covers a back press before 0x2000, both within
     * 5 calls. Rule 33 covers the reverse order, 0x2000 within 5 calls before a later back press.
     */
    private void checkQuickTaps() {
        if ((this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) == 0x0 && (this.pressedFlags & 0x400) == 0x0 && this.downTimer >= 0 && this.horizontalTimer >= 0 && this.horizontalTimer > this.downTimer && this.horizontalTimer < 5 && !this.ruleMisses(11)) {
            return;
        }
        if ((this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) == 0x0 && (this.pressedFlags & 0x400) == 0x0 && this.downTimer >= 0 && this.downTimer < 5 && this.horizontalTimer >= 0 && this.downTimer > this.horizontalTimer && !this.ruleMisses(33)) {
            return;
        }
        // With the back side pressed within 5 calls and no 0x2000 press in the same span, the
        // target's flags bit 0x10 chooses between rules 44 then 45 (bit clear) and rule 43 (bit
        // set). A 0x2000 press within 5 calls skips all three.
        if ((this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) == 0x0 && (this.pressedFlags & 0x400) == 0x0 && this.horizontalTimer >= 0 && this.horizontalTimer < 5) {
            if (this.downTimer >= 0 && this.downTimer < 5) {
                this.checkButtonCombos();
                return;
            }
            if ((this.target.flags & 0x10) == 0x0) {
                // ruleMisses(45) is evaluated only if rule 44 did not fire. characterId 2 under
                // the listed flag conditions continues without trying rule 34.
                if (this.ruleMisses(44) && this.ruleMisses(45)) {
                    if (this.actor.characterId == 2 && ((this.target.stateFlags & 0x80) == 0x0 || (this.actor.stateFlags & 0x2000000) != 0x0 || (this.target.stateFlags & 0x2000000) != 0x0 || this.target.bonusFlags != 0) || this.ruleMisses(34)) {
                        this.checkButtonCombos();
                        return;
                    }
                    // Reached only when rule 34 issued its command, so the chain ends here.
                    return;
                }
                // Reached when rule 44 or rule 45 issued its command.
                return;
            }
            if (!this.ruleMisses(43)) {
                return;
            }
            this.checkButtonCombos();
            return;
        }
        this.checkButtonCombos();
    }
    
    /**
     * Last table stage. Rule 30 needs a lone 0x100 press with 0x2000 pressed within 3 calls.
     * Whatever happens, the chain continues to updateDirection unless a rule fires.
     */
    private void checkButtonCombos() {
        if ((this.pressedFlags & 0x100) != 0x0 && (this.pressedFlags & 0x200) == 0x0 && (this.pressedFlags & 0x400) == 0x0 && this.downTimer >= 0 && this.downTimer <= 3 && !this.ruleMisses(30)) {
            return;
        }
        // downIdle 0 to 8 means 0x2000 was held on this call or within the last 8 calls, which
        // differs from rule 30's test on the 0x2000 press itself.
        if ((this.pressedFlags & 0x200) != 0x0 && (this.pressedFlags & 0x100) == 0x0 && (this.pressedFlags & 0x400) == 0x0 && this.downIdle >= 0 && this.downIdle <= 8 && this.direction >= 0 && this.direction < 5 && !this.ruleMisses(8)) {
            return;
        }
        // Rule 36 needs a lone 0x200 press just after a 0x2000 press, with neither horizontal
        // input held on this call.
        if ((this.pressedFlags & 0x100) == 0x0 && (this.pressedFlags & 0x200) != 0x0 && (this.pressedFlags & 0x400) == 0x0 && this.downTimer >= 0 && this.downTimer <= 3 && (this.inputFlags & 0x8000) == 0x0 && (this.inputFlags & 0x4000) == 0x0 && !this.ruleMisses(36)) {
            return;
        }
        // Rules 17 and 18 both take 0x200 with 0x400 and no 0x100. Rule 17 needs 0x2000 not held
        // and actor flags bit 0x10 clear. Rule 18 needs 0x2000 held within 2 calls, or that flags
        // bit set.
        if ((this.pressedFlags & 0x200) != 0x0 && (this.pressedFlags & 0x400) != 0x0 && (this.pressedFlags & 0x100) == 0x0 && (this.inputFlags & 0x2000) == 0x0 && (this.actor.flags & 0x10) == 0x0 && this.direction >= 0 && this.direction <= 5 && !this.ruleMisses(17)) {
            return;
        }
        if ((this.pressedFlags & 0x200) != 0x0 && (this.pressedFlags & 0x400) != 0x0 && (this.pressedFlags & 0x100) == 0x0 && this.downIdle >= 0 && (this.downIdle < 3 || (this.actor.flags & 0x10) != 0x0) && !this.ruleMisses(18)) {
            return;
        }
        // Rule 2 is tried while 0x2000 is not held, and rule 4 while it is. A miss continues to
        // updateDirection, just as when this block is skipped.
        if ((this.pressedFlags & 0x200) != 0x0 && (this.pressedFlags & 0x400) != 0x0 && (this.pressedFlags & 0x100) == 0x0) {
            if ((this.inputFlags & 0x2000) == 0x0) {
                if (!this.ruleMisses(2)) {
                    return;
                }
                this.updateDirection();
                return;
            }
            if (!this.ruleMisses(4)) {
                return;
            }
            this.updateDirection();
            return;
        }
        this.updateDirection();
    }
    
    /**
     * From here the shared fields change meaning. horizontalTimer becomes the timer that chooseDefault
     * reads, sideChoice takes the other timer, and applyDirection reduces direction to -1, 0 or 1
     * and rebuilds choice.
     */
    private void updateDirection() {
        this.horizontalTimer = 0;
        if ((this.actor.stateFlags & 0x40000) == 0x0) {
            // sign 1 makes a held 0x8000 count as +1. With stateFlags bit 0x40000 set, the other
            // path passes -1, so 0x8000 counts as -1 and 0x4000 as +1.
            this.actor.sideChoice = this.leftTimer;
            this.horizontalTimer = this.rightTimer;
            this.applyDirection(1);
            return;
        }
        this.actor.sideChoice = this.rightTimer;
        this.horizontalTimer = this.leftTimer;
        this.applyDirection(-1);
    }
    
    /**
     * direction becomes sign when 0x8000 is held, -sign when only 0x4000 is held, and 0 otherwise.
     * With both held, 0x8000 wins.
     */
    private void applyDirection(final int sign) {
        if ((this.inputFlags & 0x8000) != 0x0) {
            this.direction = sign;
        }
        else if ((this.inputFlags & 0x4000) != 0x0) {
            this.direction = -sign;
        }
        else {
            this.direction = 0;
        }
        // A new 0x8000 press sets choice to direction, plus direction again for each repeat flag
        // set on this call. For example, with sign 1 and both 0x20000000 and 0x8000000 set, choice
        // is 3, and with sign -1 the same press gives -3.
        if ((this.pressedFlags & 0x8000) != 0x0) {
            this.choice = this.direction;
            if ((this.repeatBits & 0x20000000) != 0x0) {
                this.choice += this.direction;
                if ((this.repeatBits & 0x8000000) != 0x0) {
                    this.choice += this.direction;
                }
            }
            this.scheduleAction();
            return;
        }
        // A 0x4000 press is used only when there is no 0x8000 press. Its direction is -sign unless
        // 0x8000 is also held, in which case it is sign.
        if ((this.pressedFlags & 0x4000) != 0x0) {
            this.choice = this.direction;
            if ((this.repeatBits & 0x40000000) != 0x0) {
                this.choice += this.direction;
                if ((this.repeatBits & 0x10000000) != 0x0) {
                    this.choice += this.direction;
                }
            }
            this.scheduleAction();
            return;
        }
        // With no horizontal press on this call, choice is 0 whatever is held.
        this.choice = 0;
        this.scheduleAction();
    }
    
    /**
     * With stateFlags bit 0x8000 clear, any queued history is discarded by moving readIndex up to
     * writeIndex, and the default choice runs at once. With the bit set, this call's [direction,
     * choice, inputFlags, pressedFlags] is appended to commandHistory, a ring buffer whose writeIndex
     * wraps at its length.
     */
    private void scheduleAction() {
        // stateFlags bit 0x10000000 clears any queued action and sets animType to 1 before the
        // history is handled, so the flushQueue path below takes its animType 1 case.
        if ((this.actor.stateFlags & 0x10000000) != 0x0) {
            this.actor.queuedAction = 0;
            this.actor.animType = 1;
        }
        if ((this.actor.stateFlags & 0x8000) == 0x0) {
            this.actor.readIndex = this.actor.writeIndex;
            this.flushQueue();
        }
        else {
            // Each entry stores the final direction and signed choice from applyDirection, not
            // timers, so drainQueue later branches on -1, 0 or 1.
            this.actor.commandHistory[this.actor.writeIndex][0] = this.direction;
            this.actor.commandHistory[this.actor.writeIndex][1] = this.choice;
            this.actor.commandHistory[this.actor.writeIndex][2] = this.inputFlags;
            this.actor.commandHistory[this.actor.writeIndex][3] = this.pressedFlags;
            ++this.actor.writeIndex;
            if (this.actor.writeIndex >= this.actor.commandHistory.length) {
                this.actor.writeIndex = 0;
            }
            // With replayFlag 0, one entry is consumed at once, the oldest unread one. Otherwise
            // the new entry stays queued and only the fallback runs.
            if (this.actor.replayFlag == 0) {
                this.drainQueue();
            }
            else {
                this.flushQueue();
            }
        }
    }
    
    /**
     * Shared fallback for drainQueue when a direction-specific slot is disabled: try slot 8, and
     * discard the queue if that slot is disabled too. drainDownKickSlot, drainDownPunchSlot and
     * drainUpKickSlot do the same with slots 14, 5 and 17.
     */
    private void drainUpPunchSlot() {
        if (this.actor.chainAnims[8] != 0) {
            this.checkSlot(8);
        }
        else {
            this.actor.stateFlags &= 0xFFFF7FFF;
            this.actor.readIndex = this.actor.writeIndex;
            this.flushQueue();
        }
    }
    
    private void drainDownKickSlot() {
        if (this.actor.chainAnims[14] != 0) {
            this.checkSlot(14);
        }
        else {
            this.actor.stateFlags &= 0xFFFF7FFF;
            this.actor.readIndex = this.actor.writeIndex;
            this.flushQueue();
        }
    }
    
    private void drainDownPunchSlot() {
        if (this.actor.chainAnims[5] != 0) {
            this.checkSlot(5);
        }
        else {
            this.actor.stateFlags &= 0xFFFF7FFF;
            this.actor.readIndex = this.actor.writeIndex;
            this.flushQueue();
        }
    }
    
    /**
     * Consumes one history entry: [0] direction, [1] choice, [2] inputFlags and [3] pressedFlags at
     * the time it was recorded. currentCommand is the row array itself, not a copy, so a later
     * write to that slot changes it. Each branch either calls checkSlot for an enabled slot or
     * clears stateFlags bit 0x8000, discards the rest of the queue and flushes.
     */
    private void drainQueue() {
        this.actor.currentCommand = this.actor.commandHistory[this.actor.readIndex];
        // readIndex moves past the entry before any branch runs. The discard paths, which set
        // readIndex to writeIndex, and the recursive call below therefore both start after it.
        ++this.actor.readIndex;
        if (this.actor.readIndex >= this.actor.commandHistory.length) {
            this.actor.readIndex = 0;
        }
        // An entry with both 0x100 and 0x200 pressed discards the queue without trying any slot.
        if ((this.actor.currentCommand[3] & 0x100) != 0x0) {
            if ((this.actor.currentCommand[3] & 0x200) != 0x0) {
                this.actor.stateFlags &= 0xFFFF7FFF;
                this.actor.readIndex = this.actor.writeIndex;
                this.flushQueue();
            }
            else if ((this.actor.currentCommand[3] & 0x400) != 0x0) {
                if (this.actor.chainAnims[20] != 0) {
                    this.checkSlot(20);
                }
                else {
                    this.actor.stateFlags &= 0xFFFF7FFF;
                    this.actor.readIndex = this.actor.writeIndex;
                    this.flushQueue();
                }
            }
            else if ((this.actor.currentCommand[2] & 0x2000) != 0x0) {
                // With 0x2000 held, direction picks slot 7 (negative) or slot 6 (positive). A
                // neutral direction, or a disabled slot, falls back to slot 5 through
                // drainDownPunchSlot.
                if (this.actor.currentCommand[0] < 0) {
                    if (this.actor.chainAnims[7] != 0) {
                        this.checkSlot(7);
                    }
                    else {
                        this.drainDownPunchSlot();
                    }
                }
                else if (this.actor.currentCommand[0] == 0) {
                    this.drainDownPunchSlot();
                }
                else if (this.actor.chainAnims[6] != 0) {
                    this.checkSlot(6);
                }
                else {
                    this.drainDownPunchSlot();
                }
            }
            else if ((this.actor.currentCommand[2] & 0x1000) != 0x0) {
                // The 0x1000-held case mirrors the 0x2000 case with slots 10 and 9, falling back
                // to slot 8 through drainUpPunchSlot.
                if (this.actor.currentCommand[0] < 0) {
                    if (this.actor.chainAnims[10] != 0) {
                        this.checkSlot(10);
                    }
                    else {
                        this.drainUpPunchSlot();
                    }
                }
                else if (this.actor.currentCommand[0] == 0) {
                    this.drainUpPunchSlot();
                }
                else if (this.actor.chainAnims[9] != 0) {
                    this.checkSlot(9);
                }
                else {
                    this.drainUpPunchSlot();
                }
            }
            else if (this.actor.currentCommand[0] < 0) {
                // With neither vertical input held, a negative direction uses slot 4 with no
                // fallback. Otherwise slot 3 is used when direction is nonzero and that slot is
                // enabled, then slot 2.
                if (this.actor.chainAnims[4] != 0) {
                    this.checkSlot(4);
                }
                else {
                    this.actor.stateFlags &= 0xFFFF7FFF;
                    this.actor.readIndex = this.actor.writeIndex;
                    this.flushQueue();
                }
            }
            else if (this.actor.currentCommand[0] != 0 && this.actor.chainAnims[3] != 0) {
                this.checkSlot(3);
            }
            else if (this.actor.chainAnims[2] != 0) {
                this.checkSlot(2);
            }
            else {
                this.actor.stateFlags &= 0xFFFF7FFF;
                this.actor.readIndex = this.actor.writeIndex;
                this.flushQueue();
            }
        }
        else if ((this.actor.currentCommand[3] & 0x200) != 0x0) {
            // The 0x200 branch mirrors the 0x100 branch: slot 21 with 0x400, slots 16 and 15
            // falling back to 14, slots 19 and 18 falling back to 17, and slots 13, 12 and 11
            // without a vertical input.
            if ((this.actor.currentCommand[3] & 0x400) != 0x0) {
                if (this.actor.chainAnims[21] != 0) {
                    this.checkSlot(21);
                }
                else {
                    this.actor.stateFlags &= 0xFFFF7FFF;
                    this.actor.readIndex = this.actor.writeIndex;
                    this.flushQueue();
                }
            }
            else if ((this.actor.currentCommand[2] & 0x2000) != 0x0) {
                if (this.actor.currentCommand[0] < 0) {
                    if (this.actor.chainAnims[16] != 0) {
                        this.checkSlot(16);
                    }
                    else {
                        this.drainDownKickSlot();
                    }
                }
                else if (this.actor.currentCommand[0] == 0) {
                    this.drainDownKickSlot();
                }
                else if (this.actor.chainAnims[15] != 0) {
                    this.checkSlot(15);
                }
                else {
                    this.drainDownKickSlot();
                }
            }
            else if ((this.actor.currentCommand[2] & 0x1000) != 0x0) {
                if (this.actor.currentCommand[0] < 0) {
                    if (this.actor.chainAnims[19] != 0) {
                        this.checkSlot(19);
                    }
                    else {
                        this.drainUpKickSlot();
                    }
                }
                else if (this.actor.currentCommand[0] == 0) {
                    this.drainUpKickSlot();
                }
                else if (this.actor.chainAnims[18] != 0) {
                    this.checkSlot(18);
                }
                else {
                    this.drainUpKickSlot();
                }
            }
            else if (this.actor.currentCommand[0] < 0) {
                if (this.actor.chainAnims[13] != 0) {
                    this.checkSlot(13);
                }
                else {
                    this.actor.stateFlags &= 0xFFFF7FFF;
                    this.actor.readIndex = this.actor.writeIndex;
                    this.flushQueue();
                }
            }
            else if (this.actor.currentCommand[0] != 0 && this.actor.chainAnims[12] != 0) {
                this.checkSlot(12);
            }
            else if (this.actor.chainAnims[11] != 0) {
                this.checkSlot(11);
            }
            else {
                this.actor.stateFlags &= 0xFFFF7FFF;
                this.actor.readIndex = this.actor.writeIndex;
                this.flushQueue();
            }
        }
        else if ((this.actor.currentCommand[3] & 0x400) != 0x0) {
            // A 0x400 press without 0x100 or 0x200 discards the queue.
            this.actor.stateFlags &= 0xFFFF7FFF;
            this.actor.readIndex = this.actor.writeIndex;
            this.flushQueue();
        }
        else if (this.actor.currentCommand[1] == 0) {
            // Entries without a button press pick slots from choice and from 0x1000 or 0x2000
            // presses: 28 or 29 for choice 0, 26, 27 or 25 for negative choice, and 23, 24 or 22
            // for positive. Unlike the button branches, a disabled slot here only calls
            // flushQueue, keeping stateFlags bit 0x8000 and the rest of the queue.
            if ((this.actor.currentCommand[3] & 0x1000) != 0x0) {
                if (this.actor.chainAnims[28] != 0) {
                    this.checkSlot(28);
                }
                else {
                    this.flushQueue();
                }
            }
            else if ((this.actor.currentCommand[3] & 0x2000) != 0x0) {
                if (this.actor.chainAnims[29] != 0) {
                    this.checkSlot(29);
                }
                else {
                    this.flushQueue();
                }
            }
            else if (this.actor.readIndex != this.actor.writeIndex) {
                // An entry with choice 0 and no press is skipped, and the next queued entry is
                // read by recursion. The recursion ends once readIndex reaches writeIndex.
                this.drainQueue();
            }
            else {
                this.flushQueue();
            }
        }
        else if (this.actor.currentCommand[1] < 0) {
            if ((this.actor.currentCommand[3] & 0x1000) != 0x0) {
                if (this.actor.chainAnims[26] != 0) {
                    this.checkSlot(26);
                }
                else {
                    this.flushQueue();
                }
            }
            else if ((this.actor.currentCommand[3] & 0x2000) != 0x0) {
                if (this.actor.chainAnims[27] != 0) {
                    this.checkSlot(27);
                }
                else {
                    this.flushQueue();
                }
            }
            else if (this.actor.chainAnims[25] != 0) {
                this.checkSlot(25);
            }
            else {
                this.flushQueue();
            }
        }
        else if ((this.actor.currentCommand[3] & 0x1000) != 0x0) {
            if (this.actor.chainAnims[23] != 0) {
                this.checkSlot(23);
            }
            else {
                this.flushQueue();
            }
        }
        else if ((this.actor.currentCommand[3] & 0x2000) != 0x0) {
            if (this.actor.chainAnims[24] != 0) {
                this.checkSlot(24);
            }
            else {
                this.flushQueue();
            }
        }
        else if (this.actor.chainAnims[22] != 0) {
            this.checkSlot(22);
        }
        else {
            this.flushQueue();
        }
    }
    
    private void drainUpKickSlot() {
        if (this.actor.chainAnims[17] != 0) {
            this.checkSlot(17);
        }
        else {
            this.actor.stateFlags &= 0xFFFF7FFF;
            this.actor.readIndex = this.actor.writeIndex;
            this.flushQueue();
        }
    }
    
    /**
     * With stateFlags bit 0x2000000 clear this always goes to chooseDefault. Otherwise animType 1,
     * 2 or 3 may first queue a table move, and chooseDefault issues it.
     */
    private void flushQueue() {
        if ((this.actor.stateFlags & 0x2000000) == 0x0) {
            this.chooseDefault();
        }
        else {
            // animType values other than 1, 2 and 3 go straight to chooseDefault. animType 1
            // routes through chooseSpecial, which may queue a move first.
            switch (this.actor.animType) {
                case 1: {
                    this.chooseSpecial();
                    break;
                }
                case 2: {
                    // A 0x100 press with direction not -1 and flags bit 0x8 clear queues
                    // animIds[137], which chooseDefault then issues.
                    if (this.direction != -1 && (this.actor.flags & 0x8) == 0x0 && (this.pressedFlags & 0x100) != 0x0) {
                        this.actor.queuedAction = this.actor.animIds[137];
                        this.chooseDefault();
                        break;
                    }
                    this.chooseDefault();
                    break;
                }
                case 3: {
                    // Without a 0x100 press, animType 3 behaves like animType 1.
                    if ((this.pressedFlags & 0x100) == 0x0) {
                        this.chooseSpecial();
                        break;
                    }
                    // characterId 3 queues 983153 when the other-side input was pressed within 7
                    // calls, abilityFlags has bit 0x10000000 set and 0x20000000 clear, and the
                    // target is in move 112.
                    if (this.actor.characterId == 3 && this.actor.sideChoice >= 0 && this.actor.sideChoice <= 7 && (this.actor.abilityFlags & 0x10000000) != 0x0 && (this.actor.abilityFlags & 0x20000000) == 0x0 && this.target.moveId == 112) {
                        this.actor.queuedAction = 983153;
                        this.chooseDefault();
                        break;
                    }
                    this.chooseDefault();
                    break;
                }
                default: {
                    this.chooseDefault();
                    break;
                }
            }
        }
    }
    
    /**
     * Once frame passes chainFrames[slot], the input window is over: stateFlags bit 0x8000 is
     * cleared and the queue is dropped. Otherwise slot + 1507328 is issued; slot 20 gives 1507348.
     */
    private void checkSlot(final int slot) {
        if (this.actor.frame > this.actor.chainFrames[slot]) {
            this.actor.stateFlags &= 0xFFFF7FFF;
            this.actor.readIndex = this.actor.writeIndex;
            this.flushQueue();
        }
        else {
            this.actor.setCommand(slot + 1507328);
        }
    }
    
    /**
     * With 0x200 and 0x400 pressed, direction not -1 and flags bit 0x8 clear, this queues
     * animIds[135], or animIds[136] when 0x2000 is held. chooseDefault then issues it.
     */
    private void chooseSpecial() {
        if (this.direction != -1 && (this.actor.flags & 0x8) == 0x0 && (this.pressedFlags & 0x200) != 0x0 && (this.pressedFlags & 0x400) != 0x0) {
            if ((this.inputFlags & 0x2000) == 0x0) {
                this.actor.queuedAction = this.actor.animIds[135];
                this.chooseDefault();
            }
            else {
                this.actor.queuedAction = this.actor.animIds[136];
                this.chooseDefault();
            }
        }
        else {
            this.chooseDefault();
        }
    }
    
    /**
     * Final fallback, reached on every path where no rule fired. The outer test splits on bits 16
     * to 23 of the current command. Any group other than 1572864 takes the main body, which
     * handles the cancel, the queued action and then ground or air choices, while group 1572864
     * takes the short tail at the end.
     */
    private void chooseDefault() {
        if ((this.actor.getCommand() & 0xFF0000) != 1572864) {
            if ((this.pressedFlags & 0x400) != 0x0 && (this.pressedFlags & 0x100) == 0x0 && (this.pressedFlags & 0x200) == 0x0) {
                this.actor.queuedAction = 0;
                // Once replayCount is 2 or more, a lone 0x400 press drops the replay flag, so
                // scheduleAction drains queued history on the next call instead of only flushing.
                if (this.actor.replayCount >= 2) {
                    this.actor.replayFlag = 0;
                }
                // A lone 0x400 press clears any queued action. It also cancels the running move
                // with 2293760 while frame is at or before cancelFrame.
                if (this.actor.moveId != 0 && this.actor.frame <= this.actor.cancelFrame) {
                    this.actor.setCommand(2293760);
                    return;
                }
            }
            if (this.actor.queuedAction != 0) {
                // A queued action is held back while flags bit 0x1 is set, unless bits 16 to
                // 23 of the action match 1507328. It is cleared only once issued.
                if ((this.actor.flags & 0x1) == 0x0 || (this.actor.queuedAction & 0xFF0000) == 1507328) {
                    this.actor.setCommand(this.actor.queuedAction);
                    this.actor.queuedAction = 0;
                    return;
                }
            }
            else if ((this.actor.flags & 0x1) == 0x0) {
                // Reached with no queued action and flags bit 0x1 clear; with that bit set and
                // nothing queued, no command is issued. flags bit 0x20000 clear takes this ground
                // block, which returns on every path, and set goes to the actionStep code further
                // down. Inside, a held 0x1000 is checked first, then a held 0x2000, then the
                // standing case.
                if ((this.actor.flags & 0x20000) == 0x0) {
                    if ((this.inputFlags & 0x1000) == 0x0) {
                        if ((this.inputFlags & 0x2000) == 0x0) {
                            // A held 0x400 issues 655360 on its own. With 0x100 or 0x200 also held
                            // (0x300 covers both), it issues 65536 instead.
                            if ((this.inputFlags & 0x400) != 0x0) {
                                if ((0x300 & this.inputFlags) != 0x0) {
                                    this.actor.setCommand(65536);
                                    return;
                                }
                                this.actor.setCommand(655360);
                                return;
                            }
                            // A button counts if it is newly pressed, or if it is held and its
                            // press was at most 3 calls ago; punchTimer and kickTimer hold that
                            // age.
                            if ((this.pressedFlags & 0x100) == 0x0 && ((this.inputFlags & 0x100) == 0x0 || this.punchTimer > 3)) {
                                if ((this.pressedFlags & 0x200) == 0x0 && ((this.inputFlags & 0x200) == 0x0 || this.kickTimer > 3)) {
                                    // Reached with no button counting as pressed, so the held
                                    // horizontal direction alone decides the command.
                                    if (this.direction == 1) {
                                        // The group test keeps a running 2424832 command going:
                                        // once it is issued, later forward calls reissue 2424832
                                        // instead of dropping back to the 131072 path. A choice of
                                        // 2 or more, meaning a fast forward repeat, also gives
                                        // 2424832.
                                        if ((this.actor.getCommand() & 0xFF0000) != 2424832 && this.choice < 2) {
                                            // With stateFlags bit 0x200000 set, successive calls
                                            // alternate: 70 is issued first, then 131072 once
                                            // moveId is 0, or 0 while a move still runs.
                                            if ((this.actor.stateFlags & 0x200000) == 0x0) {
                                                this.actor.setCommand(131072);
                                                return;
                                            }
                                            if (this.actor.getCommand() != 70) {
                                                this.actor.setCommand(70);
                                                return;
                                            }
                                            if (this.actor.moveId == 0) {
                                                this.actor.setCommand(131072);
                                                return;
                                            }
                                            this.actor.setCommand(0);
                                            return;
                                        }
                                        this.actor.setCommand(2424832);
                                        return;
                                    }
                                    if (this.direction != -1) {
                                        int command;
                                        // Commands in groups 1376256 and 1835008 are left running,
                                        // as is group 524288 while flags bit 0x4 is clear.
                                        // Anything else is replaced by 65536.
                                        if (((command = this.actor.getCommand()) & 0xFF0000) != 1376256 && (command & 0xFF0000) != 1835008 && ((command & 0xFF0000) != 524288 || (this.actor.flags & 0x4) != 0x0)) {
                                            this.actor.setCommand(65536);
                                        }
                                        return;
                                    }
                                    // Back direction: a running group-1835008 command is reissued
                                    // first. Then abilityFlags bit 0x40000000 gives 524288, a
                                    // choice of -2 or less gives 1835008, and otherwise the same
                                    // alternation as forward runs with 69 and 196608.
                                    if ((this.actor.getCommand() & 0xFF0000) == 1835008) {
                                        this.actor.setCommand(1835008);
                                        return;
                                    }
                                    if ((this.actor.abilityFlags & 0x40000000) != 0x0) {
                                        this.actor.setCommand(524288);
                                        return;
                                    }
                                    if (this.choice <= -2) {
                                        this.actor.setCommand(1835008);
                                        return;
                                    }
                                    if ((this.actor.stateFlags & 0x200000) == 0x0) {
                                        this.actor.setCommand(196608);
                                        return;
                                    }
                                    if (this.actor.getCommand() != 69) {
                                        this.actor.setCommand(69);
                                        return;
                                    }
                                    if (this.actor.moveId == 0) {
                                        this.actor.setCommand(196608);
                                        return;
                                    }
                                    this.actor.setCommand(0);
                                    return;
                                }
                                // Kick case, reached when 0x200 counts as pressed but 0x100 does
                                // not. The checks run in order: abilityFlags bit 0x40000000,
                                // stance 1, flags bit 0x10, then the move and frame window test.
                                if ((this.actor.abilityFlags & 0x40000000) != 0x0) {
                                    this.actor.setCommand(this.actor.animIds[25]);
                                    return;
                                }
                                // Stance 1 uses stance move pair 110 and 111, with 2162688 added
                                // by queueStanceMove.
                                if (this.actor.stance == 1) {
                                    this.queueStanceMove(110);
                                    return;
                                }
                                if ((this.actor.flags & 0x10) != 0x0) {
                                    this.chooseKickFromCrouch();
                                    return;
                                }
                                // During the first half of animIds[26], [85], [86] or move 166
                                // this goes to chooseKickFromCrouch. With windowEnd 40, the other branch
                                // is taken from frame 21 on.
                                if (this.actor.animIds[26] != this.actor.moveId && this.actor.animIds[85] != this.actor.moveId && this.actor.animIds[86] != this.actor.moveId && this.actor.moveId != 166 || this.actor.frame > this.actor.windowEnd >> 1) {
                                    if ((this.actor.flags & 0x10) != 0x0) {
                                        if (this.direction <= 0) {
                                            this.queueMove(18);
                                            return;
                                        }
                                        this.queueMove(20);
                                        return;
                                    }
                                    // horizontalTimer holds the timer set by updateDirection. A press at
                                    // most 2 calls ago picks animIds[144] when that entry is
                                    // nonzero.
                                    if (this.horizontalTimer <= 2 && this.actor.animIds[144] != 0) {
                                        this.queueMove(144);
                                        return;
                                    }
                                    // Through queueMove's distance pairs, direction -1 reads
                                    // entries 16 and 17, 0 reads 12 and 13, and 1 reads 14 and 15.
                                    if (this.direction == -1) {
                                        this.queueMove(16);
                                        return;
                                    }
                                    if (this.direction != 1) {
                                        this.queueMove(12);
                                        return;
                                    }
                                    this.queueMove(14);
                                    return;
                                }
                                this.chooseKickFromCrouch();
                                return;
                            }
                            // sideChoice holds the other timer from updateDirection. A press of
                            // that input within 9 calls, together with abilityFlags bit 0x2000000 or
                            // 0x1000000, issues a fixed command.
                            if (this.actor.sideChoice >= 0 && this.actor.sideChoice <= 9) {
                                if ((this.actor.abilityFlags & 0x2000000) != 0x0) {
                                    this.actor.setCommand(2491170);
                                    return;
                                }
                                if ((this.actor.abilityFlags & 0x1000000) != 0x0) {
                                    this.actor.setCommand(2491228);
                                    return;
                                }
                            }
                            // Without abilityFlags bit 0x10000000, a punch goes straight to
                            // choosePunch. With both 0x10000000 and 0x20000000 set, stance 1 and a
                            // nonzero animIds[129] issue that entry plus 983040 instead.
                            if ((this.actor.abilityFlags & 0x10000000) == 0x0) {
                                this.choosePunch();
                                return;
                            }
                            if ((this.actor.abilityFlags & 0x20000000) != 0x0) {
                                if (this.actor.stance == 1 && this.actor.animIds[129] != 0) {
                                    this.actor.setCommand(this.actor.animIds[129] + 983040);
                                    return;
                                }
                                this.choosePunch();
                                return;
                            }
                            // With only bit 0x10000000 set, a recent other-side press (sideChoice
                            // 0 to 9) and a nonzero animIds[127] issue that entry plus 983040, or
                            // animIds[107] plus 983040 when throwKind is 2.
                            final int special = this.actor.animIds[127];
                            if (this.actor.sideChoice >= 0 && this.actor.sideChoice <= 9 && special != 0) {
                                if (this.actor.throwKind != 2) {
                                    this.actor.setCommand(special + 983040);
                                    return;
                                }
                                this.actor.setCommand(this.actor.animIds[107] + 983040);
                                return;
                            }
                            this.choosePunch();
                            return;
                        }
                        // While 0x2000 is held, a held 0x400 issues 720896 unless stance is 2.
                        // This is checked before any button press.
                        if ((this.inputFlags & 0x400) != 0x0 && this.actor.stance != 2) {
                            this.actor.setCommand(720896);
                            return;
                        }
                        // && binds tighter than ||, so this reads as a new 0x100 press, or 0x100
                        // held with punchTimer at most 3. For example, a 0x100 pressed 2 calls ago
                        // and still held counts, while one pressed 4 calls ago does not.
                        if ((this.pressedFlags & 0x100) != 0x0 || (this.inputFlags & 0x100) != 0x0 && this.punchTimer <= 3) {
                            if ((this.actor.abilityFlags & 0x10000000) != 0x0 && (this.actor.abilityFlags & 0x20000000) == 0x0) {
                                final int special = this.actor.animIds[127];
                                if (this.actor.sideChoice >= 0 && this.actor.sideChoice <= 9 && special != 0) {
                                    if (this.actor.throwKind != 2) {
                                        this.actor.setCommand(special + 983040);
                                        return;
                                    }
                                    this.actor.setCommand(this.actor.animIds[107] + 983040);
                                    return;
                                }
                                this.chooseDownPunch();
                                return;
                            }
                            this.chooseDownPunch();
                            return;
                        }
                        // For a kick with 0x2000 held, stance 2 queues stance move 117. Otherwise,
                        // with flags bit 0x10 clear, the choice goes to chooseDownKickFromStand.
                        if ((this.pressedFlags & 0x200) != 0x0 || (this.inputFlags & 0x200) != 0x0 && this.kickTimer <= 3) {
                            if (this.actor.stance == 2) {
                                this.queueStanceMove(117);
                                return;
                            }
                            if ((this.actor.flags & 0x10) == 0x0) {
                                this.chooseDownKickFromStand();
                                return;
                            }
                            if (this.actor.animIds[3] != this.actor.moveId && this.actor.animIds[77] != this.actor.moveId && this.actor.animIds[82] != this.actor.moveId && this.actor.moveId != 165) {
                                if (this.direction != 1) {
                                    this.queueMove(29);
                                    return;
                                }
                                this.queueMove(140);
                                return;
                            }
                            // windowEnd 40 gives 10, so for the listed moves chooseDownKickFromStand runs
                            // through frame 10 and queueMove from frame 11.
                            if (this.actor.frame <= this.actor.windowEnd >> 2) {
                                this.chooseDownKickFromStand();
                                return;
                            }
                            if (this.direction != 1) {
                                this.queueMove(29);
                                return;
                            }
                            this.queueMove(140);
                            return;
                        }
                        // After applyDirection, direction is -1, 0 or 1, and of these only -1 has
                        // bit 0x80 set, so this branch is the back direction.
                        if ((this.direction & 0x80) != 0x0) {
                            if ((this.actor.getCommand() & 0xFF0000) == 2097152) {
                                this.actor.setCommand(2097152);
                                return;
                            }
                            if ((this.actor.abilityFlags & 0x40000000) != 0x0) {
                                this.actor.setCommand(589824);
                                return;
                            }
                            if (this.choice == -2) {
                                this.actor.setCommand(2097152);
                                return;
                            }
                            this.actor.setCommand(1703936);
                            return;
                        }
                        // Forward with 0x2000 held issues 1638400, unless choice is 2 or more or a
                        // group-2031616 command is already running, in which case it issues
                        // 2031616.
                        if (this.direction == 1) {
                            if ((this.actor.getCommand() & 0xFF0000) != 2031616 && this.choice < 2) {
                                this.actor.setCommand(1638400);
                                return;
                            }
                            this.actor.setCommand(2031616);
                            return;
                        }
                        // Neutral with 0x2000 held issues 458752, unless a group-2031616 or
                        // 2097152 command is running. In that case nothing is issued and the
                        // method returns.
                        int command;
                        if (((command = this.actor.getCommand()) & 0xFF0000) != 2031616 && (command & 0xFF0000) != 2097152) {
                            this.actor.setCommand(458752);
                            return;
                        }
                    }
                    else {
                        // While 0x1000 is held, the command is 262144, 327680 or 393216 for
                        // direction 0, 1 or -1. rememberButton then stores any new 0x100 or 0x200
                        // press in pendingButton for resolvePendingButton on a later call.
                        if (this.direction == 0) {
                            this.actor.setCommand(262144);
                            this.rememberButton();
                            return;
                        }
                        if ((this.direction & 0x80) == 0x0) {
                            this.actor.setCommand(327680);
                            this.rememberButton();
                            return;
                        }
                        this.actor.setCommand(393216);
                        this.rememberButton();
                    }
                    return;
                }
                // actionStep 2 or more picks air moves by actionTimer (below 36, or 36 and up) and
                // by direction. ticksToLanding must be strictly greater than the move's landing frame
                // read from FrameData, so an equal count fails. Forward is tried before back, then
                // neutral, then the alternate; if none still fits, nothing is issued.
                if (this.actor.actionStep >= 2) {
                    // Below actionTimer 36 the air entries read are 45 to 53, and from 36 on they
                    // are 34 to 43. In both cases 0x200 is checked before 0x100, and with neither
                    // pressed nothing is issued.
                    if (this.actor.actionTimer < 36) {
                        if ((this.pressedFlags & 0x200) != 0x0) {
                            int airMove;
                            // The air variant is tried first. It needs blendStart still ahead
                            // of frame and has no ticksToLanding check.
                            if ((airMove = this.actor.animIds[49]) != 0 && this.actor.blendStart > this.actor.frame) {
                                this.actor.setCommand(airMove + 1179648);
                                return;
                            }
                            int forwardMove;
                            if (this.direction > 0 && (forwardMove = this.actor.animIds[52]) != 0) {
                                final int entry = FrameData.getHandle(forwardMove);
                                if (this.actor.ticksToLanding > FrameData.read(entry, FrameData.findIndex(entry, 2) + 2)) {
                                    // 17956864 equals 1179648 + 16777216, so the two ways the
                                    // offset is written in this block give the same command.
                                    this.actor.setCommand(forwardMove + 17956864);
                                    return;
                                }
                            }
                            int backMove;
                            if (this.direction < 0 && (backMove = this.actor.animIds[53]) != 0) {
                                final int entry = FrameData.getHandle(backMove);
                                if (this.actor.ticksToLanding > FrameData.read(entry, FrameData.findIndex(entry, 2) + 2)) {
                                    this.actor.setCommand(backMove + 1179648 + 16777216);
                                    return;
                                }
                            }
                            int neutralMove;
                            if ((neutralMove = this.actor.animIds[50]) != 0) {
                                final int entry = FrameData.getHandle(neutralMove);
                                if (this.actor.ticksToLanding > FrameData.read(entry, FrameData.findIndex(entry, 2) + 2)) {
                                    this.actor.setCommand(neutralMove + 17956864);
                                    return;
                                }
                            }
                            int altMove;
                            if ((altMove = this.actor.animIds[51]) != 0) {
                                final int entry = FrameData.getHandle(altMove);
                                if (this.actor.ticksToLanding > FrameData.read(entry, FrameData.findIndex(entry, 2) + 2)) {
                                    this.actor.setCommand(altMove + 1179648 + 16777216);
                                    return;
                                }
                            }
                            return;
                        }
                        // The 0x100 case below actionTimer 36 reads entries 45 to 48 and has no
                        // alternate entry, so it ends after the neutral test.
                        if ((this.pressedFlags & 0x100) != 0x0) {
                            int airMove;
                            if ((airMove = this.actor.animIds[45]) != 0 && this.actor.blendStart > this.actor.frame) {
                                this.actor.setCommand(airMove + 1179648);
                                return;
                            }
                            int forwardMove;
                            if (this.direction > 0 && (forwardMove = this.actor.animIds[47]) != 0) {
                                final int entry = FrameData.getHandle(forwardMove);
                                if (this.actor.ticksToLanding > FrameData.read(entry, FrameData.findIndex(entry, 2) + 2)) {
                                    this.actor.setCommand(forwardMove + 17956864);
                                    return;
                                }
                            }
                            int backMove;
                            if (this.direction < 0 && (backMove = this.actor.animIds[48]) != 0) {
                                final int entry = FrameData.getHandle(backMove);
                                if (this.actor.ticksToLanding > FrameData.read(entry, FrameData.findIndex(entry, 2) + 2)) {
                                    this.actor.setCommand(backMove + 17956864);
                                    return;
                                }
                            }
                            int neutralMove;
                            if ((neutralMove = this.actor.animIds[46]) != 0) {
                                final int entry = FrameData.getHandle(neutralMove);
                                if (this.actor.ticksToLanding > FrameData.read(entry, FrameData.findIndex(entry, 2) + 2)) {
                                    this.actor.setCommand(neutralMove + 1179648 + 16777216);
                                    return;
                                }
                            }
                            return;
                        }
                    }
                    else {
                        // From actionTimer 36 on, 0x200 reads entries 39 to 43 and 0x100 reads 34
                        // to 38. Only the 0x200 neutral and alternate entries here use offset
                        // 1179648 without the extra 16777216.
                        if ((this.pressedFlags & 0x200) != 0x0) {
                            if (this.actor.animIds[39] != 0 && this.actor.blendStart > this.actor.frame) {
                                this.actor.setCommand(this.actor.animIds[39] + 1179648);
                                return;
                            }
                            int forwardMove;
                            if (this.direction > 0 && (forwardMove = this.actor.animIds[42]) != 0) {
                                final int entry = FrameData.getHandle(forwardMove);
                                if (this.actor.ticksToLanding > FrameData.read(entry, FrameData.findIndex(entry, 2) + 2)) {
                                    this.actor.setCommand(forwardMove + 17956864);
                                    return;
                                }
                            }
                            int backMove;
                            if (this.direction < 0 && (backMove = this.actor.animIds[43]) != 0) {
                                final int entry = FrameData.getHandle(backMove);
                                if (this.actor.ticksToLanding > FrameData.read(entry, FrameData.findIndex(entry, 2) + 2)) {
                                    this.actor.setCommand(backMove + 17956864);
                                    return;
                                }
                            }
                            int neutralMove;
                            if ((neutralMove = this.actor.animIds[40]) != 0) {
                                final int entry = FrameData.getHandle(neutralMove);
                                if (this.actor.ticksToLanding > FrameData.read(entry, FrameData.findIndex(entry, 2) + 2)) {
                                    this.actor.setCommand(neutralMove + 1179648);
                                    return;
                                }
                            }
                            if (this.actor.animIds[41] != 0) {
                                final int entry = FrameData.getHandle(this.actor.animIds[41]);
                                if (this.actor.ticksToLanding > FrameData.read(entry, FrameData.findIndex(entry, 2) + 2)) {
                                    this.actor.setCommand(this.actor.animIds[41] + 1179648);
                                    return;
                                }
                            }
                            return;
                        }
                        if ((this.pressedFlags & 0x100) != 0x0) {
                            int airMove;
                            if ((airMove = this.actor.animIds[34]) != 0 && this.actor.blendStart > this.actor.frame) {
                                this.actor.setCommand(airMove + 1179648);
                                return;
                            }
                            int forwardMove;
                            if (this.direction > 0 && (forwardMove = this.actor.animIds[37]) != 0) {
                                final int entry = FrameData.getHandle(forwardMove);
                                if (this.actor.ticksToLanding > FrameData.read(entry, FrameData.findIndex(entry, 2) + 2)) {
                                    this.actor.setCommand(forwardMove + 17956864);
                                    return;
                                }
                            }
                            int backMove;
                            if (this.direction < 0 && (backMove = this.actor.animIds[38]) != 0) {
                                final int entry = FrameData.getHandle(backMove);
                                if (this.actor.ticksToLanding > FrameData.read(entry, FrameData.findIndex(entry, 2) + 2)) {
                                    this.actor.setCommand(backMove + 17956864);
                                    return;
                                }
                            }
                            int neutralMove;
                            if ((neutralMove = this.actor.animIds[35]) != 0) {
                                final int entry = FrameData.getHandle(neutralMove);
                                if (this.actor.ticksToLanding > FrameData.read(entry, FrameData.findIndex(entry, 2) + 2)) {
                                    this.actor.setCommand(neutralMove + 1179648 + 16777216);
                                    return;
                                }
                            }
                            int altMove;
                            if ((altMove = this.actor.animIds[36]) != 0) {
                                final int entry = FrameData.getHandle(altMove);
                                if (this.actor.ticksToLanding > FrameData.read(entry, FrameData.findIndex(entry, 2) + 2)) {
                                    this.actor.setCommand(altMove + 17956864);
                                    return;
                                }
                            }
                            return;
                        }
                    }
                }
                else {
                    // Below actionStep 2 the button is recorded in pendingButton, 0x100 taking
                    // precedence over 0x200, and resolvePendingButton turns it into a command.
                    if ((this.pressedFlags & 0x100) == 0x0) {
                        if ((this.pressedFlags & 0x200) == 0x0) {
                            this.resolvePendingButton();
                            return;
                        }
                        this.actor.pendingButton = 2;
                        this.resolvePendingButton();
                        return;
                    }
                    this.actor.pendingButton = 1;
                    this.resolvePendingButton();
                }
            }
            return;
        }
        // Tail for commands in group 1572864. With stateFlags bit 0x10000000 set, any press within
        // mask 0xF700 issues 18350081; 0xF700 covers 0x100 to 0x400 and 0x1000 to 0x8000, but not
        // 0x800.
        if ((this.actor.stateFlags & 0x10000000) != 0x0) {
            if ((0xF700 & this.pressedFlags) == 0x0) {
                return;
            }
            this.actor.setCommand(18350081);
            return;
        }
        if ((this.actor.flags & 0x10000) != 0x0) {
            return;
        }
        if ((this.pressedFlags & 0x400) != 0x0) {
            this.actor.setCommand(68681728);
            return;
        }
        if ((this.pressedFlags & 0x200) != 0x0) {
            if ((this.inputFlags & 0x2000) == 0x0) {
                this.actor.setCommand(102236160);
                return;
            }
            this.actor.setCommand(85458944);
            return;
        }
        if ((this.inputFlags & 0x1000) != 0x0) {
            this.actor.setCommand(51904512);
            return;
        }
        if (this.direction < 0) {
            this.actor.setCommand(119013376);
            return;
        }
        if (this.direction > 0) {
            this.actor.setCommand(135790592);
        }
    }
    
    /**
     * pendingButton 1 or 2 maps to a command; any other nonzero value is simply reset to 0. At
     * actionTimer 36 or more, once frame reaches blendStart - 1, the first branch resolves
     * it. Earlier in the move it issues 1245184 unless 0x1000 is held, then falls through to the
     * shared code below.
     */
    private void resolvePendingButton() {
        if (this.actor.actionTimer >= 36) {
            if (this.actor.frame >= this.actor.blendStart - 1) {
                if (this.actor.pendingButton == 0) {
                    return;
                }
                if (this.actor.pendingButton != 1) {
                    if (this.actor.pendingButton != 2) {
                        this.actor.pendingButton = 0;
                        return;
                    }
                    // 1179648 is issued first. The final command then adds getCommandBase() to
                    // animIds[148], used only for positive jumpDirection, abilityFlags bit
                    // 0x40000000 clear, distance at least 196608 and a nonzero entry, and to
                    // animIds[39] otherwise.
                    this.actor.setCommand(1179648);
                    if (this.actor.jumpDirection > 0 && (this.actor.abilityFlags & 0x40000000) == 0x0 && this.actor.distance >= 196608 && this.actor.animIds[148] != 0) {
                        this.actor.setCommand(this.actor.getCommandBase() + this.actor.animIds[148]);
                        this.actor.pendingButton = 0;
                        return;
                    }
                    this.actor.setCommand(this.actor.getCommandBase() + this.actor.animIds[39]);
                    this.actor.pendingButton = 0;
                    return;
                }
                // characterId 1 picks its move by distance: above 262144 gives 431, above 163840
                // gives 742, otherwise 850.
                if (this.actor.characterId == 1) {
                    if (this.actor.distance > 262144) {
                        this.queuePounceOrAirAttack(431);
                        return;
                    }
                    if (this.actor.distance > 163840) {
                        this.queuePounceOrAirAttack(742);
                        return;
                    }
                    this.queuePounceOrAirAttack(850);
                    return;
                }
                // animIds[159] & animIds[159] equals animIds[159], so this tests whether that
                // entry is zero. A zero entry can still issue animIds[147] under the same jump
                // conditions.
                if ((this.actor.animIds[159] & this.actor.animIds[159]) == 0) {
                    if (this.actor.jumpDirection > 0 && (this.actor.abilityFlags & 0x40000000) == 0x0 && this.actor.distance >= 196608 && this.actor.animIds[147] != 0) {
                        this.actor.setCommand(1179648 + this.actor.animIds[147]);
                    }
                    this.actor.pendingButton = 0;
                    return;
                }
                this.queuePounceOrAirAttack(this.actor.animIds[159]);
                return;
            }
            // Early in the move, a held 0x1000 returns with pendingButton kept, so the button can
            // still be resolved on a later call.
            if ((this.inputFlags & 0x1000) != 0x0) {
                return;
            }
            this.actor.setCommand(1245184);
        }
        // Shared code, reached for actionTimer below 36 or early in the move. pendingButton 1
        // issues animIds[45] plus 1245184, and queuePounce may issue a second command in the same
        // call.
        if (this.actor.pendingButton != 0) {
            if (this.actor.pendingButton == 1) {
                this.actor.setCommand(this.actor.animIds[45] + 1245184);
                if (this.actor.characterId == 1) {
                    // Uses the same distance split as the earlier characterId 1 branch, but
                    // through queuePounce. For example, distance 200000 is above 163840 and not
                    // above 262144, so it uses 742.
                    if (this.actor.distance > 262144) {
                        this.queuePounce(431);
                        return;
                    }
                    if (this.actor.distance > 163840) {
                        this.queuePounce(742);
                        return;
                    }
                    this.queuePounce(850);
                    return;
                }
                this.queuePounce(this.actor.animIds[131]);
                return;
            }
            if (this.actor.pendingButton != 2) {
                this.actor.pendingButton = 0;
                return;
            }
            this.actor.setCommand(1245184);
            // For fighters other than 0, 2 and 3 with negative jumpDirection, animIds[149] is
            // issued directly and pendingButton stays set. An entry of 66 instead issues 35 and
            // queues 1507339.
            if (this.actor.characterId != 0 && this.actor.characterId != 2 && this.actor.characterId != 3 && this.actor.jumpDirection < 0) {
                if (this.actor.animIds[149] == 66) {
                    this.actor.setCommand(35);
                    this.actor.queuedAction = 1507339;
                    return;
                }
                this.actor.setCommand(this.actor.animIds[149]);
                return;
            }
            // Fighters 0, 2 and 3, or any fighter with jumpDirection 0 or more, get animIds[49]
            // added to getCommandBase(), and pendingButton is cleared.
            this.actor.setCommand(this.actor.animIds[49] + this.actor.getCommandBase());
            this.actor.pendingButton = 0;
            return;
        }
        // With nothing pending, animIds[78] is issued only when it is not 30 and jumpDirection is
        // negative.
        if (this.actor.animIds[78] != 30 && this.actor.jumpDirection < 0) {
            this.actor.setCommand(this.actor.animIds[78]);
            this.actor.pendingButton = 0;
        }
    }
    
    /**
     * The pounce needs the target's flags bit 0x8000, plus either bit 0x8 clear or ticksToLanding 0.
     * pendingButton is cleared whether or not the pounce fires.
     */
    private void queuePounce(final int move) {
        if ((this.target.flags & 0x8000) != 0x0 && ((this.target.flags & 0x8) == 0x0 || this.target.ticksToLanding == 0)) {
            // 68354048 is added to the move number, so move 431 gives 68354479.
            this.actor.setCommand(move + 68354048);
        }
        this.actor.pendingButton = 0;
    }
    
    /**
     * Without the target's flags bit 0x8000, this may issue animIds[147] instead, given
     * positive jumpDirection, abilityFlags bit 0x40000000 clear, distance of at least 196608 and a nonzero
     * entry. pendingButton is cleared on every path.
     */
    private void queuePounceOrAirAttack(final int move) {
        if ((this.target.flags & 0x8000) == 0x0) {
            if (this.actor.jumpDirection > 0 && (this.actor.abilityFlags & 0x40000000) == 0x0 && this.actor.distance >= 196608 && this.actor.animIds[147] != 0) {
                this.actor.setCommand(1179648 + this.actor.animIds[147]);
            }
            this.actor.pendingButton = 0;
            return;
        }
        if ((this.target.flags & 0x8) != 0x0 && this.target.ticksToLanding != 0) {
            this.actor.pendingButton = 0;
            return;
        }
        this.actor.setCommand(move + 68354048);
        this.actor.pendingButton = 0;
    }
    
    /**
     * Records at most one button, with 0x100 taking precedence over 0x200. It clears any earlier
     * value first, so a call with no press leaves pendingButton at 0.
     */
    private void rememberButton() {
        this.actor.pendingButton = 0;
        if ((this.pressedFlags & 0x100) != 0x0) {
            this.actor.pendingButton = 1;
            return;
        }
        if ((this.pressedFlags & 0x200) != 0x0) {
            this.actor.pendingButton = 2;
        }
    }
    
    /**
     * Punch fallback. abilityFlags bit 0x40000000 issues animIds[24] as it is. Any stance other
     * than 1 picks a queueMove pair by direction or a crouch variant, and stance 1 queues pair
     * 108, except for characterId 1 with flags bit 0x8000, which issues animIds[4] directly.
     */
    private void choosePunch() {
        if ((this.actor.abilityFlags & 0x40000000) != 0x0) {
            this.actor.setCommand(this.actor.animIds[24]);
            return;
        }
        if (this.actor.stance != 1) {
            if ((this.actor.flags & 0x10) != 0x0) {
                this.choosePunchFromCrouch();
                return;
            }
            // Same half-window test as in chooseDefault: during the first half of animIds[26],
            // [85], [86] or move 166, the crouch variant is chosen. Otherwise direction -1 reads
            // pair 8, 0 reads pair 4 and 1 reads pair 6, after the pair 142 test for a back press
            // within 2 calls.
            if (this.actor.animIds[26] != this.actor.moveId && this.actor.animIds[85] != this.actor.moveId && this.actor.animIds[86] != this.actor.moveId && this.actor.moveId != 166 || this.actor.frame > this.actor.windowEnd >> 1) {
                if ((this.actor.flags & 0x10) != 0x0 && this.actor.animIds[10] != 0) {
                    this.queueMove(10);
                    return;
                }
                if (this.horizontalTimer <= 2 && this.actor.animIds[142] != 0) {
                    this.queueMove(142);
                    return;
                }
                if (this.direction != -1) {
                    if (this.direction == 1) {
                        this.queueMove(6);
                        return;
                    }
                    this.queueMove(4);
                    return;
                }
                this.queueMove(8);
                return;
            }
            this.choosePunchFromCrouch();
            return;
        }
        if (this.actor.characterId == 1 && (this.actor.flags & 0x8000) != 0x0) {
            this.actor.setCommand(this.actor.animIds[4]);
            return;
        }
        this.queueMove(108);
    }
    
    /**
     * flags bit 0x10 with a nonzero animIds[91] queues pair 91. Otherwise forward queues pair 89,
     * and neutral or back queues pair 87.
     */
    private void choosePunchFromCrouch() {
        if ((this.actor.flags & 0x10) != 0x0 && this.actor.animIds[91] != 0) {
            this.queueMove(91);
        }
        else if (this.direction == 1) {
            this.queueMove(89);
        }
        else {
            this.queueMove(87);
        }
    }
    
    /**
     * Uses the same flags test with pair 97. Otherwise forward queues pair 95, and neutral or back
     * queues pair 93.
     */
    private void chooseKickFromCrouch() {
        if ((this.actor.flags & 0x10) != 0x0 && this.actor.animIds[97] != 0) {
            this.queueMove(97);
        }
        else if (this.direction != 1) {
            this.queueMove(93);
        }
        else {
            this.queueMove(95);
        }
    }
    
    /**
     * In stance 2, stance pair 115 is used unless abilityFlags bit 0x10000000 is set and throwKind
     * 0 finds a nonzero animIds[130], which is issued plus 983040. Other stances follow the same
     * pattern as the kick case in chooseDefault, with pairs 27 and 138 and
     * chooseDownPunchFromStand.
     */
    private void chooseDownPunch() {
        if (this.actor.stance == 2) {
            if ((this.actor.abilityFlags & 0x10000000) == 0x0) {
                this.queueStanceMove(115);
                return;
            }
            final int special = this.actor.animIds[130];
            if (this.actor.throwKind == 0 && special != 0) {
                this.actor.setCommand(special + 983040);
                return;
            }
            this.queueStanceMove(115);
            return;
        }
        if ((this.actor.flags & 0x10) == 0x0) {
            this.chooseDownPunchFromStand();
            return;
        }
        if (this.actor.animIds[3] != this.actor.moveId && this.actor.animIds[77] != this.actor.moveId && this.actor.animIds[82] != this.actor.moveId && this.actor.moveId != 165) {
            if (this.direction != 1) {
                this.queueMove(27);
                return;
            }
            this.queueMove(138);
            return;
        }
        if (this.actor.frame <= this.actor.windowEnd >> 2) {
            this.chooseDownPunchFromStand();
            return;
        }
        if (this.direction != 1) {
            this.queueMove(27);
            return;
        }
        this.queueMove(138);
    }
    
    /**
     * Back issues animIds[151] as it is, without the distance split that queueMove applies.
     * Neutral queues pair 99 and forward pair 101.
     */
    private void chooseDownPunchFromStand() {
        if (this.direction < 0) {
            this.actor.setCommand(this.actor.animIds[151]);
            return;
        }
        if (this.direction != 1) {
            this.queueMove(99);
            return;
        }
        this.queueMove(101);
    }
    
    /**
     * Forward queues pair 105, and neutral or back queues pair 103.
     */
    private void chooseDownKickFromStand() {
        if (this.direction != 1) {
            this.queueMove(103);
            return;
        }
        this.queueMove(105);
    }
    
    /**
     * Move indices come in pairs: distance above 98304 uses animIds[index], otherwise
     * animIds[index + 1]. queueMove(12) reads entry 12 or 13, so index + 1 must also be a valid
     * entry.
     */
    private void queueMove(final int index) {
        if (this.actor.distance > 98304) {
            this.actor.setCommand(this.actor.animIds[index]);
        }
        else {
            this.actor.setCommand(this.actor.animIds[index + 1]);
        }
    }
    
    /**
     * Applies the same distance split as queueMove, then adds 2162688 to the entry. For example,
     * index 110 reads entry 110 beyond distance 98304 and entry 111 at or below it.
     */
    private void queueStanceMove(final int index) {
        if (this.actor.distance > 98304) {
            this.actor.setCommand(this.actor.animIds[index] + 2162688);
        }
        else {
            this.actor.setCommand(this.actor.animIds[index + 1] + 2162688);
        }
    }
    
    // returns false when the rule matched and its command was issued
    private boolean ruleMisses(final int rule) {
        // While stateFlags bit 0x1000 is set no rule can fire, and every caller carries on down the
        // chain.
        if ((this.actor.stateFlags & 0x1000) != 0x0) {
            return true;
        }
        // tableSet holds eight tables, so characterId must be 0 to 7 or this throws
        // ArrayIndexOutOfBoundsException.
        final int[] rules = Difficulty.tableSet[this.actor.characterId];
        // rule << 2 equals rule * 4, so rule 22 starts at index 88 and its three mask entries are
        // 89 to 91.
        int index = rule << 2;
        final int command = rules[index];
        ++index;
        if (command == -1) {
            return true;
        }
        // The three mask entries are checked in turn against abilityFlags, the actor's flags and
        // the target's flags. For example, an entry of 56 gives pair 14, so maskTable[14] is the
        // mask and maskTable[15] the value it must equal.
        int pair = rules[index] >> 2;
        ++index;
        if ((this.actor.abilityFlags & Difficulty.maskTable[pair]) != Difficulty.maskTable[pair + 1]) {
            return true;
        }
        pair = rules[index] >> 2;
        ++index;
        if ((this.actor.flags & Difficulty.maskTable[pair]) != Difficulty.maskTable[pair + 1]) {
            return true;
        }
        pair = rules[index] >> 2;
        if ((this.target.flags & Difficulty.maskTable[pair]) != Difficulty.maskTable[pair + 1]) {
            return true;
        }
        // The command is issued only here, after all three checks pass. Every earlier return
        // leaves the fighter's command unchanged.
        this.actor.setCommand(command);
        return false;
    }
    
    /**
     * Always binds players[0] as actor. Press timers start at 32768 so that no press looks recent
     * or repeated on the first calls. The GameEngine fields are static, so the values set here apply to
     * every fighter.
     */
    public final void initialize() {
        this.actor = GameScreen3.getInstance().players[0];
        this.target = GameScreen3.getInstance().players[1];
        // Integer.MIN_VALUE is 0x80000000, so only the top bit of repeatBits survives.
        this.repeatBits &= Integer.MIN_VALUE;
        this.actor.inputState = 0;
        this.leftTimer = 32768;
        this.rightTimer = 32768;
        this.downTimer = 32768;
        this.punchTimer = 32768;
        this.kickTimer = 32768;
        this.guardTimer = 32768;
        this.leftLast = 32768;
        this.rightLast = 32768;
        this.actor.writeIndex = 0;
        this.actor.readIndex = 0;
        this.actor.stunFrames = 0;
        this.choice = 0;
        // Sets bit 0x1000000 on players[0] only and keeps its other stateFlags bits.
        this.actor.stateFlags |= 0x1000000;
        GameEngine.gravity = 714;
        GameEngine.frictionScale = 65536;
        GameEngine.recoilFriction = 655360;
        GameEngine.knockScale = 65536;
        GameEngine.knockRecoilScale = 327680;
        GameEngine.knockSpin = 32768;
        GameEngine.blowScale = 65536;
        GameEngine.blowRecoilScale = 32768;
        GameEngine.blowSpin = 65536;
    }
    
    static {
        keyLayout0 = new int[] { 9, 0, 9, 6, 11, 2, 10, 4, 10, 12, 13, 14 };
        keyLayout1 = new int[] { 7, 0, 1, 6, 11, 2, 5, 4, 3, 12, 9, 10 };
        keyLayout2 = new int[] { 7, 0, 1, 6, 11, 2, 9, 4, 10, 12, 13, 15 };
        // Twenty entries, making ten mask and value pairs. The mask entries in the rule tables
        // below are 0, 8, 16, 24, 48, 56, 64 or 72, which map to indices 0, 2, 4, 6, 12, 14, 16
        // and 18, so pair + 1 stays inside the array.
        Difficulty.maskTable = new int[] { 0, 0, 805306368, 268435456, 603979776, 67108864, 805306368, 805306368, 570425344,
                33554432, 553648128, 16777216, 98313, 0, 98329, 0, 98312, 0, 98328, 16 };
        // Rule r occupies indices 4r to 4r + 3. The chain calls ruleMisses with rule numbers up to
        // 48, which reads indices 192 to 195.
        Difficulty.character0Rules = new int[] { 551, 0, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 271, 0,
                56, 0, 101, 0, 64, 0, -1, 0, 0, 0, 233, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0,
                0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 737, 0, 48,
                0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 2162926, 0, 48, 0, -1, 0, 0, 0, -1, 0,
                0, 0, 688, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983846, 8, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1,
                0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983517,
                8, 48, 0, 983452, 8, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0 };
        Difficulty.character1Rules = new int[] { 551, 0, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 271, 0,
                56, 0, 101, 0, 64, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983460, 8, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
                504, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 814, 0, 48, 0, 983366, 8, 56, 0, -1, 0, 0, 0, -1, 0,
                0, 0, -1, 0, 0, 0, 627, 0, 48, 0, 649, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0,
                0, 0, -1, 0, 0, 0, 510, 0, 48, 0, 740, 0, 48, 0, -1, 0, 0, 0, 983352, 8, 48, 0, 762, 0, 48, 0, -1, 0, 0, 0,
                -1, 0, 0, 0, -1, 0, 0, 0, 983077, 8, 48, 0, 983342, 24, 48, 0, 983768, 24, 48, 72, -1, 0, 0, 0, -1, 0, 0, 0,
                -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983366, 16, 56, 0 };
        Difficulty.character2Rules = new int[] { 551, 0, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983320, 8, 48, 0,
                271, 0, 56, 0, 101, 0, 64, 0, 983785, 16, 48, 0, 667, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1,
                0, 0, 0, -1, 0, 0, 0, 983299, 8, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983800, 8, 48,
                0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983153, 16, 48, 0, -1, 0, 0, 0, -1, 0,
                0, 0, -1, 0, 0, 0, 983809, 16, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983800, 8, 56, 0, -1, 0, 0, 0,
                775, 0, 48, 0, -1, 0, 0, 0, 783, 0, 48, 0, 983322, 8, 48, 0, 983285, 24, 48, 0, 983841, 24, 48, 72, -1, 0,
                0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0 };
        Difficulty.character3Rules = new int[] { 551, 0, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983419, 8, 48, 0,
                271, 0, 56, 0, 101, 0, 64, 0, -1, 0, 0, 0, 2359561, 0, 48, 0, 2163368, 0, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0,
                -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983511, 8, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
                -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983324, 16, 48, 0, -1, 0, 0,
                0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
                -1, 0, 0, 0, -1, 0, 0, 0, 983481, 8, 48, 0, 983457, 24, 48, 0, 983807, 24, 48, 72, -1, 0, 0, 0, -1, 0, 0, 0,
                -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0 };
        Difficulty.character4Rules = new int[] { 551, 0, 56, 0, -1, 0, 0, 0, 411, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 271,
                0, 56, 0, 101, 0, 64, 0, -1, 0, 0, 0, 983287, 8, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
                -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 506, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
                -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1,
                0, 0, 0, 862, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 304, 0, 48, 0, -1, 0, 0, 0, -1,
                0, 0, 0, 983307, 8, 48, 0, 983295, 24, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0,
                0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0 };
        Difficulty.character5Rules = new int[] { 551, 0, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 271, 0,
                56, 0, 101, 0, 64, 0, -1, 0, 0, 0, 983287, 8, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1,
                0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 506, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0,
                0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0,
                0, 697, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 763, 0, 48, 0, 859, 0, 48, 0, -1, 0,
                0, 0, 983270, 8, 48, 0, 983116, 24, 48, 0, 983840, 24, 48, 72, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0,
                0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0 };
        Difficulty.character6Rules = new int[] { 551, 0, 56, 0, -1, 0, 0, 0, 816, 0, 48, 0, -1, 0, 0, 0, 414, 0, 48, 0, -1, 0, 0, 0, 271,
                0, 56, 0, 101, 0, 64, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983293, 8, 56, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
                -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 414, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
                -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1,
                0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983368, 8, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1,
                0, 0, 0, 983521, 8, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1,
                0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0 };
        Difficulty.character7Rules = new int[] { 551, 0, 56, 0, -1, 0, 0, 0, 757, 0, 48, 0, -1, 0, 0, 0, 758, 0, 48, 0, -1, 0, 0, 0, 271,
                0, 56, 0, 101, 0, 64, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983770, 8, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
                -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 758, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
                829, 0, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0,
                -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1,
                0, 0, 0, 983280, 8, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, 983316, 8, 48, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0,
                0, -1, 0, 0, 0, -1, 0, 0, 0, 983844, 8, 48, 0, -1, 0, 0, 0 };
        // tableSet[i] is the rule table for characterId i, so the order of this array matters.
        Difficulty.tableSet = new int[][] { Difficulty.character0Rules, Difficulty.character1Rules, Difficulty.character2Rules, Difficulty.character3Rules, Difficulty.character4Rules, Difficulty.character5Rules, Difficulty.character6Rules, Difficulty.character7Rules };
    }
}
