/*
 * Checks hdDraw by pixels. A ttFrame whose beginG hands out the Graphics of an off-screen image
 * lets the test read what was drawn. Each test fills that image with magenta, draws, then checks
 * three things: that areas outside the one drawn stay magenta, that the drawn area is black, and
 * that sprites land where the lane arithmetic puts them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import tt.ttFrame;

public class hdDrawTest {
    /**
     * Magenta covers the whole screen before each test, so a pixel still equal to MARK was never
     * drawn over.
     */
    static final int MARK = Color.magenta.getRGB();
    static BufferedImage screen = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
    static ttFrame frame;
    hdDraw draw;
    hdCharaData[] data = new hdCharaData[4];
    hdGhost ghost = new hdGhost();

    @BeforeClass
    public static void openFrame() {
        ttFrame.startup();
        // hdDraw draws into screen, where the test can read it
        frame = new ttFrame(640, 480, ttFrame.MODE_WINDOW_COPY) {
            public Graphics beginG() {
                return screen.getGraphics();
            }
        };
    }

    @AfterClass
    public static void closeFrame() {
        frame.dispose();
    }

    @Before
    public void fillScreen() {
        Graphics g = screen.getGraphics();
        g.setColor(Color.magenta);
        g.fillRect(0, 0, 640, 480);
        draw = new hdDraw(frame);
        draw.haniwaLoadBitmap();
        for (int i = 0; i < data.length; i++) data[i] = new hdCharaData();
    }

    /**
     * Draws the first frame of runner i into a 32x32 image and takes its centre; the tests read
     * the screen 16 pixels right and down from a sprite's corner to compare.
     */
    int runnerColour(int i) {
        BufferedImage sprite = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        sprite.getGraphics().drawImage(draw.pHaniwa[i * 2], 0, 0, null);
        return sprite.getRGB(16, 16);
    }

    // レースの描画はレース領域だけ：FPS 表示とランキングは残る。820m の半分はレーンの半分
    @Test
    public void raceFrameKeepsFpsBoxAndRanking() {
        draw.initGame(1);
        data[0].PosX = 410;
        draw.HaniwaDraw(-1, 1000, 0, data, ghost, 1);
        assertEquals(MARK, screen.getRGB(50, 8));
        assertEquals(MARK, screen.getRGB(320, 400));
        assertEquals(Color.black.getRGB(), screen.getRGB(320, 300));
        // PosX 410 gives 16 + 410*576/820 = 304, centre 320; the single 280-high lane puts the
        // sprite top at 40 + 140 - 8 = 172, centre 188.
        assertEquals(runnerColour(0), screen.getRGB(16 + 288 + 16, 188));
    }

    // ゴーストは保存された走りの位置に半透明で描かれ、保存された走りが終わると消える
    @Test
    public void ghostFollowsTheSavedRunWhileItLasts() {
        draw.initGame(1);
        ghost.IsGhost = 1;
        ghost.FirstRun[100] = 410;
        // gtime 1000 reads FirstRun[1000/10 = 100]. The runner itself stays at x 16, so this pixel
        // is the ghost alone, blended at 40% over black.
        draw.HaniwaDraw(-1, 1000, 0, data, ghost, 1);
        int ghostAt = screen.getRGB(16 + 288 + 16, 188);
        assertNotEquals(runnerColour(0), ghostAt);
        assertNotEquals(Color.black.getRGB(), ghostAt);
        // At 1010 the index is 101, still -1 from the constructor, so no ghost is drawn.
        draw.HaniwaDraw(-1, 1010, 0, data, ghost, 1);
        assertEquals(Color.black.getRGB(), screen.getRGB(16 + 288 + 16, 188));
    }

    // マルチプレイは 4 レーン、820m を過ぎたランナーはレーンの頭に戻る
    @Test
    public void multiPlayLanesWrap() {
        draw.initGame(4);
        data[1].PosX = 820 + 410;
        // Four lanes are 70 high each. 1230 m maps to 864 px, which mode 2 wraps by 576 to 288,
        // the same spot as 410 m. Lane 1's sprite top is 110 + 35 - 8 = 137.
        draw.HaniwaDraw(-1, 1000, 2, data, ghost, 4);
        assertEquals(runnerColour(1), screen.getRGB(16 + 288 + 16, 40 + 70 + 43));
        // Runner 3 stayed at 0 m, so it sits at x 16 with top 250 + 35 - 8 = 277.
        assertEquals(runnerColour(3), screen.getRGB(16 + 16, 40 + 210 + 43));
    }

    // ランキングはランキング領域だけに描かれ、新記録の行は色が違う
    @Test
    public void rankingMarksTheNewEntryInItsArea() {
        hd820Rank[] r820 = new hd820Rank[10];
        for (int i = 0; i < 10; i++) {
            r820[i] = new hd820Rank();
            r820[i].name = "NAME";
        }
        // The 1224 table holds only nulls, which mode 0 never reads.
        draw.drawRanking(0, 0, 6, r820, new hd1224Rank[10], 10);
        assertEquals(MARK, screen.getRGB(320, 300));
        for (int i = 0; i < 10; i++) {
            boolean marked = false;
            // Each row owns a band 320 wide and 20 high, rows 0-4 on the left and 5-9 on the
            // right.
            for (int x = (i / 5) * 320; x < (i / 5) * 320 + 320; x++)
                for (int y = 336 + (i % 5) * 20; y < 356 + (i % 5) * 20; y++)
                    marked |= screen.getRGB(x, y) == Color.yellow.getRGB();
            assertEquals(i == 6, marked);
        }
        assertEquals(Color.black.getRGB(), screen.getRGB(320, 460));
    }
}
