/*
 * Checks the high-score paths against a local HTTP server: ranking a name into the five-entry
 * table, saving that table and reading it back, posting a score, and listing the server's
 * scorecard. The server and the midlet start once for the whole class, so received holds the body
 * of the last POST made by any test.
 */
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ScoresTest {
    private static DoomsDay_N60 midlet;
    private static String received;

    // A score server that keeps the last submission and answers the scorecard with two entries.
    @BeforeClass
    public static void startServerAndPhone() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to point the phone at this
        // server.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/scores", exchange -> {
            byte[] body = new byte[0];
            // A POST only records its body and gets an empty answer; any other method gets the two
            // tab-separated entries.
            if (exchange.getRequestMethod().equals("POST")) {
                received = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            } else {
                body = "Ann\t50\tPeru\nBo\t20\tother\n".getBytes("UTF-8");
            }
            // A length of -1 tells HttpServer no response body follows.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        midlet = Phone.start("http://localhost:" + server.getAddress().getPort() + "/scores");
    }

    @Test
    public void aNameEntersTheScoreInRankAndTheSavedTextReadsBack() {
        // The text holds five names and scores, split by a fixed sequence of separator characters.
        DoomsDay_N60.parseScores("A@50/B*40~C^30(D)20!E#10%");
        // 30 ties with C and is placed after it, pushing E's 10 off the end; entering a name
        // returns to the menu.
        Phone.enterName(midlet, false, 30, "New");
        assertEquals("[A, B, C, New, D]", Arrays.toString(DoomsDay_N60.scoreName));
        assertEquals("[50, 40, 30, 30, 20]", Arrays.toString(DoomsDay_N60.score));
        assertEquals(GameCanvas.MENU_SCREEN, GameCanvas.screenState);
        // 5 is below the lowest kept score, 20, so the table stays as it was.
        Phone.enterName(midlet, false, 5, "Low");
        assertEquals("[50, 40, 30, 30, 20]", Arrays.toString(DoomsDay_N60.score));

        // What the next start reads from the record store.
        ScoreSubmitForm.scoreTable = null;
        ScoreSubmitForm.loadScores();
        assertEquals("A@50/B*40~C^30(New)30!D#20%", ScoreSubmitForm.scoreTable);
        // Parsing a table of Q entries first makes the names checked next come only from the
        // stored text.
        DoomsDay_N60.parseScores("Q@0/Q*0~Q^0(Q)0!Q#0%");
        DoomsDay_N60.parseScores(ScoreSubmitForm.scoreTable);
        assertEquals("[A, B, C, New, D]", Arrays.toString(DoomsDay_N60.scoreName));
    }

    @Test
    public void aSubmittedScoreReachesTheServer() {
        DoomsDay_N60.selectedCountry = "Peru";
        Phone.enterName(midlet, true, 77, "Ann");
        // The body is the name, the score and DoomsDay_N60.selectedCountry, each ending in a
        // newline.
        assertEquals("Ann\n77\nPeru\n", received);
    }

    @Test
    public void theScorecardListsTheServersEntries() {
        ScoreboardForm board = new ScoreboardForm(midlet);
        board.fetchScores();
        assertEquals(2, board.size());
        // Each server line becomes one item: the rank and a dot, then name, score and country
        // joined by two spaces.
        assertEquals("1. Ann  50  Peru\n", ((StringItem) board.get(0)).getText());
        assertEquals("2. Bo  20  other\n", ((StringItem) board.get(1)).getText());
    }
}
