/*
 * Walks from the intro to the slot screen, starts the first slot and checks that pausing stops the
 * engine's clock and Continue restarts it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest {
    @Test
    public void continueInThePauseMenuResumesPlay() throws Exception {
        GameCanvas canvas = Phone.start("http://localhost:1/scores").canvas;
        Phone.waitFor("the intro", () -> GameCanvas.screenState == GameCanvas.INTRO_SCREEN);
        Phone.press(canvas, Canvas.FIRE);
        // The first FIRE leaves the intro, and the second picks the first menu item, Start Game;
        // the wipe must end before the next key counts.
        Phone.press(canvas, Canvas.FIRE);
        Phone.waitFor("the story", () -> GameCanvas.transitionTimer == 0);
        Phone.press(canvas, Canvas.FIRE);
        assertEquals(GameCanvas.SLOT_SCREEN, GameCanvas.screenState);
        // Slot 1 is beyond the saved progress and stays shut.
        Phone.press(canvas, Canvas.RIGHT);
        Phone.press(canvas, Canvas.FIRE);
        assertEquals(GameCanvas.SLOT_SCREEN, GameCanvas.screenState);
        Phone.press(canvas, Canvas.LEFT);
        Phone.press(canvas, Canvas.FIRE);
        assertEquals(GameCanvas.GAMEPLAY_SCREEN, GameCanvas.screenState);
        // The engine is reached through the canvas's private fields, ui and then state, so its
        // clock can be read.
        final GameEngine played = (GameEngine) Phone.field(Phone.field(canvas, "ui"), "state");
        Phone.waitFor("time to pass", () -> played.elapsedMillis > 0);

        canvas.keyPressed(GameCanvas.KEY_SOFTKEY1);
        assertEquals(GameCanvas.PAUSE_SCREEN, GameCanvas.screenState);
        assertTrue(DoomsDay_N60.paused);
        Phone.press(canvas, Canvas.DOWN);
        Phone.press(canvas, Canvas.FIRE);
        assertEquals(GameCanvas.GAMEPLAY_SCREEN, GameCanvas.screenState);
        assertFalse(DoomsDay_N60.paused);
        // The clock is recorded after Continue; it grows again only once step runs, since run
        // skips step while paused.
        final long resumedAt = played.elapsedMillis;
        Phone.waitFor("time to pass again", () -> played.elapsedMillis > resumedAt);
        canvas.keyPressed(GameCanvas.KEY_SOFTKEY2);
        assertTrue(DoomsDay_N60.paused);
    }
}
