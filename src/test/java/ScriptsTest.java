/*
 * Reads GameCanvas's scripts and Display2's text table after idle, with no case running. Every
 * listed text id must have a text, and each of the 15 briefings must open on a text page that
 * names its case's title. The debrief variants must also open on text pages.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The case scripts and the text table. */
public class ScriptsTest
{
    @Before
    public void boot() throws Exception {
        Game.idle();
    }

    @Test
    public void everyTextTheCodeNamesHasAText() {
        int[][] ranges = { {1, 9}, {21, 21}, {24, 25}, {29, 29}, {33, 36}, {38, 42}, {52, 52}, {54, 55}, {60, 62},
                {64, 65}, {68, 68}, {74, 78}, {84, 84}, {88, 88}, {91, 93}, {95, 97}, {101, 112}, {114, 114},
                {118, 118}, {200, 205}, {210, 219}, {1099, 1110}, {2048, 2077}, {3079, 3085} };
        for (int[] range : ranges) {
            for (int id = range[0]; id <= range[1]; id++) {
                assertNotEquals("text " + id, "", Display2.stringAt(id));
            }
        }
    }

    @Test
    public void eachBriefingOpensWithItsCaseTitle() {
        for (int c = 0; c < 15; c++) {
            GameCanvas.loadConfig(c);
            GameCanvas.loadScreen((byte) 0, 0);
            assertEquals(0, GameCanvas.pageType);
            // The title is text 2063 + c, and a remaining %1 would mean the title was not put into
            // the label.
            assertTrue(GameCanvas.label, GameCanvas.label.contains(Display2.stringAt(2063 + c)));
            assertFalse(GameCanvas.label, GameCanvas.label.contains("%1"));
        }
    }

    @Test
    public void everyDebriefVariantStartsOnATextPage() {
        GameCanvas.loadConfig(3);
        for (int v : new int[] { 0, 1, 2, 10 }) {
            // Case 3's config is loaded once, and screen 1 is loaded with each variant on it.
            GameCanvas.loadScreen((byte) 1, v);
            assertEquals(0, GameCanvas.pageType);
            assertNotEquals("", GameCanvas.label);
        }
    }
}
