/*
 * Runs most of the game from static state: a page-based script player, an avatar built from
 * sixteen image layers chosen by a 19-byte config, a round state machine that takes each ordered
 * item through its challenge steps while a heart-rate monitor draws waves, and helpers that keep
 * results, open cases, money and saved cases in Display2 records 2 to 5. handleInput advances the
 * current phase each frame and draw paints it. An instance built with the MIDlet first decrypts an
 * embedded payload, shows a splash for 32 frames of 64 ms, then hands over to App. Many methods
 * act only when hashString(strings[n]) - checkSeed equals a stored constant.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Instances serve two separate roles. The MIDlet constructor builds the splash canvas and its
 * Runnable loop, and the byte[] constructor builds an avatar with its own config, pose and
 * Controller. Everything else is static and shared by every instance.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    private static short[][][] mapLayers;
    private static short frameCounter;
    private static boolean initialized;
    /**
     * Set by finish from column 0 of the finish page's row 1. It stays -1 from the static
     * initialiser until a script finishes, and update turns it into a scriptResult.
     */
    public static short finishCode;
    private static short[][] mapData;
    /**
     * Type of the page loaded last, taken from the page header: 0 text, 1 choice, 2 wait, 3
     * finish. dispatch, update and drawPanel all branch on it, and it is -1 before any page loads.
     */
    public static short pageType;
    /**
     * Set by updateScroll when the last text line scrolls into view. Key 14 and a finished script
     * page clear it, and while it is set drawPanel shows the '5' prompt in place of the '8' hint.
     */
    public static boolean scrolledToEnd;
    /**
     * Heart-rate bounds read by shift and updateZone. Only indices 0 to 2 are compared, and index
     * 0 is also the lowest rate that shift allows.
     */
    public static short[] zoneLimits;
    private static byte loadStep;
    public static byte mode;
    /**
     * Text of the current text-page row, built by loadText and wrapped by drawWrappedText.
     */
    public static String label;
    /**
     * On wait pages it picks what drawPanel shows: 0 the avatar panel, 1 the status screen, 2 the
     * chart. On script screen 1 the value 0 also makes update apply the round's transitions once,
     * after which it becomes -1.
     */
    public static byte panel;
    /**
     * Case index from 0 to 14, set only by loadConfig. It selects the defaults and frames, keys
     * the records in blocks 2, 3 and 5, and picks the special transition rules in update.
     */
    public static byte caseId;
    /**
     * Parallel to orderedSlots: each entry holds the layoutTable column-0 key of that slot or -1,
     * and sortOrder sorts both arrays by it.
     */
    public static byte[] drawOrder;
    /**
     * Risk percentage per item id. computeLimits turns it into crisisThreshold, and drawSummary
     * adds it into totalRisk.
     */
    public static byte[] itemRisks;
    /**
     * As a short, waitText holds -32768 to 32767; adding past 32767 wraps to a negative value
     * without any error.
     */
    public static short waitText;
    /**
     * Selected row on a choice page, from 0 to choiceCount - 1. It is -1 on the other page types.
     */
    public static byte cursor;
    /**
     * Short pairs (item id, quantity) copied from a choice page header past index 2. drawSummary
     * lists them after the order, and a confirmed choice that appends order entries clears them.
     */
    public static short[] extraItems;
    /**
     * Byte fields such as roundResult, firstRow and scrollLine hold -128 to 127; for example, 127 +
     * 1 stored back into a byte becomes -128.
     */
    public static byte roundResult;
    /**
     * Row 0 holds the source colours for layer 8's image, and config[18] picks another row as the
     * replacement colours.
     */
    public static int[][] layer8Palettes;
    /**
     * The same scheme for layer 16: row 0 is the source, and config[17] picks the replacement row.
     */
    public static int[][] layer16Palettes;
    public byte[] keyStates;
    public byte keyIndex;
    public GameData gameData;
    /**
     * One row per case id. openNextCases writes a row's values into block 3 in place of the case
     * id, and a row that starts with -1 sends nothing.
     */
    public static byte[][] unlocks;
    /**
     * One row per item id, listing its challenge ids in play order. beginItem starts at entry 0
     * and STEP_ADVANCE walks on, and the row's length also divides stepRange in computeLimits.
     */
    public static byte[][] actionSteps;
    /**
     * One block per item id. Row 0 lists the configs cells to change, and row j + 1 is the
     * successor table for cell j, with a good and a bad successor for each current value.
     */
    public static byte[][][] transitions;
    /**
     * Text id of each choice row, read from column 2 of that row and drawn by drawRows.
     */
    public static short[] choiceLabels;
    /**
     * Item id of each round slot, taken by initRound from the even bytes of the exported order.
     * Its length sets the size of every per-slot array.
     */
    public static byte[] inventory;
    /**
     * Rank rows: column 0 is an ascending upper bound, and columns 1 to 3 are the values that
     * lookupRank and lookupRate return. The last row's bound is never compared.
     */
    public static int[][] ranks;
    /**
     * Flavour of the script screen. The values 0 and 1 pick frames, images and result codes in
     * loadScreen, loadScreenResources, update and drawScriptScreen, and the static initialiser
     * sets -1.
     */
    public static byte screenMode;
    public static byte[][] stateMap;
    public static int background;
    public static String message;
    /**
     * 0 makes moveBy count clockMillis up, 1 makes it count down and stop at 0, and any other
     * value freezes it. setupTrack callers pass 2.
     */
    public static byte clockMode;
    public static byte sortOrder;
    /**
     * True after a finish page until loadScript runs again. While it is set, step returns true
     * without dispatching.
     */
    public static boolean scriptDone;
    public static byte textOffset;
    /**
     * Position inside the current item's actionSteps row.
     */
    public static byte stepIndex;
    /**
     * Round slot the player is on. It indexes inventory and every per-slot array.
     */
    public static byte currentSlot;
    public static byte[] nextBlock;
    /**
     * Wrapped lines for the end-of-round dialog that phase 4 opens.
     */
    public static Vector dialogLines;
    /**
     * The one avatar instance that the static patient forwarders use. initPatient replaces it.
     */
    public static GameCanvas patient;
    /**
     * Number of order entries filled so far, from the page 0 header plus any rows appended by
     * choices. It is a byte, so a total past 127 wraps.
     */
    public static byte orderLength;
    /**
     * Per-slot payout: unit cost times count times itemPercents / 100. It is fixed when the item's
     * last step ends or when a test key sets it.
     */
    public static int[] payouts;
    /**
     * While true, the challenges and the crisis step only run moveBy, and paintRound shows the
     * overlay instead of the stage.
     */
    public static boolean waitingForKey;
    /**
     * Score from 0 to 100 per slot, taken from the heart rate when the item's last step ended. The
     * test keys set it directly.
     */
    public static int[] itemPercents;
    /**
     * Text id of each item's name, indexed by item id.
     */
    public static short[] itemNames;
    /**
     * Per-slot state: 0 unresolved, or ITEM_GOOD or ITEM_BAD. Only slots at 0 can be chosen, and
     * any 0 keeps the round from scoring.
     */
    public static byte[] itemKinds;
    /**
     * Price of one unit per item id. orderPrice, payouts and drawSummary all multiply it by a
     * count.
     */
    public static int[] itemUnitCosts;
    public static byte[][] grid;
    /**
     * Per item id, where the item sprite sits relative to the avatar: columns 0 and 1 for
     * layoutMode 0, columns 2 and 3 for layoutMode 1.
     */
    public static short[][] itemOffsets;
    public static short[][] frameOffsets;
    public static byte[] itemCellMap;
    public static byte[] itemCartMap;
    /**
     * False until a challenge has shown its prompt. tickRound runs the setup branch while it is
     * false.
     */
    public static boolean promptShown;
    public static byte scrollLine;
    /**
     * Number of wrapped lines in the last text drawn by drawWrappedText. Scrolling and the scroll
     * bar both use it.
     */
    public static byte lineCount;
    public static short rowSpacing;
    /**
     * First of the three visible item rows. It moves so that currentSlot stays in view.
     */
    public static byte firstRow;
    /**
     * Set on the tick after the prompt. From then on the challenge route is drawn every tick.
     */
    public static boolean challengeStarted;
    public static byte entityState;
    public static byte[] itemAmountMap;
    /**
     * When true, the next tick of a challenge or the crisis step ends it, and tickRound clears it.
     */
    public static boolean challengeDone;
    /**
     * Heart rate at or above which an item's last step sends the round to the crisis step.
     * computeLimits sets it.
     */
    public static int crisisThreshold;
    /**
     * Paired with badIconColorsTo. loadScreenResources passes both to applyPalette before loading
     * sprite strip 87.
     */
    public static int[] badIconColorsFrom;
    public static int[] badIconColorsTo;
    public static byte[] counters;
    public static byte[] nextColumn;
    /**
     * Count of summary rows drawn so far in drawSummary. Each row sits one icon height plus 2
     * below the one before it.
     */
    public static int summaryRow;
    public static int summaryX;
    /**
     * Money earned in the round: the sum of the payouts minus any crisis damage. Phase 1 adds it
     * to block 4 when the round ends.
     */
    public static int earnings;
    /**
     * Set when the current page is finished. step then loads nextPage before dispatching.
     */
    public static boolean pageDone;
    public static int verdictX;
    /**
     * Track length passed to setupTrack for each challenge, computed per item by computeLimits.
     */
    public static int stepRange;
    /**
     * Sum of unit cost times quantity over the listed order, rebuilt on each drawSummary.
     */
    public static int orderTotal;
    public static boolean canJump;
    /**
     * Copied into byteJ in phase 4 when App.featureFlag is "Y". The static initialiser sets it to
     * 2.
     */
    public static byte attackTimer;
    /**
     * Current challenge id, taken from actionSteps, or the crisis board; it is -1 when none runs.
     * tickRound, paintRound, paintOverlay and drawKeyHints all switch on it.
     */
    public static byte challenge;
    public static short lineGap;
    public static byte form;
    public static short maxHealth;
    public static short rowIcon;
    public static short hp;
    public static short maxHp;
    public static short degrees;
    /**
     * Sum of itemRisks over the listed order and extra entries, shown with a % sign.
     */
    public static short totalRisk;
    /**
     * Top of the prompt lines in paintPrompt.
     */
    public static short listY;
    public static short panelHeight;
    public static short panelWidth;
    /**
     * Baseline of the soft-key hint row drawn by drawThreeChars.
     */
    public static short hintY;
    /**
     * Row of key-cell hints drawn by drawKeyHints.
     */
    public static short keysY;
    public static short panelX;
    public static int summaryY;
    public static short listX;
    public static short listWidth;
    public static short rowHeight;
    public static short scrollOffset;
    public static short scrollLimit;
    public static short targetValue;
    public static byte attMode;
    public static byte attForm;
    public static byte attStep;
    public static int[] slotValues;
    public static int[] slotCosts;
    /**
     * Pages of the running script. Page 0 is the order header, and the playable pages are numbered
     * from 1.
     */
    public static short[][][] scriptPages;
    public static int costA;
    public static int costB;
    public static int totalCost;
    public static int receivedCount;
    public static int deliveredCount;
    public static int totalDeliveries;
    public static int unitsAtPrice;
    public static int productAtPrice;
    public static byte attDamage;
    public static boolean success;
    /**
     * Wave-table x column kept across a zone change, so that the trace continues at the same
     * horizontal spot.
     */
    public static byte waveColumn;
    public static short maxPower;
    /**
     * Heart-rate zone from 0 to 3, set by updateZone. It picks the wave table, the beep sound, the
     * fonts and the panel colours.
     */
    public static byte zone;
    public static byte fontHeight;
    /**
     * Frame style handed to drawFrame: 2 for speaker 0 and 1 otherwise.
     */
    public static byte panelMode;
    public static short difficultyScore;
    /**
     * y of the monitor wave, which drawMonitor passes to drawWave.
     */
    public static int waveY;
    public static byte status;
    public static int minEnergy;
    public static int maxEnergy;
    public static int totalTime;
    /**
     * Clock value in milliseconds, moved by moveBy and drawn as minutes and seconds.
     */
    public static int clockMillis;
    public static int panelTopColor;
    /**
     * Milliseconds until the next monitor beep. It counts down only while Display2 is not paused.
     */
    public static int beepTimer;
    public static int autoSaveFrames;
    public static int valueNumber;
    public static short comboLevel;
    public static int damagesY;
    public static int itemOrdinal;
    public static int recordValue;
    public static int boundedValue;
    public static byte[][] defaults;
    /**
     * Buffer reused for each row's text in drawSummary.
     */
    public static StringBuffer rowText;
    public static byte[][] sprites;
    public static byte[][] spriteOffsets;
    public static byte[][] cellFlags;
    /**
     * Countdown until shownRate is jittered again.
     */
    public static int jitterTimer;
    /**
     * Width of one key-hint cell, the frame width of sprite 23, read again before each layout.
     */
    public static short keyCellWidth;
    /**
     * Headroom above startRate that shift allows.
     */
    public static int trackLength;
    public static int rateStep;
    public static byte counter3;
    /**
     * Shorts in (item id, quantity) pairs, with -1 for an unused slot. loadScript builds it,
     * choices append to it, and exportOrder narrows it to bytes.
     */
    public static short[] order;
    public static int verdictHeight;
    /**
     * Rate the track started at. shift never goes above startRate + trackLength.
     */
    public static int startRate;
    public static int margin;
    public static int instinct;
    public static int energyGain;
    public static int energyCost;
    /**
     * Full price of the round's items, summed in initRound. With verdict 0 it is added to the
     * stored money.
     */
    public static int orderPrice;
    public static int slotIndex;
    /**
     * Rate drawn on the monitor: heartRate itself, or heartRate with jitter.
     */
    public static int shownRate;
    public static byte listItemIndex;
    public static int cellPixels;
    public static StringBuffer textBuffer;
    public static int bonusPoints;
    public static int penaltyPoints;
    public static int stageIndex;
    /**
     * Toggles every 50 ms while the timer runs, and drawMonitor draws the red border while it is
     * true.
     */
    public static boolean blinkOn;
    /**
     * True once no slot has kind 0. The round then waits for key 4 and scores.
     */
    public static boolean allResolved;
    public static boolean skipNext;
    private static String[] menuStrings;
    private static byte[] dataBytes;
    /**
     * Number of strings entries decoded so far by paint. It stops at 20.
     */
    private int paintCount = 0;
    /**
     * Frame period in milliseconds for the splash loop in run.
     */
    private int frameDelay;
    /**
     * checkSeed value at which run leaves its splash loop.
     */
    private long startTime;
    /**
     * Rises by frameDelay for each shown splash frame, from 0 to 2048. Every gate subtracts it
     * from hashString of a strings entry before comparing.
     */
    private static long checkSeed;
    /**
     * The host MIDlet, stored by the splash constructor and used for setCurrent, notifyDestroyed
     * and finishGame.
     */
    private static MIDlet midlet;
    /**
     * Splash image decoded from the plaintext payload after its first 80 bytes. paint centres it.
     */
    private Image backBuffer;
    private byte frameSkip = 2;
    private final byte[] keyMap = new byte[256];
    private int touchX;
    private int touchY;
    private int dragStartX;
    private int dragStartY;
    private int viewWidth;
    private int viewHeight;
    private int keyCode;
    private long lastFrameTime;
    private int frameCount;
    private byte[] readBuffer;
    private int[] pixelBuffer;
    /**
     * 0 until run ends the splash, then 1. While it is 0, paint shows the splash and getTimeMillis
     * returns 0.
     */
    private static int dataCursor;
    /**
     * The gates compare these constants against hashString(strings[n]) - checkSeed. Each of
     * expectedHash1, checksum2, keyA, checkA, checkB, keyB, keyC, checkC and expectedChecksum
     * belongs to one strings index.
     */
    private static int expectedHash1 = -1249893607;
    private static long seedLong1 = 162494330;
    private static int checksum2 = 987902690;
    private static long seedLong2 = -282501177;
    private static int keyA = -779149751;
    private static long seedLong3 = -155481075;
    private static int checkA = 1788025160;
    private static long seedLong4 = 440077889;
    private static int checkB = -1867857405;
    private static long keyB = -1938690742;
    private static int seedInt6 = 456141970;
    private static long seedLong6 = 1402502940;
    private static int seedInt7 = -1480140048;
    private static long seedLong7 = 1249314696;
    private static int keyC = -746064438;
    private static long checkC = -624049017;
    private static int seedInt9 = -1312988850;
    private static long seedLong9 = -1249893607;
    private static int seedInt10 = -1671684058;
    private static long seedLong10 = -2125584492;
    /**
     * Page that step loads once the current page is done. The page header sets it, and a confirmed
     * choice overwrites it.
     */
    private static short nextPage;
    /**
     * Page being played. Its row 0 is the header: [type, next page, optional extra shorts].
     */
    private static short[][] currentPage;
    /**
     * Next row of a text page to show. It starts at 1 because row 0 is the header.
     */
    private static byte textRow;
    /**
     * Column 1 of each choice row, stored alongside choiceLabels. Both hold three entries, so a
     * page may have at most three choices.
     */
    public static byte[] choiceFlags;
    public static byte selectedSlot;
    public static short[] bulletXs;
    /**
     * Two 19-byte configs. Row 0 is the working copy that is saved and shown between rounds, and
     * row 1 is the variant shown during a round. applyTransitions changes both.
     */
    public static byte[][] configs;
    /**
     * Text id of the case title: 2063 plus caseId.
     */
    public static int caseTitle;
    public static byte byteK;
    /**
     * Title text ids indexed by challenge, bounds-checked in paintOverlay.
     */
    public static int[] challengeTitles;
    /**
     * Money lost for each crisis count, indexed by crisisCount.
     */
    public static int[] crisisDamages;
    /**
     * Six layout rows for resolved items. Column 0 is a draw-order key, 1 a sprite, 2 to 5 its
     * offsets for layoutMode 0 and 1, 6 a second sprite or -1, and 7 to 10 that sprite's offsets.
     */
    public static short[][] layoutTable;
    /**
     * Set by sortOrder once any slot is resolved. paintPatientAndItems draws the layout sprites
     * only then.
     */
    public static boolean anyResolved;
    public static int itemListWidth;
    public static int itemRowHeight;
    public static short angle;
    public static byte cursorIndex;
    public static short boardWidth, boardHeight, fadeStep, height, offsetX;
    /**
     * Outcome code from update for handleInput phase 1. It is -1 until a script screen finishes,
     * and again after the random reload in update.
     */
    public static byte scriptResult;
    /**
     * 0 gives the green status screen and adds orderPrice to the money. 1 and 2 give red. update
     * sets it at random, and a round that ends with roundResult 2 sets it to 2.
     */
    public static byte verdict;
    /**
     * Status screen geometry in design units. drawStatus converts each value through
     * Display2.toScreenX or toScreenY.
     */
    public static int statusTop;
    public static int statusGap;
    public static int statusBandHeight;
    public static int statusBodyHeight;
    public static int verdictY;
    public static byte[][] summaryOffsets;
    public static byte[][] greenWave;
    public static byte[][] yellowWave;
    public static byte[][] redWave;
    /**
     * x of the small wave in the challenge overlay.
     */
    public static int overlayWaveX;
    /**
     * Lowest rate of each track, and the rate that scores 100 percent in the score formula. It
     * must stay below 190.
     */
    public static int baseRate;
    /**
     * Buffer reused by drawClock for the minute digit.
     */
    public static StringBuffer clockText;
    /**
     * Bottom of the red border drawn by drawBorder.
     */
    public static int baseline;
    /**
     * Twenty texts that loadResources builds as decimal ints and paint passes once each through
     * decodeString. The gates hash them.
     */
    private static String[] strings = new String[20];
    /**
     * Encrypted payload from the static initialiser. loadResources swaps it for the plaintext and
     * then drops it.
     */
    private static byte[] checksumBuffer;
    /**
     * Choice rows on the current page, at most three because choiceLabels and choiceFlags hold
     * three.
     */
    public static byte choiceCount;
    public static byte speakerId;
    /**
     * Crisis steps finished this round. Scoring and drawStatus index crisisDamages with it.
     */
    public static byte crisisCount;
    /**
     * When true, phase 1 and phase 4 skip every record write, and phase 4 shows a fixed dialog.
     */
    public static boolean dirty;
    public static byte[] optionalBlock;
    /**
     * Avatar pose index. With config[0] equal to 1, setPose reads Controller.positions five
     * entries further on.
     */
    public byte pose;
    /**
     * This avatar's 19-byte config. Byte 0 chooses the pose set, bytes 1 to 16 pick one image per
     * layer (-1 for none), and bytes 17 and 18 pick palettes.
     */
    public byte[] config;
    /**
     * Plays the avatar animation, and animate and drawView forward to it.
     */
    public Controller controller;
    /**
     * Top-level phase for handleInput and draw: 0 waits for a key, 1 runs a script screen, 2 runs
     * a round, 3 idles and 4 resets and opens the dialog. Other values, such as 6 from
     * phaseAfterRound, run no case.
     */
    public static byte phase;
    /**
     * Phase entered when a round ends. processState sets it to 6 or to the current phase.
     */
    public static byte phaseAfterRound;
    /**
     * Receives byteK or attackTimer in processState and in phase 4.
     */
    public static byte byteJ;
    public static byte byteL;
    /**
     * Round state for tickRound and paintRound: one of the STEP_ constants, or 5 for the scoring
     * wait.
     */
    public static byte roundStep;
    /**
     * Lines that fit in the text panel, computed by drawWrappedText.
     */
    public static byte visibleLines;
    /**
     * Width of the text panel in drawPanel: the screen width less two margins and 16.
     */
    public static int textPanelWidth;
    private static boolean started;
    public static byte displayMode;
    public static byte pageIndex;
    public static byte[] bonusBuffer2;
    public static int[][] payoutTable;
    public static byte itemIndex;
    public static boolean keyPressed;
    public static byte index;
    public static byte index2;
    public static byte cursor2;
    public static byte[] orderedSlots2;
    /**
     * Slots of layoutTable in draw order after sortOrder, with -1 for an unused slot.
     */
    public static byte[] orderedSlots;
    /**
     * Quantity per round slot, taken from the odd bytes of the exported order.
     */
    public static byte[] counts;
    /**
     * Copy of configs[0][0]. The value 1 selects the second offset columns of itemOffsets and
     * layoutTable.
     */
    public static byte layoutMode;
    /**
     * These are the roundStep values; the scoring wait uses 5 as a literal.
     */
    private static final byte STEP_CHOOSE_ITEM = 0;
    private static final byte STEP_CHALLENGE = 1;
    private static final byte STEP_ADVANCE = 2;
    private static final byte STEP_CRISIS = 3;
    private static final byte STEP_LOST = 4;
    /**
     * The challenges that STEP_CHALLENGE runs, as actionSteps rows list them.
     */
    private static final byte CHALLENGE_PREPARE = 0;
    private static final byte CHALLENGE_ANAESTHESIA = 1;
    private static final byte CHALLENGE_SCRUB_IN = 2;
    private static final byte CHALLENGE_MONITOR = 3;
    private static final byte CHALLENGE_RETRACT = 4;
    private static final byte CHALLENGE_INCISION = 5;
    private static final byte CHALLENGE_CLAMP = 6;
    private static final byte CHALLENGE_SUTURE = 7;
    /**
     * itemKinds values for a resolved slot; 0 means unresolved. applyTransitions reads the good or
     * the bad successor according to them.
     */
    private static final byte ITEM_GOOD = 7;
    private static final byte ITEM_BAD = 8;
    private static short[][][] tables;
    private static boolean stateFlag;
    public static short offsetY;
    public static short bandHeight;
    public static short bandBottom;
    public static short columnGap;
    /**
     * Current monitor rate. setHeartRate sets it directly, shift moves it only within the track
     * bounds, and getHeartRate reads it.
     */
    public static int heartRate;
    private static String[] textKeys;
    private static long checksumOffset;
    /**
     * paintPanel compares it with hashString(strings[19]) - checkSeed.
     */
    private static long expectedChecksum = -2125584492;
    /**
     * Speaker of the current text row. 0 picks one panel colour pair and the money header, and any
     * other value picks the other frame.
     */
    public static byte speaker;
    /**
     * Title shown in place of a text id when getCaseId() is 15.
     */
    public static String titleText;
    /**
     * Frame set of the current script screen. loadScreen chooses it and passes it as the pages to
     * loadScript.
     */
    public static short[][][] currentFrames;
    /**
     * Height of the active panel list. Each drawing method sets it before use.
     */
    public static int listHeight;
    public static int panelBottomColor;
    public static int panelBorderColor;
    public static int thumbLength;
    public static int thumbOffset;
    /**
     * Row style for drawRowBackground: 0 plain, 1 selected, 2 marked.
     */
    public static byte category;
    public static byte configId;
    /**
     * Index into the current zone's wave table, or the x column itself in zone 3.
     */
    public static int waveIndex;
    public static byte stage;
    public static short level2, verdictText;
    /**
     * Accent colour of drawStatus: green for verdict 0, red otherwise.
     */
    public static int verdictColor;
    /**
     * Lower bound that shift enforces on heartRate. setupTrack resets it to baseRate.
     */
    public static int minRate;
    public static int roundCount;
    /**
     * While true, moveBy also runs tickTimer.
     */
    public static boolean timerRunning;
    public static byte modeFlag;
    public static byte resultType;
    /**
     * Countdown in milliseconds. tickTimer stops the timer once it drops below 0, unless the timer
     * is frozen.
     */
    public static int timeLeft;
    public static int blinkTimer;
    public static boolean timerFrozen;
    /**
     * Value that payload[0] must hold before decryptPayload goes on.
     */
    private byte headerTag = 2;
    /**
     * RC4 permutation state, set by initRc4 and advanced by rc4Crypt.
     */
    private final byte[] lookupTable = new byte[256];
    /**
     * RC4 indices saved between rc4Crypt calls, so a second call continues the same keystream.
     */
    private int rc4I;
    private int rc4J;
    /**
     * The five SHA-1 chaining words live in sha1A, sha1B, clipX, clipY and clipWidth, in that
     * order.
     */
    private int sha1A;
    private int sha1B;
    private int clipX;
    private int clipY;
    private int clipWidth;
    /**
     * Message length already compressed, in bits. processSha1Block adds 512 per block.
     */
    private long byteCount;
    /**
     * Bytes waiting in block for a full 64-byte block.
     */
    private int bufferLength;
    /**
     * Partial-block buffer from resetSha1. finishDigest frees it, so a later digest call only
     * rewrites the stored words.
     */
    private byte[] block;
    private int[] schedule;

   static { checksumBuffer = new byte[519];
        dataCursor = 0;
        
        // Each entry is an {x, y} pair. x runs from 0 to 54 without ever decreasing, y stays
        // between 1 and 15, and consecutive pairs differ by at most one in each component.
        // yellowWave and redWave below follow the same rules and share the end points {0,12}
        // and {54,12}, but their lengths differ, so any walk over them must use each array's own
        // length.
        greenWave = new byte[][] { new byte[]{0, 12}, new byte[]{1, 12}, new byte[]{2, 12}, new byte[]{3, 12}, new byte[]{4, 12}, new byte[]{5, 12}, new byte[]{6, 12}, new byte[]{7, 12}, new byte[]{8, 12}, new byte[]{9, 12}, new byte[]{10, 12}, new byte[]{11, 12}, new byte[]{12, 12}, new byte[]{13, 12}, new byte[]{14, 12}, new byte[]{15, 12}, new byte[]{16, 12}, new byte[]{17, 12}, new byte[]{18, 12}, new byte[]{19, 12}, new byte[]{20, 12}, new byte[]{21, 12}, new byte[]{22, 12}, new byte[]{23, 12}, new byte[]{24, 12}, new byte[]{25, 12}, new byte[]{26, 12}, new byte[]{27, 12}, new byte[]{28, 12}, new byte[]{29, 12}, new byte[]{30, 12}, new byte[]{31, 12}, new byte[]{32, 12}, new byte[]{33, 12}, new byte[]{34, 11}, new byte[]{35, 11}, new byte[]{35, 12}, new byte[]{36, 13}, new byte[]{37, 12}, new byte[]{37, 11}, new byte[]{37, 10}, new byte[]{38, 9}, new byte[]{38, 8}, new byte[]{38, 7}, new byte[]{38, 6}, new byte[]{38, 5}, new byte[]{39, 5}, new byte[]{39, 4}, new byte[]{39, 3}, new byte[]{39, 2}, new byte[]{39, 1}, new byte[]{40, 1}, new byte[]{40, 2}, new byte[]{40, 3}, new byte[]{40, 4}, new byte[]{41, 5}, new byte[]{41, 6}, new byte[]{41, 7}, new byte[]{41, 8}, new byte[]{41, 9}, new byte[]{41, 10}, new byte[]{41, 11}, new byte[]{42, 11}, new byte[]{42, 12}, new byte[]{42, 13}, new byte[]{42, 14}, new byte[]{43, 15}, new byte[]{44, 14}, new byte[]{44, 13}, new byte[]{45, 12}, new byte[]{46, 12}, new byte[]{47, 12}, new byte[]{48, 12}, new byte[]{49, 12}, new byte[]{50, 12}, new byte[]{51, 12}, new byte[]{52, 12}, new byte[]{53, 12}, new byte[]{54, 12} };
        
        yellowWave = new byte[][] { new byte[]{0, 12}, new byte[]{1, 12}, new byte[]{2, 12}, new byte[]{3, 12}, new byte[]{4, 12}, new byte[]{5, 12}, new byte[]{6, 12}, new byte[]{7, 12}, new byte[]{8, 12}, new byte[]{9, 12}, new byte[]{10, 12}, new byte[]{11, 12}, new byte[]{12, 11}, new byte[]{13, 11}, new byte[]{13, 12}, new byte[]{14, 13}, new byte[]{15, 12}, new byte[]{15, 11}, new byte[]{15, 10}, new byte[]{16, 9}, new byte[]{16, 8}, new byte[]{16, 7}, new byte[]{16, 6}, new byte[]{16, 5}, new byte[]{17, 5}, new byte[]{17, 4}, new byte[]{17, 3}, new byte[]{17, 2}, new byte[]{17, 1}, new byte[]{18, 1}, new byte[]{18, 2}, new byte[]{18, 3}, new byte[]{18, 4}, new byte[]{19, 5}, new byte[]{19, 6}, new byte[]{19, 7}, new byte[]{19, 8}, new byte[]{19, 9}, new byte[]{19, 10}, new byte[]{19, 11}, new byte[]{20, 11}, new byte[]{20, 12}, new byte[]{20, 13}, new byte[]{20, 14}, new byte[]{21, 15}, new byte[]{22, 14}, new byte[]{22, 13}, new byte[]{23, 12}, new byte[]{24, 12}, new byte[]{25, 11}, new byte[]{26, 11}, new byte[]{27, 11}, new byte[]{28, 11}, new byte[]{29, 12}, new byte[]{30, 12}, new byte[]{31, 12}, new byte[]{32, 12}, new byte[]{33, 12}, new byte[]{34, 12}, new byte[]{35, 12}, new byte[]{36, 12}, new byte[]{37, 11}, new byte[]{38, 11}, new byte[]{38, 12}, new byte[]{39, 13}, new byte[]{40, 12}, new byte[]{40, 11}, new byte[]{40, 10}, new byte[]{41, 9}, new byte[]{41, 8}, new byte[]{41, 7}, new byte[]{41, 6}, new byte[]{41, 5}, new byte[]{42, 5}, new byte[]{42, 4}, new byte[]{42, 3}, new byte[]{42, 2}, new byte[]{42, 1}, new byte[]{43, 1}, new byte[]{43, 2}, new byte[]{43, 3}, new byte[]{43, 4}, new byte[]{44, 5}, new byte[]{44, 6}, new byte[]{44, 7}, new byte[]{44, 8}, new byte[]{44, 9}, new byte[]{44, 10}, new byte[]{44, 11}, new byte[]{45, 11}, new byte[]{45, 12}, new byte[]{45, 13}, new byte[]{45, 14}, new byte[]{46, 15}, new byte[]{47, 14}, new byte[]{47, 13}, new byte[]{48, 12}, new byte[]{49, 12}, new byte[]{50, 12}, new byte[]{51, 12}, new byte[]{52, 12}, new byte[]{53, 12}, new byte[]{54, 12} };
        
        redWave = new byte[][] { new byte[]{0, 12}, new byte[]{1, 12}, new byte[]{2, 12}, new byte[]{3, 12}, new byte[]{4, 11}, new byte[]{5, 11}, new byte[]{5, 12}, new byte[]{6, 13}, new byte[]{7, 12}, new byte[]{7, 11}, new byte[]{7, 10}, new byte[]{8, 9}, new byte[]{8, 8}, new byte[]{8, 7}, new byte[]{8, 6}, new byte[]{8, 5}, new byte[]{9, 5}, new byte[]{9, 4}, new byte[]{9, 3}, new byte[]{9, 2}, new byte[]{9, 1}, new byte[]{10, 1}, new byte[]{10, 2}, new byte[]{10, 3}, new byte[]{10, 4}, new byte[]{11, 5}, new byte[]{11, 6}, new byte[]{11, 7}, new byte[]{11, 8}, new byte[]{11, 9}, new byte[]{11, 10}, new byte[]{11, 11}, new byte[]{12, 11}, new byte[]{12, 12}, new byte[]{12, 13}, new byte[]{12, 14}, new byte[]{13, 15}, new byte[]{14, 14}, new byte[]{14, 13}, new byte[]{15, 12}, new byte[]{16, 11}, new byte[]{17, 11}, new byte[]{18, 11}, new byte[]{19, 11}, new byte[]{20, 12}, new byte[]{21, 12}, new byte[]{22, 11}, new byte[]{23, 11}, new byte[]{23, 12}, new byte[]{24, 13}, new byte[]{25, 12}, new byte[]{25, 11}, new byte[]{25, 10}, new byte[]{26, 9}, new byte[]{26, 8}, new byte[]{26, 7}, new byte[]{26, 6}, new byte[]{26, 5}, new byte[]{27, 5}, new byte[]{27, 4}, new byte[]{27, 3}, new byte[]{27, 2}, new byte[]{27, 1}, new byte[]{28, 1}, new byte[]{28, 2}, new byte[]{28, 3}, new byte[]{28, 4}, new byte[]{29, 5}, new byte[]{29, 6}, new byte[]{29, 7}, new byte[]{29, 8}, new byte[]{29, 9}, new byte[]{29, 10}, new byte[]{29, 11}, new byte[]{30, 11}, new byte[]{30, 12}, new byte[]{30, 13}, new byte[]{30, 14}, new byte[]{31, 15}, new byte[]{32, 14}, new byte[]{32, 13}, new byte[]{33, 12}, new byte[]{34, 11}, new byte[]{35, 11}, new byte[]{36, 11}, new byte[]{37, 11}, new byte[]{38, 12}, new byte[]{39, 12}, new byte[]{40, 12}, new byte[]{41, 11}, new byte[]{42, 11}, new byte[]{42, 12}, new byte[]{43, 13}, new byte[]{44, 12}, new byte[]{44, 11}, new byte[]{44, 10}, new byte[]{45, 9}, new byte[]{45, 8}, new byte[]{45, 7}, new byte[]{45, 6}, new byte[]{45, 5}, new byte[]{46, 5}, new byte[]{46, 4}, new byte[]{46, 3}, new byte[]{46, 2}, new byte[]{46, 1}, new byte[]{47, 1}, new byte[]{47, 2}, new byte[]{47, 3}, new byte[]{47, 4}, new byte[]{48, 5}, new byte[]{48, 6}, new byte[]{48, 7}, new byte[]{48, 8}, new byte[]{48, 9}, new byte[]{48, 10}, new byte[]{48, 11}, new byte[]{49, 11}, new byte[]{49, 12}, new byte[]{49, 13}, new byte[]{49, 14}, new byte[]{50, 15}, new byte[]{51, 14}, new byte[]{51, 13}, new byte[]{52, 12}, new byte[]{53, 12}, new byte[]{54, 12} };
        // The monitor wave row sits 19 px above the screen bottom, and baseline below takes the
        // same value for drawBorder.
        waveY = Display2.screenHeight - 19;
        // The wave tables span x 0 to 54, so subtracting 29 from the centre roughly centres the
        // trace; a width of 176, for example, gives x 59.
        overlayWaveX = (Display2.screenWidth >> 1) - 29;
        // These are four limits ending in 0. baseRate below starts equal to the first one, 70.
        zoneLimits = new short[] { 70, 90, 130, 0 };
        baseRate = 70;
        clockText = new StringBuffer();
        baseline = Display2.screenHeight - 19;
        // The round screen's layout: a title band from offsetY, three rows of rowSpacing, seven
        // columns, then the key hints at keysY, the prompt lines from listY and the soft keys at
        // hintY.
        offsetY = 20;
        rowSpacing = 16;
        // With offsetY 20 and rowSpacing 16, bandHeight is 48, bandBottom 68, keysY 82 and listY
        // 112.
        bandHeight = (short) (3 * rowSpacing);
        bandBottom = (short) (offsetY + bandHeight);
        // For example, a screen width of 176 gives 25 px per column, and paintPanel draws six
        // dividers at its multiples.
        columnGap = (short) (Display2.screenWidth / 7);
        keysY = (short) (bandBottom + 14);
        listY = (short) (keysY + 30);
        lineGap = 2;
        // The soft-key hint row sits 14 px above the bottom.
        hintY = (short) (Display2.screenHeight - 14);
        // -1 means no screen, no script outcome and no verdict yet.
        screenMode = -1;
        scriptResult = -1;
        verdict = -1;
        // Four source colours and four replacement colours. loadScreenResources applies them
        // before the second load of resource 801 into slot 87.
        badIconColorsFrom = new int[] { 15794154, 12844989, 11131025, 6586180 };
        badIconColorsTo = new int[] { 16746632, 16737380, 16726843, 10691384 };
        // These values are in design units, and drawStatus converts each through toScreenX or
        // toScreenY.
        statusTop = 30;
        statusGap = 14;
        statusBandHeight = 94;
        statusBodyHeight = 448;
        verdictY = 333;
        verdictHeight = 78;
        verdictX = 43;
        damagesY = 498;
        // Seven {x, y} rows, one per item id, added to summaryX and summaryY when drawSummary
        // draws an item's frame of sprite 94.
        summaryOffsets = new byte[][] { new byte[]{24, 28}, new byte[]{15, 24}, new byte[]{15, 5}, new byte[]{15, 16}, new byte[]{13, 20}, new byte[]{32, 17}, new byte[]{14, 30} };
        rowText = new StringBuffer();
        roundResult = -1;
        // Nine title ids, so paintOverlay draws a title only for challenge values 0 to 8.
        challengeTitles = new int[] { 39, 40, 42, 41, 35, 36, 33, 34, 54 };
        // Entry 0 is never charged, because scoring subtracts only when crisisCount is above 0.
        // drawStatus adds the entry at crisisCount to the price it shows.
        crisisDamages = new int[] { 0, 2000, 5000, 10000 };
        // These are seven consecutive values, 3079 to 3085. itemRisks, itemUnitCosts,
        // summaryOffsets, actionSteps and itemOffsets also hold seven entries each.
        itemNames = new short[] { 3079, 3080, 3081, 3082, 3083, 3084, 3085 };
        // Risk percentage per item id. For example, item 4 at 30 gives crisisThreshold 190 * 70 /
        // 100 - 5 = 128.
        itemRisks = new byte[] { 20, 15, 10, 5, 30, 25, 2};
        // For example, two units of item 1 at 4800 add 9600 to orderPrice.
        itemUnitCosts = new int[] { 2200, 4800, 2400, 2500, 3300, 2300, 370 };
        // Each row lists, for one item id, the challenge ids in play order. Item 2, for example,
        // runs challenges 4, 5 and 6, so its stepRange is divided by 3.
        actionSteps = new byte[][] { 
                new byte[]{0, 4, 7,  6}, 
                new byte[]{0, 5, 1,  6}, 
                new byte[]{4, 5, 6}, 
                
                new byte[]{0, 4,  6}, 
                new byte[]{0, 4, 3, 6, 2}, 
                new byte[]{4, 3, 1, 6, 2}, 
                new byte[]{4, 1, 6} };
        // Column pairs for each layout: {0, 1} for layoutMode 0 and {2, 3} for layoutMode 1.
        itemOffsets = new short[][] { new short[]{47, 65, 47, 61}, new short[]{47, 47, 47, 50}, new short[]{47, 12, 47, 12}, new short[]{47, 30, 47, 31}, new short[]{47, 42, 47, 44}, new short[]{47, 36, 47, 37}, new short[]{47, 60, 47, 62} };
        // sortOrder maps item 0 to rows 0 and 1 and item k above 0 to row k - 1. Column 0 is the
        // draw-order key, here 1, 3, 4, 5, 2 and 0.
        layoutTable = new short[][]{ new short[]{1, 119, 50, 48, 50, 49, 125, 75, 48, 75, 49},new short[]{3,120, 56,19,56,20,-1}, new short[]{4, 121,50,28,50,29, 126,75,28,75,29},new short[]{5, 122,62,41,62,42,-1},new short[]{2,123,37,39,38,38,127,99,39,98,38},new short[]{0,124,58,63,58,64,128,75,63,75,64}  };
        anyResolved = false;
        challenge = -1;
        allResolved = false;
        itemListWidth = 168;
        itemRowHeight = 17;
        background = 5274585;
        angle = 222;
        cursorIndex = 44;
        panelWidth = 273;
        panelHeight = 633;
        boardWidth = 353;
        boardHeight = 438;
        fadeStep = 10;
        height = 320;
        offsetX = 404;
        // There are fifteen rows of exactly 19 bytes. The row count matches unlocks and
        // nextBlock, and the width matches the 19 columns of configs.
        defaults = new byte[][]{new byte[]{0, 0, -1,-1,3,-1,3,-1,2,-1,7,1,2,2,-1,6,1,0,1}, new byte[]{1,0,0,-1,0,-1,0,-1,1,-1,6,2,1,1,-1,5,5,1,5}, new byte[]{0,0,1,-1,5,-1,5,4, 2,-1,4,2,2,2,-1,7,1,0,9},new byte[]{0,0,-1,-1,3,-1,3,-1, 2,-1,5,4,1,1,-1,4,5,0,6},new byte[]{1,0,-1,-1,2,-1,2,-1,0,-1,0,2,1,1,0,5,6,2,7}, new byte[]{1,0,-1,-1,1,-1,1,-1,0,-1,1,2,2,2,0,4,6,0,4}, new byte[]{1,0,-1,1,0,1,0,0,0,-1,8,9,4,1,-1,9,4,0,9}, new byte[]{0,0,0,-1,4,-1,4,-1, 2,0,1,3,0,0,0,4,4,2,3},new byte[]{1,0,0,-1,1,5,1,5,0,-1,1,4,1,1,0,4,5,1,4}, new byte[]{0,0,-1,-1,3,-1,3,-1,2,-1,2,4,0,0,-1,1,3,1,5}, new byte[]{0,0,0,-1,3,-1,3,-1,3,-1,2,9,4,0,-1,3,1,3,2}, new byte[]{0,0,-1,-1,5,-1,5,-1,3,0,3,8,3,3,-1,3,2,1,4}, new byte[]{1,0,-1,-1,0,-1,0,-1,0,-1,3,3,0,0,-1,5,7,2,7},new byte[]{0,0,0,-1,4, 4,4,-1,3,1,4,2, 2,2,-1,6,2,3,2}, new byte[]{ 1,0, 0,-1,2,-1,2,-1,1,0,5,2,0,0,1,5,4,4,3} };
        // Row k is written into block 3 in place of case k when that case finishes. Rows 13 and 14
        // hold -1, so those cases send nothing.
        unlocks = new byte[][]{new byte[]{1,2,3,4},new byte[]{5},new byte[]{6},new byte[]{7},new byte[]{8},new byte[]{9},new byte[]{10},new byte[]{11},new byte[]{12},new byte[]{13},new byte[]{13},new byte[]{14},new byte[]{14},new byte[]{-1},new byte[]{-1}};
        // For example, item 2 changes configs cells 2 and 3. A good item with cell 2 at value 1
        // reads row[4] = -1 of the first table, and a bad one reads row[5] = 1.
        transitions = new byte[][][]{
                { new byte[]{4,6,5,7},
                        new byte[]{-1,-1,2,0,0,1,2,0,5,3,3,4,5,3},
                        new byte[]{-1,-1,2,0,0,1,2,0,5,3,3,4,5,3},
                        new byte[]{-1,0,-1,1,-1,2,-1,1,3,3,4,4,5,5},
                        new byte[]{-1,0,-1,1,-1,2,-1,1,3,3,4,4,5,5}
                          },
                { new byte[]{4,6,5,7,2,3},
                        new byte[]{-1,-1,2,0,0,1,2,0,5,3,3,4,5,3},
                        new byte[]{-1,-1,2,0,0,1,2,0,5,3,3,4,5,3},
                        new byte[]{-1,0,-1,1,-1,2,-1,1,-1,2,-1,0,-1,2},
                        new byte[]{-1,0,-1,1,-1,2,-1,1,-1,2,-1,0,-1,2},
                         new byte[]{-1,0,-1,0,-1,1,-1,2},
                         new byte[]{-1,0,-1,1,-1,2,-1,0},
                          },
                { new byte[]{2,3},
                        new byte[]{-1,0,-1,0,-1,1,-1,2},
                        new byte[]{-1,0,-1,1,-1,2,-1,0},
                          },
                { new byte[]{10},
                           new byte[]{-1,-1,1,8,0,8,4,8,0,8,2,9,1,9,0,9,2,9,3,10,3,10,7,10},},
                { new byte[]{11},
                           new byte[]{-1,-1,1,7,5,7,1,7,2,7,1,6,1,6,5,8,0,9,2,9,4,9},},
                { new byte[]{12,13},
                           new byte[]{-1,-1,1,5,2,4,1,5,2,4,0,5,0,4},
                           new byte[]{-1,-1,1,5,2,4,1,5,2,4,0,5,0,4},
                          },
                { new byte[]{15},
                           new byte[]{-1,-1,4,8,2,7,1,7,2,7,5,8,0,8,2,7,2,9,5,9,6,9},}  };
        bulletXs = new short[]{ 122, 123, 124, 125 };
        nextBlock = new byte[]{0, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 5, 5};
        // For example, lookupRank(3000, 1) passes the bounds -100000 to 0, stops at 4999 and
        // returns 107.
        ranks = new int[][]{   
                new int[]{-100000, 101, -6, 1099}, 
                new int[]{-50000, 102, -5, 1100},
                 new int[]{-25000, 103, -4,1101}, 
                 new int[]{-10000, 104, -3,1102}, 
                 new int[]{-5000, 105, -2, 1103}, 
                 new int[]{0, 106, -1, 1104},
                  new int[]{4999, 107, 1, 1105},
                   new int[]{9999, 108, 2, 1106}, 
                   new int[]{24999, 109, 3, 1107}, 
                   new int[]{49999, 110, 4, 1108},
                    new int[]{99999, 111, 5, 1109},
                     new int[]{-1, 112, 6,1110}  
        };
        caseId = 0;
        // Both config rows start zeroed until loadConfig fills them.
        configs = new byte[2][19];
        // 2063 is the title for case 0, and loadConfig adds caseId to it.
        caseTitle = 2063;
        byteK = 0;
        mode = 1;
        attackTimer = 2;
        byte[][] indexGroups = new byte[][]{new byte[]{0,1},new byte[]{11},new byte[]{12},new byte[]{2},new byte[]{9},new byte[]{3},new byte[]{10},new byte[]{4,5},new byte[]{13},new byte[]{8},new byte[]{7},new byte[]{15},new byte[]{16},new byte[]{17,18},new byte[]{6},new byte[]{14}};
        // Five rows, so config[17] from 1 to 4 selects a replacement row; row 0 is the source.
        layer16Palettes = new int[][]{new int[]{3480834,4006664,4598286,5124116,5715738,6241568,6833190,7359020,7950642,8476728,9068094,9594180,10185546,10711632,11303255,11765092,12226929,6177056,8344884,10381895,12091483,13473902,15183490,16564362,5457466,6513506,7504008},new int[]{1705218,2034181,2428681,2757644,3152144,3481108,3875607,4204827,4599327,4928290,5322790,5651754,6046253,6375217,6769973,7099194,8937034,4665111,6637354,8609597,10581840,12554083,14526326,16564362,5454627,6446421,7504008},new int[]{7754546,8280630,8872251,9398335,9989956,10516041,11107661,11634002,12225623,12751707,13343328,13869413,14461033,14987118,15578995,13610605,16570522,9926215,9990994,9926480,12091227,13473902,15183490,16564362,9728097,9535350,8750484},new int[]{4670520,5197122,5789260,6381399,6973537,7565675,8157814,8749952,9276554,9868693,10460831,11052969,11645108,12237246,12829641,13816533,15591405,6183000,8152409,10121818,12091483,13473902,15183490,16564362,7169130,7306379,7962769},new int[]{4264962,4855815,5446924,6037777,6694422,7285531,7876384,8533030,9124139,9714992,10306101,10962746,11553599,12144708,12801354,13988702,14386529,6962726,8540982,10119495,11698008,13341800,14919289,16564362,6112313,6972258,7504008}};
        // Eleven rows, so config[18] from 1 to 10 selects a replacement row. loadConfig writes 8
        // into byte 18 of configs[1].
        layer8Palettes = new int[][]{new int[]{9078920,9934486,10460829,10987173,11316137,11513517,11710896,11908274,12171446,12039860,12368825,12037276,15198183,13817298,11566581,14195059,16761486,16759436,16369561,14857618,16765593},new int[]{4671297,4868677,5131849,5394766,5657938,5855319,6118491,6381407,6644580,6907496,7170669,8549220,13619151,10921638,11566431,10519134,16761486,15969148,14005378,10913898,16765593},new int[]{526344,723723,921102,1118481,1315860,1513239,1710618,1907997,2105376,2302755,2500134,5258022,12631485,7368819,10512196,8347204,16761486,15969148,14005378,7954762,16765593},new int[]{1513269,1645371,1843010,1843269,1909065,1909581,1975377,1975637,2041689,2041949,2108001,5059964,13619943,9343412,9529183,11101299,13607057,12422028,11115161,8547714,15382425},new int[]{12435137,13487568,14013912,14408670,14672098,14935013,15066599,15461356,15329770,15527149,15790320,14210517,15987699,15987693,11566431,14201998,16761486,16759436,16369561,14863534,16765593},new int[]{4218456,4156014,4551799,4748919,4946295,5208951,5406327,5603446,5866358,6063478,6260854,6523765,14408646,11452573,11566431,11639143,13419138,10926722,11451787,9149019,16765593},new int[]{5125473,5979495,6506094,6702959,6899825,7162226,7359348,7556213,7818615,8015736,8212602,8475260,14602200,12034231,11235437,11629451,15768227,14388899,13799840,11433617,16562089},new int[]{9895936,11338754,12650501,12782086,12979464,13111050,13308428,13440270,13637392,13769234,13966612,12400425,15257551,15569297,12221779,14185296,15772046,14972496,16355702,13984065,16757908},new int[]{5926861,6388689,6981843,7507926,8034008,8231130,8625373,8954088,9348578,9742820,10070755,10723740,14606823,13222866,11566431,14195059,16761486,14200460,14594455,12625554,16765593},new int[]{4614423,5535773,6192934,6324266,6521391,6652979,6850104,7047228,7178817,7375941,7573066,7770191,14804937,11128721,11110483,12625517,16761486,15186571,14403461,11448697,16765593},new int[]{15118942,16107614,15979615,16178271,16178271,16243808,16309345,16375137,16440674,16506211,16572004,15913617,16774887,15789543,11566431,14989171,16766356,16762508,16369561,15584402,16765593}};
        // Script state starts empty: no pages, no current page and no order.
        scriptPages = null;
        nextPage = -1;
        scriptDone = false;
        finishCode = -1;
        currentPage = null;
        pageType = -1;
        pageDone = false;
        extraItems = null;
        textRow = -1;
        cursor = -1;
        // Room for three choices.
        choiceFlags = new byte[3];
        choiceLabels = new short[3];
        waitText = -1;
        selectedSlot = -1;
        order = null;
        {
        // The encrypted payload that decryptPayload reads. Its first byte, 2, matches headerTag.
        checksumBuffer=new byte[]{
                2,11,67,103,-84,69,87,103,-22,-105,
                52,-84,-38,124,0,-110,50,-11,73,30,
                94,-77,-111,-89,-119,53,-34,81,68,-38,
                -86,-7,-108,127,-48,104,107,-37,-59,-86,
                103,-43,98,-72,113,-107,-71,117,-69,67,
                -81,-36,104,40,101,70,-63,76,-8,-74,
                90,-36,-59,-56,101,-105,52,-35,31,-14,
                22,-52,-43,25,104,-97,-76,57,92,-64,
                -121,-127,63,-72,-101,-4,-30,-15,-35,-43,
                87,39,-74,-52,-34,-62,-1,20,14,-113,
                79,-37,74,-123,119,-15,25,114,-11,-109,
                18,62,20,-102,75,-70,-46,-108,-59,-27,
                101,-127,107,-20,-65,-28,89,-99,-52,-124,
                56,71,76,-85,68,53,24,-15,20,45,
                5,61,56,-109,-47,71,60,105,-9,-120,
                -73,94,55,-106,111,-17,-81,-119,32,118,
                121,46,-101,-101,113,109,-21,-15,-13,94,
                54,-2,40,119,-80,107,-19,52,14,-44,
                99,122,84,-87,-105,20,-53,-74,99,74,
                -97,112,112,112,49,31,-39,71,-50,-48,
                106,64,58,1,67,-5,-116,-36,101,-77,
                -119,5,-35,41,-105,-58,-73,41,94,19,
                116,-110,-56,-65,17,-117,95,5,-57,48,
                -112,-11,59,-127,31,4,32,-50,-22,87,
                -118,70,-84,91,45,-75,102,105,-5,107,
                -21,-76,-93,-60,-49,14,-67,18,-43,56,
                -118,-12,67,2,-117,115,-89,-111,-51,107,
                -88,14,-16,-54,120,-86,-110,-121,47,36,
                12,-67,6,-57,-20,-91,-63,-30,15,74,
                -4,-115,-12,88,-70,-61,17,70,62,-60,
                55,-26,-62,98,-98,-76,-98,-76,-118,63,
                -124,-27,-103,118,-92,-91,35,11,-127,-50,
                110,46,95,-72,-64,-49,35,96,-70,-17,
                -34,-111,117,76,116,63,-27,-94,93,-62,
                123,49,-12,-97,-33,-70,-125,-27,66,29,
                -117,-113,-21,-31,9,100,-106,5,15,18,
                -21,70,63,-101,-56,21,-53,-65,-124,-24,
                24,-125,113,97,-22,90,-27,97,104,77,
                1,58,123,-79,-19,82,124,-60,-13,-49,
                70,-17,-19,-65,-13,-50,90,-38,-113,40,
                14,65,127,-37,123,106,-90,-66,118,-109,
                81,126,18,-92,-35,-30,-57,-36,-74,-106,
                -8,93,102,-95,102,-4,-78,-21,-8,57,
                0,39,-65,98,10,51,35,-118,-94,10,
                -43,-34,70,-66,-20,118,-73,-76,24,-70,
                7,6,-125,-96,-70,37,125,-38,111,-84,
                -72,-110,-59,-85,-128,-117,-47,95,-122,66,
                -94,-34,-109,-93,-70,-40,-43,-83,-34,12,
                33,-101,-74,-38,-20,-8,-95,-104,89,-34,
                -94,114,-123,-51,58,-61,69,6,-37,21,
                83,67,-107,-53,-2,7,-93,116,-56,49,
                -109,54,-64,-82,-36,-46,-111,-34,93};}}

    /**
     * Builds a bare instance with no config and no controller, so only the static members work
     * with it.
     */
    public GameCanvas() {}

    public static void loadScript(short[][][] pages, int index) {
        // The whole load is skipped unless hashString(strings[6]) - checkSeed equals checkA; the
        // previous script then stays loaded.
        if (checkA == hashString(strings[6]) - checkSeed) {
			pageDone = false;
            scriptPages = pages;
            scriptDone = false;

            short size;
            // pages[0][0][0] is the order's size. pages[0][1] seeds its start and the rest is
            // filled with -1. With size 0 or less, the previous order is kept.
            if ((size = pages[0][0][0]) > 0) {

                // For example, size 6 with pages[0][1] = {2, 3} gives order {2, 3, -1, -1, -1, -1}
                // and orderLength 2.
                order = new short[size];

                if ((orderLength = (byte) pages[0][1].length) > 0)
                    System.arraycopy(pages[0][1], 0, order, 0, orderLength);
                
                if (orderLength < order.length) {
                    for (int i = orderLength; i < order.length; ++i)
                        order[i] = -1;
                }
                
            }
			
			// Page 0 holds the order's header, so index 0 loads page 1.
			loadPage((short) ((byte) (index + 1)));
        }
    }

    /**
     * Advances the script by one input poll. It returns true once a finish page has run.
     */
    public static boolean step() {
        if (scriptDone)
            return true;

        // A page flagged as finished is replaced by the page in nextPage before input is
        // handled.
        if (pageDone) {
            loadPage(nextPage);
        }

        return dispatch();
    }

    private static void loadPage(short page) {

        // page must be an index into scriptPages; nextPage is -1 until a page header sets it.
        currentPage = scriptPages[page];
        // On a missing page, pageDone is not cleared, so step retries the same page on every call.
        if (null == currentPage)  return;

        // Header layout: column 0 is the page type, and column 1 is the page that follows.
        nextPage  = currentPage[0][1];
        pageType       = currentPage[0][0];
        textRow      = 1;
        extraItems    = null;

        switch (pageType) {
        // Text page: there is no cursor, and the first text row loads at once.
        case 0:
            cursor = -1;
            loadText();
        break;
        case 1:
            cursor = 0;
            
            // Every row after the header is a choice: [next page, flag, label id, optional order
            // shorts...].
            choiceCount = (byte) (currentPage.length - 1);

            for (int i = 0; i < choiceCount; ++i) {
                // choiceLabels and choiceFlags are not allocated here and must hold one entry per
                // choice row.
                choiceLabels[i]       = currentPage[1 + i][2];
                choiceFlags[i] = (byte) currentPage[1 + i][1];
            }

            // Header shorts past index 2 become extraItems for the summary.
            if (currentPage[0].length > 2) {
                extraItems = new short[currentPage[0].length - 2];
                System.arraycopy(currentPage[0], 2, extraItems, 0, extraItems.length);
            }
        break;
        case 2:
            cursor = -1;
            // Wait page: row 1 holds the text id shown on its single row and the panel to draw.
            waitText       = currentPage[1][0];
            panel      = (byte) currentPage[1][1];
        break;
        }

        // Cleared last, so that the page loaded here is not skipped on the next step.
        pageDone = false;
    }

    private static void loadText() {

        short[] row;

        // Row layout: [speaker, text id, argument text ids...].
        speaker = (byte) (row = currentPage[textRow])[0];

        if (2 < row.length) {
            // For example, row {0, 500, 501, 502} sets argument 1 to text 501 and argument 2 to
            // text 502, then formats text 500.
            for (byte i = 1, j = 2; j < row.length; ++i, ++j) {
				Display2.setTextArg(i, Display2.stringAt(row[j]));
            }
			label = Display2.formatText(row[1]);
									
        } else {
            label = Display2.stringAt(row[1]);
        }
       
        // New text starts at the top of the panel.
        scrollLine  = 0;
    }

	/**
	 * Runs the handler for the current page type. Only a finish page returns true, and any other
	 * type does nothing.
	 */
	private static boolean dispatch() {

        switch (pageType) {
		case 0:
			advanceText();
		break;
        case 1:
			moveCursor();
        break;
        case 2:
			skipWait();
        break;
		case 3:
            return finish();
        }

        return false;
    }

	private static boolean finish() {
        // Stops step from dispatching until loadScript runs again.
        scriptDone  = true;
        // Column 0 of row 1 of the finish page is the code that update maps to scriptResult.
        finishCode   = currentPage[1][0];
        return true;
    }

	private static void advanceText() {

		// Key 4 moves on one text row. After the last row the page is done, and step loads
		// nextPage.
		if (Display2.isKeyPressed(4)) {
			
			++textRow;
			
			if (textRow < currentPage.length) {
				loadText(); 
			} else pageDone = true;
			
		}
    }

	private static void skipWait() {
		// Either key 4 or key 6 ends a wait page.
		if (Display2.isKeyPressed(4) || Display2.isKeyPressed(6)) {
           pageDone = true;
        }
    }

	private static void moveCursor() {
		
        // Key 4 confirms the choice, and column 0 of the chosen row becomes nextPage.
        if (Display2.isKeyPressed(4)) {
			
			pageDone = true;

            short[] row;
            nextPage = (row = currentPage[1 + cursor])[0];

            // Rows with more than three shorts carry order entries after column 2.
            if (row.length > 3) {
				
				// The tail of the chosen row from index 3 on is appended after the current
				// orderLength. The order must have room for it, or System.arraycopy throws.
				System.arraycopy(row, 3, order, orderLength, row.length - 3);

				orderLength += row.length - 3;
				extraItems = null;
                
            }
			 
		} else if (Display2.isKeyPressed(0)) {
			
			// The cursor is clamped to 0..choiceCount-1.
			if (0 > --cursor) {
				cursor = 0;
			}
						
		} else if (Display2.isKeyPressed(1) && choiceCount <= (cursor = (byte) (1 + cursor)))
			cursor = (byte) (choiceCount - 1);
		
    }

    public static byte[] exportOrder() {
        // Returns null unless hashString(strings[8]) - checkSeed equals checkB.
        if (checkB != hashString(strings[8]) - checkSeed)
            return null;

        // Only the first orderLength entries are exported; each short is narrowed to a byte. This
        // returns null when the hash check fails.
        byte[] output = new byte[orderLength];
        for (int i = 0; i < orderLength; ++i) {
            output[i] = (byte) order[i];
        }
        return output;
    }

	/**
	 * bytes must hold at least 19 entries, and only the first 19 are kept.
	 */
	public GameCanvas(byte[] bytes) {
        pose = 0;
        config = new byte[19];        
        System.arraycopy(bytes, 0, config, 0, 19);

		// Layers 1 to 16 match config bytes 1 to 16. Bytes 17 and 18 only select palettes inside
		// updateLayer.
		for (byte i = 1; i <= 16; ++i)
			updateLayer(i);
		
		// The Controller is created after the images load, and its pose set comes from config[0].
		controller = new Controller();
		// config[0] == 1 shifts the animation choice by 5 positions.
		controller.setAnimation(Controller.positions[pose + (1 == config[0] ? 5 : 0)], true);
    }

    public static void releasePatientImages() {
        // Frees every image slot that updateLayer can fill.
        Display2.releaseImage(100);
		Display2.releaseImage(101);
		Display2.releaseImage(102);
		Display2.releaseImage(103);
		Display2.releaseImage(104);
		Display2.releaseImage(105);
		Display2.releaseImage(106);
		Display2.releaseImage(107);
		Display2.releaseImage(108);
		Display2.releaseImage(109);
		Display2.releaseImage(110);
		Display2.releaseImage(111);
		Display2.releaseImage(112);
		Display2.releaseImage(113);
		Display2.releaseImage(114);
		Display2.releaseImage(115);
		Display2.releaseImage(116);
		Display2.releaseImage(117);
		Display2.releaseImage(118);
    } 
    
    public void applyConfig(byte[] bytes) {
        // Anything other than a 19-byte array is ignored.
        if (null == bytes || 19 != bytes.length)
            return;
        
        // Only layers whose byte differs are reloaded. Bytes 0, 17 and 18 are not copied, so the
        // pose set and the palettes stay as the constructor set them.
        for (byte i = 1; i <= 16; ++i) {
        	if (config[i] != bytes[i]) {
				config[i] = bytes[i];
				updateLayer(i);
	        } 
        }
    }

    public void updateLayer(byte layer) {
        // Each layer frees its slots first, then loads resource base plus config value when the
        // value is not -1. For example, layer 3 with value 2 loads 5122 into slot 103.
        switch (layer) {
		// Layer 1 keeps a mirrored copy in slot 101, as layers 8 and 14 do in slots 109 and 116.
		case 1:
			Display2.releaseImage(100);
			Display2.releaseImage(101);
			if (-1 != config[layer]) {
				Display2.loadImage(100, 5100 + config[layer]);
				Display2.mirrorImage(101, 100);
			}
		break;
        case 2:
			Display2.releaseImage(102);
            if (-1 != config[layer])
				Display2.loadImage(102, 5110 + config[layer]);
        break;
        case 3:
			Display2.releaseImage(103);
            if (-1 != config[layer])
				Display2.loadImage(103, 5120 + config[layer]);
        break;
        case 4:
			Display2.releaseImage(104);
            if (-1 != config[layer])
				Display2.loadImage(104, 5130 + config[layer]);
        break;
        case 5:
			Display2.releaseImage(105);
            if (-1 != config[layer])
				Display2.loadImage(105, 5140 + config[layer]);
        break;
		// Layers 6, 7 and 13 reuse the resource bases of layers 4, 5 and 12 and mirror the image
		// within its own slot.
		case 6:
			Display2.releaseImage(106);
			if (-1 != config[layer]) {
				Display2.loadImage(106, 5130 + config[layer]);
				Display2.mirrorImage(106, 106);				
			}
		break;
		case 7:
			Display2.releaseImage(107);
			if (-1 != config[layer]) {
				Display2.loadImage(107, 5140 + config[layer]);
				Display2.mirrorImage(107, 107);				
			}
		break;
		case 8:
			Display2.releaseImage(108);
			Display2.releaseImage(109);
			if (-1 != config[layer]) {
				// config[18] picks a layer8Palettes row that recolors the image from
				// layer8Palettes[0]. Zero or an out-of-range index loads the image uncolored.
				if (0 < config[18] && layer8Palettes.length > config[18]) {
					Display2.preparePalette();
					Display2.applyPalette(layer8Palettes[0], layer8Palettes[config[18]]);
					Display2.loadSpriteStrip(108, 5150 + config[layer], 1, 1);
				} else {
					Display2.loadImage(108, 5150 + config[layer]);
				}
				Display2.mirrorImage(109, 108);
			}
		break;
        case 9:
			Display2.releaseImage(110);
            if (-1 != config[layer])
				Display2.loadImage(110, 5160 + config[layer]);
        break;
		case 10:
			Display2.releaseImage(111);
            if (-1 != config[layer])
				Display2.loadSpriteStrip(111, 5170 + config[layer], 0, 3);
		break;
		case 11:
			Display2.releaseImage(112);
            if (-1 != config[layer])
				Display2.loadImage(112, 5190 + config[layer]);
		break;
		case 12:
			Display2.releaseImage(113);
            if (-1 != config[layer])
				Display2.loadImage(113, 5210 + config[layer]);
		break;
		case 13:
			Display2.releaseImage(114);
            if (-1 != config[layer]) {
				Display2.loadImage(114, 5210 + config[layer]);
				Display2.mirrorImage(114, 114);				
			}
		break;
		case 14:
			Display2.releaseImage(115);
			Display2.releaseImage(116);
			if (-1 != config[layer]) {
				Display2.loadImage(115, 5230 + config[layer]);
				Display2.mirrorImage(116, 115);
			}
		break;
		case 15:
			Display2.releaseImage(117);
			if (-1 != config[layer]) {
				Display2.loadSpriteStrip(117, 5240 + config[layer], 0, 3);
			}
		break;
		case 16:
			Display2.releaseImage(118);
			if (-1 != config[layer]) {
				// Same as slot 8, but config[17] picks the row of layer16Palettes.
				if (0 < config[17] && layer16Palettes.length > config[17]) {
					Display2.preparePalette();
					Display2.applyPalette(layer16Palettes[0], layer16Palettes[config[17]]);
					Display2.loadSpriteStrip(118, 5260 + config[layer], 1, 1);
				} else {
					Display2.loadImage(118, 5260 + config[layer]);
				}
			}
		break;
		}
		
    }

    public void setPose(byte index) {
        // For example, pose 3 with config[0] equal to 1 plays Controller.positions[8].
        pose = index;
		controller.setAnimation(Controller.positions[pose + (1 == config[0] ? 5 : 0)], true);
    }

    public void animate(long ms) {
		// ms is passed to the Controller unchanged.
		controller.update(ms);
    }

    public void drawView(Graphics graphics, int x, int y) {
		controller.paint(graphics, x, y);
    }

	public static void processState() {
		
		// Runs only when hashString(strings[15]) - checkSeed equals checkC.
		if (checkC == hashString(strings[15]) - checkSeed) {
			setPatientPose((byte) 0);
						
			// 6 is the phase handleInput enters after play ends, unless phase is 1.
			phaseAfterRound = 6;

			if (phase == 1) {
				computeResult();
				phaseAfterRound = phase;
			}

			if (phase == 0)
				setPhase(phase);

			byteJ = byteK;
        }
        
    }
	
	public static void computeResult() {
		
		// Combines two bytes of record 2 for cases 9 to 12 and writes the combined result into
		// byte 0.
		byte result = 0;
		
		switch (caseId) {
		case 9:
		case 11:
		case 12:
			
			byte g1 = 0, g2 = 0;
			if (9 == caseId) {
				g1 = readResult(1);
				g2 = readResult(5);
			} else if (11 == caseId) {
				g1 = readResult(3);
				g2 = readResult(7);
			} else {
				g1 = readResult(4);
				g2 = readResult(8);
			}
			
			// readResult returns -1 on an empty record, and -1 counts as set here.
			result = (g1 == 0 && g2 == 0) ? (byte) 0 : (byte) 1; 
		
		break;
		case 10:

			g1 = readResult(2);
			g2 = readResult(6);

			// For example, g1 = 1 and g2 = 0 give 0. Any other pair, an empty record included,
			// gives 1.
			result  = (g1 != 0 && g2 == 0) ? (byte) 0 : (byte) 1; 
		
		break;
		}
		
		// The result always goes to byte 0 of record 2. Cases other than 9 to 12 write 0.
		writeResult((byte) 0, result);
	}
	
	public static void loadConfig(int id) {
        loadConfig(id, null);
    }

	public static void loadConfig(int id, byte[] config) {		

		// Only indices 0 to 14 are accepted; others leave all state untouched.
		if (0 > id || 14 < id) {
			return;
		}
		
		// caseId is set before the config is chosen, so defaults[caseId] reads the new case.
		caseId = (byte) id;
		
		// A null config takes the case defaults. Either way configs[0] receives 19 bytes, so a
		// given config must hold at least 19.
		if (config == null) {
			System.arraycopy(defaults[caseId], 0, configs[0], 0, 19);
			config = defaults[caseId];
		} else {
			System.arraycopy(config, 0, configs[0], 0, 19);
		}

		// configs[0] is the working copy. configs[1] gets the same bytes with fixed
		// overrides below.
		System.arraycopy(config, 0, configs[1], 0, 19);

		// configs[1] is the row handleInput applies during a round. Byte 16 becomes 0, bytes 9 and
		// 14 become -1 so those layers are emptied, byte 18 becomes 8, and byte 8 becomes 2 when
		// byte 0 is 0, else 0.
		configs[1][16] = 0;
		configs[1][18] = 8;
		configs[1][9] = -1;
		configs[1][14] = -1;
		
		configs[1][18] = 8;
		configs[1][8] = (byte) ((configs[1][0] == 0) ? 2 : 0);
		
		// For example, case 3 gives 2066.
		caseTitle = 2063 + caseId;
	}

	public static byte getCaseId() {
		return caseId;
	}

	public static byte[] getConfig() {
		return configs[0];
	}

	public static void applyTransitions(byte[] items, byte[] kinds) {

        // items and kinds are parallel, and kinds must be at least as long as items.
        if ((null == items || null == kinds)) {
            return;
        }

        // Each item's transition block is applied to both config rows. Later items in the array
        // see the cells that earlier items changed.
        for (byte i = 0; i < items.length; ++i) {

			byte item = items[i];
            byte kind = kinds[i];

			// item must be 0 to 6, the range of transitions.
			byte[] table = transitions[item][0];

            for (byte j = 0; j < table.length; ++j) {

				byte cell = table[j];
				byte[] row = transitions[item][j + 1];

                // each row holds a pair of successors per current value
                switch (kind) {
                case ITEM_GOOD:
					// Each cell's value picks a successor pair at index (value + 1) * 2, so -1
					// maps to indices 0 and 1. For example, value 2 reads row[6] for a good item
					// and row[7] for a bad one. Other kinds leave the cell unchanged.
					configs[0][cell] = row[0 + (configs[0][cell] + 1) * 2];
					configs[1][cell] = row[0 + (configs[1][cell] + 1) * 2];
				break;
                case ITEM_BAD:
					configs[0][cell] = row[1 + (configs[0][cell] + 1) * 2];
					configs[1][cell] = row[1 + (configs[1][cell] + 1) * 2];
                break;
                }
            }
        }

        // The working config is pushed to the avatar, so initPatient must have run.
        applyPatientConfig(configs[0]);
    }

	public static void loadWidgetImages() {
		// The three widget images follow Widgets.styleIndex, and resetAll frees the same slots.
		Display2.loadImage(6, 125 + Widgets.styleIndex);
		Display2.loadImage(4, 115 + Widgets.styleIndex);
		Display2.loadImage(5, 120 + Widgets.styleIndex);
	}

	public static void resetAll() {
		// Frees the widget images, the round images and the screen images, and then the avatar's
		// layer images, in that order.
		Display2.releaseImage(6);
		Display2.releaseImage(4);
		Display2.releaseImage(5);
						
		releaseRoundImages();
		releaseResources();
        restart();
	}

	public static void setPhase(byte newPhase) {
        phase = newPhase;
    }
	
	public static void handleInput(int time) {

		// time is the frame's elapsed time. Phase 1 passes it to update and phase 2 to tickRound.
		switch (phase) {
		case 0:
			if (Display2.isKeyPressed(4)) {
						
				// Clears byte 0 of record 2 before the script screen starts; computeResult writes
				// that byte again later.
				writeResult((byte) 0, (byte) 0);
				
				Widgets.setSoftKeys(2, -1);
				
				setPhase((byte) 1);
											
			} 
		break;
		case 1:
			// Phase 1 waits until update reports an outcome in scriptResult.
			if (!update(time))
				return;
			
			// Each handled outcome either starts the round or records the outcome and moves to
			// phase 4. A scriptResult of -1 matches no case, so phase 1 goes on with the reloaded
			// screen.
			switch (scriptResult) {
			case 1:
                Widgets.resolved = false;
				Widgets.busy = true;
				Widgets.setLoading(1);

                roundStep = STEP_CHOOSE_ITEM;

                setPhase((byte) 4);

				return;
			case 5:
				if (!dirty) {
					// For example, orderPrice 7000 and crisisCount 1 store -(7000 + 2000) = -9000
					// unless verdict is 0.
					storeMoney(verdict == 0 ? orderPrice :  -(orderPrice + crisisDamages[crisisCount]), (byte) -1);
					writeResult(caseId, roundResult);

					deleteSavedCase(caseId);
					openNextCases();
				}
                Widgets.resolved = false;
				Widgets.busy = true;
				Widgets.setLoading(1);

                roundStep = STEP_CHOOSE_ITEM;

                setPhase((byte) 4);

				return;
			case 4:
				if (!dirty) {
					// Outcome 4 saves the working config and marks the case with 3, which
					// openNextCases does not accept as a usable row.
					saveCase(caseId, configs[0]);
					writeResult(caseId, (byte) 3);
				}
                Widgets.resolved = false;
				Widgets.busy = true;
				Widgets.setLoading(1);

                roundStep = STEP_CHOOSE_ITEM;

                setPhase((byte) 4);

				return;
			case 0:
			case 3:
				Widgets.busy = true;
				Widgets.setLoading(1);

				// initRound needs the bytes that exportOrder returns, so its checkB test has to
				// pass here.
				initRound(exportOrder());
				// The next debrief shows this round's change to the patient.
				panel = 0;
				
				loadRoundImages();
				
				// During play the avatar shows configs[1]. The working configs[0] comes back when
				// the round ends.
				applyPatientConfig(configs[1]);
				
				setPatientPose((byte) 3);

				setPhase((byte) 2);
								
				Widgets.refresh();

				Widgets.busy = false;
				
				Display2.clearPresses();

				Widgets.setSoftKeys(-1, 1);

				return;
			case 2:
			case 6:
				if (!dirty) {
					// earnings is added to the stored money, and then the result and the case's
					// open state are updated.
					storeMoney(earnings, (byte) -1);
					writeResult(caseId, roundResult);

					deleteSavedCase(caseId);
					openNextCases();
				}
                Widgets.resolved = false;
				Widgets.busy = true;
				Widgets.setLoading(1);

                roundStep = STEP_CHOOSE_ITEM;

                setPhase((byte) 4);

				return;
			}

		break;
		case 2:
			
			// tickRound returns true once the round is over, with roundResult set.
			if (tickRound(time)) {

				releaseRoundImages();
				System.gc();
				
                applyPatientConfig(configs[0]);				
				setPatientPose((byte) 0);
				
				// Any other roundResult returns without a phase change, so phase 2 stays active.
				switch (roundResult) {
				case 0:
					// Byte 1 of record 2 gets 13, 14 or 10 for roundResult 0, 1 or 2.
					writeResult((byte) 1, (byte) 13);
				break;
				case 1:
					writeResult((byte) 1, (byte) 14);
				break;
				case 2:
					writeResult((byte) 1, (byte) 10);
					verdict = 2;
				break;
				default:
					return;
				}

                setPhase(phaseAfterRound);

				return;
			}

		break;
		case 4:
			if (!dirty) {				
				// Unless dirty, records are created if missing before anything reads them.
				ensureRecords();
			}
			
			// resetAll frees every image before the dialog is chosen.
			resetAll();

			if (dirty) {
				Widgets.clearDialog(1);
				Widgets.addDialogLine(97);
				Widgets.addDialogLine(21);
				Widgets.openDialog(4, 4, true);
                Widgets.resolved = true;
				Widgets.setSoftKeys(2, 1);
				Display2.clearPresses();
				break;
			}

			// Dialog text depends on featureFlag first and on roundResult 2 second.
			if (readOpenCases() == null) {
				Display2.clearPresses();
				dialogLines = new Vector();				
				if (App.featureFlag.equals("Y")) {					
					byteJ = attackTimer;
					Display2.wrapText(dialogLines, 6, Widgets.width - (Display2.charWidth(6, 'W') << 1), Display2.stringAt(29), false);
				} else if (roundResult == 2) {
					byteJ = byteK;
					Display2.wrapText(dialogLines, 6, Widgets.width - (Display2.charWidth(6, 'W') << 1), Display2.stringAt(52), false);
				}
				Widgets.openDialog(25, 24, false);				
			} else {
				dialogLines = new Vector();
				if (App.featureFlag.equals("Y")) {					
					byteJ = attackTimer;
					Display2.wrapText(dialogLines, 6, Widgets.width - (Display2.charWidth(6, 'W') << 1), Display2.stringAt(29), false);					
					Widgets.openDialog(25, 24, false);					
				} else {					
					Display2.playSound(218, true, false);
					Widgets.openDialog(4, 4, true);
                    Widgets.resolved = true;
					Widgets.setSoftKeys(2, 1);					
				}
			}

		break;
		case 3:
		break;
		}
		
	}	
	
	public static void draw(Graphics graphics) {
		// The grey fill covers the screen in every phase, and only phases 1 and 2 draw over it.
		graphics.setColor(0x555555);
		graphics.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);

		switch (phase) {
		case 1:
			drawScriptScreen(graphics);
		break;
		case 2:
			paintRound(graphics);
			break;
		default:
		break;
		}
		
	}

	// Rewrites record 2 with the byte at position replaced by value.
	public static void writeResult(byte position, byte value) {
		
	    // row.length is read, so record 2 must already hold data; clearResults writes it as 15
	    // bytes of -1.
	    byte[] row = Display2.readBytes(2);
	    Display2.beginWrite();
	    for (byte j = 0; j < row.length; ++j) {
	    	// A position outside the record length rewrites it unchanged.
	    	Display2.writeByte((position == j) ? value : row[j]);
	    }
	    Display2.endBlock(2);	    
		
	}

	public static byte[] readResults() {
		return Display2.readBytes(2);
	}

	public static byte readResult(int index) {		
		// An empty record 2 gives -1 without seeking.
		if (Display2.blockLength(2) != 0) {
			Display2.seekRecord(index);
			return Display2.readByte();
		}		
		return -1;
	}

	// Rewrites record 3, expanding every byte equal to target into values.
	public static void replaceOpenCase(byte target, byte[] values) {
		
	    // For example, record {0, 3} with target 0 and values {1, 2, 3, 4} becomes {1, 2, 3, 4,
	    // 3}.
	    byte[] row = Display2.readBytes(3);
	    Display2.beginWrite();
	    for (byte k = 0; k < row.length; ++k) {
	    	if (target == row[k]) {
				for (int i = 0; i < values.length; ++i)
	    			Display2.writeByte(values[i]);
				continue;
			}
			Display2.writeByte(row[k]);
	    }
	    Display2.endBlock(3);	    
		
	}

    /**
     * Rewrites block 3 with every byte equal to id removed; the remaining bytes keep
     * their order.
     */
    public static void removeOpenCase(byte id) {
        // For example, {2, 5, 2} with id 2 becomes {5}.
        byte[] data = Display2.readBytes(3);
        Display2.beginWrite();

        for (byte i = 0; i < data.length; i++) {
            if (id != data[i]) {
                Display2.writeByte(data[i]);
            }
        }

        Display2.endBlock(3);
    }

    public static void clearResults() {
        Display2.beginWrite();

        // Block 2 gets 15 bytes of -1. Outside roundResult 2, openNextCases treats a -1 row as
        // unusable.
        for (byte i = 0; i < 15; i++) {
            Display2.writeByte(-1);
        }

        Display2.endBlock(2);
    }

    public static byte[] readOpenCases() {
        // Returns null when block 3 has length 0, and phase 4 then takes the no-open-cases dialog
        // path.
        if (Display2.blockLength(3) != 0) {
            Display2.beginWrite();
            return Display2.readBytes(3);
        }

        return null;
    }

    /** Stores the amount; with mode -1 it is added to the stored money. */
    public static void storeMoney(int amount, byte mode) {
        int stored;

        // With no stored money the amount is written as is. With a stored 30 and an
        // amount of 5, mode -1 writes 35 and any other mode writes 5.
        if ((stored = readMoney()) != -1) {
            if (mode == -1) {
                amount += stored;
            }
        }

        Display2.beginWrite();
        Display2.writeInt(amount);
        Display2.endBlock(4);
    }

    /**
     * Returns -1 when block 4 is missing, so a stored value of -1 cannot be told apart from no
     * money.
     */
    public static int readMoney() {
        if (Display2.blockLength(4) != 0) {
            Display2.beginWrite();
            return Display2.readInt();
        }

        return -1;
    }

    /**
     * Resets block 3 to a single 0 byte, the money to 0 and all results to -1, then empties block 5.
     */
    public static void resetRecords() {
        // Block 3 starts with only case id 0 listed.
        Display2.writeBlock(3, new byte[]{0});
        storeMoney(0, (byte)0);
        clearResults();
        Display2.clearBlock(5);
    }

    /**
     * Creates the results and the money only when they are missing; existing values are left as
     * they are.
     */
    public static void ensureRecords() {
        if (readResults() == null) {
            clearResults();
        }

        if (readMoney() == -1) {
            storeMoney(0, (byte) 0);
        }
    }

    /** Replaces the 20-byte entry starting with id, or appends it when missing. */
    public static void saveCase(byte id, byte[] config) {
        boolean replaced = false;
        Display2.beginWrite();

        if (Display2.blockLength(5) != 0) {
            // Entries are rewritten in their stored order, and the matching id keeps its position
            // with the new config.
            byte [] entries = Display2.readBytes(5);

            // Entries are 20 bytes: one id byte, then 19 config bytes. config must therefore be 19
            // bytes long, or every later entry is misaligned for findSavedCase.
            for (int i = 0; i < entries.length; i += 20) {
                if (id != entries[i]) {
                    for (byte j = 0; j < 20; j++) {
                        Display2.writeByte(entries[i + j]);
                    }
                } else {
                    Display2.writeByte(entries[i]);
                    Display2.writeArray(config);
                    replaced = true;
                }
            }

            // The entry is appended only when no id matched. A missing block gets a single entry.
            if (replaced == false) {
                Display2.writeByte(id);
                Display2.writeArray(config);
            }
        } else {
            Display2.writeByte(id);
            Display2.writeArray(config);
        }

        Display2.endBlock(5);
    }

    public static byte[] readSavedCases() {
        if (Display2.blockLength(5) != 0) {
            Display2.beginWrite();
            return Display2.readBytes(5);
        }

        return null;
    }

    public static byte[] findSavedCase(int id) {
        if (Display2.blockLength(5) != 0) {
            Display2.beginWrite();

            byte[] bytes = Display2.readBytes(5);

            for (int i = 0; i < bytes.length; i += 20) {
                // Each pass reads an id byte and then 19 more bytes, matching the 20-byte stride
                // of i.
                if (id == Display2.readByte()) {
                    return Display2.readArray(19);
                } else {
                    Display2.readArray(19);
                }
            }
        }

        return null;
    }

    /**
     * Drops every 20-byte entry of case id and writes the others back unchanged.
     */
    public static void deleteSavedCase(byte id) {
        if (Display2.blockLength(5) != 0) {
            // The block is read before beginWrite starts the rewrite.
            byte[] bytes = Display2.readBytes(5);
            Display2.beginWrite();

            for (int i = 0; i < bytes.length; i += 20) {
                if (id != bytes[i]) {
                    for (int j = 0; j < 20; j++) {
                        Display2.writeByte(bytes[i + j]);
                    }
                }
            }

            Display2.endBlock(5);
        }
    }

    /** Sends the current case's unlocks, using the paired slot for slots 9 to 12. */
    public static void openNextCases() {
        // results is indexed by slots 9 to 12, so record 2 must exist and hold at least 13 bytes.
        byte[] results = readResults();

        // At roundResult 2, cases 1 to 12 map onto slots 9 to 12 in groups of four; for example, 5
        // uses slot 10 and 6 uses slot 9. Case 0 sends nothing.
        if (roundResult == 2) {
            int slot = -1;

            switch (caseId) {
                case 0:
                    break;
                case 1:
                case 5:
                case 9:
                    slot = 10;
                    break;
                case 2:
                case 6:
                case 10:
                    slot = 9;
                    break;
                case 3:
                case 7:
                case 11:
                    slot = 12;
                    break;
                case 4:
                case 8:
                case 12:
                    slot = 11;
                    break;
                default:
                    removeOpenCase(caseId);
                    break;
            }

            if (slot != -1) {
                // Values are sent only when the row is 0 or 1 and the slot's action row is set.
                // Otherwise caseId is removed from block 3.
                if ((results[slot] == 0 || results[slot] == 1) && unlocks[slot][0] != -1) {
                    // For example, case 5 at roundResult 2 with results[10] equal to 0 writes
                    // unlocks[10] = {13} in place of 5.
                    replaceOpenCase(caseId, unlocks[slot]);
                    return;
                }

                removeOpenCase(caseId);
            }

            return;
        }

        int slot = -1;

        switch (caseId) {
            case 0:
                // Case 0 sends nothing while the tutorial flag is "Y".
                if (!App.tutorialFlag.equals("Y")) {
                    replaceOpenCase(caseId, unlocks[caseId]);
                }
                break;
            case 9:
                slot = 10;
                break;
            case 10:
                slot = 9;
                break;
            case 11:
                slot = 12;
                break;
            case 12:
                slot = 11;
                break;
            case 13:
            case 14:
                removeOpenCase(caseId);
                break;
            default:
                // For example, case 3 writes unlocks[3] = {7} in place of id 3 in block 3.
                replaceOpenCase(caseId, unlocks[caseId]);
                break;
        }

        if (slot != -1) {
            // Outside roundResult 2, any row other than -1 or 3 lets the paired slot's actions be
            // sent.
            if (results[slot] != -1 && results[slot] != 3) {
                replaceOpenCase(caseId, unlocks[slot]);
                return;
            }

            removeOpenCase(caseId);
        }
    }

    /** Returns the given column of the first row whose threshold exceeds value, else of the last row. */
    public static int lookupRank(int value, byte column) {
        // Rows before the last are scanned in ascending order of column 0.
        for (byte row = 0; row < ranks.length - 1; row++) {
            if (value < ranks[row][0]) {
                return ranks[row][column];
            }
        }

        // Values at or above 99999 land on the last row; column 1, for example, gives 112.
        return ranks[ranks.length - 1][column];
    }

    /**
     * Same lookup as lookupRank, fixed to column 2.
     */
    public static int lookupRate(int value) {
        // For example, -6000 is not below -100000, -50000, -25000 or -10000 but is below -5000, so
        // the result is -2.
        for (byte row = 0; row < ranks.length - 1; row++) {
            if (value < ranks[row][0]) {
                return ranks[row][2];
            }
        }

        return ranks[ranks.length - 1][2];
    }

    public static void initPatient(byte [] config) {
        // Both the old and the new avatar use slots 100 to 118, so the new avatar's layers replace
        // the old ones.
        patient = new GameCanvas(config);
    }

    /**
     * Frees only the avatar images; the patient object stays.
     */
    public static void restart() { releasePatientImages(); }

    /**
     * These forwarders use patient, so initPatient must run first.
     */
    public static void setPatientPose(byte index) { patient.setPose(index); }

    public static void applyPatientConfig(byte[] config) { patient.applyConfig(config);}

    public static void animatePatient(long ms) { patient.animate(ms);}

    public static void drawPatient(Graphics graphics, final int x, final int y) {
        patient.drawView(graphics, x, y);
    }

    /** Splits data into (item, count) pairs and resets the round state. */
    public static void initRound(byte[] data) {
        // data must have an even length. For example, {3, 2, 0, 1} gives inventory {3, 0} and
        // counts {2, 1}.
        inventory = new byte[data.length / 2];
        counts = new byte[inventory.length];

        for (int i = 0; i < data.length; i += 2) {
            inventory[i / 2] = data[i];
            counts[i / 2] = data[i + 1];
        }

        itemPercents = new int[inventory.length];
        itemKinds = new byte[inventory.length];
        payouts = new int[inventory.length];
        // Sized by the layoutTable rows, not by the item count, because sortOrder fills them by
        // layout row.
        orderedSlots = new byte[layoutTable.length];
        drawOrder = new byte[layoutTable.length];
        firstRow = 0;
        currentSlot = 0;

        roundStep = STEP_CHOOSE_ITEM;
        promptShown = true;
        challengeDone = false;
        stepIndex = 0;
        stepRange = 0;
        crisisThreshold = 0;
        earnings = 0;
        orderPrice = 0;
        // Fixes the layout columns for the whole round from the working config.
        layoutMode = configs[0][0];

        // orderPrice is the full price of the order; unit costs 4 and 10 with counts 2 and 1 give
        // 18. Setting itemKinds to 0 marks every item unresolved.
        for (int i = 0; i < payouts.length; i++) {
            orderPrice += itemUnitCosts[inventory[i]] * counts[i];
            itemKinds[i] = 0;
        }

        // The monitor starts at baseRate with the clock frozen and a 120-unit track.
        startTrack(baseRate, 0, (byte) 2);
        challengeStarted = false;
        waitingForKey = false;
        allResolved = false;
        anyResolved = false;
        // crisisCount starts at 0, so no damage is charged unless a crisis step ends.
        crisisCount = 0;
    }

    public static void loadRoundImages() {
        // Slots 72, 71 and 125 to 128 are mirror copies of 62, 61, 119, 121, 123 and 124, and
        // releaseRoundImages frees them all.
        Display2.loadImage(62, 605);
        Display2.mirrorImage(72, 62);
        Display2.loadImage(21, 506);
        Display2.loadImage(61, 604);
        Display2.mirrorImage(71, 61);
        // paintPatientAndItems draws slot 98 with the item id as the frame.
        Display2.loadSpriteGrid(98, 810, 0, 1, 7);
        Display2.loadImage(119, 5280);
        Display2.mirrorImage(125, 119);
        Display2.loadImage(121, 5282);
        Display2.mirrorImage(126, 121);
        Display2.loadImage(123, 5284);
        Display2.mirrorImage(127, 123);
        Display2.loadImage(124, 5285);
        Display2.mirrorImage(128, 124);
        Display2.loadImage(120, 5281);
        Display2.loadImage(122, 5283);
    }

    /**
     * Must remove every key set in loadRoundImages, linked keys included.
     */
    public static void releaseRoundImages() {
        Display2.releaseImage(21);
        Display2.releaseImage(62);
        Display2.releaseImage(72);
        Display2.releaseImage(23);
        Display2.releaseImage(98);
        Display2.releaseImage(61);
        Display2.releaseImage(71);
        Display2.releaseImage(119);
        Display2.releaseImage(123);
        Display2.releaseImage(122);
        Display2.releaseImage(121);
        Display2.releaseImage(120);
        Display2.releaseImage(124);
        Display2.releaseImage(125);
        Display2.releaseImage(127);
        Display2.releaseImage(126);
        Display2.releaseImage(128);
    }

    /** Advances the round state machine; returns true once the round is over. */
    public static boolean tickRound(int ms) {
        switch (roundStep) {
            case STEP_CHOOSE_ITEM:
                handleItemChoice();
                moveBy(ms);
                break;

            case STEP_CHALLENGE:
                // With App.soundFlag "Y" outside the tutorial, skipToNext runs on every challenge
                // tick and moves currentSlot to the next unresolved slot.
                if (App.soundFlag.equals("Y") && !App.tutorialFlag.equals("Y")) {
                    skipToNext();
                }

                // Each challenge case runs over several ticks. First the setup branch lays out the
                // prompt and sets waitingForKey. Once that is clear, a later tick sets
                // challengeStarted and the clock mode. From then on the route is drawn every tick
                // until challengeDone moves the round to STEP_ADVANCE. While waitingForKey, only
                // moveBy runs.
                if (!waitingForKey) {
                    // challenge holds the current challenge, taken from actionSteps.
                    switch (challenge) {
                        case CHALLENGE_PREPARE: {
                            // In every challenge case the break leaves the switch at once, so the
                            // route is not drawn on the tick that ends the challenge.
                            if (challengeDone) {
                                setupTrack(getHeartRate(), getClock(), (byte) 2, stepRange);
                                Renderer.setRoute0(true);
                                setZone((byte) 0);
                                roundStep = STEP_ADVANCE;
                                break;
                            } else if (!promptShown) {
                                Widgets.setSoftKeys(-1, -1);
                                Widgets.setState(2);
                                Renderer.resetRoute0();
                                Renderer.initRoute0();
                                Widgets.promptLines = new Vector<>();
                                Display2.wrapText(
                                        Widgets.promptLines,
                                        6,
                                        Widgets.width - (Display2.charWidth(6, 'W') << 1),
                                        Display2.stringAt(76),
                                        false
                                );
                                Widgets.layout();
                                promptShown = true;
                                waitingForKey = true;
                                Widgets.setSoftKeys(-1, 1);
                                challengeStarted = false;
                                Display2.clearPresses();
                            } else if (!challengeStarted) {
                                challengeStarted = true;

                                setClockMode((byte) 0);
                                Display2.clearPresses();
                            }

                            if (challengeStarted) {
                                Renderer.drawRoute0(ms);
                            }

                            break;
                        }

                        case CHALLENGE_ANAESTHESIA: {
                            if (challengeDone) {
                                setupTrack(getHeartRate(), getClock(), (byte) 2, stepRange);
                                Renderer.setRoute1(true);
                                setZone((byte) 0);
                                roundStep = STEP_ADVANCE;
                                break;
                            } else if (!promptShown) {
                                Widgets.setSoftKeys(-1, -1);
                                Widgets.setState(2);
                                Renderer.resetRoute1();
                                Renderer.initRoute1();
                                Widgets.promptLines = new Vector<>();
                                Display2.wrapText(
                                        Widgets.promptLines,
                                        6,
                                        Widgets.width - (Display2.charWidth(6, 'W') << 1),
                                        Display2.stringAt(78),
                                        false
                                );
                                Widgets.layout();
                                promptShown = true;
                                waitingForKey = true;
                                Widgets.setSoftKeys(-1, 1);
                                challengeStarted = false;
                                Display2.clearPresses();
                            } else if (!challengeStarted) {
                                challengeStarted = true;

                                setClockMode((byte) 0);
                                Display2.clearPresses();
                            }

                            if (challengeStarted) {
                                Renderer.drawRoute1(ms);
                            }

                            break;
                        }

                        case CHALLENGE_SCRUB_IN: {
                            if (challengeDone) {
                                setupTrack(getHeartRate(), getClock(), (byte) 2, stepRange);
                                Renderer.setRoute2(true);
                                setZone((byte) 0);
                                roundStep = STEP_ADVANCE;
                                break;
                            } else if (!promptShown) {
                                Widgets.setSoftKeys(-1, -1);
                                Widgets.setState(2);
                                Renderer.resetRoute2();
                                Renderer.initRoute2();
                                Widgets.promptLines = new Vector<>();
                                Display2.wrapText(
                                        Widgets.promptLines,
                                        6,
                                        Widgets.width - (Display2.charWidth(6, 'W') << 1),
                                        Display2.stringAt(75),
                                        false
                                );
                                Widgets.layout();
                                promptShown = true;
                                waitingForKey = true;
                                Widgets.setSoftKeys(-1, 1);
                                challengeStarted = false;
                                Display2.clearPresses();
                            } else if (!challengeStarted) {
                                challengeStarted = true;

                                setClockMode((byte) 0);
                                Display2.clearPresses();
                            }

                            if (challengeStarted) {
                                Renderer.drawRoute2(ms);
                            }

                            break;
                        }

                        case CHALLENGE_MONITOR: {
                            if (challengeDone) {
                                setupTrack(getHeartRate(), getClock(), (byte) 2, stepRange);
                                Renderer.setRoute3(true);
                                setZone((byte) 0);
                                roundStep = STEP_ADVANCE;
                                break;
                            } else if (!promptShown) {
                                Widgets.setSoftKeys(-1, -1);
                                Widgets.setState(2);
                                Renderer.resetRoute3();
                                Renderer.initRoute3();
                                Widgets.promptLines = new Vector<>();
                                Display2.wrapText(
                                        Widgets.promptLines,
                                        6,
                                        Widgets.width - (Display2.charWidth(6, 'W') << 1),
                                        Display2.stringAt(74),
                                        false
                                );
                                Widgets.layout();
                                promptShown = true;
                                waitingForKey = true;
                                Widgets.setSoftKeys(-1, 1);
                                challengeStarted = false;
                                Display2.clearPresses();
                            } else if (!challengeStarted) {
                                challengeStarted = true;

                                setClockMode((byte) 0);
                                Display2.clearPresses();
                            }

                            if (challengeStarted) {
                                Renderer.drawRoute3(ms);
                            }

                            break;
                        }

                        case CHALLENGE_RETRACT: {
                            if (challengeDone) {
                                setupTrack(getHeartRate(), getClock(), (byte) 2, stepRange);
                                Renderer.setRoute4(true);
                                setZone((byte) 0);
                                roundStep = STEP_ADVANCE;
                                break;
                            } else if (!promptShown) {
                                Widgets.setSoftKeys(-1, -1);
                                Widgets.setState(2);
                                Renderer.resetRoute4();
                                Renderer.initRoute4();
                                Widgets.promptLines = new Vector<>();
                                Display2.wrapText(
                                        Widgets.promptLines,
                                        6,
                                        Widgets.width - (Display2.charWidth(6, 'W') << 1),
                                        Display2.stringAt(77),
                                        false
                                );
                                Widgets.layout();
                                promptShown = true;
                                waitingForKey = true;
                                Widgets.setSoftKeys(-1, 1);
                                challengeStarted = false;
                                Display2.clearPresses();
                            } else if (!challengeStarted) {
                                challengeStarted = true;

                                setClockMode((byte) 0);
                                Display2.clearPresses();
                            }

                            if (challengeStarted) {
                                Renderer.drawRoute4(ms);
                            }

                            break;
                        }

                        case CHALLENGE_INCISION: {
                            if (challengeDone) {
                                setupTrack(getHeartRate(), getClock(), (byte) 2, stepRange);
                                Renderer.setRoute5(true);
                                setZone((byte) 0);
                                roundStep = STEP_ADVANCE;
                                break;
                            } else if (!promptShown) {
                                Widgets.setSoftKeys(-1, -1);
                                Widgets.setState(2);
                                Renderer.resetRoute5();
                                Renderer.initRoute5();
                                Widgets.promptLines = new Vector<>();
                                Display2.wrapText(
                                        Widgets.promptLines,
                                        6,
                                        Widgets.width - (Display2.charWidth(6, 'W') << 1),
                                        Display2.stringAt(88),
                                        false
                                );
                                Widgets.layout();
                                promptShown = true;
                                waitingForKey = true;
                                Widgets.setSoftKeys(-1, 1);
                                challengeStarted = false;
                                Display2.clearPresses();
                            } else if (!challengeStarted) {
                                challengeStarted = true;

                                setClockMode((byte) 0);
                                Display2.clearPresses();
                            }

                            if (challengeStarted) {
                                Renderer.drawRoute5(ms);
                            }

                            break;
                        }

                        case CHALLENGE_CLAMP: {
                            if (challengeDone) {
                                setupTrack(getHeartRate(), getClock(), (byte) 2, stepRange);
                                Renderer.setRoute6(true);
                                setZone((byte) 0);
                                roundStep = STEP_ADVANCE;
                                break;
                            } else if (!promptShown) {
                                Widgets.setSoftKeys(-1, -1);
                                Widgets.setState(2);
                                Renderer.resetRoute6();
                                Renderer.initRoute6();
                                Widgets.promptLines = new Vector<>();
                                Display2.wrapText(
                                        Widgets.promptLines,
                                        6,
                                        Widgets.width - (Display2.charWidth(6, 'W') << 1),
                                        Display2.stringAt(91),
                                        false
                                );
                                Widgets.layout();
                                promptShown = true;
                                waitingForKey = true;
                                Widgets.setSoftKeys(-1, 1);
                                challengeStarted = false;
                                Display2.clearPresses();
                            } else if (!challengeStarted) {
                                challengeStarted = true;

                                setClockMode((byte) 0);
                                Display2.clearPresses();
                            }

                            if (challengeStarted) {
                                Renderer.drawRoute6(ms);
                            }

                            break;
                        }

                        case CHALLENGE_SUTURE: {
                            if (challengeDone) {
                                setupTrack(getHeartRate(), getClock(), (byte) 2, stepRange);
                                Renderer.setRoute7(true);
                                setZone((byte) 0);
                                roundStep = STEP_ADVANCE;
                                break;
                            } else if (!promptShown) {
                                Widgets.setSoftKeys(-1, -1);
                                Widgets.setState(2);
                                Renderer.resetRoute7();
                                Renderer.initRoute7();
                                Widgets.promptLines = new Vector<>();
                                Display2.wrapText(
                                        Widgets.promptLines,
                                        6,
                                        Widgets.width - (Display2.charWidth(6, 'W') << 1),
                                        Display2.stringAt(84),
                                        false
                                );
                                Widgets.layout();
                                promptShown = true;
                                waitingForKey = true;
                                Widgets.setSoftKeys(-1, 1);
                                challengeStarted = false;
                                Display2.clearPresses();
                            } else if (!challengeStarted) {
                                challengeStarted = true;

                                setClockMode((byte) 0);
                                Display2.clearPresses();
                            }

                            if (challengeStarted) {
                                Renderer.drawRoute7(ms);
                            }

                            break;
                        }
                    }
                } else {
                    moveBy(ms);
                }

                break;

            case STEP_ADVANCE:
                // Clearing these three flags makes the next challenge start again from its setup
                // branch.
                promptShown = false;
                challengeDone = false;
                challengeStarted = false;
                Display2.clearPresses();

                // The length of the item's actionSteps row decides when the item is scored.
                if (stepIndex == actionSteps[inventory[currentSlot]].length - 1) {
                    // Score falls linearly from 100 at rate baseRate to 0 at 190. For example,
                    // baseRate 40 and rate 115 give 100 - 75*100/150 = 50. baseRate must stay
                    // below 190, because 190 itself would divide by zero.
                    itemPercents[currentSlot] = 100 - ((getHeartRate() - baseRate) * 100 / (190 - baseRate));
                    // For example, unit cost 2200, count 2 and 50 percent pay 2200.
                    payouts[currentSlot] = itemUnitCosts[inventory[currentSlot]] * counts[currentSlot] * itemPercents[currentSlot] / 100;

                    // The payout is already recorded here, so an item sent on to the crisis step
                    // keeps it even if it ends up bad.
                    if (getHeartRate() >= crisisThreshold) {
                        roundStep = STEP_CRISIS;
                        // The board matches none of the challenge cases 0 to 7, so no challenge runs
                        // while this value is set.
                        challenge = Renderer.BOARD;
                    } else {
                        // Exactly 50 percent counts as bad.
                        itemKinds[currentSlot] = itemPercents[currentSlot] > 50 ? ITEM_GOOD : ITEM_BAD;
                        startTrack(baseRate, 0, (byte) 2);
                        allResolved = true;

                        for (int k = 0; k < inventory.length; k++) {
                            if (0 == itemKinds[k]) {
                                allResolved = false;
                                break;
                            }
                        }

                        // Sorting after the kind is set makes the newly resolved item appear in
                        // the avatar layout.
                        sortOrder();

                        if (!allResolved) {
                            roundStep = STEP_CHOOSE_ITEM;
                            skipToNext();
                        } else {
                            roundStep = 5;
                            waitingForKey = true;
                            challenge = -1;
                        }
                    }
                } else {
                    // This is not the last step yet. The next entry of the item's actionSteps row
                    // picks the challenge for STEP_CHALLENGE, and values outside 0 to 7 match no
                    // challenge case.
                    stepIndex++;
                    challenge = actionSteps[inventory[currentSlot]][stepIndex];
                    roundStep = STEP_CHALLENGE;
                    Widgets.setSoftKeys(-1, -1);
                }

                break;

            case STEP_CRISIS:
                if (!waitingForKey) {
                    if (challengeDone) {
                        // crisisCount counts the crisis steps that ended. At scoring it indexes
                        // crisisDamages, so crisisDamages needs more entries than crisisCount can
                        // reach.
                        crisisCount++;
                        challengeDone = false;
                        Display2.clearPresses();
                        Renderer.setBoardLit(true);
                        setZone((byte) 0);
                        // An item that needed the crisis step always ends bad, whatever its score.
                        itemKinds[currentSlot] = ITEM_BAD;

                        // Positions above 0 continue the round with the next item. Otherwise the
                        // round goes to the patient-lost wait and is never scored.
                        if (getHeartRate() > 0) {
                            startTrack(baseRate, 0, (byte) 2);
                            allResolved = true;

                            for (int k = 0; k < inventory.length; k++) {
                                if (0 == itemKinds[k]) {
                                    allResolved = false;
                                    break;
                                }
                            }

                            if (!allResolved) {
                                roundStep = STEP_CHOOSE_ITEM;
                                skipToNext();
                            } else {
                                roundStep = 5;
                                waitingForKey = true;
                                challenge = -1;
                            }
                        } else {
                            roundStep = STEP_LOST;
                            waitingForKey = true;
                            challenge = -1;
                        }
                        break;
                    } else if (!promptShown) {
                        Widgets.setState(2);
                        Widgets.setSoftKeys(-1, -1);
                        Renderer.resetBoard();
                        Renderer.initBoard();
                        Widgets.promptLines = new Vector<>();
                        Display2.wrapText(
                                Widgets.promptLines,
                                6,
                                Widgets.width - (Display2.charWidth(6, 'W') << 1),
                                Display2.stringAt(92),
                                false
                        );
                        Widgets.layout();
                        promptShown = true;
                        waitingForKey = true;
                        Widgets.setSoftKeys(-1, 1);
                        challengeStarted = false;
                        Display2.clearPresses();
                    } else if (!challengeStarted) {
                        challengeStarted = true;

                        setClockMode((byte) 1);
                        Display2.clearPresses();
                    }

                    if (challengeStarted) {
                        Renderer.drawBoard(ms);
                    }
                } else {
                    moveBy(ms);
                }

                break;

            case STEP_LOST:
                // This waits until Display2.isKeyPressed(4) while waitingForKey. The round then
                // ends with roundResult 2, which openNextCases handles separately.
                if (Display2.isKeyPressed(4) && waitingForKey) {
                    waitingForKey = false;
                }

                if (!waitingForKey) {
                    Display2.clearPresses();
                    roundResult = 2;
                    roundStep = STEP_CHOOSE_ITEM;
                    return true;
                }

                break;

            case 5:
                // Scoring waits for the same Display2.isKeyPressed(4) signal before paying out.
                if (Display2.isKeyPressed(4) && waitingForKey) {
                    waitingForKey = false;
                }

                if (!waitingForKey) {
                    boolean fail = false;
                    roundResult = 0;

                    // Every payout is added, good or bad. A bad item only changes roundResult to 1
                    // and enables the penalty below.
                    for (int k = 0; k < itemPercents.length; k++) {
                        if (itemKinds[k] == ITEM_BAD) {
                            fail = true;
                            roundResult = 1;
                        }

                        earnings += payouts[k];
                    }

                    // The penalty applies only when some item is bad and at least one crisis
                    // step ended; for example, crisisCount 2 subtracts crisisDamages[2].
                    if (fail && crisisCount > 0) {
                        earnings -= crisisDamages[crisisCount];
                    }

                    return true;
                } else {
                    moveBy(ms);
                }

                break;
        }

        return false;
    }

    public static void handleItemChoice() {
        // Key 7 moves up to the nearest unresolved slot; for example, kinds {7, 0, 0} with
        // currentSlot 2 go to slot 1. Resolved slots are skipped, and nothing moves when none is
        // found.
        if (Display2.isKeyPressed(7) && GameCanvas.currentSlot > 0) {
            byte prev;
            for (byte slot = GameCanvas.currentSlot; (prev = (byte) (slot - 1)) > -1; slot = prev) {
                if (GameCanvas.itemKinds[prev] == 0) {
                    GameCanvas.currentSlot = prev;
                    // firstRow is the first visible row. Moving above it scrolls the window up to
                    // the new slot.
                    if (GameCanvas.currentSlot < GameCanvas.firstRow) {
                        GameCanvas.firstRow = GameCanvas.currentSlot;
                    }
                    break;
                }
            }
        }
        else if (Display2.isKeyPressed(8) && GameCanvas.currentSlot < GameCanvas.inventory.length - 1) {
            byte slot = GameCanvas.currentSlot;
            byte next;
            while ((next = (byte) (slot + 1)) < GameCanvas.inventory.length) {
                if (GameCanvas.itemKinds[next] == 0) {
                    GameCanvas.currentSlot = next;
                    // With more than two slots the window shows three rows, firstRow to firstRow +
                    // 2. For example, firstRow 0 and slot 3 gives firstRow 1.
                    if (GameCanvas.inventory.length > 2 && GameCanvas.currentSlot > GameCanvas.firstRow + 2) {
                        GameCanvas.firstRow = (byte) (GameCanvas.currentSlot - 2);
                    }
                    break;
                }
                slot = next;
            }
        }
        else if (Display2.isKeyPressed(14) && GameCanvas.roundStep == STEP_CHOOSE_ITEM) {
            beginItem();
            Display2.clearPresses();
        }
        // The test keys work only when App.testMode is "Y" and App.testLocked is not.
        if (App.testMode.equals("Y") && !App.testLocked.equals("Y")) {
            handleTestKeys();
        }
    }

    // Test keys that finish all items (or the current one) with a fixed rating
    public static void handleTestKeys() {
        // Repeats the test-mode check, so callers other than handleItemChoice are gated too.
        if (App.testMode.equals("Y")) {
            // Key 10 finishes every item at 100 percent; cost 2200 with count 2, for example, pays
            // 4400.
            if (Display2.isKeyDown(10)) {
                GameCanvas.roundStep = 5;
                GameCanvas.waitingForKey = true;
                GameCanvas.challenge = -1;
                for (int i = 0; i < GameCanvas.inventory.length; ++i) {
                    GameCanvas.itemPercents[i] = 100;
                    GameCanvas.payouts[i] = GameCanvas.itemUnitCosts[GameCanvas.inventory[i]] * GameCanvas.counts[i] * GameCanvas.itemPercents[i] / 100;
                    GameCanvas.itemKinds[i] = ITEM_GOOD;
                }
            }
            else if (Display2.isKeyDown(0)) {
                GameCanvas.waitingForKey = true;
                GameCanvas.roundStep = 5;
                GameCanvas.challenge = -1;
                for (int j = 0; j < GameCanvas.inventory.length; ++j) {
                    GameCanvas.itemPercents[j] = 80;
                    GameCanvas.payouts[j] = GameCanvas.itemUnitCosts[GameCanvas.inventory[j]] * GameCanvas.counts[j] * GameCanvas.itemPercents[j] / 100;
                    GameCanvas.itemKinds[j] = ITEM_GOOD;
                }
            }
            else if (Display2.isKeyDown(11)) {
                GameCanvas.waitingForKey = true;
                GameCanvas.challenge = -1;
                GameCanvas.roundStep = 5;
                for (int k = 0; k < GameCanvas.inventory.length; ++k) {
                    GameCanvas.itemPercents[k] = 40;
                    GameCanvas.payouts[k] = GameCanvas.itemUnitCosts[GameCanvas.inventory[k]] * GameCanvas.counts[k] * GameCanvas.itemPercents[k] / 100;
                    GameCanvas.itemKinds[k] = ITEM_BAD;
                }
            }
            else if (Display2.isKeyDown(1)) {
                GameCanvas.promptShown = false;
                GameCanvas.challengeDone = false;
                GameCanvas.challengeStarted = false;
                GameCanvas.challenge = Renderer.BOARD;
                GameCanvas.roundStep = STEP_CRISIS;
                GameCanvas.itemPercents[GameCanvas.currentSlot] = 40;
                GameCanvas.payouts[GameCanvas.currentSlot] = GameCanvas.itemUnitCosts[GameCanvas.inventory[GameCanvas.currentSlot]] * GameCanvas.counts[GameCanvas.currentSlot] * GameCanvas.itemPercents[GameCanvas.currentSlot] / 100;
                GameCanvas.itemKinds[GameCanvas.currentSlot] = ITEM_BAD;
            }
            else if (Display2.isKeyDown(3)) {
                GameCanvas.roundStep = STEP_LOST;
                for (int l = 0; l < GameCanvas.inventory.length; ++l) {
                    GameCanvas.itemPercents[l] = 0;
                    GameCanvas.payouts[l] = GameCanvas.itemUnitCosts[GameCanvas.inventory[l]] * GameCanvas.counts[l] * GameCanvas.itemPercents[l] / 100;
                    GameCanvas.itemKinds[l] = ITEM_BAD;
                }
            }
        }
    }

    public static void paintRound(Graphics g) {
        // Only the item choice draws the full scene. Challenge and crisis draw their stage once
        // waitingForKey clears and the prompt is up, and the lost and scoring waits fall through
        // to paintOverlay.
        switch (GameCanvas.roundStep) {
            case STEP_CHOOSE_ITEM: {
                g.setColor(GameCanvas.background);
                g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
                int shift = 0;
                int expandRow = 0;
                int bLineY;
                // With more than two items the list is three rows tall and the scene shifts up one
                // row; itemRowHeight 17, for example, gives bLineY 54 and shift 17. A single item
                // gives bLineY 20 and adds 8 px through expandRow.
                if (GameCanvas.inventory.length > 2) {
                    bLineY = 3 + GameCanvas.itemRowHeight * 3;
                    shift = GameCanvas.itemRowHeight;
                }
                else {
                    if (GameCanvas.inventory.length == 1) {
                        expandRow = 4;
                    }
                    bLineY = 3 + GameCanvas.itemRowHeight * GameCanvas.inventory.length;
                }
                Display2.drawSprite(g, 91, 0, 0, bLineY + 5 - shift + expandRow * 2, 20);
                Display2.drawSprite(g, 73, 0, Display2.screenWidth >> 1, bLineY + 5 - shift + expandRow * 2, 20);
                paintPatientAndItems(g, 13, bLineY + 29 - shift + expandRow * 2);
                Display2.drawSprite(g, 62, 0, 0, bLineY + 120 - shift + expandRow * 2, 20);
                Display2.drawSprite(g, 72, 0, Display2.screenWidth >> 1, bLineY + 120 - shift + expandRow * 2, 20);
                Display2.drawSprite(g, 61, 0, 0, bLineY + 155 - shift + expandRow * 2, 20);
                Display2.drawSprite(g, 71, 0, Display2.screenWidth >> 1, bLineY + 155 - shift + expandRow * 2, 20);
                paintBar(g, 0, 0, Display2.screenWidth, bLineY + expandRow * 2);
                // The list starts expandRow px down, so a single item sits 4 px lower.
                drawRows(g, (Display2.screenWidth - GameCanvas.itemListWidth) / 2, expandRow, GameCanvas.itemListWidth, GameCanvas.itemRowHeight, GameCanvas.firstRow, GameCanvas.inventory, GameCanvas.inventory.length, GameCanvas.itemNames, GameCanvas.itemKinds, GameCanvas.currentSlot, true);
                drawMonitor(g);
                return;
            }
            case STEP_CHALLENGE: {
                // While waitingForKey, or before promptShown, this falls through to the overlay
                // instead of the stage view.
                if (!GameCanvas.waitingForKey && GameCanvas.promptShown) {
                    switch (GameCanvas.challenge) {
                        case CHALLENGE_PREPARE: {
                            Stages.paintStage0(g);
                            break;
                        }
                        case CHALLENGE_ANAESTHESIA: {
                            Stages.paintStage1(g);
                            break;
                        }
                        case CHALLENGE_SCRUB_IN: {
                            Stages.paintStage2(g);
                            break;
                        }
                        case CHALLENGE_MONITOR: {
                            Stages.paintStage3(g);
                            break;
                        }
                        case CHALLENGE_RETRACT: {
                            Stages.paintStage4(g);
                            break;
                        }
                        case CHALLENGE_INCISION: {
                            Stages.paintStage5(g);
                            break;
                        }
                        case CHALLENGE_CLAMP: {
                            Stages.paintStage6(g);
                            break;
                        }
                        case CHALLENGE_SUTURE: {
                            Stages.paintStage7(g);
                            break;
                        }
                    }
                    return;
                }
                break;
            }
            // STEP_ADVANCE lasts one tick and draws nothing.
            case STEP_ADVANCE: {
                return;
            }
            case STEP_CRISIS: {
                if (!GameCanvas.waitingForKey && GameCanvas.promptShown) {
                    Stages.paintSummary(g);
                    return;
                }
                break;
            }
            // The lost and scoring waits always draw the overlay.
            case STEP_LOST:
            case 5: {
                break;
            }
            default: {
                return;
            }
        }
        paintOverlay(g);
    }

    public static void paintBar(Graphics g, int x, int y, int w, int h) {
        // Draws the top bar and then 6 px of trim lines below height h, the same trim that
        // drawHeader draws.
        Widgets.fillGradient(g, x, y, w, h, 6121078, 4812645, (byte)1);
        Widgets.fillGradient(g, x, h, Display2.screenWidth, 2, 9610948, 7846057, (byte)1);
        g.setColor(6384522);
        g.fillRect(0, h + 2, Display2.screenWidth, 2);
        g.setColor(2896472);
        g.fillRect(0, h + 4, Display2.screenWidth, 1);
        g.setColor(2963582);
        g.fillRect(0, h + 5, Display2.screenWidth, 1);
    }

    public static void paintPatientAndItems(Graphics g, int x, int y) {
        drawPatient(g, x, y);
        int z = 0;
        // layoutMode 1 shifts every offset lookup by two columns.
        if (GameCanvas.layoutMode == 1) {
            z = 2;
        }
        if (GameCanvas.anyResolved) {
            for (int i = 0; i < GameCanvas.orderedSlots.length; ++i) {
                if (GameCanvas.orderedSlots[i] != -1) {
                    // Each resolved layout row draws its main sprite and, when column 6 is not -1,
                    // a second sprite.
                    Display2.drawSprite(g, GameCanvas.layoutTable[GameCanvas.orderedSlots[i]][1], 0, x + GameCanvas.layoutTable[GameCanvas.orderedSlots[i]][2 + z], y + GameCanvas.layoutTable[GameCanvas.orderedSlots[i]][3 + z], 20);
                    if (GameCanvas.layoutTable[GameCanvas.orderedSlots[i]][6] != -1) {
                        Display2.drawSprite(g, GameCanvas.layoutTable[GameCanvas.orderedSlots[i]][6], 0, x + GameCanvas.layoutTable[GameCanvas.orderedSlots[i]][7 + z], y + GameCanvas.layoutTable[GameCanvas.orderedSlots[i]][8 + z], 20);
                    }
                }
            }
        }
        // The current item is drawn last, over the layout, with its id as the frame of slot 98.
        Display2.drawSprite(g, 98, GameCanvas.inventory[GameCanvas.currentSlot], x + GameCanvas.itemOffsets[GameCanvas.inventory[GameCanvas.currentSlot]][0 + z], y + GameCanvas.itemOffsets[GameCanvas.inventory[GameCanvas.currentSlot]][1 + z], 20);
    }

    public static void sortOrder() {
        // Both arrays are reset each time, so the result reflects only the current itemKinds.
        for (byte i = 0; i < GameCanvas.layoutTable.length; ++i) {
            GameCanvas.orderedSlots[i] = -1;
            GameCanvas.drawOrder[i] = -1;
        }
        for (byte j = 0; j < GameCanvas.inventory.length; ++j) {
            if (GameCanvas.itemKinds[j] != 0) {
                // Item 0 fills layout rows 0 and 1, and item k above 0 fills row k - 1.
                if (GameCanvas.inventory[j] == 0) {
                    GameCanvas.orderedSlots[0] = 0;
                    GameCanvas.drawOrder[0] = (byte)GameCanvas.layoutTable[0][0];
                    GameCanvas.orderedSlots[1] = 1;
                    GameCanvas.drawOrder[1] = (byte)GameCanvas.layoutTable[1][0];
                }
                else {
                    GameCanvas.orderedSlots[GameCanvas.inventory[j] - 1] = (byte)(GameCanvas.inventory[j] - 1);
                    GameCanvas.drawOrder[GameCanvas.inventory[j] - 1] = (byte)GameCanvas.layoutTable[GameCanvas.inventory[j] - 1][0];
                }
                GameCanvas.anyResolved = true;
            }
        }
        // Insertion sort of the slots by their draw order
        for (int k = 1; k < GameCanvas.orderedSlots.length; ++k) {
            final byte slot = GameCanvas.orderedSlots[k];
            final byte key = GameCanvas.drawOrder[k];
            int l;
            // The comparison is strict, so equal keys keep their order. Unused -1 entries sort to
            // the front, and paintPatientAndItems skips them.
            for (l = k - 1; l >= 0 && GameCanvas.drawOrder[l] > key; --l) {
                GameCanvas.drawOrder[l + 1] = GameCanvas.drawOrder[l];
                GameCanvas.orderedSlots[l + 1] = GameCanvas.orderedSlots[l];
            }
            GameCanvas.drawOrder[l + 1] = key;
            GameCanvas.orderedSlots[l + 1] = slot;
        }
    }

    public static void computeLimits() {
        GameCanvas.stepRange = (190 - GameCanvas.baseRate) / 2;
        GameCanvas.stepRange *= 3;
        // Divides by the current item's step count, so an item with an empty step list throws
        // ArithmeticException. Each operation truncates: baseRate 70 gives (120 / 2) * 3 = 180,
        // and 4 steps gives 45.
        GameCanvas.stepRange /= GameCanvas.actionSteps[GameCanvas.inventory[GameCanvas.currentSlot]].length;
        // The item's itemRisks entry is a percentage. A risk of 20 gives 190 * 80 / 100 - 5 = 147.
        GameCanvas.crisisThreshold = 190 * (100 - GameCanvas.itemRisks[GameCanvas.inventory[GameCanvas.currentSlot]]) / 100 - 5;
    }

    public static void beginItem() {
        // Stays busy while the item is prepared. paintOverlay treats a busy Widgets as the zone
        // view, so the panel zone is shown until this clears.
        Widgets.busy = true;
        Widgets.setLoading(1);
        // Only a slot whose kind is 0 starts an action. The first step value becomes the stage
        // shown in paintRound case 1.
        if (GameCanvas.itemKinds[GameCanvas.currentSlot] == 0) {
            GameCanvas.stepIndex = 0;
            GameCanvas.challenge = GameCanvas.actionSteps[GameCanvas.inventory[GameCanvas.currentSlot]][GameCanvas.stepIndex];
            GameCanvas.roundStep = STEP_CHALLENGE;
            Widgets.setSoftKeys(-1, -1);
            // Must run before setupTrack, which receives the stepRange computed here.
            computeLimits();
            setupTrack(getHeartRate(), getClock(), (byte)2, GameCanvas.stepRange);
            GameCanvas.promptShown = false;
            GameCanvas.challengeStarted = false;
        }
        Widgets.refresh();
        Widgets.busy = false;
        Display2.clearPresses();
    }

    public static void skipToNext() {
        // Searches forward for an unresolved slot first, then backward. If every other slot is
        // resolved, currentSlot stays.
        boolean found = false;
        byte from = GameCanvas.currentSlot;
        byte next;
        while ((next = (byte) (from + 1)) < GameCanvas.inventory.length) {
            if (GameCanvas.itemKinds[next] == 0) {
                GameCanvas.currentSlot = next;
                // A forward move scrolls the list so that the new slot is the third visible row.
                if (GameCanvas.inventory.length > 2 && GameCanvas.currentSlot > GameCanvas.firstRow + 2) {
                    GameCanvas.firstRow = (byte) (GameCanvas.currentSlot - 2);
                }
                found = true;
                break;
            }
            from = next;
        }
        if (!found) {
            byte prev;
            for (byte slot = GameCanvas.currentSlot; (prev = (byte) (slot - 1)) > -1; slot = prev) {
                if (GameCanvas.itemKinds[prev] == 0) {
                    GameCanvas.currentSlot = prev;
                    if (GameCanvas.currentSlot < GameCanvas.firstRow) {
                        GameCanvas.firstRow = GameCanvas.currentSlot;
                    }
                    break;
                }
            }
        }
    }

    public static void paintPanel(Graphics g, boolean showZone) {
        // Nothing is drawn unless the checksum matches
        if (GameCanvas.expectedChecksum != hashString(GameCanvas.strings[19]) - GameCanvas.checkSeed) {
            return;
        }
        Widgets.fillGradient(g, 0, 0, Display2.screenWidth, GameCanvas.offsetY, 6121078, 4812645, (byte) 1);
        // The zone view always uses mode 0, whatever the zone.
        byte effectiveMode = showZone ? 0 : getZone();
        switch (effectiveMode) {
            case 0: {
                // The band gradient follows the zone, and zones 2 and 3 share one gradient and one
                // set of line colours.
                Widgets.fillGradient(g, 0, GameCanvas.offsetY, Display2.screenWidth, GameCanvas.bandHeight, 5730665, 4422236, (byte) 1);
                break;
            }
            case 1: {
                Widgets.fillGradient(g, 0, GameCanvas.offsetY, Display2.screenWidth, GameCanvas.bandHeight, 8349793, 7172437, (byte) 1);
                break;
            }
            case 2:
            case 3: {
                Widgets.fillGradient(g, 0, GameCanvas.offsetY, Display2.screenWidth, GameCanvas.bandHeight, 10246490, 9134159, (byte)1);
                break;
            }
        }
        // The area below the band gets the bar gradient down to the bottom.
        Widgets.fillGradient(g, 0, GameCanvas.offsetY + GameCanvas.bandHeight, Display2.screenWidth, Display2.screenHeight - GameCanvas.offsetY - GameCanvas.bandHeight, 6121078, 4812645, (byte)1);
        g.setColor(0);
        g.fillRect(0, GameCanvas.offsetY + 3, Display2.screenWidth, 1);
        g.fillRect(0, GameCanvas.bandBottom - 1, Display2.screenWidth, 1);
        g.setColor(9149900);
        g.fillRect(0, GameCanvas.offsetY, Display2.screenWidth, 1);
        g.fillRect(0, GameCanvas.bandBottom - 2, Display2.screenWidth, 1);
        // A zone outside 0..3 leaves the previous colour, 9149900, in effect for these
        // lines.
        switch (effectiveMode) {
            case 0: {
                g.setColor(7778685);
                break;
            }
            case 1: {
                g.setColor(14600542);
                break;
            }
            case 2:
            case 3: {
                g.setColor(16733511);
                break;
            }
        }
        g.fillRect(0, GameCanvas.offsetY + 2, Display2.screenWidth, 1);
        g.fillRect(0, GameCanvas.bandBottom - 4, Display2.screenWidth, 1);
        switch (effectiveMode) {
            case 0: {
                g.setColor(6919053);
                break;
            }
            case 1: {
                g.setColor(9997177);
                break;
            }
            case 2:
            case 3: {
                g.setColor(12739406);
                break;
            }
        }
        // Two row lines split the band into three rows, and six column lines split it into seven
        // columns.
        g.fillRect(0, GameCanvas.offsetY + (GameCanvas.rowSpacing - 0), Display2.screenWidth, 1);
        g.fillRect(0, GameCanvas.offsetY + 2 * (GameCanvas.rowSpacing - 0), Display2.screenWidth, 1);
        g.fillRect(GameCanvas.columnGap, GameCanvas.offsetY + 3, 1, GameCanvas.bandHeight - 5);
        g.fillRect(2 * GameCanvas.columnGap, GameCanvas.offsetY + 3, 1, GameCanvas.bandHeight - 5);
        g.fillRect(3 * GameCanvas.columnGap, GameCanvas.offsetY + 3, 1, GameCanvas.bandHeight - 5);
        g.fillRect(4 * GameCanvas.columnGap, GameCanvas.offsetY + 3, 1, GameCanvas.bandHeight - 5);
        g.fillRect(5 * GameCanvas.columnGap, GameCanvas.offsetY + 3, 1, GameCanvas.bandHeight - 5);
        g.fillRect(6 * GameCanvas.columnGap, GameCanvas.offsetY + 3, 1, GameCanvas.bandHeight - 5);
        g.setColor(14287365);
        g.fillRect(0, Display2.screenHeight - 6, Display2.screenWidth, 2);
    }

    public static void paintOverlay(Graphics g) {
        // The zone view is shown on screen 7 before promptShown, on any other screen before
        // Widgets is ready, or while Widgets is busy.
        boolean isZoneView = (!GameCanvas.promptShown && Widgets.screenId == 7) || (!Widgets.resolved && Widgets.screenId != 7) || Widgets.busy;
        // The lost and scoring waits never show the zone view.
        paintPanel(g, isZoneView && GameCanvas.roundStep != STEP_LOST && GameCanvas.roundStep != 5);
        if (GameCanvas.roundStep == STEP_LOST) {
            Widgets.setSoftKeys(-1, -1);
            // Text 38 with a 2 px bar above and below, centred on the first row of the band.
            g.fillRect((Display2.screenWidth - Display2.textWidth(6, 38)) >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing - (Display2.fontHeight(6) >> 1) - 3, Display2.textWidth(6, 38), 2);
            g.fillRect((Display2.screenWidth - Display2.textWidth(6, 38)) >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing + (Display2.fontHeight(6) >> 1) + 1, Display2.textWidth(6, 38), 2);
            Display2.drawTextById(g, 6, 38, Display2.screenWidth >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing, 514);
            drawThreeChars(g, '0', -1, -1, '5', 0, 93, '0', -1, Display2.screenWidth >> 1, GameCanvas.hintY);
        }
        else if (GameCanvas.roundStep == 5) {
            Widgets.setSoftKeys(-1, -1);
            g.fillRect((Display2.screenWidth - Display2.textWidth(7, 96)) >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing - (Display2.fontHeight(7) >> 1) - 2, Display2.textWidth(7, 96), 2);
            g.fillRect((Display2.screenWidth - Display2.textWidth(7, 96)) >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing + (Display2.fontHeight(7) >> 1) + 2, Display2.textWidth(7, 96), 2);
            Display2.drawTextById(g, 7, 96, Display2.screenWidth >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing, 514);
            drawThreeChars(g, '0', -1, -1, '5', 0, 93, '0', -1, Display2.screenWidth >> 1, GameCanvas.hintY);
        }
        else if ((GameCanvas.promptShown || Widgets.screenId != 7) && (Widgets.resolved || Widgets.screenId == 7) && !Widgets.busy) {
            // challenge indexes challengeTitles. A value of -1, as set by the test keys, or any
            // value past the end draws no overlay text.
            if (GameCanvas.challenge < 0 || GameCanvas.challenge >= GameCanvas.challengeTitles.length) {
                return;
            }
            Widgets.setSoftKeys(-1, -1);
            g.fillRect(1 + ((Display2.screenWidth - Display2.textWidth(7, GameCanvas.challengeTitles[GameCanvas.challenge])) >> 1), GameCanvas.offsetY + GameCanvas.rowSpacing - (Display2.fontHeight(6) >> 1) - 4, Display2.textWidth(7, GameCanvas.challengeTitles[GameCanvas.challenge]), 2);
            g.fillRect(1 + ((Display2.screenWidth - Display2.textWidth(7, GameCanvas.challengeTitles[GameCanvas.challenge])) >> 1), GameCanvas.offsetY + GameCanvas.rowSpacing + (Display2.fontHeight(6) >> 1) + 3, Display2.textWidth(7, GameCanvas.challengeTitles[GameCanvas.challenge]), 2);
            Display2.drawTextById(g, 7, GameCanvas.challengeTitles[GameCanvas.challenge], Display2.screenWidth >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing, 514);
            // The small wave sits on the second row line of the band.
            drawWave(g, GameCanvas.offsetY + 2 * (GameCanvas.rowSpacing - 0) - 2, GameCanvas.overlayWaveX);
            paintPrompt(g);
        }
        else {
            Widgets.setSoftKeys(-1, -1);
            // Fallback title: text 95, shown while the prompt is not ready or Widgets is busy.
            g.fillRect((Display2.screenWidth - Display2.textWidth(7, 95)) >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing - (Display2.fontHeight(7) >> 1) - 3, Display2.textWidth(7, 95), 2);
            g.fillRect((Display2.screenWidth - Display2.textWidth(7, 95)) >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing + (Display2.fontHeight(7) >> 1) + 1, Display2.textWidth(7, 95), 2);
            Display2.drawTextById(g, 7, 95, Display2.screenWidth >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing, 514);
        }
    }

    public static void paintPrompt(Graphics g) {
        // Read again on every paint, before drawKeyHints uses it.
        GameCanvas.keyCellWidth = (short)Display2.frameWidth(23);
        drawKeyHints(g, GameCanvas.challenge, GameCanvas.keysY);
        for (int i = 0; i < Widgets.promptLines.size(); ++i) {
            // Lines are spaced by the font height plus the extra gap held in lineGap.
            Display2.drawText(g, 6, (String)Widgets.promptLines.elementAt(i), Display2.screenWidth >> 1, GameCanvas.listY + i * (Display2.fontHeight(6) + GameCanvas.lineGap), 514);
        }
        // The hint row shows key '5' beside text 93.
        drawThreeChars(g, '0', -1, -1, '5', 0, 93, '0', -1, Display2.screenWidth >> 1, GameCanvas.hintY);
    }

    /**
     * Lays out the key-cell hints for the given challenge mode on row y. The index argument of
     * each drawCheckedChar picks that key's frame of sprite 23.
     */
    public static int drawKeyHints(Graphics g, byte mode, int y) {
        keyCellWidth = (short) Display2.frameWidth(23);
        int x = 0;
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Challenges 0 to 3 show only the '5' key, at the centre.
                drawCheckedChar(g, true, '5', 0, 0, Display2.screenWidth >> 1, y);
                break;
            case 4:
                // Two cells are centred around the middle. With keyCellWidth 24 and width 176, x is
                // 56 and the glyphs sit at 80 and 104.
                x = (Display2.screenWidth >> 1) - (keyCellWidth + keyCellWidth / 3);
                drawCheckedChar(g, true, '4', 2, 0, x + keyCellWidth, y);
                drawCheckedChar(g, true, '6', 1, 0, x + 2 * keyCellWidth, y);
                break;
            case 5:
            case Renderer.BOARD:
                // Three cells: with keyCellWidth 24 and width 176, x is 40 and the glyphs sit at
                // 64, 88 and 112.
                x = (Display2.screenWidth >> 1) - 2 * keyCellWidth;
                drawCheckedChar(g, true, '4', 2, 0, x + keyCellWidth, y);
                drawCheckedChar(g, true, '5', 0, 0, x + 2 * keyCellWidth, y);
                drawCheckedChar(g, true, '6', 1, 0, x + 3 * keyCellWidth, y);
                break;
            case 6:
            case 7:
                // Four cells from x: with keyCellWidth 24 and width 176, x is 48 and the glyphs
                // sit at 48, 72, 96 and 120.
                x = (Display2.screenWidth >> 1) - (2 * keyCellWidth - keyCellWidth / 3);
                drawCheckedChar(g, true, '2', 4, 0, x, y);
                drawCheckedChar(g, true, '8', 3, 0, x + keyCellWidth, y);
                drawCheckedChar(g, true, '4', 2, 0, x + 2 * keyCellWidth, y);
                drawCheckedChar(g, true, '6', 1, 0, x + 3 * keyCellWidth, y);
                break;
            default:
                break;
        }
        // Returns the left x used, which is 0 for the single-key modes.
        return x;
    }

    public static void loadScreen(byte mode, int variant) {
        screenMode = mode;
        // screenMode must be set before this call, because the resource loader branches on it.
        loadScreenResources();
        // Cleared first so that a mode other than 0 or 1 leaves no frames and skips loadScript.
        currentFrames = null;
        switch (mode) {
            case 0:
                // Frames are chosen per case id.
                currentFrames = Frames.primaryFrames[getCaseId()];
                break;
            case 1:
                currentFrames = Frames.secondaryFrames[getCaseId()];
                break;
        }
        if (null != currentFrames) {
            loadScript(currentFrames, variant);
        }
    }

    public static void loadScreenResources() {
        // Screen 0 swaps images 92 and 93 for 94 and 95 before the shared loads, and screen 1 does
        // the reverse after them.
        if (0 == screenMode) {
            Display2.releaseImage(92);
            Display2.releaseImage(93);
            System.gc();
            Display2.loadImage(94, 808);
            Display2.loadSpriteGrid(95, 809, 0, 2, 7);
        }
        Display2.loadSpriteGrid(23, 508, 0, 5, 3);
        Display2.loadSpriteStrip(86, 801, 0, 11);
        // The palette set here recolours the second load of resource 801, so slot 87 differs from
        // slot 86.
        Display2.preparePalette();
        Display2.applyPalette(badIconColorsFrom, badIconColorsTo);
        Display2.loadSpriteStrip(87, 801, 1, 11);
        Display2.loadSpriteStrip(90, 804, 0, 2);
        Display2.loadSpriteStrip(85, 806, 0, 2);
        Display2.loadSpriteStrip(89, 803, 0, 2);
        Display2.loadImage(88, 802);
        if (1 == screenMode) {
            Display2.releaseImage(94);
            Display2.releaseImage(95);
            System.gc();
            Display2.loadImage(92, 807);
            Display2.mirrorImage(93, 92);
        }
    }

    public static void releaseResources() {
        // Frees the round and screen images and also drops currentFrames, so the next loadScreen
        // has to choose the frames again.
        Display2.releaseImage(62);
        Display2.releaseImage(72);
        Display2.releaseImage(21);
        Display2.releaseImage(61);
        Display2.releaseImage(71);
        Display2.releaseImage(90);
        Display2.releaseImage(89);
        Display2.releaseImage(85);
        Display2.releaseImage(86);
        Display2.releaseImage(88);
        Display2.releaseImage(92);
        Display2.releaseImage(93);
        Display2.releaseImage(87);
        currentFrames = null;
    }

    public static boolean update(long ms) {
        // Screens 0 and 1 animate the avatar and step the script on each call. Any other
        // screenMode only updates the soft keys.
        switch (screenMode) {
            case 0:
                animatePatient(ms);
                // Returns true once the script is finished, with scriptResult holding the result
                // code. False means the screen keeps running.
                if (step()) {
                    switch (finishCode) {
                        case -1:
                            scriptResult = 1;
                            return true;
                        case 1:
                            scriptResult = 0;
                            return true;
                        // Other finish codes return true but leave scriptResult as it was, so
                        // handleInput acts on the value it already held.
                        default:
                            return true;
                    }
                } else if (pageDone) {
                    scrolledToEnd = false;
                }
                break;
            case 1:
                animatePatient(ms);
                if (step()) {
                    scrolledToEnd = false;
                    switch (finishCode) {
                        case -1:
                            scriptResult = 6;
                            // The remainder may be negative, so abs maps it to 0 or 1, giving an
                            // even chance. On that branch the screen reloads as variant 10, and
                            // scriptResult -1 replaces the result code.
                            if (roundResult == 1 && Math.abs(Widgets.random.nextInt() % 2) == 0) {
                                scriptResult = -1;
                                loadScreen((byte) 1, 10);
                                if (Math.abs(Widgets.random.nextInt() % 2) == 0) {
                                    verdict = 0;
                                } else {
                                    verdict = 1;
                                }
                            }
                            return true;
                        case 1:
                            scriptResult = 3;
                            return true;
                        case 2:
                            scriptResult = 4;
                            return true;
                        case 3:
                            scriptResult = 5;
                            return true;
                        default:
                            return true;
                    }
                } else if (2 != pageType && 0 == panel) {
                    byte[] ids;
                    byte[] kinds;
                    // Case 6 expands each of the first two slots into three ids that share its
                    // kind: the first slot's item with 4 and 6, the second's with 5 and 3. Any
                    // further entries stay 0 with kind 0, which applyTransitions leaves unchanged.
                    if (getCaseId() == 6) {
                        ids = new byte[3 * inventory.length];
                        kinds = new byte[3 * inventory.length];
                        ids[0] = inventory[0];
                        kinds[0] = itemKinds[0];
                        ids[1] = 4;
                        kinds[1] = itemKinds[0];
                        ids[2] = 6;
                        kinds[2] = itemKinds[0];
                        if (inventory.length > 1) {
                            ids[3] = inventory[1];
                            kinds[3] = itemKinds[1];
                            ids[4] = 5;
                            kinds[4] = itemKinds[1];
                            ids[5] = 3;
                            kinds[5] = itemKinds[1];
                        }
                    } else if (getCaseId() == 9 && (0 != readResult(5) || 0 != readResult(1))) {
                        // swap kinds 7 and 8 for the first two slots; every other kind stays
                        kinds = new byte[inventory.length];
                        System.arraycopy(itemKinds, 0, kinds, 0, kinds.length);
                        byte index = 0;
                        while (index < 2) {
                            if (ITEM_BAD == itemKinds[index]) {
                                kinds[index] = ITEM_GOOD;
                            } else if (ITEM_GOOD == itemKinds[index]) {
                                kinds[index] = ITEM_BAD;
                            }
                            index = (byte) (index + 1);
                        }
                        ids = inventory;
                    } else {
                        ids = inventory;
                        kinds = itemKinds;
                    }
                    applyTransitions(ids, kinds);
                    switch (roundResult) {
                        case 0:
                            setPatientPose((byte) 1);
                            break;
                        case 1:
                            setPatientPose((byte) 2);
                            break;
                    }
                    panel = -1;
                } else if (pageDone) {
                    scrolledToEnd = false;
                }
                break;
        }
        // Soft-key set and scrolling both depend on pageType. Scrolling applies only to the text
        // view, pageType 0.
        if (pageType == 2) {
            Widgets.setSoftKeys(-1, 1);
        } else {
            Widgets.setSoftKeys(-1, 4);
        }
        if (pageType == 0) {
            updateScroll();
        }
        return false;
    }

    public static void updateScroll() {
        // scrollLine stays within 0 to lineCount - visibleLines. Reaching the bottom sets
        // scrolledToEnd, which marks the text as fully scrolled.
        if (Display2.isKeyDown(1) && scrollLine < lineCount - visibleLines) {
            scrollLine = (byte) (scrollLine + 1);
            if (scrollLine == lineCount - visibleLines) {
                scrolledToEnd = true;
            }
        }
        if (Display2.isKeyDown(0) && scrollLine > 0) {
            scrollLine = (byte) (scrollLine - 1);
        }
        // Key 14 clears the end mark.
        if (Display2.isKeyDown(14)) {
            scrolledToEnd = false;
        }
    }

    public static void drawScriptScreen(Graphics g) {
        g.setColor(7705512);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        // A header band 17 px high, then sprites 96 and 97 side by side at y 23.
        drawHeader(g, 5735803, 17);
        Display2.drawSprite(g, 96, 0, 0, 23, 20);
        Display2.drawSprite(g, 97, 0, Display2.frameWidth(96), 23, 20);
        // With screenMode 1 and pageType 2, only the panel is drawn. Any other screenMode returns
        // before the panel.
        switch (screenMode) {
            case 0:
                drawPatient(g, 0, 30);
                break;
            case 1:
                if (pageType != 2) {
                    drawPatient(g, 0, 30);
                    // The result list goes to x 133, y 28, 37 px wide.
                    drawResultList(g, 133, 28, 37);
                    break;
                }
                break;
            default:
                return;
        }
        drawPanel(g);
    }

    public static void drawPanel(Graphics g) {
        // margin 2 leaves 2 px on each side of every panel.
        margin = 2;
        switch (pageType) {
            case 0:
                listHeight = 50;
                // For example, width 176 gives 176 - 4 - 16 = 156.
                textPanelWidth = Display2.screenWidth - 2 * margin - 16;
                panelBorderColor = 10151893;
                // Speaker 0 uses one colour pair and frame mode 2, and other speakers use the
                // other pair and mode 1.
                if (0 == speaker) {
                    panelTopColor = 5735803;
                    panelBottomColor = 6593676;
                    panelMode = 2;
                } else {
                    panelTopColor = 6384522;
                    panelBottomColor = 7242396;
                    panelMode = 1;
                }
                drawSeparators(g, 142, 5735803);
                drawFrame(g, margin, Display2.screenHeight - listHeight - margin - 5, textPanelWidth, listHeight, panelMode, (byte) 2, panelTopColor, panelBottomColor, 1, panelBorderColor, panelBottomColor);
                // The text starts 5 px in, is wrapped 20 px narrower than the panel and gets three
                // leading spaces.
                drawWrappedText(g, 5, Display2.screenHeight - listHeight - margin - 5, margin, textPanelWidth - 20, listHeight, label, 3, 6);
                if (lineCount > visibleLines) {
                    // Over a 46 px track, 7 lines with 3 visible give a 19 px thumb, and
                    // scrollLine 2 puts it 13 px down.
                    thumbLength = (listHeight - 4) * visibleLines / lineCount;
                    thumbOffset = (listHeight - 4) * scrollLine / lineCount;
                    drawScrollBar(g, margin + textPanelWidth - 6, Display2.screenHeight - listHeight - margin - 3, 4, listHeight - 4);
                    // Once the text is fully read, or while pageDone, the '5' prompt replaces the
                    // '8' hint. The variant-1 frame shows while the key is down.
                    if (scrolledToEnd || pageDone) {
                        if (Display2.isKeyDown(4)) {
                            drawOptionalChar(g, true, '5', 0, 1, 472, 593);
                            return;
                        } else {
                            drawOptionalChar(g, true, '5', 0, 0, 472, 593);
                            return;
                        }
                    } else if (Display2.isKeyDown(8)) {
                        drawOptionalChar(g, true, '8', 3, 1, 472, 593);
                        return;
                    } else {
                        drawOptionalChar(g, true, '8', 3, 0, 472, 593);
                        return;
                    }
                } else if (Display2.isKeyDown(5)) {
                    drawOptionalChar(g, true, '5', 0, 1, 472, 593);
                    return;
                } else {
                    drawOptionalChar(g, true, '5', 0, 0, 472, 593);
                    return;
                }
            case 1:
                if (0 == screenMode) {
                    drawSummary(g);
                }
                // The separator drops 19 px for each row short of three. With choiceCount = 1 it
                // sits at 173, matching the single-row layout below.
                if (choiceCount >= 3) {
                    drawSeparators(g, 135, 5735803);
                } else {
                    drawSeparators(g, 135 + 19 * (3 - choiceCount), 5735803);
                }
                // Each choice row is 21 px high. One choice leaves a 2 px gap at the bottom, more
                // choices 1 px.
                listHeight = 21 * choiceCount;
                int extra = 1;
                if (choiceCount == 1) {
                    extra = 2;
                }
                // The list is drawn with cursor as the selected row and without icons.
                drawRows(g, margin, Display2.screenHeight - listHeight - margin - extra, Display2.screenWidth - margin * 2 - 15, 21, 0, null, choiceCount, choiceLabels, null, cursor, false);
                return;
            case 2:
                switch (panel) {
                    case 0:
                        drawPatientPanel(g, 12, 8, 164, 158, 10927799);
                        break;
                    case 1:
                        drawStatus(g);
                        break;
                    case 2:
                        drawChart(g, 12, 8, 164, 158);
                        break;
                }

                drawSeparators(g, 173, 5735803);
                listHeight = 21;
                // The wait text is shown as a single row, its text id taken straight from waitText.
                drawRows(g, margin, Display2.screenHeight - listHeight - margin - 2, Display2.screenWidth - margin * 2 - 15, 21, 0, null, 1, new short[]{waitText}, null, (byte) 0, false);
                return;
        }
    }

    /**
     * Draws up to three list rows from first, each h + 1 px apart, and marks the selected row with
     * a red double line.
     */
    public static void drawRows(Graphics g, int x, int y, int w, int h, int first, byte[] labelIds, int count, short[] values, byte[] marks, byte selected, boolean showMarks) {
        int row = 0;
        // draw nothing unless the string table check value matches
        if (checksum2 != hashString(strings[2]) - checkSeed) {
            return;
        }
        // At most three rows from first are drawn, and never past count.
        for (int index = first; index < first + 3 && index <= count - 1; ++index) {
            category = 0;
            // With showMarks, rowIcon starts as the label id, and a positive mark replaces it.
            if (showMarks && labelIds != null) {
                rowIcon = labelIds[index];
            }
            if (marks != null && marks[index] > 0) {
                category = 2;
                if (showMarks) {
                    rowIcon = marks[index];
                }
            } else if (index == selected) {
                category = 1;
            }
            Widgets.drawRowBackground(g, x, y + row * (h + 1), w, h, category);
            int offset = h >> 1;
            if (showMarks) {
                Display2.drawSprite(g, 86, rowIcon, x + 2, y + row * (h + 1) + offset, 6);
            }
            if (labelIds == null) {
                // Without labelIds, values is indexed by row; with them, by the label id, as
                // itemNames is by item id.
                Display2.drawTextById(g, 6, values[index], x + 22, y + row * (h + 1) + offset, 512);
            } else {
                Display2.drawTextById(g, 6, values[labelIds[index]], x + 22, y + row * (h + 1) + offset, 512);
            }
            ++row;
        }
        g.setColor(16711680);
        // For example, h 21 with the selected row one below first puts the two lines at y + 40 and
        // y + 39.
        int sep = selected - first;
        g.drawLine(x + 1, y + (sep + 1) * h + sep - 3, w + x - 2, y + (sep + 1) * h + sep - 3);
        g.drawLine(x + 1, y + (sep + 1) * h + sep - 4, w + x - 2, y + (sep + 1) * h + sep - 4);
        // Scroll arrows show only with more than three rows: up when first is above 0, down when
        // rows remain past the window.
        if (count > 3) {
            if (first > 0) {
                Display2.drawSprite(g, 90, 0, Display2.screenWidth - x - 2, y + 2, 24);
            }
            if (first + 2 < count - 1) {
                Display2.drawSprite(g, 90, 1, Display2.screenWidth - x - 2, y + (2 * h + 4), 24);
            }
        }
    }

    public static void drawWrappedText(Graphics g, int x, int y, int gap, int width, int areaHeight, String text, int padCount, int font) {
        byte pass = 0;
        // Each pass prepends one space, so padCount 3 gives three.
        while (pass < padCount) {

            text = new StringBuffer().append(" ").append(text).toString();
            pass = (byte) (pass + 1);
        }
        Vector lines = Display2.wrapText(null, font, width, text, false);
        lineCount = (byte) lines.size();
        // For example, areaHeight 50, a 14 px font and gap 2 give 3 lines.
        visibleLines = (byte) (areaHeight / (Display2.fontHeight(font) + gap));
        // Drawing starts at the scroll position scrollLine. Indices past the last line are skipped,
        // so short text leaves blank rows.
        for (int line = scrollLine; line < scrollLine + visibleLines; ++line) {
            if (line >= lineCount) continue;
            Display2.drawText(g, font, (String) lines.elementAt(line), x, y + 2 * gap + (line - scrollLine) * Display2.fontHeight(font), 0);
        }
    }

    public static void drawScrollBar(Graphics g, int x, int y, int w, int h) {
        g.setColor(0);
        g.fillRect(x, y, w, h);
        g.setColor(16777215);
        // At the last scroll position the thumb is forced flush with the bottom, since the two
        // rounded-down divisions can leave a gap. With h = 46, lineCount 7, visibleLines 3 and
        // scrollLine 4: thumbLength 19, thumbOffset 26, ending at 45, so thumbOffset becomes 27.
        if (scrollLine == lineCount - visibleLines) {
            thumbOffset = h - thumbLength;
        }
        g.fillRect(x, y + thumbOffset, w, thumbLength);
    }

    public static void drawHeader(Graphics g, int color, int h) {
        // The same bar as paintBar, with h as the bar height and color as the first trim line.
        Widgets.fillGradient(g, 0, 0, Display2.screenWidth, h, 6121078, 4812645, (byte) 1);
        // Config 15 shows titleText directly; every other config looks up text by the id in
        // caseTitle.
        if (15 == getCaseId()) {
            Display2.drawText(g, 7, titleText, Display2.screenWidth >> 1, 0, 2);
        } else {
            Display2.drawTextById(g, 7, caseTitle, Display2.screenWidth >> 1, 0, 2);
        }

        Widgets.fillGradient(g, 0, h, Display2.screenWidth, 2, 9610948, 7846057, (byte) 1);
        g.setColor(color);
        g.fillRect(0, h + 2, Display2.screenWidth, 2);
        g.setColor(2896472);
        g.fillRect(0, h + 4, Display2.screenWidth, 1);
        g.setColor(2963582);
        g.fillRect(0, h + 5, Display2.screenWidth, 1);
    }

    public static void drawSeparators(Graphics g, int y, int color) {
        // For example, y 135 gives lines at 135 and 136, a 2 px band at 137, a gradient at 139 and
        // the fill from 141 to the bottom.
        g.setColor(2963582);
        g.fillRect(0, y++, Display2.screenWidth, 1);
        g.setColor(2896472);
        g.fillRect(0, y++, Display2.screenWidth, 1);
        g.setColor(color);
        g.fillRect(0, y, Display2.screenWidth, 2);
        y += 2;
        Widgets.fillGradient(g, 0, y, Display2.screenWidth, 2, 9610948, 7846057, (byte) 1);
        y += 2;
        Widgets.fillGradient(g, 0, y, Display2.screenWidth, Display2.screenHeight - y, 6121078, 4812645, (byte) 1);
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h, byte mode, byte style, int colorA, int colorB, int inset, int borderCol, int bgColor) {
        // The background is filled first. Equal colours give a flat fill; otherwise a gradient is
        // drawn inset by inset px.
        g.setColor(bgColor);
        g.fillRect(x, y, w, h);
        if (colorA == colorB) {
            g.setColor(colorA);
            g.fillRect(x, y, w, h);
        } else {
            Widgets.fillGradient(g, x + inset, y + inset, w - 2 * inset, h - 2 * inset, colorA, colorB, style);
        }

        g.setColor(borderCol);
        g.drawRect(x + inset, y + inset, w - 1 - 2 * inset, h - 1 - 2 * inset);
        // Modes 1 and 2 add a pointer sprite, and on the first scroll line also a speaker sprite
        // from strip 85.
        if (0 != mode) {
            switch (mode) {
                case 1:
                    Display2.drawSprite(g, 68, 0, 73, y + 2, 36);
                    if (scrollLine == 0) {
                        Display2.drawSprite(g, 85, 0, x + 3, y + 5, 20);
                        return;
                    } else {
                        return;
                    }
                case 2:
                    Display2.drawSprite(g, 68, 1, 64, y + h - 2, 20);
                    if (scrollLine == 0) {
                        Display2.drawSprite(g, 85, 1, x + 3, y + 5, 20);
                        return;
                    } else {
                        return;
                    }
            }
        }
    }

  public static void drawStatus(Graphics g) {
    // Draws nothing unless hashString(strings[4]) - checkSeed equals keyA.
    if (keyA != (hashString(strings[4])) - checkSeed) {
      return;
    }
    g.setColor(0xffffff);
    g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
    Widgets.fillGradient(g, 0, 0, Display2.screenWidth, Display2.toScreenY(statusTop), 0x596677, 0x476f65, (byte) 2);
    // A verdict of 0 (the player won) selects the green accent and text 62; any other value selects
    // red and text 61.
    if (0 == verdict) {
      verdictColor = 0x589732;
      verdictText = 62;
    } else {
      verdictColor = 0xde0000;
      verdictText = 61;
    }
    // textOffset is set below to a small pixel offset for each element.
    textOffset = 0;
    int frameX = 0;
    // For example, statusTop 30 and statusGap 14 put the band at design y 44.
    int frameY = Display2.toScreenY(statusTop + statusGap);
    int frameWidth = Display2.screenWidth;
    int frameHeight = Display2.toScreenY(statusBandHeight) + textOffset;
    g.setColor(verdictColor);
    g.fillRect(frameX, frameY, frameWidth, frameHeight);
    textOffset = 2;
    Display2.drawTextById(g, 7, 60, Display2.screenWidth / 2, Display2.toScreenY(statusTop + statusGap) + textOffset, 2);
    // underline below the title
    frameWidth = Display2.textWidth(7, 60);
    frameHeight = 2;
    frameX = Display2.screenWidth - frameWidth >> 1;
    frameY = Display2.toScreenY(statusTop + statusGap) + Display2.fontHeight(7) + textOffset;
    g.setColor(0xffffff);
    g.fillRect(frameX, frameY, frameWidth, frameHeight);
    g.setColor(0);
    g.drawRect(frameX, frameY, frameWidth, frameHeight);
    textOffset = 1;
    if (15 == getCaseId()) {
      // The case name is text 2048 plus the case id, except for case 15.
      Display2.drawText(g, 6, titleText, Display2.screenWidth / 2, Display2.toScreenY(statusTop + statusGap) + 3 * Display2.fontHeight(6) / 2 + textOffset, 2);
    } else {
      Display2.drawTextById(g, 6, 2048 + getCaseId(), Display2.screenWidth / 2, Display2.toScreenY(statusTop + statusGap) + 3 * Display2.fontHeight(6) / 2 + textOffset, 2);
    }
    Display2.drawTextById(g, 6, 64, Display2.screenWidth / 2, Display2.toScreenY(statusTop + statusGap) + 5 * Display2.fontHeight(6) / 2 + textOffset, 2);
    Display2.drawTextById(g, 6, 114, Display2.screenWidth / 2, Display2.toScreenY(statusTop + statusGap) + 7 * Display2.fontHeight(6) / 2 + textOffset, 2);
    textOffset = 0;
    frameWidth = Display2.screenWidth - 2 * Display2.toScreenX(verdictX);
    frameHeight = Display2.toScreenY(verdictHeight);
    frameX = Display2.toScreenX(verdictX);
    frameY = Display2.toScreenY(verdictY) + textOffset;
    g.setColor(verdictColor);
    g.fillRect(frameX, frameY, frameWidth, frameHeight);
    textOffset = 3;
    Display2.drawTextById(g, 7, verdictText, Display2.screenWidth / 2, Display2.toScreenY(verdictY) + textOffset, 2);
    textOffset = 0;
    Display2.drawTextById(g, 6, 65, Display2.screenWidth / 2, Display2.toScreenY(verdictY + verdictHeight) + Display2.fontHeight(6) / 4 + textOffset, 2);
    Display2.drawSprite(g, 89, 0, Display2.screenWidth >> 1, Display2.toScreenY(damagesY), 24);
    Display2.drawSprite(g, 89, 1, Display2.screenWidth >> 1, Display2.toScreenY(damagesY), 20);
    textOffset = 1;
    // The figure shown is orderPrice plus the damages for crisisCount.
    Display2.drawText(g, 7, new StringBuffer().append(Display2.stringAt(55)).append(orderPrice + crisisDamages[crisisCount]).toString(), Display2.screenWidth >> 1, Display2.toScreenY(damagesY) + textOffset, 2);
    g.setColor(0x9dae84);
    g.fillRect(0, Display2.toScreenY(statusTop + statusGap + statusBandHeight + statusBodyHeight) - 4, Display2.screenWidth, 2);
  }

  /**
   * Lists the order's rows and sums their totals. totalRisk adds each item's risk once, ignoring
   * quantity. orderTotal adds unit cost times quantity, so the pair {3, 2} at cost 50 prints "2x
   * $50" and adds 100.
   */
  public static void drawSummary(Graphics g) {
    totalRisk = 0;
    orderTotal = 0;
    summaryRow = 0;
    summaryX = Display2.screenWidth - Display2.frameWidth(94);
    // Each missing choiceCount step lowers the panel 19 px. choiceCount = 1 gives 135 + 38 minus
    // the sprite height.
    summaryY = 135 + 19 * (3 - choiceCount) - Display2.frameHeight(94);
    Display2.drawSprite(g, 94, 0, summaryX, summaryY, 20);
    // order holds (item id, quantity) pairs; an id of -1 marks an empty slot, which is skipped
    // and takes no row.
    for (byte i = 0; i < order.length; i += 2) {
      if (order[i] != -1) {
        // rowText is shared across the whole method, so it must be cleared before each row's
        // text is built.
        rowText.setLength(0);
        totalRisk += itemRisks[order[i]];
        orderTotal += itemUnitCosts[order[i]] * order[i + 1];
        if (1 < order[i + 1]) {
          rowText.append(order[i + 1]);
          rowText.append("x $");
          rowText.append(itemUnitCosts[order[i]]);
        } else {
          rowText.append("$");
          rowText.append(itemUnitCosts[order[i]]);
        }
        // Row y is 49 + (icon height + 2) * row, so order and extraItems rows stack in one
        // column.
        Display2.drawText(g, 6, rowText.toString(), Display2.screenWidth - 8, 49 + (Display2.frameHeight(86) + 2) * summaryRow, 1);
        // The icon sits left of the text, offset by the text's measured width.
        Display2.drawSprite(g, 86, order[i], (Display2.screenWidth - 8) - Display2.stringWidth(6, rowText.toString()), 48 + ((Display2.frameHeight(86) + 2) * summaryRow), 24);
        // Frames of sprite 95 come in pairs per item: even frames for order entries, odd frames
        // (id * 2 + 1) for extraItems.
        Display2.drawSprite(g, 95, (order[i]) * 2, summaryX + summaryOffsets[order[i]][0], summaryY + summaryOffsets[order[i]][1], 20);
        ++summaryRow;
      }
    }
    if (extraItems != null) {
      for (int i = 0; i < extraItems.length; i += 2) {
        rowText.setLength(0);
        totalRisk += itemRisks[extraItems[i]];
        orderTotal += itemUnitCosts[extraItems[i]] * extraItems[i + 1];
        if (1 < extraItems[i + 1]) {
          rowText.append(extraItems[i + 1]);
          rowText.append("x $");
          rowText.append(itemUnitCosts[extraItems[i]]);
        } else {
          rowText.append("$");
          rowText.append(itemUnitCosts[extraItems[i]]);
        }
        Display2.drawText(g, 6, rowText.toString(), Display2.screenWidth - 8, 49 + (Display2.frameHeight(86) + 2) * summaryRow, 1);
        Display2.drawSprite(g, 86, extraItems[i], (Display2.screenWidth - 8) - Display2.stringWidth(6, rowText.toString()), 48 + ((Display2.frameHeight(86) + 2) * summaryRow), 24);
        Display2.drawSprite(g, 95, (extraItems[i]) * 2 + 1, summaryX + summaryOffsets[extraItems[i]][0], summaryY + summaryOffsets[extraItems[i]][1], 20);
        ++summaryRow;
      }
    }
    rowText.setLength(0);
    rowText.append(totalRisk);
    rowText.append("%");
    // The risk icon and total go on the left at y 40, and the money total on the right at y 27.
    Display2.drawSprite(g, 88, 0, 3, 40, 36);
    Display2.drawText(g, 6, rowText.toString(), Display2.frameHeight(88) + 5, 40, 256);
    Display2.drawSprite(g, 89, 1, Display2.screenWidth - 3, 45, 40);
    Display2.drawSprite(g, 89, 0, (Display2.screenWidth - 3) - Display2.frameWidth(89), 45, 40);
    rowText.setLength(0);
    rowText.append("$");
    rowText.append(orderTotal);
    Display2.drawText(g, 7, rowText.toString(), Display2.screenWidth - 8, 27, 769);
  }

  /**
   * With speaker 0 a cash header is drawn first, and the list is pushed down by its height plus 2.
   */
  public static void drawResultList(Graphics g, int x, int y, int width) {
    int cursorY = y;
    if (speaker == 0) {
      Display2.drawSprite(g, 89, 1, Display2.screenWidth - 3, cursorY, 24);
      Display2.drawSprite(g, 89, 0, (Display2.screenWidth - 3) - Display2.frameWidth(89), cursorY, 24);
      Display2.drawSprite(g, 86, 9, (Display2.screenWidth - Display2.frameWidth(89) * 2) - 5, cursorY + 3, 24);
      Display2.drawText(g, 7, new StringBuffer().append("$").append(earnings).toString(), Display2.screenWidth - 8, cursorY + 1, 1);
      cursorY += Display2.frameHeight(89) + 2;
    }
    // Each row is one icon height plus 2; a 16 px icon and three items, for example, give 54.
    listHeight = (Display2.frameHeight(86) + 2) * inventory.length;
    g.setColor(0);
    g.drawLine(x - 1, cursorY, x - 1, cursorY + listHeight);
    g.drawLine(x - 1, cursorY + listHeight + 1, x + width, cursorY + listHeight + 1);
    g.setColor(0xffffff);
    g.drawRect(x, cursorY, width, listHeight);
    g.drawLine(x + width / 2 + 1, cursorY, x + width / 2 + 1, cursorY + listHeight);
    for (byte item = 0; item < inventory.length; ++item) {
      int icon = 87;
      // Good items use strip 86 and the others the recoloured strip 87. The second frame drawn is
      // the kind value itself.
      if (itemKinds[item] == ITEM_GOOD) {
        icon = 86;
      }
      Display2.drawSprite(g, icon, inventory[item], x + 3, cursorY + (Display2.frameHeight(86) + 2) * item + 2, 20);
      Display2.drawSprite(g, icon, itemKinds[item], x + 23, cursorY + (Display2.frameHeight(86) + 2) * item + 1, 20);
      if (item < inventory.length - 1) {
        g.drawLine(x + 1, cursorY + (Display2.frameHeight(86) + 2) * (item + 1), x + width, cursorY + (Display2.frameHeight(86) + 2) * (item + 1));
      }
    }
  }

  /**
   * color is the fill colour of the inner box. The box is inset 3 px left and 4 px top, and shrunk
   * by 14 and 8 px.
   */
  public static void drawPatientPanel(Graphics g, int x, int y, int w, int h, int color) {
    // Draws a shadow rectangle, a white card, and then the coloured inner box with the avatar 22
    // px below its top.
    int xA = x;
    int yA = y;
    g.setColor(0);
    g.drawRect(xA - 1, yA + 2, w - 1, h - 2);
    g.setColor(0xffffff);
    g.fillRect(xA, yA, w, h);
    g.setColor(color);
    xA += 3;
    yA += 4;
    w -= 14;
    h -= 8;
    g.fillRect(xA, yA, w, h);
    drawPatient(g, xA, yA + 22);
    Display2.drawTextById(g, 6, 68, xA + 4, yA + 2, 0);
    Display2.drawSprite(g, 92, 0, 0, y + 22, 20);
    Display2.drawSprite(g, 93, 0, Display2.screenWidth + 15, y + 61, 24);
  }

  public static void drawChart(Graphics g, int x, int y, int w, int h) {
    g.setColor(0);
    g.drawRect(x - 1, y + 2, w - 1, h - 2);
    g.setColor(0xffffff);
    g.fillRect(x, y, w, h);
    g.setColor(0xdbdeea);
    g.drawLine(x, y + 19, x + w, y + 19);
    // Grid lines at y + 19 and every 20 px from y + 39, matching item rows 40 px apart.
    for (int lineY = y + 39; lineY < y + h; lineY += 20) {
      g.drawLine(x, lineY, x + w, lineY);
    }
    int centerX = Display2.screenWidth / 2 + x + 2;
    Display2.drawTextById(g, 6, 118, centerX, y + 4, 770);
    g.setColor(0x9d9d94);
    g.drawLine(centerX - Display2.textWidth(6, 118) / 2 - 2, y + Display2.fontHeight(6) + 4,
            centerX + Display2.textWidth(6, 118) / 2 + 2, y + Display2.fontHeight(6) + 4);

    g.setColor(0x4a506d);
    g.fillArc(x + 7, y + 43, 11, 11, 0, 360);
    g.fillArc(x + 7, y + 105, 11, 11, 0, 360);
    // Each item takes 40 px: icon and name on the first line, percent and kind icon on the second.
    for (int i = 0; i < inventory.length; i++) {
      Display2.drawSprite(g, 86, inventory[i], (Display2.screenWidth / 2) - Display2.textWidth(6, itemNames[inventory[i]]) / 2 + 7 - x, y + 23 + (i * 40), 20);
      Display2.drawTextById(g, 6, itemNames[inventory[i]], Display2.screenWidth / 2 + Display2.frameWidth(86) + 9 - x, y + 23 + (i * 40), 770);
      Display2.drawText(g, 6, new StringBuffer().append("").append(itemPercents[i]).append("%").toString(), Display2.screenWidth / 2 + Display2.frameWidth(86) + 9 - x, y + 23 + 20 + (i * 40), 770);
      int icon = 87;
      if (itemKinds[i] == ITEM_GOOD) {
        icon = 86;
      }
      Display2.drawSprite(g, icon, itemKinds[i], Display2.screenWidth / 2 + Display2.stringWidth(6, new StringBuffer().append("").append(itemPercents[i]).append("%").toString()) / 2 + Display2.frameWidth(86) + 9 - x, y + 23 + 20 + (i * 40), 20);
    }
    Display2.drawSprite(g, 92, 0, 0, y + 22, 20);
    Display2.drawSprite(g, 93, 0, Display2.screenWidth + 15, y + 61, 24);
  }

  public static void startTrack(int rate, int clock, byte mode) {
    // Does nothing unless hashString(strings[14]) - checkSeed equals keyC. Tracks started here are
    // 120 long.
    if (keyC != (hashString(strings[14])) - checkSeed) {
      return;
    }
    setupTrack(rate, clock, mode, 120);
  }

  public static void setupTrack(int rate, int clock, byte mode, int length) {
    // waveIndex must be reset before setHeartRate. setHeartRate runs updateZone, which may index
    // the wave tables at waveIndex.
    waveIndex = 0;
    minRate = baseRate;
    startRate = rate;
    trackLength = length;
    // rateStep is a tenth of the track length, e.g. 120 gives 12.
    rateStep = trackLength / 10;
    setHeartRate(startRate);
    clockMillis = clock;
    clockMode = mode;
    jitterTimer = 1000;
    beepTimer = 0;
    // The timer is stopped too, so blinking ends when a new track starts.
    roundCount = 0;
    blinkOn = false;
    timerRunning = false;
  }

  public static void setClockMode(byte mode) {
    clockMode = mode;
  }

  public static void setMinRate(int rate) {
    minRate = rate;
  }

  public static void setTrackLength(int length) {
    trackLength = length;
  }

  /**
   * Mode 0 adds to the clock and mode 1 subtracts it, clamped at 0. Any other mode leaves the
   * clock alone but still ticks and advances the wave.
   */
  public static void moveBy(int ms) {
    if (clockMode == 0) {
      clockMillis += ms;
    } else if (clockMode == 1) {
      clockMillis -= ms;
      if (clockMillis < 0) {
        clockMillis = 0;
      }
    }
    tickMonitor(ms);
    advanceWave();
    if (timerRunning) {
      tickTimer(ms);
    }
  }

  public static void shift(int amount) {
    // The move is all or nothing. If the new value falls outside zoneLimits[0]..190, minRate
    // or startRate + trackLength, heartRate stays put, but updateZone still runs.
    if ((heartRate + amount) >= (zoneLimits[0]) && (heartRate + amount) <= 190
            && (heartRate + amount) >= (minRate)
            && (heartRate + amount) <= (startRate + trackLength)) {

      // For example, heartRate 100 and amount 10, with minRate 70 and startRate + trackLength 190,
      // give 110.
      heartRate += amount;
      shownRate = heartRate;
    }
    updateZone();
  }

  /**
   * No bounds check here. jitterTimer is reset so the jitter countdown in tickMonitor restarts.
   */
  public static void setHeartRate(int rate) {
    // Rates below zoneLimits[0] switch to zone 3 in updateZone.
    heartRate = (rate);
    shownRate = (rate);
    jitterTimer = 1000;
    updateZone();
  }

  public static int getHeartRate() {
    // tickRound compares this value with crisisThreshold and with 0, so the value returned steers
    // the round.
    if (keyB != (hashString(strings[9]))
            - checkSeed) {
      // Returns 0 instead of the heart rate when the keyB check fails.
      return 0;
    }
    return heartRate;
  }

  public static int getClock() {
    return clockMillis;
  }

  public static byte getZone() {
    return (zone);
  }

  /**
   * Below zoneLimits[0] the zone is 3. Otherwise the scan runs from index 2 down to the first limit
   * heartRate reaches. With limits {40, 80, 120}, a rate of 90 gives zone 1. setZone is called only
   * when the zone changes.
   */
  public static void updateZone() {
    // With the actual limits {70, 90, 130}, a rate of 95 fails 130, meets 90 and gives zone 1.
    if (heartRate < zoneLimits[0]) {
      setZone((byte) 3);
    } else {
      int idx = 2;

      // The loop always stops by index 0, because heartRate >= zoneLimits[0] here.
      while (idx >= 0) {
        if (heartRate < zoneLimits[idx]) {
          idx--;
        } else if (idx != zone) {
          setZone((byte) idx);
          break;
        } else {
          break;
        }
      }
    }
  }

  public static void tickMonitor(int ms) {
    // At heart rate 0, looping sound 2 is started unless sound 2 or 3 is already playing.
    if (heartRate == 0) {
      shownRate = 0;
      if (Display2.isSoundPlaying(2) || Display2.isSoundPlaying(3)) {
        return;
      }
      Display2.playSound(2, true, true);
    } else {
      // Every 1000 units of movement, shownRate is set to heartRate plus a jitter. nextInt() % 3
      // can be negative, so the jitter is -2..2.
      jitterTimer -= ms;
      if (jitterTimer <= 0) {
        shownRate = heartRate + Widgets.random.nextInt() % 3;
        jitterTimer = 1000;
      }

      if (!Display2.isPaused()) {
        beepTimer -= ms;
      }
      // Zone 0 beeps every 600 ms with sound 1, and zones 1 and 2 replay sounds 4 and 5 every 50
      // ms.
      if (beepTimer <= 0) {
        int delay;
        switch (getZone()) {
          case 0:
            Display2.playSound(1, true, false);
            delay = 600;
            break;
          case 1:
            Display2.playSound(4, true, false);
            delay = 50;
            break;
          case 2:
            Display2.playSound(5, true, false);
            delay = 50;
            break;
          // Zone 3 returns without rearming, so beepTimer stays <= 0 and this switch runs again
          // on every tick.
          default:
            return;
        }
        beepTimer = delay;
      }
    }
  }

  public static void setZone(byte newZone) {
    // waveColumn is read from the current zone's table before zone is overwritten at the end,
    // so this order must stay.
    switch (zone) {
      case 0:
        waveColumn = greenWave[(waveIndex)][0];
        break;
      case 1:
        waveColumn = yellowWave[(waveIndex)][0];
        break;
      case 2:
        waveColumn = redWave[(waveIndex)][0];
        break;
    }
    // For example, green index 40 (x 37) becomes yellow index 61, the first yellow row at x 37.
    // Leaving zone 3 reuses the waveColumn read last.
    switch (newZone) {
      case 0:
        for (int idx = 0; idx < greenWave.length; idx++) {
          if (greenWave[(idx)][0] == waveColumn) {
            // waveIndex takes the index of the row with the same x.
            waveIndex = idx;
            break;
          }
        }
        break;
      case 1:
        for (int idx = 0; idx < yellowWave.length; idx++) {
          if (yellowWave[(idx)][0] == waveColumn) {
            waveIndex = idx;
            break;
          }
        }
        break;
      case 2:
        for (int idx = 0; idx < redWave.length; idx++) {
          if (redWave[(idx)][0] == waveColumn) {
            waveIndex = idx;
            break;
          }
        }
        break;
      case 3:
        // The flat trace indexes x directly, so the column becomes the index.
        waveIndex = waveColumn;
        break;
    }
    zone = newZone;
  }

  public static void advanceWave() {
    // Zone 3 steps by 4 and wraps at 54; the table zones step by 8 and wrap at their table length.
    // For example, a length of 100 takes 96 to 104, which resets to 0.
    waveIndex += ((zone != 3) ? 8 : 4);
    if ((zone == 0 && waveIndex >= greenWave.length) || (zone == 1 && waveIndex >= yellowWave.length)
            || (zone == 2 && waveIndex >= redWave.length) || (zone == 3 && waveIndex >= 54)) {
      waveIndex = 0;
    }
  }

  public static void drawGreenWave(Graphics g, int y, int x) {
    // The head point is white. The trail fades green by 3 per point, backward to 0 and then from
    // the table end, stopping after 85 points.
    int k = 0;
    int shade = 0xff;
    g.setColor(0xffffff);
    g.fillRect(x + greenWave[(waveIndex)][0], y + greenWave[(waveIndex)][1], 1, 1);
    k = waveIndex - 1;
    while (k >= 0) {
      if (shade <= 0) {
        break;
      }
      g.setColor(0, shade, 0);
      shade -= 3;
      g.fillRect(x + greenWave[(k)][0], y + greenWave[(k)][1], 1, 1);
      k--;
    }
    k = greenWave.length - 1;
    while (k > waveIndex) {
      if (shade <= 0) {
        break;
      }
      g.setColor(0, shade, 0);
      shade -= 3;
      g.fillRect(x + greenWave[(k)][0], y + greenWave[(k)][1], 1, 1);
      k--;
    }
  }

  /**
   * Same layout as the green wave, but the fade steps by 2 (255, 253, ... 1), giving at most 128
   * trail pixels.
   */
  public static void drawRedWave(Graphics g, int y, int x) {
    int k = 0;
    int shade = 255;
    g.setColor(0xffffff);
    g.fillRect(x + redWave[waveIndex][0], y + redWave[waveIndex][1], 1, 1);
    k = waveIndex - 1;
    while (k >= 0) {
      if (shade <= 0) {
        break;
      }
      g.setColor(shade, 0, 0);
      shade -= 2;
      g.fillRect(x + redWave[k][0], y + redWave[k][1], 1, 1);
      k--;
    }
    k = redWave.length - 1;
    while (k > waveIndex) {
      if (shade <= 0) {
        break;
      }
      g.setColor(shade, 0, 0);
      shade -= 2;
      g.fillRect(x + redWave[k][0], y + redWave[k][1], 1, 1);
      k--;
    }
  }

    public static void drawYellowWave(Graphics graphics, int y, int x) {
      int red = 255;
      int green = 220;
      graphics.setColor(16777215);
      graphics.fillRect(x + yellowWave[waveIndex][0], y + yellowWave[waveIndex][1], 1, 1);
      // Fades backward from waveIndex to index 0, then wraps from the table end down to waveIndex
      // + 1. Red drops by 2 and green by 1 per point, so at most 128 points are drawn (red 255
      // down to 1).
      for (int idx = waveIndex - 1; idx >= 0; idx--) {
         if (red <= 0 || green <= 0) {
            return;
         }

         graphics.setColor(red, green, 0);
         red -= 2;
         green--;
         graphics.fillRect(x + yellowWave[idx][0], y + yellowWave[idx][1], 1, 1);
      }

      for (int idx = yellowWave.length - 1; idx > waveIndex; idx--) {
         if (red <= 0 || green <= 0) {
            return;
         }

         graphics.setColor(red, green, 0);
         red -= 2;
         green--;
         graphics.fillRect(x + yellowWave[idx][0], y + yellowWave[idx][1], 1, 1);
      }
   }

   public static void drawFlatWave(Graphics graphics, int y, int x) {
      int red = 255;
      graphics.setColor(16777215);
      graphics.fillRect(x + waveIndex, y + 12, 1, 1);
      // Red drops by 4, so at most 64 pixels are drawn (red 255 down to 3). The row runs from
      // waveIndex - 1 down to 0, then from 53 back down.
      for (int idx = waveIndex - 1; idx >= 0; idx--) {
         if (red <= 0) {
            return;
         }

         graphics.setColor(red, 0, 0);
         red -= 4;
         graphics.fillRect(x + idx, y + 12, 1, 1);
      }

      for (int idx = 53; idx > waveIndex; idx--) {
         if (red <= 0) {
            return;
         }

         graphics.setColor(red, 0, 0);
         red -= 4;
         graphics.fillRect(x + idx, y + 12, 1, 1);
      }
   }

   public static void drawRate(Graphics graphics) {
      // Zone 3 has no font or frame of its own, so it uses those of zone 2.
      if (zone != 3) {
         Display2.drawText(graphics, 0 + zone, "" + shownRate, 46, Display2.screenHeight - 20, 1);
         Display2.drawSprite(graphics, 42, zone, 59, Display2.screenHeight - 4, 40);
      } else {
         Display2.drawText(graphics, 2, "" + shownRate, 46, Display2.screenHeight - 20, 1);
         Display2.drawSprite(graphics, 42, 2, 59, Display2.screenHeight - 4, 40);
      }
   }

   public static void drawClock(Graphics graphics, int totalSeconds) {
      clockText.setLength(0);
      clockText.append(totalSeconds / 60);
      // keeps only the last digit of the minutes
      clockText = clockText.delete(0, clockText.length() - 1);
      // For example, 125 s draws "2", ":" and "05" in font 3 + zone, while zone 3 draws "2:05" in
      // one call with font 5.
      if (zone != 3) {
         Display2.drawText(graphics, 3 + zone, clockText.toString(), 123, Display2.screenHeight - 19, 0);
         Display2.drawText(graphics, 3 + zone, ":", 130, Display2.screenHeight - 19, 0);
         Display2.drawText(graphics, 3 + zone, "" + (totalSeconds % 60 < 10 ? "0" : "") + totalSeconds % 60, 136, Display2.screenHeight - 19, 0);
      } else {
         Display2.drawText(graphics, 5, clockText.toString() + ":" + (totalSeconds % 60 < 10 ? "0" : "") + totalSeconds % 60, 154, Display2.screenHeight - 19, 1);
      }
   }

   public static void drawMonitor(Graphics graphics) {
      // The red border shows only on the blink-on frames of a running timer.
      if (blinkOn) {
         drawBorder(graphics);
      }

      // The monitor image goes at the screen centre and bottom, and the wave, rate and clock are
      // drawn over it.
      Display2.drawSprite(graphics, 21, 0, Display2.screenWidth >> 1, Display2.screenHeight, 33);
      // x 63 places the monitor wave.
      drawWave(graphics, waveY, 63);
      drawRate(graphics);
      drawClock(graphics, clockMillis / 1000);
   }

   public static void drawWave(Graphics graphics, int y, int x) {
      switch (zone) {
         case 0:
            drawGreenWave(graphics, y, x);
            break;
         case 1:
            drawYellowWave(graphics, y, x);
            break;
         case 2:
            drawRedWave(graphics, y, x);
            break;
         case 3:
            drawFlatWave(graphics, y, x);
      }
   }

   public static void drawOptionalChar(Graphics graphics, boolean visible, char c, int index, int pressed, int x, int y) {
      // Frames of sprite 23 step by 5 between states, so pressed 1 picks frame index + 5.
      Display2.drawIconFrame(graphics, 23, index + 5 * pressed, x, y, 3);
      if (visible) {
         Display2.drawKeyLabel(graphics, c, index, pressed, x, y);
      }
   }

   public static void drawCheckedChar(Graphics graphics, boolean visible, char c, int index, int pressed, int x, int y) {
      // Same as drawOptionalChar, except that the frame is drawn with drawSprite and the glyph as
      // font 6 text.
      Display2.drawSprite(graphics, 23, index + 5 * pressed, x, y, 3);
      if (visible) {
         drawChar(graphics, c, index, x, y);
      }
   }

   public static void drawChar(Graphics graphics, char c, int index, int x, int y) {
      Display2.drawText(graphics, 6, String.valueOf(c), x, y, 514);
    }

    public static void drawThreeChars(Graphics graphics, char firstChar, int firstIndex, int firstValue, char secondChar, int secondIndex, int secondValue, char thirdChar, int thirdIndex, int centerX, int baseY) {
      // total width of all shown parts, used to center the row
      int width = 0;
      if (firstIndex != -1) {
         width += Display2.frameWidth(23);
      }

      if (firstValue != -1) {
         width += Display2.textWidth(6, firstValue);
      }

      if (secondIndex != -1) {
         width += Display2.frameWidth(23) + 4;
      }

      if (secondValue != -1) {
         width += Display2.textWidth(6, secondValue);
      }

      if (thirdIndex != -1) {
         width = width + Display2.frameWidth(23) + 4;
      }

      // For example, the hint call with only secondIndex 0 and secondValue 93 is frameWidth(23) +
      // 4 + textWidth(93) wide, centred on centerX.
      int cx = centerX - (width >> 1);
      if (firstIndex != -1) {
         // Keys are placed through scaleX and scaleY, and text at unscaled coordinates.
         drawOptionalChar(graphics, true, firstChar, firstIndex, 0, Display2.scaleX(cx + 10), Display2.scaleY(baseY + 7));
         cx += Display2.frameWidth(23);
      }

      if (firstValue != -1) {
         Display2.drawTextById(graphics, 6, firstValue, cx, baseY, 0);
         cx += Display2.textWidth(6, firstValue) + 4;
      }

      if (secondIndex != -1) {
         drawOptionalChar(graphics, true, secondChar, secondIndex, 0, Display2.scaleX(cx + 10), Display2.scaleY(baseY + 7));
         cx += Display2.frameWidth(23);
      }

      if (secondValue != -1) {
         Display2.drawTextById(graphics, 6, secondValue, cx, baseY, 0);
         cx += Display2.textWidth(6, secondValue) + 4;
      }

      if (thirdIndex != -1) {
         drawOptionalChar(graphics, true, thirdChar, thirdIndex, 0, Display2.scaleX(cx + 10), Display2.scaleY(baseY + 7));
      }
   }

   public static void startTimer(int time) {
      // Starts a countdown of time ms with blinking on.
      timerFrozen = false;
      timeLeft = time;
      blinkTimer = 50;
      blinkOn = true;
      timerRunning = true;
   }

   public static void resetTimer() {
      // Blinking restarts only when no timer is running. timerFrozen keeps timeLeft frozen.
      if (!timerRunning) {
         timerFrozen = true;
         blinkTimer = 50;
         blinkOn = true;
         timerRunning = true;
      }
   }

   public static void stopTimer() {
      // Stopping also hides the border at once.
      timerRunning = false;
      blinkOn = false;
   }

   public static void tickTimer(int elapsed) {
      // While timerFrozen is set the countdown stays frozen, but the blink keeps running.
      if (!timerFrozen) {
         timeLeft -= elapsed;
      }

      // The blink flips every 50 ms.
      blinkTimer -= elapsed;
      if (blinkTimer <= 0) {
         blinkOn = !blinkOn;
         blinkTimer = 50;
      }

      if (timeLeft < 0 && !timerFrozen) {
         stopTimer();
      }
   }

   public static void drawBorder(Graphics graphics) {
      // Two nested red rectangles, 1 px and 2 px in, down to baseline.
      graphics.setColor(16711680);
      graphics.drawRect(1, 1, Display2.screenWidth - 3, baseline - 3);
      graphics.drawRect(2, 2, Display2.screenWidth - 5, baseline - 5);
   }

   // RC4 key schedule
   private void initRc4(byte[] key) {
      // Standard RC4 key setup: an identity permutation, then 256 swaps driven by the key bytes.
      for (int n = 0; n < 256; n++) {
         lookupTable[n] = (byte)n;
      }

      int idx = 0;
      for (int n = 0; n < 256; n++) {
         // Signed bytes do no harm here, because & 0xFF reduces the sum modulo 256.
         idx = (idx + lookupTable[n] + key[n % key.length]) & 0xFF;
         byte tmp = lookupTable[n];
         lookupTable[n] = lookupTable[idx];
         lookupTable[idx] = tmp;
      }

      rc4I = 0;
      rc4J = 0;
   }

   private static final int hashString(String text) {
      // Walks the bytes from last to first: hash = hash * 0x93 ^ byte, starting at 0x93. One byte
      // 65, for example, gives 21609 ^ 65 = 21544. text must not be null, since getBytes runs
      // before the try.
      byte[] bytes = text.getBytes();

      int hash = 0x93;
      try {
         int length = bytes.length;
         while (length > 0) {
            --length;
            hash = hash * 0x93 ^ bytes[length];
         }
         return hash;
      } catch (Exception ex) {
         return hash;
      }
   }

   public static long getTimeMillis() {
      // Returns 0 until the splash has ended.
      if (dataCursor >= 1) {
         return System.currentTimeMillis();
      }
      return 0;
   }

   private String decodeString(String text) {
      char[] chars = new char[text.length()];
      text.getChars(0, text.length(), chars, 0);
      int key = (char) 0;
      for (int i = 0; i < chars.length; i++) {
         // Each char c at position i becomes (c - 1) ^ i, so the XOR key rises by one per char.
         chars[i] = (char)((chars[i] - 1) ^ key++);
      }
      return new String(chars);
   }

   private void rc4Crypt(byte[] input, int inOff, byte[] output, int outOff, int len) {
      // Standard RC4 output: each step swaps two entries and XORs the entry at their sum index
      // into the input byte.
      int ri = rc4I;
      int rj = rc4J;
      for (int n = 0; n < len; n++) {
         ri = (ri + 1) & 0xFF;
         rj = (rj + lookupTable[ri]) & 0xFF;
         byte tmp = lookupTable[ri];
         lookupTable[ri] = lookupTable[rj];
         lookupTable[rj] = tmp;
         output[outOff + n] = (byte)(input[inOff + n] ^ lookupTable[(lookupTable[ri] + lookupTable[rj]) & 0xFF]);
      }
      rc4I = ri;
      rc4J = rj;
   }

   // SHA-1 initial state
   private final void resetSha1() {
      // Must run before updateSha1. It also allocates the 64-byte buffer and the 80-word schedule
      // that finishDigest releases.
      sha1A = 0x67452301;
      sha1B = 0xefcdab89;
      clipX = 0x98badcfe;
      clipY = 0x10325476;
      clipWidth = 0xc3d2e1f0;
      byteCount = 0L;
      bufferLength = 0;
      block = new byte[64];
      schedule = new int[80];
   }

   private static void writeInt(byte[] out, int offset, int value) {
      // Big-endian: the high byte goes first.
      out[offset]     = (byte)(value >>> 24);
      out[offset + 1] = (byte)(value >>> 16);
      out[offset + 2] = (byte)(value >>> 8);
      out[offset + 3] = (byte) value;
   }

   private void processSha1Block(byte[] data, int offset) {
      int[] w = schedule;
      // The 64 bytes become 16 big-endian words, and the rotating XOR expansion adds 64 more.
      for (int index = 0; index < 16; index++) {
         w[index] = ((data[offset]     & 0xff) << 24) |
                    ((data[offset + 1] & 0xff) << 16) |
                    ((data[offset + 2] & 0xff) <<  8) |
                     (data[offset + 3] & 0xff);
         offset += 4;
      }

      for (int t = 16; t < 80; t++) {
         final int a = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
         w[t] = (a << 1) | (a >>> 31);
      }

      // Four rounds of 20 steps each, every round with its own mixing function and constant.
      int a = sha1A, b = sha1B, c = clipX, d = clipY, e = clipWidth;
      int t;
      for (t = 0; t < 20; t++) {
         final int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[t] + 0x5a827999;
         e = d; d = c; c = b << 30 | b >>> 2; b = a; a = temp;
      }
      for (; t < 40; t++) {
         final int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + 0x6ed9eba1;
         e = d; d = c; c = b << 30 | b >>> 2; b = a; a = temp;
      }
      for (; t < 60; t++) {
         final int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[t] + 0x8f1bbcdc;
         e = d; d = c; c = b << 30 | b >>> 2; b = a; a = temp;
      }
      for (; t < 80; t++) {
         final int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + 0xca62c1d6;
         e = d; d = c; c = b << 30 | b >>> 2; b = a; a = temp;
      }

      sha1A += a; sha1B += b; clipX += c; clipY += d; clipWidth += e;
      // byteCount grows by 512 bits per block, as the bit count in finishDigest expects.
      byteCount += 512L;
   }

   private final void finishDigest(byte[] out, int offset) {
      byte[] blk = block;
      if (blk != null) {
          int n = bufferLength;
            // For example, 23 buffered bytes and no earlier blocks give 184 bits: 0x80 goes at
            // byte 23, zeros fill to 56, and the length fills bytes 56 to 63.
            long bits = byteCount + (n << 3);
            blk[n++] = (byte)0x80;
            // When the 0x80 lands past byte 56 there is no room for the length, so an extra block
            // is compressed.
            if (n > 56) {
               while (n < 64) { blk[n++] = 0; }
                processSha1Block(blk, 0);
                n = 0;
            }
            while (n < 56) { blk[n++] = 0; }
            writeInt(blk, 56, (int)(bits >> 32));
            writeInt(blk, 60, (int) bits);
            processSha1Block(blk, 0);
            // Freeing the buffers makes a second call only rewrite the same words.
            block = null;
            schedule = null;
        }
        writeInt(out, offset,      sha1A);
        writeInt(out, offset + 4,  sha1B);
        writeInt(out, offset + 8,  clipX);
        writeInt(out, offset + 12, clipY);
        writeInt(out, offset + 16, clipWidth);
    }

    private final byte[] digest() {
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    private final void updateSha1(byte[] data, int offset, int len) {
        // A partial block is topped up first. If len is too short to fill it, the bytes are just
        // appended below.
        if (bufferLength > 0) {
            final int fill = 64 - bufferLength;
            if (len >= fill) {
                System.arraycopy(data, offset, block, bufferLength, fill);
                processSha1Block(block, 0);
                bufferLength = 0;
                offset += fill;
                len    -= fill;
            }
        }
        // Whole blocks are compressed straight from data, without copying.
        for (; len >= 64; len -= 64) {
            processSha1Block(data, offset);
            offset += 64;
        }
        // The tail, under 64 bytes, waits in block.
        System.arraycopy(data, offset, block, bufferLength, len);
        bufferLength += len;
    }

   private void incrementInitLevel() {
      dataCursor++;
   }

   private static int readInt(byte[] data, int offset) {
      // Big-endian read of four bytes as one int.
      return (data[offset]     & 0xff) << 24 |
             (data[offset + 1] & 0xff) << 16 |
             (data[offset + 2] & 0xff) <<  8 |
              (data[offset + 3] & 0xff);
   }

   // Decrypts the payload with an RC4 key derived by SHA-1 and checks its SHA-1 trailer
   private byte[] decryptPayload(byte[] key, byte[] payload) {
      // Payload layout: byte 0 is the tag, bytes 1 to 7 the key salt, then the RC4-encrypted body.
      // At least 36 bytes are needed: 8 header bytes, 8 body header bytes and a 20-byte digest.
      int length = payload.length;
      if (length < 36 || payload[0] != headerTag) {
         throw new IllegalArgumentException();
      }

      // The RC4 key is the SHA-1 of payload bytes 1 to 7 followed by key.
      resetSha1();
      updateSha1(payload, 1, 7);
      updateSha1(key, 0, key.length);
      initRc4(digest());

      byte[] body = new byte[length - 8];
      rc4Crypt(payload, 8, body, 0, length - 8);
      // The check digest covers the 8 header bytes and the body except its last 20 bytes, which
      // must equal it.
      resetSha1();
      updateSha1(payload, 0, 8);
      updateSha1(body, 0, length - 28);
      byte[] expected = digest();
      for (int n = 0; n < 20; n++) {
         if (expected[n] != body[length - 28 + n]) {
            throw new IllegalArgumentException();
         }
      }

      // Body header: the declared length, then a marker that must be -1.
      int declared = readInt(body, 0);
      int marker = readInt(body, 4);
      byte[] result = new byte[declared];
      if (marker == -1) {
         // Copies length - 36 bytes, so declared must be at least that, and any extra stays zero.
         System.arraycopy(body, 8, result, 0, length - 36);
         return result;
      }
      throw new IllegalArgumentException();
   }

   private byte[] loadPayload() {
      try {
         // The 16-byte key is two decoded 8-char texts, each of which must give at least 8 bytes
         // from getBytes.
         byte[] key = new byte[16];
         System.arraycopy(decodeString("cd4c58cg").getBytes(), 0, key, 0, 8);
         System.arraycopy(decodeString("d7h8g12f").getBytes(), 0, key, 8, 8);
         return decryptPayload(key, checksumBuffer);
      } catch (Exception ex) {
         return null;
      }
   }

   private void loadResources() {
      try {
         // A null payload makes the first read throw, which the catch turns into notifyDestroyed.
         checksumBuffer = loadPayload();
         int offset = 0;
         // The first 80 plaintext bytes become twenty big-endian ints, stored as decimal text in
         // strings.
         for (int n = 0; n < strings.length; n++) {
            strings[n] = "" + (
                ((checksumBuffer[offset]   & 0xff) << 24) |
                ((checksumBuffer[offset+1] & 0xff) << 16) |
                ((checksumBuffer[offset+2] & 0xff) <<  8) |
                 (checksumBuffer[offset+3] & 0xff));
            offset += 4;
         }

         // Everything after byte 80 is handed to Image.createImage as an image file.
         backBuffer = Image.createImage(checksumBuffer, 80, checksumBuffer.length - 80);
         checksumBuffer = null;
         if (backBuffer == null) {
            midlet.notifyDestroyed();
         }
      } catch (Exception ex) {
         checksumBuffer = null;
         midlet.notifyDestroyed();
      }
   }

   /**
    * Runs on the splash thread after the loop: App sets up the game and shows the menu.
    */
   public void finishGame() {
      ((App)midlet).initGame();
      ((App)midlet).showMenu();
   }

   private void tick() {}

   public GameCanvas(MIDlet midletIn, int index) {
      // 64 ms frames until checkSeed reaches 2048 make 32 shown frames.
      frameDelay = 64;
      startTime = 2048L;
      checkSeed = 0L;
      midlet = midletIn;
      // Resources load before the canvas is shown, and startThread must be called to begin the
      // loop.
      loadResources();
      setFullScreenMode(true);
      Display.getDisplay(midlet).setCurrent(this);
   }

   public void run() {
      // checkSeed rises by frameDelay only while the canvas is shown, so time spent hidden is not
      // counted.
      while (checkSeed < startTime) {
         if (isShown()) {
            long currentTimeMillis = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            int elapsed = (int)(System.currentTimeMillis() - currentTimeMillis);
            // The sleep keeps frames about 64 ms apart, and a slow frame still counts as one
            // frame.
            if (elapsed < frameDelay) {
               try {
                  Thread.sleep(frameDelay - elapsed);
               } catch (Exception ex) {}
               checkSeed += frameDelay;
            } else {
               checkSeed += frameDelay;
            }
         }
      }

      // dataCursor becomes 1, which ends the splash in paint and enables getTimeMillis.
      incrementInitLevel();

      // Exceptions from App are caught here, so the thread simply ends.
      try {
         finishGame();
      } catch (Exception ex) {}
    }

    public void startThread() {
        // Must follow the splash constructor; run then drives the splash and calls finishGame.
        new Thread(this).start();
    }

    public void paint(Graphics graphics) {
        // During the splash each paint decodes one strings entry, so all 20 are done after 20
        // paints. The splash image is then centred on black.
        if (dataCursor < 1) {
            if (paintCount < 20) {
                strings[paintCount] = decodeString(strings[paintCount]);
                ++paintCount;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            graphics.setColor(0xffffff);
            if (backBuffer != null) {
                graphics.drawImage(backBuffer, this.getWidth() / 2, this.getHeight() / 2, 3);
            }
        }
    }

   // true when the decoded check value does not match the expected one
   public static boolean isKey1Valid() {
      return expectedHash1 != hashString(strings[0]) - checkSeed;
   }

   /**
    * Same sense as isKey1Valid: true when the strings[15] check does not match checkC.
    */
   public static boolean isKey2Valid() {
      return checkC != hashString(strings[15]) - checkSeed;
   }

   static {
      // Static initialisers run in text order, so these assignments run last and set the same
      // values as the declarations.
      expectedHash1 = -1249893607;
      checkC = -624049017L;
   }
}
