import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {
    @Test
    public void selectionWrapsAndItemsOpenTheirScreens() throws Exception {
        // Port 1 has no server; the menu does not need one.
        DoomsDay_N60 midlet = Phone.start("http://localhost:1/scores");
        GameCanvas canvas = midlet.canvas;
        Phone.waitFor("the intro after loading", () -> GameCanvas.screenState == GameCanvas.INTRO_SCREEN);
        // FIRE on the intro opens the menu.
        Phone.press(canvas, Canvas.FIRE);
        assertEquals(GameCanvas.MENU_SCREEN, GameCanvas.screenState);

        // UP from the first item wraps to Exit; one more is About.
        Phone.press(canvas, Canvas.UP);
        Phone.press(canvas, Canvas.UP);
        Phone.press(canvas, Canvas.FIRE);
        assertEquals(GameCanvas.ABOUT_SCREEN, GameCanvas.screenState);
        // Each FIRE waits for the wipe to end before it is pressed.
        Phone.waitFor("the wipe in", () -> GameCanvas.transitionTimer == 0);
        Phone.press(canvas, Canvas.FIRE);
        assertEquals(GameCanvas.MENU_SCREEN, GameCanvas.screenState);
        Phone.waitFor("the wipe out", () -> GameCanvas.transitionTimer == 0);

        // DOWN from About passes Exit and wraps to Start Game; two more is Sound, whose label
        // shows the action.
        for (int i = 0; i < 4; i++) {
            Phone.press(canvas, Canvas.DOWN);
        }
        Phone.press(canvas, Canvas.FIRE);
        // Sound starts on; one FIRE turns it off, and the label then offers to turn it on.
        assertFalse(DoomsDay_N60.soundEnabled);
        assertEquals("sound ON", ((String[]) Phone.field(canvas, "mainMenuItems"))[2]);
        Phone.press(canvas, Canvas.DOWN);
        Phone.press(canvas, Canvas.FIRE);
        assertEquals(GameCanvas.TOP_SCORE_SCREEN, GameCanvas.screenState);
    }

    @Test
    public void parseScoresReadsTheScoreText() {
        // Each rank has its own pair of separators, in the order tableText writes them.
        DoomsDay_N60.parseScores("Ann@40/Bo*30~Cy^20(Di)10!Ed#5%");
        assertEquals("[Ann, Bo, Cy, Di, Ed]", java.util.Arrays.toString(DoomsDay_N60.scoreName));
        assertEquals("[40, 30, 20, 10, 5]", java.util.Arrays.toString(DoomsDay_N60.score));
        // Malformed text keeps the entries parsed before the fault and leaves the rest.
        DoomsDay_N60.parseScores("Zed@99/Yu*x~");
        assertEquals("[Zed, Yu, Cy, Di, Ed]", java.util.Arrays.toString(DoomsDay_N60.scoreName));
        assertEquals("[99, 30, 20, 10, 5]", java.util.Arrays.toString(DoomsDay_N60.score));
    }
}
