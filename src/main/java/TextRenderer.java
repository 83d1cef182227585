import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text with bitmap fonts. A font image holds the glyphs of the characters 32 to 126 side by
 * side in one row, all of one width, so a glyph is the image's width / 95 wide and as tall as the
 * image. An instance keeps a title and a body wrapped into lines for the text screens.
 */
public final class TextRenderer {
    private static final int FIRST_CHAR = 32;
    private static final int GLYPH_COUNT = 95;

    private int screenWidth;
    private int screenHeight;
    private String title;
    private String body;
    private int lineLength;
    private Vector lines = new Vector();

    public TextRenderer(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Keeps the title and wraps the body at spaces into lines of at most lineLength characters. A
     * word longer than that stands on a line of its own. The screens call this every frame, so the
     * same text is wrapped only once.
     */
    public void setText(String title, String body, int lineLength) {
        // On the first call the kept body is null, so equals gives false and the text is wrapped.
        if (body.equals(this.body) && title.equals(this.title) && lineLength == this.lineLength) {
            return;
        }
        this.title = title;
        this.body = body;
        this.lineLength = lineLength;
        lines.removeAllElements();
        String line = "";
        int start = 0;
        while (start < body.length()) {
            // Two spaces in a row give an empty word, which adds a space to a line already
            // started.
            int end = body.indexOf(' ', start);
            if (end < 0) {
                end = body.length();
            }
            String word = body.substring(start, end);
            // A word goes on an empty line whatever its length, so a word longer than lineLength
            // stands alone. Example: "to be or" with lineLength 5 gives "to be" (2 + 1 + 2 = 5),
            // then "or".
            if (line.length() == 0) {
                line = word;
            } else if (line.length() + 1 + word.length() <= lineLength) {
                line = line + " " + word;
            } else {
                lines.addElement(line);
                line = word;
            }
            start = end + 1;
        }
        if (line.length() > 0) {
            lines.addElement(line);
        }
    }

    /**
     * Draws the title centred on the screen at y, then the body lines from x, lineSpacing apart
     * below it. Lines that start below the screen are not drawn.
     */
    public void drawText(Graphics g, int y, int x, int lineSpacing, Image titleFont, Image bodyFont) {
        drawText(g, title, screenWidth / 2, y, titleFont);
        for (int i = 0; i < lines.size(); i++) {
            // The title is at y, and body line i is at y + (i + 1) * lineSpacing.
            int lineY = y + (i + 1) * lineSpacing;
            // Only lines starting at or below the screen's bottom are skipped; lines above the top
            // are still drawn.
            if (lineY < screenHeight) {
                drawLine(g, (String) lines.elementAt(i), x, lineY, bodyFont);
            }
        }
    }

    /**
     * Draws one line of text centred on x, with its top at y.
     */
    public static void drawText(Graphics g, String text, int x, int y, Image font) {
        // Example: a 570 px font has 6 px glyphs, so five characters centred on x 88 start at 88 -
        // 5 * 6 / 2 = 73.
        drawLine(g, text, x - text.length() * (font.getWidth() / GLYPH_COUNT) / 2, y, font);
    }

    public static void drawTitle(Graphics g, String text, int x, int y, Image font) {
        drawText(g, text, x, y, font);
    }

    public static void drawCentered(Graphics g, String text, int x, int y, Image font) {
        drawText(g, text, x, y, font);
    }

    // Characters outside 32..126 have no glyph and leave their cell empty.
    private static void drawLine(Graphics g, String text, int left, int y, Image font) {
        // The width is rounded down, so an image width that is not a multiple of 95 leaves unused
        // pixels on the right.
        int width = font.getWidth() / GLYPH_COUNT;
        for (int i = 0; i < text.length(); i++) {
            int cell = text.charAt(i) - FIRST_CHAR;
            if (cell >= 0 && cell < GLYPH_COUNT) {
                g.drawRegion(font, cell * width, 0, width, font.getHeight(), Sprite.TRANS_NONE,
                        left + i * width, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
