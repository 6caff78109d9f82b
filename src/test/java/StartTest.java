import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest
{
    /** Job 1: the splash runs to its end, its checks pass and the menu follows. */
    @Test
    public void splashEndsInTheMenu() throws Exception {
        Game.idle();
        assertTrue(GameCanvas.getTimeMillis() > 0);
        assertFalse(GameCanvas.isKey1Valid());
        assertFalse(GameCanvas.isKey2Valid());
        assertEquals(4, ((List) Game.current()).size());
    }
}
