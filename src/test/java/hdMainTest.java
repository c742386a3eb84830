/*
 * Drives hdMain against a real window and the Haniwa.rnk file in the working directory. It covers
 * ranking insertion, writing and reading back the tables and the ghost, and the defaults that come
 * back when the file is missing or cut short. It also plays full races fed with synthetic keys
 * from a second thread, and checks the name field, the title menu and sound loading. Each test
 * deletes the file and starts from a fresh hdMain with default tables; private fields are reached
 * through hdTestTool.field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.sound.sampled.Clip;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import tt.ttFrame;
import tt.ttSound;

public class hdMainTest {
    static ttFrame frame;
    hdMain main;

    @BeforeClass
    public static void openFrame() {
        ttFrame.startup();
        frame = new ttFrame(640, 480, ttFrame.MODE_WINDOW_COPY);
    }

    @AfterClass
    public static void closeFrame() {
        frame.dispose();
    }

    @Before
    public void newGame() {
        new File("Haniwa.rnk").delete();
        main = new hdMain(frame);
        main.haniwaLoadBitmap();
        main.InitRanking();
    }

    static hdGhost ghost(hdMain m) throws Exception {
        return (hdGhost) hdTestTool.field(m, "ghost");
    }

    /**
     * Returns the first showing Dialog, which during a race is the name field GetName opens.
     */
    static Dialog nameDialog() {
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing()) return (Dialog) w;
        return null;
    }

    @Test
    public void rankingInsertsShiftsAndDropsTheLast() {
        // 35.0 s falls between the default 30 and 40, so it becomes row 1 with an empty name.
        // Later rows move down one, and the old last row drops out.
        assertEquals(1, main.CalcRanking(0, 35.0, 300, 0));
        assertEquals(35.0, main.h820Rank[1].gtime, 0);
        assertEquals(300, main.h820Rank[1].vel, 0);
        assertEquals("", main.h820Rank[1].name);
        assertEquals(40.0, main.h820Rank[2].gtime, 0);
        assertEquals(110.0, main.h820Rank[9].gtime, 0);
        // 500 s is slower than every row, so the result is -1 and the table is unchanged.
        assertEquals(-1, main.CalcRanking(0, 500.0, 300, 0));
        assertEquals(110.0, main.h820Rank[9].gtime, 0);

        // 250 s beats the first row's 300 s, so it becomes row 0 with its distance, and the old
        // row 0 moves to row 1.
        assertEquals(0, main.CalcRanking(1, 250.0, 0, 12345));
        assertEquals(12345, main.h1224Rank[0].gpos, 0);
        assertEquals(300.0, main.h1224Rank[1].gtime, 0);
        assertEquals(11000, main.h1224Rank[1].gpos, 0);
    }

    @Test
    public void rankingFileKeepsTablesAndGhost() throws Exception {
        main.CalcRanking(0, 12.5, 333, 0);
        main.h820Rank[0].name = "ABC";
        main.CalcRanking(1, 200.0, 0, 9999);
        hdGhost g = ghost(main);
        for (int i = 0; i < 3; i++) g.FirstRun[i] = i * 10;
        g.IsGhost = 1;
        g.GhostGoalTime = 12.5;
        main.WriteRanking();

        // A second hdMain reading the file just written must match both tables row by row, and the
        // ghost too; sample 3 was never set and comes back as -1.
        hdMain read = new hdMain(frame);
        read.ReadRanking();
        for (int i = 0; i < main.RANKMAX; i++) {
            assertEquals(main.h820Rank[i].gtime, read.h820Rank[i].gtime, 0);
            assertEquals(main.h820Rank[i].vel, read.h820Rank[i].vel, 0);
            assertEquals(main.h820Rank[i].name, read.h820Rank[i].name);
            assertEquals(main.h1224Rank[i].gtime, read.h1224Rank[i].gtime, 0);
            assertEquals(main.h1224Rank[i].gpos, read.h1224Rank[i].gpos, 0);
        }
        hdGhost r = ghost(read);
        assertEquals(1, r.IsGhost);
        assertEquals(12.5, r.GhostGoalTime, 0);
        assertEquals(20, r.FirstRun[2], 0);
        assertEquals(-1, r.FirstRun[3], 0);
    }

    @Test
    public void missingOrShortFileGivesTheDefaults() throws Exception {
        main.h820Rank[0].gtime = 1;
        main.ReadRanking();
        assertEquals(30.0, main.h820Rank[0].gtime, 0);
        assertEquals("Haniwa", main.h820Rank[0].name);

        main.CalcRanking(0, 12.5, 333, 0);
        try (RandomAccessFile f = new RandomAccessFile("Haniwa.rnk", "rw")) {
            f.setLength(100);
        }
        // A 100-byte file is too short, so everything resets. Row 8 reads 110 again, not the 100
        // that the insert of 12.5 had shifted there.
        main.ReadRanking();
        assertEquals(30.0, main.h820Rank[0].gtime, 0);
        assertEquals(110.0, main.h820Rank[8].gtime, 0);

        // cut inside the ghost's samples: its flag and first samples were read, yet it is reset too
        hdGhost g = ghost(main);
        for (int i = 0; i < 3; i++) g.FirstRun[i] = i * 10;
        g.IsGhost = 1;
        main.WriteRanking();
        try (RandomAccessFile f = new RandomAccessFile("Haniwa.rnk", "rw")) {
            // Dropping the last 4 bytes cuts the ghost's samples short.
            f.setLength(f.length() - 4);
        }
        hdMain read = new hdMain(frame);
        read.ReadRanking();
        assertEquals(0, ghost(read).IsGhost);
        assertEquals(-1, ghost(read).FirstRun[0], 0);
    }

    // Escape で抜けたレースの後でも、保存されたゴーストは消えない
    @Test(timeout = 20000)
    public void savedGhostSurvivesARaceThatDoesNotBeatIt() throws Exception {
        hdGhost g = ghost(main);
        for (int i = 0; i < 100; i++) g.FirstRun[i] = i;
        g.IsGhost = 1;
        g.GhostGoalTime = 9.5;
        // Escape is held before the race starts, so HaniwaGame leaves at once.
        hdTestTool.key(frame, KeyEvent.VK_ESCAPE, true);
        try {
            assertEquals(0, main.HaniwaGame(20, 0, 0));
        } finally {
            // Releases Escape even on failure, so the held key does not carry into the next test.
            hdTestTool.key(frame, KeyEvent.VK_ESCAPE, false);
        }
        // The file was deleted before this test, yet a fresh reader finds the ghost set above,
        // unchanged.
        hdMain read = new hdMain(frame);
        read.ReadRanking();
        hdGhost r = ghost(read);
        assertEquals(1, r.IsGhost);
        assertEquals(9.5, r.GhostGoalTime, 0);
        assertEquals(99, r.FirstRun[99], 0);
        assertEquals(-1, r.FirstRun[100], 0);
    }

    // 820m を走りきると新記録の行に名前欄が開き、名前・記録・ゴーストが保存され、Z/X の選択を待つ
    @Test(timeout = 60000)
    public void raceToTheGoalTakesTheNameAndSavesTheGhost() throws Exception {
        Point[] at = new Point[2];
        Thread runner = new Thread(() -> {
            try {
                // Alternates Z and X, each held 400 ms and then released for 250 ms, until the
                // name field appears after the goal.
                for (int k = 0; nameDialog() == null; k ^= 1) {
                    int code = k == 0 ? KeyEvent.VK_Z : KeyEvent.VK_X;
                    hdTestTool.key(frame, code, true);
                    Thread.sleep(400);
                    hdTestTool.key(frame, code, false);
                    Thread.sleep(250);
                }
                hdTestTool.key(frame, KeyEvent.VK_Z, true);    // held when the field takes the keyboard
                Dialog d = nameDialog();
                TextField field = (TextField) d.getComponent(0);
                at[0] = frame.canvas.getLocationOnScreen();
                at[1] = field.getLocationOnScreen();
                Thread.sleep(500);
                Robot robot = new Robot();
                // Robot types through the system into the focused field. Its z release also
                // reaches the canvas listeners through hdRankName, freeing the Z held above. Ten
                // characters go in.
                for (char c : "zrunner123\n".toCharArray()) {
                    robot.keyPress(KeyEvent.getExtendedKeyCodeForChar(c));
                    robot.keyRelease(KeyEvent.getExtendedKeyCodeForChar(c));
                    Thread.sleep(20);
                }
                while (d.isShowing()) Thread.sleep(50);
                // After the name is stored the game waits for the retry or title choice; X picks
                // the title, so HaniwaGame returns 0.
                Thread.sleep(3000);
                hdTestTool.tap(frame, KeyEvent.VK_X);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
        runner.start();
        assertEquals(0, main.HaniwaGame(20, 0, 0));
        // Row 0's name is drawn at x 0*320 + 244, and its band starts at y 336, so the field's
        // corner must sit there on screen.
        at[0].translate(244, 336);
        assertEquals(at[0], at[1]);
        assertTrue(main.h820Rank[0].gtime < 30);
        // Eight of the typed characters remain.
        assertEquals("zrunner1", main.h820Rank[0].name);

        hdMain read = new hdMain(frame);
        read.ReadRanking();
        assertEquals("zrunner1", read.h820Rank[0].name);
        hdGhost r = ghost(read);
        assertEquals(1, r.IsGhost);
        assertEquals(read.h820Rank[0].gtime, r.GhostGoalTime, 0);
        // Samples are 10 ms apart, so index GhostGoalTime*100 - 1 is the last one before the
        // finish. For a 25.00 s goal that is FirstRun[2499], which must be past 800 m.
        assertTrue(r.FirstRun[(int) (r.GhostGoalTime * 100) - 1] > 800);
    }

    // 名前は 8 バイト単位で切られる（255 を超える文字は 2）
    @Test(timeout = 10000)
    public void nameIsCutToEightByteUnits() throws Exception {
        // Row 6 is the second in the right column: x 320 + 244 = 564, y 336 + 20 = 356. A call
        // with 1 opens the field and returns 1, and the title shows index 6 + 1.
        assertEquals(1, main.GetName(564, 356, main.h820Rank[6], 1, 6));
        Dialog d = nameDialog();
        assertEquals("RANK 7", d.getTitle());
        TextField field = (TextField) d.getComponent(0);
        // Five characters above 255 count 2 each, 10 bytes in all; the cut keeps four, 8 bytes.
        field.setText("\u3042\u3044\u3046\u3048\u304a");
        field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, ""));
        while (main.GetName(564, 356, main.h820Rank[6], 0, 6) != 0) Thread.sleep(10);
        assertEquals("\u3042\u3044\u3046\u3048", main.h820Rank[6].name);
        assertFalse(d.isShowing());
    }

    // タイトルからランキングを見て、マルチプレイでは 4 人のコンピュータが走る。Escape でレースとタイトルを抜ける
    @Test(timeout = 40000)
    public void titleShowsTheRankingAndStartsMultiPlay() throws Exception {
        ((hdTitle) hdTestTool.field(main, "title")).first = false;
        boolean[] seen = new boolean[2];
        Thread player = new Thread(() -> {
            try {
                Thread.sleep(1000);
                hdTestTool.tap(frame, KeyEvent.VK_DOWN);
                Thread.sleep(400);
                hdTestTool.tap(frame, KeyEvent.VK_Z);
                Thread.sleep(1500);
                Point at = frame.canvas.getLocationOnScreen();
                // y 346 crosses the text of the first ranking row, which drawRanking writes in
                // white.
                BufferedImage shot = new Robot().createScreenCapture(new Rectangle(at.x, at.y, 640, 480));
                for (int x = 0; x < 200; x++)
                    seen[0] |= shot.getRGB(x, 346) == Color.white.getRGB();
                hdTestTool.tap(frame, KeyEvent.VK_LEFT);
                Thread.sleep(1000);
                hdTestTool.tap(frame, KeyEvent.VK_DOWN);
                Thread.sleep(400);
                hdTestTool.tap(frame, KeyEvent.VK_Z);
                Thread.sleep(6000);
                hdCharaData[] data = (hdCharaData[]) hdTestTool.field(main, "data");
                // After 6 s every runner of the four-lane race must have moved.
                seen[1] = data[0].PosX > 0 && data[1].PosX > 0 && data[2].PosX > 0 && data[3].PosX > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Escape stays held to leave the race and then the title, so HaniwaMain returns 0.
            hdTestTool.key(frame, KeyEvent.VK_ESCAPE, true);
        });
        player.start();
        try {
            assertEquals(0, main.HaniwaMain());
        } finally {
            hdTestTool.key(frame, KeyEvent.VK_ESCAPE, false);
        }
        assertTrue("ranking shown", seen[0]);
        assertTrue("four runners ran", seen[1]);
    }

    // 効果音はストリームが何回かに分けて届いても読み込まれ、サウンドを切った後でもループを止められる
    @Test(timeout = 10000)
    public void soundLoadsOnTheStandInAndItsLoopStops() throws Exception {
        ttSound s = new ttSound(hdMain.class.getResource("resource/sound19.wav"));
        Clip clip = (Clip) hdTestTool.field(s, "soundClip");
        assertNotNull(clip);
        assertTrue(clip.getFrameLength() > 0);

        // a stream that, like one from the network, gives 1000 bytes a read
        URL chunked = new URL(null, "chunked:sound19", new URLStreamHandler() {
            protected URLConnection openConnection(URL u) {
                return new URLConnection(u) {
                    public void connect() {
                    }

                    public InputStream getInputStream() {
                        return new FilterInputStream(hdMain.class.getResourceAsStream("resource/sound19.wav")) {
                            public int read(byte[] b, int off, int len) throws IOException {
                                return super.read(b, off, Math.min(len, 1000));
                            }

                            // Reporting 0 means a reader cannot learn the length in advance.
                            public int available() {
                                return 0;
                            }
                        };
                    }
                };
            }
        });
        Clip read = (Clip) hdTestTool.field(new ttSound(chunked), "soundClip");
        assertNotNull(read);
        // Read in 1000-byte pieces, the clip must still reach 2000 frames.
        assertEquals(2000, read.getFrameLength());

        s.startLoop();
        while (!clip.isRunning()) Thread.sleep(10);
        // With sound turned off, stop must still end a running loop; the finally turns sound back
        // on for later tests.
        ttSound.sound(false);
        try {
            s.stop();
            assertFalse(clip.isRunning());
        } finally {
            ttSound.sound(true);
        }
    }
}
