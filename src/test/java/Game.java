import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/**
 * Boots App once in MicroEmulator's headless mode inside the test JVM and plays it as a player
 * would: key presses on the Display2 canvas, menu choices, frames of its own loop.
 */
public final class Game
{
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT1 = -6, SOFT2 = -7;
    private static boolean booted;

    public static synchronized void boot() throws Exception {
        if (!booted) {
            booted = true;
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "App" });
        }
        waitFor(() -> GameCanvas.getTimeMillis() > 0 && current() instanceof List);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; phase " + GameCanvas.cursorRow + ", step " + GameCanvas.subState);
            Thread.sleep(10);
        }
    }

    public static Displayable current() {
        return App.instance == null ? null : Display.getDisplay(App.instance).getCurrent();
    }

    /** Picks entry i of the List on screen, as its select key does. */
    public static void choose(int i) throws Exception {
        List list = (List) current();
        list.setSelectedIndex(i, true);
        ((CommandListener) App.instance).commandAction(List.SELECT_COMMAND, list);
    }

    public static void command(Command c) {
        ((CommandListener) App.instance).commandAction(c, current());
    }

    /** Presses and releases a key, then waits until a frame has taken it. */
    public static void press(int keyCode) throws Exception {
        Display2.instance.keyPressed(keyCode);
        Display2.instance.keyReleased(keyCode);
        Thread.sleep(120);
    }

    /** The key code of each key index that the steps use. */
    public static final int[] CODES = { UP, DOWN, LEFT, RIGHT, FIRE };

    /** Plays the round without a mistake: each item, each prompt read, each step's five keys. */
    public static void playRound() throws Exception {
        while (GameCanvas.cursorRow == 2) {
            if (GameCanvas.busy || GameCanvas.subState == 0) {
                press(FIRE);
            } else if (GameCanvas.confirmed && Renderer.started) {
                press(CODES[Renderer.target]);
            } else {
                Thread.sleep(20);
            }
        }
    }

    /** Holds a key for a few frames. */
    public static void hold(int keyCode) throws Exception {
        Display2.instance.keyPressed(keyCode);
        Thread.sleep(200);
        Display2.instance.keyReleased(keyCode);
    }

    /** From the menu: a new game, then case c from the open cases once it is there. */
    public static void newGame() throws Exception {
        boot();
        waitFor(() -> !Display2.running);
        showMenu();
        choose(1);
        waitFor(() -> Display2.stringAt(5).equals(current().getTitle()));
    }

    public static void showMenu() throws Exception {
        Displayable before = current();
        App.instance.showMenu();
        waitFor(() -> current() != before && current().getTitle() == null);
    }
}
