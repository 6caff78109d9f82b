/*
 * Holds the static state that the game draws and saves through, plus the Canvas that runs a case.
 * Coordinates in a 480 by 640 space are scaled to the 176 by 208 screen. Texts come from one
 * resource file loaded on first use, and images sit in 256 numbered slots split into frames.
 * Record blocks are written through a shared buffer and read back through a shared cursor. Key
 * events from the UI thread fold into bit sets; run merges new presses at each frame start, steps
 * GameCanvas and Widgets, clears the presses and repaints before sleeping.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The engine and the game's Canvas: the screen, keys, texts, fonts, image slots, record blocks and
 * sound, all static, plus the one Canvas instance that runs a case's frame loop.
 */
public final class Display2 extends Canvas implements Runnable
{
    /**
     * The logical screen size; paint clears the canvas below screenHeight, and the scaling methods
     * map the 480 by 640 game space onto it.
     */
    public static int screenWidth = 176;
    public static int screenHeight = 208;
    public static Display2 instance;
    /**
     * The frame loop runs while this is true; closing the dialog at the end of a case clears it.
     */
    public static boolean running;

    /**
     * Key indices are bits: pressed holds the presses since the last clearPresses, held the keys
     * down now. A press that comes during a frame waits in incoming until the next frame starts, so
     * that frame's clearPresses cannot lose it.
     */
    private static int incoming;
    private static int pressed;
    private static int held;
    private static boolean paused;

    private static String[] texts;
    /**
     * Slots 1 to 9 fill the placeholders %1 to %9 in formatText; slot 0 is never read there.
     */
    private static String[] textArgs = new String[10];

    private static final Font[] fonts = new Font[8];
    /**
     * Indexed by font number: fonts 0 and 3 draw green, 1 and 4 amber, 2 and 5 red, 6 and 7 white.
     */
    private static final int[] fontColors = { 0x00FF00, 0xFFDC00, 0xFF0000, 0x00FF00, 0xFFDC00, 0xFF0000, 0xFFFFFF, 0xFFFFFF };

    /**
     * Four parallel arrays per slot: the image, its frame columns and rows, and whether it draws
     * mirrored.
     */
    private static final Image[] images = new Image[256];
    private static final int[] frameCols = new int[256];
    private static final int[] frameRows = new int[256];
    private static final boolean[] mirrored = new boolean[256];
    /**
     * Set by applyPalette and cleared by preparePalette; only loads with pal 1 recolour through
     * them.
     */
    private static int[] paletteFrom;
    private static int[] paletteTo;

    private static byte[] readData;
    private static int readPos;
    private static ByteArrayOutputStream writeBuffer = new ByteArrayOutputStream();

    private static Player player;
    /**
     * The last id asked for, -1 before any; isSoundPlaying compares against it.
     */
    private static int soundId = -1;
    private static boolean soundLoop;

    static {
        for (int f = 0; f < 8; f++) {
            // Font 6 is plain and the rest bold; fonts 3 to 6 are small and the rest medium.
            fonts[f] = Font.getFont(Font.FACE_SYSTEM, f == 6 ? Font.STYLE_PLAIN : Font.STYLE_BOLD, f >= 3 && f <= 6 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
        }
    }

    public Display2() {
        instance = this;
        setFullScreenMode(true);
    }

    /**
     * Game x to screen x: 240 maps to 240*176/480 = 88, the screen's centre; integer division
     * drops the remainder.
     */
    public static int toScreenX(int v) { return v * screenWidth / 480; }

    public static int toScreenY(int v) { return v * screenHeight / 640; }

    /**
     * The inverse of toScreenX: 88 maps back to 240, but a value lost to rounding does not come
     * back, so scaleX(toScreenX(1)) is 0.
     */
    public static int scaleX(int v) { return v * 480 / screenWidth; }

    public static int scaleY(int v) { return v * 640 / screenHeight; }

    // Keys

    private int keyBits(int keyCode) {
        // Stays 0 when the code has no game action and getGameAction throws.
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException ex) {}
        int bits = 0;
        // One key can set several bits, so a test of index 0 or 7 sees UP, 1 or 8 sees DOWN, and
        // 4, 5 or 14 sees FIRE; the left soft key also sets 4.
        if (action == UP || keyCode == KEY_NUM2) bits |= 1 << 0 | 1 << 7;
        if (action == DOWN || keyCode == KEY_NUM8) bits |= 1 << 1 | 1 << 8;
        if (action == LEFT || keyCode == KEY_NUM4) bits |= 1 << 2;
        if (action == RIGHT || keyCode == KEY_NUM6) bits |= 1 << 3;
        if (action == FIRE || keyCode == KEY_NUM5) bits |= 1 << 4 | 1 << 5 | 1 << 14;
        // MicroEmulator's device gives a full-screen Canvas -6 for the left soft key and -7 for the
        // right one.
        if (keyCode == -6) bits |= 1 << 4;
        if (keyCode == -7) bits |= 1 << 6;
        if (keyCode == KEY_STAR) bits |= 1 << 10;
        if (keyCode == KEY_POUND) bits |= 1 << 11;
        return bits;
    }

    protected void keyPressed(int keyCode) {
        synchronized (Display2.class) {
            // New presses go to incoming, which run merges into pressed only at the start of a
            // frame, while held changes at once; both sides lock Display2.class.
            incoming |= keyBits(keyCode);
            held |= keyBits(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        synchronized (Display2.class) {
            // A release clears only held, so a press released before the next frame still counts
            // in pressed.
            held &= ~keyBits(keyCode);
        }
    }

    public static boolean isKeyPressed(int key) { return (pressed & 1 << key) != 0; }

    public static boolean isKeyDown(int key) { return (held & 1 << key) != 0; }

    /**
     * run calls this after Widgets.update each frame, so a press is seen for exactly one frame.
     */
    public static void clearPresses() { pressed = 0; }

    public static boolean isPaused() { return paused; }

    protected void hideNotify() { paused = true; }

    protected void showNotify() { paused = false; }

    // Texts

    public static String stringAt(int id) {
        // The file is loaded on the first call only.
        if (texts == null) {
            texts = new String[4096];
            try {
                InputStream in = Display2.class.getResourceAsStream("/text.txt");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) bytes.write(b);
                in.close();
                String all = new String(bytes.toByteArray(), "UTF-8");
                // Each line is an id, a space and the text: "12 Start game" sets texts[12] to
                // "Start game", and a line with no space after trimming is skipped. An exception
                // ends the load; lines read before it stay, and since texts is no longer null the
                // file is not read again.
                for (int start = 0, end; start < all.length(); start = end + 1) {
                    if ((end = all.indexOf('\n', start)) == -1) end = all.length();
                    String line = all.substring(start, end).trim();
                    int space = line.indexOf(' ');
                    if (space > 0) texts[Integer.parseInt(line.substring(0, space))] = line.substring(space + 1);
                }
            } catch (Exception ex) {}
        }
        // Any id outside 0 to 4095, or one with no line, gives the empty string.
        return id >= 0 && id < texts.length && texts[id] != null ? texts[id] : "";
    }

    public static void setTextArg(int i, String s) { textArgs[i] = s; }

    /**
     * Replaces each %1 to %9 with the argument of that number, and a null argument leaves its
     * placeholder as is: with argument 1 set to "50", "Pay %1 now" becomes "Pay 50 now".
     */
    public static String formatText(int id) {
        String s = stringAt(id);
        for (int i = 1; i <= 9; i++) {
            for (int at; textArgs[i] != null && (at = s.indexOf("%" + i)) != -1; ) {
                // at + 2 skips the percent sign and the digit.
                s = s.substring(0, at) + textArgs[i] + s.substring(at + 2);
            }
        }
        return s;
    }

    // Fonts and text

    public static void drawText(Graphics g, int font, String s, int x, int y, int anchor) {
        g.setFont(fonts[font]);
        // Anchor bits 0 and 1 pick the horizontal side (1 right, 2 centre, else left) and bits 8
        // and 9 the vertical one (256 bottom, 512 middle, 768 baseline, 0 top), so 514 centres on
        // both axes.
        int h = (anchor & 3) == 1 ? Graphics.RIGHT : (anchor & 3) == 2 ? Graphics.HCENTER : Graphics.LEFT;
        switch (anchor & 768) {
            case 256: h |= Graphics.BOTTOM; break;
            // MIDP text takes no vertical-centre anchor, so the middle is drawn as TOP moved up by
            // half the font height.
            case 512: h |= Graphics.TOP; y -= fontHeight(font) / 2; break;
            case 768: h |= Graphics.BASELINE; break;
            default: h |= Graphics.TOP; break;
        }
        // Fonts 6 and 7 are drawn on white paper and on dark panels alike: a dark outline keeps them readable.
        g.setColor(0);
        // The offsets (i - 1) % 2 and (i - 2) % 2 give (-1, 0), (0, -1), (1, 0) and (0, 1) for i =
        // 0 to 3, the four neighbours, because Java's remainder keeps the sign of -1.
        for (int i = 0; font >= 6 && i < 4; i++) g.drawString(s, x + (i - 1) % 2, y + (i - 2) % 2, h);
        g.setColor(fontColors[font]);
        g.drawString(s, x, y, h);
    }

    public static void drawTextById(Graphics g, int font, int id, int x, int y, int anchor) {
        drawText(g, font, stringAt(id), x, y, anchor);
    }

    public static int fontHeight(int font) { return fonts[font].getHeight(); }

    public static int stringWidth(int font, String s) { return fonts[font].stringWidth(s); }

    public static int textWidth(int font, int id) { return stringWidth(font, stringAt(id)); }

    public static int charWidth(int font, char c) { return fonts[font].charWidth(c); }

    /** Word-wraps text into lines no wider than width and adds them to v (a new Vector when null). */
    public static Vector wrapText(Vector v, int font, int width, String text, boolean flag) {
        if (v == null) v = new Vector();
        String line = "";
        for (int start = 0, end; start < text.length(); start = end + 1) {
            if ((end = text.indexOf(' ', start)) == -1) end = text.length();
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            // The line.length() check puts the first word of each line in place, so a word wider
            // than width gets a line of its own rather than being split.
            if (line.length() > 0 && stringWidth(font, joined) > width) {
                v.addElement(line);
                line = word;
            } else {
                line = joined;
            }
        }
        // Adds the last partial line; an empty text adds nothing.
        if (line.length() > 0) v.addElement(line);
        return v;
    }

    // Images

    private static void load(int slot, int id, int pal, int cols, int rows) {
        Image image = null;
        try {
            image = Image.createImage("/img/" + id + ".png");
        } catch (Exception ex) {}
        // A missing or unreadable image becomes a grey 16 by 16 block for each frame, so frame
        // sizes and draws keep working.
        if (image == null) {
            // The blank placeholder for an absent image: grey, 16x16 per frame.
            image = Image.createImage(16 * cols, 16 * rows);
            Graphics g = image.getGraphics();
            g.setColor(0x808080);
            g.fillRect(0, 0, 16 * cols, 16 * rows);
        }
        // Each pixel's RGB, alpha ignored, is compared to paletteFrom in order and takes the
        // paletteTo colour at the first match with its alpha kept; with from {0xFF0000} and to
        // {0x0000FF}, opaque red 0xFFFF0000 becomes 0xFF0000FF.
        if (pal == 1 && paletteFrom != null) {
            int w = image.getWidth(), h = image.getHeight();
            int[] pixels = new int[w * h];
            image.getRGB(pixels, 0, w, 0, 0, w, h);
            for (int p = 0; p < pixels.length; p++) {
                for (int i = 0; i < paletteFrom.length; i++) {
                    if ((pixels[p] & 0xFFFFFF) == paletteFrom[i]) {
                        pixels[p] = (pixels[p] & 0xFF000000) | paletteTo[i];
                        break;
                    }
                }
            }
            image = Image.createRGBImage(pixels, w, h, true);
        }
        images[slot] = image;
        frameCols[slot] = cols;
        frameRows[slot] = rows;
        // Loading into a slot always clears its mirror flag.
        mirrored[slot] = false;
    }

    public static void loadImage(int slot, int id) { load(slot, id, 0, 1, 1); }

    public static void loadSpriteStrip(int slot, int id, int pal, int n) { load(slot, id, pal, n, 1); }

    public static void loadSpriteGrid(int slot, int id, int pal, int cols, int rows) { load(slot, id, pal, cols, rows); }

    public static void preparePalette() {
        paletteFrom = null;
        paletteTo = null;
    }

    public static void applyPalette(int[] from, int[] to) {
        paletteFrom = from;
        paletteTo = to;
    }

    public static void releaseImage(int slot) { images[slot] = null; }

    /** dst shows src mirrored left to right; mirrorImage(n, n) mirrors slot n in place. */
    public static void mirrorImage(int dst, int src) {
        // The slots share one Image and only the flag differs, so mirroring copies no pixels, and
        // releasing one slot leaves the other drawing.
        images[dst] = images[src];
        frameCols[dst] = frameCols[src];
        frameRows[dst] = frameRows[src];
        mirrored[dst] = !mirrored[src];
    }

    /**
     * A 96-pixel-wide strip of 3 frames gives 32; an empty slot gives 0.
     */
    public static int frameWidth(int slot) { return images[slot] == null ? 0 : images[slot].getWidth() / frameCols[slot]; }

    public static int frameHeight(int slot) { return images[slot] == null ? 0 : images[slot].getHeight() / frameRows[slot]; }

    public static void drawSprite(Graphics g, int slot, int frame, int x, int y, int anchor) {
        if (images[slot] == null) return;
        int w = frameWidth(slot), h = frameHeight(slot);
        // Frames count row by row, so frame 4 in a 3-column grid is column 1, row 1; TRANS_MIRROR
        // flips only the chosen frame.
        g.drawRegion(images[slot], frame % frameCols[slot] * w, frame / frameCols[slot] * h, w, h,
                mirrored[slot] ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
    }

    public static void drawIconFrame(Graphics g, int slot, int frame, int dx, int dy, int anchor) {
        // dx and dy are in the 480 by 640 game space.
        drawSprite(g, slot, frame, toScreenX(dx), toScreenY(dy), anchor);
    }

    public static void drawKeyLabel(Graphics g, char c, int index, int pressedFrame, int dx, int dy) {
        // The label drops one pixel when pressedFrame is 1, and 514 centres it on the point.
        drawText(g, 6, String.valueOf(c), toScreenX(dx), toScreenY(dy) + (pressedFrame == 1 ? 1 : 0), 514);
    }

    // Records: block n is the RecordStore "block" + n, its bytes in record 1.

    public static int blockLength(int n) {
        // Reads the whole block, which also replaces the read buffer and resets the cursor.
        byte[] bytes = readBytes(n);
        return bytes == null ? 0 : bytes.length;
    }

    public static byte[] readBytes(int n) {
        readData = null;
        readPos = 0;
        try {
            // With createIfNecessary false an absent store throws, the catch swallows it and the
            // result is null.
            RecordStore store = RecordStore.openRecordStore("block" + n, false);
            if (store.getNumRecords() > 0) {
                readData = store.getRecord(1);
                // getRecord gives null for a record with no data; an empty array instead marks a
                // block that exists but is empty, as clearBlock leaves it.
                if (readData == null) readData = new byte[0];
            }
            store.closeRecordStore();
        } catch (Exception ex) {}
        return readData;
    }

    public static void seekRecord(int pos) { readPos = pos; }

    /**
     * readByte, readInt and readArray consume, from the cursor on, the buffer left by the last
     * readBytes or blockLength.
     */
    public static byte readByte() { return readData[readPos++]; }

    public static int readInt() {
        // Big-endian: bytes 00 00 01 2C read as 300, and Java evaluates the operands left to
        // right, so the bytes are taken in order.
        return (readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | readByte() & 0xFF;
    }

    public static byte[] readArray(int len) {
        byte[] out = new byte[len];
        System.arraycopy(readData, readPos, out, 0, len);
        readPos += len;
        return out;
    }

    /**
     * Starts a fresh buffer; the writes between this and endBlock form the block's bytes.
     */
    public static void beginWrite() { writeBuffer = new ByteArrayOutputStream(); }

    public static void writeByte(int b) { writeBuffer.write(b); }

    public static void writeInt(int v) {
        // ByteArrayOutputStream.write keeps the low 8 bits, so writeInt(300) writes 0, 0, 1, 44.
        writeByte(v >>> 24);
        writeByte(v >>> 16);
        writeByte(v >>> 8);
        writeByte(v);
    }

    public static void writeArray(byte[] bytes) { writeBuffer.write(bytes, 0, bytes.length); }

    public static void endBlock(int n) { writeBlock(n, writeBuffer.toByteArray()); }

    public static void clearBlock(int n) { writeBlock(n, new byte[0]); }

    public static void writeBlock(int n, byte[] bytes) {
        try {
            RecordStore store = RecordStore.openRecordStore("block" + n, true);
            // The first record added to a new store gets id 1, which later writes overwrite.
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {}
    }

    // Sound: one channel; /snd/<id>.wav through MMAPI when present, silence when absent.

    public static void playSound(int id, boolean stop, boolean loop) {
        // Without stop the old player goes on and only the reference to it is replaced.
        if (stop && player != null) {
            player.close();
            player = null;
        }
        // Id and loop are recorded before the file is looked up, so a looping sound with no file
        // still counts as playing.
        soundId = id;
        soundLoop = loop;
        InputStream in = Display2.class.getResourceAsStream("/snd/" + id + ".wav");
        if (in == null) return;
        try {
            player = Manager.createPlayer(in, "audio/x-wav");
            // A loop count of -1 repeats without end.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Exception ex) {
            player = null;
        }
    }

    public static boolean isSoundPlaying(int id) {
        // A looping sound counts as playing while it is the current id; a single play counts only
        // while its player is STARTED.
        return id == soundId && (soundLoop || player != null && player.getState() == Player.STARTED);
    }

    // The frame loop of a running case

    public void paint(Graphics g) {
        // The canvas is taller than the game's rows: clear what lies below them.
        g.setColor(0);
        g.fillRect(0, screenHeight, getWidth(), getHeight() - screenHeight);
        // Widgets paint after the game, so the busy screen, the dialog and the soft keys sit on
        // top.
        GameCanvas.draw(g);
        Widgets.paint(g);
    }

    public void run() {
        long last = GameCanvas.getTimeMillis();
        while (running) {
            synchronized (Display2.class) {
                // Taken under the lock keyPressed uses, so a press arriving now lands in either
                // this frame or the next.
                pressed |= incoming;
                incoming = 0;
            }
            // last moves by exactly dt, so the cast to int loses no time across frames.
            int dt = (int) (GameCanvas.getTimeMillis() - last);
            last += dt;
            // The phase before handleInput, kept to see what this frame changed.
            byte before = GameCanvas.phase;
            GameCanvas.handleInput(dt);
            // Phase 4 runs once; 3 idles under its dialog.
            if (before == 4) GameCanvas.setPhase((byte) 3);
            // A round ended: the debrief.
            if (before == 2 && GameCanvas.phase != 2) {
                GameCanvas.setPhase((byte) 1);
                GameCanvas.processState();
                GameCanvas.loadScreen((byte) 1, GameCanvas.roundResult);
            }
            Widgets.update();
            // Presses are cleared only after Widgets.update, which reads keys 4 and 6.
            clearPresses();
            repaint();
            // serviceRepaints waits for paint, so drawing does not overlap the next frame's
            // updates.
            serviceRepaints();
            try {
                // The 50 ms pause keeps the loop near 20 frames a second at most.
                Thread.sleep(50);
            } catch (InterruptedException ex) {}
        }
    }
}
