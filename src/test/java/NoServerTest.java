/*
 * Points the phone at a URL where no server is expected. The scorecard then shows only its error
 * line, and a submitted score is still written to the record store although the form ends on an
 * error alert.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class NoServerTest {
    @Test
    public void withoutTheServerTheFormsSaySoAndTheScoreStaysSaved() throws Exception {
        DoomsDay_N60 midlet = Phone.start("http://localhost:1/scores");
        ScoreboardForm board = new ScoreboardForm(midlet);
        board.fetchScores();
        assertEquals(1, board.size());
        assertEquals("The score server could not be reached.", ((StringItem) board.get(0)).getText());

        Phone.enterName(midlet, true, 60, "Cy");
        Phone.waitFor("the message", () -> Display.getDisplay(midlet).getCurrent() instanceof Alert);
        ScoreSubmitForm.loadScores();
        assertTrue(ScoreSubmitForm.scoreTable, ScoreSubmitForm.scoreTable.startsWith("Cy@60/"));
    }
}
