/*
 * Exercises GameCanvas's record blocks directly, with no case running. The setup writes money and
 * a saved case and then calls resetRecords, so each test begins from the reset state that the
 * first test pins down. filled builds the 19-byte entries and the expected arrays.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Job 8: results, open cases, money and saved cases in the record blocks. */
public class RecordsTest
{
    @Before
    public void newRecords() throws Exception {
        Game.idle();
        // Non-empty records are written first, so the reset is seen to clear them rather than
        // finding them already empty.
        GameCanvas.storeMoney(900, (byte) 0);
        GameCanvas.saveCase((byte) 2, new byte[19]);
        GameCanvas.resetRecords();
    }

    @Test
    public void resetRecordsOpensCaseZeroWithNoResultsNoMoneyAndNoSavedCases() {
        assertArrayEquals(new byte[] { 0 }, GameCanvas.readOpenCases());
        assertArrayEquals(filled(15, -1), GameCanvas.readResults());
        assertEquals(0, GameCanvas.readMoney());
        assertNull(GameCanvas.readSavedCases());
    }

    @Test
    public void savedCasesAreReplacedByIdAppendedAndCleared() {
        GameCanvas.saveCase((byte) 4, filled(19, 1));
        GameCanvas.saveCase((byte) 7, filled(19, 2));
        GameCanvas.saveCase((byte) 4, filled(19, 3));
        // 40 bytes for two configs of 19 bytes means each entry takes 20. Saving id 4 a second
        // time therefore replaced its entry instead of adding a third.
        assertEquals(40, GameCanvas.readSavedCases().length);
        assertArrayEquals(filled(19, 3), GameCanvas.findSavedCase(4));
        assertArrayEquals(filled(19, 2), GameCanvas.findSavedCase(7));
        assertNull(GameCanvas.findSavedCase(5));
        GameCanvas.deleteSavedCase((byte) 4);
        assertNull(GameCanvas.findSavedCase(4));
        assertArrayEquals(filled(19, 2), GameCanvas.findSavedCase(7));

        // Every case saved: 300 bytes, past what a byte can count.
        for (int c = 0; c < 15; c++) GameCanvas.saveCase((byte) c, filled(19, c));
        // Entry 14 starts at byte 280, so this find and delete reach offsets past 255. The 14
        // entries left take 14 × 20 = 280 bytes.
        assertArrayEquals(filled(19, 14), GameCanvas.findSavedCase(14));
        GameCanvas.deleteSavedCase((byte) 14);
        assertEquals(280, GameCanvas.readSavedCases().length);
    }

    @Test
    public void resultsAndOpenCasesAreRewrittenInPlace() {
        GameCanvas.writeResult((byte) 3, (byte) 1);
        assertEquals(1, GameCanvas.readResult(3));
        assertEquals(-1, GameCanvas.readResult(2));
        // Entry 0 of the open cases is swapped for both ids given, so the list grows from one id
        // to two.
        GameCanvas.replaceOpenCase((byte) 0, new byte[] { 1, 2 });
        assertArrayEquals(new byte[] { 1, 2 }, GameCanvas.readOpenCases());
    }

    @Test
    public void moneyIsAddedWithMinusOneAndReplacedOtherwise() {
        // Flag -1 adds: 300 then -100 leaves 200. Flag 0 then sets 50 outright.
        GameCanvas.storeMoney(300, (byte) -1);
        GameCanvas.storeMoney(-100, (byte) -1);
        assertEquals(200, GameCanvas.readMoney());
        GameCanvas.storeMoney(50, (byte) 0);
        assertEquals(50, GameCanvas.readMoney());
    }

    @Test
    public void theNextCasesAreThoseThatACaseLeadsTo() {
        // Block 3 holds the open cases, as startCase also uses it. Case 5 is left as the only one,
        // and openNextCases replaces it with the case that case 5 leads to, 9 at result 0.
        Display2.writeBlock(3, new byte[] { 5 });
        GameCanvas.loadConfig(5);
        GameCanvas.roundResult = 0;
        GameCanvas.openNextCases();
        assertArrayEquals(new byte[] { 9 }, GameCanvas.readOpenCases());

        // At roundResult 2 case 5 looks at the result of case 10: none yet, so it only closes.
        Display2.writeBlock(3, new byte[] { 5 });
        GameCanvas.roundResult = 2;
        GameCanvas.openNextCases();
        assertNull(GameCanvas.readOpenCases());

        Display2.writeBlock(3, new byte[] { 5 });
        // With case 10 now at result 1, the same call at result 2 puts 13 in place of 5.
        GameCanvas.writeResult((byte) 10, (byte) 1);
        GameCanvas.openNextCases();
        assertArrayEquals(new byte[] { 13 }, GameCanvas.readOpenCases());
    }

    static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        java.util.Arrays.fill(bytes, (byte) value);
        return bytes;
    }
}
