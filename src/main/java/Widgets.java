/*
 * Draws the layer over the game canvas and handles the keys that close it. Rows and panels fill
 * with vertical or horizontal gradients. paint shows the busy screen, or else an open dialog, and
 * then the soft-key labels on top. openDialog points the dialog at a list of lines. update, run
 * once a frame by Display2.run, closes the dialog on key 4 or 6, which stops the frame loop and
 * returns to the App menu.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The UI layer over the game canvas: gradients, list rows, the soft-key labels, the busy screen and
 * the closing dialog.
 */
public final class Widgets
{
    /**
     * A shared generator; Renderer picks its target keys from it.
     */
    public static Random random = new Random();
    /**
     * Set once when the class loads: the screen width less 8 pixels on each side, the dialog's
     * width.
     */
    public static int width = Display2.screenWidth - 16;
    /** The current step's prompt lines. */
    public static Vector promptLines = new Vector();
    /** The busy screen shows. */
    public static boolean busy;
    /** The laid-out content is ready. */
    public static boolean resolved;
    public static int screenId;
    public static int styleIndex = 0;

    private static int leftKey = -1;
    private static int rightKey = -1;
    /**
     * How many dots follow the busy text.
     */
    private static int loadingStep;
    private static boolean dialogOpen;
    private static int dialogTitle;
    /**
     * Refers to dialogList or to GameCanvas.dialogLines itself, not to a copy.
     */
    private static Vector dialogLines = new Vector();
    private static Vector dialogList = new Vector();

    /** Mode 1 fills from top to bottom, mode 2 from left to right. */
    public static void fillGradient(Graphics g, int x, int y, int w, int h, int from, int to, byte mode) {
        int steps = mode == 2 ? w : h;
        for (int i = 0; i < steps; i++) {
            // Each channel moves linearly from the from colour toward the to colour, and the last
            // strip stops one step short: from 0x000000 to 0xFF0000 over 4 rows gives red 0, 63,
            // 127 and 191.
            int r = (from >> 16 & 0xFF) + ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)) * i / steps;
            int gr = (from >> 8 & 0xFF) + ((to >> 8 & 0xFF) - (from >> 8 & 0xFF)) * i / steps;
            int b = (from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * i / steps;
            g.setColor(r, gr, b);
            if (mode == 2) {
                g.fillRect(x + i, y, 1, h);
            } else {
                g.fillRect(x, y + i, w, 1);
            }
        }
    }

    /** Category 0 is a row, 1 the cursor's row, 2 a marked row. */
    public static void drawRowBackground(Graphics g, int x, int y, int w, int h, int category) {
        switch (category) {
            case 1:
                fillGradient(g, x, y, w, h, 0xF0E6A0, 0xC8B45A, (byte) 1);
                break;
            case 2:
                fillGradient(g, x, y, w, h, 0xA0D2A0, 0x5A965A, (byte) 1);
                break;
            default:
                fillGradient(g, x, y, w, h, 0xDCDCE6, 0xA0A0B4, (byte) 1);
                break;
        }
        g.setColor(0);
        // w - 1 and h - 1 keep the border inside the filled area.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** The soft-key labels as text ids, -1 for none. */
    public static void setSoftKeys(int left, int right) {
        leftKey = left;
        rightKey = right;
    }

    public static void setState(int id) {
        screenId = id;
    }

    public static void setLoading(int step) {
        loadingStep = step;
    }

    /** Repaints the game canvas at once. */
    public static void refresh() {
        Display2.instance.repaint();
        Display2.instance.serviceRepaints();
    }

    public static void layout() {
        resolved = true;
    }

    public static void clearDialog(int page) {
        dialogList.removeAllElements();
    }

    public static void addDialogLine(int id) {
        dialogList.addElement(Display2.stringAt(id));
    }

    /** Opens the dialog with its lines from the list (true) or from GameCanvas.entries (false). */
    public static void openDialog(int title, int key, boolean list) {
        dialogOpen = true;
        dialogTitle = title;
        dialogLines = list ? dialogList : GameCanvas.dialogLines;
        // The dialog shows only a right soft-key label.
        setSoftKeys(-1, key);
        // paint draws the busy screen in preference to the dialog, so busy is cleared for the
        // dialog to show.
        busy = false;
    }

    /** Each frame: an open dialog closes on key 4 or 6; while GameCanvas.busy the keys clear it. */
    public static void update() {
        boolean key = Display2.isKeyPressed(4) || Display2.isKeyPressed(6);
        if (dialogOpen) {
            if (key) {
                dialogOpen = false;
                // Closing ends the frame loop, so the case is over and the menu returns.
                Display2.running = false;
                App.instance.showMenu();
            }
        } else if (GameCanvas.waitingForKey && key) {
            GameCanvas.waitingForKey = false;
        }
    }

    public static void paint(Graphics g) {
        int h = Display2.fontHeight(6);
        if (busy) {
            fillGradient(g, 0, 0, Display2.screenWidth, Display2.screenHeight, 6121078, 4812645, (byte) 1);
            // Anchor 33 is BOTTOM with HCENTER, so the sprite sits above the centre and the text
            // below it.
            Display2.drawSprite(g, 6, 0, Display2.screenWidth >> 1, Display2.screenHeight >> 1, 33);
            StringBuffer text = new StringBuffer(Display2.stringAt(3));
            for (int i = 0; i < loadingStep; i++) text.append('.');
            Display2.drawText(g, 6, text.toString(), Display2.screenWidth >> 1, (Display2.screenHeight >> 1) + 4, 2);
        } else if (dialogOpen) {
            // One row for the title, one spare and one per line, plus 8 pixels: 3 lines at h 12
            // give 68, centred vertically.
            int boxH = (dialogLines.size() + 2) * h + 8;
            int y = (Display2.screenHeight - boxH) >> 1;
            fillGradient(g, 8, y, width, boxH, 6121078, 4812645, (byte) 1);
            g.setColor(0xFFFFFF);
            g.drawRect(8, y, width - 1, boxH - 1);
            Display2.drawTextById(g, 7, dialogTitle, Display2.screenWidth >> 1, y + 4, 2);
            for (int i = 0; i < dialogLines.size(); i++) {
                // Line i starts half a row into row i + 1 below the title.
                Display2.drawText(g, 6, (String) dialogLines.elementAt(i), Display2.screenWidth >> 1, y + 4 + (i + 1) * h + h / 2, 2);
            }
        }
        if (leftKey != -1) {
            // Anchors 36 and 40 pin the sprites to the bottom-left and bottom-right corners, and
            // text anchors 256 and 257 set the labels on the bottom edge, left and right.
            Display2.drawSprite(g, 4, 0, 0, Display2.screenHeight, 36);
            Display2.drawTextById(g, 6, leftKey, 2, Display2.screenHeight - 1, 256);
        }
        if (rightKey != -1) {
            Display2.drawSprite(g, 5, 0, Display2.screenWidth, Display2.screenHeight, 40);
            Display2.drawTextById(g, 6, rightKey, Display2.screenWidth - 2, Display2.screenHeight - 1, 257);
        }
    }
}
