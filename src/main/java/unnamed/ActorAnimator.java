/*
 * Runs two fighters' per-tick action state machines and motion, in 16.16 fixed point with 16-bit
 * angles (65536 per turn). processActions promotes queued actions, pairs up moves between the
 * fighters and turns a one-shot actionCode into the running actionState. It then advances that
 * state's step machine, which starts animations through playAnimation or setupAnimation; both
 * check the id and hand off to playScaled, which parses the move's frame-data header into the
 * fighter. updateMotion then runs frame events, follow-on animations, turning, friction, gravity,
 * ring-edge and landing checks, contact points and the facing and opponent-relation flags that the
 * next processActions pass reads. All routines share the static scratch registers and the
 * active/dummy pair, so a helper often leaves its result in a register that the caller reads next,
 * and loadPlayers must run before either entry point.
 */
package unnamed;

import common.GameScreen3;

public final class ActorAnimator{
    // scratch registers shared by all routines of this class
    private static int bound;
    private static int delta;
    private static int value;
    private static int param;
    private static int extra;
    /**
     * cursor is the read offset while playScaled parses frame data and the opcode while
     * updateMotion scans events, so any caller that needs a frame number across playAnimation
     * keeps it in a local instead.
     */
    private static int cursor;
    private static int code;
    /**
     * anim holds the low 16 bits of the action being decoded and is the id the play routines
     * start; code holds the group byte or a fallback animation id for chooseAnimation and
     * updateAction.
     */
    private static int anim;
    /**
     * modifiers keeps only the top byte of the decoded action code: startAttack and updateJump
     * test its bits 0x1000000, 0x2000000 and 0x4000000, and startJump tests bits 0x80000000 and
     * 0x40000000, which groups 5 and 6 add.
     */
    private static int modifiers;
    private static int work;
    private static int other;
    private static int mask;
    private static int position;
    /**
     * Both fighter slots are static and filled by loadPlayers; each instance entry point takes one
     * as activeActor and the other as dummyActor, depending on its index argument.
     */
    public static Fighter playerOne;
    public static Fighter playerTwo;
    /**
     * dummyActor is the opponent of activeActor for the current call; updateMotion restores
     * activeActor on exit but leaves dummyActor as it set it.
     */
    private Fighter dummyActor;
    private Fighter activeActor;
    /**
     * victim and thrower are used only by processActions to order the two fighters of a paired
     * move.
     */
    private Fighter victim;
    private Fighter thrower;
    /**
     * Handle of the last FrameData record that was looked up to read move entries outside
     * playScaled.
     */
    private int dataHandle;
    /**
     * Aimed-jump reach per characterId in 16.16: 262144 is 4.0, 327680 is 5.0 and 196608 is 3.0.
     * There are nine entries, so characterId must stay within 0..8 on that path.
     */
    private static final int[] reachByType = {262144, 327680, 196608, 196608, 262144, 327680, 262144, 262144, 262144};
    /**
     * Set only when the playerIndex-0 fighter starts or clears an animation, and read through
     * getCurrentAnim; it stays -1 until that first happens.
     */
    private int currentAnim = -1;
    /**
     * localX/localZ and rotX/rotZ are scratch values for rotating offsets by an angle; applyTurn,
     * updateJump, endAirborne and the launch event reuse them.
     */
    private int localX;
    private int localZ;
    private int rotX;
    private int rotZ;
    /**
     * Bone index for each of the 13 contact points. updateMotion sets bit 1 << bone in the
     * support, ground and wall masks, so the two points on bone 4 share one bit, as do the two on
     * bone 7.
     */
    public static final int[] contactBones = {1, 2, 3, 4, 4, 6, 7, 7, 9, 10, 12, 13, 15};
    /**
     * Per-point local offsets, one row per contactBones entry; Trig.transform applies each row
     * with its bone's matrix to place the contact point, so the row count must match contactBones.
     */
    private static int[][] contactOffsets = {

        {
            10158, 0, 0
        },
        {
            0, 0, -11599
        },
        {
            -327, -1310, 1310
        },
        {
            2949, -2621, -3276
        },
        {
            20316, 0, 0
        },
        {
            -327, -1310, -1310
        },
        {
            2949, -2621, 3276
        },
        {
            20316, 0, 0
        },
        {
            6553, -3276, 0
        },
        {
            22937, 0, -655
        },
        {
            0, -3604, 3604
        },
        {
            22937, 655, 983
        },
        {
            0, -3604, 3604
        }
    };
    /**
     * Receives each transformed matrix; updateMotion reads its entries 3, 7 and 11 as the point's
     * x, y and z.
     */
    private static int[] matrixBuffer = new int[12];
    /**
     * targetActor and targetActorIndex are written only by selectActor.
     */
    private static Fighter targetActor;
    private static int targetActorIndex = 1;
    /**
     * Set by selectActor once the selected fighter's move reaches windowEnd; nothing in this class
     * clears it.
     */
    public static boolean moveFinished = false;
    /**
     * Counts selectActor calls made with index 0.
     */
    public static int idleCounter = 0;

    /**
     * Copies both fighter references from the game screen. processActions and updateMotion
     * dereference them at once, so this must run first, and again whenever that screen's players
     * array is replaced.
     */
    public static void loadPlayers()
    {
        playerOne = GameScreen3.getInstance().players[0];
        playerTwo = GameScreen3.getInstance().players[1];
    }

    /**
     * Runs one tick of action logic for the fighter chosen by index: 0 selects playerOne, any
     * other value playerTwo. It advances the fighter's timers, lets the playerIndex-0 pass promote
     * queued actions and resolve paired moves for both fighters, and holds the frame back while
     * airborne. It then turns actionCode into actionState, fires an armed chain animation and runs
     * the current state's step machine. Results leave through the fighter's fields, through
     * queuedAction for the next tick and through the shared registers.
     */
    public final void processActions(int index){
        if(index == 0){
            activeActor = playerOne;
            dummyActor = playerTwo;
        } else{
            activeActor = playerTwo;
            dummyActor = playerOne;
        }
        // prevFlags keeps last tick's flags before any step below replaces them.
        activeActor.prevFlags = activeActor.flags;
        // Either stateFlags bit 0x40000000 or bit 0x04000000 freezes both stateTimer and frame for
        // this tick.
        if((activeActor.stateFlags & 0x44000000) == 0){
            activeActor.stateTimer++;
            activeActor.frame++;
        }
        // Promotion and pair resolution run only on the pass whose active fighter has playerIndex
        // 0, so they happen once per pair of calls and update both fighters, the dummy first.
        if(activeActor.playerIndex == 0){
            // A queued action always gets through. Otherwise actionCode is dropped when bit
            // 0x8000000 is set, or when bit 0x10000000 is set and the group is neither 0x16 nor
            // 0x18. Because && binds tighter than ||, the group test only qualifies bit
            // 0x10000000, so a fighter held by the hit and throw states accepts only groups 22 and
            // 24.
            if(dummyActor.queuedAction != 0){
                dummyActor.actionCode = dummyActor.queuedAction;
                dummyActor.queuedAction = 0;
            }else
            if((dummyActor.stateFlags & 0x8000000) != 0 || (dummyActor.stateFlags & 0x10000000) != 0 && (dummyActor.actionCode & 0xff0000) != 1441792 && (dummyActor.actionCode & 0xff0000) != 1572864){
                dummyActor.actionCode = 0;
            }
            if(activeActor.queuedAction != 0){
                activeActor.actionCode = activeActor.queuedAction;
                activeActor.queuedAction = 0;
            }else
            if((activeActor.stateFlags & 0x8000000) != 0 || (activeActor.stateFlags & 0x10000000) != 0 && (activeActor.actionCode & 0xff0000) != 1441792 && (activeActor.actionCode & 0xff0000) != 1572864){
                activeActor.actionCode = 0;
            }
            victim = dummyActor;
            thrower = activeActor;
            // delta and value are the group bytes of the thrower and victim candidates, in the
            // same layout decoded below: 983040 is group 0x0F and 2490368 is group 0x26.
            delta = thrower.actionCode & 0xff0000;
            value = victim.actionCode & 0xff0000;
            // Group 0x0F on either side takes the else branch. Otherwise only group 0x26 triggers
            // the data lookup, and with neither group no fighter is changed.
            if(delta != 983040 && value != 983040){
                // When only the dummy is in group 0x26, the pair is swapped so that the thrower is always
                // the fighter whose move supplies the frame data.
                if(value == 2490368 && delta != 2490368){
                    Fighter fighter = victim;
                    victim = thrower;
                    thrower = fighter;
                }
                if(delta == 2490368 || value == 2490368){
                    // The thrower's move data entry 4 gives the victim's reaction action (tagged into group
                    // 0x27) and its damage; entry 2 sets actionTimer2 to the same value on both
                    // fighters.
                    dataHandle = FrameData.getHandle(thrower.actionCode & 0xffff);
                    int entry = FrameData.findIndex(dataHandle, 4);
                    victim.actionCode = FrameData.read(dataHandle, entry) | 0x270000;
                    victim.damage = FrameData.read(dataHandle, entry + 1);
                    victim.actionTimer2 = FrameData.read(dataHandle, entry + 2);
                    thrower.actionTimer2 = victim.actionTimer2;
                }
            }else{
                // When exactly one fighter is in group 0x0F it becomes the thrower. When both are, the
                // clock's lowest bit decides, so the winner is effectively arbitrary.
                if(delta != 983040 && value == 983040 || delta == 983040 && value == 983040 && (System.currentTimeMillis() & 1L) == 0L){
                    Fighter fighter = victim;
                    victim = thrower;
                    thrower = fighter;
                }
                // Bit 0x400 marks the thrower as the side whose move wins the exchange and clears the same
                // bit on the victim.
                thrower.stateFlags |= 0x400;
                victim.stateFlags &= ~0x400;
                dataHandle = FrameData.getHandle(thrower.actionCode & 0xffff);
                int entry = FrameData.findIndex(dataHandle, 4);
                // The victim gets the reaction from the thrower's data tagged into group 0x10, together with its
                // damage.
                victim.actionCode = FrameData.read(dataHandle, entry) | 0x100000;
                victim.damage = FrameData.read(dataHandle, entry + 1);
            }
        }
        // While airborne (bit 0x20000000), the frame is held back so the animation cannot run past
        // the landing pose before ticksToLanding reaches zero.
        if((activeActor.stateFlags & 0x20000000) != 0){
            // Once falling, bit 0x400000 is cleared. While it is set, updateMotion gives an
            // airborne fighter only the wall check and skips the landing test.
            if(activeActor.velocityY < 0){
                activeActor.stateFlags &= ~0x400000;
            }
            // delta becomes the last frame the airborne part may reach (blendStop - ticksToLanding + 1).
            // The frame is only held once it has passed both that limit and blendEnd.
            if(((delta = activeActor.blendStop - activeActor.ticksToLanding + 1) <= 0 || activeActor.frame > delta) && activeActor.frame > activeActor.blendEnd){
                activeActor.frame--;
            }
        }
        // actionCode is one-shot: it is split into anim (low 16 bits), code (group byte) and
        // modifiers (top byte), applied to actionState and cleared below. Example: 0x01180005
        // gives group 24, anim 5 and modifiers 0x01000000.
        if((code = activeActor.actionCode) != 0){
            anim = code;
            modifiers = code;
            code &= 0xff0000;
            anim &= 0xffff;
            modifiers &= ~0xffffff;
            // The group number decides how the code enters actionState. Most groups replace it and
            // reset actionStep, so the state's step 0 runs in this same tick; others keep the step
            // or call a start helper. delta keeps the group number, which cases 4 to 6 test.
            switch(delta = code >> 16){
            case 0:
            case 3:
            case 7:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 17:
            case 25:
            case 26:
            case 27:
            case 29:
            case 30:
            case 33:
            case 34:
            case 35:
            case 36:
                activeActor.actionState = activeActor.actionCode;
                activeActor.actionStep = 0;
                break;

            // Group 1 replaces the state but keeps the current actionStep.
            case 1:
                activeActor.actionState = activeActor.actionCode;
                break;

            // These groups restart only when the code differs from the running state's group bits.
            // Re-sending a bare code of the same group, with anim and top byte zero, leaves the
            // state running.
            case 2:
            case 8:
            case 9:
            case 21:
            case 28:
            case 31:
            case 32:
            case 37:
                if((activeActor.actionState & 0xff0000) != activeActor.actionCode){
                    activeActor.actionState = activeActor.actionCode;
                    activeActor.actionStep = 0;
                }
                break;

            case 4:
            case 5:
            case 6:
                // Group 5 adds modifier bit 0x80000000 and group 6 adds bit 0x40000000; startJump
                // turns these into jumpDirection +1.0 and -1.0, and group 4 leaves jumpDirection
                // at 0.
                if(delta == 5){
                    modifiers |= 0x80000000;
                }
                if(delta == 6){
                    modifiers |= 0x40000000;
                }
                // Without flag 0x20000, jump groups fall back to the fighter's default jump
                // animation with a fixed airtime of 36 ticks, or 44 for characterId 1.
                if((activeActor.flags & 0x20000) == 0){
                    extra = activeActor.animIds[33];
                    activeActor.actionTimer = 36;
                    if(activeActor.characterId == 1){
                        activeActor.actionTimer = 44;
                    }
                    startJump();
                    break;
                }
                // With flag 0x20000 the code goes through startAttack, which records the state
                // unless bit 1 already marks an attack.
                startAttack();
                break;

            // These groups restart the state with stateTimer 1. Groups 15 and 16 are the thrower
            // and victim groups that the pair resolution above assigns.
            case 15:
            case 16:
            case 38:
            case 39:
                activeActor.actionState = activeActor.actionCode;
                activeActor.actionStep = 0;
                activeActor.stateTimer = 1;
                break;

            // Group 18 does nothing unless flag 0x20000 is set.
            case 18:
                if((activeActor.flags & 0x20000) != 0){
                    startAttack();
                }
                break;

            case 19:
                // With flag 0x20000 and actionStep below 2, group 19 starts animIds[44] so its
                // header supplies the blend values. The frame is kept but clamped below
                // blendStart, and actionTimer spans blendStart to blendStop plus 3. Example:
                // blendStart 10, blendStop 25 and frame 14 give frame 9 and actionTimer 18.
                extra = activeActor.animIds[44];
                if((activeActor.flags & 0x20000) != 0){
                    if(activeActor.actionStep < 2){
                        cursor = activeActor.frame;
                        anim = extra;
                        // cursor is also playScaled's read offset, so the frame is kept in a local
                        // across the call.
                        int savedCursor = cursor;
                        playAnimation();
                        cursor = savedCursor;
                        activeActor.flags &= ~8;
                        int lastBlend = activeActor.blendStart;
                        lastBlend--;
                        if(cursor > lastBlend){
                            cursor = lastBlend;
                        }
                        activeActor.frame = cursor;
                        value = activeActor.blendStop - activeActor.blendStart + 3;
                        activeActor.actionTimer = value;
                        // A code with anim 0 only records the state; a nonzero anim goes on to
                        // startAttack.
                        if((anim = activeActor.actionCode & 0xffff) == 0){
                            activeActor.actionState = activeActor.actionCode;
                            break;
                        }
                    }else
                    if(anim == 0){
                        break;
                    }
                    startAttack();
                    break;
                }
                // Without flag 0x20000, group 19 starts a jump with the decoded anim.
                startJump();
                break;

            case 20:
                // Group 20 applies only while tagFlag, read from section 2 of the current move's
                // header, is 0.
                if(activeActor.tagFlag == 0 && (activeActor.actionState & 0xff0000) != activeActor.actionCode){
                    activeActor.actionState = activeActor.actionCode;
                    activeActor.actionStep = 0;
                }
                break;

            case 22:
                // Group 22 adds its low 16 bits to hitCounter; step 2 of the group-24 state stops
                // counting holdTimer down once it is at most hitCounter * 3.
                activeActor.hitCounter += anim;
                break;

            case 23:
                // Group 23 arms chain slot anim when that slot holds an animation; the trigger
                // below then starts it when frame reaches chainFrame.
                if(activeActor.chainAnims[anim] != 0){
                    activeActor.chainSlot = anim;
                    activeActor.chainFrame = activeActor.chainFrames[anim];
                }
                break;

            case 24:
                // Group 24 restarts from step 0 unless it is already the running group. When it
                // is, a top byte of 1 adds to hitCounter, and any other top byte replaces the
                // state code without resetting the step.
                if((activeActor.actionState & 0xff0000) != 1572864){
                    activeActor.actionStep = 0;
                    activeActor.actionState = activeActor.actionCode;
                    break;
                }
                if((activeActor.actionCode & ~0xffffff) == 16777216){
                    activeActor.hitCounter += anim;
                    break;
                }
                activeActor.actionState = activeActor.actionCode;
                break;

            default:
                break;
            }
            // The code is consumed here, so it applies once; later actions must come through
            // queuedAction or a new actionCode.
            activeActor.actionCode = 0;
        }
        // Once frame reaches chainFrame, the slot's animation starts, or its close variant when
        // distance is at most 1.5 (98304). playScaled resets chainFrame to 0, so each arming fires
        // once, and a slot emptied by a newer animation just disarms.
        if(activeActor.chainFrame != 0 && activeActor.frame >= activeActor.chainFrame){
            if((anim = activeActor.chainAnims[activeActor.chainSlot]) != 0){
                if(activeActor.closeChainAnims[activeActor.chainSlot] != 0 && activeActor.distance <= 98304){
                    anim = activeActor.closeChainAnims[activeActor.chainSlot];
                }
                // Same id check as playAnimation: an id above 874 in its low 14 bits, or one
                // FrameData lacks, becomes animIds[1] with flags 2048 and GameEngine.status -1.
                // This path calls playScaled directly, so no pending yawStep is added to heading.
                if((0x3fff & anim) > 874 || anim != 0 && !FrameData.exists(anim)){
                    System.out.println("Warning: Trying to play unknown animation! (" + (anim & 0x3fff) + ")");
                    anim = activeActor.animIds[1];
                    activeActor.flags = 2048;
                    GameEngine.status = -1;
                }
                param = activeActor.flags;
                playScaled();
            } else{
                activeActor.chainFrame = 0;
            }
        }
        // Per-tick update of the running state. Nothing follows the switch, so break and return
        // both end the method. Steps advance through actionStep, and several steps can run in one
        // tick when each if falls through to the next.
        if((code = activeActor.actionState) != 0){
            anim = code;
            modifiers = code;
            code &= 0xff0000;
            anim &= 0xffff;
            modifiers &= ~0xffffff;
            switch(delta = code >> 16){
            case 0:
                // Group 0 plays the decoded anim once and ends when animHandle is -1, which
                // playScaled sets only when anim 0 clears the fighter.
                if(activeActor.actionStep == 0){
                    playAnimation();
                    activeActor.actionStep++;
                }
                if(activeActor.animHandle == -1){
                    activeActor.actionState = 0;
                }
                return;

            case 1:
                // Group 1 moves to animIds[1] unless it is already running. With flag 0x10 it goes
                // through animIds[26], reversed-scaled when coming from animIds[77], [82] or [3].
                // With 0x10 clear and flag 4 set nothing starts, and once moveId equals animIds[1]
                // the case only clears flag 0x4000.
                activeActor.flags &= ~0x4000;
                if((anim = activeActor.animIds[1]) != activeActor.moveId){
                    if((activeActor.flags & 0x10) != 0){
                        anim = activeActor.animIds[26];
                        if(activeActor.moveId != activeActor.animIds[77] && activeActor.moveId != activeActor.animIds[82]){
                            if(activeActor.moveId != activeActor.animIds[3]){
                                playAnimation();
                                break;
                            }
                            playReversedScaled();
                            break;
                        }
                        playReversedScaled();
                        break;
                    }
                    if((activeActor.flags & 4) == 0){
                        // Bit 0x4000 in scriptFlags selects fixed animation 161 as the transition. Flag
                        // 2 means a hold phase is running, so it is entered reversed.
                        if((activeActor.scriptFlags & 0x4000) == 0){
                            playAnimation();
                            break;
                        }
                        anim = 161;
                        if((activeActor.flags & 2) == 0){
                            playAnimation();
                            break;
                        }
                        playReversedScaled();
                    }
                }
                return;

            case 2:
                // Group 2 first waits for animIds[73]. While another move runs, chooseAnimation
                // either starts animIds[73] or turns a running counterpart into animIds[85], and
                // step 0 repeats next tick. Once it runs, step 1 waits for frame past windowEnd
                // and picks animIds[156] inside 3.0 (196608), or animIds[155] otherwise.
                if(activeActor.actionStep == 0){
                    code = activeActor.animIds[73];
                    anim = activeActor.animIds[85];
                    if(activeActor.moveId != code){
                        chooseAnimation();
                        break;
                    }
                    activeActor.actionStep++;
                }
                if(activeActor.actionStep == 1 && activeActor.frame > activeActor.windowEnd){
                    if(activeActor.distance < 196608){
                        anim = activeActor.animIds[156];
                    } else{
                        anim = activeActor.animIds[155];
                    }
                    playAnimation();
                }
                return;

            case 3:
                code = activeActor.animIds[74];
                anim = activeActor.animIds[86];
                // Group 3 ends once flags has bits 0x1000, 0x400 and 0x20 with 0x10 clear (0x1430
                // masked equals 0x1420); until then chooseAnimation drives animIds[74] or
                // animIds[86].
                if((value = activeActor.flags & 0x1430) != 5152){
                    chooseAnimation();
                    break;
                }
                activeActor.actionState = 0;
                return;

            case 4:
                // Groups 4, 5, 6, 18 and 19 share updateJump, which reads the anim and modifiers
                // decoded from actionState above.
                updateJump();
                return;

            case 5:
                updateJump();
                return;

            case 6:
                updateJump();
                return;

            case 7:
                // Group 7 moves to animIds[2]. With flag 0x10 clear it starts animIds[3]
                // (reversed-scaled from animIds[26]) and then runs adjustDelay. With 0x10 and flag
                // 4 clear it starts animIds[2], or 164 under scriptFlags bit 0x4000 (reversed
                // while flag 2 holds). With 0x10 and flag 4 it runs only adjustDelay.
                activeActor.flags &= ~0x4000;
                anim = activeActor.animIds[2];
                if(activeActor.moveId != anim){
                    if(((value = activeActor.flags) & 0x10) == 0){
                        anim = activeActor.animIds[3];
                        if(activeActor.moveId == activeActor.animIds[26]){
                            playReversedScaled();
                        } else{
                            playAnimation();
                        }
                    } else
                    if((value & 4) == 0){
                        if((activeActor.scriptFlags & 0x4000) == 0){
                            playAnimation();
                            break;
                        }
                        anim = 164;
                        if((activeActor.flags & 2) == 0){
                            playAnimation();
                            break;
                        }
                        playReversedScaled();
                        break;
                    }
                    adjustDelay();
                }
                return;

            case 8:
                // Group 8 starts animIds[23]. Step 1 runs in the same tick while frame is still 1
                // (0 for an empty id), so bit 1 is set; startAttack then refuses new attacks until
                // the phase machine in updateMotion clears the bit at strikeEnd.
                if(activeActor.actionStep == 0){
                    anim = activeActor.animIds[23];
                    playAnimation();
                    activeActor.actionStep++;
                }
                if(activeActor.actionStep == 1){
                    if(activeActor.frame < 4){
                        activeActor.flags |= 1;
                    }
                    activeActor.actionStep++;
                }
                if(activeActor.animHandle == -1){
                    activeActor.actionState = 0;
                }
                return;

            case 9:
                // Group 9 starts animIds[32] and sets bit 1 directly.
                if(activeActor.actionStep == 0){
                    anim = activeActor.animIds[32];
                    playAnimation();
                    activeActor.flags |= 1;
                    activeActor.actionStep++;
                }
                if(activeActor.animHandle == -1){
                    activeActor.actionState = 0;
                }
                return;

            case 10:
                // Group 10 heads for animation 159. Under the stance bit, nothing starts while
                // frame is still inside the window. Without it, a running animIds[26], [85] or
                // [86] inside its window is rescaled into 166, and anything else starts 159. With
                // flag 0x10, 166 is entered reversed-scaled from 165, animIds[3], [77] or [82]
                // inside the window, or started fresh.
                anim = 159;
                if((activeActor.flags & 0x10) == 0){
                    // With stance bit 0x4000, flag 0x4000 is set and the transition waits for
                    // nextAnim (the next-animation id) to clear.
                    if((activeActor.scriptFlags & 0x4000) != 0){
                        activeActor.flags |= 0x4000;
                        if(activeActor.nextAnim != 0){
                            return;
                        }
                        if(activeActor.windowEnd >= activeActor.frame){
                            break;
                        }
                    } else
                    if(activeActor.windowEnd >= activeActor.frame && (activeActor.moveId == activeActor.animIds[26] || activeActor.moveId == activeActor.animIds[85] || activeActor.moveId == activeActor.animIds[86])){
                        anim = 166;
                        scaleFrames();
                        break;
                    }
                } else{
                    anim = 166;
                    if(activeActor.windowEnd >= activeActor.frame && (activeActor.moveId == 165 || activeActor.moveId == activeActor.animIds[3] || activeActor.moveId == activeActor.animIds[77] || activeActor.moveId == activeActor.animIds[82])){
                        playReversedScaled();
                        break;
                    }
                }
                playAnimation();
                return;

            case 11:
                // Group 11 mirrors group 10 with 162 as the target and 165 as the rescale target,
                // with the flag-0x10 test inverted; its counterpart sets are animIds[3]/[82], and
                // 166 with animIds[26]/[85]/[86].
                anim = 162;
                if((activeActor.flags & 0x10) != 0){
                    if((activeActor.scriptFlags & 0x4000) != 0){
                        activeActor.flags |= 0x4000;
                        if(activeActor.nextAnim != 0){
                            return;
                        }
                        if(activeActor.windowEnd >= activeActor.frame){
                            break;
                        }
                    } else
                    if(activeActor.windowEnd >= activeActor.frame && (activeActor.moveId == activeActor.animIds[3] || activeActor.moveId == activeActor.animIds[82])){
                        anim = 165;
                        scaleFrames();
                        break;
                    }
                } else{
                    anim = 165;
                    if(activeActor.windowEnd >= activeActor.frame && ((value = activeActor.moveId) == 166 || value == activeActor.animIds[26] || value == activeActor.animIds[85] || value == activeActor.animIds[86])){
                        playReversedScaled();
                        break;
                    }
                }
                playAnimation();
                return;

            case 12:
                // spin grows by GameEngine.knockSpin every tick of this state; updateMotion scales
                // friction by 1 + spin.
                activeActor.spin += GameEngine.knockSpin;
                // Step 0 starts the move through setupAnimation, which also turns toward
                // facingTarget, and sets knock-back and recoil velocities from the pivot vector.
                // holdTimer is shortened by the strike length and floored at 0 (value ^= value).
                // Example: holdTimer 20, strikeStart 5 and strikeEnd 12 give 13.
                if(activeActor.actionStep == 0){
                    activeActor.stateFlags |= 0x800000;
                    setupAnimation();
                    activeActor.stateFlags |= 0x10000000;
                    activeActor.lockTimer = 4;
                    activeActor.velocityX = mulFixed(activeActor.pivotX, GameEngine.knockScale);
                    activeActor.velocityZ = mulFixed(activeActor.pivotZ, GameEngine.knockScale);
                    activeActor.recoilX = mulFixed(activeActor.pivotX, GameEngine.knockRecoilScale);
                    activeActor.recoilZ = mulFixed(activeActor.pivotZ, GameEngine.knockRecoilScale);
                    if((value = activeActor.holdTimer - activeActor.strikeEnd + activeActor.strikeStart) < 0){
                        value ^= value;
                    }
                    activeActor.holdTimer = value;
                    activeActor.actionStep++;
                }
                if(activeActor.actionStep == 1){
                    // Step 1 waits for the frame before strikeStart.
                    if(activeActor.frame < activeActor.strikeStart - 1){
                        return;
                    }
                    activeActor.actionStep++;
                }
                if(activeActor.actionStep == 2){
                    // Step 2 pins frame just before strikeStart while health is gone or holdTimer
                    // is still counting down. It then drops flags 0x400000 and stateFlags 0x800000
                    // and 0x10000000 (cleared through mask 0xefffffff).
                    if(activeActor.health <= 0){
                        activeActor.frame = activeActor.strikeStart - 1;
                        break;
                    }
                    if(activeActor.holdTimer > 0){
                        activeActor.holdTimer--;
                        activeActor.frame = activeActor.strikeStart - 1;
                        break;
                    }
                    activeActor.flags &= ~0x400000;
                    activeActor.stateFlags &= ~0x800000;
                    activeActor.stateFlags &= 0xefffffff;
                    activeActor.actionStep++;
                }
                // Step 3 ends the state at the frame before strikeEnd.
                if(activeActor.actionStep == 3 && activeActor.frame >= activeActor.strikeEnd - 1){
                    activeActor.actionState = 0;
                }
                return;

            case 13:
                // With blendStop 1 the launch steps are skipped: the fighter goes straight to step
                // 4, or ends at once under flags 0x10000. A top byte of 1 starts at step 3.
                // Otherwise step 1 runs with stateFlags 0x800000, which enables updateMotion's
                // turn of at most 546 units a tick.
                if(activeActor.actionStep == 0){
                    activeActor.stateFlags |= 0x10000000;
                    activeActor.lockTimer = 4;
                    setupAnimation();
                    if(activeActor.blendStop == 1){
                        activeActor.flags &= ~8;
                        activeActor.stateFlags &= ~0x800000;
                        if((activeActor.flags & 0x10000) != 0){
                            activeActor.stateFlags &= 0xefffffff;
                            activeActor.actionState = 0;
                            break;
                        }
                        activeActor.actionStep = 4;
                    } else
                    if((activeActor.actionState & ~0xffffff) == 16777216){
                        activeActor.actionStep = 3;
                    } else{
                        activeActor.stateFlags |= 0x800000;
                        activeActor.actionStep = 1;
                    }
                }
                if(activeActor.actionStep == 1){
                    // Step 1 launches at blendStart with the pivot vector as velocity and enters
                    // the airborne state; step 2 waits for landing and then moves frame forward to
                    // blendStop.
                    if(activeActor.frame < activeActor.blendStart){
                        return;
                    }
                    activeActor.velocityX = activeActor.pivotX;
                    activeActor.velocityY = activeActor.pivotY;
                    activeActor.velocityZ = activeActor.pivotZ;
                    resetAnimBase();
                    activeActor.stateFlags |= 0x400000;
                    activeActor.actionStep = 2;
                }
                if(activeActor.actionStep == 2){
                    if((activeActor.stateFlags & 0x20000000) != 0){
                        return;
                    }
                    if(activeActor.frame <= activeActor.blendStop){
                        activeActor.frame = activeActor.blendStop;
                    }
                }
                // Step 2, and step 3 once frame reaches blendStop, clear the hit bits and move to
                // step 4, or end at once under flags 0x10000. Step 4 holds frame at windowEnd and
                // queues group 24 (1572864), which starts as a new state on the next tick.
                if(activeActor.actionStep != 3 || activeActor.frame >= activeActor.blendStop){
                    if(activeActor.actionStep == 2 || activeActor.actionStep == 3){
                        activeActor.flags &= ~8;
                        activeActor.stateFlags &= ~0x800000;
                        if((activeActor.flags & 0x10000) != 0){
                            activeActor.stateFlags &= 0xefffffff;
                            activeActor.actionState = 0;
                            break;
                        }
                        activeActor.actionStep = 4;
                    }
                    if(activeActor.actionStep == 4 && activeActor.frame > activeActor.windowEnd){
                        activeActor.frame = activeActor.windowEnd;
                        activeActor.queuedAction = 1572864;
                    }
                }
                return;

            case 14:
                // Group 14 adds GameEngine.blowSpin each tick and sets velocities in step 0 as
                // group 12 does, but without setupAnimation's turn.
                activeActor.spin += GameEngine.blowSpin;
                if(activeActor.actionStep == 0){
                    activeActor.stateFlags |= 0x10000000;
                    activeActor.velocityX = mulFixed(activeActor.pivotX, GameEngine.blowScale);
                    activeActor.velocityZ = mulFixed(activeActor.pivotZ, GameEngine.blowScale);
                    activeActor.recoilX = mulFixed(activeActor.pivotX, GameEngine.blowRecoilScale);
                    activeActor.recoilZ = mulFixed(activeActor.pivotZ, GameEngine.blowRecoilScale);
                    if(anim != 0){
                        playAnimation();
                    }
                    activeActor.actionStep++;
                }
                // holdTimer times the whole state: it ends at 0, and frame stays before
                // strikeStart while more than strikeEnd - strikeStart + 1 ticks remain. Example:
                // with strikeStart 5, strikeEnd 12 and holdTimer 20, frame is pinned until the
                // timer has counted down to 8, and the last 8 ticks play out.
                activeActor.holdTimer--;
                if(activeActor.holdTimer <= 0){
                    activeActor.stateFlags &= 0xefffffff;
                    activeActor.actionState = 0;
                    break;
                }
                value = activeActor.strikeStart - 1;
                if((delta = activeActor.holdTimer - activeActor.strikeEnd + value) > 0){
                    activeActor.frame = value;
                }
                return;

            case 15:
                // Group 15 (the thrower side of a group-0x0F pair): step 0 starts the move, stops
                // the fighter and leaves for this tick.
                if((value = activeActor.actionStep) == 0){
                    playAnimation();
                    activeActor.velocityX = 0;
                    activeActor.velocityY = 0;
                    activeActor.velocityZ = 0;
                    activeActor.actionStep++;
                    break;
                }
                if(value == 1){
                    // Step 1: while the hold phase keeps flag 2 set, the fighter closes half the
                    // remaining world gap to the opponent each tick (32768 is 0.5, so a gap of 2.0
                    // becomes 1.0, then 0.5). When the hold ends it snaps to the opponent's
                    // position, ground height and heading.
                    if((activeActor.flags & 2) != 0){
                        activeActor.worldX += mulFixed(32768, dummyActor.worldX - activeActor.worldX);
                        activeActor.worldZ += mulFixed(32768, dummyActor.worldZ - activeActor.worldZ);
                        break;
                    }
                    activeActor.worldX = dummyActor.worldX;
                    activeActor.groundY = dummyActor.groundY;
                    activeActor.worldZ = dummyActor.worldZ;
                    activeActor.heading = dummyActor.heading;
                    delta = GameEngine.gameFlags;
                    activeActor.actionStep++;
                }
                // value still holds the step from the start of this tick, so step 2 is checked
                // next tick. Past windowEnd, without flag 0x8000 the fighter applies yawStep to
                // heading, clears flag 0x40 and returns to animIds[1]; with it, frame holds at
                // windowEnd, holdTimer becomes 2 and group 24 is queued. Either way the state
                // ends.
                if(value == 2 && activeActor.frame > activeActor.windowEnd){
                    if((activeActor.flags & 0x8000) == 0){
                        activeActor.heading = activeActor.heading + activeActor.yawStep & 0xffff;
                        activeActor.flags &= ~0x40;
                        anim = activeActor.animIds[1];
                        playAnimation();
                    } else{
                        activeActor.frame = activeActor.windowEnd;
                        activeActor.holdTimer = 2;
                        activeActor.queuedAction = 1572864;
                    }
                    activeActor.actionState = 0;
                }
                return;

            case 16:
                // Group 16 (the victim side) ends as soon as the opponent has flag 0x800000,
                // queueing group 1 (65536).
                if((dummyActor.flags & 0x800000) != 0){
                    activeActor.stateFlags &= 0xefffffff;
                    activeActor.queuedAction = 65536;
                    break;
                }
                if(activeActor.actionStep == 0){
                    activeActor.flags &= ~0x100;
                    activeActor.stateFlags &= ~0x200000;
                    // The victim takes the opponent's flags bit 0x100, shifted up 13 bits to
                    // 0x200000, XORed with the opponent's stateFlags bit 0x200000. playScaled uses
                    // the same pair, toggling stateFlags 0x200000 when flags has 0x100.
                    if(((dummyActor.flags << 13 ^ dummyActor.stateFlags) & 0x200000) != 0){
                        activeActor.stateFlags |= 0x200000;
                    }
                    setupAnimation();
                    activeActor.stateFlags |= 0x10000000;
                    activeActor.velocityX = 0;
                    activeActor.velocityY = 0;
                    activeActor.velocityZ = 0;
                    activeActor.actionStep++;
                }
                // Step 1 only uses up one tick.
                if(activeActor.actionStep == 1){
                    activeActor.actionStep++;
                }
                if(activeActor.actionStep == 2){
                    // Step 2 waits for blendStop and then clears bit 0x400000.
                    value = activeActor.blendStop;
                    if(activeActor.frame < value){
                        return;
                    }
                    activeActor.stateFlags &= ~0x400000;
                    activeActor.actionStep++;
                }
                if(activeActor.actionStep == 3){
                    // Step 3 holds frame at blendStop while airborne. Damage applies only while
                    // roundTime is positive and neither fighter has bit 0x8000000, the bit set
                    // when health reaches 0 or a wall is touched; TrackData.advanceTrack runs
                    // before health drops.
                    if((activeActor.stateFlags & 0x20000000) != 0){
                        activeActor.frame = activeActor.blendStop;
                        break;
                    }
                    activeActor.stateFlags &= ~0x800000;
                    activeActor.flags &= ~8;
                    if(GameEngine.roundTime > 0 && (activeActor.stateFlags & 0x8000000) == 0 && (dummyActor.stateFlags & 0x8000000) == 0){
                        TrackData.advanceTrack(activeActor.playerIndex);
                        value = activeActor.damage;
                        activeActor.health -= value;
                        if(activeActor.health <= 0){
                            activeActor.stateFlags |= 0x8000000;
                        }
                    }
                    activeActor.holdTimer = value;
                    // Without flag 0x8000, health of 0 or more releases the fighter. Below 0 it
                    // queues 1507329 (group 23 with slot 1) when chainAnims[1] is set, or
                    // otherwise animIds[54] in group 13 (851968).
                    if((activeActor.flags & 0x8000) == 0){
                        if(activeActor.health >= 0){
                            activeActor.stateFlags &= 0xefffffff;
                            activeActor.actionState = 0;
                            break;
                        }
                        value = activeActor.chainAnims[1];
                        if(activeActor.chainAnims[1] != 0){
                            activeActor.queuedAction = 1507329;
                        } else{
                            activeActor.queuedAction = activeActor.animIds[54] + 851968;
                        }
                    }
                    activeActor.actionStep++;
                }
                // Step 4 holds frame at windowEnd and queues group 24 each tick until that state
                // takes over.
                if(activeActor.actionStep == 4 && activeActor.frame >= activeActor.windowEnd){
                    activeActor.frame = activeActor.windowEnd;
                    activeActor.queuedAction = 1572864;
                }
                return;

            case 17:
                // Groups 17, 25, 26 and 27 go through updateAction, with code as the fresh-start
                // id and anim as the counterpart id.
                code = activeActor.animIds[2];
                anim = activeActor.animIds[77];
                updateAction();
                return;

            case 18:
                updateJump();
                return;

            case 19:
                updateJump();
                return;

            case 20:
                // Group 20 starts animation 55 and syncs its frame to the opponent: delta = 6 -
                // opponent holdFrames + opponent frame, capped at 5 and used only above 1.
                // Example: holdFrames 10 and frame 7 give frame 3.
                if(activeActor.actionStep == 0){
                    anim = 55;
                    playAnimation();
                    if((delta = 6 - dummyActor.holdFrames + dummyActor.frame) > 5){
                        activeActor.frame = 5;
                    } else
                    if(delta > 1){
                        activeActor.frame = delta;
                    }
                    activeActor.actionStep++;
                }
                if(activeActor.actionStep == 1){
                    if(activeActor.frame < 5){
                        return;
                    }
                    activeActor.actionStep++;
                }
                // From step 2 on, frame holds at 5 while the opponent has flag 0x2000.
                if(activeActor.actionStep > 1 && (dummyActor.flags & 0x2000) != 0){
                    activeActor.frame = 5;
                }
                return;

            case 21:
                if(activeActor.actionStep == 0){
                    anim = activeActor.animIds[79];
                    playAnimation();
                    activeActor.actionStep++;
                }
                if(activeActor.animHandle == -1){
                    activeActor.actionState = 0;
                }
                return;

            // Groups 22 and 23 do all their work in the dispatch above.
            case 22:
                return;

            case 23:
                return;

            case 24:
                // Step 0 clears hitCounter and sets flags 0x4000000. Step 1 waits for windowEnd
                // and picks animIds[134] when holdTimer is above 3, else animIds[133]; with flag
                // 0x400 or no health left it goes to the frozen step 5 instead.
                if(activeActor.actionStep == 0){
                    activeActor.hitCounter = 0;
                    activeActor.flags |= 0x4000000;
                    activeActor.actionStep++;
                }
                if(activeActor.actionStep == 1){
                    if(activeActor.frame < activeActor.windowEnd){
                        return;
                    }
                    if((activeActor.flags & 0x400) == 0 && activeActor.health > 0){
                        if(activeActor.holdTimer > 3){
                            anim = activeActor.animIds[134];
                        } else{
                            anim = activeActor.animIds[133];
                        }
                        playAnimation();
                        activeActor.actionStep++;
                    } else{
                        activeActor.actionStep = 5;
                    }
                }
                if(activeActor.actionStep == 2){
                    // Step 2 counts holdTimer down while health remains and holdTimer exceeds
                    // hitCounter * 3, so each unit of hitCounter saves 3 ticks. Example: holdTimer
                    // 30 and hitCounter 4 stop the countdown at 12, after 18 ticks.
                    if(activeActor.holdTimer > 0){
                        if(activeActor.health > 0){
                            if(activeActor.holdTimer > activeActor.hitCounter * 3){
                                activeActor.holdTimer--;
                                break;
                            }
                        } else{
                            activeActor.actionStep = 5;
                        }
                    }
                    if(activeActor.actionStep == 2){
                        activeActor.holdTimer = 0;
                        activeActor.stateFlags &= 0xefffffff;
                        activeActor.stateTimer = 0;
                        activeActor.actionStep++;
                    }
                }
                if(activeActor.actionStep == 3){
                    // Step 3 waits 20 ticks unless actionState carries a top byte. Because &&
                    // short-circuits, value keeps stateTimer once it reaches 20 and the switch
                    // takes default; a top byte of 3 to 8 picks its branch only when it is present
                    // while stateTimer is below 20.
                    if((value = activeActor.stateTimer) < 20 && (value = activeActor.actionState & ~0xffffff) == 0){
                        return;
                    }
                    activeActor.actionStep++;
                    // Leaving step 3 clears stateFlags 0x200000.
                    activeActor.stateFlags &= ~0x200000;
                    switch(value){
                    // Each branch picks one of two animations by abilityFlags bit 0x40000000,
                    // which updateMotion computes.
                    case 50331648:
                        if((activeActor.abilityFlags & 0x40000000) != 0){
                            anim = activeActor.animIds[64];
                        } else{
                            anim = activeActor.animIds[63];
                        }
                        playAnimation();
                        break;

                    case 67108864:
                        {
                            // pick the fall direction with the most room left in the ring
                            int sinValue = Trig.sin(activeActor.heading);
                            int cosValue = Trig.cos(activeActor.heading);
                            // param, and extra below, start at 655360000 (10000.0), the value kept
                            // for a direction whose probe leaves the ring. The probe shifts parts
                            // 1 and 12 one unit along the direction; if any coordinate's magnitude
                            // plus 0.2 (13107) exceeds 7.0 (458752) the value stays, otherwise it
                            // becomes the shifted part 0's distance from the ring centre.
                            param = 655360000;
                            delta = activeActor.partX[1] + cosValue;
                            value = activeActor.partZ[1] + sinValue;
                            int spread;
                            if((spread = delta) < 0){
                                spread = -spread;
                            }
                            spread += 13107;
                            if(spread <= 458752){
                                if((spread = value) < 0){
                                    spread = -spread;
                                }
                                spread += 13107;
                            }
                            if(spread <= 458752){
                                delta = activeActor.partX[12] + cosValue;
                                value = activeActor.partZ[12] + sinValue;
                                int footSpread;
                                if((footSpread = delta) < 0){
                                    footSpread = -footSpread;
                                }
                                footSpread += 13107;
                                if(footSpread <= 458752){
                                    if((footSpread = value) < 0){
                                        footSpread = -footSpread;
                                    }
                                    footSpread += 13107;
                                }
                                if(footSpread <= 458752){
                                    delta = activeActor.partX[0] + cosValue;
                                    value = activeActor.partZ[0] + sinValue;
                                    param = Trig.sqrt(mulFixed(delta, delta) + mulFixed(value, value));
                                }
                            }
                            // The same probe runs in the opposite direction, into extra.
                            cosValue = -cosValue;
                            sinValue = -sinValue;
                            extra = 655360000;
                            delta = activeActor.partX[1] + cosValue;
                            value = activeActor.partZ[1] + sinValue;
                            int backSpread;
                            if((backSpread = delta) < 0){
                                backSpread = -backSpread;
                            }
                            backSpread += 13107;
                            if(backSpread <= 458752){
                                if((backSpread = value) < 0){
                                    backSpread = -backSpread;
                                }
                                backSpread += 13107;
                            }
                            if(backSpread <= 458752){
                                delta = activeActor.partX[12] + cosValue;
                                value = activeActor.partZ[12] + sinValue;
                                int backFootSpread;
                                if((backFootSpread = delta) < 0){
                                    backFootSpread = -backFootSpread;
                                }
                                backFootSpread += 13107;
                                if(backFootSpread <= 458752){
                                    if((backFootSpread = value) < 0){
                                        backFootSpread = -backFootSpread;
                                    }
                                    backFootSpread += 13107;
                                }
                                if(backFootSpread <= 458752){
                                    delta = activeActor.partX[0] + cosValue;
                                    value = activeActor.partZ[0] + sinValue;
                                    extra = Trig.sqrt(mulFixed(delta, delta) + mulFixed(value, value));
                                }
                            }
                            // The direction whose shifted centre is nearer the ring centre wins:
                            // animIds[59]/[60] for the forward probe, animIds[57]/[58] for the
                            // backward one. If the winner still holds 10000.0, both probes left
                            // the ring and animIds[55]/[56] is used.
                            if(extra >= param){
                                if(param >= 655360000){
                                    if((activeActor.abilityFlags & 0x40000000) != 0){
                                        anim = activeActor.animIds[56];
                                    } else{
                                        anim = activeActor.animIds[55];
                                    }
                                } else
                                if((activeActor.abilityFlags & 0x40000000) == 0){
                                    anim = activeActor.animIds[59];
                                } else{
                                    anim = activeActor.animIds[60];
                                }
                            } else
                            if(extra >= 655360000){
                                if((activeActor.abilityFlags & 0x40000000) != 0){
                                    anim = activeActor.animIds[56];
                                } else{
                                    anim = activeActor.animIds[55];
                                }
                            } else
                            if((activeActor.abilityFlags & 0x40000000) == 0){
                                anim = activeActor.animIds[57];
                            } else{
                                anim = activeActor.animIds[58];
                            }
                            playAnimation();
                            break;
                        }

                    case 83886080:
                        // Top bytes 5 and 6 choose by the behind bit and by distance at most 1.5
                        // (98304).
                        if((activeActor.abilityFlags & 0x40000000) != 0){
                            if(activeActor.distance <= 98304){
                                anim = activeActor.animIds[72];
                            } else{
                                anim = activeActor.animIds[71];
                            }
                        } else
                        if(activeActor.distance <= 98304){
                            anim = activeActor.animIds[70];
                        } else{
                            anim = activeActor.animIds[69];
                        }
                        playAnimation();
                        break;

                    case 100663296:
                        if((activeActor.abilityFlags & 0x40000000) != 0){
                            if(activeActor.distance <= 98304){
                                anim = activeActor.animIds[68];
                            } else{
                                anim = activeActor.animIds[67];
                            }
                        } else
                        if(activeActor.distance <= 98304){
                            anim = activeActor.animIds[66];
                        } else{
                            anim = activeActor.animIds[65];
                        }
                        playAnimation();
                        break;

                    case 117440512:
                        // The back roll is only taken when the room behind (wallDistanceBack) is at least
                        // 1.6 (104858). The front roll needs 2.6 ahead (170394).
                        if((activeActor.abilityFlags & 0x40000000) == 0 && activeActor.wallDistanceBack >= 104858){
                            anim = activeActor.animIds[62];
                        } else
                        if((activeActor.abilityFlags & 0x40000000) != 0){
                            anim = activeActor.animIds[56];
                        } else{
                            anim = activeActor.animIds[55];
                        }
                        playAnimation();
                        break;

                    case 134217728:
                        if((activeActor.abilityFlags & 0x40000000) != 0 && activeActor.wallDistanceFront >= 170394){
                            anim = activeActor.animIds[61];
                        } else
                        if((activeActor.abilityFlags & 0x40000000) != 0){
                            anim = activeActor.animIds[56];
                        } else{
                            anim = activeActor.animIds[55];
                        }
                        playAnimation();
                        break;

                    default:
                        if((activeActor.abilityFlags & 0x40000000) != 0){
                            anim = activeActor.animIds[56];
                        } else{
                            anim = activeActor.animIds[55];
                        }
                        playAnimation();
                        break;
                    }
                }
                // Step 4 ends the state once flag 4 is set, which the phase machine in
                // updateMotion does at the new animation's strikeStart.
                if(activeActor.actionStep == 4 && (activeActor.flags & 4) != 0){
                    activeActor.actionState = 0;
                }
                // Step 5 keeps frame at windowEnd; nothing in this case leaves it.
                if(activeActor.actionStep == 5){
                    activeActor.frame = activeActor.windowEnd;
                }
                return;

            case 25:
                code = activeActor.animIds[80];
                anim = activeActor.animIds[77];
                // Group 25 ends once flags has all of 0x1000, 0x200, 0x20 and 0x10 (4656 is
                // 0x1230); group 26 below needs all of 0x1430 (5168).
                if((activeActor.flags & 0x1230) == 4656){
                    activeActor.actionState = 0;
                    break;
                }
                updateAction();
                return;

            case 26:
                code = activeActor.animIds[81];
                anim = activeActor.animIds[82];
                if((activeActor.flags & 0x1430) == 5168){
                    activeActor.actionState = 0;
                    break;
                }
                updateAction();
                return;

            case 27:
                code = activeActor.animIds[2];
                anim = activeActor.animIds[82];
                updateAction();
                return;

            case 28:
                // Groups 28, 31 and 32 are one-shot plays of animIds[112], [113] and [114] that
                // end when animHandle is -1.
                if(activeActor.actionStep == 0){
                    anim = activeActor.animIds[112];
                    playAnimation();
                    activeActor.actionStep++;
                }
                if(activeActor.animHandle == -1){
                    activeActor.actionState = 0;
                }
                return;

            case 29:
                // Groups 29 and 30 start animIds[1] fresh, or turn a running counterpart into
                // animIds[85] or [86].
                code = activeActor.animIds[1];
                anim = activeActor.animIds[85];
                chooseAnimation();
                return;

            case 30:
                code = activeActor.animIds[1];
                anim = activeActor.animIds[86];
                chooseAnimation();
                return;

            case 31:
                if(activeActor.actionStep == 0){
                    anim = activeActor.animIds[113];
                    playAnimation();
                    activeActor.actionStep++;
                }
                if(activeActor.animHandle == -1){
                    activeActor.actionState = 0;
                }
                return;

            case 32:
                if(activeActor.actionStep == 0){
                    anim = activeActor.animIds[114];
                    playAnimation();
                    activeActor.actionStep++;
                }
                if(activeActor.animHandle == -1){
                    activeActor.actionState = 0;
                }
                return;

            case 33:
                // When the new header's flags include 0x10000000, the previous frame number is
                // kept, so the new animation goes on from the same point.
                if(activeActor.actionStep == 0){
                    code = activeActor.frame;
                    playAnimation();
                    if((activeActor.flags & 0x10000000) != 0){
                        activeActor.frame = code;
                    }
                    activeActor.actionStep++;
                }
                if(activeActor.animHandle == -1){
                    activeActor.actionState = 0;
                }
                return;

            case 34:
                // Group 34 records the opponent's part-0 position as the target. At blendStart it
                // moves the target back by the kick offset rotated by heading and computes a
                // ballistic launch over flightTicks ticks.
                if(activeActor.actionStep == 0){
                    playAnimation();
                    activeActor.grabX = dummyActor.partX[0];
                    activeActor.grabZ = dummyActor.partZ[0];
                    activeActor.actionStep++;
                }
                if(activeActor.actionStep == 1){
                    if(activeActor.frame < activeActor.blendStart){
                        return;
                    }
                    int sinValue = Trig.sin(activeActor.heading);
                    int cosValue = Trig.cos(activeActor.heading);
                    activeActor.grabX -= mulFixed(cosValue, activeActor.kickX) - mulFixed(sinValue, activeActor.kickZ);
                    activeActor.grabZ -= mulFixed(sinValue, activeActor.kickX) + mulFixed(cosValue, activeActor.kickZ);
                    // extra is the flight time in ticks, in 16.16; flightTicks holds that tick count.
                    extra = activeActor.flightTicks << 16;
                    if((work = mulFixed(activeActor.pitchBias, GameEngine.gravity)) < 0){
                        work = -work;
                    }
                    activeActor.velocityY2 = -work;
                    // The vertical speed reaches landHeight at flight end: (g - lift) * (t+1) / 2 plus
                    // the height gap / t.
                    work = mulFixed(GameEngine.gravity - work, 65536 + extra);
                    work = mulFixed(32768, work);
                    int lift = divFixed(activeActor.landHeight - activeActor.baseY[0], extra);
                    activeActor.velocityY = lift + work;
                    delta = activeActor.partX[0];
                    work = activeActor.grabX - delta;
                    delta = activeActor.partZ[0];
                    other = activeActor.grabZ - delta;
                    // Horizontal speed covers the gap in flightTicks ticks: a gap of 3.0 over 10
                    // ticks gives velocityX 0.3 (19660).
                    activeActor.velocityX = divFixed(work, extra);
                    value = divFixed(other, extra);
                    activeActor.velocityZ = value;
                    resetAnimBase();
                    activeActor.stateFlags |= 0x400000;
                    activeActor.flags |= 8;
                    activeActor.stateTimer = 0;
                    activeActor.actionStep++;
                }
                if(activeActor.actionStep == 2){
                    // Step 2 adds a further fall of gravity * pitchBias each tick while airborne,
                    // and stops the fighter and ends the state when it lands.
                    if((activeActor.stateFlags & 0x20000000) != 0){
                        activeActor.velocityY -= mulFixed(GameEngine.gravity, activeActor.pitchBias);
                        break;
                    }
                    activeActor.flags &= ~8;
                    activeActor.velocityX = 0;
                    activeActor.velocityY = 0;
                    activeActor.velocityZ = 0;
                    activeActor.actionState = 0;
                }
                return;

            case 35:
                // Group 35 runs the animation backwards. Frame was already advanced by 1 at the
                // top, so the net step is one frame back per tick, or two while the timers are
                // frozen. Bit 1 drops once frame reaches fadeFrame, and at 0 the animation is
                // cleared.
                activeActor.frame -= 2;
                if(activeActor.frame > 0){
                    if(activeActor.frame <= activeActor.fadeFrame){
                        activeActor.flags &= ~1;
                    }
                    break;
                }
                anim = 0;
                playAnimation();
                activeActor.actionState = 0;
                return;

            case 36:
                // Step 0 starts the move and records the opponent's part-0 position; step 1 waits
                // for frame to reach gate.
                if(activeActor.actionStep == 0){
                    playAnimation();
                    activeActor.grabX = dummyActor.partX[0];
                    activeActor.grabZ = dummyActor.partZ[0];
                    activeActor.actionStep++;
                    break;
                }
                if(activeActor.actionStep == 1){
                    if(activeActor.frame < activeActor.gate){
                        return;
                    }
                    // A targetAngle of 0 is bumped to 1 because aimAngle 0 means no override in
                    // updateMotion.
                    if((param = activeActor.targetAngle) == 0){
                        param++;
                    }
                    // The gap to the recorded point is capped at actionTimer2 by scaling both
                    // axes, so a 4.0 gap with a 2.0 cap scales by 0.5. After the kick offset,
                    // rotated by the aim angle, is removed, the gap is split over the frames up to
                    // holdFrames, so grabX/grabZ now hold a per-tick step. Example: holdFrames 12
                    // at frame 8 gives 5 steps.
                    delta = activeActor.grabX - activeActor.partX[0];
                    value = activeActor.grabZ - activeActor.partZ[0];
                    int length = Trig.sqrt(mulFixed(delta, delta) + mulFixed(value, value));
                    if(length > activeActor.actionTimer2){
                        delta = mulFixed(extra = divFixed(activeActor.actionTimer2, length), delta);
                        value = mulFixed(extra, value);
                    }
                    int sinValue = Trig.sin(param);
                    int cosValue = Trig.cos(param);
                    delta -= mulFixed(cosValue, activeActor.kickX) - mulFixed(sinValue, activeActor.kickZ);
                    value -= mulFixed(sinValue, activeActor.kickX) + mulFixed(cosValue, activeActor.kickZ);
                    work = (activeActor.holdFrames - activeActor.frame + 1) << 16;
                    activeActor.grabX = divFixed(delta, work);
                    activeActor.grabZ = divFixed(value, work);
                    activeActor.aimAngle = param;
                    activeActor.actionStep++;
                }
                if(activeActor.actionStep == 2){
                    // Step 2 moves the world position by that step each tick until frame passes
                    // holdFrames; the aimAngle set above steers updateMotion's turn until it is
                    // cleared.
                    if(activeActor.frame > activeActor.holdFrames){
                        activeActor.actionState = 0;
                        break;
                    }
                    activeActor.worldX += activeActor.grabX;
                    activeActor.worldZ += activeActor.grabZ;
                }
                return;

            case 37:
                // Group 37 ends at once when part 0 is 9.0 (589824) or more from the centre on
                // either axis. other becomes 1 when the opponent, lacking flag 0x8000, has
                // abilityFlags bit 0x20000000, or when distance is 3.0 or more; it is recomputed
                // each tick.
                other = 0;
                if((work = activeActor.partX[0]) < 0){
                    work = -work;
                }
                if(work >= 589824){
                    activeActor.actionState = 0;
                    break;
                }
                if((work = activeActor.partZ[0]) < 0){
                    work = -work;
                }
                if(work >= 589824){
                    activeActor.actionState = 0;
                    break;
                }
                if((dummyActor.flags & 0x8000) == 0){
                    value = activeActor.abilityFlags | dummyActor.abilityFlags;
                    if((dummyActor.abilityFlags & 0x20000000) != 0){
                        other++;
                    }
                }
                if(activeActor.distance >= 196608 && other == 0){
                    other++;
                }
                if(activeActor.actionStep == 0){
                    anim = activeActor.animIds[79];
                    if(activeActor.moveId != anim){
                        playAnimation();
                    }
                    activeActor.actionStep++;
                }
                if(activeActor.actionStep == 1){
                    // After frame 5, with other 0 the state just ends once frame passes 10;
                    // otherwise animIds[152] starts at frame 6.
                    if(activeActor.frame <= 5){
                        return;
                    }
                    if(other == 0){
                        activeActor.actionStep = 3;
                    } else{
                        anim = activeActor.animIds[152];
                        playAnimation();
                        activeActor.frame = 6;
                        activeActor.actionStep++;
                    }
                }
                if(activeActor.actionStep == 2){
                    if(activeActor.frame <= activeActor.windowEnd){
                        return;
                    }
                    // Past windowEnd the follow-up is animIds[155] if other has become 0.
                    // Otherwise it is animIds[154] or [153], chosen by the same
                    // flags-0x100/stateFlags-0x200000 XOR as group 16, tagged with bit 0x4000;
                    // with that bit, playScaled clears flags 0x80 and skips its position resets
                    // when header word 2 has bit 0x80.
                    if(other == 0){
                        anim = activeActor.animIds[155];
                    } else{
                        if(((value = activeActor.flags << 13 ^ activeActor.stateFlags) & 0x200000) == 0){
                            anim = activeActor.animIds[154];
                        } else{
                            anim = activeActor.animIds[153];
                        }
                        anim |= 0x4000;
                    }
                    playAnimation();
                }
                if(activeActor.actionStep == 3 && activeActor.frame > 10){
                    activeActor.actionState = 0;
                }
                return;

            case 38:
                // Group 38 waits for the opponent's frame plus its playerIndex to reach its
                // holdFrames; for example, holdFrames 8 with playerIndex 1 triggers at opponent
                // frame 7. A missing opponent move, or distance beyond actionTimer2, ends the
                // state and clears bit 1. Otherwise it becomes group 15 with the same anim, and
                // actionStep 1 makes group 15 continue past its start step.
                activeActor.stateFlags |= 0x10000000;
                if(dummyActor.moveId == 0){
                    activeActor.flags &= ~1;
                    activeActor.actionState = 0;
                    break;
                }
                if(dummyActor.frame + dummyActor.playerIndex >= dummyActor.holdFrames){
                    activeActor.stateFlags &= 0xefffffff;
                    if(activeActor.distance > activeActor.actionTimer2){
                        activeActor.flags &= ~1;
                        activeActor.actionState = 0;
                        break;
                    }
                    activeActor.actionState = anim + 983040;
                    activeActor.flags &= ~0x100;
                    activeActor.stateFlags &= ~0x200000;
                    if(((delta = dummyActor.flags << 13 ^ dummyActor.stateFlags) & 0x200000) != 0){
                        activeActor.stateFlags |= 0x200000;
                    }
                    playAnimation();
                    activeActor.velocityX = 0;
                    activeActor.velocityY = 0;
                    activeActor.velocityZ = 0;
                    activeActor.actionStep++;
                }
                return;

            case 39:
                // Group 39 clears flag 0x2000 and waits for its own frame to reach holdFrames. In
                // range, it becomes group 16 (1048576) at step 2 and runs group 16's steps 2 to 4
                // at once if frame already reached blendStop. Here the damage also applies when
                // roundTime is 0.
                value = activeActor.flags &= ~0x2000;
                delta = dummyActor.frame + dummyActor.playerIndex - dummyActor.holdFrames;
                if(activeActor.frame >= activeActor.holdFrames){
                    if(activeActor.distance > activeActor.actionTimer2){
                        activeActor.actionState = 0;
                        return;
                    }
                    activeActor.actionState = anim + 1048576;
                    playAnimation();
                    activeActor.stateFlags |= 0x10000000;
                    activeActor.velocityX = 0;
                    activeActor.velocityY = 0;
                    activeActor.velocityZ = 0;
                    activeActor.actionStep++;
                    activeActor.actionStep++;
                    value = activeActor.blendStop;
                    if(activeActor.frame >= value){
                        activeActor.stateFlags &= ~0x400000;
                        activeActor.actionStep++;
                        if((activeActor.stateFlags & 0x20000000) != 0){
                            activeActor.frame = activeActor.blendStop;
                            return;
                        }
                        activeActor.stateFlags &= ~0x800000;
                        activeActor.flags &= ~8;
                        if(GameEngine.roundTime >= 0 && (activeActor.stateFlags & 0x8000000) == 0 && (dummyActor.stateFlags & 0x8000000) == 0){
                            TrackData.advanceTrack(activeActor.playerIndex);
                            value = activeActor.damage;
                            activeActor.health -= value;
                            if(activeActor.health <= 0){
                                activeActor.stateFlags |= 0x8000000;
                            }
                        }
                        activeActor.holdTimer = value;
                        if((activeActor.flags & 0x8000) == 0){
                            if(activeActor.health >= 0){
                                activeActor.stateFlags &= 0xefffffff;
                                activeActor.actionState = 0;
                                return;
                            }
                            if(activeActor.chainAnims[1] != 0){
                                activeActor.queuedAction = 1507329;
                            } else{
                                activeActor.queuedAction = activeActor.animIds[54] + 851968;
                            }
                        }
                        activeActor.actionStep++;
                        if(activeActor.frame >= activeActor.windowEnd){
                            activeActor.frame = activeActor.windowEnd;
                            activeActor.queuedAction = 1572864;
                        }
                    }
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Enters an attack unless bit 1 marks one in progress; it sets bit 1 and records actionState.
     * Modifier 0x4000000 stores the opponent's part-0 position as the aimed-jump target. Modifier
     * 0x1000000 defers the start, putting in landFrame the word two past entry 2 of the move's
     * data, so updateJump starts the move once ticksToLanding falls to that value. Otherwise the
     * move starts here only from actionStep 2 on; earlier, updateJump starts it at blendStart.
     */
    private final void startAttack(){
        if((activeActor.flags & 1) != 0){
            return;
        }
        activeActor.landFrame = 0;
        activeActor.flags |= 1;
        if((modifiers & 0x4000000) != 0){
            activeActor.grabX = dummyActor.partX[0];
            activeActor.grabZ = dummyActor.partZ[0];
        }
        if((modifiers & 0x1000000) != 0){
            dataHandle = FrameData.getHandle(anim);
            activeActor.landFrame = FrameData.read(dataHandle, FrameData.findIndex(dataHandle, 2) + 2);
        } else
        if(activeActor.actionStep > 1){
            playAnimation();
        }
        activeActor.actionState = activeActor.actionCode;
    }

    /**
     * Switches to anim at the same relative point: new frame = old frame * new windowEnd / old
     * windowEnd, so frame 6 of 12 in a 20-frame window gives 10. Flag 0x20 makes playScaled snap
     * the world position to part 0 and set flags 0x80. The old windowEnd must not be 0.
     */
    private final void scaleFrames(){
        int oldEnd = activeActor.windowEnd;
        int oldFrame = activeActor.frame;
        activeActor.flags |= 0x20;
        playAnimation();
        activeActor.frame = oldFrame * activeActor.windowEnd / oldEnd;
    }

    /**
     * Like scaleFrames, but mirrored: (old windowEnd - frame + 2) is scaled to the new window.
     * Example: frame 4 of 12 gives 10, which becomes 16 in a 20-frame window.
     */
    private final void playReversedScaled(){
        int oldEnd;
        int reversed = (oldEnd = activeActor.windowEnd) - activeActor.frame + 2;
        activeActor.flags |= 0x20;
        playAnimation();
        activeActor.frame = reversed * activeActor.windowEnd / oldEnd;
    }

    /**
     * Checks anim, passes the fighter's current flags as param (the new header replaces flags
     * later), and under flag 0x40 applies the pending yawStep to heading, since playScaled resets
     * yawStep.
     */
    private final void playAnimation(){
        if((0x3fff & anim) > 874 || anim != 0 && !FrameData.exists(anim)){
            System.out.println("Warning: Trying to play unknown animation! (" + (anim & 0x3fff) + ")");
            anim = activeActor.animIds[1];
            activeActor.flags = 2048;
            GameEngine.status = -1;
        }
        param = activeActor.flags;
        if(anim != 0 && (activeActor.flags & 0x40) != 0){
            activeActor.heading = activeActor.heading + activeActor.yawStep & 0xffff;
        }
        playScaled();
    }

    /**
     * Same as playAnimation, but it also turns heading toward facingTarget before the start; with
     * flags 0x4000000 heading snaps to facingTarget instead.
     */
    private final void setupAnimation(){
        if((0x3fff & anim) > 874 || anim != 0 && !FrameData.exists(anim)){
            System.out.println("Warning: Trying to play unknown animation! (" + (anim & 0x3fff) + ")");
            anim = activeActor.animIds[1];
            activeActor.flags = 2048;
            GameEngine.status = -1;
        }
        param = activeActor.flags;
        if(anim != 0){
            dataHandle = FrameData.getHandle(anim & 0x3fff);
            if((param & 0x4000000) == 0){
                if((param & 0x40) != 0){
                    value = activeActor.yawStep;
                    work = activeActor.heading + value;
                    activeActor.heading = work & 0xffff;
                }
                // When header word 2 lacks bit 0x800000, a target more than a quarter turn away is
                // approached by half the raw difference, clamped to ±7280; heading 0 with
                // facingTarget 30000 gives 7280. With that bit set, heading snaps only when the
                // raw difference is below -16384.
                if((FrameData.read(dataHandle, 2) & 0x800000) == 0){
                    delta = activeActor.heading;
                    if(((value = activeActor.facingTarget) - delta + 16384 & 0x8000) != 0){
                        delta = activeActor.facingTarget;
                        value = activeActor.heading;
                        delta = (delta - value) >> 1;
                        bound = -7280;
                        value = 7280;
                        if(delta >= bound){
                            if(delta > value){
                                delta = value;
                            }
                        } else{
                            delta = bound;
                        }
                        activeActor.heading = activeActor.heading + delta & 0xffff;
                    }
                } else
                if(activeActor.facingTarget - activeActor.heading + 16384 < 0){
                    activeActor.heading = activeActor.facingTarget;
                }
            } else{
                activeActor.heading = activeActor.facingTarget;
            }
        }
        playScaled();
    }

    public final int getCurrentAnim(){
        // Low 14 bits of the last id started by the playerIndex-0 fighter (0 after a clear), or -1
        // before any start.
        return currentAnim;
    }

    // starts the animation in anim and loads its frame data into the active fighter
    private final void playScaled(){
        if(activeActor.playerIndex == 0){
            currentAnim = anim & 0x3fff;
        }
        if(anim != 0){
            extra = anim;
            if((anim & 0x3fff & 0x8000) != 0){
                activeActor.stateFlags ^= 0x200000;
            }
            // Unless anim has bit 0x4000 and header word 2 has bit 0x80: param 0x20 snaps the
            // world position to part 0 and zeroes the offset, flags 0x800000 drops groundY to
            // -0.5, and param 0x100 toggles stateFlags 0x200000. param is the flags value from
            // before this animation.
            if((extra & 0x4000) == 0 || (FrameData.read(FrameData.getHandle(anim & 0x3fff), 2) & 0x80) == 0){
                if((param & 0x20) != 0){
                    activeActor.worldX = activeActor.partX[0];
                    activeActor.worldZ = activeActor.partZ[0];
                    activeActor.offsetX = 0;
                    activeActor.offsetZ = 0;
                }
                if((activeActor.flags & 0x800000) != 0){
                    activeActor.groundY = -32768;
                }
                if((param & 0x100) != 0){
                    int state;
                    int toggled;
                    if(((state = activeActor.stateFlags) & 0x200000) != 0){
                        toggled = state & ~0x200000;
                    } else{
                        toggled = state | 0x200000;
                    }
                    activeActor.stateFlags = toggled;
                }
            }
            int handle = FrameData.getHandle(anim & 0x3fff);
            activeActor.animHandle = handle;
            // work is zeroed to reset the fields that optional sections fill. Fields read only in
            // sections without such a reset, such as blendStart, guardFrame or fadeFrame, keep the
            // previous animation's values when their section is absent.
            other = ~(work ^= work);
            activeActor.yawStep = work;
            activeActor.nextAnim = work;
            for(int slot = 0; slot < activeActor.chainAnims.length; slot++){
                activeActor.chainAnims[slot] = work;
            }
            activeActor.phase = work;
            activeActor.kickX = work;
            activeActor.kickZ = work;
            activeActor.holdFrames = work;
            activeActor.pitchBias = 0;
            activeActor.fadeStart = 0;
            activeActor.pushFrame = 0;
            activeActor.damageLow = 0;
            activeActor.stateFlags &= ~0x8000;
            cursor = 0;
            // Header: word 0 is the section mask, word 1 windowEnd, word 2 the new flags and
            // scriptFlags, and word 3 the packed blend fields. Optional sections follow in
            // mask-bit order, so each section's word count here must match the data.
            mask = FrameData.read(handle, cursor);
            cursor++;
            activeActor.frameFlags = mask;
            work = FrameData.read(handle, cursor);
            cursor++;
            activeActor.windowEnd = work;
            // strikeStart and strikeEnd default to windowEnd + 1, past the last in-window frame,
            // unless section 1 sets them.
            work++;
            activeActor.strikeStart = work;
            activeActor.strikeEnd = work;
            value = FrameData.read(handle, cursor);
            cursor++;
            activeActor.flags = activeActor.scriptFlags = value;
            // Flag 0x40 gives yawStep a default of half a turn (32768); sections 0x10, 0x20 and
            // 0x40000000 can replace it.
            if((activeActor.flags & 0x40) != 0){
                activeActor.yawStep = 32768;
            }
            int packed = FrameData.read(handle, cursor);
            cursor++;
            // The packed word splits into 3-bit fields for blendCurrent and blendTarget, and the remainder
            // goes to blendLength.
            activeActor.blendCurrent = (byte)(packed & 7);
            // Example: packed 93 gives blendCurrent 5, blendTarget 3 and blendLength 1.
            packed >>= 3;
            activeActor.blendTarget = (byte)(packed & 7);
            packed >>= 3;
            activeActor.blendLength = (byte)packed;
            // Section 1: holdFrames, strikeStart and strikeEnd. It starts updateMotion's phase
            // machine at phase 1 and sets flag 2 for the hold.
            if((mask & 1) != 0){
                activeActor.holdFrames = FrameData.read(handle, cursor);
                cursor++;
                activeActor.strikeStart = FrameData.read(handle, cursor);
                cursor++;
                activeActor.strikeEnd = FrameData.read(handle, cursor);
                cursor++;
                activeActor.phase = 1;
                activeActor.flags |= 2;
            }
            // Section 2 spans ten words, with two skipped before hitPush.
            if((mask & 2) != 0){
                activeActor.guardFrame = FrameData.read(handle, cursor);
                cursor++;
                activeActor.tagFlag = FrameData.read(handle, cursor);
                cursor++;
                activeActor.damage = FrameData.read(handle, cursor);
                cursor++;
                activeActor.actionTimer2 = FrameData.read(handle, cursor);
                cursor++;
                activeActor.hitStun = FrameData.read(handle, cursor);
                cursor++;
                activeActor.hitType = FrameData.read(handle, cursor);
                cursor++;
                activeActor.hitLevel = FrameData.read(handle, cursor);
                cursor += 3;
                activeActor.hitPush = FrameData.read(handle, cursor);
                cursor++;
            }
            // Section 4 spans six words.
            if((mask & 4) != 0){
                activeActor.blendStart = FrameData.read(handle, cursor);
                cursor++;
                activeActor.blendEnd = FrameData.read(handle, cursor);
                cursor++;
                activeActor.blendStop = FrameData.read(handle, cursor);
                // One word between blendStop and landHeight is skipped.
                cursor += 2;
                activeActor.landHeight = FrameData.read(handle, cursor);
                cursor++;
                activeActor.anchorMode = FrameData.read(handle, cursor);
                cursor++;
            }
            // Section 8 skips one word before pitchBias.
            if((mask & 8) != 0){
                cursor++;
                activeActor.pitchBias = FrameData.read(handle, cursor);
                cursor++;
            }
            // Section 0x10 replaces hitLevel, damage, actionTimer2 and hitType from section 2 and
            // skips one word after hitType.
            if((mask & 0x10) != 0){
                activeActor.hitLevel = FrameData.read(handle, cursor);
                cursor++;
                activeActor.damage = FrameData.read(handle, cursor);
                cursor++;
                activeActor.actionTimer2 = FrameData.read(handle, cursor);
                cursor++;
                value = FrameData.read(handle, cursor);
                cursor++;
                activeActor.yawStep = value;
                activeActor.hitType = FrameData.read(handle, cursor);
                cursor += 2;
            }
            // Section 0x20 sets blendEnd and blendStop to one value.
            if((mask & 0x20) != 0){
                activeActor.blendEnd = activeActor.blendStop = FrameData.read(handle, cursor);
                cursor++;
                value = FrameData.read(handle, cursor);
                cursor++;
                activeActor.yawStep = value;
            }
            // Section 0x40 gives the kick offset, flightTicks, pitchBias and gate. Animations 461
            // and 265 have kickX quartered, and 461 also has kickZ negated.
            if((mask & 0x40) != 0){
                activeActor.kickX = FrameData.read(handle, cursor);
                cursor++;
                activeActor.kickZ = FrameData.read(handle, cursor);
                cursor++;
                activeActor.flightTicks = FrameData.read(handle, cursor);
                cursor++;
                activeActor.pitchBias = FrameData.read(handle, cursor);
                cursor++;
                activeActor.gate = FrameData.read(handle, cursor);
                cursor++;
                if((anim & 0x3fff) == 461){
                    activeActor.kickX = activeActor.kickX >> 2;
                    activeActor.kickZ = -activeActor.kickZ;
                }
                if((anim & 0x3fff) == 265){
                    activeActor.kickX >>= 2;
                }
            }
            // Section 0x80 holds fadeStart and fadeFrame; group 35 clears bit 1 once frame reaches
            // fadeFrame.
            if((mask & 0x80) != 0){
                activeActor.fadeStart = FrameData.read(handle, cursor);
                cursor++;
                activeActor.fadeFrame = FrameData.read(handle, cursor);
                cursor++;
            }
            if((mask & 0x200) != 0){
                activeActor.pushFrame = FrameData.read(handle, cursor);
                cursor++;
                activeActor.pushAmount = FrameData.read(handle, cursor);
                cursor++;
            }
            // Section 0x400 gives nextAnim, which updateMotion starts when frame passes windowEnd;
            // without it nextAnim stays 0 and the fighter is cleared there.
            if((mask & 0x400) != 0){
                activeActor.nextAnim = FrameData.read(handle, cursor);
                cursor++;
            }
            // chain slots 0..18 are flagged by bits 0x800..0x20000000 of the header
            for(int slot = 0; slot < 19; slot++){
                // Each chain slot takes three words: trigger frame, animation and close-range
                // animation. A slot from 2 up sets stateFlags 0x8000, which was cleared above at
                // the start.
                if((mask & 0x800 << slot) != 0){
                    if(slot >= 2){
                        activeActor.stateFlags |= 0x8000;
                    }
                    activeActor.chainFrames[slot] = FrameData.read(handle, cursor);
                    cursor++;
                    activeActor.chainAnims[slot] = FrameData.read(handle, cursor);
                    cursor++;
                    activeActor.closeChainAnims[slot] = FrameData.read(handle, cursor);
                    cursor++;
                }
            }
            if((mask & 0x40000000) != 0){
                value = FrameData.read(handle, cursor);
                cursor++;
                activeActor.yawStep = value;
            }
            // Bit 0x80000000 adds an extended mask word; slots 21 and up set stateFlags 0x8000,
            // and its bit 0x10000 enables the distance-scaled damage block.
            if((mask & 0x80000000) != 0){
                code = FrameData.read(handle, cursor);
                cursor++;
                // chain slots 19..30 are flagged by bits 0x1..0x800 of the extended header
                for(int slot = 19; slot < 31; slot++){
                    if((code & 1 << slot - 19) != 0){
                        if(slot >= 21){
                            activeActor.stateFlags |= 0x8000;
                        }
                        activeActor.chainFrames[slot] = FrameData.read(handle, cursor);
                        cursor++;
                        activeActor.chainAnims[slot] = FrameData.read(handle, cursor);
                        cursor++;
                        activeActor.closeChainAnims[slot] = FrameData.read(handle, cursor);
                        cursor++;
                    }
                }
                if((code & 0x10000) != 0){
                    activeActor.damageLow = FrameData.read(handle, cursor);
                    cursor++;
                    activeActor.distanceFar = FrameData.read(handle, cursor);
                    cursor++;
                    activeActor.distanceNear = FrameData.read(handle, cursor);
                    cursor++;
                    activeActor.distanceMid = FrameData.read(handle, cursor);
                    cursor++;
                    activeActor.damageHigh = FrameData.read(handle, cursor);
                    cursor++;
                    // interpolate the damage by the current distance to the opponent
                    value = activeActor.damageLow;
                    int scaledDamage = 0xff & value;
                    delta = activeActor.distanceNear;
                    int segmentLength = activeActor.distanceFar - delta;
                    int progress = activeActor.distance - delta;
                    value = activeActor.damage;
                    int endDamage = 0xff & value;
                    // Only the low 8 bits of each damage value count. Without damageHigh, damage
                    // runs from damageLow at distanceNear to damage at distanceFar. With it, the
                    // span splits at distanceMid, and past that point damage runs from damageHigh
                    // to damage.
                    if((value = activeActor.damageHigh) != 0){
                        segmentLength = activeActor.distanceMid - activeActor.distanceNear;
                        if(progress >= segmentLength){
                            value = activeActor.damageHigh;
                            scaledDamage = 0xff & value;
                            delta = activeActor.distanceMid;
                            segmentLength = activeActor.distanceFar - delta;
                            progress = activeActor.distance - delta;
                        }
                    }
                    // progress is clamped into the segment for either sign of segmentLength; a
                    // segmentLength of 0 makes divFixed throw.
                    if(segmentLength < 0){
                        if(progress < segmentLength){
                            progress = segmentLength;
                        } else
                        if(progress > 0){
                            progress = 0;
                        }
                    } else
                    if(progress >= 0){
                        if(progress > segmentLength){
                            progress = segmentLength;
                        }
                    } else{
                        progress = 0;
                    }
                    // The 16.16 result is rounded half up by adding 1.0 when bit 0x8000 is set.
                    // Example: damageLow 10, damage 30, near 1.0, far 3.0 and distance 2.0 give
                    // ratio 0.5, so 10.0 is added and damage is 20.
                    endDamage -= scaledDamage;
                    endDamage <<= 16;
                    progress = divFixed(progress, segmentLength);
                    progress = mulFixed(progress, endDamage);
                    if((bound = 0x8000 & progress) != 0){
                        progress += 65536;
                    }
                    progress >>= 16;
                    scaledDamage += progress;
                    activeActor.damage = scaledDamage;
                }
            }
            // Frame events start right after the header, and updateMotion's event scan reads from
            // eventPos.
            activeActor.eventPos = cursor;
            // stateFlags 0x100 mirrors flags 0x1000000 for the whole animation, while updateMotion
            // clears the flag itself after its one half-turn.
            if((activeActor.flags & 0x1000000) != 0){
                activeActor.stateFlags |= 0x100;
            } else{
                activeActor.stateFlags &= ~0x100;
            }
            // Bit 0x8000 of the requested id, held in extra, toggles flags 0x100; startEdgeFall
            // sets this bit in queuedAction.
            if((extra & 0x8000) != 0){
                activeActor.flags ^= 0x100;
            }
            // Bit 0x4000 clears flags 0x80; otherwise param 0x20 sets it, so updateMotion moves
            // the world position back by the rotated offset once.
            if((extra & 0x4000) != 0){
                activeActor.flags &= ~0x80;
            } else
            if((param & 0x20) != 0){
                activeActor.flags |= 0x80;
            }
            activeActor.frame = 1;
        } else{
            // anim 0 clears the fighter: pose and mesh values are zeroed, animHandle -1 ends the
            // one-shot states, frame becomes 0, and flags keeps only bits 0x804170.
            for(int slot = 0; slot < 43; slot++){
                activeActor.poseValues[slot] = 0;
            }
            for(int slot = 0; slot < 89; slot++){
                activeActor.meshValues[slot] = 0;
            }
            activeActor.animHandle = -1;
            activeActor.flags &= 0x804170;
            activeActor.frame = 0;
        }
        // moveId, previousAnim and olderAnim keep the last three ids, including 0 and any tag bits
        // above the 14-bit id.
        activeActor.olderAnim = activeActor.previousAnim;
        activeActor.previousAnim = activeActor.moveId;
        activeActor.moveId = anim;
        if((activeActor.flags & 0x2000) != 0){
            activeActor.stateFlags &= 0xfdffffff;
        }
        // Every start or clear disarms the chain trigger and resets aimAngle and velocityY2.
        activeActor.chainFrame = 0;
        activeActor.aimAngle = 0;
        activeActor.velocityY2 = 0;
    }

    /**
     * Prepares a jump: modifier 0x80000000 gives jumpDirection +1.0 (65536), 0x40000000 gives
     * -1.0, and neither gives 0. When anim is 0, or the word at entry 2 of its data is 0, the
     * default animIds[33] starts instead. The launch itself waits for updateJump.
     */
    private final void startJump(){
        activeActor.actionStep = 0;
        activeActor.landFrame = 0;
        param = 0;
        if((modifiers & 0x80000000) == 0){
            if((modifiers & 0x40000000) != 0){
                param = -65536;
            }
        } else{
            param = 65536;
        }
        activeActor.jumpDirection = param;
        if(anim != 0){
            dataHandle = FrameData.getHandle(anim);
            if(FrameData.read(dataHandle, FrameData.findIndex(dataHandle, 2)) == 0){
                anim = extra = activeActor.animIds[33];
            }
        } else{
            anim = extra = activeActor.animIds[33];
        }
        playAnimation();
        activeActor.actionState = activeActor.actionCode;
    }

    /**
     * Starts code fresh, or switches to anim from a related move. With flag 0x10, anim starts
     * directly, reversed-scaled when the current move is animIds[3], [77] or [82]. Without it, a
     * move still inside its window is kept if it already is anim and rescaled into anim if it is
     * animIds[26], [85] or [86]; anything else starts code.
     */
    private final void chooseAnimation(){
        if((activeActor.flags & 0x10) != 0){
            if(activeActor.moveId != activeActor.animIds[3] && activeActor.moveId != activeActor.animIds[77] && activeActor.moveId != activeActor.animIds[82]){
                playAnimation();
                return;
            }
            playReversedScaled();
            return;
        }
        if(activeActor.moveId != 0 && activeActor.windowEnd >= activeActor.frame){
            if(activeActor.moveId == anim){
                return;
            }
            if(activeActor.moveId == activeActor.animIds[26] || activeActor.moveId == activeActor.animIds[85] || activeActor.moveId == activeActor.animIds[86]){
                scaleFrames();
                return;
            }
        }
        anim = code;
        playAnimation();
    }

    /**
     * A delayed animation starts once the landing countdown (ticksToLanding) drops to landFrame or
     * below.
     */
    private final void updateJump(){
        if((value = activeActor.landFrame) != 0 && activeActor.ticksToLanding != 0 && activeActor.ticksToLanding <= value){
            playAnimation();
            activeActor.landFrame = 0;
        }
        // Step 0 clears flag 8 and sets flag 2 until blendStart.
        if(activeActor.actionStep == 0){
            activeActor.flags &= ~8;
            activeActor.flags |= 2;
            activeActor.actionStep++;
        }
        if(activeActor.actionStep == 1){
            // Step 1 launches at blendStart. Unless modifier 0x1000000 deferred it, anim starts
            // now if it is not already running.
            if(activeActor.frame < activeActor.blendStart){
                return;
            }
            activeActor.flags &= ~2;
            if(anim != 0 && activeActor.moveId != anim && (modifiers & 0x1000000) == 0){
                playAnimation();
            }
            // An aimed jump (modifier 0x4000000) gets an extra downward acceleration of
            // -|pitchBias * gravity| and flightTicks + 2 ticks of flight. Modifier 0x2000000
            // instead times the flight from now to blendStop. Otherwise actionTimer keeps what the
            // caller set, such as 36 or 44 for the default jump.
            if((modifiers & 0x4000000) != 0){
                if((value = mulFixed(activeActor.pitchBias, GameEngine.gravity)) >= 0){
                    value = -value;
                }
                activeActor.velocityY2 = value;
                activeActor.actionTimer = activeActor.flightTicks + 2;
            }
            if((modifiers & 0x2000000) != 0){
                activeActor.actionTimer = activeActor.blendStop - activeActor.frame + 1;
            }
            // Flight time t in 16.16. Vertical speed is lift plus (g - boost)*(t+1)/2, so the arc
            // lands at height landHeight after t ticks.
            extra = activeActor.actionTimer << 16;
            int rise = mulFixed(GameEngine.gravity - activeActor.velocityY2, extra + 65536) >> 1;
            int lift = divFixed(activeActor.landHeight - activeActor.baseY[0], extra);
            delta = lift;
            value = lift + rise;
            activeActor.velocityY = value;
            if((modifiers & 0x4000000) == 0){
                // An unaimed jump covers 0.1 (6554) per tick of flight, capped at the room toward
                // the wall in the jump direction less 0.6 (39322). When the opponent has flags
                // 0x4000000 and is within that reach plus 1.6, the distance is capped at
                // opponentDistance - 0.4. Example: 36 ticks give 3.6, and 2.0 of room caps that at
                // 1.4.
                param = mulFixed(6554, extra);
                if(activeActor.jumpDirection != 0){
                    int opponentDistance;
                    // cursor holds jumpDirection and picks the back or front room.
                    // opponentDistance is negated, if not already negative, when the behind bit
                    // says the opponent is not on the side jumped toward.
                    if((cursor = activeActor.jumpDirection) < 0){
                        mask = activeActor.wallDistanceBack;
                        opponentDistance = activeActor.distance;
                        if((activeActor.abilityFlags & 0x40000000) == 0 && opponentDistance >= 0){
                            opponentDistance = -opponentDistance;
                        }
                    } else{
                        mask = activeActor.wallDistanceFront;
                        opponentDistance = activeActor.distance;
                        if((activeActor.abilityFlags & 0x40000000) != 0 && opponentDistance >= 0){
                            opponentDistance = -opponentDistance;
                        }
                    }
                    delta = mask - 39322;
                    if(param > delta){
                        param = delta;
                    }
                    if((dummyActor.flags & 0x4000000) != 0 && param < opponentDistance + 65536 + 39322){
                        delta = opponentDistance - 65536 + 39322;
                        if(param > delta){
                            param = delta;
                        }
                    }
                    delta = mulFixed(Trig.sin(-activeActor.heading), cursor);
                    bound = value = mulFixed(Trig.cos(-activeActor.heading), cursor);
                    work = mulFixed(param = divFixed(param, extra), delta);
                    activeActor.velocityX = work;
                    work = mulFixed(param, value);
                    activeActor.velocityZ = work;
                } else{
                    // With jumpDirection 0 the fighter gets no X speed and velocityZ is left as it
                    // was.
                    activeActor.velocityX = activeActor.jumpDirection;
                }
            } else{
                // An aimed jump's reach is capped per characterId, less 0.4 (26214), when the
                // target is further away.
                param = reachByType[activeActor.characterId];
                int sinValue = Trig.sin(activeActor.heading);
                int cosValue = Trig.cos(activeActor.heading);
                rotX = mulFixed(cosValue, activeActor.kickX);
                rotX -= mulFixed(sinValue, activeActor.kickZ);
                rotZ = mulFixed(sinValue, activeActor.kickX);
                rotZ += mulFixed(cosValue, activeActor.kickZ);
                // The target is the recorded grab point less the heading-rotated kick offset,
                // relative to part 0. A longer gap is scaled down to reach - 0.4: with reach 4.0,
                // a gap of 6.0 becomes 3.6.
                delta = activeActor.grabX - rotX - activeActor.partX[0];
                value = activeActor.grabZ - rotZ - activeActor.partZ[0];
                float dx = delta / 65536.0F;
                float dz = value / 65536.0F;
                if((work = Trig.sqrt((int)((dx * dx + dz * dz) * 65536.0F))) > param){
                    delta = mulFixed(param = divFixed(param -= 26214, work), delta);
                    bound = value = mulFixed(param, value);
                }
                work = divFixed(delta, extra);
                activeActor.velocityX = work;
                work = divFixed(value, extra);
                activeActor.velocityZ = work;
            }
            // resetAnimBase enters the airborne state; bit 0x400000 keeps the landing test off
            // until processActions sees the fighter falling.
            resetAnimBase();
            activeActor.stateFlags |= 0x400000;
            activeActor.flags |= 8;
            activeActor.actionStep++;
        }
        if(activeActor.actionStep == 2){
            // Step 2 waits for landing (endAirborne clears the airborne bit), then stops the
            // fighter at groundY 0.
            if((activeActor.stateFlags & 0x20000000) != 0){
                return;
            }
            activeActor.velocityX = 0;
            activeActor.velocityY = 0;
            activeActor.velocityZ = 0;
            activeActor.groundY = 0;
            activeActor.stateFlags &= 0xdfffffff;
            activeActor.flags &= ~8;
            activeActor.actionStep++;
        }
        // Step 3 clears flag 0x20000 once flag 4 is set, and ends the state when the animation has
        // been cleared.
        if(activeActor.actionStep == 3){
            if((activeActor.flags & 4) != 0){
                activeActor.flags &= ~0x20000;
            }
            if(activeActor.animHandle == -1){
                activeActor.actionState = 0;
            }
        }
    }

    /**
     * Enters the airborne state once: groundY takes part 0's height and the world position moves
     * to part 0 unless anchorMode is 1. Later calls while airborne do nothing.
     */
    private final void resetAnimBase(){
        if((activeActor.stateFlags & 0x20000000) == 0){
            activeActor.groundY = activeActor.baseY[0];
            if(activeActor.anchorMode != 1){
                activeActor.worldX = activeActor.partX[0];
                activeActor.worldZ = activeActor.partZ[0];
            }
            activeActor.stateFlags |= 0x20000000;
        }
    }

    /**
     * Chooses between code and anim like chooseAnimation, with the flag-0x10 test reversed.
     * Without flag 0x10, a running animIds[26], [85] or [86] is entered reversed-scaled into anim,
     * and otherwise anim starts. With flag 0x10, a move inside its window is kept if it is anim or
     * rescaled from animIds[3], [77], [82] or 165; otherwise code starts. adjustDelay follows the
     * reverse, keep and rescale paths when flag 0x2000 is set.
     */
    private final void updateAction(){
        if((activeActor.flags & 0x10) == 0){
            if(activeActor.moveId == activeActor.animIds[26] || activeActor.moveId == activeActor.animIds[85] || activeActor.moveId == activeActor.animIds[86]){
                playReversedScaled();
                if((activeActor.flags & 0x2000) != 0){
                    adjustDelay();
                }
                return;
            }
        } else
        if(activeActor.moveId != 0 && activeActor.windowEnd >= activeActor.frame){
            if(anim == activeActor.moveId){
                if((activeActor.flags & 0x2000) != 0){
                    adjustDelay();
                }
                return;
            }
            if(activeActor.animIds[3] == activeActor.moveId || activeActor.animIds[77] == activeActor.moveId || activeActor.animIds[82] == activeActor.moveId || activeActor.moveId == 165){
                scaleFrames();
                if((activeActor.flags & 0x2000) != 0){
                    adjustDelay();
                }
                return;
            }
            anim = code;
        } else{
            anim = code;
        }
        playAnimation();
    }

    /**
     * Acts only while the opponent has flag 0x2000. It steps frame back one, then, if frames
     * remain and playerIndex is above 1, advances by the remaining count divided by playerIndex
     * (at least 1); otherwise frame jumps to windowEnd.
     */
    private final void adjustDelay(){
        if((dummyActor.flags & 0x2000) != 0){
            activeActor.frame--;
            if((value = activeActor.windowEnd - activeActor.frame) > 0){
                other = dummyActor.holdFrames;
                work = dummyActor.frame;
                other -= work;
                work = activeActor.playerIndex;
                other += work;
                if(work > 1){
                    if((value /= work) == 0){
                        value++;
                    }
                    activeActor.frame += value;
                    return;
                }
            }
            activeActor.frame = activeActor.windowEnd;
            return;
        }
    }

    // 16.16 fixed-point multiply
    public static final int mulFixed(int a, int b){
        // Widening to long keeps the product from overflowing, and the shift rounds toward
        // negative infinity. Example: 1.5 (98304) * 2.0 (131072) gives 3.0 (196608).
        return (int)((long)a * b >> 16);
    }

    // 16.16 fixed-point divide
    public static final int divFixed(int a, int b){
        // A b of 0 throws ArithmeticException; the quotient truncates toward zero, and the cast
        // drops any bits above 32. Example: 3.0 / 2.0 gives 1.5 (98304).
        return (int)(((long)a << 16) / b);
    }

    /**
     * Runs one tick of animation and physics for the fighter chosen by index. It handles frame
     * events and the hold/strike phases, the switch to nextAnim, turning, friction and gravity,
     * ground, landing and ring-edge checks, timers, the pose update and contact points. It then
     * computes facingTarget, ticksToLanding, edge distances, distance and angle to the opponent,
     * and the abilityFlags that processActions and the states read next tick.
     */
    public final void updateMotion(int index){
        // Only activeActor is restored on exit; dummyActor keeps this call's opponent.
        Fighter previousActor = this.activeActor;
        if(index == 0){
            this.activeActor = playerOne;
            dummyActor = playerTwo;
        } else{
            this.activeActor = playerTwo;
            dummyActor = playerOne;
        }
        // The loop handles one in-window frame and breaks. When frame has run past windowEnd, it
        // starts nextAnim at frame 1 and loops, so the new animation's first-frame events fire in
        // the same tick.
        if(activeActor.animHandle != -1 && activeActor.frame >= 1){
            while(true){
                if(activeActor.frame <= activeActor.windowEnd){
                    code = activeActor.frame;
                    // Phase machine from header section 1. Reaching holdFrames clears flag 2 and
                    // aimAngle and advances the phase. Reaching strikeStart sets flag 4, clears
                    // flags 0x2000, 0x2000000 and 0x4000000 (mask 0xf9ffdfff) and sets stateFlags
                    // 0x80. Reaching strikeEnd clears bits 1 and 0x20000 and stateFlags 0x80 and
                    // returns the phase to 0. Several transitions can happen in one tick.
                    if((work = activeActor.phase) != 0){
                        if(work == 2 && code >= activeActor.strikeStart){
                            activeActor.flags = activeActor.flags & 0xf9ffdfff | 4;
                            activeActor.phase++;
                            activeActor.stateFlags |= 0x80;
                            if(code >= activeActor.strikeEnd){
                                activeActor.flags &= ~1;
                                activeActor.flags &= ~0x20000;
                                activeActor.phase = 0;
                                activeActor.stateFlags &= ~0x80;
                            }
                        }
                        if(work == 3 && code >= activeActor.strikeEnd){
                            activeActor.flags &= ~1;
                            activeActor.flags &= ~0x20000;
                            activeActor.phase = 0;
                            activeActor.stateFlags &= ~0x80;
                        }
                        if(code >= activeActor.holdFrames){
                            activeActor.flags &= ~2;
                            activeActor.aimAngle = 0;
                            activeActor.phase++;
                            if(code >= activeActor.strikeStart){
                                activeActor.flags = activeActor.flags & 0xf9ffdfff | 4;
                                activeActor.phase++;
                                activeActor.stateFlags |= 0x80;
                                if(code >= activeActor.strikeEnd){
                                    activeActor.flags &= ~1;
                                    activeActor.flags &= ~0x20000;
                                    activeActor.phase = 0;
                                    activeActor.stateFlags &= ~0x80;
                                }
                            }
                        }
                    }
                    // frame events: pairs of (frame, opcode) followed by the opcode's arguments
                    position = activeActor.eventPos;
                    // The list ends at a zero word. An event whose frame lies ahead stops the
                    // scan, and eventPos moves past each consumed event so it fires once.
                    while(FrameData.read(activeActor.animHandle, position) != 0){
                        mask = FrameData.read(activeActor.animHandle, position);
                        position++;
                        if(activeActor.frame < mask){
                            break;
                        }
                        // Only the low byte of the opcode word counts; each opcode reads its own
                        // number of arguments, which must match the data.
                        cursor = FrameData.read(activeActor.animHandle, position) & 0xff;
                        position++;
                        switch(cursor){
                        case 241:
                            // Opcode 241: a nonzero argument clears flag 8, zero sets it.
                            work = FrameData.read(activeActor.animHandle, position);
                            position++;
                            if(work != 0){
                                activeActor.flags &= ~8;
                                break;
                            }
                            activeActor.flags |= 8;
                            break;
                        case 242:
                            // Opcode 242 takes the argument's low byte from health under the same
                            // round conditions as group 16's damage, clamping at 0 and setting bit
                            // 0x8000000.
                            if(GameEngine.roundTime > 0 && (activeActor.stateFlags & 0x8000000) == 0 && (dummyActor.stateFlags & 0x8000000) == 0){
                                activeActor.health -= FrameData.read(activeActor.animHandle, position) & 0xff;
                                if(activeActor.health <= 0){
                                    activeActor.health = 0;
                                    activeActor.stateFlags |= 0x8000000;
                                }
                            }
                            position++;
                            activeActor.eventPos = position;
                            continue;
                        case 243:
                            // Opcode 243 adds its argument to damage.
                            activeActor.damage += FrameData.read(activeActor.animHandle, position);
                            position++;
                            break;
                        case 244:
                            // Opcodes 244, 248 and 255 skip one argument, and 249 skips three.
                            position++;
                            break;
                        case 245:
                            // Opcodes 245 and 251 are opposites: 245 clears flags 0x8000000 and
                            // sets 0x200000, which stops updateMotion's turning, and 251 does the
                            // reverse.
                            activeActor.flags &= 0xf7ffffff;
                            activeActor.flags |= 0x200000;
                            break;
                        case 246:
                            activeActor.eventPos = position;
                            continue;
                        case 247:
                            work = FrameData.read(activeActor.animHandle, position);
                            position++;
                            param = activeActor.characterId;
                            if(work == 3){
                                work = 5;
                                if((other = GameEngine.roundTime + 30) <= 540){
                                    work = 3;
                                    if(other <= 180){
                                        work = 6;
                                    }
                                }
                            }
                            activeActor.eventPos = position;
                            continue;
                        case 248:
                            position++;
                            break;
                        case 249:
                            position += 3;
                            break;
                        case 250:
                            // Opcode 250 launches the fighter. The angle argument is negated under
                            // stateFlags 0x200000 and added to heading; the speed argument sets
                            // horizontal velocity along (sin(-angle), cos(-angle)) and the third
                            // word sets velocityY. The fighter then goes airborne with the landing
                            // test held off.
                            int angle = FrameData.read(activeActor.animHandle, position);
                            position++;
                            if((activeActor.stateFlags & 0x200000) != 0){
                                angle = -angle;
                            }
                            angle += activeActor.heading;
                            rotX = Trig.sin(-angle);
                            rotZ = Trig.cos(-angle);
                            int speed = FrameData.read(activeActor.animHandle, position);
                            position++;
                            activeActor.velocityX = mulFixed(speed, rotX);
                            activeActor.velocityZ = mulFixed(speed, rotZ);
                            activeActor.velocityY = FrameData.read(activeActor.animHandle, position);
                            position++;
                            resetAnimBase();
                            activeActor.stateFlags |= 0x400000;
                            break;
                        case 251:
                            activeActor.flags |= 0x8000000;
                            activeActor.flags &= ~0x200000;
                            break;
                        case 252:
                            // Opcode 252 sets flag 0x8000, takes holdTimer from its argument and
                            // queues group 24.
                            activeActor.flags |= 0x8000;
                            activeActor.holdTimer = FrameData.read(activeActor.animHandle, position);
                            position++;
                            activeActor.queuedAction = 1572864;
                            break;
                        case 253:
                            activeActor.stateFlags |= 0x8000000;
                            break;
                        case 254:
                            // Opcode 254 toggles flags 0x100 and sets blendTarget to 7.
                            if((activeActor.flags & 0x100) == 0){
                                activeActor.flags |= 0x100;
                            } else{
                                activeActor.flags &= ~0x100;
                            }
                            activeActor.blendTarget = 7;
                            break;
                        case 255:
                            position++;
                            break;
                        default:
                            continue;
                        }
                        activeActor.eventPos = position;
                    }
                    // updateTimer advances the pose only when the frame or the animation changed.
                    updateTimer();
                    // Flag 0x1000000 turns heading by half a turn once; the flag is cleared right
                    // after.
                    if((activeActor.flags & 0x1000000) != 0){
                        activeActor.heading = activeActor.heading - 32768 & 0xffff;
                    }
                    activeActor.flags &= 0xfeffffff;
                    // Flag 0x80, set at animation start, moves the world position back by the
                    // heading-rotated offset once; while airborne without anchorMode 1, the flag
                    // is dropped without the move.
                    if((activeActor.flags & 0x80) != 0){
                        activeActor.flags &= ~0x80;
                        if((activeActor.stateFlags & 0x20000000) != 0 && activeActor.anchorMode != 1){
                            break;
                        }
                        int sinValue = Trig.sin(activeActor.heading);
                        int cosValue = Trig.cos(activeActor.heading);
                        activeActor.worldX -= mulFixed(cosValue, activeActor.offsetX) - mulFixed(sinValue, activeActor.offsetZ);
                        activeActor.worldZ -= mulFixed(sinValue, activeActor.offsetX) + mulFixed(cosValue, activeActor.offsetZ);
                    }
                    break;
                }
                // Past windowEnd, nextAnim names the next animation. 0 clears the fighter, and the
                // overshoot is stored in modifiers.
                if(activeActor.moveId != activeActor.nextAnim){
                    if(activeActor.nextAnim == 0){
                        activeActor.frame = activeActor.windowEnd;
                        updateTimer();
                        anim = 0;
                        playAnimation();
                        break;
                    }
                    modifiers = activeActor.frame - activeActor.windowEnd;
                    anim = (anim = activeActor.nextAnim) & 0xffff;
                    playAnimation();
                    activeActor.frame = 1;
                } else{
                    modifiers = activeActor.frame - activeActor.windowEnd;
                    anim = activeActor.nextAnim & 0xffff;
                    playAnimation();
                    activeActor.frame = 1;
                    if(activeActor.moveId == 0){
                        break;
                    }
                }
            }
        }
        // The turn target is the angle to the opponent, or aimAngle when a move set one. There is
        // no turning under flags 0x200000, or with both flags 0x20000 and 8 (131080).
        param = activeActor.targetAngle;
        if((value = activeActor.aimAngle) != 0){
            param = value;
        }
        if((activeActor.flags & 0x200000) == 0 && (activeActor.flags & 0x20008) != 131080){
            // With stateFlags 0x800000 and an opponent without flag 0x8000, the fighter turns at
            // most 546 units a tick toward whichever of its front or back is nearer the target: a
            // difference over a quarter turn is first shifted by half a turn. Example: a
            // difference of 20000 becomes -12768 and is clamped to -546.
            if((activeActor.stateFlags & 0x800000) != 0 && (dummyActor.flags & 0x8000) == 0){
                value = 546;
                if(((param = (param -= activeActor.facing & 0xffff) & 0xffff) + 16384 & 0x8000) != 0){
                    param = (param -= 32768) & 0xffff;
                }
                delta = -value & 0xffff;
                if((param & 0x8000) != 0 && param < delta){
                    param = delta;
                } else
                if((param & 0x8000) == 0 && param > value){
                    param = value;
                }
                applyTurn();
            } else
            if((activeActor.flags & 0x8000) == 0 && (activeActor.stateFlags & 0x1000000) != 0 && ((work = activeActor.flags) & 0x800000) == 0
                    && ((work & 0x4000000) == 0 || (work & 0x2000) != 0 || ((other = dummyActor.flags) & 0x2000) == 0 || (other & 8) == 0)){
                if(((work = activeActor.flags) & 0x4000) == 0){
                    if((work & 0x40000) == 0){
                        if(((work = activeActor.flags) & 4) != 0){
                            param -= activeActor.facing & 0xffff;
                            turnClamped();
                        } else
                        if((work & 0x1000) == 0 && 131074 != (activeActor.flags & 0x22002)){
                            if((dummyActor.flags & 0x8008) == 32776){
                                param -= activeActor.facing & 0xffff;
                                turnClamped();
                            } else
                            if(((value = activeActor.flags) & 0x8000000) != 0){
                                param -= activeActor.facing & 0xffff;
                                turnClamped();
                            } else
                            if((value & 2) != 0 && (dummyActor.flags & 0x10000) == 0){
                                value = 364;
                                turnLimited();
                            }
                        } else{
                            turnTowardOpponent();
                        }
                    } else
                    if((work & 2) != 0){
                        param = dummyActor.heading;
                        value = activeActor.heading;
                        param -= value;
                        turnClamped();
                    }
                } else{
                    turnTowardOpponent();
                }
            }
        }
        // Ground friction per tick is frictionScale * gravity * weight * 1092 (about 0.0167),
        // scaled by 1 + spin; recoil friction is that value times recoilFriction.
        param = mulFixed(GameEngine.frictionScale, GameEngine.gravity);
        param = mulFixed(activeActor.weight, param);
        param = mulFixed(1092, param);
        param = mulFixed(activeActor.spin + 65536, param);
        extra = mulFixed(GameEngine.recoilFriction, param);
        cursor ^= cursor;
        // While flag 8 is clear, speed shrinks by that amount, or stops when it is no larger;
        // speed 0.5 with friction 0.1 scales both axes by 0.8. cursor records that the fighter
        // still slides, so spin resets only once both sliding and recoil have stopped.
        if((activeActor.flags & 8) == 0){
            float speedX = activeActor.velocityX / 65536.0F;
            float speedZ = activeActor.velocityZ / 65536.0F;
            if((other = Trig.sqrt((int)((speedX * speedX + speedZ * speedZ) * 65536.0F))) > param){
                param = divFixed(param, other);
                param = 65536 - param;
                activeActor.velocityX = mulFixed(param, activeActor.velocityX);
                activeActor.velocityZ = mulFixed(param, activeActor.velocityZ);
                cursor++;
            } else{
                activeActor.velocityX = 0;
                activeActor.velocityZ = 0;
            }
        }
        value = activeActor.recoilX;
        work = activeActor.recoilZ;
        float recoilX = value / 65536.0F;
        float recoilZ = work / 65536.0F;
        if((other = Trig.sqrt((int)((recoilX * recoilX + recoilZ * recoilZ) * 65536.0F))) <= extra){
            activeActor.recoilX = 0;
            activeActor.recoilZ = 0;
            if(cursor == 0){
                activeActor.spin = 0;
            }
        } else{
            extra = divFixed(extra, other);
            extra = 65536 - extra;
            activeActor.recoilX = mulFixed(extra, activeActor.recoilX);
            activeActor.recoilZ = mulFixed(extra, activeActor.recoilZ);
        }
        // Vertical acceleration per tick is velocityY2 - gravity; recoil adds to horizontal
        // motion.
        activeActor.velocityY += activeActor.velocityY2 - GameEngine.gravity;
        activeActor.worldX += activeActor.velocityX + activeActor.recoilX;
        activeActor.groundY += activeActor.velocityY;
        activeActor.worldZ += activeActor.velocityZ + activeActor.recoilZ;
        delta = activeActor.offsetX;
        value = activeActor.offsetZ;
        int sinHeading = Trig.sin(activeActor.heading);
        int cosHeading;
        other = mulFixed(cosHeading = Trig.cos(activeActor.heading), delta) - mulFixed(sinHeading, value);
        param = mulFixed(sinHeading, delta) + mulFixed(cosHeading, value);
        ground: {
            // Ground handling. Flag 0x800000 pins the fighter at height 0. The ring floor is the
            // ±7.0 (458752) square, and outside it the floor is at -0.5.
            if((activeActor.flags & 0x800000) == 0){
                if((activeActor.stateFlags & 0x20000000) != 0){
                    // An airborne fighter that is still rising (0x400000) gets only the wall
                    // check.
                    if((activeActor.stateFlags & 0x400000) != 0){
                        checkWallContact();
                    } else{
                        delta = activeActor.worldX;
                        value = activeActor.worldZ;
                        if(delta < 0){
                            delta = -delta;
                        }
                        if(delta <= 458752){
                            if((delta = value) < 0){
                                delta = -delta;
                            }
                            if(delta <= 458752){
                                other = 0;
                            } else{
                                other = -32768;
                            }
                        } else{
                            other = -32768;
                        }
                        // With flag 0x8000 outside the ring, a fighter above 0.3 (19661) gets only
                        // the wall check. A ground contact on bits 0xfc00 or 6 forces a landing at
                        // height 0, sets edge bit 0x800 with holdTimer 360, and queues a group-13
                        // action with top byte 1, chosen by which bits touched.
                        if((activeActor.flags & 0x8000) != 0 && other == -32768){
                            if(activeActor.baseY[0] > 19661){
                                checkWallContact();
                                break ground;
                            }
                            if((activeActor.groundMask & 0xfc00) != 0 || (activeActor.groundMask & 6) != 0){
                                if((activeActor.groundMask & 0xfc00) != 0){
                                    activeActor.queuedAction = 17629259;
                                } else{
                                    activeActor.queuedAction = 17629269;
                                }
                                activeActor.stateFlags |= 0x800;
                                activeActor.holdTimer = 360;
                                endAirborne();
                                activeActor.groundY = 0;
                                activeActor.velocityY = 0;
                                checkWallContact();
                                break ground;
                            }
                        }
                        // Landing is detected once a contact part falls to landHeight above the floor;
                        // savedGroundY keeps that height for endAirborne.
                        if(activeActor.contactMask != 0 && activeActor.velocityY < 0){
                            delta = activeActor.landHeight + other;
                            if(activeActor.groundY <= delta){
                                endAirborne();
                                activeActor.groundY = other;
                                activeActor.savedGroundY = activeActor.landHeight;
                                activeActor.velocityY = 0;
                            }
                        }
                        checkWallContact();
                    }
                } else{
                    // On the ground, any contact zeroes vertical speed and sets height 0, or -0.5
                    // when only wall points touch. With no support at all, the floor height comes
                    // from part 0's position (0 inside the square, -0.5 outside) and groundY is
                    // raised to it; in the edge state checkEdge runs instead.
                    if(activeActor.contactMask != 0){
                        activeActor.velocityY = 0;
                        if(activeActor.groundMask == 0){
                            activeActor.groundY = -32768;
                        } else{
                            activeActor.groundY = 0;
                        }
                    } else
                    if(activeActor.supportMask == 0){
                        if((activeActor.stateFlags & 0x800) != 0){
                            checkEdge();
                            break ground;
                        }
                        delta = activeActor.partX[0];
                        work = activeActor.partZ[0];
                        if(delta < 0){
                            delta = -delta;
                        }
                        if(delta > 458752){
                            value = -32768;
                        } else{
                            if((delta = work) < 0){
                                delta = -delta;
                            }
                            if(delta > 458752){
                                value = -32768;
                            } else{
                                value = 0;
                            }
                        }
                        if(activeActor.groundY < value){
                            activeActor.groundY = value;
                        }
                    } else
                    if(activeActor.groundY < -32768){
                        activeActor.groundY = -32768;
                    }
                    // stateFlags 0x200 leads only to the wall check.
                    if((activeActor.stateFlags & 0x200) != 0){
                        checkWallContact();
                    } else
                    if((activeActor.stateFlags & 0x800) == 0){
                        if((activeActor.flags & 0x40048) != 0){
                            checkWallContact();
                        } else
                        if((activeActor.flags & 0x8000) == 0 && (activeActor.flags & 0x4000000) == 0){
                            // When support is on exactly bones 12 and 15 (0x9000) and only one of
                            // them is on the ring floor, an edge fall starts: bone 15 on the floor
                            // passes part 12's position with extra 1, bone 12 on the floor passes
                            // part 15's with extra 0.
                            if(activeActor.supportMask != 36864){
                                checkWallContact();
                            } else{
                                value = activeActor.groundMask;
                                delta = 32768;
                                if((value & delta) != 0){
                                    value = activeActor.groundMask;
                                    delta = 4096;
                                    if((value & delta) != 0){
                                        checkWallContact();
                                    } else{
                                        work = activeActor.partX[12];
                                        other = activeActor.partZ[12];
                                        extra = 1;
                                        startEdgeFall();
                                    }
                                } else{
                                    delta = 4096;
                                    if((value & delta) == 0){
                                        checkWallContact();
                                    } else{
                                        work = activeActor.partX[15];
                                        other = activeActor.partZ[15];
                                        extra = 0;
                                        startEdgeFall();
                                    }
                                }
                            }
                        } else{
                            // With flags 0x8000 or 0x4000000, support without contact on any edge
                            // bit 0x4e03 enters the edge state. The angle from the ring centre to
                            // part 0 is rounded to a quarter turn (10000 rounds to 16384) and
                            // compared with facingTarget to queue one of two actions, each with
                            // holdTimer 360.
                            if((activeActor.edgeMask & 0x4e03) != 0){
                                activeActor.stateFlags |= 0x800;
                                bound = 0;
                                delta = 0;
                                value = activeActor.partX[0];
                                work = activeActor.partZ[0];
                                if(((param = computeAngle(bound, delta, value, work)) & 0x2000) != 0){
                                    param += 8192;
                                }
                                param &= ~0x3fff;
                                delta = activeActor.facingTarget;
                                if(((param = (param -= delta) + 16384) & 0x8000) == 0){
                                    activeActor.queuedAction = 17629268;
                                    activeActor.holdTimer = 360;
                                } else{
                                    activeActor.queuedAction = 17629258;
                                    activeActor.holdTimer = 360;
                                }
                            }
                            checkWallContact();
                        }
                    } else{
                        checkEdge();
                    }
                }
            } else{
                activeActor.velocityY = 0;
                activeActor.groundY = 0;
                checkWallContact();
            }
        }
        // lockTimer and recoverTimer count down once per call, and recoverTimer reaching 0 clears
        // stateFlags 0x2000000.
        if(activeActor.lockTimer > 0){
            activeActor.lockTimer--;
        }
        if(activeActor.recoverTimer > 0){
            activeActor.recoverTimer--;
            if(activeActor.recoverTimer <= 0){
                activeActor.stateFlags &= 0xfdffffff;
            }
        }
        // stateFlags 0x2000 is set in the first half of animIds[26], [85], [86] or 166 without
        // flag 0x10, or in the second half of animIds[3], [77], [82] or 165 with it, and for any
        // other move under flag 0x10.
        value = activeActor.moveId;
        if((activeActor.flags & 0x10) != 0){
            if(value != activeActor.animIds[3] && value != activeActor.animIds[77] && value != activeActor.animIds[82] && value != 165){
                activeActor.stateFlags |= 0x2000;
            } else{
                delta = activeActor.windowEnd >> 1;
                if(activeActor.frame > delta){
                    activeActor.stateFlags |= 0x2000;
                } else{
                    activeActor.stateFlags &= ~0x2000;
                }
            }
        } else
        if(value == activeActor.animIds[26] || value == activeActor.animIds[85] || value == activeActor.animIds[86] || value == 166){
            delta = activeActor.windowEnd >> 1;
            if(activeActor.frame <= delta){
                activeActor.stateFlags |= 0x2000;
            } else{
                activeActor.stateFlags &= ~0x2000;
            }
        } else{
            activeActor.stateFlags &= ~0x2000;
        }
        activeActor.stateFlags &= 0xfbffffff;
        this.activeActor.animate();
        int[][] previous;
        int[][] current;
        // The previous contact points are copied from the current ones before recomputing, giving
        // each fighter one tick of history.
        if(index == 0){
            previous = TrackData.previousPoints0;
            current = TrackData.points0;
        } else{
            previous = TrackData.previousPoints1;
            current = TrackData.points1;
        }
        for(int part = 0; part < 13; part++){
            int[] target = previous[part];
            int[] source = current[part];
            target[0] = source[0];
            target[1] = source[1];
            target[2] = source[2];
        }
        if((activeActor.stateFlags | 0x8000000) != 0){
            // The three masks are rebuilt from zero below on every call.
            activeActor.supportMask = 0;
            activeActor.groundMask = 0;
            activeActor.wallMask = 0;
        }
        // After any point has touched a wall (ringedOut), the contact points stop updating and the
        // masks stay empty.
        if(!activeActor.ringedOut){
            for(int part = 0; part < 13; part++){
                // Each point is its offset transformed by its bone matrix, with height taken
                // relative to TrackData.trackOffsets. Within 0.05 (3276) of groundY the point
                // gives support; at most 0.05 high inside the ±7.0 square it touches the floor;
                // outside the square at -0.45 (29492) or lower it touches a wall.
                Trig.transform(activeActor.skeleton.boneMatrices[contactBones[part]], matrixBuffer, contactOffsets[part]);
                other = matrixBuffer[3];
                param = matrixBuffer[7];
                extra = matrixBuffer[11];
                int[] point;
                (point = current[part])[0] = other;
                point[1] = param;
                point[2] = extra;
                param -= TrackData.trackOffsets[part];
                delta = 1 << contactBones[part];
                if(param <= activeActor.groundY + 3276){
                    activeActor.supportMask |= delta;
                }
                if(param <= 3276){
                    if(other <= 458752 && extra <= 458752 && other >= -458752 && extra >= -458752){
                        activeActor.groundMask |= delta;
                    } else
                    if(param <= -29492){
                        activeActor.wallMask |= delta;
                    }
                }
                // contactMask and edgeMask (support without contact) are refreshed after each
                // point, and an airborne fighter has no support.
                activeActor.contactMask = activeActor.wallMask | activeActor.groundMask;
                if((activeActor.stateFlags & 0x20000000) != 0){
                    activeActor.supportMask = 0;
                }
                activeActor.edgeMask = ~activeActor.contactMask & activeActor.supportMask;
                if(activeActor.wallMask != 0){
                    activeActor.ringedOut = true;
                }
            }
        }
        // attackOffset takes guardFrame only when flags has 0x2000 with bits 2 and 4 clear.
        if((this.activeActor.flags & 0x2006) != 8192){
            activeActor.attackOffset = 0;
        } else{
            activeActor.attackOffset = activeActor.guardFrame;
        }
        int facingFound = 0;
        // facingTarget comes from the feet when flags lacks 0x4000000 or has 0x40.
        if((activeActor.flags & 0x4000000) == 0 || (activeActor.flags & 0x40) != 0){
            // face the foot that is nearer to the hip, or the middle of both
            delta = activeActor.partX[2];
            value = activeActor.partZ[2];
            work = activeActor.partX[15];
            other = activeActor.partZ[15];
            bound = work - delta;
            rotZ = other - value;
            int footDistance = Trig.sqrt(mulFixed(bound, bound) + mulFixed(rotZ, rotZ));
            delta = activeActor.partX[2];
            value = activeActor.partZ[2];
            work = activeActor.partX[12];
            other = activeActor.partZ[12];
            bound = work - delta;
            rotZ = other - value;
            param = bound = Trig.sqrt(mulFixed(bound, bound) + mulFixed(rotZ, rotZ));
            other = footDistance;
            if((code = param - other) < 0){
                code = -code;
            }
            // Foot distances to part 2 that differ by more than 0.15 (9830) choose a single foot;
            // otherwise the midpoint is used. The result counts only when its height is within 0.5
            // of part 2's.
            if(code > 9830){
                if(param > other){
                    mask = activeActor.partX[15];
                    position = activeActor.baseY[15];
                    code = activeActor.partZ[15];
                } else{
                    mask = activeActor.partX[12];
                    position = activeActor.baseY[12];
                    code = activeActor.partZ[12];
                }
            } else{
                mask = activeActor.partX[15] + activeActor.partX[12] >> 1;
                position = activeActor.baseY[15] + activeActor.baseY[12] >> 1;
                code = activeActor.partZ[15] + activeActor.partZ[12] >> 1;
            }
            if((other = position - activeActor.baseY[2]) < 0){
                other = -other;
            }
            if(other < 32768){
                other = activeActor.partX[2];
                param = activeActor.partZ[2];
                activeActor.facingTarget = computeAngle(other, param, mask, code);
                facingFound = 1;
            }
        }
        // Fallback from the root bone matrix: when entry 6 lies within ±0.9 (58982), the angle of
        // entries 2 and 10 is used, turned half a turn when entry 5 is negative; otherwise entries
        // 1 and 9 are used, turned half a turn when entry 6 exceeds 0.9.
        if(facingFound == 0){
            int forwardX = activeActor.skeleton.boneMatrices[0][2];
            value = activeActor.skeleton.boneMatrices[0][6];
            work = activeActor.skeleton.boneMatrices[0][10];
            other = activeActor.skeleton.boneMatrices[0][1];
            param = activeActor.skeleton.boneMatrices[0][5];
            extra = activeActor.skeleton.boneMatrices[0][9];
            cursor = 0;
            if(value <= 58982 && value >= -58982){
                mask = 0;
                code = computeAngle(0, 0, forwardX, work);
                if(param < 0){
                    cursor = 32768;
                }
            } else{
                if(value > 58982){
                    cursor = 32768;
                }
                delta = 0;
                code = computeAngle(0, 0, other, extra);
            }
            code += cursor;
            activeActor.facingTarget = code;
        }
        // facing includes a pending yawStep under flag 0x40.
        value = activeActor.heading;
        if((activeActor.flags & 0x40) != 0){
            value += activeActor.yawStep;
        }
        activeActor.facing = value & 0xffff;
        delta = activeActor.facing;
        value = Camera.yaw;
        // stateFlags 0x40000 is set when facing plus Camera.yaw falls in the lower half of the
        // circle (bit 0x8000 clear).
        if(((delta += value) & 0x8000) != 0){
            activeActor.stateFlags &= ~0x40000;
        } else{
            activeActor.stateFlags |= 0x40000;
        }
        code = 0;
        int remaining;
        if((activeActor.stateFlags & 0x20000000) == 0){
            remaining = 0;
        } else{
            // frames left until the fighter lands at its landing height
            value = GameEngine.gravity - activeActor.velocityY2;
            work = mulFixed(32768, value) - activeActor.velocityY;
            delta = activeActor.baseY[0] - activeActor.landHeight;
            delta = mulFixed(value, delta);
            delta = mulFixed(131072, delta);
            position = mulFixed(work, work);
            delta = divFixed(Trig.sqrt(delta + position) - work, value);
            if((bound = 0x8000 & delta) != 0){
                bound = 65536;
                delta += bound;
            }
            remaining = delta >>= 16;
        }
        activeActor.ticksToLanding = remaining;
        activeActor.wallDistanceFront = distanceToEdge(activeActor.facing);
        activeActor.wallDistanceBack = distanceToEdge(activeActor.facing + 32768);
        activeActor.heightGap = dummyActor.baseY[0] - activeActor.baseY[0];
        value = 0;
        if(activeActor.frame <= 5){
            if(activeActor.moveId == activeActor.animIds[79]){
                value = 1;
            } else
            if(activeActor.moveId == activeActor.animIds[113]){
                value = 2;
            } else
            if(activeActor.moveId == activeActor.animIds[112]){
                value = 3;
            } else
            if(activeActor.moveId == activeActor.animIds[114]){
                value = 4;
            }
        }
        activeActor.stanceCode = value;
        if(activeActor.playerIndex != 1){
            if((Camera.yaw + activeActor.targetAngle & 0x8000) == 0){
                activeActor.stateFlags |= 0x100000;
                dummyActor.stateFlags &= ~0x100000;
            } else{
                dummyActor.stateFlags |= 0x100000;
                activeActor.stateFlags &= ~0x100000;
            }
        }
        float gapX = (dummyActor.partX[0] - activeActor.partX[0]) / 65536.0F;
        float gapZ = (dummyActor.partZ[0] - activeActor.partZ[0]) / 65536.0F;
        activeActor.distance = Trig.sqrt((int)((gapX * gapX + gapZ * gapZ) * 65536.0F));
        position = computeAngle(activeActor.partX[0], activeActor.partZ[0], dummyActor.partX[0], dummyActor.partZ[0]);
        if(activeActor.distance <= 26214){
            if((activeActor.flags & 8) != 0 && (activeActor.velocityX != 0 || activeActor.velocityZ != 0)){
                mask = computeAngle(0, 0, activeActor.velocityX, activeActor.velocityZ);
            } else
            if(dummyActor.velocityX != 0 || dummyActor.velocityZ != 0){
                mask = computeAngle(0, 0, dummyActor.velocityX, dummyActor.velocityZ);
                if((position - mask + 16384 & 0x8000) != 0){
                    mask -= 32768;
                }
                position = mask;
            }
        }
        activeActor.targetAngle = position & 0xffff;
        code = 0;
        // abilityFlags bit 0x40000000 means the opponent is behind, and bit 0x20000000 means the
        // opponent faces away from this fighter (its back is turned).
        if((position - activeActor.facing + 16384 & 0x8000) != 0){
            code |= 0x40000000;
        }
        if((dummyActor.facing - position + 16384 & 0x8000) == 0){
            code |= 0x20000000;
        }
        if(activeActor.animMode == 0){
            if((activeActor.flags & 8) == 0 && (0x9000 & dummyActor.contactMask) != 0 && (dummyActor.flags & 0x4008008) == 0
                    && (dummyActor.flags & 0x41) != 65 && (position - activeActor.facing + 5461 & 0xffff) <= 10922){
                if(activeActor.characterId != 3 && activeActor.characterId != 2){
                    param = 98304;
                } else{
                    param = 104857;
                }
                // Throw range is 1.5, or 1.6 for characterId 2 and 3. throwKind 0, 1 and 2 select
                // the throw variant.
                if((dummyActor.facing - position + 5461 & 0xffff) >= 10922 && (dummyActor.facing - position - 27300 & 0xffff) < 10920){
                    if(dummyActor.moveId != 112){
                        if(dummyActor.moveId != 238){
                            if((dummyActor.flags & 0x5804) != 0){
                                if((dummyActor.stateFlags & 0x2000) == 0){
                                    if(dummyActor.distance <= 117964){
                                        code |= 0x8000000;
                                        if(dummyActor.distance <= param){
                                            activeActor.throwKind = 0;
                                            code |= 0x10000000;
                                        }
                                    }
                                } else
                                if(dummyActor.distance <= 98304){
                                    activeActor.throwKind = 2;
                                    code |= 0x4000000;
                                    if(activeActor.animIds[107] != 0){
                                        code |= 0x10000000;
                                    }
                                }
                            }
                        } else{
                            activeActor.throwKind = 1;
                            code |= 0x10000000;
                        }
                    } else{
                        code |= 0x10000000;
                    }
                } else
                if(activeActor.distance <= param){
                    activeActor.throwKind = 1;
                    code |= 0x10000000;
                }
            }
        } else{
            activeActor.animMode--;
        }
        if(activeActor.characterId == 7){
            delta = dummyActor.facing - position - 27300 & 0xffff;
            value = 10920;
            if(delta < value && (dummyActor.actionState & 0xff0000) != 2293760 && (dummyActor.flags & 0x2000) != 0 && (dummyActor.flags & 2) != 0){
                if(dummyActor.hitType == 2){
                    code |= 0x1000000;
                } else
                if(dummyActor.hitType == 1){
                    code |= 0x2000000;
                }
            }
        }
        activeActor.abilityFlags = code;
        this.activeActor = previousActor;
    }

    private final void updateTimer(){
        if(activeActor.anim == activeActor.moveId){
            value = activeActor.lastFrame;
            if(activeActor.frame >= value){
                if(activeActor.frame != value){
                    activeActor.updateFrame();
                }
                activeActor.lastFrame = activeActor.frame;
                return;
            }
        }
        activeActor.anim = activeActor.moveId;
        activeActor.updateFrame();
        activeActor.lastFrame = activeActor.frame;
    }

    private final void turnTowardOpponent(){
        if((dummyActor.flags & 0x10000) == 0){
            param -= activeActor.facing & 0xffff;
            turnClamped();
            return;
        }
        value = 91;
        turnLimited();
    }

    private final void turnLimited(){
        delta = activeActor.facing;
        delta = param - delta + 10923 & 0xffff;
        value = 21846;
        if(delta >= value){
            delta = delta - value & 0xffff;
            if(param < delta){
                param = delta;
            }else
            if(param > value){
                param = value;
            }
            applyTurn();
        }
    }

    private final void turnClamped(){
        delta = param + 24575;
        value = 49150;
        if((0xffff & delta) >= (0xffff & value)){
            param += 32768;
        }
        bound = 63716;
        delta = 1820;
        if(((param &= 0xffff) & 0x8000) != 0 && param < bound){
            param = bound;
        }else
        if((param & 0x8000) == 0 && param > delta){
            param = delta;
        }
        applyTurn();
    }

    private final void applyTurn(){
        if((activeActor.stateFlags & 0x20000000) == 0 || activeActor.anchorMode == 1){
            localX = activeActor.worldX - activeActor.partX[0];
            localZ = activeActor.worldZ - activeActor.partZ[0];
            int sinValue = Trig.sin(param);
            int cosValue = Trig.cos(param);
            rotX = mulFixed(cosValue, localX) - mulFixed(sinValue, localZ);
            rotZ = mulFixed(sinValue, localX) + mulFixed(cosValue, localZ);
            activeActor.worldX = rotX + activeActor.partX[0];
            activeActor.worldZ = rotZ + activeActor.partZ[0];
        }
        activeActor.heading = param + activeActor.heading & 0xffff;
    }

    // angle from (x1, z1) to (x2, z2) in 16-bit angle units
    public static int computeAngle(int x1, int z1, int x2, int z2){
        int dx = x2 - x1;
        int dz = z2 - z1;
        if(dx == 0){
            if(dz < 0){
                return 32768;
            }
            return 0;
        }
        if(dz == 0){
            if(dx > 0){
                return 49152;
            }
            return 16384;
        }
        float ratio = dx / 65536.0F / (dz / 65536.0F);
        float absRatio = ratio > 0.0F ? ratio : -ratio;
        int angle = (int)(16384.0F * (float)(Trig.atan(absRatio) * 2.0F / Math.PI));
        int result;
        if(dx > 0)
        {
            if(dz > 0)
                result = -angle & 0xffff;
            else
                result = angle + 32768;
        } else
        if(dz > 0)
            result = angle;
        else
            result = 32768 - angle;
        return result & 0xffff;
    }

    // distance from the fighter to the ring edge along the given direction
    private int distanceToEdge(int direction){
        float edge = 7.0F;
        int angle = direction & 0xffff;
        float x = activeActor.partX[0] / 65536.0F;
        float z = activeActor.partZ[0] / 65536.0F;
        float roomX;
        if(angle <= 32768){
            roomX = Math.abs(-edge - x);
        }else{
            roomX = Math.abs(edge - x);
        }
        float roomZ;
        if(angle <= 49152 && angle > 16384){
            roomZ = Math.abs(-edge - z);
        }else{
            roomZ = Math.abs(edge - z);
        }
        if(angle >= 49152){
            angle = -angle & 0xffff;
        }else
        if(angle < 49152 && angle >= 32768){
            angle -= 32768;
        }else
        if(angle > 16384 && angle < 32768){
            angle = 32768 - angle;
        }
        float sin = Trig.sin(angle) / 65536.0F;
        float cos = Trig.cos(angle) / 65536.0F;
        if(sin == 0.0F){
            return (int)(roomZ * 65536.0F);
        }
        if(cos == 0.0F){
            return (int)(roomX * 65536.0F);
        }
        float alongX = roomX / sin;
        float alongZ = roomZ / cos;
        if(alongX > alongZ){
            return (int)(alongZ * 65536.0F);
        }
        return (int)(alongX * 65536.0F);
    }

    private final void checkEdge(){
        if((delta = activeActor.worldX) < 0){
            delta = -delta;
        }
        if(delta <= 458752){
            if(activeActor.worldZ < 0){
                delta = -delta;
            }
            if(delta > 458752){
                other = activeActor.partZ[0];
                param = activeActor.worldZ;
            }
            checkWallContact();
            return;
        }
        other = activeActor.partX[0];
        param = activeActor.worldX;
        checkWallContact();
    }

    private final void startEdgeFall(){
        bound = 0;
        delta = 0;
        value = work;
        work = other;
        if(((param = computeAngle(bound, delta, value, work)) & 0x2000) != 0){
            param += 8192;
        }
        param &= ~0x3fff;
        delta = activeActor.facingTarget;
        if(((param = (param = (param -= delta) + 16384) & 0xffff) & 0x8000) == 0){
            activeActor.queuedAction = 78;
            activeActor.holdTimer = 360;
            cursor = 1;
        } else{
            activeActor.queuedAction = 17629257;
            activeActor.holdTimer = 360;
            extra ^= 0xffffffff;
            cursor = 0;
        }
        activeActor.stateFlags |= 0x800;
        if((activeActor.stateFlags & 0x200000) != 0){
            extra ^= 0xffffffff;
        }
        if(extra >= 0){
            activeActor.queuedAction |= 0x8000;
        }
        checkWallContact();
    }

    private final void checkWallContact(){
        if(activeActor.wallMask != 0){
            activeActor.stateFlags |= 0x8000000;
        }
    }

    private final void endAirborne(){
        if((activeActor.stateFlags & 0x20000000) == 0){
            return;
        }
        if(activeActor.anchorMode != 1){
            int sinValue = Trig.sin(activeActor.heading);
            int cosValue = Trig.cos(activeActor.heading);
            rotX = mulFixed(cosValue, activeActor.offsetX);
            rotX -= mulFixed(sinValue, activeActor.offsetZ);
            rotZ = mulFixed(sinValue, activeActor.offsetX);
            rotZ += mulFixed(cosValue, activeActor.offsetZ);
            activeActor.worldX -= rotX;
            activeActor.worldZ -= rotZ;
        }
        activeActor.groundY -= activeActor.savedGroundY;
        activeActor.stateFlags &= 0xdfffffff;
    }

    public static void selectActor(int index)
    {
    	targetActorIndex = index;
    	if(index != 0)
    	{
        	if(targetActorIndex == 1){
        	    targetActor = playerOne;
        	}else{
        	    targetActor = playerTwo;
        	}
        	if((targetActor.stateFlags & 0x4000) == 0)
        	{
            	if((targetActor.flags & 0xc2009) == 0 || targetActor.moveId == 0){
            	    targetActor.holdTimer = 0;
            	    if((GameEngine.gameFlags & 0x20000000) != 0){
                	targetActor.stateFlags |= 0x4200;
            	    }else{
                	targetActor.stateFlags |= 0x4000;
            	    }
            	    targetActor.queuedAction = targetActor.animIds[119];
            	    Camera.setPlayerIndex(targetActor.playerIndex);
            	    Camera.setMode(1);
            	}
            	return;
        	}
        	if(targetActor.frame >= targetActor.windowEnd){
            	moveFinished = true;
            	targetActor.frame--;
        	}
        	return;
    	}
    	idleCounter++;
    }
}
