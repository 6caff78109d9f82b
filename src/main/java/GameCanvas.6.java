import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    private static short[][][] spriteFrames;
    public static short cameraX;
    private static short[][] cellTable;
    public static short cameraY;
    public static boolean locked;
    public static byte gameState;
    public static String label;
    public static byte cursor;
    public static byte count2;
    public static short[] cartItems;
    public static short score;
    public static byte currentMenu;
    public static byte bufLen;
    public static byte[][] actionMap;
    public static int checksum;
    public static String titleText;
    public static Vector entries;
    public static byte level;
    public static byte stepIndex;
    public static byte[] inventory;
    public static byte[] itemKinds;
    public static byte anim;
    public static byte layoutMode;
    public static short cellSize;
    public static byte difficulty;
    public static byte byteX;
    public static byte byteY;
    public static int[] colorsA;
    public static int[] colorsB;
    public static short[][][] currentFrames;
    public static int margin;
    public static int listHeight;
    public static int endTick;
    public static int deltaTick;
    public static int borderColor;
    public static int accentColor;
    public static int barFull;
    public static int barFill;
    public static byte borderStyle;
    public static boolean active;
    public static byte category;
    public static short hitPoints;
    public static byte counter;
    public static byte lineCount;
    public static byte resultB;
    private static String[] strings;
    private static long checkSeed;
    private static int checksum2 = 987902690;

    public static int drawChoices(Graphics g, byte mode, int y) {
        // This reads the size of image 23, which loadScreenResources loads; it must run first.
        cellSize = (short) Display2.sizeOf(23);
        int x = 0;
        // Modes 0 to 3 draw one centred glyph and return 0. Unknown modes draw nothing.
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                drawCheckedChar(g, true, '5', 0, 0, Display2.screenWidth >> 1, y);
                break;
            case 4:
                // Two cells are centred around the middle. With cellSize 24 and width 176, x is 56
                // and the glyphs sit at 80 and 104.
                x = (Display2.screenWidth >> 1) - (cellSize + cellSize / 3);
                drawCheckedChar(g, true, '4', 2, 0, x + cellSize, y);
                drawCheckedChar(g, true, '6', 1, 0, x + 2 * cellSize, y);
                break;
            case 5:
            case 8:
                x = (Display2.screenWidth >> 1) - 2 * cellSize;
                drawCheckedChar(g, true, '4', 2, 0, x + cellSize, y);
                drawCheckedChar(g, true, '5', 0, 0, x + 2 * cellSize, y);
                drawCheckedChar(g, true, '6', 1, 0, x + 3 * cellSize, y);
                break;
            case 6:
            case 7:
                x = (Display2.screenWidth >> 1) - (2 * cellSize - cellSize / 3);
                drawCheckedChar(g, true, '2', 4, 0, x, y);
                drawCheckedChar(g, true, '8', 3, 0, x + cellSize, y);
                drawCheckedChar(g, true, '4', 2, 0, x + 2 * cellSize, y);
                drawCheckedChar(g, true, '6', 1, 0, x + 3 * cellSize, y);
                break;
            default:
                break;
        }
        return x;
    }

    public static void loadScreen(byte mode, int variant) {
        difficulty = mode;
        // difficulty must be set before this call, because the resource loader branches on it.
        loadScreenResources();
        // Cleared first so that a mode other than 0 or 1 leaves no frames and skips loadLevel.
        currentFrames = (short[][][]) null;
        switch (mode) {
            case 0:
                currentFrames = Frames.primaryFrames[getConfigId()];
                break;
            case 1:
                currentFrames = Frames.secondaryFrames[getConfigId()];
                break;
        }
        if (null != currentFrames) {
            loadLevel(currentFrames, variant);
        }
    }

    public static void loadScreenResources() {
        // Images 92 and 93 are released and collected before the larger mode 0 images load, so
        // both sets are never held at once. Mode 1 does the reverse below.
        if (0 == difficulty) {
            Display2.releaseImage(92);
            Display2.releaseImage(93);
            System.gc();
            Display2.loadImage(94, 808);
            Display2.loadSpriteGrid(95, 809, 0, 2, 7);
        }
        Display2.loadSpriteGrid(23, 508, 0, 5, 3);
        Display2.loadSpriteStrip(86, 801, 0, 11);
        Display2.preparePalette();
        Display2.applyPalette(colorsA, colorsB);
        Display2.loadSpriteStrip(87, 801, 1, 11);
        Display2.loadSpriteStrip(90, 804, 0, 2);
        Display2.loadSpriteStrip(85, 806, 0, 2);
        Display2.loadSpriteStrip(89, 803, 0, 2);
        Display2.loadImage(88, 802);
        if (1 == difficulty) {
            Display2.releaseImage(94);
            Display2.releaseImage(95);
            System.gc();
            Display2.loadImage(92, 807);
            // Image 93 is built from 92, so it must come after 92 is loaded.
            Display2.deriveImage(93, 92);
        }
    }

    public static void releaseResources() {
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
        currentFrames = (short[][][]) null;
    }

    public static boolean update(long tick) {
        switch (difficulty) {
            case 0:
                forwardLong(tick);
                // Returns true once the selection is finished, with byteX holding the result code.
                // False means the screen keeps running.
                if (isSelectionDone()) {
                    switch (cameraX) {
                        case -1:
                            byteX = 1;
                            return true;
                        case 1:
                            byteX = 0;
                            return true;
                        default:
                            return true;
                    }
                } else if (locked) {
                    active = false;
                }
                break;
            case 1:
                forwardLong(tick);
                if (isSelectionDone()) {
                    active = false;
                    switch (cameraX) {
                        case -1:
                            byteX = 6;
                            // The remainder may be negative, so abs maps it to 0 or 1, giving an
                            // even chance. On that branch the screen reloads as variant 10, and
                            // byteX -1 replaces the result code.
                            if (level == 1 && Math.abs(Widgets.random.nextInt() % 2) == 0) {
                                byteX = -1;
                                loadScreen((byte) 1, 10);
                                if (Math.abs(Widgets.random.nextInt() % 2) == 0) {
                                    byteY = 0;
                                } else {
                                    byteY = 1;
                                }
                            }
                            return true;
                        case 1:
                            byteX = 3;
                            return true;
                        case 2:
                            byteX = 4;
                            return true;
                        case 3:
                            byteX = 5;
                            return true;
                        default:
                            return true;
                    }
                } else if (2 != cameraY && 0 == currentMenu) {
                    byte[] ids;
                    byte[] kinds;
                    // Each of the first two slots expands into three ids that share that slot's
                    // kind. The arrays are sized 3 * length, so entries beyond the sixth stay
                    // zero. At least one slot is expected.
                    if (getConfigId() == 6) {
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
                    } else if (getConfigId() == 9 && (0 != getSlot(5) || 0 != getSlot(1))) {
                        // swap kinds 7 and 8 for the first two slots
                        kinds = new byte[inventory.length];
                        // Reads itemKinds[0] and itemKinds[1], so at least two slots are expected.
                        byte index = 0;
                        while (index < 2) {
                            if (8 == itemKinds[index]) {
                                kinds[index] = 7;
                            } else if (7 == itemKinds[index]) {
                                kinds[index] = 8;
                            }
                            index = (byte) (index + 1);
                        }
                        ids = inventory;
                    } else {
                        ids = inventory;
                        kinds = itemKinds;
                    }
                    applyTransitions(ids, kinds);
                    switch (level) {
                        case 0:
                            forwardByte((byte) 1);
                            break;
                        case 1:
                            forwardByte((byte) 2);
                            break;
                    }
                    currentMenu = -1;
                } else if (locked) {
                    active = false;
                }
                break;
        }
        // Soft-key set and scrolling both depend on cameraY. Scrolling applies only to the text
        // view, cameraY 0.
        if (cameraY == 2) {
            Widgets.setCommands(-1, 1);
        } else {
            Widgets.setCommands(-1, 4);
        }
        if (cameraY == 0) {
            updateScroll();
        }
        return false;
    }

    public static void updateScroll() {
        // counter stays within 0 to lineCount - resultB. Reaching the bottom sets active, which
        // marks the text as fully scrolled.
        if (Display2.isKeyDown((byte) 1) && counter < lineCount - resultB) {
            counter = (byte) (counter + 1);
            if (counter == lineCount - resultB) {
                active = true;
            }
        }
        if (Display2.isKeyDown((byte) 0) && counter > 0) {
            counter = (byte) (counter - 1);
        }
        if (Display2.isKeyDown((byte) 14)) {
            active = false;
        }
    }

    public static void drawBackground(Graphics g) {
        g.setColor(7705512);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        drawHeader(g, 5735803, 17);
        Display2.drawSprite(g, 96, 0, 0, 23, 20);
        Display2.drawSprite(g, 97, 0, Display2.sizeOf(96), 23, 20);
        // With difficulty 1 and cameraY 2, only the panel is drawn. Any other difficulty returns
        // before the panel.
        switch (difficulty) {
            case 0:
                forwardPaint(g, 0, 30);
                break;
            case 1:
                if (cameraY != 2) {
                    forwardPaint(g, 0, 30);
                    drawShopList(g, 133, 28, 37);
                    break;
                }
                break;
            default:
                return;
        }
        drawPanel(g);
    }

    public static void drawPanel(Graphics g) {
        margin = 2;
        switch (cameraY) {
            case 0:
                listHeight = 50;
                endTick = Display2.screenWidth - 2 * margin - 16;
                accentColor = 10151893;
                if (0 == gameState) {
                    deltaTick = 5735803;
                    borderColor = 6593676;
                    borderStyle = (byte) 2;
                } else {
                    deltaTick = 6384522;
                    borderColor = 7242396;
                    borderStyle = (byte) 1;
                }
                drawSeparators(g, 142, 5735803);
                drawFrame(g, margin, Display2.screenHeight - listHeight - margin - 5, endTick, listHeight, borderStyle, (byte) 2, deltaTick, borderColor, 1, accentColor, borderColor);
                drawWrappedText(g, 5, Display2.screenHeight - listHeight - margin - 5, margin, endTick - 20, listHeight, label, 3, 6);
                if (lineCount > resultB) {
                    // Thumb length and offset are proportional to visible lines over total lines.
                    // The bar is only drawn when the text has more lines than fit.
                    barFull = (listHeight - 4) * resultB / lineCount;
                    barFill = (listHeight - 4) * counter / lineCount;
                    drawScrollBar(g, margin + endTick - 6, Display2.screenHeight - listHeight - margin - 3, 4, listHeight - 4);
                    // Once the text is fully read, or while locked, the '5' prompt replaces the
                    // '8' hint. The variant-1 frame shows while the key is down.
                    if (active || locked) {
                        if (Display2.isKeyDown((byte) 4)) {
                            drawOptionalChar(g, true, '5', 0, 1, 472, 593);
                            return;
                        } else {
                            drawOptionalChar(g, true, '5', 0, 0, 472, 593);
                            return;
                        }
                    } else if (Display2.isKeyDown((byte) 8)) {
                        drawOptionalChar(g, true, '8', 3, 1, 472, 593);
                        return;
                    } else {
                        drawOptionalChar(g, true, '8', 3, 0, 472, 593);
                        return;
                    }
                } else if (Display2.isKeyActive((byte) 5)) {
                    drawOptionalChar(g, true, '5', 0, 1, 472, 593);
                    return;
                } else {
                    drawOptionalChar(g, true, '5', 0, 0, 472, 593);
                    return;
                }
            case 1:
                if (0 == difficulty) {
                    drawSummary(g);
                }
                // The separator drops 19 px for each row short of three. With count2 = 1 it sits
                // at 173, matching the single-row layout below.
                if (count2 >= 3) {
                    drawSeparators(g, 135, 5735803);
                } else {
                    drawSeparators(g, 135 + 19 * (3 - count2), 5735803);
                }
                // Each row is 21 px. A single row gets one extra pixel of bottom spacing.
                listHeight = 21 * count2;
                int extra = 1;
                if (count2 == 1) {
                    extra = 2;
                }
                drawRows(g, margin, Display2.screenHeight - listHeight - margin - extra, Display2.screenWidth - margin * 2 - 15, 21, 0, null, count2, cartItems, null, cursor, false);
                return;
            case 2:
                switch (currentMenu) {
                    case 0:
                        drawFilledPanel(g, 12, 8, 164, 158, 10927799);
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
                // The score is shown as a single row, with value ids taken straight from score.
                drawRows(g, margin, Display2.screenHeight - listHeight - margin - 2, Display2.screenWidth - margin * 2 - 15, 21, 0, null, 1, new short[]{score}, null, (byte) 0, false);
                return;
        }
    }

    public static void drawRows(Graphics g, int x, int y, int w, int h, int first, byte[] labelIds, int count, short[] values, byte[] marks, byte selected, boolean showMarks) {
        int row = 0;
        // draw nothing unless the string table check value matches
        if (checksum2 != hashString(strings[2]) - checkSeed) {
            return;
        }
        for (int index = first; index < first + 3 && index <= count - 1; ++index) {
            category = 0;
            if (showMarks && labelIds != null) {
                hitPoints = (short) labelIds[index];
            }
            // A positive mark outranks the selection highlight: category 2 beats category 1.
            if (marks != null && marks[index] > 0) {
                category = 2;
                if (showMarks) {
                    hitPoints = (short) marks[index];
                }
            } else if (index == selected) {
                category = 1;
            }
            Widgets.drawRowBackground(g, x, y + row * (h + 1), w, h, category);
            int offset;
            int offset2 = offset = h >> 1;
            if (showMarks) {
                Display2.drawSprite(g, 86, hitPoints, x + 2, y + row * (h + 1) + offset2, 6);
            }
            if (labelIds == null) {
                Display2.drawTextById(g, 6, values[index], x + 22, y + row * (h + 1) + offset, 512);
            } else {
                // Here labelIds maps each shown position to an index into values, so values must
                // be long enough for every id it holds.
                Display2.drawTextById(g, 6, values[labelIds[index]], x + 22, y + row * (h + 1) + offset, 512);
            }
            ++row;
        }
        g.setColor(16711680);
        // The red two-pixel line sits 3 to 4 px above the bottom of the selected row, with rows
        // spaced h + 1 apart. With h = 21 and selected - first = 1, the lines land at y + 39 and y
        // + 40.
        int sep = selected - first;
        g.drawLine(x + 1, y + (sep + 1) * h + sep - 3, w + x - 2, y + (sep + 1) * h + sep - 3);
        g.drawLine(x + 1, y + (sep + 1) * h + sep - 4, w + x - 2, y + (sep + 1) * h + sep - 4);
        // Scroll arrows appear only with more than three entries. The up arrow shows while first >
        // 0, and the down arrow while entries remain below the third visible row.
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
        // Each pass prepends one space, indenting the first wrapped line by padCount spaces.
        while (pass < padCount) {

            text = new StringBuffer().append(" ").append(text).toString();
            pass = (byte) (pass + 1);
        }
        Vector lines = Display2.wrapText(null, font, width, text, false);
        // The line count is stored in a byte, so more than 127 wrapped lines would wrap to a
        // negative count.
        lineCount = (byte) lines.size();
        // This is the number of visible lines. With areaHeight 50, a font height of 14 and gap 2,
        // that gives 50 / 16 = 3.
        resultB = (byte) (areaHeight / (Display2.fontHeight(font) + gap));
        // Drawing starts at the scroll position counter. Indices past the last line are skipped,
        // so short text leaves blank rows.
        for (int line = counter; line < counter + resultB; ++line) {
            if (line >= lineCount) continue;
            Display2.drawText(g, font, (String) lines.elementAt(line), x, y + 2 * gap + (line - counter) * Display2.fontHeight(font), 0);
        }
    }

    public static void drawScrollBar(Graphics g, int x, int y, int w, int h) {
        g.setColor(0);
        g.fillRect(x, y, w, h);
        g.setColor(16777215);
        // At the last scroll position the thumb is forced flush with the bottom, since the two
        // rounded-down divisions can leave a gap. With h = 46, lineCount 7, resultB 3 and counter
        // 4: barFull 19, barFill 26, ending at 45, so barFill becomes 27.
        if (counter == lineCount - resultB) {
            barFill = h - barFull;
        }
        g.fillRect(x, y + barFill, w, barFull);
    }

    public static void drawHeader(Graphics g, int color, int h) {
        Widgets.fillGradient(g, 0, 0, Display2.screenWidth, h, 6121078, 4812645, (byte) 1);
        // Config 15 shows titleText directly; every other config looks up text by the id in
        // checksum.
        if (15 == getConfigId()) {
            Display2.drawText(g, 7, titleText, Display2.screenWidth >> 1, 0, 2);
        } else {
            Display2.drawTextById(g, 7, checksum, Display2.screenWidth >> 1, 0, 2);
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
        g.setColor(2963582);
        g.fillRect(0, y++, Display2.screenWidth, 1);
        g.setColor(2896472);
        g.fillRect(0, y++, Display2.screenWidth, 1);
        g.setColor(color);
        g.fillRect(0, y, Display2.screenWidth, 2);
        y += 2;
        Widgets.fillGradient(g, 0, y, Display2.screenWidth, 2, 9610948, 7846057, (byte) 1);
        y += 2;
        // After the 6 px of bands, the gradient fills the screen from there to the bottom.
        Widgets.fillGradient(g, 0, y, Display2.screenWidth, Display2.screenHeight - y, 6121078, 4812645, (byte) 1);
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h, byte mode, byte style, int colorA, int colorB, int inset, int borderCol, int bgColor) {
        g.setColor(bgColor);
        g.fillRect(x, y, w, h);
        // When both colours match, a flat fill replaces the gradient and also covers the inset
        // border area.
        if (colorA == colorB) {
            g.setColor(colorA);
            g.fillRect(x, y, w, h);
        } else {
            Widgets.fillGradient(g, x + inset, y + inset, w - 2 * inset, h - 2 * inset, colorA, colorB, style);
        }

        g.setColor(borderCol);
        g.drawRect(x + inset, y + inset, w - 1 - 2 * inset, h - 1 - 2 * inset);
        if (0 != mode) {
            switch (mode) {
                case 1:
                    Display2.drawSprite(g, 68, 0, 73, y + 2, 36);
                    // The corner sprite from strip 85 appears only while the text is scrolled to
                    // the top.
                    if (counter == 0) {
                        Display2.drawSprite(g, 85, 0, x + 3, y + 5, 20);
                        return;
                    } else {
                        return;
                    }
                case 2:
                    Display2.drawSprite(g, 68, 1, 64, y + h - 2, 20);
                    if (counter == 0) {
                        Display2.drawSprite(g, 85, 1, x + 3, y + 5, 20);
                        return;
                    } else {
                        return;
                    }
            }
        }
    }
}
