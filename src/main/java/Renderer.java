/**
 * The operation's steps: route n (0 to 7) is a key challenge with the keys that
 * GameCanvas.drawKeyHints shows for mode n, and the board is the crisis step. Five right keys end
 * one. On a step, a wrong key of its set or its timer running out raises the heart rate; the board
 * runs against the countdown of GameCanvas.getClock().
 */
public class Renderer
{
    /** The key indices of each route, then of the board. */
    public static final byte[][] keys = { {4}, {4}, {4}, {4}, {2, 3}, {2, 4, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {2, 4, 3} };
    public static final byte BOARD = 8;

    /** The route that runs, the key to press, the right keys so far. */
    public static byte route;
    public static byte target;
    public static byte right;
    public static boolean started;
    /** Which routes and the board have ended. */
    public static boolean[] ended = new boolean[9];

    private static void reset(int n) {
        route = (byte) n;
        right = 0;
        started = false;
        ended[n] = false;
    }

    private static void pick() {
        target = keys[route][Math.abs(Widgets.random.nextInt() % keys[route].length)];
    }

    private static void finish() {
        GameCanvas.stopTimer();
        GameCanvas.challengeDone = true;
    }

    /** Handles a key of the set pressed this frame; false when none was. */
    private static boolean pressKey() {
        for (int i = 0; i < keys[route].length; i++) {
            byte key = keys[route][i];
            if (!Display2.isKeyPressed(key)) continue;
            if (key != target) {
                if (route != BOARD) GameCanvas.shift(GameCanvas.rateStep);
            } else if (++right == 5) {
                finish();
                return true;
            } else {
                pick();
            }
            if (route != BOARD) GameCanvas.startTimer(1500);
            return true;
        }
        return false;
    }

    /** One tick once the prompt is read; the first starts the timer. */
    private static void play(int ms) {
        if (!started) {
            started = true;
            if (route != BOARD) GameCanvas.startTimer(1500);
        } else if (route == BOARD && GameCanvas.getClock() <= 0) {
            // The countdown ran out first: the patient flatlines.
            GameCanvas.setHeartRate(0);
            finish();
        } else if (!pressKey() && route != BOARD && !GameCanvas.timerRunning) {
            GameCanvas.shift(GameCanvas.rateStep);
            GameCanvas.startTimer(1500);
        }
        GameCanvas.moveBy(ms);
    }

    public static void resetRoute0() { reset(0); }
    public static void initRoute0() { pick(); }
    public static void drawRoute0(int ms) { play(ms); }
    public static void setRoute0(boolean b) { ended[0] = b; }

    public static void resetRoute1() { reset(1); }
    public static void initRoute1() { pick(); }
    public static void drawRoute1(int ms) { play(ms); }
    public static void setRoute1(boolean b) { ended[1] = b; }

    public static void resetRoute2() { reset(2); }
    public static void initRoute2() { pick(); }
    public static void drawRoute2(int ms) { play(ms); }
    public static void setRoute2(boolean b) { ended[2] = b; }

    public static void resetRoute3() { reset(3); }
    public static void initRoute3() { pick(); }
    public static void drawRoute3(int ms) { play(ms); }
    public static void setRoute3(boolean b) { ended[3] = b; }

    public static void resetRoute4() { reset(4); }
    public static void initRoute4() { pick(); }
    public static void drawRoute4(int ms) { play(ms); }
    public static void setRoute4(boolean b) { ended[4] = b; }

    public static void resetRoute5() { reset(5); }
    public static void initRoute5() { pick(); }
    public static void drawRoute5(int ms) { play(ms); }
    public static void setRoute5(boolean b) { ended[5] = b; }

    public static void resetRoute6() { reset(6); }
    public static void initRoute6() { pick(); }
    public static void drawRoute6(int ms) { play(ms); }
    public static void setRoute6(boolean b) { ended[6] = b; }

    public static void resetRoute7() { reset(7); }
    public static void initRoute7() { pick(); }
    public static void drawRoute7(int ms) { play(ms); }
    public static void setRoute7(boolean b) { ended[7] = b; }

    public static void resetBoard() { reset(BOARD); }

    public static void initBoard() {
        pick();
        GameCanvas.resetTimer();
    }

    public static void drawBoard(int ms) { play(ms); }

    public static void setBoardLit(boolean b) { ended[BOARD] = b; }
}
