/*
 * Draws the menu and play screens of a 176 by 208 pixel game and routes in-game key presses to the
 * GameEngine held in state. paint loads the current level's images on first use and starts the
 * engine on its own Thread. It then layers the sky gradient, building, background, moving cars or
 * boats, masks over damaged targets, bombs and blasts, and the score and clock, and once play
 * stops it adds a scorecard that slides up. Menu screens load a separate image set and wipe in
 * with a clip driven by GameCanvas.transitionTimer. Key handling frees the game images before
 * leaving for the submit or pause screen, so a later paint reloads them for whatever level is
 * current then.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameScreen {
    public boolean active;
    private Image bombImage;
    private Image treeImage;
    private Image buildingImage;
    private Image backgroundImage;
    private Image maskImage;
    public Image menuBackground;
    public Image titleImage;
    public Image levelImage;
    public Image chooseImage;
    private Image pauseBackground;
    private Image goImage;
    private Image scoreCardImage;
    /**
     * Shared by the game and menu image sets. loadGameImages puts the nstext font here and
     * loadMenuImages puts the whitetext font here, and either unload method clears it, so it holds
     * whichever set loaded last.
     */
    public Image fontImage;
    public Image menuFont;
    public Image nsMenuFont;
    public Image textFont;
    public Image joystickImage;
    private Image[] carImages;
    private Image[] digitImages;
    private Image[] blastImages;
    private Image numberImages[];
    private Image[] boatImages;
    /**
     * This flag and gameImagesLoaded make drawMenuTransition and paint load their image sets
     * lazily, on the first draw after an unload.
     */
    private boolean menuImagesLoaded;
    private boolean gameImagesLoaded;
    /**
     * Animation position of the moving scenery, lowered by one on each drawScene call. It runs
     * over 58..0 on level 0 and 190..0 on levels 1 and 2.
     */
    private int scrollOffset;
    /**
     * paint only starts the engine thread while this is 0; loadGameImages sets it to 0.
     */
    private int startPhase;
    /**
     * Scorecard slide frame, from 0 to 10. loadGameImages resets it to 0, and paint advances it
     * once per frame after play stops.
     */
    private int scoreStep;
    /**
     * Engine holding the cells, target hit counts and play flags. paint runs it as a Runnable on
     * gameThread.
     */
    private GameEngine state;
    /**
     * Kept so that paint can tell whether the engine thread is still alive before starting another
     * one.
     */
    private Thread gameThread;
    TextRenderer textRenderer;
    /**
     * Y positions along the car path, indexed 0..58 by drawScene. The values fall from 190 to 161,
     * so cars climb as the index grows and run level over the last entries.
     */
    public static final int[] yOffsets = {
            190, 189, 188, 187, 186, 184, 182, 181,
            180, 179, 179, 178, 177, 177, 176, 175,
            174, 173, 171, 170, 170, 169, 169, 168,
            167, 167, 167, 166, 165, 164, 164, 164,
            163, 163, 163, 163, 163, 163, 163, 162,
            162, 161, 161, 161, 161, 161, 161, 161,
            161, 161, 161, 161, 161, 161, 161, 161,
            161, 161, 161, 161
    };

    public GameScreen() {
        active = true;
        state = new GameEngine();
        // The renderer is built for the same 176 by 208 screen size that the drawing code uses as
        // literals throughout.
        textRenderer = new TextRenderer(176, 208);
    }

    public final void keyPressed(int key) {
        // Once the level is complete, FIRE is the only key acted on. It stops the engine, frees
        // the game images and switches the canvas to the submit screen.
        if (state.completed) {
            if (key == Canvas.FIRE) {
                state.stop();
                unloadGameImages();
                GameCanvas.screenState = GameCanvas.SUBMIT_SCREEN;
            }
        } else {
            // FIRE after play stops finishes the level. It advances through startRound, saves
            // progress only when this level is beyond the saved slot count, and then frees the
            // game images.
            if (state.stopped && key == Canvas.FIRE) {
                state.stop();
                // startRound starts level round / 4 when round is a multiple of 4 and otherwise
                // only resets the engine, so the value passed here controls which one happens.
                startRound(GameEngine.round + 1);
                if (GameCanvas.savedSlotCount < GameEngine.currentLevel) {
                    try {
                        // Each record store failure is only printed, so a failed save still lets
                        // the images be freed below.
                        RecordStorage.saveProgress("DoomsDay", 2, GameEngine.currentLevel);
                    } catch (RecordStoreNotOpenException e2) {
                        e2.printStackTrace();
                    } catch (InvalidRecordIDException e2) {
                        e2.printStackTrace();
                    } catch (RecordStoreFullException e2) {
                        e2.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    } catch (RecordStoreException e2) {
                        e2.printStackTrace();
                    }
                }
                unloadGameImages();

            }
                else if (key == FullCanvas.KEY_SOFTKEY1) {
                    // Reached whenever FIRE after a stop did not match, so the soft keys also act
                    // while the engine is stopped. The left soft key pauses and switches to the
                    // pause screen, freeing the game images so that the next game paint reloads
                    // them.
                    DoomsDay_N60.paused = true;
                    GameCanvas.screenState = GameCanvas.PAUSE_SCREEN;
                    unloadGameImages();
                }
                else if (key == FullCanvas.KEY_SOFTKEY2) {
                    // The right soft key toggles pause in place. While paused, paint shows only
                    // the PAUSE banner.
                    DoomsDay_N60.paused = !DoomsDay_N60.paused;
                }
                 else if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
                    // Digit keys go to the engine even after play has stopped. Any key not matched
                    // above is ignored.
                    state.pressKey(key);
                }
            }
        }

    /**
     * Paints the backdrop and moves the scenery animation one step per call, so its speed follows
     * the paint rate.
     */
    private void drawScene(Graphics surface) {
        // The sky gradient darkens as remainingHits falls below the level limit; see
        // gradientColors.
        int skyColors[] = gradientColors(state.remainingHits);
        Gradient.drawGradient(surface, 0, 13, 176, 178, skyColors, 0);
        // Each level's building is bottom-anchored at its own y. A level outside 0..3 draws no
        // building.
        switch (GameEngine.currentLevel) {
            case 0:
                surface.drawImage(buildingImage, 0, 153, Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 1:
                surface.drawImage(buildingImage, 0, 180, Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 2:
                surface.drawImage(buildingImage, 0, 173, Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 3:
                surface.drawImage(buildingImage, 0, 188, Graphics.BOTTOM | Graphics.LEFT);
                break;
        }
        // The background is bottom-anchored at the screen bottom and drawn after the building, so
        // it covers the building's lower part.
        surface.drawImage(backgroundImage, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
        if (GameEngine.currentLevel == 0) {
            // scrollOffset can arrive above 58 after a boat level, where it runs from 190.
            // Clamping it keeps the yOffsets indexes below within 0..58.
            if (scrollOffset > 58) {
                scrollOffset = 0;
            }
            //Cars moving with tree
            surface.drawImage(carImages[0], (58 - scrollOffset) * 3, yOffsets[58 - scrollOffset], Graphics.TOP | Graphics.LEFT);
            // Cars 0 and 3 cross the path once per cycle in opposite directions, 3 px per step,
            // following the yOffsets curve; car 3 sits 3 px lower. For scrollOffset 40, car 0 is
            // at x 54, y yOffsets[18] = 171.
            surface.drawImage(carImages[3], scrollOffset * 3, 3 + yOffsets[scrollOffset], Graphics.TOP | Graphics.LEFT);
            // Cars 2 and 1 step the index by two, so they cover the path twice per cycle. The
            // shift binds after the subtraction, and the index restarts at scrollOffset 28. For
            // scrollOffset 40, car 2 uses (58 - 40) << 1 = 36, giving x 108 and y 163, and car 1
            // uses (40 - 29) << 1 = 22, giving x 66 and y 172.
            if (scrollOffset > 28) {
                surface.drawImage(carImages[2], (58 - scrollOffset << 1) * 3, yOffsets[58 - scrollOffset << 1], Graphics.TOP | Graphics.LEFT);
                surface.drawImage(carImages[1], (scrollOffset - 29 << 1) * 3, 3 + yOffsets[scrollOffset - 29 << 1], Graphics.TOP | Graphics.LEFT);
            } else {
                surface.drawImage(carImages[2], (28 - scrollOffset << 1) * 3, yOffsets[28 - scrollOffset << 1], Graphics.TOP | Graphics.LEFT);
                surface.drawImage(carImages[1], (scrollOffset << 1) * 3, 3 + yOffsets[scrollOffset << 1], Graphics.TOP | Graphics.LEFT);
            }
            // The tree is drawn after the cars, so it covers them where they pass behind it.
            surface.drawImage(treeImage, 88, 156, Graphics.TOP | Graphics.HCENTER);
            // At 0 the offset wraps back to 58 instead of going negative, so one cycle has 59
            // positions.
            if (scrollOffset == 0) {
                scrollOffset = 58;
                return;
            }
            scrollOffset--;
            return;
        } else if (GameEngine.currentLevel == 1 || GameEngine.currentLevel == 2) {
            // The boats slide one pixel per step in opposite directions. Boat 0 is left-anchored
            // at x = scrollOffset, and boat 1 is right-anchored at 176 - scrollOffset. Level 3 has
            // no moving scenery.
            surface.drawImage(boatImages[0], scrollOffset, 180, Graphics.TOP | Graphics.LEFT);
            surface.drawImage(boatImages[1], 176 - scrollOffset, 190, Graphics.TOP | Graphics.RIGHT);
            if (scrollOffset == 0) {
                scrollOffset = 190;
                return;
            }
            scrollOffset--;
        }
    }

    /**
     * Draws the play layer over the backdrop: first the masks for destroyed target parts, then one
     * entry per engine cell, then the top bar with the score and the clock.
     */
    private void drawObjects(Graphics g) {
        drawScenery(g);
        for (int i = 0; i < state.cells.length; i++) {
            // cells[i][0] packs x in bits 20-31, y in bits 8-19 and a blast frame count in bits
            // 0-3; cells[i][1] is the number on the bomb. A cell with a nonzero number and no
            // blast running shows a bomb. For 100 << 20 | 150 << 8, the bomb's bottom-left is at
            // (97, 150) on levels 0 and 1, and its digit is centred at (102, 140).
            if (state.cells[i][1] != 0 && (state.cells[i][0] & 15) == 0) {

                if (GameEngine.currentLevel == 1 || GameEngine.currentLevel == 0) {
                    g.drawImage(bombImage, (state.cells[i][0] >> 20 & 4095) - 3, state.cells[i][0] >> 8 & 4095, Graphics.BOTTOM | Graphics.LEFT);
                } else if (GameEngine.currentLevel == 2 || GameEngine.currentLevel == 3) {
                    // Levels 2 and 3 shift the bomb 7 px left and 4 px down instead, to suit their
                    // own bomb image.
                    g.drawImage(bombImage, (state.cells[i][0] >> 20 & 4095) - 7, (state.cells[i][0] >> 8 & 4095) + 4, Graphics.BOTTOM | Graphics.LEFT);
                }
                // Only the last decimal digit of the number is drawn, so 12 and 2 look the same.
                g.drawImage(digitImages[state.cells[i][1] % 10], (state.cells[i][0] >> 20 & 4095) + 2, (state.cells[i][0] >> 8 & 4095) - 10, Graphics.TOP | Graphics.HCENTER);
            } else if ((state.cells[i][0] & 15) != 0) {
                // A running blast shows blastImages[count - 1] and then decrements the packed int.
                // Because the low four bits are nonzero, this only lowers the count. A count of 4
                // plays frames 3, 2, 1 and 0 over four paints, after which the cell shows its bomb
                // again or nothing. The count must stay within the four blast images.
                g.drawImage(blastImages[(state.cells[i][0] & 15) - 1], (state.cells[i][0] >> 20 & 4095) + 3, (state.cells[i][0] >> 8 & 4095) - 3, Graphics.VCENTER | Graphics.HCENTER);
                if ((state.cells[i][0] & 15) > 0) {
                    int[] cell = state.cells[i];
                    cell[0] = cell[0] - 1;
                }
            }
        }
        // The top bar is drawn after the cells, so it covers any bomb or blast that reaches the
        // top of the screen.
        g.drawImage(pauseBackground, 88, 0, Graphics.TOP | Graphics.HCENTER);
        // The clock shows whole seconds, taken from the engine's elapsed milliseconds.
        GameCanvas.drawDigits(g, numberImages, 143 + numberImages[0].getWidth() * 3, 4, 0, (int) (state.elapsedMillis / 1000));
        // The six score digits are right-anchored at x 63 plus one to five digit widths, from the
        // hundred-thousands down to the units. A score of 123456 draws 1, 2, 3, 4, 5 and 6; above
        // 999999, only the low six digits show.
        g.drawImage(numberImages[(DoomsDay_N60.totalScore % 1000000) / 100000], 63, 4, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(numberImages[(DoomsDay_N60.totalScore % 100000) / 10000], 63 + numberImages[0].getWidth(), 4, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(numberImages[(DoomsDay_N60.totalScore % 10000) / 1000], 63 + numberImages[0].getWidth() * 2, 4, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(numberImages[(DoomsDay_N60.totalScore % 1000) / 100], 63 + numberImages[0].getWidth() * 3, 4, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(numberImages[(DoomsDay_N60.totalScore % 100) / 10], 63 + numberImages[0].getWidth() * 4, 4, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(numberImages[DoomsDay_N60.totalScore % 10], 63 + numberImages[0].getWidth() * 5, 4, Graphics.TOP | Graphics.RIGHT);
        if (state.completed) {
            g.drawImage(goImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Called once per frame. Images load before the engine thread is started, and the scorecard is
     * drawn after the scene so it lies on top.
     */
    public final void paint(Graphics g) {
        if (!gameImagesLoaded) {
            loadGameImages();
        }
        // Starts the engine thread when none exists or the previous one has ended. It does nothing
        // once the engine reports stopped, so later repaints of a finished level do not run it
        // again.
        if (startPhase == 0 && !state.stopped) {
            if (gameThread != null) {
                if (!gameThread.isAlive()) {
                    gameThread = new Thread(state);
                    gameThread.start();
                }
            } else {
                gameThread = new Thread(state);
                gameThread.start();
            }
        }
            // While paused, only the banner is painted over the previous frame; the scene, the
            // blast counts and the scroll position do not advance.
            if (DoomsDay_N60.paused) {
            g.setColor(0, 0, 0);
            g.fillRect(5, 84, 166, 20);
            g.setColor(255, 255, 255);
            g.drawString("- PAUSE -", 88, 86, Graphics.TOP | Graphics.HCENTER);
        } else {
            drawScene(g);
            drawObjects(g);
            if (state.stopped) {
                // At scoreStep 0 the card sits 160 px below its rest position, off screen. Each
                // paint raises it 16 px until step 10, where its bottom meets the screen bottom at
                // 208. The text rows use the same offset so they move with the card.
                g.drawImage(scoreCardImage, 88, 208 + ((10 - scoreStep) * 16), Graphics.BOTTOM | Graphics.HCENTER);
                TextRenderer.drawText(g, "" + DoomsDay_N60.totalScore, 125, 56 + ((10 - scoreStep) * 16), fontImage);
                try {
                    // Shows accuracy as a percentage and the score scaled by it. With 30 hits from
                    // 40 presses and a score of 2000, this gives 75 and 1500. With no key presses
                    // the first division throws before anything is drawn, and both rows read 0.
                    TextRenderer.drawText(g, "" + (((state.hits * 100) / state.keyPresses)), 115, 72 + ((10 - scoreStep) * 16), fontImage);
                    TextRenderer.drawText(g, "" + ((state.hits * DoomsDay_N60.totalScore) / state.keyPresses), 125, 88 + ((10 - scoreStep) * 16), fontImage);
                } catch (ArithmeticException e) {
                    TextRenderer.drawText(g, "0", 115, 72 + ((10 - scoreStep) * 16), fontImage);
                    TextRenderer.drawText(g, "0", 125, 88 + ((10 - scoreStep) * 16), fontImage);
                }

                TextRenderer.drawText(g, "" + DoomsDay_N60.grandTotal, 120, 104 + ((10 - scoreStep) * 16), fontImage);
                if (scoreStep < 10) {
                    scoreStep++;
                }
            }
        }
    }

    public final void drawMenu(Graphics g, String[] items, int selectedIndex) {
        for (int i = 0; i < items.length; i++) {
            if (i == selectedIndex) {
                TextRenderer.drawCentered(g, items[i], 88, 78 + (i * 17), menuFont);
            } else {
                TextRenderer.drawCentered(g, items[i], 88, 78 + (i * 17), nsMenuFont);
            }
        }
        g.setColor(15728900);
        g.drawLine(10, 0, 10, 208);
        g.drawLine(0, 88 + (17 * selectedIndex), 176, 88 + (17 * selectedIndex));
    }

    /**
     * Loads the image set for GameEngine.currentLevel as it is at call time, so a level change
     * needs unloadGameImages before the next paint. Level 0 adds the tree and four cars, levels 1
     * and 2 add two boats, and level 3 adds neither.
     */
    private void loadGameImages() {
        blastImages = new Image[4];
        numberImages = new Image[10];
        digitImages = new Image[10];
        if (GameEngine.currentLevel == 0) {
            this.carImages = new Image[4];
            try {
                this.treeImage = Image.createImage("/graphics/tree.png");
                for (int m = 0; m < this.carImages.length; m++) {
                    this.carImages[m] = Image.createImage("/graphics/car" + m + ".png");
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else if (GameEngine.currentLevel == 1 || GameEngine.currentLevel == 2) {
            this.boatImages = new Image[2];
            try {
                for (int k = 0; k < this.boatImages.length; k++) {
                    this.boatImages[k] = Image.createImage("/graphics/boat" + k + ".png");
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // One try covers all the shared images, so a missing file stops loading at that point and
        // the images after it stay null.
        try {
            //blast images
            for (int m = 0; m < blastImages.length; m++) {
                blastImages[m] = Image.createImage("/graphics/blast" + m + ".png");
            }
            for (int m = 0; m < numberImages.length; m++) {
                numberImages[m] = Image.createImage("/graphics/nos/" + m + ".png");
                // There are two digit sets: nos/ for the score and clock bar, and the plain set
                // for the numbers on bombs.
                digitImages[m] = Image.createImage("/graphics/" + m + ".png");
            }
            fontImage = Image.createImage("/text/nstext.png");
            scoreCardImage = Image.createImage("/graphics/scorecard.png");
            goImage = Image.createImage("/graphics/go.png");
            maskImage = Image.createImage("/graphics/mask.png");
            pauseBackground = Image.createImage("/graphics/pbg.png");
            bombImage = Image.createImage("/graphics/bomb" + GameEngine.currentLevel + ".png");
            backgroundImage = Image.createImage("/graphics/bg" + GameEngine.currentLevel + ".png");
            // Level 2 reuses the level 1 building, while the bomb and background images are loaded
            // per level.
            buildingImage = Image.createImage("/graphics/bldg" + (GameEngine.currentLevel == 2 ? 1 : GameEngine.currentLevel) + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Resetting these lets paint start the engine thread again and makes the scorecard slide
        // in from off screen for the new level.
        startPhase = 0;
        scoreStep = 0;
        gameImagesLoaded = true;
    }

    /**
     * Drops the references to the game images. maskImage and fontImage are shared with the menu
     * set and are cleared here too.
     */
    private void unloadGameImages() {
        bombImage = null;
        treeImage = null;
        buildingImage = null;
        backgroundImage = null;
        maskImage = null;
        pauseBackground = null;
        goImage = null;
        scoreCardImage = null;
        fontImage = null;
        boatImages = null;
        numberImages = null;
        blastImages = null;
        digitImages = null;
        carImages = null;
        // Makes the next paint call loadGameImages.
        gameImagesLoaded = false;
    }

    /**
     * Loads all menu graphics in one try, so a missing file leaves the later ones null. The flag
     * is set even then, so no reload happens until unloadMenuImages clears it.
     */
    private void loadMenuImages() {
        try {
            maskImage = Image.createImage("/graphics/mask.png");
            chooseImage = Image.createImage("/graphics/choose.png");
            levelImage = Image.createImage("/graphics/level.png");
            titleImage = Image.createImage("/graphics/menu_title.png");
            menuBackground = Image.createImage("/graphics/menubg.png");
            menuFont = Image.createImage("/text/sMenu.png");
            fontImage = Image.createImage("/text/whitetext.png");
            nsMenuFont = Image.createImage("/text/nsMenu.png");
            textFont = Image.createImage("/text/nstext.png");
            joystickImage = Image.createImage("/graphics/joystick.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        menuImagesLoaded = true;
    }

    /**
     * Clears the menu images, including the shared maskImage and fontImage; the next
     * drawMenuTransition loads them again.
     */
    public final void unloadMenuImages() {
        joystickImage = null;
        textFont = null;
        nsMenuFont = null;
        fontImage = null;
        menuFont = null;
        menuBackground = null;
        titleImage = null;
        levelImage = null;
        chooseImage = null;
        maskImage = null;
        menuImagesLoaded = false;
    }

    /**
     * Draws the menu backdrop through the transition, then a vertical line at x 166 and a
     * horizontal line at y 88. Any clip left by drawMenuTransition still applies to these lines.
     */
    public final void drawMenuScreen(Graphics g) {
        drawMenuTransition(g);
        g.setColor(15728900);
        g.drawLine(166, 0, 166, 208);
        g.drawLine(0, 88, 176, 88);
    }

    /**
     * Wipes the menu in or out using GameCanvas.transitionTimer. A positive value counts down and
     * widens a clip from the left. A negative value counts up and moves the clip's left edge
     * leftward. At 0 no clip is set and the timer is left alone.
     */
    public final void drawMenuTransition(Graphics g) {
        if (!menuImagesLoaded) {
            loadMenuImages();
        }
        if (GameCanvas.transitionTimer > 0) {
            // For timer 12 the clip is 23 px wide and for timer 1 it is 166 px; each step adds 13
            // px.
            g.setClip(0, 0, 10 + (13 * (13 - GameCanvas.transitionTimer)), 208);
        } else if (GameCanvas.transitionTimer < 0) {
            // For timer -12 the clip starts at x 153 and for -1 at x 10, revealing the menu from
            // the right.
            g.setClip(166 - (13 * (GameCanvas.transitionTimer + 13)), 0, 176, 208);
        }
        g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(titleImage, 88, 2, Graphics.TOP | Graphics.HCENTER);
        if (GameCanvas.transitionTimer > 0) {
            g.setColor(15728900);
            // A line marks the moving edge, one pixel inside the clip's right side, except on the
            // frame where the timer is 12.
            if (GameCanvas.transitionTimer != 12) {
                g.drawLine((10 + (13 * (13 - GameCanvas.transitionTimer))) - 1, 0, (10 + (13 * (13 - GameCanvas.transitionTimer))) - 1, 208);
            }
            // The timer steps once per call, and the wipe ends when it reaches 0.
            GameCanvas.transitionTimer--;
            return;
        }
        if (GameCanvas.transitionTimer < 0) {
            g.setColor(15728900);
            if (GameCanvas.transitionTimer != -12) {
                // Here the edge line is one pixel right of the clip's left side, skipped on the
                // frame where the timer is -12.
                g.drawLine(167 - (13 * (GameCanvas.transitionTimer + 13)), 0, 167 - (13 * (GameCanvas.transitionTimer + 13)), 208);
            }
            GameCanvas.transitionTimer++;
        }
    }

    public final void stopGame() {
        state.stop();
    }

    /**
     * Covers a rectangle by tiling maskImage across it under a clip, so tiles that overrun the
     * rectangle are cut at its edges. It draws floor(size / tile) + 1 tiles per axis; an 8 by 8
     * tile over a 3 by 10 area draws 1 column and 2 rows. A zero width or height shows nothing.
     * maskImage must be loaded.
     */
    public final void drawMaskedArea(Graphics g, int x, int y, int maskWidth, int maskHeight) {
        g.setClip(x, y, maskWidth, maskHeight);
        for (int i = 0; i < (maskHeight / maskImage.getHeight()) + 1; i++) {
            for (int j = 0; j < (maskWidth / maskImage.getWidth()) + 1; j++) {
                g.drawImage(maskImage, x + (j * maskImage.getWidth()), y + (i * maskImage.getHeight()), Graphics.TOP | Graphics.LEFT);
            }
        }
        // The clip is reset to the full screen, which drops any clip the caller had set before
        // this call.
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Returns the top and bottom sky colours as packed RGB. Both blend toward 79,79,79 as the
     * share of the level limit used up grows; with nothing used, the top is 217,244,255 and the
     * bottom 0,162,255. For a limit of 10 with 5 left, the top is 148,162,167 and the bottom
     * 39,121,167, with each multiply done before the divide. The limit must be nonzero.
     */
    private static int[] gradientColors(int remainingHits) {
        int[] colors = new int[2];
        colors[0] = (217 - 138 * (GameEngine.levelLimits[GameEngine.currentLevel] - remainingHits) / GameEngine.levelLimits[GameEngine.currentLevel]) << 16
                | (244 - 165 * (GameEngine.levelLimits[GameEngine.currentLevel] - remainingHits) / GameEngine.levelLimits[GameEngine.currentLevel]) << 8
                | (255 - 176 * (GameEngine.levelLimits[GameEngine.currentLevel] - remainingHits) / GameEngine.levelLimits[GameEngine.currentLevel]);
        colors[1] = (79 * (GameEngine.levelLimits[GameEngine.currentLevel] - remainingHits) / GameEngine.levelLimits[GameEngine.currentLevel]) << 16
                | (162 - 83 * (GameEngine.levelLimits[GameEngine.currentLevel] - remainingHits) / GameEngine.levelLimits[GameEngine.currentLevel]) << 8
                | (255 - 176 * (GameEngine.levelLimits[GameEngine.currentLevel] - remainingHits) / GameEngine.levelLimits[GameEngine.currentLevel]);
        return colors;
    }

    /**
     * Hands the damage masks to the current level's routine; a level outside 0..3 draws none.
     */
    private void drawScenery(Graphics g) {
        switch (GameEngine.currentLevel) {
            case 0:
                drawLevel0(g);
                return;
            case 1:
                drawLevel1(g);
                return;
            case 2:
                drawLevel2(g);
                return;
            case 3:
                drawLevel3(g);
                return;
            default:
                return;
        }
    }

    /**
     * Masks the destroyed part of each level 3 target. Targets 5, 9, 10 and 11 have irregular
     * shapes, and their switch cases fall through, so a lower remaining count draws its own piece
     * plus every piece of the higher cases. For target 5, 11 hits left masks only the strip at y
     * 64, and 0 left masks every piece from y 64 down to y 174.
     */
    private void drawLevel3(Graphics g) {
        int i = 0;
        while (i < GameEngine.initialHits[3].length) {
            if (i == 5) {
                switch (state.targetHits[i]) {
                    case 0:
                        drawMaskedArea(g, 52, 174, 3, 10);
                    case 1:
                        drawMaskedArea(g, 52, 164, 3, 10);
                    case 2:
                        drawMaskedArea(g, 52, 154, 3, 10);
                    case 3:
                        drawMaskedArea(g, 52, 147, 3, 7);
                        drawMaskedArea(g, 52, 144, 8, 3);
                    case 4:
                        drawMaskedArea(g, 52, 134, 8, 10);
                    case 5:
                        drawMaskedArea(g, 52, 131, 8, 3);
                        drawMaskedArea(g, 48, 124, 12, 7);
                    case 6:
                        drawMaskedArea(g, 49, 114, 10, 10);
                    case 7:
                        drawMaskedArea(g, 49, 105, 10, 9);
                    case 8:
                        drawMaskedArea(g, 45, 94, 18, 11);
                    case 9:
                        drawMaskedArea(g, 48, 84, 12, 10);
                    case 10:
                        drawMaskedArea(g, 52, 74, 4, 10);
                    case 11:
                        drawMaskedArea(g, 53, 64, 2, 10);
                    default:
                        break;
                }
            } else if (i == 9) {
                switch (state.targetHits[i]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // These cases mask to the same bottom edge as the plain stack formula but
                        // one segment shorter. The top segment is covered instead by the
                        // hand-placed pieces of case 6, which the lower counts fall into.
                        drawMaskedArea(g, GameEngine.hitBoxes[3][i][0], GameEngine.hitBoxes[3][i][1] - ((GameEngine.initialHits[3][i] - 2) * GameEngine.hitBoxes[3][i][3]), GameEngine.hitBoxes[3][i][2], GameEngine.hitBoxes[3][i][3] * ((GameEngine.initialHits[3][i] - state.targetHits[i]) - 1));
                    case 6:
                        drawMaskedArea(g, 91, 113, 5, 5);
                        drawMaskedArea(g, 88, 118, 8, 5);
                    default:
                        break;
                }
            } else if (i == 10) {
                switch (state.targetHits[i]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // This mask is two segments shorter than the plain formula with the same
                        // bottom edge; cases 5 and 6 cover the top two segments by hand.
                        drawMaskedArea(g, GameEngine.hitBoxes[3][i][0], GameEngine.hitBoxes[3][i][1] - ((GameEngine.initialHits[3][i] - 3) * GameEngine.hitBoxes[3][i][3]), GameEngine.hitBoxes[3][i][2], GameEngine.hitBoxes[3][i][3] * ((GameEngine.initialHits[3][i] - state.targetHits[i]) - 2));
                    case 5:
                        drawMaskedArea(g, 96, 123, 12, 6);
                        drawMaskedArea(g, 96, 129, 11, 4);
                    case 6:
                        drawMaskedArea(g, 96, 113, 14, 10);
                    default:
                        break;
                }
            } else if (i == 11) {
                switch (state.targetHits[i]) {
                    case 0:
                    case 1:
                    case 2:
                        drawMaskedArea(g, GameEngine.hitBoxes[3][i][0], GameEngine.hitBoxes[3][i][1] - ((GameEngine.initialHits[3][i] - 2) * GameEngine.hitBoxes[3][i][3]), GameEngine.hitBoxes[3][i][2], GameEngine.hitBoxes[3][i][3] * ((GameEngine.initialHits[3][i] - state.targetHits[i]) - 1));
                    case 3:
                        drawMaskedArea(g, 107, 143, 5, 6);
                        drawMaskedArea(g, 107, 149, 10, 4);
                    default:
                        break;
                }
            } else {
                // The plain stack formula: with box {x, y, w, h} = {.., 150, .., 10}, 3 initial
                // hits and 1 left, the mask starts at 150 - 20 = 130 and is 20 tall, leaving the
                // bottom segment at 150..159 visible. With no hits taken, the height is 0 and
                // nothing shows.
                drawMaskedArea(g, GameEngine.hitBoxes[3][i][0], GameEngine.hitBoxes[3][i][1] - ((GameEngine.initialHits[3][i] - 1) * GameEngine.hitBoxes[3][i][3]), GameEngine.hitBoxes[3][i][2], GameEngine.hitBoxes[3][i][3] * (GameEngine.initialHits[3][i] - state.targetHits[i]));
            }
            i++;
        }
    }

    /**
     * Uses the same scheme as level 3. Targets 8 to 11 and the last two use the
     * one-segment-shorter stack plus hand-placed top pieces. The others are masked only once their
     * count is below its starting value.
     */
    private void drawLevel2(Graphics g) {
        for (int i = 0; i < GameEngine.initialHits[2].length; i++) {
            if (i == 8) {
                switch (state.targetHits[i]) {
                    case 0:
                        drawMaskedArea(g, GameEngine.hitBoxes[2][i][0], GameEngine.hitBoxes[2][i][1] - ((GameEngine.initialHits[2][i] - 2) * GameEngine.hitBoxes[2][i][3]), GameEngine.hitBoxes[2][i][2], GameEngine.hitBoxes[2][i][3] * ((GameEngine.initialHits[2][i] - state.targetHits[i]) - 1));
                    case 1:
                        drawMaskedArea(g, 99, 150, 4, 4);
                        drawMaskedArea(g, 96, 154, 7, 6);
                    default:
                        break;
                }
            } else if (i == 9) {
                switch (state.targetHits[i]) {
                    case 0:
                        drawMaskedArea(g, GameEngine.hitBoxes[2][i][0], GameEngine.hitBoxes[2][i][1] - ((GameEngine.initialHits[2][i] - 2) * GameEngine.hitBoxes[2][i][3]), GameEngine.hitBoxes[2][i][2], GameEngine.hitBoxes[2][i][3] * ((GameEngine.initialHits[2][i] - state.targetHits[i]) - 1));
                    case 1:
                        drawMaskedArea(g, 103, 152, 10, 8);
                    default:
                        break;
                }
            } else if (i == 10) {
                switch (state.targetHits[i]) {
                    case 0:
                    case 1:
                        drawMaskedArea(g, GameEngine.hitBoxes[2][i][0], GameEngine.hitBoxes[2][i][1] - ((GameEngine.initialHits[2][i] - 2) * GameEngine.hitBoxes[2][i][3]), GameEngine.hitBoxes[2][i][2], GameEngine.hitBoxes[2][i][3] * ((GameEngine.initialHits[2][i] - state.targetHits[i]) - 1));
                    case 2:
                        drawMaskedArea(g, 115, 147, 7, 3);
                        drawMaskedArea(g, 113, 150, 9, 6);
                    default:
                        break;
                }
            } else if (i == 11) {
                switch (state.targetHits[i]) {
                    case 0:
                        drawMaskedArea(g, GameEngine.hitBoxes[2][i][0], GameEngine.hitBoxes[2][i][1] - ((GameEngine.initialHits[2][i] - 2) * GameEngine.hitBoxes[2][i][3]), GameEngine.hitBoxes[2][i][2], GameEngine.hitBoxes[2][i][3] * ((GameEngine.initialHits[2][i] - state.targetHits[i]) - 1));
                    case 1:
                        drawMaskedArea(g, 123, 151, 5, 9);
                        drawMaskedArea(g, 128, 155, 8, 5);
                    default:
                        break;
                }
            } else if (i == GameEngine.initialHits[2].length - 2) {
                switch (state.targetHits[i]) {
                    case 0:
                    case 1:
                        drawMaskedArea(g, GameEngine.hitBoxes[2][i][0], GameEngine.hitBoxes[2][i][1] - ((GameEngine.initialHits[2][i] - 2) * GameEngine.hitBoxes[2][i][3]), GameEngine.hitBoxes[2][i][2], GameEngine.hitBoxes[2][i][3] * ((GameEngine.initialHits[2][i] - state.targetHits[i]) - 1));
                    case 2:
                        drawMaskedArea(g, 160, 143, 5, 5);
                        drawMaskedArea(g, 158, 148, 7, 4);
                    default:
                        break;
                }
            } else if (i == GameEngine.initialHits[2].length - 1) {
                switch (state.targetHits[i]) {
                    case 0:
                    case 1:
                        drawMaskedArea(g, GameEngine.hitBoxes[2][i][0], GameEngine.hitBoxes[2][i][1] - ((GameEngine.initialHits[2][i] - 2) * GameEngine.hitBoxes[2][i][3]), GameEngine.hitBoxes[2][i][2], GameEngine.hitBoxes[2][i][3] * ((GameEngine.initialHits[2][i] - state.targetHits[i]) - 1));
                    case 2:
                        drawMaskedArea(g, 165, 143, 6, 5);
                        drawMaskedArea(g, 165, 148, 8, 4);
                    default:
                        break;
                }
            } else if (state.targetHits[i] < GameEngine.initialHits[2][i]) {
                drawMaskedArea(g, GameEngine.hitBoxes[2][i][0], GameEngine.hitBoxes[2][i][1] - ((GameEngine.initialHits[2][i] - 1) * GameEngine.hitBoxes[2][i][3]), GameEngine.hitBoxes[2][i][2], GameEngine.hitBoxes[2][i][3] * (GameEngine.initialHits[2][i] - state.targetHits[i]));
            }
        }
    }

    /**
     * A level 1 target is masked only after its first hit. Targets 1, 2 and 16 leave their top two
     * segments to hand-placed pieces, and 15 leaves its top one. Targets 6 and 8 are drawn
     * entirely by hand, for 0 and 1 hits left only. Targets 9 and 10 use the plain stack narrowed
     * by 2 px, and 9 is also moved 2 px right.
     */
    private void drawLevel1(Graphics g) {
        int i = 0;
        while (i < GameEngine.initialHits[1].length) {
            if (state.targetHits[i] < GameEngine.initialHits[1][i]) {
                if (i == 1) {
                    switch (state.targetHits[i]) {
                        case 0:
                        case 1:
                        case 2:
                            drawMaskedArea(g, GameEngine.hitBoxes[1][i][0], GameEngine.hitBoxes[1][i][1] - ((GameEngine.initialHits[1][i] - 3) * GameEngine.hitBoxes[1][i][3]), GameEngine.hitBoxes[1][i][2], GameEngine.hitBoxes[1][i][3] * ((GameEngine.initialHits[1][i] - state.targetHits[i]) - 2));
                        case 3:
                            drawMaskedArea(g, 14, 140, 6, 4);
                            drawMaskedArea(g, 12, 144, 8, 6);
                        case 4:
                            drawMaskedArea(g, 14, 131, 6, 9);
                        default:
                            break;
                    }
                } else if (i == 2) {
                    switch (state.targetHits[i]) {
                        case 0:
                        case 1:
                        case 2:
                            drawMaskedArea(g, GameEngine.hitBoxes[1][i][0], GameEngine.hitBoxes[1][i][1] - ((GameEngine.initialHits[1][i] - 3) * GameEngine.hitBoxes[1][i][3]), GameEngine.hitBoxes[1][i][2], GameEngine.hitBoxes[1][i][3] * ((GameEngine.initialHits[1][i] - state.targetHits[i]) - 2));
                        case 3:
                            drawMaskedArea(g, 20, 140, 7, 4);
                            drawMaskedArea(g, 20, 144, 9, 6);
                        case 4:
                            drawMaskedArea(g, 20, 131, 7, 9);
                        default:
                            break;
                    }
                } else if (i == 6) {
                    switch (state.targetHits[i]) {
                        case 0:
                            drawMaskedArea(g, 63, 164, 6, 10);
                            drawMaskedArea(g, 58, 169, 6, 11);
                        case 1:
                            drawMaskedArea(g, 65, 149, 4, 15);
                            drawMaskedArea(g, 63, 152, 2, 8);
                        default:
                            break;
                    }
                } else if (i == 8) {
                    switch (state.targetHits[i]) {
                        case 0:
                            drawMaskedArea(g, 75, 164, 8, 8);
                            drawMaskedArea(g, 80, 172, 8, 7);
                        case 1:
                            drawMaskedArea(g, 75, 149, 4, 15);
                            drawMaskedArea(g, 79, 153, 1, 7);
                        default:
                            break;
                    }
                } else if (i == 9) {
                    drawMaskedArea(g, GameEngine.hitBoxes[1][i][0] + 2, GameEngine.hitBoxes[1][i][1] - ((GameEngine.initialHits[1][i] - 1) * GameEngine.hitBoxes[1][i][3]), GameEngine.hitBoxes[1][i][2] - 2, GameEngine.hitBoxes[1][i][3] * (GameEngine.initialHits[1][i] - state.targetHits[i]));
                } else if (i == 10) {
                    drawMaskedArea(g, GameEngine.hitBoxes[1][i][0], GameEngine.hitBoxes[1][i][1] - ((GameEngine.initialHits[1][i] - 1) * GameEngine.hitBoxes[1][i][3]), GameEngine.hitBoxes[1][i][2] - 2, GameEngine.hitBoxes[1][i][3] * (GameEngine.initialHits[1][i] - state.targetHits[i]));
                } else if (i == 15) {
                    switch (state.targetHits[i]) {
                        case 0:
                        case 1:
                        case 2:
                            drawMaskedArea(g, GameEngine.hitBoxes[1][i][0], GameEngine.hitBoxes[1][i][1] - ((GameEngine.initialHits[1][i] - 2) * GameEngine.hitBoxes[1][i][3]), GameEngine.hitBoxes[1][i][2], GameEngine.hitBoxes[1][i][3] * ((GameEngine.initialHits[1][i] - state.targetHits[i]) - 1));
                        case 3:
                            drawMaskedArea(g, 153, 135, 8, 5);
                            drawMaskedArea(g, 153, 140, 10, 5);
                        default:
                            break;
                    }
                } else if (i == 16) {
                    switch (state.targetHits[i]) {
                        case 0:
                        case 1:
                        case 2:
                            drawMaskedArea(g, GameEngine.hitBoxes[1][i][0], GameEngine.hitBoxes[1][i][1] - ((GameEngine.initialHits[1][i] - 3) * GameEngine.hitBoxes[1][i][3]), GameEngine.hitBoxes[1][i][2], GameEngine.hitBoxes[1][i][3] * ((GameEngine.initialHits[1][i] - state.targetHits[i]) - 2));
                        case 3:
                            drawMaskedArea(g, 164, 140, 12, 6);
                            drawMaskedArea(g, 161, 135, 15, 5);
                        case 4:
                            drawMaskedArea(g, 159, 124, 17, 11);
                        default:
                            break;
                    }
                } else {
                    drawMaskedArea(g, GameEngine.hitBoxes[1][i][0], GameEngine.hitBoxes[1][i][1] - ((GameEngine.initialHits[1][i] - 1) * GameEngine.hitBoxes[1][i][3]), GameEngine.hitBoxes[1][i][2], GameEngine.hitBoxes[1][i][3] * (GameEngine.initialHits[1][i] - state.targetHits[i]));
                }
            }
            i++;
        }
    }

    /**
     * Uses the plain stack mask for each damaged level 0 target except 6. Target 6 is cut in four
     * hand-placed 9 px rows from y 154 up to y 127. Its cases fall through, so 0 left draws all
     * four rows, and case 3 ends the chain.
     */
    private void drawLevel0(Graphics g) {
        for (int i = 0; i < GameEngine.initialHits[0].length; i++) {
            if (state.targetHits[i] < GameEngine.initialHits[0][i]) {
                if (i != 6) {
                    drawMaskedArea(g, GameEngine.hitBoxes[0][i][0], GameEngine.hitBoxes[0][i][1] - ((GameEngine.initialHits[0][i] - 1) * GameEngine.hitBoxes[0][i][3]), GameEngine.hitBoxes[0][i][2], GameEngine.hitBoxes[0][i][3] * (GameEngine.initialHits[0][i] - state.targetHits[i]));
                } else {
                    switch (state.targetHits[i]) {
                        case 0:
                            drawMaskedArea(g, 61, 154, 11, 9);
                        case 1:
                            drawMaskedArea(g, 61, 145, 11, 9);
                        case 2:
                            drawMaskedArea(g, 59, 136, 13, 9);
                        case 3:
                            drawMaskedArea(g, 58, 127, 14, 9);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * A round that is a multiple of 4 starts level round / 4, and any other round only resets
     * the engine.
     */
    public final void startRound(int round) {
        // Round 8 starts level 2, while round 9 only resets the engine.
        if (round % 4 == 0) {
            state.startLevel(round / 4);
        } else {
            state.reset();
        }
    }
}
