import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so one game state is shared by every caller.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static short[][][] tables;

    private static boolean stateFlag;

    private static short[][] grid;

    public static byte cursor;

    public static short[] cartItems;

    public static short score;

    public static byte byteI;

    public static byte byteJ;

    public static byte level;

    public static int[] intBuffer;

    public static boolean busy;

    public static short[] cells;

    public static byte[] bonusBuffer;

    public static int[] itemUnitCosts;

    public static byte[][] actionSteps;

    public static short[][] frameTable;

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

    public static byte[] itemKinds;

    public static byte[] counts;

    public static int labelY;

    public static int bytesRead;

    public static int bytesWritten;

    public static int background;

    public static boolean confirmed;

    public static byte anim;

    public static byte layoutMode;

    public static short offsetY;

    public static short bottomBarH;

    public static short midY;

    public static short rowSpacing;

    public static short columnGap;

    public static short accelX;

    public static short accelY;

    public static short cellSize;

    public static short listY;

    public static short health;

    public static byte borderStyle;

    public static int contrast;

    public static int gap;

    public static int bottomMargin;

    public static int baseTime;

    private static String[] textKeys;

    private static long checksumOffset;

    private static long expectedChecksum = -2125584492;

    public static void handleInput() {
        if (Engine.wasPressed((byte) 7) && GameCanvas.currentSlot > 0) {
            byte prev;
            // Moves up to the nearest earlier slot whose kind is 0. If there is none, the loop
            // stops at -1 and the selection stays unchanged.
            for (byte slot = GameCanvas.currentSlot; (prev = (byte) (slot - 1)) > -1; slot = prev) {
                if (GameCanvas.itemKinds[prev] == 0) {
                    GameCanvas.currentSlot = prev;
                    // ammo is the first visible row. Moving above it scrolls the window up to the
                    // new slot.
                    if (GameCanvas.currentSlot < GameCanvas.ammo) {
                        GameCanvas.ammo = GameCanvas.currentSlot;
                    }
                    break;
                }
            }
        }
        else if (Engine.wasPressed((byte) 8) && GameCanvas.currentSlot < GameCanvas.inventory.length - 1) {
            byte slot = GameCanvas.currentSlot;
            byte next;
            while ((next = (byte) (slot + 1)) < GameCanvas.inventory.length) {
                if (GameCanvas.itemKinds[next] == 0) {
                    GameCanvas.currentSlot = next;
                    // With more than two slots the window shows three rows, ammo to ammo + 2. For
                    // example, ammo 0 and slot 3 gives ammo 1.
                    if (GameCanvas.inventory.length > 2 && GameCanvas.currentSlot > GameCanvas.ammo + 2) {
                        GameCanvas.ammo = (byte) (GameCanvas.currentSlot - 2);
                    }
                    break;
                }
                slot = next;
            }
        }
        else if (Engine.wasPressed((byte) 14) && GameCanvas.subState == 0) {
            // Starts an action only from the idle state, 0.
            beginAction();
            Engine.clearKeys();
        }
        // Test keys are handled only in test mode and only while not locked.
        if (App.testMode.equals("Y") && !App.testLocked.equals("Y")) {
            handleTestKeys();
        }
    }

    // Test keys that finish all items (or the current one) with a fixed rating
    public static void handleTestKeys() {
        // Repeats the test-mode check, so callers other than handleInput are gated too.
        if (App.testMode.equals("Y")) {
            if (Engine.isHeld((byte) 10)) {
                GameCanvas.subState = 5;
                GameCanvas.busy = true;
                // -1 is outside every stage index, so no stage or step label is drawn.
                GameCanvas.invulnerableTimer = -1;
                for (int i = 0; i < GameCanvas.inventory.length; ++i) {
                    GameCanvas.itemPercents[i] = 100;
                    // Multiplies before dividing, so the result is truncated only once. Cost 250,
                    // count 3 at 80% gives 250 * 3 * 80 / 100 = 600.
                    GameCanvas.payouts[i] = GameCanvas.itemUnitCosts[GameCanvas.inventory[i]] * GameCanvas.counts[i] * GameCanvas.itemPercents[i] / 100;
                    GameCanvas.itemKinds[i] = 7;
                }
            }
            else if (Engine.isHeld((byte) 0)) {
                GameCanvas.busy = true;
                GameCanvas.subState = 5;
                GameCanvas.invulnerableTimer = -1;
                for (int j = 0; j < GameCanvas.inventory.length; ++j) {
                    GameCanvas.itemPercents[j] = 80;
                    GameCanvas.payouts[j] = GameCanvas.itemUnitCosts[GameCanvas.inventory[j]] * GameCanvas.counts[j] * GameCanvas.itemPercents[j] / 100;
                    GameCanvas.itemKinds[j] = 7;
                }
            }
            else if (Engine.isHeld((byte) 11)) {
                GameCanvas.busy = true;
                GameCanvas.invulnerableTimer = -1;
                GameCanvas.subState = 5;
                for (int k = 0; k < GameCanvas.inventory.length; ++k) {
                    GameCanvas.itemPercents[k] = 40;
                    GameCanvas.payouts[k] = GameCanvas.itemUnitCosts[GameCanvas.inventory[k]] * GameCanvas.counts[k] * GameCanvas.itemPercents[k] / 100;
                    GameCanvas.itemKinds[k] = 8;
                }
            }
            else if (Engine.isHeld((byte) 1)) {
                GameCanvas.jumping = false;
                GameCanvas.canceled = false;
                GameCanvas.confirmed = false;
                // Only the current slot is rated, at 40% with kind 8. The other slots keep their
                // values.
                GameCanvas.invulnerableTimer = 8;
                GameCanvas.subState = 3;
                GameCanvas.itemPercents[GameCanvas.currentSlot] = 40;
                GameCanvas.payouts[GameCanvas.currentSlot] = GameCanvas.itemUnitCosts[GameCanvas.inventory[GameCanvas.currentSlot]] * GameCanvas.counts[GameCanvas.currentSlot] * GameCanvas.itemPercents[GameCanvas.currentSlot] / 100;
                GameCanvas.itemKinds[GameCanvas.currentSlot] = 8;
            }
            else if (Engine.isHeld((byte) 3)) {
                GameCanvas.subState = 4;
                for (int l = 0; l < GameCanvas.inventory.length; ++l) {
                    // A 0% rating makes every payout 0.
                    GameCanvas.itemPercents[l] = 0;
                    GameCanvas.payouts[l] = GameCanvas.itemUnitCosts[GameCanvas.inventory[l]] * GameCanvas.counts[l] * GameCanvas.itemPercents[l] / 100;
                    GameCanvas.itemKinds[l] = 8;
                }
            }
        }
    }

    public static void paintState(Graphics g) {
        switch (GameCanvas.subState) {
            case 0: {
                g.setColor(GameCanvas.background);
                g.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight);
                int shift = 0;
                int expandRow = 0;
                int bLineY;
                if (GameCanvas.inventory.length > 2) {
                    // With more than two slots, three rows are reserved and the content moves up
                    // by one row height. Row height 20 gives bLineY 63 and an image offset of 63 +
                    // 5 - 20 = 48.
                    bLineY = 3 + GameCanvas.bytesWritten * 3;
                    shift = GameCanvas.bytesWritten;
                }
                else {
                    if (GameCanvas.inventory.length == 1) {
                        // A single slot gets 8 extra pixels of bar, added through expandRow * 2.
                        expandRow = 4;
                    }
                    bLineY = 3 + GameCanvas.bytesWritten * GameCanvas.inventory.length;
                }
                Engine.drawImage(g, 91, 0, 0, bLineY + 5 - shift + expandRow * 2, 20);
                Engine.drawImage(g, 73, 0, Engine.screenWidth >> 1, bLineY + 5 - shift + expandRow * 2, 20);
                paintCells(g, 13, bLineY + 29 - shift + expandRow * 2);
                Engine.drawImage(g, 62, 0, 0, bLineY + 120 - shift + expandRow * 2, 20);
                Engine.drawImage(g, 72, 0, Engine.screenWidth >> 1, bLineY + 120 - shift + expandRow * 2, 20);
                Engine.drawImage(g, 61, 0, 0, bLineY + 155 - shift + expandRow * 2, 20);
                Engine.drawImage(g, 71, 0, Engine.screenWidth >> 1, bLineY + 155 - shift + expandRow * 2, 20);
                paintBar(g, 0, 0, Engine.screenWidth, bLineY + expandRow * 2);
                drawRows(g, (Engine.screenWidth - GameCanvas.bytesRead) / 2, expandRow, GameCanvas.bytesRead, GameCanvas.bytesWritten, GameCanvas.ammo, GameCanvas.inventory, GameCanvas.inventory.length, GameCanvas.cells, GameCanvas.itemKinds, GameCanvas.currentSlot, true);
                drawPlayfield(g);
                return;
            }
            case 1: {
                // While busy, or before jumping, this falls through to the overlay instead of the
                // stage view.
                if (!GameCanvas.busy && GameCanvas.jumping) {
                    // A stage value outside 0..7 draws nothing. It still returns, skipping the
                    // overlay.
                    switch (GameCanvas.invulnerableTimer) {
                        case 0: {
                            Stages.paintStage0(g);
                            break;
                        }
                        case 1: {
                            Stages.paintStage1(g);
                            break;
                        }
                        case 2: {
                            Stages.paintStage2(g);
                            break;
                        }
                        case 3: {
                            Scene.paintStage3(g);
                            break;
                        }
                        case 4: {
                            Stages.paintStage4(g);
                            break;
                        }
                        case 5: {
                            Stages.paintStage5(g);
                            break;
                        }
                        case 6: {
                            Stages.paintStage6(g);
                            break;
                        }
                        case 7: {
                            Stages.paintStage7(g);
                            break;
                        }
                    }
                    return;
                }
                break;
            }
            case 2: {
                return;
            }
            case 3: {
                if (!GameCanvas.busy && GameCanvas.jumping) {
                    Stages.paintSummary(g);
                    return;
                }
                break;
            }
            case 4:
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
        // Fills the bar to height h, then draws 6 more pixels of edge strips starting at h. Those
        // strips always span the full screen width from x = 0, whatever x and w are.
        Ui.fillGradient(g, x, y, w, h, 6121078, 4812645, (byte)1);
        Ui.fillGradient(g, x, h, Engine.screenWidth, 2, 9610948, 7846057, (byte)1);
        g.setColor(6384522);
        g.fillRect(0, h + 2, Engine.screenWidth, 2);
        g.setColor(2896472);
        g.fillRect(0, h + 4, Engine.screenWidth, 1);
        g.setColor(2963582);
        g.fillRect(0, h + 5, Engine.screenWidth, 1);
    }

    public static void paintCells(Graphics g, int x, int y) {
        forwardPaint(g, x, y);
        int z = 0;
        // Layout mode 1 reads the alternate coordinate pair from each table row: columns 4,5
        // instead of 2,3, and 9,10 instead of 7,8.
        if (GameCanvas.layoutMode == 1) {
            z = 2;
        }
        if (GameCanvas.finished) {
            for (int i = 0; i < GameCanvas.orderedSlots.length; ++i) {
                if (GameCanvas.orderedSlots[i] != -1) {
                    Engine.drawFrame(g, GameCanvas.layoutTable[GameCanvas.orderedSlots[i]][1], 0, x + GameCanvas.layoutTable[GameCanvas.orderedSlots[i]][2 + z], y + GameCanvas.layoutTable[GameCanvas.orderedSlots[i]][3 + z]);
                    // Column 6 is an optional second frame. -1 means none.
                    if (GameCanvas.layoutTable[GameCanvas.orderedSlots[i]][6] != -1) {
                        Engine.drawFrame(g, GameCanvas.layoutTable[GameCanvas.orderedSlots[i]][6], 0, x + GameCanvas.layoutTable[GameCanvas.orderedSlots[i]][7 + z], y + GameCanvas.layoutTable[GameCanvas.orderedSlots[i]][8 + z]);
                    }
                }
            }
        }
        // The selected item is drawn last, so it appears over the sorted frames.
        Engine.drawFrame(g, 98, GameCanvas.inventory[GameCanvas.currentSlot], x + GameCanvas.frameTable[GameCanvas.inventory[GameCanvas.currentSlot]][0 + z], y + GameCanvas.frameTable[GameCanvas.inventory[GameCanvas.currentSlot]][1 + z]);
    }

    public static void sortOrder() {
        for (byte i = 0; i < GameCanvas.layoutTable.length; ++i) {
            // Both arrays are indexed up to layoutTable.length, so they must be at least that
            // long. Every entry starts at -1, meaning "not drawn".
            GameCanvas.orderedSlots[i] = -1;
            GameCanvas.flagBuffer[i] = -1;
        }
        for (byte j = 0; j < GameCanvas.inventory.length; ++j) {
            if (GameCanvas.itemKinds[j] != 0) {
                // Item 0 fills layout rows 0 and 1. Any other item v fills row v - 1. The stored
                // key is column 0 of that row, cast to byte.
                if (GameCanvas.inventory[j] == 0) {
                    GameCanvas.orderedSlots[0] = 0;
                    GameCanvas.flagBuffer[0] = (byte)GameCanvas.layoutTable[0][0];
                    GameCanvas.orderedSlots[1] = 1;
                    GameCanvas.flagBuffer[1] = (byte)GameCanvas.layoutTable[1][0];
                }
                else {
                    GameCanvas.orderedSlots[GameCanvas.inventory[j] - 1] = (byte)(GameCanvas.inventory[j] - 1);
                    GameCanvas.flagBuffer[GameCanvas.inventory[j] - 1] = (byte)GameCanvas.layoutTable[GameCanvas.inventory[j] - 1][0];
                }
                // Becomes true once any slot has a non-zero kind. Nothing here sets it back to
                // false.
                GameCanvas.finished = true;
            }
        }
        // Insertion sort of the slots by their draw order
        for (int k = 1; k < GameCanvas.orderedSlots.length; ++k) {
            final byte b = GameCanvas.orderedSlots[k];
            final byte b2 = GameCanvas.flagBuffer[k];
            int l;
            // The comparison is strict, so equal keys keep their order. Unused -1 entries sort to
            // the front, and paintCells skips them.
            for (l = k - 1; l >= 0 && GameCanvas.flagBuffer[l] > b2; --l) {
                GameCanvas.flagBuffer[l + 1] = GameCanvas.flagBuffer[l];
                GameCanvas.orderedSlots[l + 1] = GameCanvas.orderedSlots[l];
            }
            GameCanvas.flagBuffer[l + 1] = b2;
            GameCanvas.orderedSlots[l + 1] = b;
        }
    }

    public static void computeLayout() {
        GameCanvas.labelStep = (190 - GameCanvas.baseTime) / 2;
        GameCanvas.labelStep *= 3;
        // Divides by the current item's step count, so an item with an empty step list throws
        // ArithmeticException. Each operation truncates: baseTime 70 gives (120 / 2) * 3 = 180,
        // and 4 steps gives 45.
        GameCanvas.labelStep /= GameCanvas.actionSteps[GameCanvas.inventory[GameCanvas.currentSlot]].length;
        // bonusBuffer is a percentage. A bonus of 20 gives 190 * 80 / 100 - 5 = 147.
        GameCanvas.labelY = 190 * (100 - GameCanvas.bonusBuffer[GameCanvas.currentSlot]) / 100 - 5;
    }

    public static void beginAction() {
        // Stays locked while the action is prepared. paintOverlay treats a locked Ui as the
        // gallery view, so the panel zone is shown until this unlocks.
        Ui.locked = true;
        Ui.prepare(1);
        // Only a slot whose kind is 0 starts an action. The first step value becomes the stage
        // shown in paintState case 1.
        if (GameCanvas.itemKinds[GameCanvas.currentSlot] == 0) {
            GameCanvas.stepIndex = 0;
            GameCanvas.invulnerableTimer = GameCanvas.actionSteps[GameCanvas.inventory[GameCanvas.currentSlot]][GameCanvas.stepIndex];
            GameCanvas.subState = 1;
            Ui.selectColor(-1, -1);
            // Must run before setupTrack, which receives the labelStep computed here.
            computeLayout();
            setupTrack(getPosition(), getEnergy(), (byte)2, GameCanvas.labelStep);
            GameCanvas.jumping = false;
            GameCanvas.confirmed = false;
        }
        Ui.update();
        Ui.locked = false;
        Engine.clearKeys();
    }

    public static void skipToNext() {
        boolean found = false;
        byte nearby = GameCanvas.currentSlot;
        byte currentSlot;
        // Prefers the next open slot after the current one. Only if none exists does it fall back
        // to the nearest open slot before it. With no open slot at all, currentSlot is left
        // unchanged.
        while ((currentSlot = (byte) (nearby + 1)) < GameCanvas.inventory.length) {
            if (GameCanvas.itemKinds[currentSlot] == 0) {
                GameCanvas.currentSlot = currentSlot;
                if (GameCanvas.inventory.length > 2 && GameCanvas.currentSlot > GameCanvas.ammo + 2) {
                    GameCanvas.ammo = (byte) (GameCanvas.currentSlot - 2);
                }
                found = true;
                break;
            }
            nearby = currentSlot;
        }
        if (!found) {
            byte currentSlot2;
            for (byte slot = GameCanvas.currentSlot; (currentSlot2 = (byte) (slot - 1)) > -1; slot = currentSlot2) {
                if (GameCanvas.itemKinds[currentSlot2] == 0) {
                    GameCanvas.currentSlot = currentSlot2;
                    if (GameCanvas.currentSlot < GameCanvas.ammo) {
                        GameCanvas.ammo = GameCanvas.currentSlot;
                    }
                    break;
                }
            }
        }
    }

    public static void paintPanel(Graphics g, boolean showZone) {
        // Nothing is drawn unless the checksum matches
        if (GameCanvas.expectedChecksum != hashString(GameCanvas.textKeys[19]) - GameCanvas.checksumOffset) {
            return;
        }
        Ui.fillGradient(g, 0, 0, Engine.screenWidth, GameCanvas.offsetY, 6121078, 4812645, (byte) 1);
        // The zone view always uses mode 0, whatever the route type.
        byte effectiveMode = showZone ? 0 : getRouteType();
        switch (effectiveMode) {
            case 0: {
                Ui.fillGradient(g, 0, GameCanvas.offsetY, Engine.screenWidth, GameCanvas.bottomBarH, 5730665, 4422236, (byte) 1);
                break;
            }
            case 1: {
                Ui.fillGradient(g, 0, GameCanvas.offsetY, Engine.screenWidth, GameCanvas.bottomBarH, 8349793, 7172437, (byte) 1);
                break;
            }
            case 2:
            case 3: {
                Ui.fillGradient(g, 0, GameCanvas.offsetY, Engine.screenWidth, GameCanvas.bottomBarH, 10246490, 9134159, (byte)1);
                break;
            }
        }
        Ui.fillGradient(g, 0, GameCanvas.offsetY + GameCanvas.bottomBarH, Engine.screenWidth, Engine.screenHeight - GameCanvas.offsetY - GameCanvas.bottomBarH, 6121078, 4812645, (byte)1);
        g.setColor(0);
        g.fillRect(0, GameCanvas.offsetY + 3, Engine.screenWidth, 1);
        g.fillRect(0, GameCanvas.midY - 1, Engine.screenWidth, 1);
        g.setColor(9149900);
        g.fillRect(0, GameCanvas.offsetY, Engine.screenWidth, 1);
        g.fillRect(0, GameCanvas.midY - 2, Engine.screenWidth, 1);
        // A route type outside 0..3 leaves the previous colour, 9149900, in effect for these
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
        g.fillRect(0, GameCanvas.offsetY + 2, Engine.screenWidth, 1);
        g.fillRect(0, GameCanvas.midY - 4, Engine.screenWidth, 1);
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
        // Two lines split the band into three rows of height rowSpacing.
        g.fillRect(0, GameCanvas.offsetY + (GameCanvas.rowSpacing - 0), Engine.screenWidth, 1);
        g.fillRect(0, GameCanvas.offsetY + 2 * (GameCanvas.rowSpacing - 0), Engine.screenWidth, 1);
        // Six dividers at multiples of columnGap split the band into seven columns.
        g.fillRect(GameCanvas.columnGap, GameCanvas.offsetY + 3, 1, GameCanvas.bottomBarH - 5);
        g.fillRect(2 * GameCanvas.columnGap, GameCanvas.offsetY + 3, 1, GameCanvas.bottomBarH - 5);
        g.fillRect(3 * GameCanvas.columnGap, GameCanvas.offsetY + 3, 1, GameCanvas.bottomBarH - 5);
        g.fillRect(4 * GameCanvas.columnGap, GameCanvas.offsetY + 3, 1, GameCanvas.bottomBarH - 5);
        g.fillRect(5 * GameCanvas.columnGap, GameCanvas.offsetY + 3, 1, GameCanvas.bottomBarH - 5);
        g.fillRect(6 * GameCanvas.columnGap, GameCanvas.offsetY + 3, 1, GameCanvas.bottomBarH - 5);
        g.setColor(14287365);
        g.fillRect(0, Engine.screenHeight - 6, Engine.screenWidth, 2);
    }

    public static void paintOverlay(Graphics g) {
        // The gallery view is shown on screen 7 before jumping, on any other screen before Ui is
        // ready, or while Ui is locked.
        boolean isGalleryView = (!GameCanvas.jumping && Ui.screenId == 7) || (!Ui.ready && Ui.screenId != 7) || Ui.locked;
        // Finished states 4 and 5 never show the zone view.
        paintPanel(g, isGalleryView && GameCanvas.subState != 4 && GameCanvas.subState != 5);
        if (GameCanvas.subState == 4) {
            Ui.selectColor(-1, -1);
            g.fillRect((Engine.screenWidth - Engine.textWidth(6, 38)) >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing - (Engine.fontHeight(6) >> 1) - 3, Engine.textWidth(6, 38), 2);
            g.fillRect((Engine.screenWidth - Engine.textWidth(6, 38)) >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing + (Engine.fontHeight(6) >> 1) + 1, Engine.textWidth(6, 38), 2);
            Engine.drawText(g, 6, 38, Engine.screenWidth >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing, 514);
            drawThreeChars(g, '0', -1, -1, '5', 0, 93, '0', -1, Engine.screenWidth >> 1, GameCanvas.accelX);
        }
        else if (GameCanvas.subState == 5) {
            Ui.selectColor(-1, -1);
            g.fillRect((Engine.screenWidth - Engine.textWidth(7, 96)) >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing - (Engine.fontHeight(7) >> 1) - 2, Engine.textWidth(7, 96), 2);
            g.fillRect((Engine.screenWidth - Engine.textWidth(7, 96)) >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing + (Engine.fontHeight(7) >> 1) + 2, Engine.textWidth(7, 96), 2);
            Engine.drawText(g, 7, 96, Engine.screenWidth >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing, 514);
            drawThreeChars(g, '0', -1, -1, '5', 0, 93, '0', -1, Engine.screenWidth >> 1, GameCanvas.accelX);
        }
        else if ((GameCanvas.jumping || Ui.screenId != 7) && (Ui.ready || Ui.screenId == 7) && !Ui.locked) {
            // invulnerableTimer indexes intBuffer. A value of -1, as set by the test keys, or any
            // value past the end draws no overlay text.
            if (GameCanvas.invulnerableTimer < 0 || GameCanvas.invulnerableTimer >= GameCanvas.intBuffer.length) {
                return;
            }
            Ui.selectColor(-1, -1);
            g.fillRect(1 + ((Engine.screenWidth - Engine.textWidth(7, GameCanvas.intBuffer[GameCanvas.invulnerableTimer])) >> 1), GameCanvas.offsetY + GameCanvas.rowSpacing - (Engine.fontHeight(6) >> 1) - 4, Engine.textWidth(7, GameCanvas.intBuffer[GameCanvas.invulnerableTimer]), 2);
            g.fillRect(1 + ((Engine.screenWidth - Engine.textWidth(7, GameCanvas.intBuffer[GameCanvas.invulnerableTimer])) >> 1), GameCanvas.offsetY + GameCanvas.rowSpacing + (Engine.fontHeight(6) >> 1) + 3, Engine.textWidth(7, GameCanvas.intBuffer[GameCanvas.invulnerableTimer]), 2);
            Engine.drawText(g, 7, GameCanvas.intBuffer[GameCanvas.invulnerableTimer], Engine.screenWidth >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing, 514);
            drawMode(g, GameCanvas.offsetY + 2 * (GameCanvas.rowSpacing - 0) - 2, GameCanvas.contrast);
            paintList(g);
        }
        else {
            Ui.selectColor(-1, -1);
            g.fillRect((Engine.screenWidth - Engine.textWidth(7, 95)) >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing - (Engine.fontHeight(7) >> 1) - 3, Engine.textWidth(7, 95), 2);
            g.fillRect((Engine.screenWidth - Engine.textWidth(7, 95)) >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing + (Engine.fontHeight(7) >> 1) + 1, Engine.textWidth(7, 95), 2);
            Engine.drawText(g, 7, 95, Engine.screenWidth >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing, 514);
        }
    }

    public static void paintList(Graphics g) {
        // Read again on every paint, before drawView uses it.
        GameCanvas.cellSize = (short)Engine.readValue(23);
        drawView(g, GameCanvas.invulnerableTimer, GameCanvas.accelY);
        for (int i = 0; i < Ui.lines.size(); ++i) {
            // Lines are spaced by the font height plus the extra gap held in health.
            Engine.drawString(g, 6, (String)Ui.lines.elementAt(i), Engine.screenWidth >> 1, GameCanvas.listY + i * (Engine.fontHeight(6) + GameCanvas.health), 514);
        }
        drawThreeChars(g, '0', -1, -1, '5', 0, 93, '0', -1, Engine.screenWidth >> 1, GameCanvas.accelX);
    }
}
