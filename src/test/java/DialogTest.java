/*
 * Drives App through Game's helpers to check two things: the closing dialog of a declined case,
 * and the prompt that holds a round's first step until FIRE. Both tests paint the canvas, so a
 * fault in drawing fails them.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** The busy screen, the step prompts and the closing dialog. */
public class DialogTest
{
    /** Job 9: a declined case closes in its dialog, and FIRE brings back the menu. */
    @Test
    public void aDeclinedCaseEndsInTheClosingDialog() throws Exception {
        Game.startCase(0);
        Game.toChoice();
        // DOWN moves off the choice page's first row before FIRE, which sends this case to phase
        // 3, the closing dialog.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameCanvas.phase == 3);
        Game.paint();
        assertTrue(Display2.running);
        assertFalse(Widgets.busy);
        Game.press(Game.FIRE);
        // A List with no title is the menu, the same screen showMenu waits for.
        Game.waitFor(() -> Game.current() instanceof List && Game.current().getTitle() == null);
        assertFalse(Display2.running);
    }

    @Test
    public void aStepsPromptShowsUntilFire() throws Exception {
        Game.startRound(0);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameCanvas.roundStep == 1 && GameCanvas.waitingForKey);
        assertTrue(Widgets.resolved);
        // The prompt's lines must equal wrapText of text 76 in the canvas width less twice the
        // width of 'W' at size 6.
        assertEquals(Display2.wrapText(null, 6, Widgets.width - (Display2.charWidth(6, 'W') << 1), Display2.stringAt(76), false), Widgets.promptLines);
        Game.paint();
        // The sleep spans several frames, so a challenge that started without the second FIRE
        // would show here.
        Thread.sleep(300);
        assertFalse(GameCanvas.challengeStarted);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameCanvas.challengeStarted);
        assertFalse(GameCanvas.waitingForKey);
        Game.paint();
    }
}
