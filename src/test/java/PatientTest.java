/*
 * Checks which of Controller.positions the patient's controller animates: at round start, after a
 * result of 0 or 1, and for case 1's config. It also checks that the animation frame cycles over
 * time. STAR and POUND are the ASCII codes of * and #, which test mode reads as keys that end a
 * round at once.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The patient's layers and poses. */
public class PatientTest
{
    private static final int STAR = 42, POUND = 35;

    private static byte[] pose() {
        return GameCanvas.patient.controller.animation;
    }

    @Test
    public void thePoseFollowsTheRoundAndTheDebriefChangesTheLayers() throws Exception {
        Game.startRound(0);
        App.testMode = "Y";
        assertSame(Controller.positions[3], pose());
        Game.hold(STAR);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameCanvas.screenMode == 1 && GameCanvas.panel == -1);
        assertEquals(0, GameCanvas.roundResult);
        assertSame(Controller.positions[1], pose());
        // The good items moved config byte 4 on from 3; the patient took the new bytes.
        assertEquals(5, GameCanvas.getConfig()[4]);
        // Only bytes 1 to 16 are compared between the stored config and the patient's copy.
        for (int i = 1; i <= 16; i++) assertEquals(GameCanvas.getConfig()[i], GameCanvas.patient.config[i]);

        // Row 1 is picked, then finishWith starts case 0 afresh from the menu, with idle stopping
        // the loop first; POUND ends that round with result 1.
        Game.debriefChoose(1);
        Game.finishWith(0, POUND);
        Game.waitFor(() -> GameCanvas.screenMode == 1 && GameCanvas.panel == -1);
        assertEquals(1, GameCanvas.roundResult);
        assertSame(Controller.positions[2], pose());
    }

    @Test
    public void aConfigWhoseFirstByteIsOneTakesTheOtherPoses() throws Exception {
        Game.startCase(1);
        assertSame(Controller.positions[5], pose());
    }

    @Test
    public void theAnimatedFrameMovesWithTime() throws Exception {
        Game.startCase(0);
        Game.press(Game.FIRE);
        // Waiting for frame 2 and then frame 0 proves the frame wraps back rather than only moving
        // once.
        Game.waitFor(() -> GameCanvas.patient.controller.frame == 2);
        Game.waitFor(() -> GameCanvas.patient.controller.frame == 0);
    }
}
