import javax.microedition.lcdui.Canvas;

/**
 * All game state here is static, so every instance of this canvas shares one set of tables and
 * counters. The static block below fills them once, when the class is first initialized.
 */
public final class GameCanvas extends Canvas implements Runnable { private static short[][][] spriteFrames;
 private static short currentLevel;
 private  static boolean paused;
 public static short cameraX;
 private static short[][] cellTable;
 public static short cameraY;
 public static boolean locked;
 public static short[] extraItems;
 private static byte byteFlag;
 public static byte cursor;
 public static byte[] buttonFlags;
 public static short[] cartItems;
 public static short score;
 public static byte selectedSlot;
 public static short[] buffer;
 public static int[][] collisionMap;
 public static int[][] colMap;
 public static byte[][] defaults;
 public static byte[][] actionMap;
 public static byte[][][] animationData;
 public static short[] bulletXs;
 public static byte[] nextBlock;
 public static int[][] pathMap;
 public static byte menuIndex;
 public static byte[][] colorTable;
 public static int checksum;
 public static byte byteK;
 public static byte mode;
 public static byte attackTimer;
 public static byte level;
 public static int[] intBuffer;
 public static int[] highScores;
 public static short[] cells;
 public static byte[] bonusBuffer;
 public static int[] itemUnitCosts;
 public static byte[][] actionSteps;
 public static short[][] frameTable;
 public static short[][] layoutTable;
 public static boolean finished; 
 public static byte invulnerableTimer;
 public static boolean allResolved;
 public static int bytesRead;
 public static int bytesWritten;
 public static int background;
 public static short angle;
 public static byte cursorIndex;
 public static short panelWidth, panelHeight, boardWidth, boardHeight, fadeStep, height, offsetX;
 public static byte difficulty; 
 public static byte byteX; 
 public static byte byteY;
 public static int[] colorsA;
 public static int[] colorsB;
 public static int gold;
 public static int gridY;
 public static int cellSize2;
 public static int bottomPad;
 public static int listTop;
 public static int listRowsHeight;
 public static int bestStreak;
 public static int combo;
 public static byte[][] keyNames;
 public static StringBuffer logBuffer;
 public static byte[][] menuLabels;
 public static byte[][] exitTable;
 public static byte[][] hazardTable;
 public static int energy, contrast;
 public static short[] levelLimits;
 public static int baseTime;
 public static StringBuffer debugLog;
 public static int baseline;
 private static String[] strings = new String[20];
 private static byte[] checksumBuffer;
   private static int dataCursor;
   static { checksumBuffer = new byte[519];
        dataCursor = 0;
        Object placeholder = null;
        
        // Each entry is an {x, y} pair. x runs from 0 to 54 without ever decreasing, y stays
        // between 1 and 15, and consecutive pairs differ by at most one in each component.
        // exitTable and hazardTable below follow the same rules and share the end points {0,12}
        // and {54,12}, but their lengths differ, so any walk over them must use each array's own
        // length.
        menuLabels = new byte[][] { new byte[]{0, 12}, new byte[]{1, 12}, new byte[]{2, 12}, new byte[]{3, 12}, new byte[]{4, 12}, new byte[]{5, 12}, new byte[]{6, 12}, new byte[]{7, 12}, new byte[]{8, 12}, new byte[]{9, 12}, new byte[]{10, 12}, new byte[]{11, 12}, new byte[]{12, 12}, new byte[]{13, 12}, new byte[]{14, 12}, new byte[]{15, 12}, new byte[]{16, 12}, new byte[]{17, 12}, new byte[]{18, 12}, new byte[]{19, 12}, new byte[]{20, 12}, new byte[]{21, 12}, new byte[]{22, 12}, new byte[]{23, 12}, new byte[]{24, 12}, new byte[]{25, 12}, new byte[]{26, 12}, new byte[]{27, 12}, new byte[]{28, 12}, new byte[]{29, 12}, new byte[]{30, 12}, new byte[]{31, 12}, new byte[]{32, 12}, new byte[]{33, 12}, new byte[]{34, 11}, new byte[]{35, 11}, new byte[]{35, 12}, new byte[]{36, 13}, new byte[]{37, 12}, new byte[]{37, 11}, new byte[]{37, 10}, new byte[]{38, 9}, new byte[]{38, 8}, new byte[]{38, 7}, new byte[]{38, 6}, new byte[]{38, 5}, new byte[]{39, 5}, new byte[]{39, 4}, new byte[]{39, 3}, new byte[]{39, 2}, new byte[]{39, 1}, new byte[]{40, 1}, new byte[]{40, 2}, new byte[]{40, 3}, new byte[]{40, 4}, new byte[]{41, 5}, new byte[]{41, 6}, new byte[]{41, 7}, new byte[]{41, 8}, new byte[]{41, 9}, new byte[]{41, 10}, new byte[]{41, 11}, new byte[]{42, 11}, new byte[]{42, 12}, new byte[]{42, 13}, new byte[]{42, 14}, new byte[]{43, 15}, new byte[]{44, 14}, new byte[]{44, 13}, new byte[]{45, 12}, new byte[]{46, 12}, new byte[]{47, 12}, new byte[]{48, 12}, new byte[]{49, 12}, new byte[]{50, 12}, new byte[]{51, 12}, new byte[]{52, 12}, new byte[]{53, 12}, new byte[]{54, 12} };
        
        exitTable = new byte[][] { new byte[]{0, 12}, new byte[]{1, 12}, new byte[]{2, 12}, new byte[]{3, 12}, new byte[]{4, 12}, new byte[]{5, 12}, new byte[]{6, 12}, new byte[]{7, 12}, new byte[]{8, 12}, new byte[]{9, 12}, new byte[]{10, 12}, new byte[]{11, 12}, new byte[]{12, 11}, new byte[]{13, 11}, new byte[]{13, 12}, new byte[]{14, 13}, new byte[]{15, 12}, new byte[]{15, 11}, new byte[]{15, 10}, new byte[]{16, 9}, new byte[]{16, 8}, new byte[]{16, 7}, new byte[]{16, 6}, new byte[]{16, 5}, new byte[]{17, 5}, new byte[]{17, 4}, new byte[]{17, 3}, new byte[]{17, 2}, new byte[]{17, 1}, new byte[]{18, 1}, new byte[]{18, 2}, new byte[]{18, 3}, new byte[]{18, 4}, new byte[]{19, 5}, new byte[]{19, 6}, new byte[]{19, 7}, new byte[]{19, 8}, new byte[]{19, 9}, new byte[]{19, 10}, new byte[]{19, 11}, new byte[]{20, 11}, new byte[]{20, 12}, new byte[]{20, 13}, new byte[]{20, 14}, new byte[]{21, 15}, new byte[]{22, 14}, new byte[]{22, 13}, new byte[]{23, 12}, new byte[]{24, 12}, new byte[]{25, 11}, new byte[]{26, 11}, new byte[]{27, 11}, new byte[]{28, 11}, new byte[]{29, 12}, new byte[]{30, 12}, new byte[]{31, 12}, new byte[]{32, 12}, new byte[]{33, 12}, new byte[]{34, 12}, new byte[]{35, 12}, new byte[]{36, 12}, new byte[]{37, 11}, new byte[]{38, 11}, new byte[]{38, 12}, new byte[]{39, 13}, new byte[]{40, 12}, new byte[]{40, 11}, new byte[]{40, 10}, new byte[]{41, 9}, new byte[]{41, 8}, new byte[]{41, 7}, new byte[]{41, 6}, new byte[]{41, 5}, new byte[]{42, 5}, new byte[]{42, 4}, new byte[]{42, 3}, new byte[]{42, 2}, new byte[]{42, 1}, new byte[]{43, 1}, new byte[]{43, 2}, new byte[]{43, 3}, new byte[]{43, 4}, new byte[]{44, 5}, new byte[]{44, 6}, new byte[]{44, 7}, new byte[]{44, 8}, new byte[]{44, 9}, new byte[]{44, 10}, new byte[]{44, 11}, new byte[]{45, 11}, new byte[]{45, 12}, new byte[]{45, 13}, new byte[]{45, 14}, new byte[]{46, 15}, new byte[]{47, 14}, new byte[]{47, 13}, new byte[]{48, 12}, new byte[]{49, 12}, new byte[]{50, 12}, new byte[]{51, 12}, new byte[]{52, 12}, new byte[]{53, 12}, new byte[]{54, 12} };
        
        hazardTable = new byte[][] { new byte[]{0, 12}, new byte[]{1, 12}, new byte[]{2, 12}, new byte[]{3, 12}, new byte[]{4, 11}, new byte[]{5, 11}, new byte[]{5, 12}, new byte[]{6, 13}, new byte[]{7, 12}, new byte[]{7, 11}, new byte[]{7, 10}, new byte[]{8, 9}, new byte[]{8, 8}, new byte[]{8, 7}, new byte[]{8, 6}, new byte[]{8, 5}, new byte[]{9, 5}, new byte[]{9, 4}, new byte[]{9, 3}, new byte[]{9, 2}, new byte[]{9, 1}, new byte[]{10, 1}, new byte[]{10, 2}, new byte[]{10, 3}, new byte[]{10, 4}, new byte[]{11, 5}, new byte[]{11, 6}, new byte[]{11, 7}, new byte[]{11, 8}, new byte[]{11, 9}, new byte[]{11, 10}, new byte[]{11, 11}, new byte[]{12, 11}, new byte[]{12, 12}, new byte[]{12, 13}, new byte[]{12, 14}, new byte[]{13, 15}, new byte[]{14, 14}, new byte[]{14, 13}, new byte[]{15, 12}, new byte[]{16, 11}, new byte[]{17, 11}, new byte[]{18, 11}, new byte[]{19, 11}, new byte[]{20, 12}, new byte[]{21, 12}, new byte[]{22, 11}, new byte[]{23, 11}, new byte[]{23, 12}, new byte[]{24, 13}, new byte[]{25, 12}, new byte[]{25, 11}, new byte[]{25, 10}, new byte[]{26, 9}, new byte[]{26, 8}, new byte[]{26, 7}, new byte[]{26, 6}, new byte[]{26, 5}, new byte[]{27, 5}, new byte[]{27, 4}, new byte[]{27, 3}, new byte[]{27, 2}, new byte[]{27, 1}, new byte[]{28, 1}, new byte[]{28, 2}, new byte[]{28, 3}, new byte[]{28, 4}, new byte[]{29, 5}, new byte[]{29, 6}, new byte[]{29, 7}, new byte[]{29, 8}, new byte[]{29, 9}, new byte[]{29, 10}, new byte[]{29, 11}, new byte[]{30, 11}, new byte[]{30, 12}, new byte[]{30, 13}, new byte[]{30, 14}, new byte[]{31, 15}, new byte[]{32, 14}, new byte[]{32, 13}, new byte[]{33, 12}, new byte[]{34, 11}, new byte[]{35, 11}, new byte[]{36, 11}, new byte[]{37, 11}, new byte[]{38, 12}, new byte[]{39, 12}, new byte[]{40, 12}, new byte[]{41, 11}, new byte[]{42, 11}, new byte[]{42, 12}, new byte[]{43, 13}, new byte[]{44, 12}, new byte[]{44, 11}, new byte[]{44, 10}, new byte[]{45, 9}, new byte[]{45, 8}, new byte[]{45, 7}, new byte[]{45, 6}, new byte[]{45, 5}, new byte[]{46, 5}, new byte[]{46, 4}, new byte[]{46, 3}, new byte[]{46, 2}, new byte[]{46, 1}, new byte[]{47, 1}, new byte[]{47, 2}, new byte[]{47, 3}, new byte[]{47, 4}, new byte[]{48, 5}, new byte[]{48, 6}, new byte[]{48, 7}, new byte[]{48, 8}, new byte[]{48, 9}, new byte[]{48, 10}, new byte[]{48, 11}, new byte[]{49, 11}, new byte[]{49, 12}, new byte[]{49, 13}, new byte[]{49, 14}, new byte[]{50, 15}, new byte[]{51, 14}, new byte[]{51, 13}, new byte[]{52, 12}, new byte[]{53, 12}, new byte[]{54, 12} };
        // This is computed once, at class initialization, from Display2's height, so later changes
        // to screenHeight are not picked up. On a 208-pixel-high screen it is 189. baseline below
        // uses the same formula, so the two start equal.
        energy = Display2.screenHeight - 19;
        // This is half the screen width minus 29, e.g. (176 >> 1) - 29 = 59. The shift truncates
        // odd widths, so 177 also gives 59.
        contrast = (Display2.screenWidth >> 1) - 29;
        // These are four limits ending in 0. baseTime below starts equal to the first one, 70.
        levelLimits = new short[] { 70, 90, 130, 0 };
        baseTime = 70;
        debugLog = new StringBuffer();
        baseline = Display2.screenHeight - 19;
        difficulty = -1;
        byteX = -1;
        byteY = -1;
        colorsA = new int[] { 15794154, 12844989, 11131025, 6586180 };
        colorsB = new int[] { 16746632, 16737380, 16726843, 10691384 };
        gold = 30;
        gridY = 14;
        cellSize2 = 94;
        bottomPad = 448;
        listTop = 333;
        listRowsHeight = 78;
        bestStreak = 43;
        combo = 498;
        keyNames = new byte[][] { new byte[]{24, 28}, new byte[]{15, 24}, new byte[]{15, 5}, new byte[]{15, 16}, new byte[]{13, 20}, new byte[]{32, 17}, new byte[]{14, 30} };
        logBuffer = new StringBuffer();
        level = -1;
        intBuffer = new int[] { 39, 40, 42, 41, 35, 36, 33, 34, 54 };
        highScores = new int[] { 0, 2000, 5000, 10000 };
        // These are seven consecutive values, 3079 to 3085. bonusBuffer, itemUnitCosts, keyNames,
        // actionSteps and frameTable also hold seven entries each.
        cells = new short[] { 3079, 3080, 3081, 3082, 3083, 3084, 3085 };
        bonusBuffer = new byte[] { 20, 15, 10, 5, 30, 25, 2};
        itemUnitCosts = new int[] { 2200, 4800, 2400, 2500, 3300, 2300, 370 };
        // Rows have three to five steps and every row contains step 6. Loops must be bounded by
        // each row's own length.
        actionSteps = new byte[][] { 
                new byte[]{0, 4, 7,  6}, 
                new byte[]{0, 5, 1,  6}, 
                new byte[]{4, 5, 6}, 
                
                new byte[]{0, 4,  6}, 
                new byte[]{0, 4, 3, 6, 2}, 
                new byte[]{4, 3, 1, 6, 2}, 
                new byte[]{4, 1, 6} };
        // Every row holds 47 at positions 0 and 2; only positions 1 and 3 vary.
        frameTable = new short[][] { new short[]{47, 65, 47, 61}, new short[]{47, 47, 47, 50}, new short[]{47, 12, 47, 12}, new short[]{47, 30, 47, 31}, new short[]{47, 42, 47, 44}, new short[]{47, 36, 47, 37}, new short[]{47, 60, 47, 62} };
        // Rows have either 11 or 7 entries. In the 7-entry rows, index 6 is -1, where the longer
        // rows start a second group with 125 to 128. Check index 6 before reading index 7 onward,
        // or the short rows throw ArrayIndexOutOfBoundsException. Each first entry, 0 to 5,
        // appears in exactly one row.
        layoutTable = new short[][]{ new short[]{1, 119, 50, 48, 50, 49, 125, 75, 48, 75, 49},new short[]{3,120, 56,19,56,20,-1}, new short[]{4, 121,50,28,50,29, 126,75,28,75,29},new short[]{5, 122,62,41,62,42,-1},new short[]{2,123,37,39,38,38,127,99,39,98,38},new short[]{0,124,58,63,58,64,128,75,63,75,64}  };
        finished = false;
        invulnerableTimer = -1;
        allResolved = false;
        bytesRead = 168;
        bytesWritten = 17;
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
        // There are fifteen rows of exactly 19 bytes. The row count matches actionMap and
        // nextBlock, and the width matches the 19 columns of colorTable.
        defaults = new byte[][]{new byte[]{0, 0, -1,-1,3,-1,3,-1,2,-1,7,1,2,2,-1,6,1,0,1}, new byte[]{1,0,0,-1,0,-1,0,-1,1,-1,6,2,1,1,-1,5,5,1,5}, new byte[]{0,0,1,-1,5,-1,5,4, 2,-1,4,2,2,2,-1,7,1,0,9},new byte[]{0,0,-1,-1,3,-1,3,-1, 2,-1,5,4,1,1,-1,4,5,0,6},new byte[]{1,0,-1,-1,2,-1,2,-1,0,-1,0,2,1,1,0,5,6,2,7}, new byte[]{1,0,-1,-1,1,-1,1,-1,0,-1,1,2,2,2,0,4,6,0,4}, new byte[]{1,0,-1,1,0,1,0,0,0,-1,8,9,4,1,-1,9,4,0,9}, new byte[]{0,0,0,-1,4,-1,4,-1, 2,0,1,3,0,0,0,4,4,2,3},new byte[]{1,0,0,-1,1,5,1,5,0,-1,1,4,1,1,0,4,5,1,4}, new byte[]{0,0,-1,-1,3,-1,3,-1,2,-1,2,4,0,0,-1,1,3,1,5}, new byte[]{0,0,0,-1,3,-1,3,-1,3,-1,2,9,4,0,-1,3,1,3,2}, new byte[]{0,0,-1,-1,5,-1,5,-1,3,0,3,8,3,3,-1,3,2,1,4}, new byte[]{1,0,-1,-1,0,-1,0,-1,0,-1,3,3,0,0,-1,5,7,2,7},new byte[]{0,0,0,-1,4, 4,4,-1,3,1,4,2, 2,2,-1,6,2,3,2}, new byte[]{ 1,0, 0,-1,2,-1,2,-1,1,0,5,2,0,0,1,5,4,4,3} };
        // There is one row per row of defaults. The first row lists four values, the others one,
        // and the last two hold only -1.
        actionMap = new byte[][]{new byte[]{1,2,3,4},new byte[]{5},new byte[]{6},new byte[]{7},new byte[]{8},new byte[]{9},new byte[]{10},new byte[]{11},new byte[]{12},new byte[]{13},new byte[]{13},new byte[]{14},new byte[]{14},new byte[]{-1},new byte[]{-1}};
        // In each group the first row lists N values and exactly N rows follow it, e.g. {4,6,5,7}
        // followed by four rows. Every following row begins with -1 and has an even length, so it
        // divides evenly into byte pairs.
        animationData = new byte[][][]{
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
        // There are fifteen entries, one per row of defaults: 0, then 1 to 4 three times, then two
        // 5s.
        nextBlock = new byte[]{0, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 5, 5};
        // There are twelve rows of four ints. The first column rises from -100000 to 99999, and
        // the final row holds -1 instead. The second and fourth columns go up by one per row (101
        // to 112, 1099 to 1110). The third runs from -6 to 6 and skips 0.
        pathMap = new int[][]{   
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
        menuIndex = 0;
        // There are two rows, each as wide as a row of defaults, and they stay zero-filled until
        // written.
        colorTable = new byte[2][19];
        checksum = 2063;
        byteK = 0;
        mode = 1;
        attackTimer = 2;
        byte[][] indexGroups = new byte[][]{new byte[]{0,1},new byte[]{11},new byte[]{12},new byte[]{2},new byte[]{9},new byte[]{3},new byte[]{10},new byte[]{4,5},new byte[]{13},new byte[]{8},new byte[]{7},new byte[]{15},new byte[]{16},new byte[]{17,18},new byte[]{6},new byte[]{14}};
        // There are five rows of 27 ints each, and every entry is below 16777216. Index 23 is
        // 16564362 in every row.
        collisionMap = new int[][]{new int[]{3480834,4006664,4598286,5124116,5715738,6241568,6833190,7359020,7950642,8476728,9068094,9594180,10185546,10711632,11303255,11765092,12226929,6177056,8344884,10381895,12091483,13473902,15183490,16564362,5457466,6513506,7504008},new int[]{1705218,2034181,2428681,2757644,3152144,3481108,3875607,4204827,4599327,4928290,5322790,5651754,6046253,6375217,6769973,7099194,8937034,4665111,6637354,8609597,10581840,12554083,14526326,16564362,5454627,6446421,7504008},new int[]{7754546,8280630,8872251,9398335,9989956,10516041,11107661,11634002,12225623,12751707,13343328,13869413,14461033,14987118,15578995,13610605,16570522,9926215,9990994,9926480,12091227,13473902,15183490,16564362,9728097,9535350,8750484},new int[]{4670520,5197122,5789260,6381399,6973537,7565675,8157814,8749952,9276554,9868693,10460831,11052969,11645108,12237246,12829641,13816533,15591405,6183000,8152409,10121818,12091483,13473902,15183490,16564362,7169130,7306379,7962769},new int[]{4264962,4855815,5446924,6037777,6694422,7285531,7876384,8533030,9124139,9714992,10306101,10962746,11553599,12144708,12801354,13988702,14386529,6962726,8540982,10119495,11698008,13341800,14919289,16564362,6112313,6972258,7504008}};
        // There are eleven rows of 21 ints each, and every entry is below 16777216.
        colMap = new int[][]{new int[]{9078920,9934486,10460829,10987173,11316137,11513517,11710896,11908274,12171446,12039860,12368825,12037276,15198183,13817298,11566581,14195059,16761486,16759436,16369561,14857618,16765593},new int[]{4671297,4868677,5131849,5394766,5657938,5855319,6118491,6381407,6644580,6907496,7170669,8549220,13619151,10921638,11566431,10519134,16761486,15969148,14005378,10913898,16765593},new int[]{526344,723723,921102,1118481,1315860,1513239,1710618,1907997,2105376,2302755,2500134,5258022,12631485,7368819,10512196,8347204,16761486,15969148,14005378,7954762,16765593},new int[]{1513269,1645371,1843010,1843269,1909065,1909581,1975377,1975637,2041689,2041949,2108001,5059964,13619943,9343412,9529183,11101299,13607057,12422028,11115161,8547714,15382425},new int[]{12435137,13487568,14013912,14408670,14672098,14935013,15066599,15461356,15329770,15527149,15790320,14210517,15987699,15987693,11566431,14201998,16761486,16759436,16369561,14863534,16765593},new int[]{4218456,4156014,4551799,4748919,4946295,5208951,5406327,5603446,5866358,6063478,6260854,6523765,14408646,11452573,11566431,11639143,13419138,10926722,11451787,9149019,16765593},new int[]{5125473,5979495,6506094,6702959,6899825,7162226,7359348,7556213,7818615,8015736,8212602,8475260,14602200,12034231,11235437,11629451,15768227,14388899,13799840,11433617,16562089},new int[]{9895936,11338754,12650501,12782086,12979464,13111050,13308428,13440270,13637392,13769234,13966612,12400425,15257551,15569297,12221779,14185296,15772046,14972496,16355702,13984065,16757908},new int[]{5926861,6388689,6981843,7507926,8034008,8231130,8625373,8954088,9348578,9742820,10070755,10723740,14606823,13222866,11566431,14195059,16761486,14200460,14594455,12625554,16765593},new int[]{4614423,5535773,6192934,6324266,6521391,6652979,6850104,7047228,7178817,7375941,7573066,7770191,14804937,11128721,11110483,12625517,16761486,15186571,14403461,11448697,16765593},new int[]{15118942,16107614,15979615,16178271,16178271,16243808,16309345,16375137,16440674,16506211,16572004,15913617,16774887,15789543,11566431,14989171,16766356,16762508,16369561,15584402,16765593}};
        // Static fields already default to null, 0 and false, so the assignments that matter here
        // are the -1 starting values, which differ from those defaults.
        spriteFrames = (short[][][])null;
        currentLevel = -1;
        paused = false;
        cameraX = -1;
        cellTable = (short[][])null;
        cameraY = -1;
        locked = false;
        extraItems = null;
        byteFlag = -1;
        cursor = -1;
        // These are three zero-filled slots each; this block never writes to them.
        buttonFlags = new byte[3];
        cartItems = new short[3];
        score = -1;
        selectedSlot = -1;
        buffer = null;
        {
        // This literal holds exactly 519 entries, the same length allocated at the top of the
        // block.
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
}
