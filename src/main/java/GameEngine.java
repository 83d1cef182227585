import java.util.Random;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The play rules. Numbered bombs drop on the city's building pieces; the matching number key
 * blasts the lowest one, and a bomb that reaches its piece knocks the top row off it. A level is
 * four rounds on the same city; GameScreen runs this on its own thread and reads the fields every
 * frame.
 */
public final class GameEngine implements Runnable {
    /**
     * Rows of each building piece, per level, pieces ordered left to right. Pieces that
     * GameScreen masks by hand have the row counts its masks are drawn for.
     */
    public static final int[][] initialHits = {
            {3, 5, 4, 2, 4, 3, 4, 4, 3, 5, 2, 4, 3},
            {3, 5, 5, 3, 4, 2, 2, 3, 2, 3, 4, 2, 3, 4, 2, 4, 5},
            {3, 4, 2, 5, 3, 4, 2, 3, 2, 2, 3, 2, 3, 3},
            {3, 5, 4, 6, 4, 12, 5, 7, 4, 7, 7, 4, 6, 4, 8, 5}
    };
    /**
     * {x, baseY, width, rowHeight} of each piece: it stands as initialHits rows of rowHeight px,
     * and baseY is the top of its lowest row.
     */
    public static final int[][][] hitBoxes = {
            {{0, 144, 10, 9}, {10, 144, 10, 9}, {20, 144, 10, 9}, {30, 144, 9, 9}, {39, 144, 10, 9},
                    {49, 144, 9, 9}, {58, 154, 14, 9}, {72, 144, 17, 9}, {89, 144, 17, 9}, {106, 144, 18, 9},
                    {124, 144, 17, 9}, {141, 144, 17, 9}, {158, 144, 18, 9}},
            {{0, 170, 12, 10}, {12, 170, 8, 10}, {20, 170, 9, 10}, {29, 170, 10, 10}, {39, 170, 10, 10},
                    {49, 170, 9, 10}, {58, 164, 11, 16}, {69, 170, 6, 10}, {75, 164, 13, 16}, {88, 170, 11, 10},
                    {99, 170, 11, 10}, {110, 170, 11, 10}, {121, 170, 11, 10}, {132, 170, 11, 10},
                    {143, 170, 10, 10}, {153, 167, 10, 11}, {159, 168, 17, 11}},
            {{0, 165, 12, 8}, {12, 165, 12, 8}, {24, 165, 12, 8}, {36, 165, 12, 8}, {48, 165, 12, 8},
                    {60, 165, 12, 8}, {72, 165, 12, 8}, {84, 165, 12, 8}, {96, 160, 7, 13}, {103, 160, 10, 13},
                    {113, 164, 9, 8}, {123, 160, 13, 13}, {158, 162, 7, 10}, {165, 162, 11, 10}},
            {{0, 178, 9, 10}, {9, 178, 9, 10}, {18, 178, 9, 10}, {27, 178, 9, 10}, {36, 178, 9, 10},
                    {45, 174, 18, 10}, {63, 178, 8, 10}, {71, 178, 8, 10}, {79, 178, 9, 10}, {88, 173, 8, 10},
                    {96, 173, 14, 10}, {107, 173, 10, 10}, {117, 178, 15, 10}, {132, 178, 15, 10},
                    {147, 178, 15, 10}, {162, 178, 14, 10}}
    };
    /**
     * The hits each level's city can take: the sum of its initialHits.
     */
    public static final int[] levelLimits = new int[initialHits.length];
    public static int currentLevel;
    /**
     * The round counter: level * 4 for a level's first round, one more for each round after.
     */
    public static int round;

    /**
     * At 50 ms a tick, a bomb drops every 20 ticks and falls 2 px a tick, which is 40 px a second;
     * a 30 s round is 600 ticks and about 30 drops.
     */
    static final int TICK_MILLIS = 50;
    static final int ROUND_MILLIS = 30000;
    static final int DROP_MILLIS = 1000;
    static final int FALL_STEP = 2;
    static final int START_Y = 20;
    static final int BLAST_FRAMES = 4;
    // The fourth round of the last level.
    static final int LAST_ROUND = initialHits.length * 4 - 1;

    /**
     * The bombs: [0] packs x in bits 20..31, y (the bomb's bottom) in bits 8..19 and the blast
     * frames left in bits 0..3; [1] is the value, non-zero while it falls; [2] the piece it falls
     * on.
     */
    public int[][] cells = new int[8][3];
    /**
     * Rows left on each piece this level. It is a copy of initialHits, so the static table stays
     * whole for the next start.
     */
    public int[] targetHits;
    /**
     * The sum of targetHits; 0 means the city has fallen.
     */
    public int remainingHits;
    public long elapsedMillis;
    public int hits;
    public int keyPresses;
    // The round is over: the score card shows.
    public boolean stopped;
    // The game is over: the city fell or the last round was won; the game-over image shows.
    public boolean completed;

    private int dropMillis;
    private Random random = new Random();
    private Player blastSound;

    static {
        // Level 0, for example, sums to 46 hits.
        for (int level = 0; level < initialHits.length; level++) {
            for (int piece = 0; piece < initialHits[level].length; piece++) {
                levelLimits[level] += initialHits[level][piece];
            }
        }
    }

    public GameEngine() {
        try {
            blastSound = GameCanvas.loadMusic("/sound/blast.wav");
        } catch (IllegalArgumentException e) {
            // A phone without a sound device has no wav player: the game goes on without it.
            e.printStackTrace();
        }
    }

    public void run() {
        // Once stopped is set this thread ends. A later reset() clears the flag but does not
        // restart this loop.
        while (!stopped) {
            try {
                Thread.sleep(TICK_MILLIS);
            } catch (InterruptedException e) {
                // An interrupted sleep only cuts that tick short; the loop goes on.
                e.printStackTrace();
            }
            // The flags are checked again after the sleep, since the UI thread can change them
            // while this thread waits.
            if (!stopped && !completed && !DoomsDay_N60.paused) {
                step(TICK_MILLIS);
            }
        }
    }

    /**
     * Lets the given time pass: a new bomb drops every DROP_MILLIS, the bombs fall, and the round
     * ends when its time is up or the city has fallen. The end of the last round, or the city's
     * fall, ends the game instead of the round; the loop then waits for stop().
     */
    synchronized void step(int millis) {
        // step and pressKey are synchronized, so a key cannot blast a bomb between its move and
        // its hit test.
        elapsedMillis += millis;
        dropMillis += millis;
        if (dropMillis >= DROP_MILLIS) {
            dropMillis = 0;
            drop();
        }
        for (int i = 0; i < cells.length; i++) {
            if (cells[i][1] != 0) {
                int piece = cells[i][2];
                // y sits in 12 bits, 0 to 4095.
                int y = (cells[i][0] >> 8 & 4095) + FALL_STEP;
                // A falling bomb has no blast frames, so keeping only x and the new y loses
                // nothing.
                cells[i][0] = (cells[i][0] & 0xFFF00000) | (y << 8);
                // The top of the piece's highest row left, or its foot once no row is left.
                int[] box = hitBoxes[currentLevel][piece];
                // Example: level 0 piece 0 is {0, 144, 10, 9} with 3 rows, so a bomb hits at y 144
                // - 2 * 9 = 126. With no rows left it hits at 144 + 9 = 153.
                if (y >= box[1] - (targetHits[piece] - 1) * box[3]) {
                    // A piece already knocked flat counts nothing more, but the bomb still blasts.
                    if (targetHits[piece] > 0) {
                        targetHits[piece]--;
                        remainingHits--;
                    }
                    blast(i);
                }
            }
        }
        if (remainingHits == 0 || elapsedMillis >= ROUND_MILLIS) {
            // The round's total and its bonus go into the game's total, as the score card shows.
            int bonus = keyPresses == 0 ? 0 : hits * DoomsDay_N60.totalScore / keyPresses;
            // Example: 8 hits from 10 presses on a round total of 50 add a bonus of 8 * 50 / 10 =
            // 40. A round with no presses gets no bonus and no division by zero.
            DoomsDay_N60.grandTotal += DoomsDay_N60.totalScore + bonus;
            // The city's fall ends the game in any round, not only the last.
            if (remainingHits == 0 || round == LAST_ROUND) {
                completed = true;
            } else {
                stopped = true;
            }
        }
    }

    /**
     * A number key: blasts the lowest falling bomb that shows its digit. Ignored while the game
     * is paused or the round or game is over.
     */
    public synchronized void pressKey(int keyCode) {
        // Ignored keys are not counted in keyPresses, so they do not lower the bonus.
        if (stopped || completed || DoomsDay_N60.paused) {
            return;
        }
        keyPresses++;
        int lowest = -1;
        for (int i = 0; i < cells.length; i++) {
            // A value of 10 shows the digit 0 and answers the '0' key. Other key codes match no
            // bomb, because value % 10 is always 0 to 9. The largest y is the lowest bomb on
            // screen, and on a tie the first cell is kept.
            if (cells[i][1] != 0 && cells[i][1] % 10 == keyCode - '0'
                    && (lowest < 0 || (cells[i][0] >> 8 & 4095) > (cells[lowest][0] >> 8 & 4095))) {
                lowest = i;
            }
        }
        if (lowest >= 0) {
            hits++;
            DoomsDay_N60.totalScore += cells[lowest][1];
            blast(lowest);
        }
    }

    /**
     * The city of the level stands whole again, and its first round begins.
     */
    public synchronized void startLevel(int level) {
        currentLevel = level;
        round = level * 4;
        targetHits = new int[initialHits[level].length];
        System.arraycopy(initialHits[level], 0, targetHits, 0, targetHits.length);
        remainingHits = levelLimits[level];
        clearRound();
    }

    /**
     * The next round on the same city.
     */
    public synchronized void reset() {
        // targetHits is kept, so the city's damage carries into the next round of the level.
        round++;
        clearRound();
    }

    public void stop() {
        // The loop ends after its current sleep, and no step follows.
        stopped = true;
    }

    private void clearRound() {
        for (int i = 0; i < cells.length; i++) {
            // Clearing the whole packed word also clears the blast frames, which drop() needs
            // before it can reuse a cell.
            cells[i][0] = 0;
            cells[i][1] = 0;
        }
        elapsedMillis = 0;
        dropMillis = 0;
        hits = 0;
        keyPresses = 0;
        // totalScore is the round's score; grandTotal carries the game's total.
        DoomsDay_N60.totalScore = 0;
        DoomsDay_N60.paused = false;
        stopped = false;
        completed = false;
    }

    // Drops a bomb with a value of 1 to 10 above a piece that still stands, in a free cell.
    private void drop() {
        // The search needs a piece with rows left or it never ends. step only runs while the city
        // still stands, so one is always left.
        int piece = random.nextInt(targetHits.length);
        while (targetHits[piece] == 0) {
            piece = (piece + 1) % targetHits.length;
        }
        for (int i = 0; i < cells.length; i++) {
            // A cell is free only once it is not falling and its blast frames have run out. With
            // no free cell, this drop is skipped.
            if (cells[i][1] == 0 && (cells[i][0] & 15) == 0) {
                int[] box = hitBoxes[currentLevel][piece];
                // x is chosen within the piece's width: for {0, 144, 10, 9} it is 0 to 9. Every
                // bomb starts at y 20.
                cells[i][0] = (box[0] + random.nextInt(box[2])) << 20 | START_Y << 8;
                cells[i][1] = 1 + random.nextInt(10);
                cells[i][2] = piece;
                return;
            }
        }
    }

    private void blast(int i) {
        // x and y are kept so the blast shows where the bomb was. A value of 0 takes it out of the
        // falling bombs.
        cells[i][0] = (cells[i][0] & 0xFFFFFF00) | BLAST_FRAMES;
        cells[i][1] = 0;
        if (DoomsDay_N60.soundEnabled && blastSound != null) {
            try {
                blastSound.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }
}
