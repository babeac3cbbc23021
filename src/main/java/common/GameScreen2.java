/*
 * Runs the game's frame loop on its own thread and serves as its screen, key handler and menu
 * system. The constructor starts run(). Each pass of run() handles a pending pause, steps the code
 * for the current gameState, then paints through paint() into the screen graphics and flushes
 * them. Menus are ChoiceMenu objects linked by back and next. setMenu2 makes one current and lays
 * out its panel, handleInput turns key bits into moves, and onMenuItemSelected acts by comparing
 * the chosen entry with the loaded texts. keyPressed and keyReleased set bits that consumeKey
 * later clears, and nearly all state is static, shared by the loop thread and the key event
 * thread.
 */
package common;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import unnamed.ControlType;

public final class GameScreen2 extends GameScreen implements Runnable, CommandListener
{
    /**
     * While true, each pass calls soundCommand(2) and keeps the flag set until that call returns
     * 0.
     */
    private boolean needsCheck;
    /**
     * When the loop sees this flag it clears it, drops pending keys and calls soundCommand(1).
     * Unless the state is already the pause state or state 11, it then stores the state in
     * savedState and switches to the pause state. That switch happens only once texts are loaded
     * or play (state 100) is on, since the pause screen draws a text entry.
     */
    public static boolean stateChangePending;
    /**
     * The loop repeats while this is true. Clearing it, as the exit choices and stopRunning do,
     * ends the loop, which then calls destroyApp and sets up the exit ad once.
     */
    public static boolean running;
    /**
     * While true the loop neither updates nor paints, but it still sleeps each pass.
     */
    public static boolean paused;
    /**
     * Track passed to dispatchSound(3, ...) when the pause state is left; -1 means no track is
     * replayed.
     */
    public static int loopingTrack = -1;

    // Sound and music settings
    public static boolean soundEnabled = true;
    /**
     * Starts off; the sound prompt and the options menu set it, and the options menu shows
     * texts[39] or texts[40] depending on its value.
     */
    public static boolean musicEnabled = false;

    /**
     * The first language choice leads to the sound prompt; later choices go straight to the main
     * menu.
     */
    private boolean firstRun = true;
    /**
     * Created by GameScreen3.create in initApp; panels, menu text, game rendering and the game
     * settings all go through it.
     */
    private static GameScreen3 game;
    private static Display display;
    /**
     * Supplies application properties through getAppProperty and is destroyed when the loop ends.
     */
    public static Main midlet;
    /**
     * Set by the constructor so static methods such as repaintScreen and loadTexts can reach this
     * canvas.
     */
    public static GameScreen2 instance;
    /**
     * Graphics from getGraphics; repaintScreen paints into it and then calls flushGraphics.
     */
    private static Graphics screenGraphics;
    /**
     * Counts passes whose update finished without an exception; paint uses it for blinking, for
     * example (frameCount & 4) hides the splash prompt for four frames and shows it for the next
     * four.
     */
    private static int frameCount;
    /**
     * Time the current brand logo was loaded, cut to int; showBrandScreen compares it with the
     * current time cut the same way.
     */
    private int brandShownAt;

    /**
     * Images cut from one resource in columns a fifth of its width wide; drawSoftKeys and the
     * scroll arrows pick them by index.
     */
    private static DeviceImage[] hudImages;
    /**
     * Character sheet cut into a 4 by 2 grid in buildMenus; drawMenu picks one cell through
     * portraitOrder.
     */
    public static DeviceImage[] portraitImages;
    /**
     * Marker drawn on the selected slot of the character select screen; its size also sets the
     * size of cursorPixels.
     */
    private static DeviceImage cursorSprite;
    /**
     * Sheet with all eight character slots in two rows of four, drawn whole on the character
     * select screen.
     */
    private static DeviceImage charSprite;
    /**
     * Menu background, dropped when play starts and loaded again by reloadBackground.
     */
    private static DeviceImage backgroundSprite;
    /**
     * Splash image, dropped when the splash is left.
     */
    private static DeviceImage titleSprite;

    // Overlay pixels drawn over the locked character slots in demo mode
    private static int[] cursorPixels;
    /**
     * Small icon cut from hudImages[0] in initApp, drawn beside the controls menu title and on the
     * name-entry screen in play.
     */
    private static Image crossImage;

    // Game states
    public static int gameState;
    /**
     * State to return to when the pause state ends.
     */
    private static int savedState;
    /**
     * True while the title menu overlays play. Input then goes to handleInput instead of
     * game.update, drawMenu replaces game.render, and the character screens use the browsed
     * fighter rather than the chosen one.
     */
    private static boolean ingameMenuOpen;
    /**
     * Set by keyPressed during the brand state; the loop then clears the screen and moves on to
     * the next logo at once.
     */
    private boolean skipBrand = false;
    /**
     * Set when the first-play intro page opens. The next setMenu2(playMenu) then selects the last
     * play entry, links back to mainMenu and clears this flag.
     */
    private static boolean resetCursorOnMenu;
    /**
     * True while idle attract play runs; a held key ends it through updateIdle.
     */
    private static boolean attractRunning;
    /**
     * Set when the demo's rankings entry starts attract play, and cleared when attract play ends.
     */
    public static boolean adRequested;
    /**
     * Milliseconds without input after which the main menu or the splash starts attract play.
     */
    private static long idleTimeout;
    /**
     * Base name of the current language. Menu texts come from "/" + langFile + ".dat" and in-game
     * texts from "/" + langFile + "_ingame.dat". Choosing a language replaces it with the file
     * name up to its first dot.
     */
    private String langFile = "lang.dat";

    /**
     * Time of the last key press or idle reset; updateIdle compares it with idleTimeout.
     */
    private long lastInputTime = System.currentTimeMillis();

    // Selected slot on the character select screen
    private static int menuCursor;
    /**
     * True when the in-game texts are loaded; the pause and closing screens then read a different
     * texts index.
     */
    private boolean ingameTexts = false;
    // Text ID mapping for item texts
    private static int[] itemTextIds;
    // Shown when a cheat code was entered
    private static String cheatMessage;
    /**
     * Number of the next brandN.png to load; the sound prompt resets it to 0 before the logos
     * start.
     */
    private static int brandIndex;

    // Currently displayed brand screen image
    private static DeviceImage brandImage;

    /**
     * Frames counted while a logo waits out its 3 seconds; paint reads it to grow the wipe.
     */
    private int brandWaitCount;
    /**
     * Width already uncovered in each 20 pixel strip of the logo wipe.
     */
    private int slideOffset;
    /**
     * -1 while the wipe runs. It is set to 3 seconds ahead once the wipe ends, and from then on
     * paint leaves the logo as it is.
     */
    private long slideEndTime = -1L;
    /**
     * Logo the wipe was last started for; a different image restarts the wipe.
     */
    private DeviceImage lastSlideImage = null;
    /**
     * Asks for one extra full white clear on the next brand frame.
     */
    private boolean needsRepaint = true;

    /**
     * Shown at start-up; its single header line is null, so drawMenu draws no title for it.
     */
    private static ChoiceMenu languageMenu;

    /**
     * Language file names read from multi.dat, matched by position to the language menu entries;
     * released after a choice.
     */
    private String[] languageNames;

    // Whether mirrored soft key layout is enabled
    public static boolean mirrorLayout;

    // Text line height for current menu
    private static int lineHeight;
    // All menus used in the game
    public static ChoiceMenu currentMenu;
    /**
     * Menu entries are compared by text in onMenuItemSelected, so each menu must be rebuilt by
     * buildMenus after texts are reloaded.
     */
    public static ChoiceMenu mainMenu;
    private static ChoiceMenu moveCategoryMenu;
    private static ChoiceMenu settingsMenu;
    private static ChoiceMenu optionsMenu;
    private static ChoiceMenu playMenu;
    private static ChoiceMenu confirmMenu;
    private static ChoiceMenu exitConfirmMenu;
    private static ChoiceMenu soundPromptMenu;
    private static ChoiceMenu rankingModeMenu;
    /**
     * Rebuilt each time a ranking mode is chosen, with that mode's name as its second header line.
     */
    private static ChoiceMenu difficultyChoiceMenu;
    private static ChoiceMenu statsMenu;
    private static ChoiceMenu titleMenu;
    private static ChoiceMenu upsellMenu;      // Menu for upsell/purchase option
    private static ChoiceMenu helpMenu;
    /**
     * Rebuilt from the chosen or browsed fighter's texts each time character info opens.
     */
    private static ChoiceMenu charInfoMenu;
    private static ChoiceMenu rankingMenu;     // Menu for displaying rankings
    /**
     * Rebuilt by loadMoveList for each category and fighter.
     */
    private static ChoiceMenu moveListMenu;
    /**
     * Opened when an entry of a move list page is selected; setMenu2 always links its back to the
     * menu that is current at that time.
     */
    private static ChoiceMenu dialogMenu;
    /**
     * Shown before a new game replaces a saved run; confirming it goes to character select.
     */
    private static ChoiceMenu saveWarningDialog;

    /**
     * Editable controls menu from options; bits 4 and 8 cycle its value, and select applies it to
     * the game.
     */
    private static FixedMath controlsMenu;
    /**
     * Read-only copy shown from help; only bit 128 acts on it.
     */
    private static FixedMath controlsViewMenu;

    /**
     * Rows shown at once: at most 4, or 3 for pages with two header lines.
     */
    private static int visibleRows;
    /**
     * Height of the visible rows: visibleRows times (line height + 2), minus the 2 pixel gap after
     * the last row.
     */
    private static int menuHeight;
    /**
     * First item drawn; together with endVisibleItem it forms the half-open range [first, end).
     */
    private static int firstVisibleItem;
    private static int endVisibleItem;
    /**
     * Row table for the current move list, one row per move. Row i feeds drawMoveIcons for item i,
     * and its first value picks the extra text through itemTextIds.
     */
    private static int[][] moveRows;
    /**
     * Time of the last backlight flash during attract play.
     */
    private long lastBacklightTime = System.currentTimeMillis();
    // Character slot order on the select screen
    private static int[] cursorOrder;
    // Button image order for each character
    public static int[] portraitOrder;
    /**
     * Counts initApp runs.
     */
    private static int initCount;
    // Array of all loaded text strings
    public static String[] texts;
    /**
     * Next slot of logLines to write, which is also the oldest line and is drawn first.
     */
    private static int logIndex;
    /**
     * Ring buffer of debug lines, drawn over every screen once showDebug has created it.
     */
    private static String[] logLines;
    // Key management
    private static int keyState;
    /**
     * Key bits pressed since they were last consumed. keyReleased leaves them set, so a press
     * shorter than a frame is still seen; setGameState and consumeKey clear them.
     */
    public static int pendingKeys;
    /**
     * Ring of 10 keyState snapshots, filled by the key handlers and read by pollKeyHistory.
     */
    private static int[] keyHistory;
    /**
     * Slot last read by pollKeyHistory; equal to historyTail when nothing is unread.
     */
    private static int historyHead;
    /**
     * Slot last written by the key handlers.
     */
    private static int historyTail;
    /**
     * Time of the last poll or reset. Key events more than 55 ms after it start a new history
     * slot; quicker ones overwrite the current slot.
     */
    private static long lastKeyTime;

    /**
     * Settings for the ad shown at exit, built in run after the loop ends.
     */
    static Hashtable configHashTable;
    static MIDlet vservMidlet;
    /**
     * Keeps the exit ad from being set up twice.
     */
    static boolean isEndInstanceRunning;

    /**
     * Start values: state -1 until run sets state 0, an 8 second idle timeout and an empty key
     * history.
     */
    static
    {
        cursorPixels = null;
        gameState = -1;
        ingameMenuOpen = false;
        resetCursorOnMenu = false;
        attractRunning = false;
        adRequested = false;
        idleTimeout = 8000L;
        menuCursor = 0;
        // Entries 0 and 1 are -1, so move rows starting with 0 or 1 get no extra text, while a row
        // starting with 2 shows texts[151].
        itemTextIds = new int[] {-1, -1, 151, 152, 153, 154, 155, 156, 157, 158, 159, 160, 161, 162, 163, 164};
        cheatMessage = "Cheat Activated";
        // Maps a select screen slot to a fighter: slot 1 is fighter 2, and slot 3 is fighter 7.
        cursorOrder = new int[] {0, 2, 1, 7, 6, 3, 4, 5};
        // The inverse of cursorOrder, mapping a fighter to its cell on the character sheet:
        // fighter 7 sits in cell 3, just as cursorOrder[3] is 7.
        portraitOrder = new int[] {0, 2, 1, 5, 6, 7, 4, 3};
        keyHistory = new int[10];
        historyHead = 0;
        historyTail = 0;
        lastKeyTime = System.currentTimeMillis();
    }

    /**
     * Sets the static instance and the screen graphics and makes this canvas current before
     * starting the loop thread, because run and paint use them at once.
     */
    public GameScreen2(Main midlet)
    {
        GameScreen2.midlet = midlet;
        instance = this;
        screenGraphics = this.getGraphics();
        display = Display.getDisplay(midlet);
        display.setCurrent(this);

        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Frame loop. Each pass handles a pending pause, runs the update for gameState, paints and
     * flushes, then sleeps. Errors in update or paint are printed and the loop goes on. When
     * running turns false, the session ends.
     */
    public final void run()
    {
        running = true;
        // State 0 makes the first pass call initApp.
        setGameState(0);
        while (running)
        {
            long loopTime = System.currentTimeMillis();
            if (stateChangePending)
            {
                stateChangePending = false;
                if (gameState != 11)
                {
                    // Keys pressed before the pause must not act after it.
                    pendingKeys = 0;
                    if (gameState != 4)
                    {
                        soundCommand(1);
                        if (texts != null || gameState == 100)
                        {
                            savedState = gameState;
                            setGameState(4);
                        }
                    }
                }
            }
            if (!paused)
            {
                try
                {
                    if (needsCheck)
                        needsCheck = soundCommand(2) == 0;
                    switch (gameState)
                    {
                    case 0: // GS_INITAPP
                        initApp();
                        break;
                    case 2: // GS_SPLASH
                        // Any key leaves the splash; the title image is dropped to free memory
                        // before the main menu opens.
                        if (consumeAnyKey())
                        {
                            titleSprite = null;
                            setMenu2(mainMenu);
                        }
                        // Time on the splash also counts toward the idle timeout that starts
                        // attract play.
                        updateIdle();
                        break;
                    case 4: // GS_PAUSE
                        if (consumeAnyKey())
                        {
                            // Clearing the history and keyState makes keys held across the pause
                            // count as released.
                            resetKeyHistory();
                            setGameState(savedState);
                            // After a pause, loopingTrack is replayed through dispatchSound, but
                            // only when the in-game title menu is not open.
                            if (loopingTrack != -1 && !ingameMenuOpen)
                                dispatchSound(3, loopingTrack);
                        }
                        break;
                    case 5: // GS_BRAND
                        // A key during the logos clears the screen to white and loads the next
                        // logo at once, instead of waiting out the 3 seconds.
                        if (skipBrand)
                        {
                            fillScreen(screenGraphics, 0xffffff);
                            showBrandScreen(true);
                            skipBrand = false;
                            break;
                        }
                        showBrandScreen(false);
                        break;
                    case 10: // GS_MENU
                        handleInput();
                        break;
                    case 30:
                        // State 30 is run entirely by DemoManager.
                        DemoManager.update();
                        break;
                    case 40: // GS_CLOSEGAMEWORLD
                    {
                        // The demo mode depends on whether the title menu was open, so it is read
                        // before buildMenus and setMenu2 replace currentMenu.
                        int demoMode = currentMenu == titleMenu ? 4 : 3;
                        System.out.println(new StringBuffer().append("Free Memory: ").append(freeMemoryText()).append(" / ").append(totalMemoryText()).toString());
                        // Free memory is logged before and after unloading the world.
                        game.unloadWorld();
                        System.out.println(new StringBuffer().append("Free Memory: ").append(freeMemoryText()).append(" / ").append(totalMemoryText()).toString());
                        setGameState(10);
                        // Entering play swapped in the in-game texts and released the menus, so
                        // both are rebuilt here.
                        loadMenuTexts(new StringBuffer().append("/").append(langFile).append(".dat").toString());
                        buildMenus();
                        setMenu2(mainMenu);
                        reloadBackground();
                        if (DemoManager.isDemoMode())
                            DemoManager.setMode(demoMode);
                        break;
                    }
                    case 100: // GS_INGAME
                        // Bit 128 opens the title menu over play, except during attract play or
                        // when it is already open. Menu texts and menus are reloaded first because
                        // play runs on the in-game texts.
                        if (!attractRunning && !ingameMenuOpen && consumeKey(128))
                        {
                            titleMenu.selected = 0;
                            loadMenuTexts(new StringBuffer().append("/").append(langFile).append(".dat").toString());
                            buildMenus();
                            setMenu2(titleMenu);
                            ingameMenuOpen = true;
                            soundCommand(1);
                        }
                        if (ingameMenuOpen)
                            handleInput();
                        else
                            game.update();
                        // During attract play, updateIdle watches for the key that ends it.
                        if (attractRunning)
                            updateIdle();
                        break;
                    case 101: // GS_CHARSELECT
                        // Bits 1 and 2 jump between the two rows of four: (menuCursor + 4) % 8
                        // turns slot 2 into 6 and slot 6 into 2. consumeKey runs before the demo
                        // check, so in demo mode the key is still used up and the cursor stays
                        // where it is.
                        if (consumeKey(1) && !DemoManager.isDemoMode())
                        {
                            menuCursor = (menuCursor + 4) % 8;
                            dispatchSound(4, 0);
                        }
                        else if (consumeKey(2) && !DemoManager.isDemoMode())
                        {
                            menuCursor = (menuCursor + 4) % 8;
                            dispatchSound(4, 0);
                        }
                        else if (consumeKey(8) && !DemoManager.isDemoMode())
                        {
                            // Bit 8 steps forward and bit 4 steps back through all eight slots,
                            // wrapping from 7 to 0 and from 0 to 7.
                            if (++menuCursor > 7)
                                menuCursor = 0;
                            dispatchSound(4, 0);
                        }
                        else if (consumeKey(4) && !DemoManager.isDemoMode())
                        {
                            if (--menuCursor < 0)
                                menuCursor = 7;
                            dispatchSound(4, 0);
                        }
                        else if (consumeKey(16) || consumeKey(64))
                        {
                            // Fire or bit 64 confirms with the menu that led here;
                            // onMenuItemSelected then starts play or opens the move categories or
                            // character info.
                            dispatchSound(4, 1);
                            onMenuItemSelected(currentMenu, currentMenu.selected);
                        }
                        else if (consumeKey(128))
                        {
                            // With a back link, the screen returns to a menu in state 10: the help
                            // menu for help, character info and move categories, and the play menu
                            // otherwise. On the title overlay, the key resumes play instead.
                            if (currentMenu.back != null)
                            {
                                if (currentMenu != helpMenu && currentMenu != charInfoMenu && currentMenu != moveCategoryMenu)
                                {
                                    setGameState(10);
                                    setMenu2(playMenu);
                                }
                                else
                                {
                                    setGameState(10);
                                    setMenu2(helpMenu);
                                }
                            }
                            else if (currentMenu == titleMenu)
                            {
                                setGameState(100);
                                ingameMenuOpen = false;
                                soundCommand(2);
                                game.resume();
                            }
                        }
                        if (!ingameMenuOpen)
                        {
                            // Outside the overlay, the slot sets the chosen fighter; with the
                            // overlay open it only sets the browsed fighter and leaves the chosen
                            // one as it is.
                            game.setChosenFighter(cursorOrder[menuCursor]);
                            break;
                        }
                        game.setBrowsedFighter(cursorOrder[menuCursor]);
                        break;
                    default:
                        break;
                    }
                    // Counted only when the update ended without an exception.
                    frameCount++;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    ex.printStackTrace();
                }
                catch (OutOfMemoryError out)
                {
                    out.printStackTrace();
                }
                try
                {
                    // Painting has its own handler, so a failed update still repaints and a failed
                    // paint does not stop the next pass.
                    repaintScreen();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                catch (OutOfMemoryError out)
                {
                    out.printStackTrace();
                }
            }
            long elapsed = System.currentTimeMillis() - loopTime;

            // In play the loop only yields 1 ms per pass, so play runs as fast as update and paint
            // allow.
            if (gameState == 100)
            {
                try
                {
                    Thread.sleep(1L);
                }
                catch (InterruptedException ex3)
                {
                    ex3.printStackTrace();
                }
                continue;
            }
            // Other states aim at one pass per 60 ms: 20 ms of work leads to a 40 ms sleep, and
            // from 59 ms of work on the sleep is only 1 ms.
            if (elapsed < 59L)
            {
                try
                {
                    Thread.sleep(60L - elapsed);
                }
                catch (InterruptedException ex2)
                {
                    ex2.printStackTrace();
                }
                continue;
            }
            try
            {
                Thread.sleep(1L);
            }
            catch (InterruptedException ex2)
            {
                ex2.printStackTrace();
            }
        }
        // The loop has ended: soundCommand(1) is called and the app destroyed, then the exit ad is
        // configured and shown at most once.
        soundCommand(1);
        midlet.destroyApp(true);
        vservMidlet = midlet;
        if (isEndInstanceRunning)
            return;

        isEndInstanceRunning = true;
        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
        configHashTable.put("showAds", "true");
        // The ad manager is given the midlet and these settings and shows its exit ad.
        VservManager vservManager = new VservManager(vservMidlet, configHashTable);
        vservManager.showAtEnd();
    }

    /**
     * Sets gameState, logs the new state's name and clears pendingKeys, so the key that caused the
     * change does not act again in the new state. Entering play calls game.resume, and entering
     * character select sizes the panel to hold the character sheet and the name lines.
     */
    public static void setGameState(int state)
    {
        gameState = state;
        switch (state)
        {
        case 0:
            System.out.println("Go to state: GS_INITAPP");
            break;
        case 2:
            System.out.println("Go to state: GS_SPLASH");
            break;
        case 3:
            System.out.println("Go to state: GS_LOADING");
            break;
        case 4:
            System.out.println("Go to state: GS_PAUSE");
            break;
        case 5:
            System.out.println("Go to state: GS_BRAND");
            break;
        case 10:
            System.out.println("Go to state: GS_MENU");
            break;
        case 40:
            System.out.println("Go to state: GS_CLOSEGAMEWORLD");
            break;
        case 100:
            game.resume();
            System.out.println("Go to state: GS_INGAME");
            break;
        case 101:
            System.out.println("Go to state: GS_CHARSELECT");
            // The panel height is the sheet height plus four and a half lines: with a 12 pixel
            // line that is the sheet height + 48 + 6. The offset -(28 + 6) = -34 lifts the panel
            // by two rows and half a line.
            game.layoutPanel(176, 220, charSprite.height + (lineHeight << 2) + (lineHeight >> 1));
            game.setPanelOffset(-(((lineHeight + 2) << 1) + (lineHeight >> 1)));
            game.buildPanel(176, 220);
            break;
        default:
            System.out.println("Go to state: OTHER");
            break;
        }
        pendingKeys = 0;
    }

    /**
     * Draws the screen for gameState into g on a fixed 176 by 220 layout centred on x 88, then
     * draws the debug log over it if one exists.
     */
    public final void paint(Graphics g)
    {
        switch (gameState)
        {
        case 2: // GS_SPLASH
        {
            backgroundSprite.drawImage(g, 0, 0);
            titleSprite.drawImage(g, 0, 0);
            int l = TextRenderer.lineHeights[0];
            // In demo mode a label sits two lines above the bottom edge.
            if (DemoManager.isDemoMode())
                game.drawAnchoredAlt(g, texts[16].toUpperCase(), 88, 220 - (l << 1), 17);
            // The prompt blinks with bit 4 of frameCount: hidden for four frames, then shown for
            // four.
            if ((frameCount & 4) != 0)
                game.drawAnchoredAlt(g, texts[128], 88, 110 - (l >> 1), Graphics.HCENTER | Graphics.TOP);
            break;
        }
        case 3: // GS_LOADING
            fillScreen(g, 0);
            // Before texts are loaded, during start-up, the label is "...".
            game.drawLabel(g, texts == null ? "..." : texts[127], 88, 180);
            break;
        case 4: // GS_PAUSE
            fillScreen(g, 0);
            // Centred vertically: (220 - line height) >> 1 gives 104 for a 12 pixel line.
            TextRenderer.drawString(0, g, ingameTexts ? texts[1] : texts[128], 88, (220 - TextRenderer.lineHeights[0]) >> 1, Graphics.HCENTER | Graphics.TOP);
            break;
        case 5: // GS_BRAND
        {
            // needsRepaint asks for one white clear, even after the wipe has ended and nothing
            // else is drawn.
            if (needsRepaint)
            {
                fillScreen(g, 0xffffff);
                needsRepaint = false;
            }
            DeviceImage image = brandImage;
            // Centres the logo: a 100 pixel wide logo starts at x 38.
            int baseX = 88 - (brandImage.width >> 1);
            int baseY = 110 - (brandImage.height >> 1);
            // The wipe runs while slideEndTime is -1 and stops once it is set.
            if (slideEndTime == -1L)
            {
                // A new logo restarts the wipe at offset 0 with a wait count of 1.
                if (image != lastSlideImage)
                {
                    slideOffset = 0;
                    brandWaitCount = 1;
                    lastSlideImage = image;
                }
                int imageWidth = image.width;
                fillScreen(g, 0xffffff);
                // The strip width is 20 - slideOffset, and slideOffset is rebuilt each frame as
                // brandWaitCount + 3, which showBrandScreen raises once per frame. The offsets run
                // 3, 4, 5 and so on, so each strip narrows by one pixel per frame until the offset
                // passes 20 and the end time is set.
                slideOffset += 3;
                g.drawImage(image.getImage(), baseX, baseY, Graphics.TOP | Graphics.LEFT);
                // Reveal the logo by narrowing white 20 pixel strips
                for (int column = imageWidth / 20; column >= 0; column--)
                {
                    // Each white strip covers the right-hand part of its 20 pixel column, ending
                    // at the column's edge. The loop covers every column, from the last partial
                    // one down to 0.
                    g.fillRect(baseX + (column + 1) * 20 - (20 - slideOffset), baseY, 20 - slideOffset, image.height);
                    if (slideOffset > 20)
                        slideEndTime = System.currentTimeMillis() + 3000L;
                }
                // The next frame starts from the wait count, not from the offset just drawn.
                slideOffset = brandWaitCount;
            }
            break;
        }
        case 10: // GS_MENU
            drawMenu(g);
            break;
        case 20:
            fillScreen(g, 0);
            // State 20 shows LogoRenderer's logo on black, centred for font 1.
            LogoRenderer.draw(g, 2, (220 - TextRenderer.lineHeights[1]) >> 1);
            break;
        case 30:
            DemoManager.paint(g);
            break;
        case 40: // GS_CLOSEGAMEWORLD
            fillScreen(g, 0);
            TextRenderer.drawString(0, g, ingameTexts ? texts[19] : texts[129], 88, (220 - TextRenderer.lineHeights[0]) >> 1, Graphics.HCENTER | Graphics.TOP);
            break;
        case 100: // GS_INGAME
            // With the title overlay open, the menu replaces the game picture.
            if (ingameMenuOpen)
            {
                drawMenu(g);
                break;
            }
            game.render(g);
            if (!attractRunning)
            {
                // Soft key set 3 is drawn in page mode 4 and set 4 otherwise; in page mode 4,
                // drawSoftKeys also draws the name-entry icons.
                if (game.getPageMode() != 4)
                {
                    drawSoftKeys(g, 4);
                    break;
                }
                drawSoftKeys(g, 3);
            }
            break;
        case 101: // GS_CHARSELECT
        {
            // Layout: the title sits half a line below the panel top and the grid two rows and 3
            // pixels lower, with each cell a quarter of the sheet wide and half of it high. Slot
            // 5, for example, is column 1 of the second row, so arrowX = gridX + cellWidth and
            // arrowY grows by cellHeight.
            int titleY = game.getPanelY() + (lineHeight >> 1);
            int gridX = 88 - (charSprite.getImage().getWidth() >> 1) + 1;
            int arrowY = titleY + (lineHeight << 1) + 2 + 1;
            int cellWidth = charSprite.getImage().getWidth() >> 2;
            int cellHeight = charSprite.getImage().getHeight() >> 1;
            int arrowX = gridX + menuCursor % 4 * cellWidth;
            if (menuCursor > 3)
                arrowY += cellHeight;
            // nameY is the bottom of the sheet; the sheet is drawn ending there, and the fighter
            // name sits 4 pixels below it.
            int nameY = charSprite.height + titleY + (lineHeight << 1) + 2;
            // The black fill and the background are drawn only outside the overlay.
            if (!ingameMenuOpen)
            {
                fillScreen(g, 0);
                backgroundSprite.drawRegion(g, 0, 0);
            }
            game.renderPanel(g);
            charSprite.drawImage(g, 88 - (charSprite.getImage().getWidth() >> 1), nameY - charSprite.height);
            cursorSprite.drawImage(g, arrowX, arrowY);
            // Relative to the cursor, the grey pixels cover the three cells to its right and the
            // four cells of the row below. With the cursor on slot 0, which it cannot leave in
            // demo mode, that marks every slot but the first.
            if (DemoManager.isDemoMode())
            {
                for (int i = cellWidth; i < cellWidth * 4; i += cellWidth)
                    g.drawRGB(cursorPixels, 0, cursorSprite.width, arrowX + i, arrowY, cursorSprite.width, cursorSprite.height, true);
                for (int i = 0; i < cellWidth * 4; i += cellWidth)
                    g.drawRGB(cursorPixels, 0, cursorSprite.width, arrowX + i, arrowY + cellHeight, cursorSprite.width, cursorSprite.height, true);
            }
            // texts[24] titles the grid only when the menu has header lines.
            if (currentMenu.lines != null)
                game.drawText(g, texts[24], 88, titleY);
            game.drawAnchored(g, GameScreen3.getFighterName(ingameMenuOpen ? game.getBrowsedFighter() : game.getChosenFighter()), 88, nameY + 4, Graphics.HCENTER | Graphics.TOP);
            int softKeyMode = 0;
            // Back is offered when the menu has a back link or is the title menu; select (bit 2)
            // is always drawn.
            if (currentMenu.back != null || currentMenu == titleMenu)
                softKeyMode = 1;
            drawSoftKeys(g, softKeyMode | 2);
            break;
        }
        default:
            break;
        }
        // Debug lines are drawn oldest first, starting at logIndex and wrapping, each on a white
        // box sized to its text.
        if (logLines != null)
        {
            Font oldFont = g.getFont();
            Font debugFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(debugFont);
            g.setClip(0, 0, 176, 220);
            int y = 5;
            int index = logIndex;
            for (int i = 0; i < logLines.length; i++)
            {
                String outputString = logLines[index];
                if (outputString != null)
                {
                    g.setColor(0xffffff);
                    g.fillRect(2, y - 1, debugFont.stringWidth(outputString) + 2, debugFont.getHeight() + 2);
                    g.setColor(0x000000);
                    g.drawString(outputString, 5, y, Graphics.LEFT | Graphics.TOP);
                    y += g.getFont().getHeight();
                }
                index++;
                if (index == logLines.length)
                    index = 0;
            }
            g.setFont(oldFont);
        }
    }

    /**
     * One-time start-up from state 0. The game object must exist before showLoadingFrame, since
     * the loading screen draws through it. The pak opens before any image is loaded from it, and
     * loadLanguages comes last and opens the language menu, which moves the state to 10.
     */
    private void initApp()
    {
        System.out.println("Application Initializing...");
        fillScreen(screenGraphics = this.getGraphics(), 0x000000);
        flashBacklight(true);
        game = GameScreen3.create(this);
        showLoadingFrame();

        long time = System.currentTimeMillis();
        PakLoader.openPak(1);
        System.out.println(new StringBuffer().append("Loading done. ").append((int) (System.currentTimeMillis() - time)).append("ms").toString());
        time = System.currentTimeMillis();

        game.reset();
        game.layoutPanel(176, 220, 220);
        game.buildPanel(176, 220);

        DeviceImage menuIcon = new DeviceImage(PakLoader.loadResource(65544));
        // Five columns across the soft key strip resource.
        hudImages = menuIcon.split(menuIcon.width / 5, menuIcon.height);

        backgroundSprite = new DeviceImage(PakLoader.loadResource(131077));
        titleSprite = new DeviceImage(PakLoader.loadResource(131076));
        charSprite = new DeviceImage(PakLoader.loadResource(65541));
        cursorSprite = new DeviceImage(PakLoader.loadResource(65542));
        System.out.println(new StringBuffer().append("Images received. ").append((int) (System.currentTimeMillis() - time)).append("ms").toString());
        // This cuts a 12 by 12 icon at x = 36 from the first soft-key image, with transform TRANS_ROT90.
        crossImage = Image.createImage(hudImages[0].getImage(), 36, 0, 12, 12, Sprite.TRANS_ROT90);

        String skPosValue;
        // ms-skPos "1" mirrors the soft keys, and any other value keeps the normal layout; a
        // missing property leaves mirrorLayout as it was.
        if ((skPosValue = getAppProperty("ms-skPos")) != null)
            mirrorLayout = skPosValue.equals("1");
        // DemoManager decides whether demo mode is actually on.
        DemoManager.setMode(1);
        if (DemoManager.isDemoMode())
        {
            // The grey overlay has one pixel per cursor sprite pixel and is drawn with alpha by
            // drawRGB in paint.
            cursorPixels = new int[cursorSprite.width * cursorSprite.height];
            for (int i = 0; i < cursorPixels.length; i++)
                cursorPixels[i] = 0xcccccccc;
        }
        initCount++;
        loadLanguages();
    }

    /**
     * Drops the menus and texts so their memory is free while the world loads. Nothing may read
     * texts or currentMenu until buildMenus runs again; the in-game back key and updateIdle both
     * rebuild the menus before showing one.
     */
    public static void releaseMenus()
    {
        mainMenu = null;
        currentMenu = null;
        statsMenu = null;
        charInfoMenu = null;
        controlsMenu = null;
        confirmMenu = null;
        exitConfirmMenu = null;
        helpMenu = null;
        languageMenu = null;
        settingsMenu = null;
        playMenu = null;
        rankingModeMenu = null;
        optionsMenu = null;
        controlsViewMenu = null;
        rankingMenu = null;
        soundPromptMenu = null;
        texts = null;
    }

    /**
     * Starts play. The loading frame is painted first, then the background, menus and texts are
     * released and the in-game texts loaded before the pak is opened and the world built.
     * setGameState(100) runs before buildWorld, so game.resume comes first. reason goes to
     * startRound: 0 for attract play, 5 to continue a saved run, and 1 or more from the play menu.
     */
    private void enterGameWorld(int reason)
    {
        showLoadingFrame();
        backgroundSprite = null;
        releaseMenus();
        loadIngameTexts();
        soundCommand(1);
        System.out.println(new StringBuffer().append("Free Memory: ").append(freeMemoryText()).append(" / ").append(totalMemoryText()).toString());
        PakLoader.openPak(1);
        setGameState(100);
        GameScreen3.getInstance().buildWorld();
        GameScreen3.getInstance().startRound(reason);
        System.out.println("Game world ready for action");
    }

    /**
     * Loads the menu background again after play freed it.
     */
    private static void reloadBackground()
    {
        backgroundSprite = new DeviceImage(PakLoader.loadResource(131077));
    }

    /**
     * Advances the brand logos. While a logo has been up for 3 seconds or less, each call only
     * counts a wait frame. After that, or when forced, it loads brandN.png for brandIndex and
     * restarts the wipe. Once no image is left, or at once on bit 64, it calls dispatchSound(3,
     * 0), clears keys, goes to the splash and restarts the idle timer.
     */
    private void showBrandScreen(boolean forceNext)
    {
        if (forceNext || !consumeKey(64))
        {
            if ((int) System.currentTimeMillis() - brandShownAt <= 3000 && !forceNext)
            {
                brandWaitCount++;
            }
            else
            {
                try
                {
                    brandImage = null;
                    byte[] brandArray = null;
                    // brand0.png always loads; brand1 and brand2 load only when DevCredit is "1".
                    // Without it, brandIndex 1 loads nothing and the splash follows.
                    if (brandIndex < 3 && (getAppProperty("DevCredit") != null && getAppProperty("DevCredit").equals("1") || brandIndex < 1))
                        brandArray = PakLoader.loadJarResource(new StringBuffer().append("brand").append(brandIndex).append(".png").toString());
                    if (brandArray != null)
                        brandImage = new DeviceImage(brandArray);
                    brandIndex++;
                    slideEndTime = -1L;
                    brandShownAt = (int) System.currentTimeMillis();
                }
                catch (Exception ex)
                {
                    // A failed load leaves brandImage null, which also leads to the splash.
                    ex.printStackTrace();
                }
            }
            // The title screen follows once no logo is left to show, or at once on the left soft key.
            if (brandImage != null && brandImage.getImage() != null)
                return;
        }
        brandImage = null;
        dispatchSound(3, 0);
        pendingKeys = 0;
        setGameState(2);
        lastInputTime = System.currentTimeMillis();
    }

    /**
     * Fills the whole 176 by 220 screen and leaves that colour set on g.
     */
    public static void fillScreen(Graphics g, int color)
    {
        g.setColor(color);
        g.fillRect(0, 0, 176, 220);
    }

    /**
     * Reads multi.dat: an int count, then that many UTF strings that are skipped, then that many
     * file names. The menu entries are six fixed names in this order, paired by position with the
     * file names, and the menu becomes current through setMenu2.
     */
    private void loadLanguages()
    {
        getAppProperty("ms-multiLang");
        try
        {
            byte[] index = PakLoader.loadJarResource("multi.dat");
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(index));
            int numberOfLanguages = stream.readInt();
            String[] languageItems = new String[numberOfLanguages];
            languageNames = new String[numberOfLanguages];
            for (int i = 0; i < numberOfLanguages; i++)
                stream.readUTF();

            languageItems[0] = "English";
            languageItems[1] = "Fran\u00e7ais";
            languageItems[2] = "Italiano";
            languageItems[3] = "Deutsch";
            languageItems[4] = "Espa\u00f1ol";
            languageItems[5] = "Portugu\u00eas";

            for (int i = 0; i < numberOfLanguages; i++)
                languageNames[i] = stream.readUTF();

            // Kind 0 leaves the menu without a back link, so bit 128 does nothing here.
            setMenu2(languageMenu = new ChoiceMenu(new String[] {null}, languageItems, 0));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Draws soft key icons from bit flags. Bit 1, or else bit 4, draws hudImages 1 or 2 at the
     * right. Bit 2, or else bit 8, draws hudImages 0 or 6 at the left. Bit 16 draws hudImages[4]
     * at the left, 2 pixels higher. mirrorLayout swaps the two sides; mode 3, for example, draws
     * hudImages[1] at the right and hudImages[0] at the left.
     */
    public static void drawSoftKeys(Graphics g, int keys)
    {
        // softRightX places an icon as wide as hudImages[0] 1 pixel from the right edge, and yPos
        // puts it on the bottom edge.
        int softRightX = 176 - hudImages[0].width - 1;
        int yPos = 220 - hudImages[0].height;
        if ((keys & 1) != 0)
            hudImages[1].drawRegion(g, mirrorLayout ? 1 : softRightX, yPos);
        else if ((keys & 4) != 0)
            hudImages[2].drawRegion(g, mirrorLayout ? 1 : softRightX, yPos);
        if ((keys & 2) != 0)
            hudImages[0].drawRegion(g, mirrorLayout ? softRightX : 1, yPos);
        else if ((keys & 8) != 0)
            hudImages[6].drawRegion(g, mirrorLayout ? softRightX : 1, yPos);

        // In play, in page mode 4 with no overlay and input stage 0, two copies of crossImage are
        // drawn at the left key position, the second shifted by an eighth of hudImages[2]'s width.
        if (gameState == 100 && GameScreen3.currentPageMode() == 4 && !ingameMenuOpen && GameScreen3.getInputStage() == 0)
        {
            g.drawImage(crossImage, mirrorLayout ? softRightX : 1, yPos, Graphics.TOP | Graphics.LEFT);
            int offset = hudImages[2].getImage().getWidth() >> 3;
            g.drawImage(crossImage, mirrorLayout ? softRightX + offset : offset + 1, yPos, Graphics.TOP | Graphics.LEFT);
        }
        if ((keys & 0x10) != 0)
            hudImages[4].drawRegion(g, mirrorLayout ? softRightX : 1, yPos - 2);
    }

    // Paints the loading screen once, then restores the previous state
    private static void showLoadingFrame()
    {
        // Restoring goes through setGameState again, so pending keys are cleared and, for states
        // 100 and 101, game.resume or the panel layout runs again.
        int tmpState = gameState;
        setGameState(3);
        repaintScreen();
        setGameState(tmpState);
    }

    /**
     * Builds every menu from the loaded menu texts; charSprite and texts must already be loaded.
     * Entries are texts, so later selection compares strings with the same texts entries.
     */
    private void buildMenus()
    {
        portraitImages = charSprite.split(charSprite.width >> 2, charSprite.height >> 1);
        String[] popupMessages = {texts[117], texts[118]};

        int upsellType = 0;
        String upsellStr;
        // ms-upSell 0 or absent means no upsell entry, 1 a dialog and 2 opening ms-upSellURL
        // directly; a non-numeric value throws NumberFormatException.
        if ((upsellStr = getAppProperty("ms-upSell")) != null)
            upsellType = Integer.valueOf(upsellStr).intValue();

        if (upsellType != 0)
        {
            String downloadURL = getAppProperty("ms-upSellURL");
            // Type 2 needs a download URL
            if (upsellType == 2 && downloadURL == null)
            {
                upsellType = 0;
            }
            else if (upsellType == 1)
            {
                // With a URL, it replaces the %U in texts[140]; without one, texts[141] is used.
                String upsellMessage;
                if (downloadURL != null)
                    upsellMessage = getFormattedText(140, new String[] {downloadURL});
                else
                    upsellMessage = texts[141];
                // Its next menu is set once the new mainMenu is built further down.
                upsellMenu = createDialog(texts[139], upsellMessage, null, mainMenu);
            }
        }

        Vector mainMenuItems = new Vector();
        Vector playMenuItems = new Vector();
        Vector settingsMenuItems = new Vector();

        // The upsell entry goes in at index 3, after the first three entries; when a demo entry is
        // put in front, it moves to index 4.
        int mainItemIndex = 3;

        if (DemoManager.isDemoMode())
        {
            // Demo mode renames entries 8 and 9 by overwriting those texts slots, so the
            // equals(texts[8]) and equals(texts[9]) tests in onMenuItemSelected still match.
            texts[8] = texts[16];
            texts[9] = texts[18];
        }

        for (int i = 8; i <= 13; i++)
            mainMenuItems.addElement(texts[i]);

        if (DemoManager.isDemoMode() && getAppProperty("ms-demoMode") != null
                && getAppProperty("ms-demoMode").equals("2"))
            mainMenuItems.insertElementAt(texts[138], 0);

        // With a saved run, the play menu starts with texts[19] and every other entry sits one
        // place lower. This is why character select passes menu.selected with a saved run and
        // menu.selected + 1 without: texts[20] is index 1 in one case and 0 in the other, and both
        // give reason 1.
        if (game.hasSavedRun())
        {
            for (int i = 19; i <= 23; i++)
                playMenuItems.addElement(texts[i]);
        }
        else
        {
            for (int i = 20; i <= 23; i++)
                playMenuItems.addElement(texts[i]);
        }

        for (int i = 27; i <= 28; i++)
            settingsMenuItems.addElement(texts[i]);

        String demoStr;
        if (DemoManager.isDemoMode() && (demoStr = (String) DemoManager.getMenu(0)) != null)
        {
            mainMenuItems.insertElementAt(demoStr, 0);
            mainItemIndex++;
        }

        if (upsellType != 0)
            mainMenuItems.insertElementAt(texts[139], mainItemIndex);

        String[] menuStrings = new String[mainMenuItems.size()];
        for (int i = 0; i < menuStrings.length; i++)
            menuStrings[i] = (String) mainMenuItems.elementAt(i);

        if (DemoManager.isDemoMode())
            mainMenu = new ChoiceMenu(texts[16], menuStrings, 0);
        else
            mainMenu = new ChoiceMenu(texts[7], menuStrings, 0);
        // The upsell dialog's next link can only be set now that the new mainMenu exists.
        if (upsellType == 1)
            upsellMenu.next = mainMenu;

        String[] playStrings = new String[playMenuItems.size()];
        for (int i = 0; i < playStrings.length; i++)
            playStrings[i] = (String) playMenuItems.elementAt(i);
        String[] settingsStrings = new String[settingsMenuItems.size()];
        for (int i = 0; i < settingsStrings.length; i++)
            settingsStrings[i] = (String) settingsMenuItems.elementAt(i);

        String[] titleItems = {texts[19], texts[11], texts[14], texts[7]};
        String[] helpItems = {texts[59], texts[60], texts[61], texts[62], texts[63]};
        String[] categoryItems = {texts[142], texts[143], texts[144], texts[145], texts[146], texts[147], texts[148], texts[149]};
        // buildOptionsMenus replaces the single entry's text with the current control type name.
        String[] controlItems = {"Type C"};
        titleMenu = new ChoiceMenu(texts[15], titleItems, 0);
        // The last argument is the kind. Kind 0 menus get no back link; other kinds are linked
        // back by setMenu2 to the menu they were opened from. Kind 2 pages scroll their text and
        // are drawn differently.
        playMenu = new ChoiceMenu(texts[8], playStrings, 1);
        settingsMenu = new ChoiceMenu(texts[10], settingsStrings, 1);
        confirmMenu = new ChoiceMenu(texts[114], popupMessages, 1);
        exitConfirmMenu = new ChoiceMenu(texts[115], popupMessages, 1);
        soundPromptMenu = new ChoiceMenu(texts[116], popupMessages, 0);
        helpMenu = new ChoiceMenu(texts[11], helpItems, 1);
        controlsMenu = new FixedMath(texts[61], controlItems, 1);
        controlsViewMenu = new FixedMath(texts[61], controlItems, 1);
        moveCategoryMenu = new ChoiceMenu(texts[150], categoryItems, 1);
        // dialogMenu and saveWarningDialog are kind 2 pages built by createDialog.
        dialogMenu = createDialog(texts[5], texts[6], null, null);
        saveWarningDialog = createDialog(texts[26], texts[25], null, null);

        String[] detailItems = new String[2];
        detailItems[0] = texts[20];
        detailItems[1] = texts[21];
        rankingModeMenu = new ChoiceMenu(texts[9], detailItems, 1);

        buildOptionsMenus();
        // Continues 1, 3 and 5 show as digits, 0 shows as texts[38], and -1 or any other value
        // shows as texts[31].
        String continuesText;
        switch (game.getContinues())
        {
        case -1:
            continuesText = texts[31];
            break;
        case 0:
            continuesText = texts[38];
            break;
        case 1:
            continuesText = "1";
            break;
        case 3:
            continuesText = "3";
            break;
        case 5:
            continuesText = "5";
            break;
        default:
            continuesText = texts[31];
            break;
        }
        // A round time of -1 shows texts[31]; any other value shows as "N " + texts[32].
        String roundsToWinText = Integer.toString(GameScreen3.getRoundsToWin());
        String roundTimeText;
        switch (GameScreen3.getRoundTime())
        {
        case -1:
            roundTimeText = texts[31];
            break;
        default:
            roundTimeText = new StringBuffer().append(Integer.toString(GameScreen3.getRoundTime())).append(" ").append(texts[32]).toString();
            break;
        }
        String cpuDifficultyText;
        switch (game.getCpuDifficulty())
        {
        case 0:
            cpuDifficultyText = texts[34];
            break;
        case 1:
            cpuDifficultyText = texts[35];
            break;
        case 2:
            cpuDifficultyText = texts[36];
            break;
        default:
            cpuDifficultyText = texts[35];
            break;
        }
        // Each stats entry reads "label: value"; selection finds the entry by startsWith on the
        // label, since the value part changes.
        String[] statsItems = {new StringBuffer().append(texts[29]).append(": ").append(roundsToWinText).toString(),
            new StringBuffer().append(texts[30]).append(": ").append(roundTimeText).toString(),
            new StringBuffer().append(texts[33]).append(": ").append(cpuDifficultyText).toString(),
            new StringBuffer().append(texts[37]).append(": ").append(continuesText).toString()};
        statsMenu = new ChoiceMenu(texts[27], statsItems, 1);
    }

    /**
     * Builds the ranking page for a ranking mode. The table number is mode * 3 + difficulty, with
     * the difficulty taken from the difficulty menu that is still current: mode 1 with difficulty
     * 2 reads table 5. The 30 strings from getHighScores hold name, seconds and extra text for
     * each place. Each place gives three lines: "1. name", the formatted time with the extra text,
     * then "-", or an empty line after the tenth place.
     */
    private static void buildRanking(int index)
    {
        // Scores come as name, time and extra text for each of the ten places
        String[] scores = game.getHighScores(index * 3 + currentMenu.selected);
        String[] rankScores = new String[30];
        for (int rank = 0; rank < 10; rank++)
        {
            rankScores[rank * 3] = new String(new StringBuffer().append(rank + 1).append(". ").append(scores[rank * 3]).toString());
            rankScores[rank * 3 + 1] = new String(new StringBuffer().append(new String(GameScreen3.formatSeconds(Integer.parseInt(scores[rank * 3 + 1]))))
                    .append(" ").append(scores[rank * 3 + 2]).toString());
            if (rank < 9)
                rankScores[rank * 3 + 2] = new String("-");
            else
                rankScores[rank * 3 + 2] = new String("");
        }
        // Header lines: texts[9], then the mode name texts[20 + index] joined with the difficulty
        // name texts[34 + selected].
        rankingMenu = new ChoiceMenu(new String[] {texts[9],
                new StringBuffer().append(texts[index + 20]).append(" ").append(texts[34 + currentMenu.selected]).toString()}, rankScores, 2);
    }

    /**
     * Builds the options menu from the current settings and sets both controls menus to the game's
     * control type. It must run after buildMenus has created controlsMenu and controlsViewMenu.
     */
    private static void buildOptionsMenus()
    {
        String helpText;
        // Hold modes 1 and 2 show texts[46] and texts[47]; 0 and any other value show texts[35].
        switch (game.getHoldMode())
        {
        case 0:
            helpText = texts[35];
            break;
        case 1:
            helpText = texts[46];
            break;
        case 2:
            helpText = texts[47];
            break;
        default:
            helpText = texts[35];
            break;
        }
        // The music and sound entries show the current state: texts[39] or texts[43] when on, and
        // texts[40] or texts[44] when off. Selecting an entry compares this text and flips the
        // setting.
        String[] options = {texts[musicEnabled ? 39 : 40], texts[soundEnabled ? 43 : 44],
            new StringBuffer().append(texts[45]).append(": ").append(helpText).toString(), texts[61]};
        optionsMenu = new ChoiceMenu(texts[14], options, 1);

        if (game.getControlType() == ControlType.MENU_NORMAL)
        {
            controlsMenu.setControlType(ControlType.MENU_NORMAL);
            controlsMenu.setText(texts[49]);
            controlsViewMenu.setControlType(ControlType.MENU_NORMAL);
            controlsViewMenu.setText(texts[49]);
            return;
        }
        if (game.getControlType() == ControlType.MENU_EASY)
        {
            controlsViewMenu.setControlType(ControlType.MENU_EASY);
            controlsViewMenu.setText(texts[48]);
            controlsMenu.setControlType(ControlType.MENU_EASY);
            controlsMenu.setText(texts[48]);
            return;
        }
        if (game.getControlType() == ControlType.MENU_HARD)
        {
            controlsMenu.setControlType(ControlType.MENU_HARD);
            controlsMenu.setText(texts[50]);
            controlsViewMenu.setControlType(ControlType.MENU_HARD);
            controlsViewMenu.setText(texts[50]);
        }
    }

    /**
     * Sets both controls menus back to the game's control type, so a value cycled on controlsMenu
     * but never confirmed is dropped the next time the menu opens.
     */
    private static void refreshControlsMenus()
    {
        if (game.getControlType() == ControlType.MENU_NORMAL)
        {
            controlsMenu.setControlType(ControlType.MENU_NORMAL);
            controlsViewMenu.setControlType(ControlType.MENU_NORMAL);
            controlsMenu.setText(texts[49]);
            controlsViewMenu.setText(texts[49]);
            return;
        }
        if (game.getControlType() == ControlType.MENU_EASY)
        {
            controlsMenu.setControlType(ControlType.MENU_EASY);
            controlsViewMenu.setControlType(ControlType.MENU_EASY);
            controlsMenu.setText(texts[48]);
            controlsViewMenu.setText(texts[48]);
            return;
        }
        if (game.getControlType() == ControlType.MENU_HARD)
        {
            controlsMenu.setControlType(ControlType.MENU_HARD);
            controlsViewMenu.setControlType(ControlType.MENU_HARD);
            controlsMenu.setText(texts[50]);
            controlsViewMenu.setText(texts[50]);
        }
    }

    private static void loadMoveList(int titleIndex, int category)
    {
        // The same index, either the mode or the round fighter, chooses the move list and the
        // rowsA to rowsH row table that the move list page draws.
        int fighter = ingameMenuOpen ? game.getBrowsedFighter() : game.getChosenFighter();
        // One entry per move id in fighterMoves[fighter][category], each read through texts.
        String[] menuEntries = new String[GameScreen3.fighterMoves[fighter][category].length];
        for (int i = 0; i < menuEntries.length; i++)
            menuEntries[i] = texts[GameScreen3.fighterMoves[fighter][category][i]];
        switch (fighter)
        {
        case 0: moveRows = GameScreen3.rowsA[category]; break;
        case 1: moveRows = GameScreen3.rowsB[category]; break;
        case 2: moveRows = GameScreen3.rowsC[category]; break;
        case 3: moveRows = GameScreen3.rowsD[category]; break;
        case 4: moveRows = GameScreen3.rowsE[category]; break;
        case 5: moveRows = GameScreen3.rowsF[category]; break;
        case 6: moveRows = GameScreen3.rowsG[category]; break;
        case 7: moveRows = GameScreen3.rowsH[category]; break;
        default: moveRows = GameScreen3.rowsA[category]; break;
        }
        // Two header lines, the fighter's name and the category text. Kind 2 makes it a page, and
        // setMenu2 links it back to moveCategoryMenu, which is what isMoveListPage checks.
        moveListMenu = new ChoiceMenu(new String[] {GameScreen3.getFighterName(fighter), texts[titleIndex]}, menuEntries, 2);
    }

    /**
     * Makes menu current and lays out its panel; a null menu is ignored. Kind 0 menus never get a
     * back link here, while other kinds without one get the previously current menu, as dialogMenu
     * does every time. The title menu leaves gameState alone so the overlay stays in play; every
     * other menu moves to state 10.
     */
    public static void setMenu2(ChoiceMenu menu)
    {
        if (menu == null)
        {
            System.out.println("setMenu() :: new_menu is set to null, aborting!");
            return;
        }
        if (menu == playMenu && resetCursorOnMenu)
        {
            menu.selected = playMenu.items.length - 1;
            menu.back = mainMenu;
            resetCursorOnMenu = false;
        }
        if ((menu.kind != 0 && menu.back == null) || menu == dialogMenu)
            menu.back = currentMenu;
        currentMenu = menu;
        lineHeight = TextRenderer.lineHeights[1];
        if (menu.kind == 2)
        {
            if (menu.lines.length > 1)
                visibleRows = Math.min(currentMenu.items.length, 3);
            else
                visibleRows = Math.min(currentMenu.items.length, 4);
            // With a 12 pixel line, 4 rows give 4 * 14 - 2 = 54 pixels.
            menuHeight = visibleRows * (TextRenderer.lineHeights[1] + 2) - 2;
        }
        else
        {
            visibleRows = Math.min(currentMenu.items.length, 4);
            menuHeight = visibleRows * (lineHeight + 2) - 2;
        }
        // Extra panel height: 10 for kind 2 pages, three and a half lines for FixedMath menus, two
        // lines and 2 pixels for the ranking, and 15 for move lists.
        int panelTop = 0;
        if (currentMenu.kind == 2)
            panelTop = 10;
        if (currentMenu instanceof FixedMath)
            panelTop = lineHeight * 3 + (lineHeight >> 1);
        else if (currentMenu == rankingMenu)
            panelTop = (lineHeight << 1) + 2;
        if (isMoveListPage())
            panelTop = 15;
        if (currentMenu.lines == null)
        {
            // Without header lines, the panel is twice the rows' height plus the extra; with 4
            // rows of a 12 pixel line that is 108.
            game.layoutPanel(176, 220, (menuHeight << 1) + panelTop);
            game.setPanelOffset(-(visibleRows * (lineHeight + 2)) / 2);
        }
        else if (isMoveListPage())
        {
            // Move lists get a fixed six rows: 6 * 14 + 15 + 5 = 104 with a 12 pixel line.
            game.layoutPanel(176, 220, 6 * (lineHeight + 2) + panelTop + 5);
            game.setPanelOffset(-(((lineHeight + 2) << 1) + (lineHeight >> 1)));
        }
        else
        {
            // With header lines, the panel holds the rows plus three more: with 4 rows, a 12 pixel
            // line and no extra, 7 * 14 + 5 = 103.
            game.layoutPanel(176, 220, (visibleRows + 3) * (lineHeight + 2) + panelTop + 5);
            game.setPanelOffset(-(((lineHeight + 2) << 1) + (lineHeight >> 1)));
        }
        game.buildPanel(176, 220);
        // The visible window must be recomputed for the new menu's selection and row count.
        updateVisibleRange();
        if (menu != titleMenu)
            setGameState(10);
    }

    private static boolean isMoveListPage()
    {
        // A kind 2 page opened from the move category menu shows the move details, one move
        // per page.
        return currentMenu.kind == 2 && currentMenu.back == moveCategoryMenu;
    }

    /**
     * Draws the current menu. Order: fill, background unless the overlay or a start-up prompt is
     * showing, panel, portrait for character info, header lines, visible items, scroll arrows,
     * then soft keys or demo labels. texts, hudImages and the menus must be built.
     */
    public static void drawMenu(Graphics g)
    {
        fillScreen(g, 0x337e);
        if (!ingameMenuOpen && currentMenu != soundPromptMenu && currentMenu != languageMenu)
            backgroundSprite.drawImage(g, 0, 0);
        game.renderPanel(g);

        if (currentMenu == charInfoMenu)
        {
            int fighter = ingameMenuOpen ? game.getBrowsedFighter() : game.getChosenFighter();
            // The fighter's cell is found through portraitOrder and drawn 9 pixels from the left
            // and 4 below the panel top.
            portraitImages[portraitOrder[fighter]].drawRegion(g, 9, game.getPanelY() + 4);
        }
        int top = 0;
        // Header lines start half a line below the panel top, one line + 2 apart. top keeps the
        // first line's y, and items start two rows below it.
        if (currentMenu.lines[0] != null)
        {
            for (int i = 0; i < currentMenu.lines.length; i++)
            {
                top = game.getPanelY() + (lineHeight >> 1);
                game.drawText(g, currentMenu.lines[i], 88, top + (lineHeight + 2) * i);
            }
        }
        int menuTop = top + ((lineHeight + 2) << 1);
        if (currentMenu == controlsMenu)
            game.drawKeypadLabels(controlsMenu.getValue(), menuTop, g);
        if (currentMenu == controlsViewMenu)
            game.drawKeypadLabels(controlsViewMenu.getValue(), menuTop, g);
        // Ranking and move list pages start their items one row lower, and the difficulty choice
        // half a row plus 2 pixels lower.
        if (currentMenu != rankingMenu && !isMoveListPage())
        {
            if (currentMenu == difficultyChoiceMenu)
                menuTop += 2 + (lineHeight >> 1);
        }
        else
        {
            menuTop += lineHeight + 2;
        }
        // FixedMath menus move their items up by one line.
        if (currentMenu instanceof FixedMath)
            menuTop -= lineHeight;
        // The language menu has no title, so its list begins one and a half lines plus 2 pixels
        // below the panel top.
        if (currentMenu == languageMenu)
            menuTop = game.getPanelY() + (lineHeight + 2 + (lineHeight >> 1));
        // crossImage is drawn 20 pixels past the right end of the title and, mirrored, 20 pixels
        // past its left end, both centred on the first item row.
        if (currentMenu == controlsMenu)
        {
            g.drawImage(crossImage, 88 + (g.getFont().stringWidth(currentMenu.lines[0]) >> 1) + 20,
                    menuTop + (g.getFont().getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
            g.drawRegion(crossImage, 0, 0, crossImage.getWidth(), crossImage.getHeight(), Sprite.TRANS_MIRROR,
                    88 - (g.getFont().stringWidth(currentMenu.lines[0]) >> 1) - 20,
                    menuTop + (g.getFont().getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
        }
        // Only items in [firstVisibleItem, endVisibleItem) are drawn, one row (line height + 2)
        // apart.
        for (int i = firstVisibleItem; i < endVisibleItem; i++)
        {
            boolean goodItem = true;
            // The upsell entry blinks
            if (texts != null && currentMenu.items[i].equals(texts[139]) && frameCount % 10 < 5)
                goodItem = false;
            // frameCount % 10 < 5 hides the upsell entry for five frames out of every ten, though
            // its row is still counted.
            if (goodItem)
            {
                // The selected item of a list is drawn in the highlight style; pages have no
                // highlighted item.
                if (currentMenu.kind != 2 && i == currentMenu.selected)
                {
                    // In demo mode, play and stats info entries get their own style.
                    if (DemoManager.isDemoMode() && isInfoItem(currentMenu, i))
                        game.drawHighlighted(g, currentMenu.items[i], 88, menuTop, 17);
                    else
                        game.drawAnchoredAlt(g, currentMenu.items[i], 88, menuTop, Graphics.HCENTER | Graphics.TOP);
                }
                else if (DemoManager.isDemoMode() && isInfoItem(currentMenu, i))
                {
                    game.drawHighlightedPlain(g, currentMenu.items[i], 88, menuTop);
                }
                else if (isMoveListPage())
                {
                    // The move list page shows "i/total" in the top right. Below the name it shows the
                    // move icons and, if the item has an extra text mapped in itemTextIds, that
                    // text too. The first value of the move row selects the text, and -1
                    // means none.
                    game.drawAnchoredAlt(g, new StringBuffer().append(i + 1).append("/").append(moveRows.length).toString(),
                            176 - (181 - game.getPanelRight()), top + 2, Graphics.TOP | Graphics.RIGHT);
                    game.drawAnchoredAlt(g, currentMenu.items[i], 88, menuTop, Graphics.HCENTER | Graphics.TOP);
                    int iconTop = menuTop + (lineHeight + 2);
                    game.drawMoveIcons(g, 88, iconTop, moveRows[i]);
                    menuTop = iconTop + (lineHeight + 2);
                    // Drawing the icons and extra text has already moved menuTop down two rows for
                    // this item.
                    if (itemTextIds[moveRows[i][0]] != -1)
                        game.drawPlain(g, texts[itemTextIds[moveRows[i][0]]], 88, menuTop);
                }
                else
                {
                    game.drawPlain(g, currentMenu.items[i], 88, menuTop);
                }
            }
            // Each drawn item moves the next one down by one row.
            menuTop += lineHeight + 2;
        }
        int visibleItems = currentMenu.items.length;
        // Kind 2 pages scroll by a first line. The last 3 items only fill the window, so scrolling
        // stops 3 items before the end. Move list pages scroll through every item.
        if (currentMenu.kind == 2)
            visibleItems -= 3;
        if (isMoveListPage())
            visibleItems = currentMenu.items.length;
        // Scroll arrows
        if ((currentMenu.selected > 0 && currentMenu.kind == 2) || (currentMenu.items.length > 4 && currentMenu.selected > 0))
        {
            // The up arrow sits above the first item: one row lower when there are two header
            // lines, at the bottom of the header with one, and a line below the panel top with
            // none.
            if (currentMenu.lines.length > 1)
                hudImages[3].drawRegion(g, (176 - hudImages[3].width) >> 1, top + 2 * lineHeight + 2 - hudImages[3].height + (lineHeight + 2));
            else if (currentMenu.lines[0] != null)
                hudImages[3].drawRegion(g, (176 - hudImages[3].width) >> 1, top + 2 * lineHeight + 2 - hudImages[3].height);
            else
                hudImages[3].drawRegion(g, (176 - hudImages[3].width) >> 1, game.getPanelY() + lineHeight);
        }
        // The down arrow is drawn while selected is below visibleItems - 1; for a 10 line page
        // visibleItems is 7, so the arrow shows until selected reaches 6.
        if ((currentMenu.selected < visibleItems - 1 && currentMenu.kind == 2) || (currentMenu.selected < visibleItems - 1 && currentMenu.items.length > 4))
        {
            // Move rows starting with 0 or 1 have no extra text line, so the arrow moves up by one
            // row.
            if (isMoveListPage() && moveRows[currentMenu.selected][0] < 2)
                hudImages[2].drawRegion(g, (176 - hudImages[2].width) >> 1, menuTop - 4 - lineHeight - 2);
            else
                hudImages[2].drawRegion(g, (176 - hudImages[2].width) >> 1, menuTop - 4);
        }

        // Back is shown when the menu has a back link and is not the intro page titled texts[23],
        // or when it is the title menu; the intro page can only be left with select.
        int softKeyMode = 0;
        if ((currentMenu.back != null && !currentMenu.lines[0].equals(texts[23])) || currentMenu == titleMenu)
            softKeyMode = 1;
        // Select is shown for lists, for pages with a next link and for the save warning, never
        // for the view-only controls page, and always on the intro page.
        if (((currentMenu.next != null || currentMenu == saveWarningDialog || currentMenu.kind != 2) && currentMenu != controlsViewMenu)
                || currentMenu.lines[0].equals(texts[23]))
            softKeyMode |= 2;
        if (isMoveListPage())
            softKeyMode |= 0x10;

        // "Cheat Activated" is drawn in white for one second after GameScreen3's cheat time.
        if (System.currentTimeMillis() - GameScreen3.getCheatTime() < 1000L)
        {
            g.setColor(0xffffff);
            g.drawString(cheatMessage, 88 - (g.getFont().stringWidth(cheatMessage) >> 1), 30, Graphics.BOTTOM | Graphics.LEFT);
        }
        // Demo pages titled texts[16], other than the main and play menus, show texts[131] and
        // texts[132] in the bottom corners instead of soft keys.
        if (DemoManager.isDemoMode() && texts != null && currentMenu != mainMenu && currentMenu != playMenu
                && currentMenu.lines[0].equals(texts[16]))
        {
            game.drawAnchoredAlt(g, texts[131], 5, 219, Graphics.BOTTOM | Graphics.LEFT);
            game.drawAnchoredAlt(g, texts[132], 173, 219, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        // Pages titled texts[17] show texts[134] at the right and, with ms-demoMode "2",
        // texts[133] at the left.
        if (DemoManager.isDemoMode() && texts != null && currentMenu.lines[0].equals(texts[17]))
        {
            if (getAppProperty("ms-demoMode") != null && getAppProperty("ms-demoMode").equals("2"))
                game.drawAnchoredAlt(g, texts[133], 5, 219, Graphics.BOTTOM | Graphics.LEFT);
            game.drawAnchoredAlt(g, texts[134], 173, 219, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        drawSoftKeys(g, softKeyMode);
    }

    /**
     * Handles one key per call for the current menu; it is called in state 10 and for the title
     * overlay in play. Since consumeKey clears every pending bit on a match, only the first
     * matching branch acts, and other keys from the same frame are dropped.
     */
    public final void handleInput()
    {
        boolean scrolled = false;

        if (currentMenu == controlsViewMenu)
        {
            // On the view-only controls page, only bit 128 with a back link does anything:
            // selection resets and the back menu opens, and the rest of the method finds no key
            // left.
            if (!consumeKey(128) || currentMenu.back == null)
                return;
            currentMenu.selected = 0;
            setMenu2(currentMenu.back);
        }
        if (currentMenu == controlsMenu)
        {
            // On the editable controls menu, bits 4 and 8 cycle the control type backward and
            // forward; the rest of the method then finds no pending key.
            if (consumeKey(4))
            {
                dispatchSound(4, 0);
                cycleControlType(-1);
            }
            else if (consumeKey(8))
            {
                dispatchSound(4, 0);
                cycleControlType(1);
            }
        }
        // Bit 1 moves the selection back: lists wrap from the first item to the last, while pages
        // stop at 0.
        if (consumeKey(1))
        {
            dispatchSound(4, 0);
            if (--currentMenu.selected < 0)
            {
                if (currentMenu.kind == 2)
                {
                    currentMenu.selected = 0;
                }
                else
                {
                    currentMenu.selected = currentMenu.items.length - 1;
                    scrolled = true;
                }
            }
            else
            {
                scrolled = true;
            }
        }
        else if (consumeKey(2))
        {
            dispatchSound(4, 0);
            int itemCount = currentMenu.items.length;
            // Move list pages step one move at a time and stop at the last one.
            if (isMoveListPage())
            {
                if (++currentMenu.selected >= itemCount)
                    currentMenu.selected = itemCount - 1;
                else
                    scrolled = true;
            }
            else if (currentMenu.kind == 2)
            {
                // Kind 2 pages stop where the 4-line window holds the last 3 items at the bottom, or
                // at the top when they are shorter.
                itemCount -= 3;
                if (++currentMenu.selected >= itemCount)
                    currentMenu.selected = Math.max(0, itemCount - 1);
                else
                    scrolled = true;
            }
            else
            {
                // Lists wrap from the last item to the first.
                if (++currentMenu.selected >= itemCount)
                    currentMenu.selected = 0;
                scrolled = true;
            }
        }
        else if (consumeKey(16))
        {
            // Fire follows a dialog's next link. On move list pages fire does nothing else, because
            // selection there uses the select key.
            if (currentMenu.next != null)
            {
                dispatchSound(4, 1);
                currentMenu.next.selected = 0;
                setMenu2(currentMenu.next);
            }
            else if (!isMoveListPage())
            {
                onMenuItemSelected(currentMenu, currentMenu.selected);
            }
        }
        else if (consumeKey(64))
        {
            // Bit 64 acts like fire but also selects on move list pages, which opens dialogMenu.
            if (currentMenu.next != null)
            {
                dispatchSound(4, 1);
                currentMenu.next.selected = 0;
                setMenu2(currentMenu.next);
            }
            else
            {
                onMenuItemSelected(currentMenu, currentMenu.selected);
            }
        }
        else if (consumeKey(128))
        {
            // Bit 128 goes back, except on the intro page titled texts[23], which has no way back.
            if (currentMenu.back != null && !currentMenu.lines[0].equals(texts[23]))
            {
                currentMenu.selected = 0;
                // Leaving settings saves them.
                if (currentMenu == settingsMenu)
                {
                    game.saveSettings();
                }
                else
                {
                    // Character info and move categories return to character select. currentMenu
                    // stays as it is, so bit 128 there finds this menu and goes on to the help
                    // menu.
                    if (currentMenu == charInfoMenu || currentMenu == moveCategoryMenu)
                    {
                        setGameState(101);
                        return;
                    }
                    // On demo pages titled texts[16], other than the main and play menus, going
                    // back also ends the app.
                    if (currentMenu != mainMenu && currentMenu != playMenu && currentMenu.lines[0].equals(texts[16]))
                        running = false;
                }
                setMenu2(currentMenu.back);
            }
            else if (currentMenu == titleMenu)
            {
                // Back on the title overlay resumes play; the menu texts are dropped and the
                // garbage collector run before the in-game texts load.
                texts = null;
                System.gc();
                loadIngameTexts();
                setGameState(100);
                ingameMenuOpen = false;
                soundCommand(2);
                game.resume();
            }
            else if (currentMenu != languageMenu && currentMenu.lines[0].equals(texts[17]))
            {
                // Pages titled texts[17] without a back link return to the main menu.
                setMenu2(mainMenu);
            }
        }
        // The idle timer runs only in state 10 and not on the sound prompt, language menu or title
        // menu; updateIdle itself starts attract play only from the main menu or the splash.
        if (gameState == 10 && currentMenu != soundPromptMenu && currentMenu != languageMenu && currentMenu != titleMenu)
            updateIdle();
        // Selection changes need a new visible window; moves between menus get one from setMenu2.
        if (scrolled)
            updateVisibleRange();
    }

    /**
     * Sets all eight low key bits in keyState, which ends attract play on the next updateIdle.
     */
    public static void setAllKeysDown()
    {
        keyState = 0xff;
    }

    // Starts the attract demo after inactivity and leaves it on any key
    private void updateIdle()
    {
        // Any key held ends attract play: menu texts and menus are rebuilt, the main menu shown,
        // the world unloaded, soundCommand(1) and dispatchSound(3, 0) called and the background
        // reloaded. keyState and pendingKeys are cleared so the key does nothing in the menu.
        if (keyState != 0 && attractRunning)
        {
            lastInputTime = System.currentTimeMillis();
            attractRunning = false;
            adRequested = false;
            loadMenuTexts(new StringBuffer().append("/").append(langFile).append(".dat").toString());
            buildMenus();
            keyState = 0;
            setMenu2(mainMenu);
            System.out.println(new StringBuffer().append("Free Memory: ").append(freeMemoryText()).append(" / ").append(totalMemoryText()).toString());
            game.unloadWorld();
            System.out.println(new StringBuffer().append("Free Memory: ").append(freeMemoryText()).append(" / ").append(totalMemoryText()).toString());
            setGameState(10);
            soundCommand(1);
            dispatchSound(3, 0);
            reloadBackground();
            pendingKeys = 0;
        }
        else if (System.currentTimeMillis() - lastInputTime > idleTimeout && !attractRunning && (currentMenu == mainMenu || gameState == 2))
        {
            // After idleTimeout ms without input on the main menu or the splash, attract play
            // starts with reason 0.
            attractRunning = true;
            enterGameWorld(0);
        }
        // While attract play runs, flashBacklight is repeated every 2 seconds.
        if (attractRunning && System.currentTimeMillis() - lastBacklightTime > 2000L)
        {
            flashBacklight(true);
            lastBacklightTime = System.currentTimeMillis();
        }
    }

    /**
     * Sets the visible item window. Move lists show only the selected move, other pages show up to
     * 4 lines starting at the selected one, and lists centre the selection where they can. With 6
     * items and 4 rows, selection 3 shows items 1 to 4; selection 5 gives 3 to 6, which is clipped
     * to 2 to 5.
     */
    private static void updateVisibleRange()
    {
        if (isMoveListPage())
        {
            firstVisibleItem = currentMenu.selected;
            endVisibleItem = Math.min(currentMenu.selected + 1, currentMenu.items.length);
            return;
        }
        if (currentMenu.kind == 2)
        {
            firstVisibleItem = currentMenu.selected;
            endVisibleItem = Math.min(firstVisibleItem + 4, currentMenu.items.length);
            return;
        }
        firstVisibleItem = Math.max(0, currentMenu.selected - (visibleRows >> 1));
        endVisibleItem = firstVisibleItem + visibleRows;
        if (endVisibleItem >= currentMenu.items.length)
        {
            endVisibleItem = currentMenu.items.length;
            firstVisibleItem = Math.max(0, endVisibleItem - visibleRows);
        }
    }

    /**
     * Acts on a chosen entry, found by comparing its text with texts entries, so entries can shift
     * when demo or upsell entries are inserted. Most branches open another menu through setMenu2;
     * after that, the select sound plays and the demo mode hooks run.
     */
    private void onMenuItemSelected(ChoiceMenu menu, int selectedItem)
    {
        // The sound prompt is confirmed without the select sound.
        boolean playSound = currentMenu != soundPromptMenu;

        // Menu actions apply only in the menu state, on the demo's buy menu or on the title overlay
        // during play. The select key in the character selection state goes to the branch at the
        // end instead.
        if (gameState == 10 || gameState == 30 || (gameState == 100 && ingameMenuOpen))
        {
            // Demo info entries do nothing when chosen.
            if (DemoManager.isDemoMode() && isInfoItem(menu, selectedItem))
                return;

            String s;
            // The save warning page is handled without reading an entry.
            if (menu == saveWarningDialog)
                s = null;
            else
                s = menu.items[selectedItem];

            if (menu == mainMenu)
            {
                if (s.equals(texts[8]))
                {
                    // The first play shows the intro page titled texts[23], which leads on to the
                    // play menu. resetCursorOnMenu makes that menu open on its last entry, with
                    // its back link on the main menu.
                    if (!game.hasPlayedBefore() && !DemoManager.isDemoMode())
                    {
                        setMenu2(createDialog(texts[23], getText(2), null, playMenu));
                        resetCursorOnMenu = true;
                        game.markPlayed(true);
                    }
                    else if (DemoManager.isDemoMode())
                    {
                        setMenu2(createDialog(texts[16], getText(130), mainMenu, null));
                    }
                    else
                    {
                        setMenu2(playMenu);
                    }
                }
                else if (s.equals(texts[9]))
                {
                    if (!DemoManager.isDemoMode())
                    {
                        setMenu2(rankingModeMenu);
                    }
                    else
                    {
                        // In demo mode, the rankings entry backdates lastInputTime by two
                        // timeouts, 16 seconds with the default 8, so updateIdle starts attract
                        // play at once.
                        lastInputTime = System.currentTimeMillis() - (idleTimeout << 1);
                        adRequested = true;
                        updateIdle();
                    }
                }
                else if (s.equals(texts[10]))
                {
                    setMenu2(settingsMenu);
                }
                else if (s.equals(texts[11]))
                {
                    setMenu2(helpMenu);
                }
                else if (s.equals(texts[12]))
                {
                    // The about page gets texts[1] and the version, or "?" without MIDlet-Version,
                    // in place of its two %U tokens; DevCredit "1" picks texts[110] over
                    // texts[111].
                    String version;
                    if ((version = getAppProperty("MIDlet-Version")) == null)
                        version = "?";
                    if (getAppProperty("DevCredit") != null && getAppProperty("DevCredit").equals("1"))
                        setMenu2(createDialog(texts[109], getFormattedText(110, new String[] {texts[1], version}), menu, null));
                    else
                        setMenu2(createDialog(texts[109], getFormattedText(111, new String[] {texts[1], version}), menu, null));
                }
                else if (s.equals(texts[13]))
                {
                    // Exit confirm opens on its second entry, texts[118].
                    setMenu2(confirmMenu);
                    currentMenu.selected = 1;
                }
                else if (s.equals(texts[138]))
                {
                    setMenu2((ChoiceMenu) DemoManager.getMenu(1));
                }
                else if (s.equals(texts[139]))
                {
                    // Without an upsell dialog, the entry opens ms-upSellURL and ends the app; a
                    // failure to open it is ignored.
                    if (upsellMenu == null)
                    {
                        String downloadURL;
                        if ((downloadURL = getAppProperty("ms-upSellURL")) != null)
                        {
                            try
                            {
                                openUrl(0, downloadURL);
                            }
                            catch (Exception ignored)
                            {
                            }
                            running = false;
                            return;
                        }
                    }
                    else
                    {
                        setMenu2(upsellMenu);
                    }
                }
                if (DemoManager.isDemoMode() && s.equals((String) DemoManager.getMenu(0)))
                    DemoManager.handleCommand(0, null);
            }
            else if (menu == playMenu)
            {
                // texts[19] continues the saved run with reason 5. With a saved run, texts[20] and
                // texts[21] show the save warning first; other entries go straight to character
                // select.
                if (s.equals(texts[19]))
                {
                    if (game.hasSavedRun())
                        enterGameWorld(5);
                }
                else if (game.hasSavedRun() && (s.equals(texts[20]) || s.equals(texts[21])))
                {
                    setMenu2(saveWarningDialog);
                }
                else
                {
                    setGameState(101);
                }
            }
            else if (menu == settingsMenu)
            {
                if (s.equals(texts[27]))
                    setMenu2(statsMenu);
                else if (s.equals(texts[28]))
                    setMenu2(optionsMenu);
            }
            else if (menu == helpMenu)
            {
                // texts[1] replaces the first %U in help texts 3 and 4.
                if (s.equals(texts[59]))
                {
                    setMenu2(createDialog(texts[59], getFormattedText(3, new String[] {texts[1], null}), menu, null));
                }
                else if (s.equals(texts[60]))
                {
                    setMenu2(createDialog(texts[60], getFormattedText(4, new String[] {texts[1], null}), menu, null));
                }
                else if (s.equals(texts[61]))
                {
                    refreshControlsMenus();
                    setMenu2(controlsViewMenu);
                }
                else if (s.equals(texts[63]))
                {
                    // Both go to character select, where select opens the move categories for
                    // entry 3 of this menu and character info for entry 4.
                    setGameState(101);
                }
                else if (s.equals(texts[62]))
                {
                    setGameState(101);
                }
            }
            else if (menu == titleMenu)
            {
                if (s.equals(texts[14]))
                {
                    setMenu2(optionsMenu);
                }
                else if (s.equals(texts[7]))
                {
                    setMenu2(exitConfirmMenu);
                    currentMenu.selected = 1;
                }
                else if (s.equals(texts[19]))
                {
                    // Play resumes before the in-game texts replace the menu texts.
                    setGameState(100);
                    ingameMenuOpen = false;
                    soundCommand(2);
                    texts = null;
                    System.gc();
                    loadIngameTexts();
                    game.resume();
                }
                else if (s.equals(texts[11]))
                {
                    setMenu2(helpMenu);
                }
            }
            else if (menu == statsMenu)
            {
                // Each stats entry cycles its setting and rewrites its own text with the new
                // value; setText is given the whole "label: value".
                if (s.startsWith(texts[37]))
                {
                    game.cycleContinues();
                    String continuesText;
                    switch (game.getContinues())
                    {
                    case -1:
                        continuesText = texts[31];
                        break;
                    case 0:
                        continuesText = texts[38];
                        break;
                    case 1:
                        continuesText = "1";
                        break;
                    case 3:
                        continuesText = "3";
                        break;
                    case 5:
                        continuesText = "5";
                        break;
                    default:
                        continuesText = texts[31];
                        break;
                    }
                    menu.setText(new StringBuffer().append(texts[37]).append(": ").append(continuesText).toString());
                }
                else if (s.startsWith(texts[29]))
                {
                    GameScreen3.cycleRoundsToWin();
                    menu.setText(new StringBuffer().append(texts[29]).append(": ").append(GameScreen3.getRoundsToWin()).toString());
                }
                else if (s.startsWith(texts[30]))
                {
                    GameScreen3.cycleRoundTime();
                    if (GameScreen3.getRoundTime() == -1)
                        menu.setText(new StringBuffer().append(texts[30]).append(": ").append(texts[31]).toString());
                    else
                        menu.setText(new StringBuffer().append(texts[30]).append(": ").append(GameScreen3.getRoundTime()).append(" ").append(texts[32]).toString());
                }
                else if (s.startsWith(texts[33]))
                {
                    game.cycleCpuDifficulty();
                    String modeStr;
                    switch (game.getCpuDifficulty())
                    {
                    case 0:
                        modeStr = texts[34];
                        break;
                    case 1:
                        modeStr = texts[35];
                        break;
                    case 2:
                        modeStr = texts[36];
                        break;
                    default:
                        modeStr = texts[35];
                        break;
                    }
                    menu.setText(new StringBuffer().append(texts[33]).append(": ").append(modeStr).toString());
                }
            }
            else if (menu == optionsMenu)
            {
                // Music off calls soundCommand(1). Music on calls soundCommand(2), or
                // DeviceSound.playIntro when the overlay is open in play.
                if (s.equals(texts[39]))
                {
                    musicEnabled = false;
                    menu.setText(texts[40]);
                    soundCommand(1);
                }
                else if (s.equals(texts[40]))
                {
                    musicEnabled = true;
                    menu.setText(texts[39]);
                    if (!ingameMenuOpen)
                        soundCommand(2);
                    if (ingameMenuOpen)
                        DeviceSound.playIntro();
                }
                else if (s.equals(texts[43]))
                {
                    soundEnabled = false;
                    menu.setText(texts[44]);
                }
                else if (s.equals(texts[44]))
                {
                    soundEnabled = true;
                    menu.setText(texts[43]);
                    // Turning sound on vibrates for 250 ms.
                    vibrate(250);
                }
                else if (s.equals(texts[61]))
                {
                    refreshControlsMenus();
                    setMenu2(controlsMenu);
                }
                else if (s.indexOf(texts[45]) != -1)
                {
                    // cycleHoldMode returns the new entry text.
                    menu.setText(game.cycleHoldMode());
                }
            }
            else if (menu == confirmMenu)
            {
                // texts[117] saves the settings and ends the app; texts[118] goes back to the
                // title menu in play or to the main menu otherwise.
                if (s.equals(texts[117]))
                {
                    game.saveSettings();
                    running = false;
                }
                else if (s.equals(texts[118]))
                {
                    if (ingameMenuOpen)
                        setMenu2(titleMenu);
                    else
                        setMenu2(mainMenu);
                }
            }
            else if (menu == exitConfirmMenu)
            {
                // Leaving play goes through state 40, whose next pass unloads the world and
                // rebuilds the menus.
                if (s.equals(texts[117]))
                {
                    setGameState(40);
                    ingameMenuOpen = false;
                    dispatchSound(3, 0);
                }
                else if (s.equals(texts[118]))
                {
                    setMenu2(titleMenu);
                }
            }
            else if (isMoveListPage())
            {
                setMenu2(dialogMenu);
            }
            else if (menu == saveWarningDialog)
            {
                // currentMenu is set straight back to the play menu without setMenu2, so character
                // select confirms with the play menu's selection and starts a new run.
                currentMenu = currentMenu.back;
                setGameState(101);
            }
            else if (menu == soundPromptMenu)
            {
                // texts[117] turns music on and texts[118] turns it off. The options are then
                // rebuilt, soundCommand(0) called and the brand logos started from 0, with the
                // first shown at once.
                if (s.equals(texts[117]))
                    musicEnabled = true;
                else if (s.equals(texts[118]))
                    musicEnabled = false;
                buildOptionsMenus();
                soundCommand(0);
                brandIndex = 0;
                pendingKeys = 0;
                setGameState(5);
                fillScreen(screenGraphics, 0xffffff);
                needsRepaint = true;
                showBrandScreen(true);
            }
            else if (menu == languageMenu)
            {
                // The file name up to the first dot becomes langFile, so "x.dat" gives "x"; a name
                // without a dot makes substring throw.
                langFile = languageNames[languageMenu.selected].substring(0, languageNames[languageMenu.selected].indexOf("."));
                String langName = languageNames[languageMenu.selected];
                System.out.println(new StringBuffer().append("init lang ").append(langName).toString());
                showLoadingFrame();
                // The menu texts load from the full file name.
                loadMenuTexts(new StringBuffer().append("/").append(langName).toString());
                buildMenus();
                languageNames = null;
                if (firstRun)
                {
                    setMenu2(soundPromptMenu);
                    // The sound prompt opens on texts[118], so music stays off unless the player
                    // turns it on.
                    currentMenu.selected = 1;
                    firstRun = false;
                }
                else
                {
                    setMenu2(mainMenu);
                }
            }
            else if (menu == rankingModeMenu)
            {
                // The difficulty choice keeps the mode name as its second header line and offers
                // texts[34] to texts[36].
                setMenu2(difficultyChoiceMenu = new ChoiceMenu(new String[] {texts[9], rankingModeMenu.items[selectedItem]},
                        new String[] {texts[34], texts[35], texts[36]}, 1));
            }
            else if (menu == difficultyChoiceMenu)
            {
                // rankingModeMenu.selected still holds the chosen mode; buildRanking reads the
                // difficulty from this menu, which is current.
                buildRanking(rankingModeMenu.selected);
                setMenu2(rankingMenu);
            }
            else if (menu == controlsMenu)
            {
                // Confirming a control type applies it to the game and shows a page made of
                // texts[51], the type name and texts[52]; its back link is controlsMenu and its
                // next link the options menu.
                if (controlsMenu.getValue() == ControlType.MENU_EASY)
                {
                    setMenu2(createDialog(texts[61], new StringBuffer().append(texts[51]).append(" ").append(texts[48]).append(" ").append(texts[52]).toString(), menu, optionsMenu));
                    game.setControlType(ControlType.MENU_EASY);
                }
                else if (controlsMenu.getValue() == ControlType.MENU_HARD)
                {
                    setMenu2(createDialog(texts[61], new StringBuffer().append(texts[51]).append(" ").append(texts[50]).append(" ").append(texts[52]).toString(), menu, optionsMenu));
                    game.setControlType(ControlType.MENU_HARD);
                }
                else if (controlsMenu.getValue() == ControlType.MENU_NORMAL)
                {
                    setMenu2(createDialog(texts[61], new StringBuffer().append(texts[51]).append(" ").append(texts[49]).append(" ").append(texts[52]).toString(), menu, optionsMenu));
                    game.setControlType(ControlType.MENU_NORMAL);
                }
            }
            else if (menu == moveCategoryMenu)
            {
                // Categories texts[142] to texts[149] map to category indexes 0 to 7.
                if (s.equals(texts[142]))
                    loadMoveList(142, 0);
                else if (s.equals(texts[143]))
                    loadMoveList(143, 1);
                else if (s.equals(texts[144]))
                    loadMoveList(144, 2);
                else if (s.equals(texts[145]))
                    loadMoveList(145, 3);
                else if (s.equals(texts[146]))
                    loadMoveList(146, 4);
                else if (s.equals(texts[147]))
                    loadMoveList(147, 5);
                else if (s.equals(texts[148]))
                    loadMoveList(148, 6);
                else if (s.equals(texts[149]))
                    loadMoveList(149, 7);
                setMenu2(moveListMenu);
            }
            else
            {
                // Other menus, such as plain text pages, do nothing here and play no sound.
                playSound = false;
            }

            if (playSound)
                dispatchSound(4, 1);
            // Demo hooks: the demo's own menu goes to DemoManager, pages titled texts[17] answer
            // texts[117] when ms-demoMode is "2", and pages titled texts[16] fall back to the play
            // menu.
            if (DemoManager.isDemoMode())
            {
                if (menu == (ChoiceMenu) DemoManager.getMenu(1))
                {
                    DemoManager.handleCommand(1, s);
                    return;
                }
                if (getAppProperty("ms-demoMode") != null && getAppProperty("ms-demoMode").equals("2") && texts != null
                        && menu.lines[0] != null && menu.lines[0].equals(texts[17]))
                {
                    DemoManager.handleCommand(1, texts[117]);
                    return;
                }
                if (menu != playMenu && menu != mainMenu && menu.lines[0] != null && menu.lines[0].equals(texts[16]))
                    setMenu2(playMenu);
            }
            return;
        }
        // In state 101, select on character select acts on the menu that led there.
        if (gameState == 101)
        {
            if (menu == playMenu)
            {
                if (game.hasSavedRun())
                {
                    // reason is the play menu index with a saved run and the index + 1 without
                    // one, so texts[20] gives 1 either way.
                    enterGameWorld(menu.selected);
                    return;
                }
                enterGameWorld(menu.selected + 1);
                return;
            }
            if ((menu == helpMenu && selectedItem == 3 || menu == moveCategoryMenu) && gameState == 101)
            {
                setMenu2(moveCategoryMenu);
                return;
            }
            // Character info lists five attributes. Each value text sits in a block of eight, one
            // per fighter, so fighter 2 reads texts[71], [79], [87], [95] and [103].
            if ((menu == helpMenu && menu.selected == 4 || menu == charInfoMenu) && gameState == 101)
            {
                int fighter = ingameMenuOpen ? game.getBrowsedFighter() : game.getChosenFighter();
                String[] characterMenuLine = {
                    new StringBuffer().append(texts[64]).append(": ").append(texts[fighter + 69]).toString(),
                    new StringBuffer().append(texts[65]).append(": ").append(texts[fighter + 77]).toString(),
                    new StringBuffer().append(texts[66]).append(": ").append(texts[fighter + 85]).toString(),
                    new StringBuffer().append(texts[67]).append(": ").append(texts[fighter + 93]).toString(),
                    new StringBuffer().append(texts[68]).append(": ").append(texts[fighter + 101]).toString()
                };
                setMenu2(charInfoMenu = new ChoiceMenu(GameScreen3.getFighterName(fighter), characterMenuLine, 2));
            }
        }
    }

    /**
     * Creates a text dialog and sets its back and forward menus.
     *
     * @param title The title of the dialog
     * @param text The text content of the dialog, wrapped into lines
     * @param backMenu The menu to return to when this dialog is dismissed
     * @param nextMenu The menu to navigate to from this dialog
     * @return The created dialog
     */
    public static ChoiceMenu createDialog(String title, String text, ChoiceMenu backMenu, ChoiceMenu nextMenu)
    {
        // The text is wrapped to 132 pixels in font 1, and kind 2 makes it a scrolling page.
        ChoiceMenu menu = new ChoiceMenu(title, wrapText(text, 132, 1), 2);
        menu.back = backMenu;
        menu.next = nextMenu;
        return menu;
    }

    /**
     * Steps controlsMenu through the control types without applying them: forward from EASY to
     * NORMAL to HARD and back to EASY, and backward in the reverse order.
     */
    private static void cycleControlType(int direction)
    {
        if (direction == 1)
        {
            if (controlsMenu.getValue() == ControlType.MENU_EASY)
            {
                controlsMenu.setControlType(ControlType.MENU_NORMAL);
                controlsMenu.setText(texts[49]);
                return;
            }
            if (controlsMenu.getValue() == ControlType.MENU_NORMAL)
            {
                controlsMenu.setControlType(ControlType.MENU_HARD);
                controlsMenu.setText(texts[50]);
                return;
            }
            if (controlsMenu.getValue() == ControlType.MENU_HARD)
            {
                controlsMenu.setControlType(ControlType.MENU_EASY);
                controlsMenu.setText(texts[48]);
                return;
            }
        }
        else
        {
            if (controlsMenu.getValue() == ControlType.MENU_HARD)
            {
                controlsMenu.setControlType(ControlType.MENU_NORMAL);
                controlsMenu.setText(texts[49]);
                return;
            }
            if (controlsMenu.getValue() == ControlType.MENU_EASY)
            {
                controlsMenu.setControlType(ControlType.MENU_HARD);
                controlsMenu.setText(texts[50]);
                return;
            }
            if (controlsMenu.getValue() == ControlType.MENU_NORMAL)
            {
                controlsMenu.setControlType(ControlType.MENU_EASY);
                controlsMenu.setText(texts[48]);
            }
        }
    }

    /**
     * Commands are not used; keys arrive through keyPressed.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
    }

    public final void resetIdleTimer()
    {
        lastInputTime = System.currentTimeMillis();
    }

    /**
     * Reads a text file, an int count followed by that many UTF strings, into texts. Errors are
     * printed, and texts then keeps whatever was assigned, which may be a partly filled array.
     */
    private static void loadTexts(String filename)
    {
        System.out.println(new StringBuffer().append("Initialize Texts... ").append(filename).toString());
        try
        {
            InputStream resource = instance.getClass().getResourceAsStream(filename);
            DataInputStream stream = new DataInputStream(resource);
            texts = new String[stream.readInt()];
            for (int i = 0; i < texts.length; i++)
                texts[i] = stream.readUTF();
            stream.close();
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer().append("initText(").append(filename).append(") :: ").append(ex).toString());
            ex.printStackTrace();
        }
    }

    /**
     * Loads the menu texts from the given file.
     * @param filename The path to the text file to load
     */
    private void loadMenuTexts(String filename)
    {
        ingameTexts = false;
        loadTexts(filename);
    }

    /**
     * Loads the in-game texts of the current language.
     */
    public final void loadIngameTexts()
    {
        ingameTexts = true;
        loadTexts(new StringBuffer().append("/").append(langFile).append("_ingame.dat").toString());
    }

    /**
     * Retrieves a text string by its index.
     *
     * @param index The index of the text string to retrieve
     * @return The text string at the specified index, or an error message if not found
     */
    public static String getText(int index)
    {
        // Indexes past the end give "No text: N" instead of throwing; negative ones still throw.
        if (index < texts.length)
            return texts[index];
        return new StringBuffer().append("No text: ").append(index).toString();
    }

    /**
     * Replaces %U tokens one by one with args in order: "%U v%U" with {"A", "2"} gives "A v2".
     * Extra args with no token left change nothing.
     */
    public static String getFormattedText(int index, String[] args)
    {
        String s = new String(getText(index));
        if (args.length == 1)
        {
            s = replaceToken(s, "%U", args[0]);
        }
        else
        {
            for (int i = 0; i < args.length; i++)
                s = replaceToken(s, "%U", args[i]);
        }
        return s;
    }

    /**
     * Replaces the first occurrence of a token in a string.
     *
     * @param s The original string containing the token
     * @param token The token to be replaced
     * @param newString The string to replace the token with
     * @return The modified string
     */
    private static String replaceToken(String s, String token, String newString)
    {
        int i;
        if ((i = s.indexOf(token)) != -1)
            return new StringBuffer().append(s.substring(0, i)).append(newString).append(s.substring(i + token.length())).toString();
        return s;
    }

    /**
     * Greedy word wrap. Each line grows break by break, using findLineBreak, until it would be
     * wider than pMaxWidth in font pFontNumber, then falls back to the last break that fit. A
     * newline ends a line, a single word that is too wide is cut letter by letter, and every line
     * is trimmed.
     */
    private static String[] wrapText(String pSource, int pMaxWidth, int pFontNumber)
    {
        Vector lVector = new Vector();
        int start = 0;
        int lMax = pSource.length();
        String line = null;
        while (true)
        {
            int offset = start;
            int cr = pSource.indexOf('\n', offset);
            while (true)
            {
                int spacePrev = offset;
                String prevLine = line;
                offset = findLineBreak(pSource, offset);
                // A newline before the next break ends the line there.
                if (cr > -1 && cr < offset)
                    offset = cr;
                line = pSource.substring(start, offset).trim();
                if (TextRenderer.stringWidth(pFontNumber, line) > pMaxWidth)
                {
                    // The first word alone is already too wide.
                    if (spacePrev == start)
                    {
                        // A single word is too long: cut it
                        for (int j = line.length() - 1; j > 0; j--)
                        {
                            String sub = line.substring(0, j);
                            if (TextRenderer.stringWidth(pFontNumber, sub) <= pMaxWidth)
                            {
                                offset = spacePrev + j;
                                line = sub;
                                break;
                            }
                        }
                    }
                    else
                    {
                        // Back up to the last break that still fit.
                        offset = spacePrev;
                        line = prevLine;
                    }
                }
                else if (offset == cr)
                {
                    // Skip the newline so the next line starts after it.
                    offset++;
                }
                else if (offset < lMax)
                {
                    // The line still fits and text is left, so the next break is tried.
                    continue;
                }
                lVector.addElement(line);
                start = offset;
                // Text is left, so the next line starts here.
                if (offset < lMax)
                    break;
                String[] result = new String[lVector.size()];
                lVector.copyInto(result);
                return result;
            }
        }
    }

    /**
     * Returns the index after the next space, or the end of the string. CJK characters allow a
     * break anywhere: one at i ends the piece right after it, and one inside the word ends the
     * piece just before it.
     */
    private static int findLineBreak(String s, int i)
    {
        char c = s.charAt(i);
        if (isCjkChar(c))
            return i + 1;
        int j;
        while ((j = s.indexOf(' ', i)) == 0)
            i++;
        if (j == -1)
            j = s.length();
        else
            j++;
        for (int k = i + 1; k < j; k++)
        {
            if (isCjkChar(s.charAt(k)))
                return k;
        }
        return j;
    }

    /**
     * In hex, U+2E80 up to but not including U+AC00, U+F900 to U+FAFF and U+FF00 to U+FFDF count
     * as CJK.
     */
    private static boolean isCjkChar(int i)
    {
        if ((i >= 11904 && i < 44032) || (i >= 63744 && i < 64256) || (i >= 65280 && i < 65504))
            return true;
        return false;
    }

    /**
     * Returns the midlet property trimmed, or null when it is absent.
     */
    public static String getAppProperty(String propertyName)
    {
        String s;
        if ((s = midlet.getAppProperty(propertyName)) != null)
            return s.trim();
        return null;
    }

    /**
     * Prints the text, then splits it into pieces under 172 pixels wide in the small system font
     * and stores them in the logLines ring, which is sized to fill 220 pixels; it then repaints at
     * once.
     */
    private static void showDebug(String text, boolean secondsFlag)
    {
        if (text == null)
            text = "(null)";
        System.out.println(new StringBuffer().append("DEBUG> ").append(text).toString());
        Font debugFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        if (logLines == null)
            logLines = new String[220 / (debugFont.getHeight() + 2)];
        int i;
        for (; text.length() > 0; text = text.substring(i))
        {
            for (i = 0; i < text.length() && debugFont.stringWidth(text.substring(0, i + 1)) < 172; i++)
            {
            }
            logLines[logIndex] = text.substring(0, i);
            logIndex = (logIndex + 1) % logLines.length;
        }
        repaintScreen();
    }

    /**
     * Runs the garbage collector first so the figure reflects memory after collection; both memory
     * figures are in KB (>> 10).
     */
    public static String freeMemoryText()
    {
        System.gc();
        return new StringBuffer().append(Runtime.getRuntime().freeMemory() >> 10).append(" K").toString();
    }

    public static String totalMemoryText()
    {
        return new StringBuffer().append(Runtime.getRuntime().totalMemory() >> 10).append(" K").toString();
    }

    /**
     * Empties the key history and forgets held keys.
     */
    public static void resetKeyHistory()
    {
        for (int i = 0; i < keyHistory.length; i++)
            keyHistory[i] = 0;
        lastKeyTime = System.currentTimeMillis();
        historyHead = 0;
        historyTail = 0;
        keyState = 0;
    }

    /**
     * Returns the next unread history snapshot, or the live keyState when all have been read; it
     * also stamps lastKeyTime.
     */
    public static int pollKeyHistory()
    {
        lastKeyTime = System.currentTimeMillis();
        if (historyHead != historyTail)
        {
            historyHead = historyHead == keyHistory.length - 1 ? 0 : historyHead + 1;
            return keyHistory[historyHead];
        }
        return keyState;
    }

    /**
     * Checks whether one of the given key bits is pending and clears all pending keys if so.
     *
     * @param key The key bits to check
     * @return true if one of the keys was pending
     */
    public static boolean consumeKey(int key)
    {
        // Because every bit is cleared, other keys pressed in the same frame are lost.
        if ((pendingKeys & key) != 0)
        {
            pendingKeys = 0;
            return true;
        }
        return false;
    }

    /**
     * Works like consumeKey for any bit.
     */
    private static boolean consumeAnyKey()
    {
        if (pendingKeys != 0)
        {
            pendingKeys = 0;
            return true;
        }
        return false;
    }

    /**
     * Runs on the key event thread and does nothing while gameState is 0. Keys go to recordKey
     * while the title overlay is open and to name entry in page mode 4, and in the brand state
     * they only skip a logo. Otherwise the mapped bit is added to keyState and pendingKeys, the
     * history is updated and the idle timer reset.
     */
    public final void keyPressed(int key)
    {
        if (gameState == 0)
            return;
        if (ingameMenuOpen && currentMenu == titleMenu)
            game.recordKey(key);
        try
        {
            // In page mode 4 every key is sent to handleNameEntryKey and never reaches the menu bit
            // masks. The pause screen is the exception, so it can still be dismissed.
            if (game.getPageMode() == 4 && gameState != 4)
            {
                game.handleNameEntryKey(key);
                return;
            }
            if (gameState == 5)
            {
                skipBrand = true;
                return;
            }
            int mapped = mapKeyCode(key);
            keyState |= mapped;
            pendingKeys |= mapped;
            // A key event more than 55 ms after the last poll starts a new history slot, wrapping
            // at 10.
            if (System.currentTimeMillis() - lastKeyTime > 55L && ++historyTail == keyHistory.length)
                historyTail = 0;
            keyHistory[historyTail] = keyState;
            lastInputTime = System.currentTimeMillis();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            showDebug(new StringBuffer().append("Ex in keyPressed: ").append(ex.toString()).toString(), true);
        }
    }

    /**
     * Release clears the bit from keyState only; pendingKeys keeps the press for the next frame.
     */
    public final void keyReleased(int key)
    {
        try
        {
            int mapped = mapKeyCode(key);
            keyState &= ~mapped;
            if (System.currentTimeMillis() - lastKeyTime > 55L && ++historyTail == keyHistory.length)
                historyTail = 0;
            keyHistory[historyTail] = keyState;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            showDebug(new StringBuffer().append("Ex in keyReleased: ").append(ex.toString()).toString(), true);
        }
    }

    /**
     * Paints into the screen graphics and flushes; it is called from the loop and from showDebug.
     */
    private static void repaintScreen()
    {
        instance.paint(screenGraphics);
        instance.flushGraphics();
    }

    /**
     * Info entries are all stats entries and play menu entries 1 and 2.
     */
    private static boolean isInfoItem(ChoiceMenu menu, int selected)
    {
        if (menu != statsMenu && (menu != playMenu || selected != 1 && selected != 2))
            return false;
        return true;
    }

    /**
     * The loop ends after its current pass.
     */
    public static void stopRunning()
    {
        running = false;
    }
}
