import javax.microedition.lcdui.Graphics;

/**
 * Draws the operation's steps and the crisis board: the panel, the step's title, the key to press,
 * the right keys so far, the key hints and the monitor.
 */
public class Stages
{
    /** The sprite 23 frame of each key index's label, as drawKeyHints uses them. */
    private static final char[] keyChars = { '2', '8', '4', '6', '5' };
    private static final int[] keyFrames = { 4, 3, 2, 1, 0 };

    private static void paintStage(Graphics g, int mode) {
        GameCanvas.paintPanel(g, false);
        Display2.drawTextById(g, 7, GameCanvas.challengeTitles[mode], Display2.screenWidth >> 1, GameCanvas.offsetY + GameCanvas.rowSpacing, 514);
        GameCanvas.drawCheckedChar(g, true, keyChars[Renderer.target], keyFrames[Renderer.target], 1, Display2.screenWidth >> 1, GameCanvas.listY + GameCanvas.rowSpacing);
        Display2.drawText(g, 6, Renderer.right + "/5", Display2.screenWidth - 8, GameCanvas.bandBottom + 4, 1);
        GameCanvas.drawKeyHints(g, (byte) mode, GameCanvas.keysY);
        GameCanvas.drawMonitor(g);
    }

    public static void paintStage0(Graphics g) { paintStage(g, 0); }
    public static void paintStage1(Graphics g) { paintStage(g, 1); }
    public static void paintStage2(Graphics g) { paintStage(g, 2); }
    public static void paintStage3(Graphics g) { paintStage(g, 3); }
    public static void paintStage4(Graphics g) { paintStage(g, 4); }
    public static void paintStage5(Graphics g) { paintStage(g, 5); }
    public static void paintStage6(Graphics g) { paintStage(g, 6); }
    public static void paintStage7(Graphics g) { paintStage(g, 7); }

    public static void paintSummary(Graphics g) { paintStage(g, Renderer.BOARD); }
}
