/*
 * Drives the play screen and its engine one key press or one tick at a time, checking scoring,
 * falling bombs, round ends, the move to the next level and the end of the game. Each test starts
 * a fresh screen at level 0 and reaches the engine through the screen's field named state. It then
 * writes bomb cells directly, calls step with TICK_MILLIS or keyPressed, and reads engine fields
 * and statics on DoomsDay_N60, GameEngine and GameCanvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    private GameScreen screen;
    private GameEngine engine;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("http://localhost:1/scores");
    }

    // A play screen at the first level, as the slot screen starts it, with no bombs falling.
    @Before
    public void startLevel() throws Exception {
        screen = new GameScreen();
        // The engine is the screen's own field, so ticks given to it here are the ones the
        // screen's key handling acts on.
        engine = (GameEngine) Phone.field(screen, "state");
        screen.startRound(0);
    }

    /**
     * Slot 0 packs x shifted left 20 and y shifted left 8, leaving the low 8 bits zero, the bits
     * the blast check reads with & 15; slot 1 is the bomb's value and slot 2 the piece it falls
     * towards.
     */
    private void placeBomb(int cell, int x, int y, int value, int piece) {
        engine.cells[cell][0] = x << 20 | y << 8;
        engine.cells[cell][1] = value;
        engine.cells[cell][2] = piece;
    }

    @Test
    public void aNumberKeyBlastsTheLowestBombShowingItsDigit() {
        placeBomb(0, 40, 60, 7, 3);
        // Both 7s are placed, and the one at y 80 sits lower on screen than the one at 60, so only
        // it is blasted while the 3 is untouched.
        placeBomb(1, 90, 80, 7, 8);
        placeBomb(2, 120, 100, 3, 10);
        screen.keyPressed('7');
        assertEquals(7, engine.cells[0][1]);
        assertEquals(0, engine.cells[1][1]);
        assertEquals(GameEngine.BLAST_FRAMES, engine.cells[1][0] & 15);
        assertEquals(3, engine.cells[2][1]);
        assertEquals(1, engine.hits);
        assertEquals(1, engine.keyPresses);
        // The score grows by the bomb's value, 7, and the one press and one hit are counted.
        assertEquals(7, DoomsDay_N60.totalScore);
        // The value 10 shows 0.
        placeBomb(3, 20, 30, 10, 1);
        screen.keyPressed('0');
        // The value 10 scores 10, so 7 + 10 = 17.
        assertEquals(17, DoomsDay_N60.totalScore);
    }

    @Test
    public void aBombThatReachesItsPieceKnocksARowOff() {
        int[] box = GameEngine.hitBoxes[0][6];
        // top is the box's y less box[3] for each initial row of piece 6 beyond the first.
        int top = box[1] - (GameEngine.initialHits[0][6] - 1) * box[3];
        // Starting FALL_STEP + 1 above top, the first tick leaves the bomb intact and the second
        // brings it onto the row.
        placeBomb(0, box[0], top - GameEngine.FALL_STEP - 1, 5, 6);
        engine.step(GameEngine.TICK_MILLIS);
        assertEquals(5, engine.cells[0][1]);
        engine.step(GameEngine.TICK_MILLIS);
        assertEquals(0, engine.cells[0][1]);
        assertEquals(GameEngine.initialHits[0][6] - 1, engine.targetHits[6]);
        // A knocked-off row counts against both the piece's rows and the level's limit.
        assertEquals(GameEngine.levelLimits[0] - 1, engine.remainingHits);
    }

    @Test
    public void aRoundsEndAddsItsTotalAndBonus() {
        DoomsDay_N60.grandTotal = 100;
        DoomsDay_N60.totalScore = 30;
        engine.hits = 1;
        engine.keyPresses = 2;
        // One tick short of ROUND_MILLIS, so this step ends the round.
        engine.elapsedMillis = GameEngine.ROUND_MILLIS - GameEngine.TICK_MILLIS;
        engine.step(GameEngine.TICK_MILLIS);
        assertTrue(engine.stopped);
        assertFalse(engine.completed);
        // grandTotal gains the round's 30 plus a bonus of 15 for one hit from two presses;
        // completed stays false since only the round ended.
        assertEquals(100 + 30 + 15, DoomsDay_N60.grandTotal);
    }

    @Test
    public void theFourthRoundsEndStartsTheNextLevelAndSavesIt() throws Exception {
        for (int round = 0; round < 4; round++) {
            assertEquals(0, GameEngine.currentLevel);
            // At ROUND_MILLIS the next tick ends the round, and FIRE starts the next one, so
            // stopped is false again.
            engine.elapsedMillis = GameEngine.ROUND_MILLIS;
            engine.step(GameEngine.TICK_MILLIS);
            screen.keyPressed(Canvas.FIRE);
            assertFalse(engine.stopped);
        }
        // The static round count keeps going to 4 across the level change, and the progress saved
        // under DoomsDay reads back as level 1.
        assertEquals(1, GameEngine.currentLevel);
        assertEquals(4, GameEngine.round);
        assertEquals(GameEngine.levelLimits[1], engine.remainingHits);
        assertEquals(1, RecordStorage.loadProgress("DoomsDay", 2));
    }

    @Test
    public void theFallenCityEndsTheGameAndFireGoesToSubmit() {
        for (int i = 0; i < engine.targetHits.length; i++) {
            engine.targetHits[i] = 0;
        }
        // Only piece 2 keeps a row, and the level needs just one more hit.
        engine.targetHits[2] = 1;
        engine.remainingHits = 1;
        int[] box = GameEngine.hitBoxes[0][2];
        // One above the box's y, so a single tick brings the bomb onto the last row.
        placeBomb(0, box[0], box[1] - 1, 4, 2);
        engine.step(GameEngine.TICK_MILLIS);
        assertTrue(engine.completed);
        // The finished game waits: only FIRE stops the engine and moves to the submit screen.
        assertFalse(engine.stopped);
        screen.keyPressed(Canvas.FIRE);
        assertTrue(engine.stopped);
        assertEquals(GameCanvas.SUBMIT_SCREEN, GameCanvas.screenState);
    }

    @Test
    public void theLastRoundOfTheLastLevelWonEndsTheGame() {
        screen.startRound(12);
        // Ending the round before LAST_ROUND leaves the game running; FIRE starts the final round
        // and its end sets completed.
        GameEngine.round = GameEngine.LAST_ROUND - 1;
        engine.elapsedMillis = GameEngine.ROUND_MILLIS;
        engine.step(GameEngine.TICK_MILLIS);
        assertFalse(engine.completed);
        screen.keyPressed(Canvas.FIRE);
        engine.elapsedMillis = GameEngine.ROUND_MILLIS;
        engine.step(GameEngine.TICK_MILLIS);
        assertTrue(engine.completed);
    }
}
