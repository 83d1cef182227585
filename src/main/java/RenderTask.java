import java.util.TimerTask;

/**
 * Timer task that repaints the canvas it is given, one frame per run.
 */
public final class RenderTask extends TimerTask {
    private GameCanvas canvas;

    public RenderTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // repaint only asks for a paint; the canvas paints later on the UI thread.
        canvas.repaint();
    }
}
