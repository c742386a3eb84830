/*
 * Runs the real startup path end to end: a window with no ranking file, the game on its own
 * thread, and Escape at the title must end it through exit(0).
 */
import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.Test;

import tt.ttFrame;

public class haniwadoTest {

    // main() の起動：640x480 のウィンドウでロゴ、タイトルと進み、タイトルで Escape を押すと exit(0)
    @Test(timeout = 30000)
    public void startsToTheTitleAndEscapeEnds() throws Exception {
        new File("Haniwa.rnk").delete();
        final int[] exited = {-1};
        ttFrame.startup();
        // exit is overridden to record the status it receives.
        haniwado frame = new haniwado(640, 480, ttFrame.MODE_WINDOW_COPY) {
            public void exit(int i) {
                exited[0] = i;
            }
        };
        assertEquals(new Dimension(640, 480), frame.canvas.getSize());
        Thread game = new Thread(frame);
        game.start();
        Thread.sleep(5000);     // the logo, then the title
        hdTestTool.key(frame, KeyEvent.VK_ESCAPE, true);
        // The join has a limit, so a game that ignores Escape fails the assertion below instead of
        // hanging the test.
        game.join(10000);
        assertEquals(0, exited[0]);
        frame.dispose();
    }
}
