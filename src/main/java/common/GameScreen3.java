package common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import unnamed.Fighter;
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
    private int stageOffset;
    private int[] panelPixels;
    private HudPanel menuGlyphs;

    // the fighter chosen on the select screen, and the one browsed from the in-game menu
    private int roundIndex;
    private int browsedFighter;

    // game rules and options
    private static int roundsToWin = 2;
    private static int roundTime = 60;
    private int continues = 3;
    private int difficulty = 1;
    private int helpMode;
    private int controlType = 1;
    private boolean playedBefore;
    private boolean savedGame;
    private int pageMode;

    // six tables (two ranked modes by three difficulties) of ten entries: name, seconds, extra
    private String[][] highScores;

    public static GameScreen3 create(GameScreen2 canvas)
    {
        if (instance == null)
            instance = new GameScreen3();
        instance.canvas = canvas;
        return instance;
    }

    public static GameScreen3 getInstance()
    {
        return instance;
    }

    public static GameScreen3 resumeGame()
    {
        return instance;
    }

    // loads the saved settings and high scores, or keeps the defaults
    public void reset()
    {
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
                if (store.getNumRecords() >= SETTINGS_RECORD)
                {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(SETTINGS_RECORD)));
                    roundsToWin = in.readInt();
                    roundTime = in.readInt();
                    continues = in.readInt();
                    difficulty = in.readInt();
                    helpMode = in.readInt();
                    controlType = in.readInt();
                    playedBefore = in.readBoolean();
                    savedGame = in.readBoolean();
                    GameScreen2.musicEnabled = in.readBoolean();
                    GameScreen2.soundEnabled = in.readBoolean();
                }
                if (store.getNumRecords() >= SCORES_RECORD)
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
            out.writeInt(roundsToWin);
            out.writeInt(roundTime);
            out.writeInt(continues);
            out.writeInt(difficulty);
            out.writeInt(helpMode);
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

    // writes record id, adding the records before it when the store is new
    private static void writeRecord(int id, byte[] data) throws Exception
    {
        RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
        try
        {
            while (store.getNumRecords() < id)
                store.addRecord(null, 0, 0);
            store.setRecord(id, data, 0, data.length);
        }
        finally
        {
            store.closeRecordStore();
        }
    }

    public boolean isSettingsSaved()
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
    public int getSkill()
    {
        return continues;
    }

    public void nextStage()
    {
        continues = CONTINUES[(indexOf(CONTINUES, continues) + 1) % CONTINUES.length];
    }

    // rounds to win a match
    public static int getSkillScore()
    {
        return roundsToWin;
    }

    public static void advanceSkill()
    {
        roundsToWin = roundsToWin % 5 + 1;
    }

    // round time in seconds, -1 for none
    public static int getDifficulty()
    {
        return roundTime;
    }

    public static void advanceDifficulty()
    {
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
    public int getStageIndexCopy()
    {
        return difficulty;
    }

    public void advanceStageIndex()
    {
        difficulty = (difficulty + 1) % 3;
    }

    // the three-way option (texts 45-47)
    public int getHelpMode()
    {
        return helpMode;
    }

    public String cycleHelpMode()
    {
        helpMode = (helpMode + 1) % 3;
        String[] texts = GameScreen2.texts;
        return new StringBuffer().append(texts[45]).append(": ").append(texts[helpMode == 0 ? 35 : 45 + helpMode]).toString();
    }

    // control type 0/1/2 (ControlType.MENU_EASY/NORMAL/HARD)
    public int getDifficultyIndex()
    {
        return controlType;
    }

    public void setPageMode(int type)
    {
        controlType = type;
    }

    public int getPageMode()
    {
        return pageMode;
    }

    public static int currentPageMode()
    {
        return instance.pageMode;
    }

    public void setRoundIndex(int fighter)
    {
        roundIndex = fighter;
    }

    public int getRoundIndex()
    {
        return roundIndex;
    }

    public void setPlayerOneWins(int fighter)
    {
        browsedFighter = fighter;
    }

    public int getMode()
    {
        return browsedFighter;
    }

    public static String getFighterName(int fighter)
    {
        return GameScreen2.texts[119 + fighter];
    }

    // table = ranked mode * 3 + difficulty
    public String[] loadHighScores(int table)
    {
        return highScores[table];
    }

    public static String formatSeconds(int seconds)
    {
        int s = seconds % 60;
        return new StringBuffer().append(seconds / 60).append(s < 10 ? ":0" : ":").append(s).toString();
    }

    // the menu panel: a translucent box panelHeight high, its top stageOffset from the centre
    public void layoutPanel(int w, int h, int height)
    {
        panelHeight = height;
    }

    public void setStageOffset(int dy)
    {
        stageOffset = dy;
    }

    public void buildPanel(int w, int h)
    {
        panelWidth = w - 10;
        panelX = (w - panelWidth) >> 1;
        panelY = (h >> 1) + stageOffset;
        int size = panelWidth * Math.max(panelHeight, 1);
        if (panelPixels == null || panelPixels.length < size)
            panelPixels = new int[size];
        for (int i = 0; i < size; i++)
            panelPixels[i] = 0xa0000000;
    }

    public void renderPanel(Graphics g)
    {
        g.drawRGB(panelPixels, 0, panelWidth, panelX, panelY, panelWidth, panelHeight, true);
    }

    public int getPanelY()
    {
        return panelY;
    }

    public int getPanelWidth()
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
        g.setColor(0xc0c0c0);
        TextRenderer.drawString(2, g, s, x, y + ((TextRenderer.lineHeights[1] - TextRenderer.lineHeights[2]) >> 1), Graphics.HCENTER | Graphics.TOP);
    }

    public void drawAnchored(Graphics g, String s, int x, int y, int anchor)
    {
        TextRenderer.drawString(1, g, s, x, y, anchor);
    }

    // the selected item and other marked labels
    public void drawAnchoredAlt(Graphics g, String s, int x, int y, int anchor)
    {
        g.setColor(0xffd040);
        TextRenderer.drawString(2, g, s, x, y + ((TextRenderer.lineHeights[1] - TextRenderer.lineHeights[2]) >> 1), anchor);
    }

    // a locked item, selected and not
    public void drawHighlighted(Graphics g, String s, int x, int y, int anchor)
    {
        g.setColor(0x808060);
        TextRenderer.drawString(2, g, s, x, y + ((TextRenderer.lineHeights[1] - TextRenderer.lineHeights[2]) >> 1), anchor);
    }

    public void drawHighlightedPlain(Graphics g, String s, int x, int y)
    {
        g.setColor(0x606060);
        TextRenderer.drawString(2, g, s, x, y + ((TextRenderer.lineHeights[1] - TextRenderer.lineHeights[2]) >> 1), Graphics.HCENTER | Graphics.TOP);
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
        int[][][][] rows = new int[8][8][][];
        GameScreen3.moveSequences = new int[8][][];
        for (int f = 0; f < 8; f++)
        {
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

    // the match; the fight itself is not in the build yet, so a match ends at once
    public void resume()
    {
    }

    public void updateFrame()
    {
    }

    public void startRound(int reason)
    {
        GameScreen2.setGameState(40);
    }

    public void update()
    {
    }

    public void render(Graphics g)
    {
    }

    public void unloadWorld()
    {
    }

    public static int getInputStage()
    {
        return 0;
    }

    public void setBlinkPhase(int keyCode)
    {
    }

    public void recordKey(int keyCode)
    {
    }

    public static long getLastInputTime()
    {
        return 0L;
    }

    // ---- members the unnamed package needs (merge block, helper A) ----
    // the two fighters of the match: players[i].playerIndex == i; a CPU side is an AiController
    public Fighter[] players = new Fighter[2];
    // ---- end of merge block ----

    // ---- members HudPanel and Camera read (merge block, helper B; the lead's match code sets the state) ----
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

    public static boolean canFinishFight()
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
    // ---- end of merge block (helper B) ----
}
