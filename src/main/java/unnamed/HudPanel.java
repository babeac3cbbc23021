/*
 * Draws a fighting-game HUD: a two-digit round timer, two health bars that ease toward each
 * player's health, rows of round pips, fighter name labels, portraits and move-input lists built
 * from icon sprite frames. resetGauges or refillBars fill the bars, updateGauges is called each
 * tick to move barLevels toward the target health and refresh the timer digits and pip counts, and
 * render paints whatever GameScreen3.mode asks for. Bar levels, timer digits, pip counts, pipTotal
 * and selectedSlots are static, so every HudPanel instance shares them. Move entries pack a lead
 * icon in bits 16-24 and up to three buttons in bits 25-27, and drawGlyphRow and render decode
 * that same layout. The icon sheet is used as two sets of twelve frames, 0-11 and 12-23, with the
 * same layout in each set.
 */
package unnamed;

import common.GameScreen2;
import common.GameScreen3;
import common.PakLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class HudPanel {

    /**
     * Frame sizes come from the constructor: the two digit sprites cut 8x14 frames from one sheet,
     * the icon sprite 12x12 frames and the label sprite 44x10 frames.
     */
    private Sprite tensSprite, onesSprite, iconSprite, labelSprite;
    /**
     * Current drawn length of the left [0] and right [1] health bar, in pixels from 0 to
     * barMaxWidth; updateGauges moves it toward the player's scaled health a few pixels per call.
     */
    private static int[] barLevels = new int[]{0, 0};
    /**
     * Tens and ones digits last shown, so the digit sprite frames are only reset when the time
     * actually changes.
     */
    private static int[] lastTimerDigits = new int[]{0, 0};
    /**
     * Rounds won by the left [0] and right [1] player; pips with an index below this count are
     * drawn filled.
     */
    private static int[] pipCounts = new int[]{0, 0};
    /**
     * Fixed at 68 by the constructor; health 0-200 is scaled into 0-68 pixels with health * 68 /
     * 200.
     */
    private int barMaxWidth;
    /**
     * Bit 0 is set when the timer digits change, bits 1 and 2 on every updateGauges call in modes
     * 1-3; resetGauges and the start of render set every bit and the end of render clears them
     * all.
     */
    private static int dirtyFlags = 0;
    /**
     * Number of pips drawn per player in modes 1 and 2.
     */
    private static int pipTotal = 0;
    private GameScreen3 game;
    /**
     * Move slot listed for the left [0] and right [1] player in modes 0 and 3; -1 means no list is
     * drawn for that side.
     */
    public static int[] selectedSlots = new int[]{-1, -1};
    /**
     * Pixel width of each fighter's name frame, indexed by fighter id, used to centre the 44-pixel
     * label frame over the bar; getFighterId must therefore return 0 to 7.
     */
    private int[] labelWidths = new int[]{
        33, 30, 44, 34, 37, 37, 23, 19
    };
    /**
     * Vertical shift of the timer and bars: render sets it to 8 in modes 1 and 2 and to 0 in the
     * other modes.
     */
    private int yOffset = 0;
    /**
     * Counts consecutive mode-3 updates in which the right bar equals its target; shared by all
     * instances.
     */
    private static int settledCalls;

    /**
     * Mirror setting used for the previous mode-4 frame, reused while
     * GameScreen3.getRemainingTime() is 1.
     */
    private boolean flipState = false;

    /**
     * barWidth is not read; the bar width is always 68.
     */
    public HudPanel(GameScreen3 game, int barWidth) {
        this.game = game;
        barMaxWidth = 68;

        try {
            // Each resource is loaded twice, once for the bytes and once for their length, and
            // decoded from the whole array.
            Image imgDigits = Image.createImage(PakLoader.loadResource(65547), 0, PakLoader.loadResource(65547).length);
            Image imgFighterNames = Image.createImage(PakLoader.loadResource(65543), 0, PakLoader.loadResource(65543).length);
            Image imgComboIcons = Image.createImage(PakLoader.loadResource(65546), 0, PakLoader.loadResource(65546).length);

            tensSprite = new Sprite(imgDigits, 8, 14);
            onesSprite = new Sprite(imgDigits, 8, 14);
            iconSprite = new Sprite(imgComboIcons, 12, 12);
            labelSprite = new Sprite(imgFighterNames, 44, 10);
        } catch (Exception e) {
            System.out.println("Failed loading image");
            e.printStackTrace();
        }
    }

    // Each key entry: bits 16-24 select the lead icon, bits 25-27 the button icons.
    public final void drawGlyphRow(Graphics g, int drawX, int drawY, int[] keys) {

        // Two passes over keys[1..]: this one only measures the row so it can be centred, the
        // second paints it; both must advance by the same amounts or the row drifts off centre.
        int width = 0;
        for (int i = 1; i < keys.length; i++) {
            int hasIcon = 0;
            // Only the lowest set bit among 16-24 counts: m is its index, 0-7 gives one 12-pixel
            // icon and 8 gives a doubled icon of 24 pixels.
            for (int bit = (1 << 16), m = 0; m < 9;) {
                if ((keys[i] & bit) == 0) {
                    bit <<= 1;
                    m++;
                    continue;
                }
                hasIcon = 1;
                if (m < 8) {
                    width += 12;
                    break;
                }

                if (m == 8) {
                    width += 24;
                    break;
                }
                break;
            }

            // Each button bit 25-27 adds a 12-pixel icon, plus a 10-pixel joining sign when an
            // icon already precedes it in the same entry.
            for (int bit = (1 << 25), m = 0; m < 3; m++) {
                if ((keys[i] & bit) != 0) {
                    if (hasIcon != 0) {
                        width += 10;
                    }
                    width += 12;
                    hasIcon = 1;
                }
                bit <<= 1;

            }

            // 6-pixel gap after every entry, including the last one.
            width += 6;

        }

        // Starts half the total width left of drawX. Example: two entries each with bit 17 and bit
        // 25 measure 12 + 10 + 12 + 6 = 40 each, so width is 80 and drawing starts at drawX - 40.
        int pos = drawX - (width >> 1);

        // Reads keys[1], so keys must hold at least two elements even though keys[0] is not an
        // entry.
        boolean noHeadButton = (keys[1] == (1 << 20));

        // When true, the first lead icon painted uses the first icon set (frame m) and every later
        // one uses the second set (12 + m); for keys[0] of 6, 7 or 12 this only happens when the
        // first entry is exactly bit 20 alone.
        boolean headFrame
                = keys[0] == 1
                || (keys[0] == 6 && noHeadButton)
                || (keys[0] == 7 && noHeadButton)
                || (keys[0] == 12 && noHeadButton);

        for (int index = 1; index < keys.length; index++) {
            int hasIcon = 0;
            // Same bit scan as the measuring pass; each icon is painted 4 pixels right of pos.
            for (int bit = (1 << 16), m = 0; m < 9;) {
                if ((keys[index] & bit) == 0) {
                    bit <<= 1;
                    m++;
                    continue;
                }
                hasIcon = 1;
                if (m < 8) {

                    if (headFrame) {
                        this.iconSprite.setFrame(m);
                        // Cleared so only one lead icon per row gets the first-set frame.
                        headFrame = false;
                    } else {

                        this.iconSprite.setFrame(12 + m);
                    }

                    this.iconSprite.setPosition(pos + 4, drawY);
                    this.iconSprite.paint(g);
                    pos += 12;
                    break;
                }
                if (m == 8) {

                    // Bit 24 (m 8) paints frame 14 twice side by side, matching the 24 pixels
                    // measured above.
                    this.iconSprite.setFrame(14);
                    this.iconSprite.setPosition(pos + 4, drawY);
                    this.iconSprite.paint(g);
                    pos += 12;
                    this.iconSprite.setPosition(pos + 4, drawY);
                    this.iconSprite.paint(g);
                    pos += 12;
                    break;
                }
                break;
            }

            for (int bit = (1 << 25), m = 0; m < 3; m++) {
                if ((keys[index] & bit) != 0) {
                    if (hasIcon != 0) {

                        // Joining sign, frame 20, drawn one pixel left so it overlaps the previous
                        // icon slightly; it advances 10 pixels, as measured.
                        this.iconSprite.setFrame(20);
                        this.iconSprite.setPosition(pos + 4 - 1, drawY);
                        this.iconSprite.paint(g);
                        pos += 10;
                    }

                    // Buttons 0-2 map to frames 21-23.
                    this.iconSprite.setFrame(9 + m + 12);
                    this.iconSprite.setPosition(pos + 4, drawY);
                    this.iconSprite.paint(g);
                    pos += 12;
                    hasIcon = 1;
                }
                bit <<= 1;

            }

            pos += 6;

        }
    }

    /**
     * The two digit arguments are not read. 200 * barMaxWidth / 200 is the bar length for full
     * health, 68, so both bars start full.
     */
    public final void resetGauges(int tensDigit, int onesDigit, int maxScore, int scoreP1, int scoreP2) {
        barLevels[0] = 200 * barMaxWidth / 200;
        barLevels[1] = 200 * barMaxWidth / 200;

        pipTotal = maxScore;
        pipCounts[0] = scoreP1;
        pipCounts[1] = scoreP2;
        // Marks every part of the HUD as changed.
        dirtyFlags = 0xFFFFFF;
    }

    public final void updateGauges(int tensDigit, int onesDigit, int healthP1, int healthP2, int scoreP1, int scoreP2) {

        // Only modes 1-3 update anything; other modes leave bars, timer and pips untouched.
        switch (GameScreen3.mode) {
            case 1:
            case 2:
            case 3:
                // Example: roundTime 1785 gives 59.5, truncated to 59, so the tens digit is 5 and
                // the ones digit 9.
                float totalSeconds = GameEngine.roundTime / 30f;

                // When roundTime is negative the digits passed in by the caller are kept.
                if (totalSeconds >= 0.0f) {
                    tensDigit = (int) totalSeconds / 10;
                    onesDigit = (int) totalSeconds % 10;
                }

                // Health 0-200 scaled to bar pixels: health 150 gives 150 * 68 / 200 = 51, health
                // 100 gives 34.
                int targetHealth1 = healthP1 * barMaxWidth / 200;
                int targetHealth2 = healthP2 * barMaxWidth / 200;

                // Sprite frames change only when a digit differs from the last shown pair.
                if (tensDigit != lastTimerDigits[0] || onesDigit != lastTimerDigits[1]) {
                    tensSprite.setFrame(tensDigit);
                    onesSprite.setFrame(onesDigit);
                    lastTimerDigits[0] = tensDigit;
                    lastTimerDigits[1] = onesDigit;
                    dirtyFlags |= 1;
                }

                // The left bar drains 2 pixels per call while it is above its target and above
                // zero; it never rises here.
                if (barLevels[0] > targetHealth1 && barLevels[0] > 0) {
                    barLevels[0] -= 2;
                }
                dirtyFlags |= 2;

                // The right bar also drains 2 per call but is clamped to the target, e.g. level 35
                // with target 34 becomes 33 and is then raised back to 34.
                if (barLevels[1] > targetHealth2 && barLevels[1] > 0) {
                    barLevels[1] -= 2;

                    if (barLevels[1] < targetHealth2) {
                        barLevels[1] = targetHealth2;
                    }
                }
                // Only in mode 3 can the right bar rise, 3 pixels per call toward its target,
                // capped at the full length 68.
                if (GameScreen3.mode == 3) {
                    if (barLevels[1] < targetHealth2) {
                        barLevels[1] += 3;
                        if (barLevels[1] > 200 * barMaxWidth / 200) {
                            barLevels[1] = 200 * barMaxWidth / 200;
                        }
                    }

                    // once the bar has settled for a while, the right player is healed fully
                    if (barLevels[1] == targetHealth2) {
                        // The pre-increment makes the 12th consecutive settled call set player 1's
                        // health to 200 and restart the count.
                        if (++settledCalls > 11) {
                            GameScreen3.getInstance().players[1].health = 200;
                            settledCalls = 0;
                        }
                    } else {
                        // Any call where the bar differs from the target restarts the count.
                        settledCalls = 0;
                    }
                }
                dirtyFlags |= 4;

                // Pip counts follow the scores on every update in modes 1-3.
                pipCounts[0] = scoreP1;
                pipCounts[1] = scoreP2;
                break;
            default:
                break;
        }
    }

    /**
     * Puts both bars back at full length (68) without touching pips or timer.
     */
    public final void refillBars() {
        barLevels[0] = 200 * barMaxWidth / 200;
        barLevels[1] = 200 * barMaxWidth / 200;
    }

    /**
     * centerOnPlayer is not read. Types 0-11 draw a single icon, 12-15 draw two or three button
     * icons in a row, and any other value draws nothing.
     */
    public final void drawIcon(int iconType, int posX, int posY, boolean centerOnPlayer, Graphics g) {
        if (iconType < 12) {

            // Single icons come from the second set, frame iconType + 12.
            this.iconSprite.setFrame(iconType + 12);
            this.iconSprite.setPosition(posX, posY);
            this.iconSprite.paint(g);

        } else if (iconType == 12) {

            // Button icons are frames 21-23 placed 10 pixels apart, so each 12-pixel icon overlaps
            // the next by 2 pixels; type 12 draws buttons 0 and 2, 13 buttons 1 and 2, 14 all
            // three, 15 buttons 0 and 1.
            this.iconSprite.setFrame(21);
            this.iconSprite.setPosition(posX, posY);
            this.iconSprite.paint(g);

            this.iconSprite.setFrame(23);
            this.iconSprite.setPosition(posX + 10, posY);
            this.iconSprite.paint(g);

        } else if (iconType == 13) {

            this.iconSprite.setFrame(22);
            this.iconSprite.setPosition(posX, posY);
            this.iconSprite.paint(g);

            this.iconSprite.setFrame(23);
            this.iconSprite.setPosition(posX + 10, posY);
            this.iconSprite.paint(g);

        } else if (iconType == 14) {

            this.iconSprite.setFrame(21);
            this.iconSprite.setPosition(posX, posY);
            this.iconSprite.paint(g);

            this.iconSprite.setFrame(22);
            this.iconSprite.setPosition(posX + 10, posY);
            this.iconSprite.paint(g);

            this.iconSprite.setFrame(23);
            this.iconSprite.setPosition(posX + 20, posY);
            this.iconSprite.paint(g);

        } else if (iconType == 15) {

            this.iconSprite.setFrame(21);
            this.iconSprite.setPosition(posX, posY);
            this.iconSprite.paint(g);

            this.iconSprite.setFrame(22);
            this.iconSprite.setPosition(posX + 10, posY);
            this.iconSprite.paint(g);

        }
    }

    /**
     * Paints the HUD for GameScreen3.mode: 0 shows move lists and portraits, 1 and 2 the timer,
     * both bars, pips and names, 3 a move list and the right bar, 4 the current move's input list;
     * any other mode draws nothing.
     */
    public final void render(Graphics g) {
        if (g == null) {
            return;
        }

        // All parts are flagged as changed for the whole paint and cleared again at the end.
        dirtyFlags = 0xFFFFFF;

        switch (GameScreen3.mode) {
            case 0: {
                // In mode 0 the timer sprites are positioned but not painted.
                yOffset = 0;

                this.tensSprite.setPosition(80, 4 + this.yOffset + 1);
                this.onesSprite.setPosition(88, 4 + this.yOffset + 1);

                int cellY = 0;

                // The left move list needs a selected slot and GameScreen2.adRequested, the same
                // flag that gates the portraits below.
                if (selectedSlots[0] != -1 && GameScreen2.adRequested) {
                    // Bit 0x100000 of the player's state flags selects mirrored lead icons.
                    boolean allowMirror = (game.players[0].stateFlags & 0x100000) != 0;

                    // The sequence for the player's character and slot is fetched again on every
                    // iteration and every button test rather than kept in a local.
                    for (int i = 0, y = 0; i < GameScreen3.getMoveSequence(GameScreen3.getInstance().players[0].characterId, selectedSlots[0]).length; i++) {
                        int cell;

                        // entries flagged with 0x10000000 are not listed
                        if (((cell = GameScreen3.getMoveSequence(GameScreen3.getInstance().players[0].characterId, selectedSlots[0])[i]) & 0x10000000) != 0) {
                            continue;
                        }

                        int headSpacing = 0;
                        int mask = 1 << 16;

                        // Rows start 10 pixels below the portrait height plus 4, and each listed
                        // row takes 16 pixels; skipped entries do not advance y.
                        cellY = y + 4 + GameScreen2.portraitImages[0].height + 10;
                        y += 16;
                        for (int bit = 0; bit < 9;) {
                            if ((cell & mask) == 0) {
                                mask <<= 1;
                                bit++;
                                continue;
                            }

                            if (bit < 8) {
                                // Mirroring maps lead index k to 8 - k, so 1 and 7, 2 and 6, 3 and
                                // 5 swap and 4 stays; index 0 is never mirrored.
                                if (allowMirror && bit > 0) {
                                    this.iconSprite.setFrame(8 - bit + 12);
                                } else {
                                    this.iconSprite.setFrame(bit + 12);
                                }
                                // The left list is left-aligned at x 4; headSpacing tracks how far
                                // the row has grown.
                                this.iconSprite.setPosition(4, cellY);
                                this.iconSprite.paint(g);
                                headSpacing += 12;
                                break;
                            }
                            // Bit 24 draws the second-set double icon, frame 14, twice.
                            if (bit == 8) {
                                this.iconSprite.setFrame(14);
                                this.iconSprite.setPosition(4, cellY);
                                this.iconSprite.paint(g);
                                headSpacing += 12;
                                this.iconSprite.setPosition(4 + 12, cellY);
                                this.iconSprite.paint(g);
                                headSpacing += 12;
                                break;
                            }
                            break;
                        }

                        int buttonBit = 1 << 25;

                        for (int button = 0; button < 3; button++) {
                            if ((GameScreen3.getMoveSequence(GameScreen3.getInstance().players[0].characterId, selectedSlots[0])[i] & buttonBit) != 0) {
                                // A joining sign is only drawn when a lead icon or an earlier
                                // button is already on the row.
                                if (headSpacing != 0) {
                                    this.iconSprite.setFrame(20);
                                    this.iconSprite.setPosition(4 + headSpacing - 1, cellY);
                                    this.iconSprite.paint(g);
                                    headSpacing += 10;
                                }
                                this.iconSprite.setFrame(9 + button + 12);
                                this.iconSprite.setPosition(4 + headSpacing, cellY);
                                this.iconSprite.paint(g);
                                headSpacing += 12;
                            }
                            buttonBit <<= 1;
                        }
                    }
                }

                // The right list reads player 1's character, slot and mirror flag and is
                // right-aligned.
                if (selectedSlots[1] != -1 && GameScreen2.adRequested) {
                    boolean allowMirrorRight = (game.players[1].stateFlags & 0x100000) != 0;

                    int entryCount = GameScreen3.getMoveSequence(GameScreen3.getInstance().players[1].characterId, selectedSlots[1]).length;

                    for (int i = 0, y = 0; i < entryCount; i++) {
                        int cell;

                        if (((cell = GameScreen3.getMoveSequence(GameScreen3.getInstance().players[1].characterId, selectedSlots[1])[i]) & 0x10000000) != 0) {
                            continue;
                        }

                        // Counts the row in 12-pixel units: 1 for a lead icon, 2 for the doubled
                        // icon, 1 per button and 1 more per joining sign.
                        int iconCount = 0;
                        int mask = 1 << 16;

                        // count the icons first so the row can be right-aligned
                        for (int bitIdx = 0; bitIdx < 9;) {
                            if ((cell & mask) == 0) {
                                mask <<= 1;
                                bitIdx++;
                                continue;
                            }

                            if (bitIdx < 8) {
                                ++iconCount;
                            } else if (bitIdx == 8) {
                                iconCount += 2;

                            }
                            break;
                        }

                        int bit = 1 << 25;
                        for (int button = 0; button < 3; button++) {
                            if ((GameScreen3.getMoveSequence(GameScreen3.getInstance().players[1].characterId, selectedSlots[1])[i] & bit) != 0) {
                                if (iconCount != 0) {
                                    ++iconCount;
                                }
                                ++iconCount;
                            }
                            bit <<= 1;
                        }

                        // Example: lead bit 18 plus buttons 25 and 26 count 1 + 1 + 1 + 1 + 1 = 5
                        // units, so cellX starts at 105 and, with joining signs only 10 wide, the
                        // last button is painted at 153 and ends at x 165.
                        int cellX = 165 - iconCount * 12;

                        int mask2 = 1 << 16;

                        int cellRow = y + 4 + GameScreen2.portraitImages[0].height + 10;
                        y += 16;
                        for (int bit2 = 0; bit2 < 9;) {
                            if ((cell & mask2) == 0) {
                                mask2 <<= 1;
                                bit2++;
                                continue;
                            }

                            if (bit2 < 8) {
                                if (allowMirrorRight && bit2 > 0) {
                                    this.iconSprite.setFrame(8 - bit2 + 12);
                                } else {
                                    this.iconSprite.setFrame(bit2 + 12);
                                }
                                this.iconSprite.setPosition(cellX + 4, cellRow);
                                this.iconSprite.paint(g);
                                cellX += 12;
                                break;
                            }
                            if (bit2 == 8) {
                                this.iconSprite.setFrame(14);
                                this.iconSprite.setPosition(cellX + 4, cellRow);
                                this.iconSprite.paint(g);
                                cellX += 12;
                                this.iconSprite.setPosition(cellX + 4, cellRow);
                                this.iconSprite.paint(g);
                                cellX += 12;
                                break;
                            }
                            break;
                        }

                        int buttonBit = 1 << 25;

                        for (int button = 0; button < 3; button++) {
                            if ((GameScreen3.getMoveSequence(GameScreen3.getInstance().players[1].characterId, selectedSlots[1])[i] & buttonBit) != 0) {
                                // cellX having moved past its start means something is already on
                                // the row, so a joining sign goes first.
                                if (cellX > 165 - iconCount * 12) {
                                    this.iconSprite.setFrame(20);
                                    this.iconSprite.setPosition(cellX + 4 - 1, cellRow);
                                    this.iconSprite.paint(g);
                                    cellX += 10;
                                }
                                this.iconSprite.setFrame(9 + button + 12);
                                this.iconSprite.setPosition(cellX + 4, cellRow);
                                this.iconSprite.paint(g);
                                cellX += 12;
                            }
                            buttonBit <<= 1;
                        }
                    }

                }

                // Both portraits are framed with a 1-pixel black rectangle and a light grey one
                // just outside it.
                if (GameScreen2.adRequested) {
                    // Frame sizes are taken from portrait 0, so every portrait image is assumed to
                    // share its size.
                    int frameWidth = GameScreen2.portraitImages[0].width - 3;
                    int frameHeight = GameScreen2.portraitImages[0].height - 2;
                    // portraitOrder maps a character id to its portrait button. The right
                    // portrait goes through drawMirrored with argument 2 and is placed to end
                    // near x 171.
                    GameScreen2.portraitImages[GameScreen2.portraitOrder[game.players[0].characterId]].drawRegion(g, 5, 5);
                    g.setColor(0);
                    g.drawRect(5, 5, frameWidth, frameHeight);
                    g.setColor(13421772);
                    g.drawRect(4, 4, frameWidth + 2, frameHeight + 2);
                    // The right portrait's x is chosen so that portrait and frame end near x 171.
                    int rightX = 171 - GameScreen2.portraitImages[0].width;
                    GameScreen2.portraitImages[GameScreen2.portraitOrder[game.players[1].characterId]].drawMirrored(g, 2, rightX - 1, 5);
                    g.setColor(0);
                    g.drawRect(rightX + 1, 5, frameWidth, frameHeight);
                    g.setColor(13421772);
                    g.drawRect(rightX, 4, frameWidth + 2, frameHeight + 2);

                }

                break;
            }
            case 1:
            case 2:
                // Modes 1 and 2 draw 8 pixels lower, leaving room for the name labels above the
                // bars.
                yOffset = 8;

                this.tensSprite.setPosition(80, 4 + this.yOffset + 1);

                this.onesSprite.setPosition(88, 4 + this.yOffset + 1);

                if (GameScreen3.mode != 3) {

                    // Timer box around x 77-98: dark grey border, white highlight, then the
                    // coloured face the two digit sprites sit on.
                    g.setColor(3355443);
                    g.fillRect(77, 4 + this.yOffset, 21, 16);

                    g.setColor(16777215);
                    g.fillRect(80, 4 + this.yOffset + 2, 19, 14);

                    g.setColor(8490416);
                    g.fillRect(79, 4 + this.yOffset + 2, 18, 13);

                    this.tensSprite.paint(g);
                    this.onesSprite.paint(g);
                }

                if (GameScreen3.mode != 3) {

                    // Left bar frame spans x 3 to 74; the bar interior runs from x 5 to 73 and
                    // empties toward the outer left edge.
                    g.setColor(3355443);
                    g.fillRect(71 - barMaxWidth, 4 + this.yOffset, barMaxWidth + 3, 10);

                    g.setColor(16777215);
                    g.fillRect(73 - barMaxWidth, 4 + this.yOffset + 2, barMaxWidth + 1, 8);

                    // Green fill is anchored at x 73, near the centre, covering [73 - level, 73);
                    // its top 2 rows are painted a darker green.
                    if (barLevels[0] > 0) {
                        g.setColor(65280);
                        g.fillRect(73 - barLevels[0], 4 + this.yOffset + 2, barLevels[0], 7);

                        g.setColor(32512);
                        g.fillRect(73 - barLevels[0], 4 + this.yOffset + 2, barLevels[0], 2);

                    }

                    // Red fills the lost part from x 5 up to where the green begins; with a full
                    // bar its width is 0.
                    g.setColor(16711680);
                    g.fillRect(73 - barMaxWidth, 4 + this.yOffset + 2, barMaxWidth - barLevels[0], 7);

                    g.setColor(8323072);
                    g.fillRect(73 - barMaxWidth, 4 + this.yOffset + 2, barMaxWidth - barLevels[0], 3);

                    // Left pips run leftward from x 68, 8 pixels apart; pips below the win count
                    // are white-bordered red, the rest dark-bordered.
                    for (int j = 0; j < pipTotal; j++) {
                        if (j < pipCounts[0]) {

                            g.setColor(16777215);
                            g.fillRect(68 - (j << 3), 4 + this.yOffset + 12, 5, 5);

                            g.setColor(16711680);
                            g.fillRect(68 - (j << 3) + 1, 4 + this.yOffset + 12 + 1, 4, 4);

                        } else {

                            g.setColor(3355443);
                            g.fillRect(68 - (j << 3), 4 + this.yOffset + 12, 5, 5);

                            g.setColor(8490416);
                            g.fillRect(68 - (j << 3) + 1, 4 + this.yOffset + 12 + 1, 4, 4);

                        }
                    }
                }

                // The right bar mirrors the left: interior x 103 to 171, green anchored at 103 and
                // red filling the rest out to the right edge.
                g.setColor(3355443);
                g.fillRect(101, 4 + this.yOffset, barMaxWidth + 3, 10);

                g.setColor(16777215);
                g.fillRect(103, 4 + this.yOffset + 2, barMaxWidth + 1, 8);

                g.setColor(16711680);
                g.fillRect(103 + barLevels[1], 4 + this.yOffset + 2, barMaxWidth - barLevels[1], 7);

                g.setColor(8323072);
                g.fillRect(103 + barLevels[1], 4 + this.yOffset + 2, barMaxWidth - barLevels[1], 3);

                if (barLevels[1] > 0) {
                    g.setColor(65280);
                    g.fillRect(103, 4 + this.yOffset + 2, barLevels[1], 7);

                    g.setColor(32512);
                    g.fillRect(103, 4 + this.yOffset + 2, barLevels[1], 2);
                }

                if (GameScreen3.mode != 3) {
                    // Right pips run rightward from x 103, 8 pixels apart.
                    for (int i = 0; i < pipTotal; i++) {
                        if (i < pipCounts[1]) {
                            g.setColor(16777215);
                            g.fillRect(103 + (i << 3), 4 + this.yOffset + 12, 5, 5);

                            g.setColor(16711680);
                            g.fillRect(103 + (i << 3) + 1, 4 + this.yOffset + 12 + 1, 4, 4);

                        } else {
                            g.setColor(3355443);
                            g.fillRect(103 + (i << 3), 4 + this.yOffset + 12, 5, 5);

                            g.setColor(8490416);
                            g.fillRect(103 + (i << 3) + 1, 4 + this.yOffset + 12 + 1, 4, 4);
                        }
                    }
                }
                // Names sit at y 1, above the bars that start at y 12 in these modes.
                byte nameYOffset = 0;
                this.labelSprite.setFrame(game.getFighterId(0));
                // Subtraction binds tighter than the shift, so this is 5 + (68 - width) / 2; a
                // 44-pixel name starts at x 17.
                this.labelSprite.setPosition(73 - barMaxWidth + (barMaxWidth - this.labelWidths[game.getFighterId(0)] >> 1), nameYOffset + 1);
                this.labelSprite.paint(g);

                this.labelSprite.setFrame(game.getFighterId(1));
                // Example: a 33-pixel name gives 170 - 33 - 17 = 120, centring it over the right
                // bar.
                this.labelSprite.setPosition(102 + barMaxWidth - this.labelWidths[game.getFighterId(1)] - (barMaxWidth - this.labelWidths[game.getFighterId(1)] >> 1), nameYOffset + 1);
                this.labelSprite.paint(g);

                break;
            case 3:
                // Mode 3 shows the left player's move list using the first icon set and only the
                // right player's bar, with the timer positioned but not painted.
                yOffset = 0;

                this.tensSprite.setPosition(80, 4 + this.yOffset + 1);
                this.onesSprite.setPosition(88, 4 + this.yOffset + 1);

                if (selectedSlots[0] != -1) {

                    boolean allowMirror = (game.players[0].stateFlags & 0x100000) != 0;

                    int cellY = 0;
                    for (int i = 0, y = 0; i < GameScreen3.getMoveSequence(GameScreen3.getInstance().players[0].characterId, selectedSlots[0]).length; i++) {
                        int cell;

                        if (((cell = GameScreen3.getMoveSequence(GameScreen3.getInstance().players[0].characterId, selectedSlots[0])[i]) & 0x10000000) != 0) {
                            continue;
                        }

                        int headSpacing = 0;
                        int mask = 1 << 16;
                        // Rows start at y 4 with no portrait above them, 16 pixels apart.
                        cellY = 4 + y;
                        y += 16;
                        for (int bit = 0; bit < 9;) {
                            if ((cell & mask) == 0) {
                                mask <<= 1;
                                bit++;
                                continue;
                            }

                            if (bit < 8) {
                                if (allowMirror && bit > 0) {
                                    // Same mirroring as mode 0 but in frames 0-7 of the first set.
                                    this.iconSprite.setFrame(8 - bit);
                                } else {
                                    this.iconSprite.setFrame(bit);
                                }
                                this.iconSprite.setPosition(4, cellY);
                                this.iconSprite.paint(g);
                                headSpacing += 12;
                                break;
                            }
                            if (bit == 8) {
                                // Frame 2 is the first-set counterpart of frame 14 used for the
                                // doubled icon in mode 0.
                                this.iconSprite.setFrame(2);
                                this.iconSprite.setPosition(4, cellY);
                                this.iconSprite.paint(g);
                                headSpacing += 12;
                                this.iconSprite.setPosition(4 + 12, cellY);
                                this.iconSprite.paint(g);
                                headSpacing += 12;
                                break;
                            }
                            break;
                        }

                        int buttonBit = 1 << 25;

                        for (int button = 0; button < 3; button++) {
                            if ((GameScreen3.getMoveSequence(GameScreen3.getInstance().players[0].characterId, selectedSlots[0])[i] & buttonBit) != 0) {
                                if (headSpacing != 0) {
                                    // First-set joining sign (frame 8) and buttons (frames 9-11).
                                    this.iconSprite.setFrame(8);
                                    this.iconSprite.setPosition(4 + headSpacing - 1, cellY);
                                    this.iconSprite.paint(g);
                                    headSpacing += 10;
                                }
                                this.iconSprite.setFrame(9 + button);
                                this.iconSprite.setPosition(4 + headSpacing, cellY);
                                this.iconSprite.paint(g);
                                headSpacing += 12;
                            }
                            buttonBit <<= 1;
                        }
                    }
                }

                // Bar frame at x 100 to 171 in the top-right corner, interior from x 102; green
                // anchored left, red filling the rest.
                g.setColor(3355443);
                g.fillRect(176 - barMaxWidth - 8, 4, barMaxWidth + 3, 10);

                g.setColor(16777215);
                g.fillRect(176 - barMaxWidth - 6, 4 + 2, barMaxWidth + 1, 8);

                g.setColor(16711680);
                g.fillRect(176 - barMaxWidth - 6 + barLevels[1], 4 + 2, barMaxWidth - barLevels[1], 7);

                g.setColor(8323072);
                g.fillRect(176 - barMaxWidth - 6 + barLevels[1], 4 + 2, barMaxWidth - barLevels[1], 3);

                if (barLevels[1] > 0) {

                    g.setColor(65280);
                    g.fillRect(176 - barMaxWidth - 6, 4 + 2, barLevels[1], 7);

                    g.setColor(32512);
                    g.fillRect(176 - barMaxWidth - 6, 4 + 2, barLevels[1], 2);

                }

                break;
            case 4:

                // Mode 4 lists the inputs of GameEngine.currentMove for player 0 and draws nothing
                // while fightPhase is 2.
                yOffset = 0;

                this.tensSprite.setPosition(80, 4 + this.yOffset + 1);
                this.onesSprite.setPosition(88, 4 + this.yOffset + 1);

                if (GameScreen3.fightPhase != 2) {

                    // Text 16 is shown for character 1 on move 16, or for character 5 on move 21
                    // unless fightPhase is 1.
                    if ((game.players[0].characterId == 1 && GameEngine.currentMove == 16)
                            || (game.players[0].characterId == 5 && GameEngine.currentMove == 21 && GameScreen3.fightPhase != 1)) {
                        game.drawMessage(g, GameScreen2.getText(16),
                                44, 20, 20);
                    }
                    boolean allowMirror = (game.players[0].stateFlags & 0x100000) != 0;

                    // While the remaining time is exactly 1 the mirror setting from the previous
                    // frame is kept instead of being read from the state flags.
                    if (GameScreen3.getRemainingTime() == 1) {
                        allowMirror = flipState;
                    }

                    flipState = allowMirror;

                    // The list is pushed 20 pixels down while GameScreen3.isMatchRunning() is
                    // true.
                    int cellBaseY = GameScreen3.isMatchRunning() ? 20 : 0;

                    for (int i = 0, stackOffset = 0; i < GameScreen3.getMoveSequence(GameScreen3.getInstance().players[0].characterId, GameEngine.currentMove).length; i++) {

                        int cell;

                        // flagged entries share the row of the previous entry
                        if (((cell = GameScreen3.getMoveSequence(GameScreen3.getInstance().players[0].characterId, GameEngine.currentMove)[i]) & 0x10000000) != 0) {
                            // The increment happens before the row is computed, so a flagged entry
                            // i lands on the same row as entry i - 1.
                            ++stackOffset;
                        }

                        // entries already performed use the first icon set
                        int cellIconOffset = GameScreen3.comboIndex > i ? 0 : 12;

                        int headSpacing = 0;
                        int mask = 1 << 16;
                        // Example with base 0: entries 0, 1 (flagged) and 2 land at y 4, 4 and 20,
                        // since entry 2 gives 0 + 32 + 4 - 16.
                        int cellY = cellBaseY + i * 16 + 4 - (stackOffset << 4);

                        for (int bit = 0; bit < 9;) {
                            if ((cell & mask) == 0) {
                                mask <<= 1;
                                bit++;
                                continue;
                            }

                            if (bit < 8) {
                                if (allowMirror && bit > 0) {
                                    // cellIconOffset picks the set: with comboIndex 2, entries 0
                                    // and 1 draw from frames 0-11 and the rest from 12-23.
                                    this.iconSprite.setFrame(8 - bit + cellIconOffset);
                                } else {
                                    this.iconSprite.setFrame(bit + cellIconOffset);
                                }

                                this.iconSprite.setPosition(4, cellY);
                                this.iconSprite.paint(g);
                                headSpacing += 12;
                                break;
                            }
                            if (bit == 8) {

                                // Doubled icon uses frame 2 of the chosen set, painted twice.
                                this.iconSprite.setFrame(2 + cellIconOffset);
                                this.iconSprite.setPosition(4, cellY);
                                this.iconSprite.paint(g);

                                headSpacing += 12;
                                this.iconSprite.setPosition(4 + 12, cellY);
                                this.iconSprite.paint(g);

                                headSpacing += 12;
                                break;
                            }
                            break;
                        }

                        int buttonBit = 1 << 25;
                        for (int button = 0; button < 3; button++) {
                            if ((GameScreen3.getMoveSequence(GameScreen3.getInstance().players[0].characterId, GameEngine.currentMove)[i] & buttonBit) != 0) {
                                if (headSpacing != 0) {

                                    // Joining sign and button frames are taken from the same set
                                    // as the lead icon.
                                    this.iconSprite.setFrame(8 + cellIconOffset);
                                    this.iconSprite.setPosition(4 + headSpacing - 1, cellY);
                                    this.iconSprite.paint(g);
                                    headSpacing += 10;
                                }

                                this.iconSprite.setFrame(9 + button + cellIconOffset);
                                this.iconSprite.setPosition(4 + headSpacing, cellY);
                                this.iconSprite.paint(g);
                                headSpacing += 12;
                            }
                            buttonBit <<= 1;
                        }
                    }
                }

            default:
                break;
        }

        // Clears the change flags set at the start of this paint.
        dirtyFlags = 0;
    }

}
