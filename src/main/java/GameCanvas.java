import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * This is a Canvas that also implements Runnable. Almost all state is static and shared by every
 * instance; only keyStates, keyIndex, gameData and the private input and rendering fields belong
 * to one instance.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    private static short[][][] mapLayers;
    private static short frameCounter;
    /**
     * Static fields start at their defaults: false for booleans, 0 for numbers, null for arrays
     * and references.
     */
    private static boolean initialized;
    public static short cameraX;
    private static short[][] mapData;
    public static short cameraY;
    public static boolean active;
    public static short[] levelLimits;
    private static byte loadStep;
    public static byte mode;
    public static String label;
    public static byte currentMenu;
    public static byte menuIndex;
    public static byte[] flagBuffer;
    public static short[] bonusBuffer;
    /**
     * As a short, score holds -32768 to 32767; adding past 32767 wraps to a negative value without
     * any error.
     */
    public static short score;
    public static byte cursor;
    public static short[] extraItems;
    /**
     * Byte fields such as level, ammo and counter hold -128 to 127; for example, 127 + 1 stored
     * back into a byte becomes -128.
     */
    public static byte level;
    public static int[][] colMap;
    public static int[][] collisionMap;
    public byte[] keyStates;
    public byte keyIndex;
    public GameData gameData;
    public static byte[][] actionMap;
    public static byte[][] actionSteps;
    public static byte[][][] animationData;
    public static short[] cartItems;
    public static byte[] inventory;
    public static int[][] pathMap;
    public static byte difficulty;
    public static byte[][] stateMap;
    public static int background;
    public static String message;
    public static byte alignment;
    public static byte sortOrder;
    public static boolean paused;
    public static byte classId;
    public static byte stepIndex;
    public static byte currentSlot;
    public static byte nextBlock;
    public static Vector entries;
    /**
     * This public static reference stays null until it is assigned, and while set it keeps the
     * canvas reachable.
     */
    public static GameCanvas instance;
    public static byte bufLen;
    public static int[] payouts;
    public static boolean busy;
    public static int[] itemPercents;
    public static short[] cells;
    public static byte[] itemKinds;
    public static int[] itemUnitCosts;
    public static byte[][] grid;
    public static short[][] frameTable;
    public static short[][] frameOffsets;
    public static byte[] itemCellMap;
    public static byte[] itemCartMap;
    public static boolean jumping;
    public static byte counter;
    public static byte lineCount;
    public static byte rowSpacing;
    public static byte ammo;
    public static boolean confirmed;
    public static byte entityState;
    public static byte[] itemAmountMap;
    public static boolean canceled;
    public static int labelY;
    public static int[] colorsA;
    public static int[] colorsB;
    public static byte[] counters;
    public static byte[] nextColumn;
    public static int creditCount;
    public static int debitCount;
    public static int cashBalance;
    public static boolean locked;
    public static int bestStreak;
    public static int labelStep;
    public static int rewardPoints;
    public static boolean canJump;
    public static byte attackTimer;
    public static byte invulnerableTimer;
    public static short health;
    public static byte form;
    public static short maxHealth;
    public static short hitPoints;
    public static short hp;
    public static short maxHp;
    public static short degrees;
    public static short power;
    public static short listY;
    public static short panelHeight;
    public static short panelWidth;
    public static short accelX;
    public static short accelY;
    public static short panelX;
    public static short panelY;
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
    public static short[][][] spriteFrames;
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
    public static byte brightness;
    public static short maxPower;
    public static byte fontSize;
    public static byte fontHeight;
    public static byte borderStyle;
    public static short difficultyScore;
    public static int energy;
    public static byte status;
    public static int minEnergy;
    public static int maxEnergy;
    public static int totalTime;
    public static int elapsedMillis;
    public static int deltaTick;
    public static int eventTimer;
    public static int autoSaveFrames;
    public static int valueNumber;
    public static short comboLevel;
    public static int combo;
    public static int itemOrdinal;
    public static int recordValue;
    public static int boundedValue;
    public static byte[][] defaults;
    public static StringBuffer logBuffer;
    public static byte[][] sprites;
    public static byte[][] spriteOffsets;
    public static byte[][] cellFlags;
    public static int leftMargin;
    public static byte cellSize;
    public static int padding;
    public static int spacing;
    public static byte counter3;
    public static short[] buffer;
    public static int listRowsHeight;
    public static int bottomMargin;
    public static int margin;
    public static int instinct;
    public static int energyGain;
    public static int energyCost;
    public static int baseCost;
    public static int slotIndex;
    public static int count;
    public static byte listItemIndex;
    public static int cellPixels;
    public static StringBuffer textBuffer;
    public static int bonusPoints;
    public static int penaltyPoints;
    public static int stageIndex;
    public static boolean blinkOn;
    public static boolean allResolved;
    public static boolean skipNext;
    private static String[] menuStrings;
    private static byte[] dataBytes;
    /**
     * The counter starts at 0 and, as an int, wraps to negative after 2147483647 increments.
     */
    private int paintCount = 0;
    private int frameDelay;
    private long startTime;
    private static long checkSeed;
    private static MIDlet midlet;
    private Image backBuffer;
    /**
     * The initial frame skip is 2. As a byte, its range is -128 to 127.
     */
    private byte frameSkip = 2;
    /**
     * The array has 256 entries, so only indices 0 to 255 are valid; any other index throws
     * ArrayIndexOutOfBoundsException. The field is final, so the array cannot be replaced, but its
     * entries can change.
     */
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
    private static int dataCursor;
    /**
     * These static fields are not final, so code in this class can overwrite them at runtime. Both
     * seedLong9 and expectedHash1 start from -1249893607.
     */
    private static int expectedHash1 = -1249893607;
    /**
     * The literals fit in an int and are widened to long; the values are unchanged.
     */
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
}
