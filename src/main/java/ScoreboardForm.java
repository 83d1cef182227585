/*
 * Fetches the score server's text over HTTP and turns each well-formed line into a ranked entry on
 * this form. The server address comes from the suite's Score-Server-URL property, and Back returns
 * to the game canvas.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Lists the global scorecard fetched from the global score server, which answers with a line
 * name TAB score TAB country per entry, highest first.
 */
public final class ScoreboardForm extends Form implements CommandListener {
    private DoomsDay_N60 midlet;

    public ScoreboardForm(DoomsDay_N60 midlet) {
        super("Global Scorecard");
        this.midlet = midlet;
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    /**
     * Clears the form first, so each call shows only the newest fetch; a failed fetch leaves just
     * the one message.
     */
    public void fetchScores() {
        deleteAll();
        String text;
        try {
            text = fetch(midlet.getAppProperty("Score-Server-URL"));
        } catch (IOException e) {
            e.printStackTrace();
            append("The score server could not be reached.");
            return;
        }
        int rank = 0;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            // A line counts only with two tabs; everything after the second tab is shown as the
            // country, so "Ann\t40\tFI" becomes "1. Ann  40  FI". Blank or tabless lines are
            // skipped without taking a rank.
            int nameEnd = line.indexOf('\t');
            int scoreEnd = line.indexOf('\t', nameEnd + 1);
            if (nameEnd >= 0 && scoreEnd > nameEnd) {
                rank++;
                append(rank + ". " + line.substring(0, nameEnd) + "  " + line.substring(nameEnd + 1, scoreEnd)
                        + "  " + line.substring(scoreEnd + 1) + "\n");
            }
            // A trailing newline moves start to the text's length, which ends the loop without an
            // empty entry.
            start = end + 1;
        }
        // Rank stays 0 when no line was well formed, including an empty answer.
        if (rank == 0) {
            append("No scores yet.");
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        Display.getDisplay(midlet).setCurrent(midlet.canvas);
    }

    private static String fetch(String url) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            // A non-OK status becomes an IOException, so fetchScores shows the same message as
            // when the server cannot be reached.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("score server answered " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            connection.close();
        }
    }
}
