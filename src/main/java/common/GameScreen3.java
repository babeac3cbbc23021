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
    public static int[][][] rowsA = new int[8][0][];
    public static int[][][] rowsB = new int[8][0][];
    public static int[][][] rowsC = new int[8][0][];
    public static int[][][] rowsD = new int[8][0][];
    public static int[][][] rowsE = new int[8][0][];
    public static int[][][] rowsF = new int[8][0][];
    public static int[][][] rowsG = new int[8][0][];
    public static int[][][] rowsH = new int[8][0][];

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
    // command cells per fighter and move: bits 16-24 head icon, 25-27 buttons, 0x10000000 same row
    public static int[][][] moveSequences = new int[8][][];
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
