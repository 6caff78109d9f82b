import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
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
        Display2.running = false;
        Thread.sleep(120);
        App.testMode = "N";
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out in phase " + GameCanvas.cursorRow + ", step " + GameCanvas.subState);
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
        waitFor(() -> GameCanvas.cursorRow == 1);
        while (GameCanvas.cameraY != 1) press(FIRE);
    }

    /** Starts case c and accepts its order: the round waits for its first item. */
    public static void startRound(int c) throws Exception {
        startCase(c);
        toChoice();
        press(FIRE);
        waitFor(() -> GameCanvas.cursorRow == 2 && !Widgets.busy);
    }

    /** Presses and releases a key; the next frame takes it. */
    public static void press(int keyCode) throws Exception {
        Display2.instance.keyPressed(keyCode);
        Display2.instance.keyReleased(keyCode);
        Thread.sleep(120);
    }

    /** Holds a key for a few frames. */
    public static void hold(int keyCode) throws Exception {
        Display2.instance.keyPressed(keyCode);
        Thread.sleep(250);
        Display2.instance.keyReleased(keyCode);
    }

    /** True while a step or the board takes its keys. */
    public static boolean playing() {
        return GameCanvas.cursorRow == 2 && !GameCanvas.busy && GameCanvas.confirmed && Renderer.started && !GameCanvas.canceled;
    }

    /** Plays on without a mistake until the round ends or the condition holds. */
    public static void playUntil(Callable<Boolean> stop) throws Exception {
        while (GameCanvas.cursorRow == 2 && !stop.call()) {
            if (GameCanvas.busy || GameCanvas.subState == 0) {
                press(FIRE);
            } else if (playing()) {
                press(CODES[Renderer.target]);
            } else {
                Thread.sleep(20);
            }
        }
    }

    /** Presses the wrong keys of the step that runs until they raise the rate no more. */
    public static void missAll() throws Exception {
        for (int before = -1; before != GameCanvas.gap; ) {
            before = GameCanvas.gap;
            press(CODES[Renderer.keys[Renderer.route][Renderer.keys[Renderer.route][0] == Renderer.target ? 1 : 0]]);
        }
    }

    /** In the debrief: FIRE through its pages to its choice page, then picks row. */
    public static void debriefChoose(int row) throws Exception {
        waitFor(() -> GameCanvas.cursorRow == 1 && GameCanvas.difficulty == 1);
        while (GameCanvas.cameraY != 1) press(FIRE);
        if (row == 1) press(DOWN);
        press(FIRE);
    }
}
