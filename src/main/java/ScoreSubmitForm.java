import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

/**
 * Asks for the player's name after a game, enters the score into the top five, saves the table
 * and, when the player chose to, sends the score to the global score server.
 */
public final class ScoreSubmitForm extends Form implements CommandListener {
    /**
     * The saved score table as name@score/name*score~name^score(name)score!name#score%, the text
     * DoomsDay_N60.parseScores parses; null until a table is saved.
     */
    public static String scoreTable;

    private static final String STORE = "DoomsDay";
    private static final int SCORE_RECORD = 1;
    /**
     * Rank i uses the separators at 2i and 2i + 1, so these 10 characters serve the five entries.
     */
    private static final String SEPARATORS = "@/*~^()!#%";

    private DoomsDay_N60 midlet;
    /**
     * Names are at most 8 characters.
     */
    private TextField nameField = new TextField("Name", "", 8, TextField.ANY);
    private boolean submit;
    private int score;

    public ScoreSubmitForm(DoomsDay_N60 midlet) {
        super("Your Score");
        this.midlet = midlet;
        append(nameField);
        addCommand(new Command("OK", Command.OK, 1));
        setCommandListener(this);
    }

    /**
     * Whether the score goes to the global score server too, and the score.
     */
    public void setSubmission(boolean submit, int score) {
        this.submit = submit;
        this.score = score;
    }

    /**
     * Reads the saved score table into scoreTable, which stays null when none is saved.
     */
    public static void loadScores() {
        try {
            byte[] data = RecordStorage.readRecord(STORE, SCORE_RECORD);
            if (data != null) {
                // Decoded as UTF-8, the same encoding commandAction writes.
                scoreTable = new String(data, "UTF-8");
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters the score in rank order, highest first, below the equal scores already there; the
     * lowest entry drops out. A score below all five is not entered.
     */
    static void insertScore(String name, int newScore) {
        int rank = 0;
        // Example: with 40, 30, 20, 10, 5 a new 30 gets rank 2, after the 30 already there. A
        // score below 5 gets rank 5, and nothing moves.
        while (rank < DoomsDay_N60.score.length && DoomsDay_N60.score[rank] >= newScore) {
            rank++;
        }
        // The entries shift down from the end to rank + 1, so the old last entry drops out.
        for (int i = DoomsDay_N60.score.length - 1; i > rank; i--) {
            DoomsDay_N60.score[i] = DoomsDay_N60.score[i - 1];
            DoomsDay_N60.scoreName[i] = DoomsDay_N60.scoreName[i - 1];
        }
        if (rank < DoomsDay_N60.score.length) {
            DoomsDay_N60.score[rank] = newScore;
            DoomsDay_N60.scoreName[rank] = name;
        }
    }

    // The table in the form that parseScores parses.
    static String tableText() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < DoomsDay_N60.score.length; i++) {
            // For example, this gives Ann@40/Bo*30~Cy^20(Di)10!Ed#5%.
            text.append(DoomsDay_N60.scoreName[i]).append(SEPARATORS.charAt(2 * i))
                    .append(DoomsDay_N60.score[i]).append(SEPARATORS.charAt(2 * i + 1));
        }
        return text.toString();
    }

    public void commandAction(Command command, Displayable displayable) {
        String name = nameField.getString();
        insertScore(name, score);
        // scoreTable is set before the save, so it holds the new table even when the save fails.
        scoreTable = tableText();
        try {
            RecordStorage.writeRecord(STORE, SCORE_RECORD, scoreTable.getBytes("UTF-8"));
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        midlet.resetState();
        Display display = Display.getDisplay(midlet);
        if (submit) {
            try {
                send(midlet.getAppProperty("Score-Server-URL"), name, score, DoomsDay_N60.selectedCountry);
            } catch (IOException e) {
                e.printStackTrace();
                // The alert shows first, then the canvas. The return keeps the canvas from
                // replacing the alert.
                display.setCurrent(new Alert("Submit Score", "The score server could not be reached. Your score is saved on the phone.",
                        null, AlertType.ERROR), midlet.canvas);
                return;
            }
        }
        display.setCurrent(midlet.canvas);
    }

    // Posts the name, score and country, a line each.
    private static void send(String url, String name, int score, String country) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = connection.openOutputStream();
            // Example: the name Cy and the score 60 send "Cy", then "60", then the country, each
            // ending in a newline.
            out.write((name + "\n" + score + "\n" + country + "\n").getBytes("UTF-8"));
            // The body is closed before getResponseCode, which waits for the server's answer.
            out.close();
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("score server answered " + connection.getResponseCode());
            }
        } finally {
            // The connection closes on a failing answer too.
            connection.close();
        }
    }
}
