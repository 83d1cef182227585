/*
 * Serves as the MIDlet entry point and holds static game-wide state (top-five names and scores,
 * sound and pause flags, totals, chosen country) that the canvas and forms read and write. The
 * field initializer builds the GameCanvas first, and only then does the constructor load and parse
 * the stored score table. startApp shows the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class DoomsDay_N60 extends MIDlet {
    public static String splashText;
    public static String footerText;
    public static String selectedCountry;
    public GameCanvas canvas = new GameCanvas(this);
    /**
     * Top-five scores shown by the top-score screen. They keep these zero defaults, and the names
     * keep A to E, until parseScores assigns each entry.
     */
    public static int[] score = {0, 0, 0, 0, 0};
    public static boolean paused;
    /**
     * Paired with score by index, so scoreName[k] is shown beside score[k].
     */
    public static String[] scoreName = {"A", "B", "C", "D", "E"};
    public static boolean soundEnabled;
    public static int grandTotal;
    public static int totalScore;
    public static int currentLevel;
    public static boolean musicPaused;

    public DoomsDay_N60() {
        // The scores must be loaded before they are parsed, because parseScores reads the text
        // that loadScores leaves in ScoreSubmitForm.scoreTable.
        ScoreSubmitForm.loadScores();
        parseScores(ScoreSubmitForm.scoreTable);
    }

    /**
     * Only an unconditional request ends the MIDlet. With false the call returns without doing
     * anything and the MIDlet keeps running.
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (unconditional) {
            notifyDestroyed(); // destroy at all costs
        }
    }

    protected void pauseApp() {
    }

    public final void resetState() {
        GameCanvas.screenState = GameCanvas.MENU_SCREEN;
    }

    protected void startApp() throws MIDletStateChangeException {
        // startApp runs again on each resume, so the canvas is made current every time the MIDlet
        // starts.
        Display.getDisplay(this).setCurrent(canvas);
    }

    /**
     * Reads five name/score pairs from one string in the form
     * name@score/name*score~name^score(name)score!name#score%, cutting each field at the first
     * occurrence of its delimiter. For example, A@10/B*8~C^5(D)3!E#1% gives names A to E with
     * scores 10, 8, 5, 3 and 1. A missing delimiter, a non-numeric score or a null table throws
     * inside the try, and the exception is printed. Pairs assigned before the failure keep their
     * new values, and the rest keep their old ones.
     */
    static void parseScores(String table) {
        System.out.println("temp " + table);
        try {
            scoreName[0] = table.substring(0, table.indexOf('@'));
            score[0] = Integer.parseInt(table.substring(table.indexOf('@') + 1, table.indexOf('/')));
            scoreName[1] = table.substring(table.indexOf('/') + 1, table.indexOf('*'));
            score[1] = Integer.parseInt(table.substring(table.indexOf('*') + 1, table.indexOf('~')));
            scoreName[2] = table.substring(table.indexOf('~') + 1, table.indexOf('^'));
            score[2] = Integer.parseInt(table.substring(table.indexOf('^') + 1, table.indexOf('(')));
            scoreName[3] = table.substring(table.indexOf('(') + 1, table.indexOf(')'));
            score[3] = Integer.parseInt(table.substring(table.indexOf(')') + 1, table.indexOf('!')));
            scoreName[4] = table.substring(table.indexOf('!') + 1, table.indexOf('#'));
            score[4] = Integer.parseInt(table.substring(table.indexOf('#') + 1, table.indexOf('%')));

        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("Here is an exception in reading Game settings" + exception);
        }


    }
}
