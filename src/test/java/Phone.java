import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless phone, with a .jad like the suite's, and hands back
 * the MIDlet it made. Each test class gets its own phone, with an empty record store in memory.
 */
final class Phone {
    private Phone() {
    }

    static DoomsDay_N60 start(String scoreServerUrl) throws Exception {
        File jad = File.createTempFile("DoomsDay", ".jad");
        jad.deleteOnExit();
        FileWriter writer = new FileWriter(jad);
        // ScoreSubmitForm and ScoreboardForm read Score-Server-URL through getAppProperty.
        writer.write("MIDlet-1: DoomsDay,,DoomsDay_N60\nMIDlet-Name: DoomsDay\nMIDlet-Vendor: Examplesoft\n"
                + "MIDlet-Version: 1.0.0\nScore-Server-URL: " + scoreServerUrl + "\n");
        writer.close();
        // The system class loader loads the MIDlet, so the tests see the same static fields as the
        // game.
        Headless.main(new String[]{"--appclassloader", "system", "--propertiesjad", jad.getPath(), "DoomsDay_N60"});
        return (DoomsDay_N60) MIDletBridge.getCurrentMIDlet();
    }

    // Presses the key of a game action, such as Canvas.FIRE.
    static void press(GameCanvas canvas, int gameAction) {
        // getKeyCode gives this phone's key code for the game action.
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    // Types the name into a score form for the score and presses its OK.
    static void enterName(DoomsDay_N60 midlet, boolean submit, int score, String name) {
        ScoreSubmitForm form = new ScoreSubmitForm(midlet);
        form.setSubmission(submit, score);
        ((TextField) form.get(0)).setString(name);
        // The OK command is handled right here on the test thread.
        form.commandAction(new Command("OK", Command.OK, 1), form);
    }

    static void waitFor(String what, Condition condition) throws InterruptedException {
        // At most 500 waits of 20 ms, which is 10 s.
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            Thread.sleep(20);
        }
        // The condition is checked again after the last sleep, so one that holds at the end does
        // not fail.
        if (!condition.holds()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared in the object's own class, not in its
        // superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    interface Condition {
        boolean holds();
    }
}
