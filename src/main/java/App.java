/*
 * Runs the MIDlet's start, its menu screens and the way into a case. On the first startApp it
 * copies the application properties into the static flags and starts the splash GameCanvas thread
 * through Display.callSerially. initGame sets up the Display2 canvas, its first image slots and
 * the records. showMenu offers four entries whose positions commandAction switches on. Picking a
 * case loads its config and screen, shows the Display2 canvas and runs its frame loop on a new
 * thread until a closing dialog clears Display2.running and returns to the menu.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the splash, the menu, the list of open cases and the way into a case.
 */
public class App extends MIDlet implements CommandListener
{
    /** Application properties (JAD or manifest) of the same names, "N" when absent. */
    public static String featureFlag = "N";
    public static String soundFlag = "N";
    public static String testMode = "N";
    public static String testLocked = "N";
    public static String tutorialFlag = "N";
    public static App instance;

    private List menu;
    private List cases;
    private byte[] caseIds;
    private Command back;

    protected void startApp() {
        // startApp runs again after a pause; the null check reads the properties and starts the
        // splash only on the first call.
        if (instance == null) {
            instance = this;
            featureFlag = flag("featureFlag");
            soundFlag = flag("soundFlag");
            testMode = flag("testMode");
            testLocked = flag("testLocked");
            tutorialFlag = flag("tutorialFlag");
            // The splash counts only the frames while it is shown: its thread starts once the
            // display has shown it.
            final GameCanvas splash = new GameCanvas(this, 0);
            Display.getDisplay(this).callSerially(new Runnable() {
                public void run() {
                    splash.startThread();
                }
            });
        }
    }

    private String flag(String name) {
        String value = getAppProperty(name);
        // An absent property reads as "N", so none of the flags is ever null.
        return value == null ? "N" : value;
    }

    protected void pauseApp() {}

    protected void destroyApp(boolean unconditional) {
        // Clearing running lets Display2.run leave its loop at its next check.
        Display2.running = false;
    }

    public void initGame() {
        // Each check reports true when it fails: the game quits.
        if (GameCanvas.isKey1Valid() || GameCanvas.isKey2Valid()) {
            notifyDestroyed();
            return;
        }
        // The constructor stores itself in Display2.instance, which startCase later shows and runs
        // as the frame loop.
        new Display2();
        Display2.loadImage(96, 96);
        Display2.loadImage(97, 97);
        Display2.loadImage(91, 91);
        Display2.loadImage(73, 73);
        Display2.loadSpriteStrip(68, 68, 0, 2);
        Display2.loadSpriteStrip(42, 42, 0, 3);
        GameCanvas.ensureRecords();
    }

    public void showMenu() {
        menu = new List(null, List.IMPLICIT);
        // Text ids 5 to 8 become list positions 0 to 3, the indices commandAction switches on.
        for (int id = 5; id <= 8; id++) menu.append(Display2.stringAt(id), null);
        menu.setCommandListener(this);
        Display.getDisplay(this).setCurrent(menu);
    }

    private void showCases() {
        caseIds = GameCanvas.readOpenCases();
        cases = new List(Display2.stringAt(5), List.IMPLICIT);
        // Each entry's title is text 2063 plus the case's id, so case 4 shows text 2067; a null
        // array leaves the list empty.
        for (int i = 0; caseIds != null && i < caseIds.length; i++) cases.append(Display2.stringAt(2063 + caseIds[i]), null);
        back = new Command(Display2.stringAt(9), Command.BACK, 1);
        cases.addCommand(back);
        cases.setCommandListener(this);
        Display.getDisplay(this).setCurrent(cases);
    }

    private void showCareer() {
        int money = GameCanvas.readMoney();
        Alert alert = new Alert(Display2.stringAt(7), "$" + money + "\n" + Display2.stringAt(GameCanvas.lookupRank(money, (byte) 1)) + "\n"
                + Display2.stringAt(GameCanvas.lookupRank(money, (byte) 3)) + "\n" + GameCanvas.lookupRate(money), null, null);
        alert.setTimeout(Alert.FOREVER);
        // Passing menu as the next screen brings the menu back once the alert is dismissed.
        Display.getDisplay(this).setCurrent(alert, menu);
    }

    private void startCase(byte c) {
        GameCanvas.loadConfig(c, GameCanvas.findSavedCase(c));
        GameCanvas.initPatient(GameCanvas.getConfig());
        GameCanvas.loadWidgetImages();
        GameCanvas.setPhase((byte) 0);
        GameCanvas.processState();
        GameCanvas.loadScreen((byte) 0, 0);
        // While a case runs, only the left soft label, text 2, shows.
        Widgets.setSoftKeys(2, -1);
        Display.getDisplay(this).setCurrent(Display2.instance);
        // running is set before the thread starts, so the loop in Display2.run does not end at its
        // first check.
        Display2.running = true;
        new Thread(Display2.instance).start();
    }

    public void commandAction(Command c, Displayable d) {
        if (d == cases) {
            if (c == back) {
                showMenu();
            } else if (cases.getSelectedIndex() >= 0) {
                startCase(caseIds[cases.getSelectedIndex()]);
            }
            return;
        }
        // Position 3 and any other index, -1 included, quit the MIDlet.
        switch (menu.getSelectedIndex()) {
            case 0:
                showCases();
                break;
            case 1:
                GameCanvas.resetRecords();
                showCases();
                break;
            case 2:
                showCareer();
                break;
            default:
                notifyDestroyed();
                break;
        }
    }
}
