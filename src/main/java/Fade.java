import javax.microedition.lcdui.Graphics;

/**
 * Limits drawing to a window of the screen, such as the story's text window.
 */
public final class Fade {
    private Fade() {
    }

    /**
     * Returns {x, y, width, height} of the part of the rectangle x, y, width, height that lies
     * inside the clip; width and height are 0 where nothing of it does.
     */
    public static int[] region(int clipX, int clipY, int clipWidth, int clipHeight, int x, int y, int width, int height) {
        // A rectangle wholly outside the clip can give right below left; the Math.max(0, ...)
        // below turns that into width or height 0 rather than a negative size.
        int left = Math.max(clipX, x);
        int top = Math.max(clipY, y);
        int right = Math.min(clipX + clipWidth, x + width);
        int bottom = Math.min(clipY + clipHeight, y + height);
        // Example: clip 0, 0, 176, 208 and rectangle 170, 10, 20, 5 give {170, 10, 6, 5}, since
        // the right edge is min(176, 190) = 176.
        return new int[]{left, top, Math.max(0, right - left), Math.max(0, bottom - top)};
    }

    /**
     * Narrows the clip to the region; the caller restores the clip it had.
     */
    public static void draw(Graphics g, int[] region) {
        // A region of width or height 0 leaves nothing drawable until the caller restores its
        // clip.
        g.setClip(region[0], region[1], region[2], region[3]);
    }
}
