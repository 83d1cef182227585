/*
 * Fills a rectangle with a two-color linear blend, drawn as one-pixel lines either top to bottom
 * or left to right. Lines outside the screen are skipped using the width and height given to
 * setScreenSize, taking the graphics translation into account. setScreenSize must be called first:
 * until then both limits are 0, so nothing at a non-negative position is drawn.
 */
import javax.microedition.lcdui.Graphics;

public final class Gradient {
    private Gradient() {
    }

    // direction 0 blends from top to bottom, direction 1 from left to right
    private static void drawGradientBand(Graphics graphics, int x, int y, int width, int height,
                                         int startColor, int endColor, int direction) {
        int endBlue = endColor & 0xff;
        int endGreen = endColor >> 8 & 0xff;
        int endRed = endColor >> 16 & 0xff;
        int startBlue = startColor & 0xff;
        int startGreen = startColor >> 8 & 0xff;
        int startRed = startColor >> 16 & 0xff;
        if (direction == 0) {
            int bottom = height + y;
            // The first line is clamped to the top screen edge and the last to the bottom one, so
            // only visible lines are drawn.
            int top = y > -graphics.getTranslateY() ? y : -graphics.getTranslateY();
            bottom = bottom < screenHeight - graphics.getTranslateY() ? bottom : (screenHeight - graphics.getTranslateY());
            for (int lineY = top; lineY < bottom; lineY++) {
                // Each channel moves linearly from start to end: offset 0 gives the start color
                // exactly. For red 255 to 0 over height 100, offset 50 gives 255 - 12750/100 =
                // 128. With height 0 the loop never runs, so there is no division by zero.
                graphics.setColor(startRed - ((startRed - endRed) * (lineY - y)) / height,
                        startGreen - ((startGreen - endGreen) * (lineY - y)) / height,
                        startBlue - ((startBlue - endBlue) * (lineY - y)) / height);
                graphics.drawLine(x, lineY, width + x, lineY);
            }
        }
        // Any direction other than 0 or 1 draws nothing.
        if (direction == 1) {
            int right = width + x;
            int left = x > -graphics.getTranslateX() ? x : -graphics.getTranslateX();
            right = right < screenWidth - graphics.getTranslateX() ? right : (screenWidth - graphics.getTranslateX());
            for (int lineX = left; lineX < right; lineX++) {
                graphics.setColor(startRed - ((startRed - endRed) * (lineX - x)) / width,
                        startGreen - ((startGreen - endGreen) * (lineX - x)) / width,
                        startBlue - ((startBlue - endBlue) * (lineX - x)) / width);
                graphics.drawLine(lineX, y, lineX, height + y);
            }
        }
    }

    /**
     * Only colors[0] and colors[1] are used, and style is passed on as the direction.
     */
    public static void drawGradient(Graphics g, int x, int y, int width, int height, int colors[], int style) {
        drawGradientBand(g, x, y, width, height, colors[0], colors[1], style);
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    private static int screenWidth;
    private static int screenHeight;
}
