import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** The menu, the open cases and the way into a case. */
public class MenuTest
{
    /** Job 2: New game empties the records, and the open cases then hold case 0 alone. */
    @Test
    public void newGameStartsAgainFromCaseZero() throws Exception {
        Game.showMenu();
        GameCanvas.storeMoney(5000, (byte) 0);
        GameCanvas.writeResult((byte) 2, (byte) 0);
        GameCanvas.saveCase((byte) 3, new byte[19]);
        Game.choose(1);
        List cases = (List) Game.current();
        assertEquals(1, cases.size());
        assertEquals(Display2.stringAt(2063), cases.getString(0));
        assertEquals(0, GameCanvas.readMoney());
        assertEquals(-1, GameCanvas.readResult(2));
        assertNull(GameCanvas.readSavedCases());
    }

    /** Job 10: Career shows the rank and its line for the money. */
    @Test
    public void careerShowsTheRankForTheMoney() throws Exception {
        Game.showMenu();
        GameCanvas.storeMoney(7000, (byte) 0);
        Game.choose(2);
        String career = ((Alert) Game.current()).getString();
        assertTrue(career, career.contains("$7000"));
        assertTrue(career, career.contains(Display2.stringAt(108)));
        assertTrue(career, career.contains(Display2.stringAt(1106)));
    }

    /** Job 3: a chosen case starts in phase 0 with its config and its patient. */
    @Test
    public void aCaseStartsWithItsConfigAndPatient() throws Exception {
        Game.startCase(2);
        assertEquals(0, GameCanvas.phase);
        assertEquals(2, GameCanvas.getCaseId());
        assertArrayEquals(GameCanvas.defaults[2], GameCanvas.patient.config);
        // No case has the id -1: the config stays.
        GameCanvas.loadConfig(-1);
        assertEquals(2, GameCanvas.getCaseId());
    }

    @Test
    public void aSavedCaseStartsFromItsEntry() throws Exception {
        Game.showMenu();
        Game.choose(1);
        byte[] saved = GameCanvas.defaults[0].clone();
        saved[4] = 5;
        GameCanvas.saveCase((byte) 0, saved);
        Game.choose(0);
        Game.waitFor(() -> Display2.running);
        assertArrayEquals(saved, GameCanvas.getConfig());
        assertArrayEquals(saved, GameCanvas.patient.config);
    }

    /** Job 4: the briefing's pages advance with FIRE, and accepting starts the round of its order. */
    @Test
    public void theBriefingLeadsToTheOrderedRound() throws Exception {
        Game.startCase(0);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameCanvas.phase == 1);
        assertTrue(GameCanvas.label.contains(Display2.stringAt(2063)));
        Game.press(Game.FIRE);
        assertEquals(Display2.stringAt(201), GameCanvas.label);
        assertEquals(1, GameCanvas.speaker);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameCanvas.pageType == 2);
        Game.paint();
        Game.toChoice();
        // The order summary: the ordered item 0 and the extra item 5, each once.
        assertArrayEquals(new short[] { 5, 1 }, GameCanvas.extraItems);
        Game.paint();
        assertEquals(GameCanvas.itemUnitCosts[0] + GameCanvas.itemUnitCosts[5], GameCanvas.orderTotal);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameCanvas.phase == 2);
        assertArrayEquals(new byte[] { 0, 3 }, GameCanvas.inventory);
        assertArrayEquals(new byte[] { 1, 1 }, GameCanvas.counts);
    }
}
