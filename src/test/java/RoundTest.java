/*
 * Plays rounds end to end through Game's helpers, checking scores, heart rate, the board, payments
 * and saved entries. The monitor tests call GameCanvas's methods directly after idle, with no loop
 * running, and set up the track themselves. STAR and POUND are the codes of * and #, which test
 * mode reads as keys that finish a round.
 */
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The round, the monitor and the debrief. */
public class RoundTest
{
    private static final int STAR = 42, POUND = 35;

    /** Job 5: each item's steps, five right keys each, score it in full and pay the order. */
    @Test
    public void aFlawlessRoundScoresEveryItemInFull() throws Exception {
        Game.startRound(0);
        // A stop that never holds lets playUntil press each step's target key, and FIRE on
        // prompts, until the phase leaves 2.
        Game.playUntil(() -> false);
        assertEquals(0, GameCanvas.roundResult);
        assertArrayEquals(new int[] { 100, 100 }, GameCanvas.itemPercents);
        assertEquals(GameCanvas.orderPrice, GameCanvas.earnings);
        // Only these four entries of Renderer.ended are required to be true.
        assertTrue(Renderer.ended[0] && Renderer.ended[4] && Renderer.ended[6] && Renderer.ended[7]);
    }

    @Test
    public void aWrongKeyRaisesTheRateAndLowersThePercent() throws Exception {
        Game.startRound(0);
        // Stops on a step with more than one key, since wrongKey needs a second key in the set to
        // pick from.
        Game.playUntil(() -> Game.playing() && Renderer.keys[Renderer.route].length > 1);
        int before = GameCanvas.heartRate;
        // wrongKey takes keys[1] when keys[0] is the target, else keys[0], so it is never the key
        // to press; one rateStep is added for it.
        Game.press(Game.wrongKey());
        assertEquals(before + GameCanvas.rateStep, GameCanvas.heartRate);
        Game.playUntil(() -> GameCanvas.roundStep == 0 && GameCanvas.itemKinds[0] != 0);
        assertTrue(GameCanvas.itemPercents[0] < 100);
    }

    @Test
    public void aRateAtTheItemsThresholdLeadsToTheBoard() throws Exception {
        Game.startRound(0);
        // Wrong keys on every step that has them, as long as they can raise the rate.
        Game.playUntil(() -> GameCanvas.roundStep == 3, () -> Renderer.keys[Renderer.route].length > 1
                && GameCanvas.heartRate + GameCanvas.rateStep <= Math.min(190, GameCanvas.startRate + GameCanvas.trackLength));
        // Each miss is allowed only while the raise stays within min(190, startRate +
        // trackLength). The rate thus climbs to the crisis threshold, and challenge 8, the board,
        // follows.
        assertTrue(GameCanvas.getHeartRate() >= GameCanvas.crisisThreshold);
        assertEquals(8, GameCanvas.challenge);
        Game.playUntil(() -> Game.playing());
        Game.paint();
        // The board won, the next item starts at its first step, with its own risk of 5 %.
        Game.playUntil(() -> GameCanvas.currentSlot == 1 && GameCanvas.roundStep == 1 && Game.playing());
        // stepIndex 0 shows the item after the board starts at its first step.
        assertEquals(0, GameCanvas.stepIndex);
        // In integer arithmetic, 190 × 95 / 100 is 180, and less 5 gives 175.
        assertEquals(190 * 95 / 100 - 5, GameCanvas.crisisThreshold);
    }

    @Test
    public void aBoardOutOfTimeFlatlinesThePatientAndTheDamagesAreCharged() throws Exception {
        // With DOWN as finishWith's held key, the board's time runs out: step 4 follows with a
        // rate of 0 and sound 2 playing.
        Game.finishWith(0, Game.DOWN);
        Game.waitFor(() -> GameCanvas.roundStep == 4);
        assertEquals(0, GameCanvas.getHeartRate());
        assertTrue(Display2.isSoundPlaying(2));
        // The money is read before FIRE so that the charge can be checked as a difference.
        int money = GameCanvas.readMoney();
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameCanvas.phase == 1 && GameCanvas.screenMode == 1);
        assertEquals(2, GameCanvas.roundResult);
        Game.waitFor(() -> GameCanvas.phase == 3 || Game.tap(Game.FIRE));
        // FIRE is tapped through the debrief until phase 3. The money must then be lower by the
        // order price plus the damages indexed by crisisCount.
        assertEquals(money - GameCanvas.orderPrice - GameCanvas.crisisDamages[GameCanvas.crisisCount], GameCanvas.readMoney());
    }

    @Test
    public void theTestKeysFinishTheRound() throws Exception {
        Game.startRound(0);
        App.testMode = "Y";
        // hold keeps POUND down for about 250 ms, enough frames for the loop to jump to step 5
        // with each item at 40.
        Game.hold(POUND);
        assertEquals(5, GameCanvas.roundStep);
        assertArrayEquals(new int[] { 40, 40 }, GameCanvas.itemPercents);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameCanvas.phase == 1);
        assertEquals(1, GameCanvas.roundResult);
    }

    /** Job 6: the monitor's rules. */
    @Test
    public void shiftStaysWithinTheTrackAndTheLimits() throws Exception {
        Game.idle();
        GameCanvas.baseRate = 70;
        GameCanvas.setupTrack(100, 0, (byte) 2, 40);
        // From 100, a shift of 41 would pass 100 + 40 and leaves the rate as it was. A shift of 40
        // lands exactly on 140. A shift of -71 would fall to 69, under baseRate 70, so the rate
        // stays at 140.
        GameCanvas.shift(41);
        assertEquals(100, GameCanvas.getHeartRate());
        GameCanvas.shift(40);
        assertEquals(140, GameCanvas.getHeartRate());
        GameCanvas.shift(-71);
        assertEquals(140, GameCanvas.getHeartRate());
    }

    @Test
    public void theZoneFollowsTheLimitsAndTheWaveKeepsItsPlace() throws Exception {
        Game.idle();
        GameCanvas.setupTrack(80, 0, (byte) 2, 120);
        assertEquals(0, GameCanvas.getZone());
        // After five advances, the x read from greenWave must match the yellow and red waves at
        // the same waveIndex, so a zone change keeps the wave's place.
        for (int i = 0; i < 5; i++) GameCanvas.advanceWave();
        int x = GameCanvas.greenWave[GameCanvas.waveIndex][0];
        GameCanvas.setHeartRate(95);
        assertEquals(1, GameCanvas.getZone());
        assertEquals(x, GameCanvas.yellowWave[GameCanvas.waveIndex][0]);
        GameCanvas.setHeartRate(140);
        assertEquals(2, GameCanvas.getZone());
        assertEquals(x, GameCanvas.redWave[GameCanvas.waveIndex][0]);
        GameCanvas.setHeartRate(50);
        assertEquals(3, GameCanvas.getZone());
    }

    @Test
    public void theClockCountsUpInAStepAndDownToZeroOnTheBoard() throws Exception {
        Game.idle();
        GameCanvas.setupTrack(80, 1000, (byte) 0, 120);
        // In mode 0 the clock counts up: 1000 + 500 gives 1500. In mode 1 a move of 2000 would go
        // below zero, and the clock stops at 0.
        GameCanvas.moveBy(500);
        assertEquals(1500, GameCanvas.getClock());
        GameCanvas.setClockMode((byte) 1);
        GameCanvas.moveBy(2000);
        assertEquals(0, GameCanvas.getClock());
    }

    @Test
    public void theTimerBlinksAndStopsWhenItsTimeIsOut() throws Exception {
        Game.idle();
        GameCanvas.startTimer(100);
        // After 60 of 100 the blink is off and the timer still runs; a second 60 makes 120, past
        // 100, and stops it.
        GameCanvas.tickTimer(60);
        assertFalse(GameCanvas.blinkOn);
        assertTrue(GameCanvas.timerRunning);
        GameCanvas.tickTimer(60);
        assertFalse(GameCanvas.timerRunning);
    }

    /** Job 7: discharged after a played round: the money, the result and the cases it opens. */
    @Test
    public void aDischargePaysWritesTheResultAndOpensTheNextCases() throws Exception {
        Game.startRound(2);
        Game.playUntil(() -> false);
        int earned = GameCanvas.earnings;
        Game.waitFor(() -> GameCanvas.pageType == 2 || Game.tap(Game.FIRE));
        Image chart = Game.paint();
        // The chart's white texts are outlined on its white paper; nothing stale shows below the game's rows.
        assertTrue(Game.blackPixels(chart, 14, 30, 156, 130) > 0);
        assertTrue(chart.getHeight() > Display2.screenHeight);
        // Every pixel of the bottom row must be black, so the count equals the width.
        assertEquals(chart.getWidth(), Game.blackPixels(chart, 0, chart.getHeight() - 1, chart.getWidth(), 1));
        Game.debriefChoose(0);
        Game.waitFor(() -> GameCanvas.phase == 3);
        // New game in startCase cleared the money, so after the discharge it equals this round's
        // earnings.
        assertEquals(earned, GameCanvas.readMoney());
        assertEquals(0, GameCanvas.readResult(2));
        // Case 2 played to result 0 leaves case 6 as the only open case.
        assertArrayEquals(new byte[] { 6 }, GameCanvas.readOpenCases());
    }

    @Test
    public void savingStoresTheCasesEntry() throws Exception {
        // STAR ends the round with result 0, as in the patient tests; row 1 of this debrief saves,
        // and result 3 is written for case 2.
        Game.finishWith(2, STAR);
        Game.debriefChoose(1);
        Game.waitFor(() -> GameCanvas.phase == 3);
        assertArrayEquals(GameCanvas.getConfig(), GameCanvas.findSavedCase(2));
        assertEquals(3, GameCanvas.readResult(2));
    }

    @Test
    public void operatingAgainRepeatsTheOrder() throws Exception {
        Game.finishWith(0, POUND);
        Game.debriefChoose(1);
        Game.waitFor(() -> GameCanvas.phase == 2 && GameCanvas.roundStep == 0);
        assertArrayEquals(new byte[] { 0, 3 }, GameCanvas.inventory);
        // The second round's good items change the patient in its debrief.
        Game.hold(STAR);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameCanvas.screenMode == 1 && GameCanvas.panel == -1);
        assertSame(Controller.positions[1], GameCanvas.patient.controller.animation);
        assertEquals(5, GameCanvas.getConfig()[4]);
    }

    @Test
    public void aLawsuitShowsTheStatusPanel() throws Exception {
        Game.finishWith(0, POUND);
        int seed = 0;
        while (Math.abs(new Random(seed).nextInt() % 2) != 0) seed++;
        Widgets.random = new Random(seed);
        Game.debriefChoose(0);
        Game.waitFor(() -> GameCanvas.pageType == 0 && GameCanvas.label.equals(Display2.stringAt(213)));
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameCanvas.pageType == 2 && GameCanvas.panel == 1);
        Game.paint();
        // verdictText must be 62 for verdict 0 and 61 for any other verdict.
        assertEquals(GameCanvas.verdict == 0 ? 62 : 61, GameCanvas.verdictText);
    }
}
