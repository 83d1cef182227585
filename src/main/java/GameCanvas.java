/*
 * Drives the game's whole front end as a state machine on the static screenState, on a full-screen
 * canvas. keyPressed moves between screens and menu entries, and paint dispatches on the same
 * state to a draw method. Some draw methods also advance the state: the loading bar hands over to
 * the intro, and the story text scrolls. The static transitionTimer is shared by several screens
 * and gates most screen changes until it reaches 0. Play itself is handed to the GameScreen in ui.
 * The usual path is loading, intro, menu, story, save slot, gameplay, and from the pause menu on
 * to score submission and country choice.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas extends FullCanvas {
    /**
     * Counts down from 20 during loading, one step per loading paint. Most menu actions and
     * returns act only when it is 0. Entering a sub-screen sets it to 13 and returning sets it to
     * -13; nothing in this class counts it back from those values.
     */
    static int transitionTimer;
    /**
     * Index of the highest save slot that can be chosen, read from the record store when the story
     * screen is left. Slots above it are masked on the slot screen and FIRE ignores them.
     */
    public static int savedSlotCount;
    public static int screenState;

    // screen states
    static final int MENU_SCREEN = 0;
    static final int STORY_SCREEN = 3;
    static final int SLOT_SCREEN = 5;
    static final int INTRO_SCREEN = 7;
    static final int LOADING_SCREEN = 8;
    static final int SUBMIT_SCREEN = 9;
    static final int COUNTRY_SCREEN = 10;
    static final int GAMEPLAY_SCREEN = 11;
    static final int PAUSE_SCREEN = 12;
    static final int INSTRUCTION_SCREEN = 101;
    static final int TOP_SCORE_SCREEN = 103;
    static final int GLOBAL_SCORECARD_SCREEN = 104;
    static final int ABOUT_SCREEN = 105;

    private Timer timer;
    private DoomsDay_N60 midlet;
    private GameScreen ui;
    private Player music;
    private Image loadingImage;
    private int mainMenuIndex;
    /**
     * The order must match the cases in activateMainItem, where FIRE maps index 0 to start and
     * index 6 to exit. Entry 2 is rewritten by toggleSound.
     */
    private String[] mainMenuItems = new String[]{
            "Start Game", "Instructions", "Sound OFF", "Top Score", "Global Scorecard", "About Examplesoft", "Exit"
    };
    private int pauseMenuIndex;
    /**
     * The order must match the cases in activatePauseItem. Entry 2 is rewritten by toggleSound.
     */
    private String[] pauseMenuItems = new String[]{
            "Save Game And Exit", "Continue", "Sound OFF", "New Game", "Exit Game"
    };
    /**
     * Slots 0 to 3 form a 2x2 grid: bit 0 is the column and bit 1 is the row, so slot 3 is bottom
     * right.
     */
    private int saveSlotIndex;
    /**
     * Row of countries (0 to 25, one per letter) and the highlighted entry within that row. The
     * entry index is reset to 0 whenever the row changes.
     */
    private int countryIndex = 0;
    private int countryItemIndex = 0;

    private Image introImage;
    private ScoreSubmitForm submitForm;
    private ScoreboardForm scoreboardForm;
    /**
     * Scroll offset of the story text, set to 240 when the story screen opens.
     */
    private int introScroll;

    /**
     * Letter i labels row i of countries, so both arrays must have 26 entries.
     */
    private String[] alphabet = new String[]{
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v",
            "w", "x", "y", "z"
    };

    /**
     * Twenty-six rows, one per initial letter from A to Z, and each ends in "other". The rows for
     * W and X hold only "other". The LEFT and RIGHT wraps in keyPressed hard-code 25 as the last
     * row.
     */
    private String[][] countries = new String[][]{
            {"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"},
            {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"},
            {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"},
            {"Denmark", "other"},
            {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"},
            {"Finland", "France", "other"},
            {"Germany", "Ghana", "Greece", "other"},
            {"Hong Kong", "Hungary", "other"},
            {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"},
            {"Jamaica", "Japan", "Jordan", "other"},
            {"Kazakhstan", "Kenya", "Kuwait", "other"},
            {"Latvia", "Lebanon", "Libya", "Lithuania", "other"},
            {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"},
            {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"},
            {"Oman", "other"},
            {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"},
            {"Qatar", "other"},
            {"Romania", "Russia", "other"},
            {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"},
            {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},
            {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"},
            {"Venezuela", "Vietnam", "other"},
            {"other"},
            {"other"},
            {"Yemen", "other"},
            {"Zambia", "Zimbabwe", "other"},
    };

    /**
     * Sets up everything the first frames need: Gradient's screen limits, the timer task, a
     * 20-step loading count, the preloaded intro music and both forms. Images that fail to load
     * stay null, and the loading and intro draws check for that. The state starts at
     * LOADING_SCREEN.
     */
    public GameCanvas(DoomsDay_N60 midlet) {
        this.midlet = midlet;
        Gradient.setScreenSize(176, 208);
        timer = new Timer();
        // The RenderTask runs first after 80 ms and then every 80 ms.
        timer.schedule(new RenderTask(this), 80, 80);
        transitionTimer = 20;
        music = loadMusic("/sound/intro.mid");
        //init all the fields that depend on midlet object
        submitForm = new ScoreSubmitForm(this.midlet);
        scoreboardForm = new ScoreboardForm(this.midlet);
        ui = new GameScreen();
        DoomsDay_N60.soundEnabled = true;
        try {
            loadingImage = Image.createImage("/graphics/loading.png");
            introImage = Image.createImage("/graphics/intro.png");

        } catch (IOException exception) {
            exception.printStackTrace();
        }
        screenState = LOADING_SCREEN;
    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * During gameplay every key goes to ui. On other screens, direction and FIRE actions are
     * handled per screen, and any other key is only looked at on the submit and global-scorecard
     * screens.
     */
    public final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        if (screenState == GAMEPLAY_SCREEN) {
            // FIRE is passed as the game action unless the key is 5, which, like every other key
            // in play, is passed as its raw key code. This keeps keypad 5 a number key even where
            // the device maps it to FIRE.
            if (keyCode != KEY_NUM5 && gameAction == FIRE) {
                ui.keyPressed(gameAction);
                return;
            } else {
                ui.keyPressed(keyCode);
                return;
            }
        } else if (gameAction == RIGHT || gameAction == UP || gameAction == DOWN || gameAction == LEFT || gameAction == FIRE) {
            switch (screenState) {
                case INSTRUCTION_SCREEN:
                case TOP_SCORE_SCREEN:
                case ABOUT_SCREEN:
                    // Returns to the menu only once the entry transition has finished, and sets
                    // -13 for the way back.
                    if (transitionTimer == 0 && gameAction == FIRE) {
                        screenState = MENU_SCREEN;
                        transitionTimer = -13;
                    }
                    break;

                case MENU_SCREEN:
                    if (gameAction == DOWN) {
                        // Wraps both ways: DOWN from 6 gives 0, and UP from 0 gives 6.
                        mainMenuIndex = (mainMenuIndex + 1) % mainMenuItems.length;
                    } else if (gameAction == UP) {
                        if (mainMenuIndex > 0) {
                            mainMenuIndex--;
                        } else {
                            mainMenuIndex = mainMenuItems.length - 1;
                        }
                    } else if (gameAction == FIRE) {
                        activateMainItem();
                    }
                    break;

                case PAUSE_SCREEN:
                    if (gameAction == DOWN) {
                        pauseMenuIndex = (pauseMenuIndex + 1) % pauseMenuItems.length;
                    } else if (gameAction == UP) {
                        if (pauseMenuIndex > 0) {
                            pauseMenuIndex--;
                        } else {
                            pauseMenuIndex = pauseMenuItems.length - 1;
                        }
                    } else if (gameAction == FIRE) {
                        activatePauseItem();
                    }
                    break;

                case STORY_SCREEN:
                    if (transitionTimer == 0 && gameAction == FIRE) {
                        screenState = SLOT_SCREEN;
                        // Clears the game's total before a new run is chosen. The total is what
                        // the submit screen later hands to the score form.
                        DoomsDay_N60.grandTotal = 0;

                        try {
                            // Reads the unlocked slot count from record 2 of the "DoomsDay" store.
                            // On any record-store error the exception is printed and
                            // savedSlotCount keeps its previous value.
                            savedSlotCount = RecordStorage.loadProgress("DoomsDay", 2);
                        } catch (RecordStoreNotOpenException e) {
                            e.printStackTrace();
                        } catch (InvalidRecordIDException e) {
                            e.printStackTrace();
                        } catch (RecordStoreException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case SLOT_SCREEN:
                    // Moves only within the 2x2 grid, so presses at an edge do nothing. For
                    // example, slot 1 with DOWN becomes 3, and slot 1 with RIGHT stays 1.
                    if (gameAction == LEFT) {
                        if (saveSlotIndex == 1 || saveSlotIndex == 3) {
                            saveSlotIndex--;
                        }
                    } else if (gameAction == RIGHT) {
                        if (saveSlotIndex == 0 || saveSlotIndex == 2) {
                            saveSlotIndex++;
                        }
                    } else if (gameAction == DOWN) {
                        if (saveSlotIndex == 0 || saveSlotIndex == 1) {
                            saveSlotIndex += 2;
                        }
                    } else if (gameAction == UP) {
                        if (saveSlotIndex == 2 || saveSlotIndex == 3) {
                            saveSlotIndex -= 2;
                        }
                    } else if (gameAction == FIRE && saveSlotIndex <= savedSlotCount) {
                        ui.startRound(saveSlotIndex * 4);
                        ui.unloadMenuImages();
                        screenState = GAMEPLAY_SCREEN;
                    }
                    break;

                case COUNTRY_SCREEN:
                    switch (gameAction) {
                        case DOWN:
                            // DOWN after the last entry wraps to 0. UP from 0 goes to the last
                            // entry, so in the two-entry D row UP from 0 gives 1.
                            countryItemIndex = (countryItemIndex >= (countries[countryIndex].length - 1)) ? 0 : countryItemIndex + 1;
                            break;
                        case UP:
                            countryItemIndex = (countryItemIndex <= 0) ? countryItemIndex + (countries[countryIndex].length - 1) : countryItemIndex - 1;
                            break;
                        case LEFT:
                            // LEFT from row 0 goes to row 25 and RIGHT from 25 goes to 0. The
                            // entry resets to 0 because rows differ in length, and the old index
                            // could lie past the end of the new row.
                            countryIndex = (countryIndex <= 0) ? countryIndex + 25 : countryIndex - 1;
                            countryItemIndex = 0;
                            break;
                        case RIGHT:
                            countryIndex = (countryIndex >= 25) ? 0 : countryIndex + 1;
                            countryItemIndex = 0;
                            break;
                        case FIRE:
                            // The chosen country is stored statically before the form is shown,
                            // for the form to read.
                            DoomsDay_N60.selectedCountry = countries[countryIndex][countryItemIndex];
                            Display.getDisplay(midlet).setCurrent(submitForm);
                            break;
                    }
                    break;

                case INTRO_SCREEN:
                    if (gameAction == FIRE) {
                        // Closing the intro music frees the player, and setting it to null stops
                        // paint from starting it again. The intro image is dropped because the
                        // intro is never shown again.
                        if (music != null) {
                            music.close();
                            music = null;
                        }
                        screenState = MENU_SCREEN;
                        introImage = null;
                    }
                    break;
            }
        } else {
            switch (screenState) {
                case SUBMIT_SCREEN:
                    // The soft keys match the labels drawn at x 30 ("Yes") and x 155 ("No"). "No"
                    // passes false with the total and shows the form at once. "Yes" passes true
                    // and first goes through country selection, whose FIRE shows the same form.
                    if (keyCode == KEY_SOFTKEY2) {
                        submitForm.setSubmission(false, DoomsDay_N60.grandTotal);
                        Display.getDisplay(midlet).setCurrent(submitForm);
                    }
                    if (keyCode == KEY_SOFTKEY1) {
                        submitForm.setSubmission(true, DoomsDay_N60.grandTotal);
                        screenState = COUNTRY_SCREEN;
                    }
                    break;
                case GLOBAL_SCORECARD_SCREEN:
                    // Back needs a finished transition. Continue shows the scoreboard form and
                    // then starts fetching into it.
                    if (transitionTimer == 0 && keyCode == KEY_SOFTKEY2) {
                        screenState = MENU_SCREEN;
                        transitionTimer = -13;
                    }
                    if (keyCode == KEY_SOFTKEY1) {
                        Display.getDisplay(midlet).setCurrent(scoreboardForm);
                        scoreboardForm.fetchScores();
                    }
                    break;
            }
        }
    }

    public final void paint(Graphics g) {
        // The clip is reset to the full 176x208 screen on each frame, because drawStory narrows it
        // while it draws.
        g.setClip(0, 0, 176, 208);
        switch (screenState) {
            case MENU_SCREEN:
            case PAUSE_SCREEN:
                ui.drawMenuTransition(g);
                drawMenu(g, screenState);
                break;

            case LOADING_SCREEN:
                // Each loading paint takes one step, so the bar fills over 20 paints. drawLoading
                // switches to the intro when the count hits 0.
                transitionTimer--;
                drawLoading(g);
                break;

            case SUBMIT_SCREEN:
                drawSubmitScore(g);
                break;

            case COUNTRY_SCREEN:
                drawCountrySelect(g);
                break;

            case TOP_SCORE_SCREEN:
                drawTopScores(g);
                break;

            case INTRO_SCREEN:
                // Music is started only while the player is PREFETCHED. Once started it leaves
                // that state, so start is not called again on every intro frame.
                if (DoomsDay_N60.soundEnabled && music != null && music.getState() == Player.PREFETCHED) {
                    try {
                        music.start();

                    } catch (MediaException e) {
                        e.printStackTrace();
                    }
                }
                drawIntroImage(g);
                break;

            case INSTRUCTION_SCREEN:
                drawInstructions(g);
                break;


            case ABOUT_SCREEN:
                drawAbout(g);
                break;

            case GLOBAL_SCORECARD_SCREEN:
                drawGlobalScorecard(g);
                break;

            case STORY_SCREEN:
                drawStory(g);
                break;

            case SLOT_SCREEN:
                drawSaveGame(g);
                break;

            case GAMEPLAY_SCREEN:
                ui.paint(g);
                break;
        }
    }

    /**
     * Draws the four slots in a 2x2 grid. The chooser sits at x = 4 + 87*column and y = 205 +
     * 73*(row - 2), which gives y 59 for the top row and 132 for the bottom. The loop masks every
     * slot above savedSlotCount: with savedSlotCount 1 it masks slots 3 and 2.
     */
    private void drawSaveGame(Graphics graphics) {
        graphics.drawImage(ui.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(ui.levelImage, 88, 208, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawImage(ui.chooseImage, 4 + 87 * (saveSlotIndex & 1), 205 + 73 * (-2 + ((saveSlotIndex >> 1) & 1)), Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(ui.titleImage, 88, 2, Graphics.TOP | Graphics.HCENTER);
        for (int i = 3; i > savedSlotCount; i--) {
            ui.drawMaskedArea(graphics, 6 + 87 * (i & 1), 208 + 72 * (-2 + ((i >> 1) & 1)), 78, 66);
        }
    }

    private void drawGlobalScorecard(Graphics g) {
        ui.drawMenuScreen(g);
        if (ui.active) {
            TextRenderer.drawTitle(g, "Global Scorecard", 88, 78, ui.menuFont);
        }
        // The text is set again on every frame, then drawn from y 98 under the title.
        ui.textRenderer.setText("", "Retrieval of Global Scorecard will depend on carrier networks and handset compatibility", 25);
        ui.textRenderer.drawText(g, 98, 10, 10, ui.menuFont, ui.textFont);
        // Labels for the two soft keys: SOFTKEY1 opens the scoreboard and SOFTKEY2 goes back.
        TextRenderer.drawText(g, "Continue", 30, 188, ui.textFont);
        TextRenderer.drawText(g, "Back", 151, 188, ui.textFont);
    }

    private void drawSubmitScore(Graphics g) {
        ui.drawMenuScreen(g);
        if (ui.active) {
            TextRenderer.drawTitle(g, "submit score", 88, 78, ui.menuFont);
        }
        ui.textRenderer.setText("", "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)", 25);
        ui.textRenderer.drawText(g, 78, 10, 10, ui.menuFont, ui.textFont);
        TextRenderer.drawText(g, "Yes", 30, 188, ui.textFont);
        TextRenderer.drawText(g, "No", 155, 188, ui.textFont);
    }

    /**
     * The clip is saved before the fade and the scrolling text are drawn and is restored at the
     * end, so drawing after this call gets the clip it had before.
     */
    private void drawStory(Graphics g) {
        int clipX;
        int clipY;
        int clipWidth;
        int clipHeight;
        ui.drawMenuScreen(g);
        ui.textRenderer.setText("", "The year is 2020. Dramatic changes in climatic conditions around the world caused by relentless destruction of the environment have reopened the hole in the ozone layer. Unprotected from above, all the major cities are being bombarded by gamma rays, radiation and fireballs, threatening to envelope us in darkness. A Doomsday Darkness.", 25);
        g.drawImage(ui.joystickImage, 88, 198, Graphics.BOTTOM | Graphics.HCENTER);
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        Fade.draw(g, Fade.region(clipX, clipY, clipWidth, clipHeight, 10, 93, 156, 90));
        // The story text y position is -82 + introScroll. introScroll goes down from 240 to 0 and
        // then restarts at 240, so the text scrolls in a loop, one pixel per frame.
        ui.textRenderer.drawText(g, -82 + introScroll, 15, 10, ui.fontImage, ui.textFont);
        // With introScroll at 240 the text starts at y 158, and it reaches y -82 before jumping
        // back.
        if (introScroll > 0) {
            introScroll--;
        } else {
            introScroll = 240;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Entries 0 and 3 both stop the game: 0 leads to score submission and 3 to the story screen,
     * which clears the total and leads to slot choice. Entry 1 flips the shared pause flag and
     * resumes play.
     */
    private void activatePauseItem() {
        switch (pauseMenuIndex) {
            case 0: // exit with save
                ui.stopGame();
                screenState = SUBMIT_SCREEN;
                break;

            case 1: // back to game
                ui.unloadMenuImages();
                DoomsDay_N60.paused = !DoomsDay_N60.paused;
                screenState = GAMEPLAY_SCREEN;
                break;

            case 2: // sound off/on
                toggleSound();
                break;

            case 3:
                ui.stopGame();
                screenState = STORY_SCREEN;
                break;

            case 4: // destroy app
                try {
                    midlet.destroyApp(true);
                } catch (MIDletStateChangeException exception) {
                    exception.printStackTrace();
                }
                break;
        }
    }

    /**
     * Screen changes happen only when transitionTimer is 0 and set it to 13. Sound and exit act at
     * once. Starting also resets the story scroll to 240.
     */
    private void activateMainItem() {
        switch (mainMenuIndex) {
            case 0: // start game
                if (transitionTimer == 0) {
                    screenState = STORY_SCREEN;
                    introScroll = 240;
                    transitionTimer = 13;
                }
                break;

            case 1:
                if (transitionTimer == 0) {
                    screenState = INSTRUCTION_SCREEN;
                    transitionTimer = 13;
                }
                break;

            case 2: // sound off/on
                toggleSound();
                break;
            case 3:
                if (transitionTimer == 0) {
                    screenState = TOP_SCORE_SCREEN;
                    transitionTimer = 13;
                }
                break;
            case 4:
                if (transitionTimer == 0) {
                    screenState = GLOBAL_SCORECARD_SCREEN;
                    transitionTimer = 13;
                }
                break;

            case 5:
                if (transitionTimer == 0) {
                    screenState = ABOUT_SCREEN;
                    transitionTimer = 13;
                }
                break;

            case 6: // destroy app
                try {
                    midlet.destroyApp(true);
                } catch (MIDletStateChangeException exception) {
                    exception.printStackTrace();
                }
                break;
        }
    }

    /**
     * The label names the action a press will take, so while sound is on it reads "sound OFF".
     * Both menus' labels are kept in step.
     */
    private void toggleSound() {
        DoomsDay_N60.soundEnabled = !DoomsDay_N60.soundEnabled;
        if (DoomsDay_N60.soundEnabled) {
            mainMenuItems[2] = "sound OFF";
            pauseMenuItems[2] = "sound OFF";

        } else {
            mainMenuItems[2] = "sound ON";
            pauseMenuItems[2] = "sound ON";
        }
    }

    private void drawAbout(Graphics g) {
        ui.drawMenuScreen(g);
        g.drawImage(ui.joystickImage, 88, 198, Graphics.BOTTOM | Graphics.HCENTER);
        if (ui.active) {
            TextRenderer.drawTitle(g, "about examplesoft", 88, 78, ui.menuFont);
        }
        ui.textRenderer.setText("", "Did you know that Examplesoft is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @ www.examplesoft.example. What r u waiting for? Get Hooked!", 25);
        ui.textRenderer.drawText(g, 78, 10, 10, ui.menuFont, ui.textFont);
    }

    private void drawInstructions(Graphics g) {
        ui.drawMenuScreen(g);
        g.drawImage(ui.joystickImage, 88, 198, Graphics.BOTTOM | Graphics.HCENTER);
        if (ui.active) {
            TextRenderer.drawTitle(g, "instructions", 88, 78, ui.menuFont);
        }
        ui.textRenderer.setText("", "Protect the city by destroying the harmful radiation and gamma rays. Press the corresponding number on the keypad. Save the city from damage within the time limit to move on to the next level.", 25);
        ui.textRenderer.drawText(g, 78, 10, 10, ui.menuFont, ui.textFont);
    }

    /**
     * Picks the MIME type from the last four characters: ".mid" gives audio/midi and ".wav" gives
     * audio/x-wav. The player is realized and then prefetched, so it returns in the PREFETCHED
     * state that the intro paint checks for. IO and media errors are printed, and whatever player
     * exists at that point is returned.
     */
    public static Player loadMusic(String filename) {
        Player player = null;
        InputStream stream = new Object().getClass().getResourceAsStream(filename);
        try {
            if (filename.substring(filename.length() - 4, filename.length()).equals(".mid")) {
                player = Manager.createPlayer(stream, "audio/midi");
            } else if (filename.substring(filename.length() - 4, filename.length()).equals(".wav")) {
                player = Manager.createPlayer(stream, "audio/x-wav");
            }

            player.realize();
            player.prefetch();

        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        return player;
    }

    private void drawTopScores(Graphics g) {
        ui.drawMenuScreen(g);
        g.drawImage(ui.joystickImage, 88, 198, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(0xFFFFFF);
        // The table is 100x89 at (38, 91), with a header rule at y 101 and a divider at x 88. The
        // columns are centered at x 63 for names and x 113 for scores, and rows fall at y 105 +
        // 15k, from 105 to 165.
        g.drawRect(38, 91, 100, 89);
        g.fillRect(38, 101, 100, 1);
        g.fillRect(88, 91, 1, 89);
        for (int k = 0; k < 5; k++) {
            TextRenderer.drawText(g, DoomsDay_N60.score[k] + "", 113, 105 + 15 * k, ui.textFont);
        }
        for (int k = 0; k < 5; k++) {
            TextRenderer.drawText(g, DoomsDay_N60.scoreName[k] + "", 63, 105 + 15 * k, ui.textFont);
        }
        TextRenderer.drawText(g, "Name", 63, 92, ui.textFont);
        TextRenderer.drawText(g, "Score", 113, 92, ui.textFont);
        TextRenderer.drawTitle(g, "TOP 5", 88, 78, ui.menuFont);
    }

    /**
     * Shows 15 letters at x = 18 + 10i. While the row is below 15, letters a to o are shown with
     * the chosen one highlighted. Past that the window slides so the chosen letter is always last:
     * row 20 (u) shows g to u. The countries of the row are listed at y 98 + 9i, and the chosen
     * one is drawn with fontImage.
     */
    private void drawCountrySelect(Graphics g) {
        ui.drawMenuTransition(g);
        TextRenderer.drawTitle(g, "select your country", 88, 78, ui.menuFont);
        for (int i = 0; i < 15; i++) {
            if (countryIndex < 15) {
                if (i == countryIndex) {
                    TextRenderer.drawTitle(g, alphabet[i], 18 + i * 10, 88, ui.menuFont);
                } else {
                    TextRenderer.drawTitle(g, alphabet[i], 18 + i * 10, 88, ui.nsMenuFont);
                }
            } else {
                if (i == 14) {
                    TextRenderer.drawTitle(g, alphabet[i + (countryIndex - 14)], 18 + i * 10, 88, ui.menuFont);
                } else {
                    TextRenderer.drawTitle(g, alphabet[i + (countryIndex - 14)], 18 + i * 10, 88, ui.nsMenuFont);
                }
            }
        }
        for (int i = 0; i < countries[countryIndex].length; i++) {
            if (i == countryItemIndex) {
                TextRenderer.drawText(g, countries[countryIndex][i], 88, 98 + i * 9, ui.fontImage);
            } else {
                TextRenderer.drawText(g, countries[countryIndex][i], 88, 98 + i * 9, ui.textFont);
            }
        }
    }

    /**
     * index picks which list and cursor are drawn: the main menu for MENU_SCREEN, otherwise the
     * pause menu.
     */
    private void drawMenu(Graphics g, int index) {
        String items[] = null;
        int itemIndex = 0;
        ui.drawMenuTransition(g);

        if (index == MENU_SCREEN) {
            items = mainMenuItems;
            itemIndex = mainMenuIndex;

        } else {
            items = pauseMenuItems;
            itemIndex = pauseMenuIndex;
        }
        ui.drawMenu(g, items, itemIndex);
    }

    private void drawLoading(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 176, 208);
        if (loadingImage != null) {
            g.drawImage(loadingImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
        }
        g.setColor(0, 0, 0);
        g.drawRect(37, 197, 101, 9);
        g.setColor(0xFF0000);
        // The bar width is 5*(20 - transitionTimer), so it grows from 0 to 100 pixels inside the
        // 101-wide frame. At a count of 10 it is 50 pixels.
        g.fillRect(38, 198, 5 * (20 - transitionTimer), 8);
        // At 0 the state moves to the intro and the loading image is released.
        if (transitionTimer == 0) {
            screenState = INTRO_SCREEN;
            loadingImage = null;
        }
    }

    private void drawIntroImage(Graphics g) {
        if (introImage != null) {
            g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws n right-aligned, with the lowest digit at x and digit i shifted left by i*(digit width
     * + space). The loop stops at the first power of ten above n. For n = 305 it draws 5 at x, 0
     * one step left and 3 two steps left, then stops at 1000. For n = 0 the loop returns at once,
     * so 0 is drawn before it.
     */
    public static void drawDigits(Graphics g, Image digits[], int x, int y, int space, int n) {
        if (n == 0) {
            g.drawImage(digits[0], x, y, Graphics.TOP | Graphics.RIGHT);
        }
        for (int i = 0; i < 10; i++) {
            long l = power(10, i);
            if (n < l) {
                return;
            }
            if (i != 0) {
                g.drawImage(digits[(int) (n % (l * 10) / l)], x - i * (digits[(int) (n % (l * 10) / l)].getWidth() + space), y, Graphics.TOP | Graphics.RIGHT);
            } else {
                g.drawImage(digits[(int) (n % (l * 10))], x - i * (digits[(int) (n % (l * 10) / l)].getWidth() + space), y, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    /**
     * Multiplies i by itself j times, so j = 0 gives 1. Here it yields 10^0 to 10^9 for
     * drawDigits.
     */
    private static long power(int i, int j) {
        int k = 1;
        for (int l = 0; l < j; l++) {
            k *= i;
        }
        return k;
    }
}
