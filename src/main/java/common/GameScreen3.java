package common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import unnamed.ActorAnimator;
import unnamed.AiController;
import unnamed.Camera;
import unnamed.ControlType;
import unnamed.CharacterFigures;
import unnamed.Difficulty;
import unnamed.Fighter;
import unnamed.FigureRenderer;
import unnamed.GameEngine;
import unnamed.HudPanel;

/**
 * The game object: the menu panel and text drawing, the settings and high scores kept in a
 * RecordStore, and the match that GameScreen2 enters and drives.
 */
public class GameScreen3
{
    private static final String STORE_NAME = "settings";
    // record ids in the store, in the order they are first added
    private static final int SETTINGS_RECORD = 1;
    private static final int SCORES_RECORD = 2;

    private static final int[] ROUND_TIMES = {30, 60, 99, -1};
    private static final int[] CONTINUES = {-1, 0, 1, 3, 5};

    private static GameScreen3 instance;
    private GameScreen2 canvas;

    // the menu panel
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;
    private int panelOffset;
    private int[] panelPixels;
    private HudPanel menuGlyphs;

    // the fighter chosen on the select screen, and the one browsed from the in-game menu
    private int chosenFighter;
    private int browsedFighter;

    // game rules and options
    private static int roundsToWin = 2;
    private static int roundTime = 60;
    private int continues = 3;
    private int difficulty = 1;
    private int holdMode;
    private int controlType = ControlType.MENU_NORMAL;
    private boolean playedBefore;
    private boolean savedGame;
    private int pageMode;

    // six tables (two ranked modes by three difficulties) of ten entries: name, seconds, extra
    private String[][] highScores;

    public static GameScreen3 create(GameScreen2 canvas)
    {
        if (instance == null)
            instance = new GameScreen3();
        // There is one instance, and its canvas is replaced on every call. getInstance returns
        // null until create runs.
        instance.canvas = canvas;
        return instance;
    }

    public static GameScreen3 getInstance()
    {
        return instance;
    }

    // loads the saved settings and high scores, or keeps the defaults
    public void reset()
    {
        // Each table starts as ten rows of "---", 5999 seconds (99:59) and an empty extra, so any
        // finished run under 5999 s can enter.
        highScores = new String[6][];
        for (int t = 0; t < 6; t++)
        {
            highScores[t] = new String[30];
            for (int r = 0; r < 10; r++)
            {
                highScores[t][r * 3] = "---";
                highScores[t][r * 3 + 1] = Integer.toString(5999);
                highScores[t][r * 3 + 2] = "";
            }
        }
        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try
            {
                // Only a present, non-empty record is read. The zero-length padding added by
                // writeRecord is skipped, so the defaults stay.
                if (store.getNumRecords() >= SETTINGS_RECORD && store.getRecordSize(SETTINGS_RECORD) > 0)
                {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(SETTINGS_RECORD)));
                    // The order must match saveSettings field for field. A record that ends early
                    // throws, which leaves the fields already read changed and the scores unread.
                    roundsToWin = in.readInt();
                    roundTime = in.readInt();
                    continues = in.readInt();
                    difficulty = in.readInt();
                    holdMode = in.readInt();
                    controlType = in.readInt();
                    playedBefore = in.readBoolean();
                    savedGame = in.readBoolean();
                    GameScreen2.musicEnabled = in.readBoolean();
                    GameScreen2.soundEnabled = in.readBoolean();
                }
                if (store.getNumRecords() >= SCORES_RECORD && store.getRecordSize(SCORES_RECORD) > 0)
                {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(SCORES_RECORD)));
                    for (int t = 0; t < 6; t++)
                        for (int i = 0; i < 30; i++)
                            highScores[t][i] = in.readUTF();
                }
            }
            finally
            {
                store.closeRecordStore();
            }
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer().append("GameScreen3.reset() :: ").append(ex).toString());
        }
    }

    public void saveSettings()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Six ints, then four booleans, in the order reset reads them.
            out.writeInt(roundsToWin);
            out.writeInt(roundTime);
            out.writeInt(continues);
            out.writeInt(difficulty);
            out.writeInt(holdMode);
            out.writeInt(controlType);
            out.writeBoolean(playedBefore);
            out.writeBoolean(savedGame);
            out.writeBoolean(GameScreen2.musicEnabled);
            out.writeBoolean(GameScreen2.soundEnabled);
            writeRecord(SETTINGS_RECORD, bytes.toByteArray());
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer().append("GameScreen3.saveSettings() :: ").append(ex).toString());
        }
    }

    // writes record id, adding empty records before it when the store is new (reset skips them)
    private static void writeRecord(int id, byte[] data) throws Exception
    {
        RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
        try
        {
            // Store ids start at 1 and rise by one per added record, and nothing here deletes one,
            // so padding up to id makes setRecord(id) valid. Saving the scores first adds an empty
            // record 1.
            while (store.getNumRecords() < id)
                store.addRecord(null, 0, 0);
            store.setRecord(id, data, 0, data.length);
        }
        finally
        {
            store.closeRecordStore();
        }
    }

    public boolean hasSavedRun()
    {
        return savedGame;
    }

    public boolean hasPlayedBefore()
    {
        return playedBefore;
    }

    public void markPlayed(boolean played)
    {
        playedBefore = played;
    }

    // continues: -1 unlimited, 0 none, 1, 3 or 5
    public int getContinues()
    {
        return continues;
    }

    public void cycleContinues()
    {
        // Order -1, 0, 1, 3, 5, then -1 again. An unlisted value gives index -1 and restarts at
        // the first entry.
        continues = CONTINUES[(indexOf(CONTINUES, continues) + 1) % CONTINUES.length];
    }

    // rounds to win a match
    public static int getRoundsToWin()
    {
        return roundsToWin;
    }

    public static void cycleRoundsToWin()
    {
        // Order 1 to 5, then 1 again. A stored 7 becomes 3.
        roundsToWin = roundsToWin % 5 + 1;
    }

    // round time in seconds, -1 for none
    public static int getRoundTime()
    {
        return roundTime;
    }

    public static void cycleRoundTime()
    {
        // Order 30, 60, 99, -1, then 30 again. An unlisted value restarts at 30.
        roundTime = ROUND_TIMES[(indexOf(ROUND_TIMES, roundTime) + 1) % ROUND_TIMES.length];
    }

    private static int indexOf(int[] values, int value)
    {
        for (int i = 0; i < values.length; i++)
            if (values[i] == value)
                return i;
        return -1;
    }

    // CPU difficulty: 0 easy, 1 normal, 2 hard
    public int getCpuDifficulty()
    {
        return difficulty;
    }

    public void cycleCpuDifficulty()
    {
        difficulty = (difficulty + 1) % 3;
    }

    // the three-way option (texts 45-47)
    public int getHoldMode()
    {
        return holdMode;
    }

    public String cycleHoldMode()
    {
        holdMode = (holdMode + 1) % 3;
        String[] texts = GameScreen2.texts;
        // The label is text 45. The value is text 35 for mode 0, and 46 or 47 for modes 1 and 2.
        return new StringBuffer().append(texts[45]).append(": ").append(texts[holdMode == 0 ? 35 : 45 + holdMode]).toString();
    }

    // control type 0/1/2 (ControlType.MENU_EASY/NORMAL/HARD)
    public int getControlType()
    {
        return controlType;
    }

    public void setControlType(int type)
    {
        controlType = type;
    }

    public int getPageMode()
    {
        return pageMode;
    }

    public static int currentPageMode()
    {
        // Needs create to have run.
        return instance.pageMode;
    }

    public void setChosenFighter(int fighter)
    {
        chosenFighter = fighter;
    }

    public int getChosenFighter()
    {
        return chosenFighter;
    }

    public void setBrowsedFighter(int fighter)
    {
        browsedFighter = fighter;
    }

    public int getBrowsedFighter()
    {
        return browsedFighter;
    }

    public static String getFighterName(int fighter)
    {
        // Fighters 0-7 are texts 119-126.
        return GameScreen2.texts[119 + fighter];
    }

    // table = ranked mode * 3 + difficulty
    public String[] getHighScores(int table)
    {
        // Returns the stored array itself, so changes to it are what saveScores writes.
        return highScores[table];
    }

    public static String formatSeconds(int seconds)
    {
        // 125 gives "2:05", and 5999 gives "99:59".
        int s = seconds % 60;
        return new StringBuffer().append(seconds / 60).append(s < 10 ? ":0" : ":").append(s).toString();
    }

    // the menu panel: a translucent box panelHeight high, its top panelOffset from the centre
    public void layoutPanel(int w, int h, int height)
    {
        panelHeight = height;
    }

    public void setPanelOffset(int dy)
    {
        panelOffset = dy;
    }

    public void buildPanel(int w, int h)
    {
        // The box is w - 10 wide, 5 pixels in from each side. size has at least one row, and the
        // buffer only grows and is refilled each build.
        panelWidth = w - 10;
        panelX = (w - panelWidth) >> 1;
        panelY = (h >> 1) + panelOffset;
        int size = panelWidth * Math.max(panelHeight, 1);
        if (panelPixels == null || panelPixels.length < size)
            panelPixels = new int[size];
        for (int i = 0; i < size; i++)
            panelPixels[i] = 0xa0000000;
    }

    public void renderPanel(Graphics g)
    {
        // Reads panelWidth * panelHeight pixels, so buildPanel must run again after layoutPanel or
        // a size change.
        g.drawRGB(panelPixels, 0, panelWidth, panelX, panelY, panelWidth, panelHeight, true);
    }

    public int getPanelY()
    {
        return panelY;
    }

    public int getPanelRight()
    {
        return panelX + panelWidth;
    }

    // titles
    public void drawText(Graphics g, String s, int x, int y)
    {
        TextRenderer.drawString(1, g, s, x, y, Graphics.HCENTER | Graphics.TOP);
    }

    // items and text lines
    public void drawPlain(Graphics g, String s, int x, int y)
    {
        drawSmall(g, s, x, y, Graphics.HCENTER | Graphics.TOP, 0xc0c0c0);
    }

    // the small font in colour, centred on a line of the menu's line height
    private static void drawSmall(Graphics g, String s, int x, int y, int anchor, int colour)
    {
        g.setColor(colour);
        // Line heights of 16 and 10 would move the small text down 3.
        TextRenderer.drawString(2, g, s, x, y + ((TextRenderer.lineHeights[1] - TextRenderer.lineHeights[2]) >> 1), anchor);
    }

    public void drawAnchored(Graphics g, String s, int x, int y, int anchor)
    {
        TextRenderer.drawString(1, g, s, x, y, anchor);
    }

    // the selected item and other marked labels
    public void drawAnchoredAlt(Graphics g, String s, int x, int y, int anchor)
    {
        drawSmall(g, s, x, y, anchor, 0xffd040);
    }

    // a locked item, selected and not
    public void drawHighlighted(Graphics g, String s, int x, int y, int anchor)
    {
        drawSmall(g, s, x, y, anchor, 0x808060);
    }

    public void drawHighlightedPlain(Graphics g, String s, int x, int y)
    {
        drawSmall(g, s, x, y, Graphics.HCENTER | Graphics.TOP, 0x606060);
    }

    public void drawLabel(Graphics g, String s, int x, int y)
    {
        TextRenderer.drawString(1, g, s, x, y, Graphics.HCENTER | Graphics.TOP);
    }

    // the keys of a control type, two lines (texts 53-58) under the type's name
    public void drawKeypadLabels(int type, int y, Graphics g)
    {
        for (int i = 0; i < 2; i++)
        {
            g.setColor(0xc0c0c0);
            // Type t uses texts 53 + 2t and 54 + 2t. The lines are stacked by small-font height
            // plus 2, starting half a title line down.
            TextRenderer.drawString(2, g, GameScreen2.texts[53 + type * 2 + i], 88, y + (TextRenderer.lineHeights[1] >> 1) + i * (TextRenderer.lineHeights[2] + 2), Graphics.HCENTER | Graphics.TOP);
        }
    }

    // input icons of a move list row, drawn as the HUD draws them
    public void drawMoveIcons(Graphics g, int x, int y, int[] row)
    {
        if (menuGlyphs == null)
            menuGlyphs = new HudPanel(this, 68);
        menuGlyphs.drawGlyphRow(g, x, y, row);
    }

    // move names (menu text indices) per fighter and category, and one icon row per move
    public static int[][][] fighterMoves = new int[8][8][0];
    public static int[][][] rowsA;
    public static int[][][] rowsB;
    public static int[][][] rowsC;
    public static int[][][] rowsD;
    public static int[][][] rowsE;
    public static int[][][] rowsF;
    public static int[][][] rowsG;
    public static int[][][] rowsH;

    // command cells: head U up, F forward, DF down-forward, D down, B back, FF forward twice;
    // buttons P, K, G
    private static final int U = 1 << 16, F = 1 << 18, DF = 1 << 19, D = 1 << 20, B = 1 << 22, FF = 1 << 24,
            P = 1 << 25, K = 1 << 26, G = 1 << 27;
    // the head of a held direction: (up, none, down) x (forward, none, back)
    private static final int[] HEADS = {U << 1, U, B << 1, F, 0, B, DF, D, D << 1};

    // the moves every fighter has, then each fighter's own (the rules of its Difficulty table):
    // category (texts 142-149), name, note kind (GameScreen2.itemTextIds), command cells
    private static final int[][][] moveData = {
        {{0, 165, 0, P}, {0, 166, 0, F|P}, {0, 167, 0, B|P}, {0, 168, 0, D|P}, {0, 169, 0, DF|P}, {0, 170, 10, U, P}, {1, 171, 0, K}, {1, 172, 0, F|K}, {1, 173, 0, B|K}, {1, 174, 0, D|K}, {1, 175, 0, DF|K}, {1, 176, 10, U, K}, {2, 177, 9, P, P}, {2, 178, 9, P, P, K}, {4, 179, 0, P}, {4, 180, 0, K}, {5, 181, 0, FF}, {6, 182, 0, G}, {6, 183, 0, D|G}, {7, 184, 4, U, P}},
        {{5, 185, 5, FF|P}, {5, 186, 5, FF|K}, {7, 187, 4, D, F|P}, {3, 188, 3, B|P}, {3, 189, 3, B, F|P}, {3, 190, 3, B, F|P|K}},
        {{3, 191, 3, P|G}, {3, 192, 6, P|G}, {3, 193, 6, P|G}, {3, 194, 3, B|P}, {3, 195, 0, B, F|P}, {3, 196, 3, P|K|G}, {4, 197, 0, D|K|G}, {4, 198, 0, B, D, F}, {4, 199, 0, F, D, B}, {4, 200, 0, B, B|K}, {5, 201, 5, FF|K}, {5, 202, 5, FF|P|K|G}, {5, 203, 3, FF|P|K|G}},
        {{3, 191, 3, P|G}, {3, 192, 6, P|G}, {3, 193, 6, P|G}, {3, 204, 3, F|P}, {3, 205, 3, B|P}, {3, 206, 7, D, F|K}, {3, 207, 7, D|P|K|G}, {3, 208, 7, D|P}, {4, 209, 9, D|K}, {4, 210, 0, F, B|P}, {5, 211, 5, FF|P}},
        {{3, 191, 3, P|G}, {3, 192, 6, P|G}, {3, 193, 6, P|G}, {3, 212, 3, F|P}, {3, 213, 0, B, D, F|P}, {3, 214, 7, D|P|K|G}, {4, 215, 0, B, F|P}, {5, 216, 5, FF|P}},
        {{3, 191, 3, P|G}, {3, 192, 6, P|G}, {3, 217, 5, FF|P}, {4, 218, 0, K|G}, {4, 219, 0, D|K|G}, {4, 220, 9, D|K}, {5, 221, 5, FF|K}},
        {{3, 191, 3, P|G}, {3, 192, 6, P|G}, {3, 193, 6, P|G}, {3, 217, 5, FF|P}, {4, 219, 0, D|K|G}, {4, 222, 9, D|K}, {4, 223, 9, DF|K}, {5, 224, 5, FF|K}},
        {{3, 191, 3, P|G}, {3, 192, 6, P|G}, {3, 225, 3, B|P}, {3, 226, 0, B, F|P}, {4, 227, 0, K|G}, {4, 228, 0, D|K|G}},
        {{3, 191, 3, P|G}, {3, 194, 3, B|P}, {3, 229, 0, B, F|P}, {3, 230, 0, F, D|P}, {3, 231, 5, FF|P|K}, {4, 232, 0, K|G}, {4, 233, 0, D|K|G}, {7, 234, 4, D, F|P}, {6, 235, 0, B|P}, {6, 236, 0, B|P}}
    };

    // the move lists and, in the same order, the command sequences of move training
    static
    {
        // The block reads moveData, so moveData must stay declared above it. moveSequences,
        // declared further down, must keep no initializer of its own, because that initializer
        // would run after this block and replace what it builds.
        int[][][][] rows = new int[8][8][][];
        GameScreen3.moveSequences = new int[8][][];
        for (int f = 0; f < 8; f++)
        {
            // The shared moves come first, then the fighter's own. Fighter 0 gets 20 + 6 = 26
            // moves.
            int[][] moves = new int[moveData[0].length + moveData[f + 1].length][];
            System.arraycopy(moveData[0], 0, moves, 0, moveData[0].length);
            System.arraycopy(moveData[f + 1], 0, moves, moveData[0].length, moveData[f + 1].length);
            GameScreen3.moveSequences[f] = new int[moves.length][];
            int next = 0;
            for (int c = 0; c < 8; c++)
            {
                int n = 0;
                for (int i = 0; i < moves.length; i++)
                    if (moves[i][0] == c)
                        n++;
                fighterMoves[f][c] = new int[n];
                rows[f][c] = new int[n][];
                n = 0;
                for (int i = 0; i < moves.length; i++)
                {
                    if (moves[i][0] != c)
                        continue;
                    fighterMoves[f][c][n] = moves[i][1];
                    rows[f][c][n] = new int[moves[i].length - 2];
                    System.arraycopy(moves[i], 2, rows[f][c][n], 0, moves[i].length - 2);
                    // Sequences are numbered category by category in list order, the same order as
                    // fighterMoves, so GameEngine.currentMove picks the same move in both.
                    // Example: {2, 178, 9, P, P, K} gives the row {9, P, P, K} and the sequence
                    // {P, P, K}.
                    GameScreen3.moveSequences[f][next] = new int[moves[i].length - 3];
                    System.arraycopy(moves[i], 3, GameScreen3.moveSequences[f][next++], 0, moves[i].length - 3);
                    n++;
                }
            }
        }
        rowsA = rows[0];
        rowsB = rows[1];
        rowsC = rows[2];
        rowsD = rows[3];
        rowsE = rows[4];
        rowsF = rows[5];
        rowsG = rows[6];
        rowsH = rows[7];
    }

    // the match: GameScreen2 enters it with buildWorld() and startRound(reason), then calls
    // update() every loop and render(g) every paint; the tick runs at 30 a second by the clock
    private static final int TICK_MS = 33;
    private static final int RUN_RECORD = 3;
    // round phases: intro, fight, round end (win pose), continue question, closing message
    private static final int INTRO = 0;
    private static final int FIGHT = 1;
    private static final int ROUND_END = 2;
    private static final int CONTINUE = 3;
    private static final int CLOSING = 4;
    // the cheat typed in the in-fight menu: 1 9 3 7
    private static final int[] CHEAT = {Canvas.KEY_NUM1, Canvas.KEY_NUM9, Canvas.KEY_NUM3, Canvas.KEY_NUM7};

    private ActorAnimator animator;
    private Difficulty[] inputs = new Difficulty[2];
    private FigureRenderer renderer;
    private CharacterFigures[] figures = new CharacterFigures[2];
    private HudPanel hud;
    private int[] characters = new int[2];
    private int[] wins = new int[2];
    private int round;
    private int phase;
    private int phaseTicks;
    private int result;
    private long lastTick;
    // ranked run: opponent 1..8, ticks fought, continues left, player health kept in Survival
    int stage;
    private int runTicks;
    private int continuesLeft;
    private int keptHealth;
    private String message;
    private static int inputStage;
    private StringBuffer playerName = new StringBuffer();
    private char letter;
    private int cheatPosition;
    // move training: forward taps in a row
    private int forwardTaps;
    private static long cheatTime;

    public void resume()
    {
        // A zero lastTick makes the next update tick at once.
        lastTick = 0;
        // the three-way option is how the down key holds a crouch
        if (inputs[0] != null)
            inputs[0].setMode(holdMode);
    }

    // the parts of the world every match has: the animator, input, stage renderer and HUD
    public void buildWorld()
    {
        animator = new ActorAnimator();
        inputs[0] = new Difficulty();
        inputs[1] = new Difficulty();
        inputs[0].setMode(holdMode);
        renderer = new FigureRenderer();
        hud = new HudPanel(this, 68);
        new Camera();
    }

    // reason: 0 the attract game, 1-4 the play menu's modes, 5 the saved run
    public void startRound(int reason)
    {
        mode = reason;
        stage = 1;
        runTicks = 0;
        keptHealth = 200;
        continuesLeft = continues;
        characters[0] = chosenFighter;
        if (reason == 0)
            characters[0] = (int) (System.currentTimeMillis() & 7);
        if (reason == 5 && !loadRun())
            mode = 1;
        // Training shows the command list (0) only when the fighter has sequences. Otherwise 2
        // hides it and trainMove does nothing.
        fightPhase = mode == 4 && moveSequences[characters[0]] != null && moveSequences[characters[0]].length > 0 ? 0 : 2;
        comboIndex = 0;
        GameEngine.currentMove = 0;
        startMatch();
    }

    // loads both fighters and the stage of the opponent, then starts round one
    private void startMatch()
    {
        // The opponent is stage places on from the player, wrapping at 8. Player 3 meets 4 at
        // stage 1, 0 at stage 5 and itself at stage 8.
        characters[1] = (characters[0] + stage) & 7;
        if (mode == 0)
            characters[1] = (int) (System.currentTimeMillis() >> 3 & 7);
        for (int i = 0; i < 2; i++)
        {
            figures[i] = new CharacterFigures();
            figures[i].loadModels(characters[i], i == 0);
            renderer.setFigures(figures[i], i);
        }
        // Fighters share the four stage models and lights in pairs: 0-1 use 0, 2-3 use 1, and so
        // on. The looping track is 1-4, from the opponent's low two bits.
        renderer.loadModel(characters[1] >> 1);
        renderer.setLightMode(characters[1] >> 1);
        wins[0] = wins[1] = 0;
        round = 0;
        // Ranked modes show the stage number as the round count.
        GameEngine.roundCount = mode == 1 || mode == 2 ? stage : 1;
        hud.resetGauges(0, 0, roundsToWin(), 0, 0);
        // The run is saved at every ranked match start, so a resumed run replays the current
        // opponent with the ticks, continues and health it had when this match began.
        if (mode == 1 || mode == 2)
            saveRun();
        GameScreen2.loopingTrack = 1 + (characters[1] & 3);
        GameScreen.dispatchSound(3, GameScreen2.loopingTrack);
        newRound();
    }

    private int roundsToWin()
    {
        // Mode 2 plays one round per match.
        return mode == 2 ? 1 : roundsToWin;
    }

    // new fighters at their marks: player one by the keypad, player two (both in the attract game) by the CPU
    private void newRound()
    {
        round++;
        for (int i = 0; i < 2; i++)
        {
            // Side 1 is always the CPU, and in the attract game both sides are.
            Fighter f = i == 1 || mode == 0 ? new AiController(difficulty) : new Fighter();
            f.playerIndex = i;
            f.setCharacter(characters[i]);
            f.worldZ = i == 0 ? -65536 : 65536;
            f.heading = f.facing = i == 0 ? 0 : 32768;
            f.actionCode = 0x10000;
            players[i] = f;
        }
        // Mode 2 carries player one's health between matches.
        if (mode == 2)
            players[0].health = keptHealth;
        ActorAnimator.loadPlayers();
        inputs[0].initialize();
        inputs[1].initialize();
        players[1].stateFlags |= 0x1000000;
        GameEngine.clockRunning = roundTime != -1 && mode != 3 && mode != 4;
        // The clock counts ticks with 29 added: a 60 s round starts at 1829, which remainingTime
        // shows as 60. With no limit, 99 s is loaded, and neither that setting nor modes 3 and 4
        // run the clock.
        GameEngine.roundTime = (roundTime == -1 ? 99 : roundTime) * 30 + 29;
        for (int i = 0; i < 2; i++)
        {
            if (players[i].actorType == 2)
            {
                AiController ai = (AiController) players[i];
                ai.setOpponent(players[1 - i]);
                ai.reset();
                ai.init();
            }
        }
        ActorAnimator.moveFinished = false;
        Camera.requestReset();
        Camera.setMode(round == 1 ? 3 : 0);
        // both fighters' bones are placed before either reads the other's
        tick();
        tick();
        hud.refillBars();
        phase = INTRO;
        phaseTicks = 0;
        // Text 14 marks a deciding round, with both sides one win short, such as 1-1 at two to
        // win. Otherwise it is text 0 and the round number.
        message = wins[0] == roundsToWin() - 1 && wins[1] == wins[0] && round > 1 ? GameScreen2.texts[14]
                : new StringBuffer().append(GameScreen2.texts[0]).append(' ').append(round).toString();
    }

    public void update()
    {
        long now = System.currentTimeMillis();
        // There is at most one tick per call, at least 33 ms apart, so a slow frame drops ticks
        // rather than catching up. Name entry (pageMode 4) and an unloaded world freeze the match.
        if (now - lastTick < TICK_MS || renderer == null || pageMode == 4)
            return;
        lastTick = now;
        phaseTicks++;
        switch (phase)
        {
        case INTRO:
            // The intro lasts 70 ticks, and text 2 replaces the round title at tick 45.
            if (phaseTicks == 45)
                message = GameScreen2.texts[2];
            if (phaseTicks >= 70)
            {
                phase = FIGHT;
                phaseTicks = 0;
                message = null;
                Camera.setMode(0);
            }
            break;
        case FIGHT:
            // Clears the intro's or a training success message 45 ticks after it was set;
            // trainMove resets phaseTicks for this.
            if (phaseTicks == 45)
                message = null;
            // Only fight ticks count, so intros, win poses and continue waits add nothing to a
            // ranked time.
            runTicks++;
            break;
        case ROUND_END:
            // After 30 ticks the animator selects actor result, or 0 on a draw (result 3). The
            // round ends when that move finishes, or after 150 ticks regardless.
            if (phaseTicks > 30)
                ActorAnimator.selectActor(result == 3 ? 0 : result);
            if (phaseTicks > 30 && ActorAnimator.moveFinished || phaseTicks > 150)
                endRound();
            break;
        case CONTINUE:
            if (GameScreen2.consumeKey(16 | 64))
            {
                // -1 (unlimited) is never decremented, so it never runs out. 0 never reaches this
                // phase.
                if (continuesLeft > 0)
                    continuesLeft--;
                // startMatch has already run its two settling ticks, so this returns before the
                // tick below.
                startMatch();
                return;
            }
            // Any other key, or 300 ticks (about 10 s) with none, ends the run. This phase and
            // CLOSING return before tick, so the fighters stand still.
            if (GameScreen2.pendingKeys != 0 || phaseTicks > 300)
            {
                GameScreen2.pendingKeys = 0;
                closeRun(GameScreen2.texts[11]);
            }
            return;
        case CLOSING:
            if (phaseTicks > 90)
                leaveFight();
            return;
        }
        tick();
        // Set only when a tick runs. CONTINUE and CLOSING return before it.
        matchRunning = cameraFree = phase == FIGHT;
    }

    // one game tick: input, both fighters' actions and motion, strikes, the clock, camera and HUD
    private void tick()
    {
        boolean live = phase == FIGHT;
        for (int i = 0; i < 2; i++)
        {
            Fighter f = players[i];
            if (f.actorType == 2)
            {
                AiController ai = (AiController) f;
                // In move training the CPU gets no keys. Outside the fight, both of a CPU's key
                // sets are cleared.
                if (live && mode != 4)
                    ai.update();
                else
                    ai.outputKeys = ai.outputKeysPrev = 0;
            }
            else
                inputs[i].applyInput(f, live ? GameScreen2.pollKeyHistory() : 0, controlType);
            inputs[i].update(i);
        }
        // This reads the presses applyInput has just set, before the animator acts on them.
        if (live && mode == 4)
            trainMove(players[0]);
        animator.processActions(0);
        animator.processActions(1);
        animator.updateMotion(0);
        animator.updateMotion(1);
        GameEngine.separate(players[0], players[1]);
        if (live)
        {
            for (int i = 0; i < 2; i++)
                if (GameEngine.checkStrike(players[i], players[1 - i]) == 1 && players[1 - i].actorType == 1)
                    GameScreen.vibrate(100);
            // In practice and training, player one's health is set back to 200 every fight tick,
            // before the round result is read.
            if (mode == 3 || mode == 4)
                players[0].health = 200;
            GameEngine.tickClock();
            // Results: 1 player one won, 2 player two won, 3 a draw. The loser is players[0] on a
            // draw. The message is text 4 on time out unless the loser has flag 0x8000000, text 5
            // on a ring out, and text 3 otherwise.
            if ((result = GameEngine.roundResult(players[0], players[1])) != 0)
            {
                phase = ROUND_END;
                phaseTicks = 0;
                Fighter loser = players[result == 1 ? 1 : 0];
                message = GameScreen2.texts[GameEngine.roundTime <= 0 && (loser.stateFlags & 0x8000000) == 0 ? 4 : loser.ringedOut ? 5 : 3];
            }
        }
        Camera.update();
        GameEngine.player1Health = players[0].health;
        GameEngine.player2Health = players[1].health;
        GameEngine.player1MaxHealth = GameEngine.player2MaxHealth = 200;
        GameEngine.player1Wins = wins[0];
        GameEngine.player2Wins = wins[1];
        remainingTime = GameEngine.roundTime / 30;
        hud.updateGauges(0, 0, players[0].health, players[1].health, wins[0], wins[1]);
    }

    // move training: a press counts when its buttons and the direction held with it, seen from the
    // fighter's facing (forward is the left key while stateFlags 0x40000 is set, as Difficulty reads
    // it and the HUD mirrors the icons), match the next command cell; forward twice takes two taps
    private void trainMove(Fighter f)
    {
        int pressed = f.pressedBits;
        if (fightPhase == 2 || pressed == 0)
            return;
        int[] cells = getMoveSequence(characters[0], GameEngine.currentMove);
        int cell = cells[comboIndex];
        int buttons = cell >> 25 & 7;
        int forward = (f.stateFlags & 0x40000) != 0 ? 0x4000 : 0x8000;
        // A tap is the forward key pressed alone, with no other bit of 0xf700. Any other press
        // clears the stored count, though taps still holds it for this press.
        boolean tap = (pressed & 0xf700) == forward;
        int taps = tap ? forwardTaps + 1 : forwardTaps;
        forwardTaps = tap ? taps : 0;
        // a direction pressed before the cell's buttons, or the first of two forward taps, waits
        if (buttons != 0 && (pressed & 0x700) == 0 || (cell & FF) != 0 && tap && taps < 2)
            return;
        int held = f.inputState;
        // The HEADS index is row * 3 + column: rows up, none, down and columns forward, none,
        // back. Up wins over down, and forward over back. Down with back held gives index 8, D <<
        // 1.
        int head = HEADS[((held & 0x1000) != 0 ? 0 : (held & 0x2000) != 0 ? 6 : 3)
                + ((held & forward) != 0 ? 0 : (held & (forward ^ 0xc000)) != 0 ? 2 : 1)];
        // A press advances one cell when its buttons equal the cell's exactly and the held head
        // matches. Any other press restarts at the first cell. Example FF|P: a forward tap waits,
        // a second tap waits for a button, then P with forward held advances.
        if ((pressed >> 8 & 7) == buttons && ((cell & FF) != 0 ? head == F && taps >= 2 : (cell & 0x1ff0000) == head))
            comboIndex++;
        else
            comboIndex = 0;
        if (comboIndex >= cells.length)
        {
            message = GameScreen2.texts[17];
            phaseTicks = 0;
            comboIndex = 0;
            GameEngine.currentMove = (GameEngine.currentMove + 1) % moveSequences[characters[0]].length;
        }
    }

    // after the win pose: the win is counted, then the next round or the match's end
    private void endRound()
    {
        // A draw adds no win, so the round count grows with the scores unchanged.
        if (result != 3)
            wins[result - 1]++;
        // A knocked-out player carries 0, never a negative value.
        keptHealth = players[0].health > 0 ? players[0].health : 0;
        if (wins[0] < roundsToWin() && wins[1] < roundsToWin())
        {
            newRound();
            return;
        }
        // Attract, practice and training never end: a decided match starts another, and the
        // attract game picks a new random fighter for it.
        if (mode == 0 || mode == 3 || mode == 4)
        {
            if (mode == 0)
                characters[0] = (int) (System.currentTimeMillis() & 7);
            startMatch();
            return;
        }
        if (wins[0] < roundsToWin())
        {
            // -1 (unlimited) or any positive count offers a continue.
            if (continuesLeft != 0)
            {
                phase = CONTINUE;
                phaseTicks = 0;
                message = GameScreen2.texts[10];
                GameScreen2.pendingKeys = 0;
                return;
            }
            closeRun(GameScreen2.texts[11]);
            return;
        }
        if (++stage <= 8)
        {
            // A won stage heals 50, up to 200: 120 becomes 170, and 170 becomes 200.
            keptHealth += 50;
            if (keptHealth > 200)
                keptHealth = 200;
            startMatch();
            return;
        }
        int seconds = runTicks / 30;
        // Tables 0-5: mode 2 on easy is 3.
        int table = (mode - 1) * 3 + difficulty;
        // Index 28 is the tenth row's seconds. The run must be strictly faster to enter, so a tie
        // does not.
        if (seconds < Integer.parseInt(highScores[table][28]))
        {
            // hasSavedRun is false from here. pageMode 4 freezes update until handleNameEntryKey
            // commits the name.
            clearRun();
            pageMode = 4;
            inputStage = 0;
            playerName.setLength(0);
            letter = 'A';
            message = GameScreen2.texts[13];
            return;
        }
        closeRun(GameScreen2.texts[6]);
    }

    // the run is over: its saved state goes, a message, then back to the menus
    private void closeRun(String text)
    {
        clearRun();
        phase = CLOSING;
        phaseTicks = 0;
        message = text;
    }

    // back to the menus and their music; the idle time counts from here
    private void leaveFight()
    {
        GameScreen2.instance.resetIdleTimer();
        GameScreen.dispatchSound(3, 0);
        GameScreen2.setGameState(40);
    }

    // puts the finished run into its high-score table, sorted by time
    private void enterRecord(String name)
    {
        String[] rows = highScores[(mode - 1) * 3 + difficulty];
        int seconds = runTicks / 30;
        int r = 9;
        // Rows with a slower time shift down one and the tenth is dropped. An equal time stays
        // above the new entry.
        while (r > 0 && seconds < Integer.parseInt(rows[(r - 1) * 3 + 1]))
        {
            rows[r * 3] = rows[(r - 1) * 3];
            rows[r * 3 + 1] = rows[(r - 1) * 3 + 1];
            rows[r * 3 + 2] = rows[(r - 1) * 3 + 2];
            r--;
        }
        rows[r * 3] = name;
        rows[r * 3 + 1] = Integer.toString(seconds);
        // The extra column holds text 20 + fighter.
        rows[r * 3 + 2] = GameScreen2.texts[20 + characters[0]];
        saveScores();
    }

    private void saveScores()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The same 6 x 30 order that reset reads, 180 strings in all.
            for (int t = 0; t < 6; t++)
                for (int i = 0; i < 30; i++)
                    out.writeUTF(highScores[t][i]);
            writeRecord(SCORES_RECORD, bytes.toByteArray());
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer().append("GameScreen3.saveScores() :: ").append(ex).toString());
        }
    }

    // the ranked run at the start of each match, for Continue
    private void saveRun()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The field order is what loadRun reads. mode is 1 or 2 here, because only ranked
            // matches save.
            out.writeInt(mode);
            out.writeInt(characters[0]);
            out.writeInt(stage);
            out.writeInt(runTicks);
            out.writeInt(continuesLeft);
            out.writeInt(keptHealth);
            writeRecord(RUN_RECORD, bytes.toByteArray());
            // The flag is set and stored only after the run record is written, so a failed write
            // leaves it unchanged.
            savedGame = true;
            saveSettings();
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer().append("GameScreen3.saveRun() :: ").append(ex).toString());
        }
    }

    private boolean loadRun()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try
            {
                // A missing record makes getRecord throw and the method return false, which
                // startRound turns into a new mode 1 run. Fields read before a failure stay
                // changed.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(RUN_RECORD)));
                mode = in.readInt();
                characters[0] = in.readInt();
                stage = in.readInt();
                runTicks = in.readInt();
                continuesLeft = in.readInt();
                keptHealth = in.readInt();
                return true;
            }
            finally
            {
                store.closeRecordStore();
            }
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer().append("GameScreen3.loadRun() :: ").append(ex).toString());
        }
        return false;
    }

    private void clearRun()
    {
        savedGame = false;
        saveSettings();
    }

    public void render(Graphics g)
    {
        // Before buildWorld and after unloadWorld nothing draws; update checks the same field.
        if (renderer == null)
            return;
        GameScreen2.fillScreen(g, 0);
        renderer.beginFrame(g);
        // Poses are copied from each skeleton before drawing, and shadows go down before the
        // fighters.
        for (int i = 0; i < 2; i++)
            figures[i].applyPose(players[i].skeleton);
        renderer.drawFigure();
        renderer.drawShadow(0);
        renderer.drawShadow(1);
        for (int i = 0; i < 2; i++)
            if (renderer.isFighterVisible(i))
                renderer.drawFighter(i);
        renderer.endFrame(g);
        hud.render(g);
        if (message != null)
        {
            g.setColor(0xffffff);
            TextRenderer.drawString(1, g, message, 88, 80, Graphics.HCENTER | Graphics.TOP);
        }
        if (pageMode == 4)
        {
            g.setColor(0xffffff);
            TextRenderer.drawString(1, g, GameScreen2.texts[12], 88, 100, Graphics.HCENTER | Graphics.TOP);
            TextRenderer.drawString(1, g, new StringBuffer().append(playerName.toString()).append(inputStage == 0 ? String.valueOf(letter) : "").toString(), 88, 120, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public void unloadWorld()
    {
        // A null renderer makes update and render return at once.
        renderer = null;
        hud = null;
        animator = null;
        figures[0] = figures[1] = null;
        inputs[0] = inputs[1] = null;
        players[0] = players[1] = null;
        message = null;
        pageMode = 0;
        matchRunning = false;
        GameScreen2.loopingTrack = -1;
    }

    public static int getInputStage()
    {
        return inputStage;
    }

    // the name of a new record, three letters: up/down choose, fire/right take, left deletes;
    // then any key stores it and returns to the menus
    public void handleNameEntryKey(int keyCode)
    {
        // After the third letter any key commits, so a name always has three letters. pageMode
        // returns to 0 before leaving.
        if (inputStage == 1)
        {
            enterRecord(playerName.toString());
            pageMode = 0;
            leaveFight();
            return;
        }
        int key = GameScreen2.instance.mapKeyCode(keyCode);
        // Letters wrap between Z and A. The current letter is kept after a take, so the next one
        // starts from it.
        if (key == 1)
            letter = letter == 'Z' ? 'A' : (char) (letter + 1);
        else if (key == 2)
            letter = letter == 'A' ? 'Z' : (char) (letter - 1);
        else if (key == 4 && playerName.length() > 0)
            playerName.setLength(playerName.length() - 1);
        else if (key == 8 || key == 16 || key == 64)
        {
            playerName.append(letter);
            if (playerName.length() == 3)
                inputStage = 1;
        }
    }

    // keys typed in the in-fight menu: the cheat turns on the win pose's extra state (GameEngine.gameFlags 0x20000000)
    public void recordKey(int keyCode)
    {
        // A wrong key restarts the match at 1 when it is the first code, else at 0, so 1 9 1 9 3 7
        // still completes. This class only ever sets the flag.
        cheatPosition = keyCode == CHEAT[cheatPosition] ? cheatPosition + 1 : keyCode == CHEAT[0] ? 1 : 0;
        if (cheatPosition == CHEAT.length)
        {
            cheatPosition = 0;
            GameEngine.gameFlags |= 0x20000000;
            cheatTime = System.currentTimeMillis();
        }
    }

    public static long getCheatTime()
    {
        return cheatTime;
    }

    // the two fighters of the match: players[i].playerIndex == i; a CPU side is an AiController
    public Fighter[] players = new Fighter[2];
    // the match state HudPanel and Camera read
    // HUD layout: 0 attract, 1/2 the ranked fights, 3 practice, 4 move training
    public static int mode;
    // move training: 2 hides the command list, 1 holds back the hint message
    public static int fightPhase;
    // move training: entries of the shown command already performed
    public static int comboIndex;
    // command cells per fighter and move: bits 16-24 head icon, 25-27 buttons, 0x10000000 same row;
    // filled with the move lists above
    public static int[][][] moveSequences;
    public static int remainingTime;
    public static boolean matchRunning;
    // the camera may re-aim its yaw at the fighters
    public static boolean cameraFree;

    public static int[] getMoveSequence(int characterId, int move)
    {
        return moveSequences[characterId][move];
    }

    public static int getRemainingTime()
    {
        return remainingTime;
    }

    public static boolean isMatchRunning()
    {
        return matchRunning;
    }

    public static boolean isCameraFree()
    {
        return cameraFree;
    }

    public int getFighterId(int side)
    {
        return players[side].characterId;
    }

    public void drawMessage(Graphics g, String text, int x, int y, int anchor)
    {
        TextRenderer.drawString(2, g, text, x, y, anchor);
    }
}
