import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Job 8: results, open cases, money and saved cases in the record blocks. */
public class RecordsTest
{
    @Before
    public void newRecords() throws Exception {
        Game.idle();
        GameCanvas.adjustByIndex(900, (byte) 0);
        GameCanvas.storeEntry((byte) 2, new byte[19]);
        GameCanvas.resetDefaults();
    }

    @Test
    public void resetDefaultsOpensCaseZeroWithNoResultsNoMoneyAndNoSavedCases() {
        assertArrayEquals(new byte[] { 0 }, GameCanvas.readOptionalBlock());
        assertArrayEquals(filled(15, -1), GameCanvas.readFlags());
        assertEquals(0, GameCanvas.readCounter());
        assertNull(GameCanvas.readBlock());
    }

    @Test
    public void savedCasesAreReplacedByIdAppendedAndCleared() {
        GameCanvas.storeEntry((byte) 4, filled(19, 1));
        GameCanvas.storeEntry((byte) 7, filled(19, 2));
        GameCanvas.storeEntry((byte) 4, filled(19, 3));
        assertEquals(40, GameCanvas.readBlock().length);
        assertArrayEquals(filled(19, 3), GameCanvas.findBlockValue(4));
        assertArrayEquals(filled(19, 2), GameCanvas.findBlockValue(7));
        assertNull(GameCanvas.findBlockValue(5));
        GameCanvas.clearNonMatching((byte) 4);
        assertNull(GameCanvas.findBlockValue(4));
        assertArrayEquals(filled(19, 2), GameCanvas.findBlockValue(7));

        // Every case saved: 300 bytes, past what a byte can count.
        for (int c = 0; c < 15; c++) GameCanvas.storeEntry((byte) c, filled(19, c));
        assertArrayEquals(filled(19, 14), GameCanvas.findBlockValue(14));
        GameCanvas.clearNonMatching((byte) 14);
        assertEquals(280, GameCanvas.readBlock().length);
    }

    @Test
    public void resultsAndOpenCasesAreRewrittenInPlace() {
        GameCanvas.sendFlags((byte) 3, (byte) 1);
        assertEquals(1, GameCanvas.getSlot(3));
        assertEquals(-1, GameCanvas.getSlot(2));
        GameCanvas.sendValues((byte) 0, new byte[] { 1, 2 });
        assertArrayEquals(new byte[] { 1, 2 }, GameCanvas.readOptionalBlock());
    }

    @Test
    public void moneyIsAddedWithMinusOneAndReplacedOtherwise() {
        GameCanvas.adjustByIndex(300, (byte) -1);
        GameCanvas.adjustByIndex(-100, (byte) -1);
        assertEquals(200, GameCanvas.readCounter());
        GameCanvas.adjustByIndex(50, (byte) 0);
        assertEquals(50, GameCanvas.readCounter());
    }

    @Test
    public void applySelectionOpensTheCasesThatACaseLeadsTo() {
        Display2.writeBlock(3, new byte[] { 5 });
        GameCanvas.loadConfig(5);
        GameCanvas.roundResult = 0;
        GameCanvas.applySelection();
        assertArrayEquals(new byte[] { 9 }, GameCanvas.readOptionalBlock());

        // At roundResult 2 case 5 looks at the result of case 10: none yet, so it only closes.
        Display2.writeBlock(3, new byte[] { 5 });
        GameCanvas.roundResult = 2;
        GameCanvas.applySelection();
        assertNull(GameCanvas.readOptionalBlock());

        Display2.writeBlock(3, new byte[] { 5 });
        GameCanvas.sendFlags((byte) 10, (byte) 1);
        GameCanvas.applySelection();
        assertArrayEquals(new byte[] { 13 }, GameCanvas.readOptionalBlock());
    }

    static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        java.util.Arrays.fill(bytes, (byte) value);
        return bytes;
    }
}
