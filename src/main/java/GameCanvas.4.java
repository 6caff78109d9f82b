import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    private static short[][][] spriteFrames;
    private static boolean started;
    public static short[] extraItems;
    public static byte displayMode;
    public static byte pageIndex;
    public static byte[] nextBlock;
    public static short score;
    public static byte cursor;
    public static int[][] pathMap;
    public Controller controller;
    public static byte[][] defaults;
    public static byte[][] actionMap;
    public static byte[][][] animationData;
    public static byte[] bonusBuffer2;
    public static int[][] payoutTable;
    public static byte menuIndex;
    public static byte[][] colorTable;
    public static byte itemIndex;
    public static boolean keyPressed;
    public static byte index;
    public static byte index2;
    public static byte cursor2;
    public static GameCanvas instance;
    public static byte level;
    public static boolean busy;
    public static int[] highScores;
    public static byte[] orderedSlots2;
    public static int[] itemUnitCosts;
    public static byte[][] actionSteps;
    public static short[][] layoutTable;
    public static byte[] orderedSlots;
    public static byte[] flagBuffer;
    public static boolean finished;
    public static byte subState;
    public static byte ammo;
    public static byte currentSlot;
    public static byte invulnerableTimer;
    public static boolean jumping;
    public static byte stepIndex;
    public static byte[] inventory;
    public static boolean canceled;
    public static int labelStep;
    public static int[] itemPercents;
    public static int[] payouts;
    /**
     * Holds one value per item: 0 until resolved, then ZONE_GOOD or ZONE_BAD.
     */
    public static byte[] itemKinds;
    public static byte[] counts;
    public static int baseCost;
    public static int cashBalance;
    /**
     * Positions at or above this send a finished item to the toppings step.
     */
    public static int labelY;
    public static boolean allResolved;
    public static boolean confirmed;
    public static byte anim;
    public static byte layoutMode;
    /**
     * This is the position that scores 100 percent in STEP_ADD_SAUCE; position 190 scores 0.
     */
    public static int baseTime;
    private long startTime;

    /**
     * These are the subState values; the scoring wait uses 5 as a literal.
     */
    private static final byte STEP_TAKE_MATERIALS = 0;
    private static final byte STEP_BIT_SEQ = 1;
    private static final byte STEP_ADD_SAUCE = 2;
    private static final byte STEP_ADD_TOPPINGS = 3;
    private static final byte STEP_GO_TO_OVEN = 4;

    /**
     * Track numbers chosen by invulnerableTimer in STEP_BIT_SEQ and listed in actionSteps rows.
     */
    private static final byte TRACK_TAKE = 0;
    private static final byte TRACK_BIT = 1;
    private static final byte TRACK_RACE = 2;
    private static final byte TRACK_SAUCE = 3;
    private static final byte TRACK_CF = 4;
    private static final byte TRACK_WATER = 5;
    private static final byte TRACK_HEAT = 6;
    private static final byte TRACK_SMOKE = 7;

    /**
     * These are the itemKinds outcomes. They must differ from 0, which marks an unresolved item.
     */
    private static final byte ZONE_GOOD = 7;
    private static final byte ZONE_BAD = 8;

    /**
     * Rewrites block 3 with every byte equal to preserveIdx removed; the remaining bytes keep
     * their order.
     */
    public static void clearBlocksExcept(byte preserveIdx) {
        byte[] data = Display2.readBytes(3);
        Display2.flush();

        for (byte i = 0; i < data.length; i++) {
            if (preserveIdx != data[i]) {
                Display2.writeByte(data[i]);
            }
        }

        Display2.endBlock(3);
    }

    public static void clearAllRows() {
        Display2.flush();

        // Block 2 gets 15 bytes of -1. Outside level 2, applySelection treats a -1 row as
        // unusable.
        for (byte i = 0; i < 15; i++) {
            Display2.writeByte(((byte)(-1)));
        }

        Display2.endBlock(2);
    }

    /**
     * Returns null when block 3 does not exist.
     */
    public static byte[] readOptionalBlock() {
        int recordStore;

        if ((recordStore = Display2.hasBlock(3)) != 0) {
            Display2.flush();
            return Display2.readBytes(3);
        }

        return null;
    }

    /** Stores the adjustment; with adjCount -1 it is added to the stored counter. */
    public static void adjustByIndex(int adjustment, byte adjCount) {
        int timeValue;

        // With no stored counter the adjustment is written as is. With a stored 30 and an
        // adjustment of 5, adjCount -1 writes 35 and any other adjCount writes 5.
        if ((timeValue = readCounter()) != -1) {
            if (adjCount == -1) {
                adjustment += timeValue;
            }
        }

        Display2.flush();
        Display2.writeInt(adjustment);
        Display2.endBlock(4);
    }

    /**
     * Returns -1 when block 4 is missing, so a stored value of -1 cannot be told apart from no
     * counter.
     */
    public static int readCounter() {
        int recordStore;

        if ((recordStore = Display2.hasBlock(4)) != 0) {
            Display2.flush();
            return Display2.readInt();
        }

        return -1;
    }

    /**
     * Resets block 3 to a single 0 byte, the counter to 0 and all rows to -1, then begins block 5.
     */
    public static void resetDefaults() {
        Display2.writeBlock(3, new byte[]{0});
        adjustByIndex(0, (byte)0);
        clearAllRows();
        Display2.beginBlock(5);
    }

    /**
     * Creates the rows and the counter only when they are missing; existing values are left as
     * they are.
     */
    public static void ensureLoaded() {
        byte[] store2;

        if ((store2 = readRows()) == null) {
            clearAllRows();
        }

        int timeValue;
        if ((timeValue = readCounter()) == -1) {
            adjustByIndex(0, (byte) 0);
        }
    }

    /** Replaces the 20-byte entry starting with key, or appends it when missing. */
    public static void storeEntry(byte key, byte[] newVal) {
        int recordStore = Display2.hasBlock(5);
        boolean monster = false;
        Display2.flush();

        if (recordStore != 0) {
            byte [] monsters = Display2.readBytes(5);

            // Entries are 20 bytes: one key byte, then 19 value bytes. newVal must therefore be 19
            // bytes long, or every later entry is misaligned for findBlockValue.
            for (byte i = 0; i < monsters.length; i += ((byte)20)) {
                if (key != monsters[i]) {
                    for (byte j = 0; j < ((byte)20); j++) {
                        Display2.writeByte(monsters[i + j]);
                    }
                } else {
                    Display2.writeByte(monsters[i]);
                    Display2.writeArray(newVal);
                    monster = true;
                }
            }

            // The entry is appended only when no key matched. A missing block gets a single entry.
            if (monster == false) {
                Display2.writeByte(key);
                Display2.writeArray(newVal);
            }
        } else {
            Display2.writeByte(key);
            Display2.writeArray(newVal);
        }

        Display2.endBlock(5);
    }

    /**
     * Returns null when block 5 does not exist.
     */
    public static byte[] readBlock() {
        int recordStore;

        if ((recordStore = Display2.hasBlock(5)) != 0) {
            Display2.flush();
            return Display2.readBytes(5);
        }

        return null;
    }

    public static byte[] findBlockValue(int query) {
        int recordStore;

        if ((recordStore = Display2.hasBlock(5)) != 0) {
            Display2.flush();

            byte[] bytes = Display2.readBytes(5);

            // Keys are read in order from the stream, and the byte array only supplies the length.
            // The first matching entry's 19 bytes are returned; null comes back when none matches
            // or block 5 is missing.
            for (byte i = 0; i < bytes.length; i += 20) {
                if (query == Display2.readIndex()) {
                    return Display2.readArray(19);
                } else {
                    Display2.readArray(19);
                }
            }
        }

        return null;
    }

    /**
     * Drops every 20-byte entry whose key equals value and writes the others back unchanged.
     */
    public static void clearNonMatching(byte value) {
        int recordStore;

        if ((recordStore = Display2.hasBlock(5)) != 0) {
            byte[] bytes = Display2.readBytes(5);
            Display2.flush();

            for (byte i = 0; i < bytes.length; i += 20) {
                if (value != bytes[i]) {
                    for (int j = 0; j < 20; j++) {
                        Display2.writeByte(bytes[i + j]);
                    }
                }
            }

            Display2.endBlock(5);
        }
    }

    /** Sends the selected menu entry's values, using the paired slot for slots 9 to 12. */
    public static void applySelection() {
        byte[] rows = readRows();

        // At level 2, menus 1 to 12 map onto slots 9 to 12 in groups of four; for example, 5 uses
        // slot 10 and 6 uses slot 9. Menu 0 sends nothing.
        if (level == 2) {
            int slot = -1;

            switch (menuIndex) {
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
                    clearBlocksExcept(menuIndex);
                    break;
            }

            if (slot != -1) {
                // Values are sent only when the row is 0 or 1 and the slot's action row is set.
                // Otherwise menuIndex is removed from block 3.
                if ((rows[slot] == 0 || rows[slot] == 1) && actionMap[slot][0] != -1) {
                    sendValues(menuIndex, actionMap[slot]);
                    return;
                }

                clearBlocksExcept(menuIndex);
            }

            return;
        }

        int slot = -1;

        switch (menuIndex) {
            case 0:
                // Menu 0 sends nothing while the tutorial flag is "Y".
                if (!App.tutorialFlag.equals("Y")) {
                    sendValues(menuIndex, actionMap[menuIndex]);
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
                clearBlocksExcept(menuIndex);
                break;
            default:
                sendValues(menuIndex, actionMap[menuIndex]);
                break;
        }

        if (slot != -1) {
            // Outside level 2, any row other than -1 or 3 lets the paired slot's actions be sent.
            if (rows[slot] != -1 && rows[slot] != 3) {
                sendValues(menuIndex, actionMap[slot]);
                return;
            }

            clearBlocksExcept(menuIndex);
        }
    }

    /** Returns the given column of the first row whose threshold exceeds value, else of the last row. */
    public static int lookupPayout(int value, byte column) {
        // Rows are checked in order, so thresholds in column 0 must ascend. With thresholds 10, 20
        // and 30, value 15 uses row 1, while values 25 and 35 both use the last row, whose
        // threshold is never compared.
        for (byte row = 0; row < payoutTable.length - 1; row++) {
            if (value < payoutTable[row][0]) {
                return payoutTable[row][column];
            }
        }

        return payoutTable[payoutTable.length - 1][column];
    }

    /**
     * Same lookup as lookupPayout, fixed to column 2.
     */
    public static int lookupRate(int value) {
        for (byte row = 0; row < payoutTable.length - 1; row++) {
            if (value < payoutTable[row][0]) {
                return payoutTable[row][2];
            }
        }

        return payoutTable[payoutTable.length - 1][2];
    }

    public static void initInstance(byte [] saved) {
        instance = new GameCanvas(saved);
    }

    public static void restart() { resetAll(); }

    /**
     * These forwarders use instance, so initInstance must run first.
     */
    public static void forwardByte(byte index) { instance.setSelection(index); }

    public static void forwardBytes(byte[] saved) { instance.applySettings(saved);}

    public static void forwardLong(long msUntilEnd) { instance.tickView(msUntilEnd);}

    public static void forwardPaint(Graphics graphics, final int screenWidth, final int screenHeight) {
        instance.drawView(graphics, screenWidth, screenHeight);
    }

    /** Splits data into (item, count) pairs and resets the round state. */
    public static void initLevelData(byte[] data) {
        // data holds item, count pairs and must have even length. For example, {3, 2, 5, 1} gives
        // inventory {3, 5} and counts {2, 1}.
        inventory = new byte[data.length / 2];
        counts = new byte[inventory.length];

        for (int i = 0; i < data.length; i += 2) {
            inventory[i / 2] = data[i];
            counts[i / 2] = data[i + 1];
        }

        itemPercents = new int[inventory.length];
        itemKinds = new byte[inventory.length];
        payouts = new int[inventory.length];
        orderedSlots = new byte[layoutTable.length];
        flagBuffer = new byte[layoutTable.length];
        ammo = 0;
        currentSlot = 0;

        subState = STEP_TAKE_MATERIALS;
        jumping = true;
        canceled = false;
        stepIndex = 0;
        labelStep = 0;
        labelY = 0;
        cashBalance = 0;
        baseCost = 0;
        layoutMode = colorTable[0][0];

        // baseCost is the full price of the order; unit costs 4 and 10 with counts 2 and 1 give
        // 18. Setting itemKinds to 0 marks every item unresolved.
        for (int i = 0; i < payouts.length; i++) {
            baseCost += itemUnitCosts[inventory[i]] * counts[i];
            itemKinds[i] = 0;
        }

        startRound(baseTime, 0, (byte) 2);
        confirmed = false;
        busy = false;
        allResolved = false;
        finished = false;
        anim = 0;
    }

    public static void registerMappings() {
        Display2.mapKey(62, 605);
        Display2.linkKey(72, 62);
        Display2.mapKey(21, 506);
        Display2.mapKey(61, 604);
        Display2.linkKey(71, 61);
        Display2.mapRange(98, 810, 0, 1, 7);
        Display2.mapKey(119, 5280);
        Display2.linkKey(125, 119);
        Display2.mapKey(121, 5282);
        Display2.linkKey(126, 121);
        Display2.mapKey(123, 5284);
        Display2.linkKey(127, 123);
        Display2.mapKey(124, 5285);
        Display2.linkKey(128, 124);
        Display2.mapKey(120, 5281);
        Display2.mapKey(122, 5283);
    }

    /**
     * Must remove every key set in registerMappings, linked keys included.
     */
    public static void unregisterMappings() {
        Display2.removeKey(21);
        Display2.removeKey(62);
        Display2.removeKey(72);
        Display2.removeKey(23);
        Display2.removeKey(98);
        Display2.removeKey(61);
        Display2.removeKey(71);
        Display2.removeKey(119);
        Display2.removeKey(123);
        Display2.removeKey(122);
        Display2.removeKey(121);
        Display2.removeKey(120);
        Display2.removeKey(124);
        Display2.removeKey(125);
        Display2.removeKey(127);
        Display2.removeKey(126);
        Display2.removeKey(128);
    }

    /** Advances the round state machine; returns true once the round is over. */
    public static boolean tickState(int milis) {
        switch (subState) {
            case STEP_TAKE_MATERIALS:
                moveCursor2();
                moveBy(milis);
                break;

            case STEP_BIT_SEQ:
                if (App.soundFlag.equals("Y") && !App.tutorialFlag.equals("Y")) {
                    skipToNext();
                }

                // Each track case runs over several ticks. First the setup branch lays out the
                // prompt and sets busy. Once busy is clear, a later tick sets confirmed and the
                // move mode. From then on the route is drawn every tick until canceled moves the
                // round to STEP_ADD_SAUCE. While busy, only moveBy runs.
                if (!busy) {
                    // invulnerableTimer holds the current track number, taken from actionSteps.
                    switch (invulnerableTimer) {
                        case TRACK_TAKE: {
                            // In every track case the break leaves the switch at once, so the
                            // route is not drawn on the tick that ends the track.
                            if (canceled) {
                                setupTrack(getPosition(), getEnergy(), TRACK_RACE, labelStep);
                                Renderer.setRoute0(true);
                                setRouteType(TRACK_TAKE);
                                subState = 2;
                                break;
                            } else if (!jumping) {
                                Widgets.setCursor(-1, -1);
                                Widgets.setState(2);
                                Renderer.resetRoute0();
                                Renderer.initRoute0();
                                Widgets.items = new Vector<>();
                                Display2.layoutItems(
                                        Widgets.items,
                                        6,
                                        Widgets.width - (Display2.measureChar(6, 'W') << 1),
                                        Display2.stringAt(76),
                                        false
                                );
                                Widgets.layout();
                                jumping = true;
                                busy = true;
                                Widgets.setCursor(-1, 1);
                                confirmed = false;
                                Display2.commit();
                            } else if (!confirmed) {
                                confirmed = true;

                                setMoveMode(TRACK_TAKE);
                                Display2.commit();
                            }

                            if (confirmed) {
                                Renderer.drawRoute0(milis);
                            }

                            break;
                        }

                        case TRACK_BIT: {
                            if (canceled) {
                                setupTrack(getPosition(), getEnergy(), TRACK_RACE, labelStep);
                                Renderer.setRoute1(true);
                                setRouteType(TRACK_TAKE);
                                subState = 2;
                                break;
                            } else if (!jumping) {
                                Widgets.setCursor(-1, -1);
                                Widgets.setState(2);
                                Renderer.resetRoute1();
                                Renderer.initRoute1();
                                Widgets.items = new Vector<>();
                                Display2.layoutItems(
                                        Widgets.items,
                                        6,
                                        Widgets.width - (Display2.measureChar(6, 'W') << 1),
                                        Display2.stringAt(78),
                                        false
                                );
                                Widgets.layout();
                                jumping = true;
                                busy = true;
                                Widgets.setCursor(-1, 1);
                                confirmed = false;
                                Display2.commit();
                            } else if (!confirmed) {
                                confirmed = true;

                                setMoveMode(TRACK_TAKE);
                                Display2.commit();
                            }

                            if (confirmed) {
                                Renderer.drawRoute1(milis);
                            }

                            break;
                        }

                        case TRACK_RACE: {
                            if (canceled) {
                                setupTrack(getPosition(), getEnergy(), TRACK_RACE, labelStep);
                                Renderer.setRoute2(true);
                                setRouteType(TRACK_TAKE);
                                subState = 2;
                                break;
                            } else if (!jumping) {
                                Widgets.setCursor(-1, -1);
                                Widgets.setState(2);
                                Renderer.resetRoute2();
                                Renderer.initRoute2();
                                Widgets.items = new Vector<>();
                                Display2.layoutItems(
                                        Widgets.items,
                                        6,
                                        Widgets.width - (Display2.measureChar(6, 'W') << 1),
                                        Display2.stringAt(75),
                                        false
                                );
                                Widgets.layout();
                                jumping = true;
                                busy = true;
                                Widgets.setCursor(-1, 1);
                                confirmed = false;
                                Display2.commit();
                            } else if (!confirmed) {
                                confirmed = true;

                                setMoveMode(TRACK_TAKE);
                                Display2.commit();
                            }

                            if (confirmed) {
                                Renderer.drawRoute2(milis);
                            }

                            break;
                        }

                        case TRACK_SAUCE: {
                            if (canceled) {
                                setupTrack(getPosition(), getEnergy(), TRACK_RACE, labelStep);
                                Sprites.setVisible(true);
                                setRouteType(TRACK_TAKE);
                                subState = 2;
                                break;
                            } else if (!jumping) {
                                Widgets.setCursor(-1, -1);
                                Widgets.setState(2);
                                Sprites.hide();
                                Sprites.show();
                                Widgets.items = new Vector<>();
                                Display2.layoutItems(
                                        Widgets.items,
                                        6,
                                        Widgets.width - (Display2.measureChar(6, 'W') << 1),
                                        Display2.stringAt(74),
                                        false
                                );
                                Widgets.layout();
                                jumping = true;
                                busy = true;
                                Widgets.setCursor(-1, 1);
                                confirmed = false;
                                Display2.commit();
                            } else if (!confirmed) {
                                confirmed = true;

                                setMoveMode(TRACK_TAKE);
                                Display2.commit();
                            }

                            if (confirmed) {
                                Sprites.update(milis);
                            }

                            break;
                        }

                        case TRACK_CF: {
                            if (canceled) {
                                setupTrack(getPosition(), getEnergy(), TRACK_RACE, labelStep);
                                Renderer.setRoute4(true);
                                setRouteType(TRACK_TAKE);
                                subState = 2;
                                break;
                            } else if (!jumping) {
                                Widgets.setCursor(-1, -1);
                                Widgets.setState(2);
                                Renderer.resetRoute4();
                                Renderer.initRoute4();
                                Widgets.items = new Vector<>();
                                Display2.layoutItems(
                                        Widgets.items,
                                        6,
                                        Widgets.width - (Display2.measureChar(6, 'W') << 1),
                                        Display2.stringAt(77),
                                        false
                                );
                                Widgets.layout();
                                jumping = true;
                                busy = true;
                                Widgets.setCursor(-1, 1);
                                confirmed = false;
                                Display2.commit();
                            } else if (!confirmed) {
                                confirmed = true;

                                setMoveMode(TRACK_TAKE);
                                Display2.commit();
                            }

                            if (confirmed) {
                                Renderer.drawRoute4(milis);
                            }

                            break;
                        }

                        case TRACK_WATER: {
                            if (canceled) {
                                setupTrack(getPosition(), getEnergy(), TRACK_RACE, labelStep);
                                Renderer.setRoute5(true);
                                setRouteType(TRACK_TAKE);
                                subState = 2;
                                break;
                            } else if (!jumping) {
                                Widgets.setCursor(-1, -1);
                                Widgets.setState(2);
                                Renderer.resetRoute5();
                                Renderer.initRoute5();
                                Widgets.items = new Vector<>();
                                Display2.layoutItems(
                                        Widgets.items,
                                        6,
                                        Widgets.width - (Display2.measureChar(6, 'W') << 1),
                                        Display2.stringAt(88),
                                        false
                                );
                                Widgets.layout();
                                jumping = true;
                                busy = true;
                                Widgets.setCursor(-1, 1);
                                confirmed = false;
                                Display2.commit();
                            } else if (!confirmed) {
                                confirmed = true;

                                setMoveMode(TRACK_TAKE);
                                Display2.commit();
                            }

                            if (confirmed) {
                                Renderer.drawRoute5(milis);
                            }

                            break;
                        }

                        case TRACK_HEAT: {
                            if (canceled) {
                                setupTrack(getPosition(), getEnergy(), TRACK_RACE, labelStep);
                                Renderer.setRoute6(true);
                                setRouteType(TRACK_TAKE);
                                subState = 2;
                                break;
                            } else if (!jumping) {
                                Widgets.setCursor(-1, -1);
                                Widgets.setState(2);
                                Renderer.resetRoute6();
                                Renderer.initRoute6();
                                Widgets.items = new Vector<>();
                                Display2.layoutItems(
                                        Widgets.items,
                                        6,
                                        Widgets.width - (Display2.measureChar(6, 'W') << 1),
                                        Display2.stringAt(91),
                                        false
                                );
                                Widgets.layout();
                                jumping = true;
                                busy = true;
                                Widgets.setCursor(-1, 1);
                                confirmed = false;
                                Display2.commit();
                            } else if (!confirmed) {
                                confirmed = true;

                                setMoveMode(TRACK_TAKE);
                                Display2.commit();
                            }

                            if (confirmed) {
                                Renderer.drawRoute6(milis);
                            }

                            break;
                        }

                        case TRACK_SMOKE: {
                            if (canceled) {
                                setupTrack(getPosition(), getEnergy(), TRACK_RACE, labelStep);
                                Renderer.setRoute7(true);
                                setRouteType(TRACK_TAKE);
                                subState = 2;
                                break;
                            } else if (!jumping) {
                                Widgets.setCursor(-1, -1);
                                Widgets.setState(2);
                                Renderer.resetRoute7();
                                Renderer.initRoute7();
                                Widgets.items = new Vector<>();
                                Display2.layoutItems(
                                        Widgets.items,
                                        6,
                                        Widgets.width - (Display2.measureChar(6, 'W') << 1),
                                        Display2.stringAt(84),
                                        false
                                );
                                Widgets.layout();
                                jumping = true;
                                busy = true;
                                Widgets.setCursor(-1, 1);
                                confirmed = false;
                                Display2.commit();
                            } else if (!confirmed) {
                                confirmed = true;

                                setMoveMode(TRACK_TAKE);
                                Display2.commit();
                            }

                            if (confirmed) {
                                Renderer.drawRoute7(milis);
                            }

                            break;
                        }
                    }
                } else {
                    moveBy(milis);
                }

                break;

            case STEP_ADD_SAUCE:
                // Clearing these three flags makes the next track start again from its setup
                // branch.
                jumping = false;
                canceled = false;
                confirmed = false;
                Display2.commit();

                if (stepIndex == actionSteps[inventory[currentSlot]].length - 1) {
                    // Score falls linearly from 100 at position baseTime to 0 at 190. For example,
                    // baseTime 40 and position 115 give 100 - 75*100/150 = 50. baseTime must stay
                    // below 190, because 190 itself would divide by zero.
                    itemPercents[currentSlot] = 100 - ((getPosition() - baseTime) * 100 / (190 - baseTime));
                    // Multiplying before dividing keeps integer precision. Unit cost 4, count 2
                    // and 50 percent pay 4*2*50/100 = 4.
                    payouts[currentSlot] = itemUnitCosts[inventory[currentSlot]] * counts[currentSlot] * itemPercents[currentSlot] / 100;

                    // The payout is already recorded here, so an item sent on to the toppings step
                    // keeps it even if it ends up bad.
                    if (getPosition() >= labelY) {
                        subState = 3;
                        // 8 matches none of the track cases 0 to 7, so no track runs while this
                        // value is set.
                        invulnerableTimer = 8;
                    } else {
                        // Exactly 50 percent counts as bad; only values above 50 are good.
                        itemKinds[currentSlot] = itemPercents[currentSlot] > 50 ? ZONE_GOOD : ZONE_BAD;
                        startRound(baseTime, 0, (byte) 2);
                        allResolved = true;

                        // The round counts as resolved once no itemKinds entry is still 0.
                        for (int k = 0; k < inventory.length; k++) {
                            if (0 == itemKinds[k]) {
                                allResolved = false;
                                break;
                            }
                        }

                        prepareRound();

                        if (!allResolved) {
                            subState = STEP_TAKE_MATERIALS;
                            nextItem();
                        } else {
                            subState = 5;
                            busy = true;
                            invulnerableTimer = -1;
                        }
                    }
                } else {
                    // This is not the last step yet. The next entry of the item's actionSteps row
                    // picks the track for STEP_BIT_SEQ, and values outside 0 to 7 match no track
                    // case.
                    stepIndex++;
                    invulnerableTimer = actionSteps[inventory[currentSlot]][stepIndex];
                    subState = STEP_BIT_SEQ;
                    Widgets.setCursor(-1, -1);
                }

                break;

            case STEP_ADD_TOPPINGS:
                if (!busy) {
                    if (canceled) {
                        // anim counts toppings steps ended by cancel. At scoring it indexes
                        // highScores, so highScores needs more entries than anim can reach.
                        anim++;
                        Display2.redraw();
                        Renderer.setBoardLit(true);
                        setRouteType(TRACK_TAKE);
                        itemKinds[currentSlot] = ZONE_BAD;

                        // Positions above 0 continue the round with the next item. Otherwise the
                        // round goes to the oven wait and is never scored.
                        if (getPosition() > 0) {
                            startRound(baseTime, 0, (byte) 2);
                            allResolved = true;

                            for (int k = 0; k < inventory.length; k++) {
                                if (0 == itemKinds[k]) {
                                    allResolved = false;
                                    break;
                                }
                            }

                            if (!allResolved) {
                                subState = STEP_TAKE_MATERIALS;
                                nextItem();
                            } else {
                                subState = 5;
                                busy = true;
                                invulnerableTimer = -1;
                            }
                        } else {
                            subState = 4;
                            busy = true;
                            invulnerableTimer = -1;
                        }
                        break;
                    } else if (!jumping) {
                        Widgets.setState(2);
                        Widgets.setCursor(-1, -1);
                        Renderer.resetBoard();
                        Renderer.initBoard();
                        Widgets.items = new Vector<>();
                        Display2.layoutItems(
                                Widgets.items,
                                6,
                                Widgets.width - (Display2.measureChar(6, 'W') << 1),
                                Display2.stringAt(92),
                                false
                        );
                        Widgets.layout();
                        jumping = true;
                        busy = true;
                        Widgets.setCursor(-1, 1);
                        confirmed = false;
                        Display2.commit();
                    } else if (!confirmed) {
                        confirmed = true;

                        setMoveMode(TRACK_BIT);
                        Display2.commit();
                    }

                    if (confirmed) {
                        Renderer.drawBoard(milis);
                    }
                } else {
                    moveBy(milis);
                }

                break;

            case STEP_GO_TO_OVEN:
                // This waits until Display2.matches(4) while busy. The round then ends with level
                // 2, which applySelection handles separately.
                if (Display2.matches((byte)4) && busy) {
                    busy = false;
                }

                if (!busy) {
                    Display2.commit();
                    level = 2;
                    subState = STEP_TAKE_MATERIALS;
                    return true;
                }

                break;

            case 5:
                // Scoring waits for the same Display2.matches(4) signal before paying out.
                if (Display2.matches((byte)4) && busy) {
                    busy = false;
                }

                if (!busy) {
                    boolean fail = false;
                    level = 0;

                    // Every payout is added, good or bad. A bad item only changes level to 1 and
                    // enables the penalty below.
                    for (int k = 0; k < itemPercents.length; k++) {
                        if (itemKinds[k] == ZONE_BAD) {
                            fail = true;
                            level = 1;
                        }

                        cashBalance += payouts[k];
                    }

                    // The penalty applies only when some item is bad and at least one toppings
                    // step was canceled; for example, anim 2 subtracts highScores[2].
                    if (fail && anim > 0) {
                        cashBalance -= highScores[anim];
                    }

                    return true;
                } else {
                    moveBy(milis);
                }

                break;
        }

        return false;
    }
}
