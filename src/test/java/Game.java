import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/**
 * Boots App once in MicroEmulator's headless mode inside the test JVM and plays it as a player
 * would: menu choices, key presses on the Display2 canvas, frames of its own loop.
 */
public final class Game
{
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    /** The key code for each key index that the steps use. */
    public static final int[] CODES = { UP, DOWN, LEFT, RIGHT, FIRE };
    private static boolean booted;

    /** Boots once, then leaves no case running and the flags as the JAD gives them. */
    public static synchronized void idle() throws Exception {
        if (!booted) {
            booted = true;
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "App" });
            waitFor(() -> GameCanvas.getTimeMillis() > 0 && current() instanceof List);
        }
        if (Display2.running && GameCanvas.phase == 3) {
            // A case that ended waits under its closing dialog: close it as a player does.
            press(FIRE);
            waitFor(() -> !Display2.running);
        }
        Display2.running = false;
        // The frame loop ends at its next turn; no two loops may run at once.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(frames -> Arrays.stream(frames)
                .anyMatch(f -> f.getClassName().equals("Display2") && f.getMethodName().equals("run"))));
        App.testMode = "N";
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out in phase " + GameCanvas.phase + ", step " + GameCanvas.roundStep);
            Thread.sleep(10);
        }
    }

    public static Displayable current() {
        return App.instance == null ? null : Display.getDisplay(App.instance).getCurrent();
    }

    public static void showMenu() throws Exception {
        idle();
        Displayable before = current();
        App.instance.showMenu();
        waitFor(() -> current() != before && current().getTitle() == null);
    }

    /** Picks entry i of the List on screen, as its select key does, and waits for the next screen. */
    public static void choose(int i) throws Exception {
        List list = (List) current();
        list.setSelectedIndex(i, true);
        ((CommandListener) App.instance).commandAction(List.SELECT_COMMAND, list);
        waitFor(() -> current() != list);
    }

    /** A new game, then case c from the open cases; it waits in phase 0. */
    public static void startCase(int c) throws Exception {
        showMenu();
        choose(1);
        if (c != 0) {
            Display2.writeBlock(3, new byte[] { (byte) c });
            showMenu();
            choose(0);
        }
        choose(0);
        waitFor(() -> current() instanceof Canvas && Display2.running);
    }

    /** From phase 0 to the briefing's choice page. */
    public static void toChoice() throws Exception {
        press(FIRE);
        waitFor(() -> GameCanvas.phase == 1);
        waitFor(() -> GameCanvas.pageType == 1 || tap(FIRE));
    }

    /** Starts case c and accepts its order: the round waits for its first item. */
    public static void startRound(int c) throws Exception {
        startCase(c);
        toChoice();
        press(FIRE);
        waitFor(() -> GameCanvas.phase == 2 && !Widgets.busy);
    }

    /** Starts case c's round in test mode, holds a test key and presses FIRE. */
    public static void finishWith(int c, int testKey) throws Exception {
        startRound(c);
        App.testMode = "Y";
        hold(testKey);
        press(FIRE);
    }

    /** Presses and releases a key; the next frame takes it. */
    public static void press(int keyCode) throws Exception {
        Display2.instance.keyPressed(keyCode);
        Display2.instance.keyReleased(keyCode);
        Thread.sleep(120);
    }

    /** Paints the whole game canvas as the screen shows it now, so that a fault in drawing fails the test. */
    public static Image paint() {
        Image screen = Image.createImage(Display2.instance.getWidth(), Display2.instance.getHeight());
        Display2.instance.paint(screen.getGraphics());
        return screen;
    }

    /** How many pixels of the rectangle are black. */
    public static int blackPixels(Image screen, int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        screen.getRGB(rgb, 0, w, x, y, w, h);
        int n = 0;
        for (int p : rgb) if ((p & 0xFFFFFF) == 0) n++;
        return n;
    }

    /** Presses a key and answers false, for the conditions of waitFor. */
    public static boolean tap(int keyCode) throws Exception {
        press(keyCode);
        return false;
    }

    /** Holds a key for a few frames. */
    public static void hold(int keyCode) throws Exception {
        Display2.instance.keyPressed(keyCode);
        Thread.sleep(250);
        Display2.instance.keyReleased(keyCode);
    }

    /** True while a step or the board takes its keys. */
    public static boolean playing() {
        return GameCanvas.phase == 2 && !GameCanvas.waitingForKey && GameCanvas.challengeStarted && Renderer.started && !GameCanvas.challengeDone;
    }

    /** Plays on without a mistake until the round ends or the condition holds. */
    public static void playUntil(Callable<Boolean> stop) throws Exception {
        playUntil(stop, () -> false);
    }

    /** Plays on, pressing a wrong key of the step's set while miss holds. */
    public static void playUntil(Callable<Boolean> stop, Callable<Boolean> miss) throws Exception {
        waitFor(() -> GameCanvas.phase != 2 || stop.call() || (GameCanvas.waitingForKey || GameCanvas.roundStep == 0) && tap(FIRE)
                || playing() && tap(miss.call() ? wrongKey() : CODES[Renderer.target]));
    }

    /** A key of the running step's set other than the one to press. */
    public static int wrongKey() {
        byte[] keys = Renderer.keys[Renderer.route];
        return CODES[keys[keys[0] == Renderer.target ? 1 : 0]];
    }

    /** In the debrief: FIRE through its pages to its choice page, then picks row. */
    public static void debriefChoose(int row) throws Exception {
        waitFor(() -> GameCanvas.phase == 1 && GameCanvas.screenMode == 1);
        waitFor(() -> GameCanvas.pageType == 1 || tap(FIRE));
        if (row == 1) press(DOWN);
        press(FIRE);
    }
}
