/*
 * Sets up the game's display frame and its drawing cycle. startup() must run before any
 * constructor, because the static screen device is read in the super call. The mode bits choose
 * between two setups. In a window, drawing goes into an offscreen image on a ttCanvas, and flip
 * copies it to the canvas. In full screen, drawing goes into a two-buffer BufferStrategy, and flip
 * shows it. Each frame is drawn between beginG and endG and then shown by flip. run(), meant for a
 * thread, clears the buffers, sets focus and calls go(), which subclasses override.
 */
package tt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferStrategy;

/**
 * ttFrame: 描画＆入力用Frame
 *
 * new ttFrame(幅, 高さ, フレームモード) -- フレームモードの設定(MODE_FULLSCREEN_FLIP MODE_FULLSCREEN_COPY MODE_WINDOW_COPY)
 *
 * により生成され、使われる void startup() -- スクリーンデバイスを取得する void run()
 * -- スレッド内から呼ばれ、ゲームのメインルーチンを実行する
 *
 */

public class ttFrame extends Frame implements Runnable {
    // モード
    public final static int MODE_FULLSCREEN_FLIP = 0x01;
    /**
     * Modes are bit flags tested with &, so MODE_NOUSE_VOLATILEIMAGE can be or-ed with
     * MODE_WINDOW_COPY.
     */
    public final static int MODE_FULLSCREEN_COPY = 0x02;
    public final static int MODE_WINDOW_COPY = 0x04;
    // VolatileImageを生成しない
    public final static int MODE_NOUSE_VOLATILEIMAGE = 0x10;

    // モニターの画面の大きさを格納する
    private int sizeScreenX, sizeScreenY;

    //   モード（指定は public final modeで与えられる）
    protected int frameMode = MODE_WINDOW_COPY;

    // ウィンドウの大きさ
    protected int sizeFrameX = 0, sizeFrameY = 0;

    // 終了の可否
    private volatile boolean EnableExit = true;

    // フレームに貼り付けるキャンバスのインスタンス
    public ttCanvas canvas = null;

    // 入力用のクラス
    public ttInput input;

    // 共通部分
    private static GraphicsDevice device;

    /**
     * Set only in full-screen mode; beginG and flip use it whenever MODE_WINDOW_COPY is not set.
     */
    private BufferStrategy strategy;

    /**
     * Set only in window mode, where it is both the drawing target and the image the canvas shows.
     */
    private Image offscreen;
    /**
     * Applied to every Graphics handed out by beginG.
     */
    private Font font;

    //--------------------------------------------------------------------------------------------------
    // フレーム処理
    // スクリーンデバイスの取得

    public static void startup() {
        device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }

    // コンストラクタ : フレームモード
    public ttFrame(int x, int y, int m) {
        // device must already be set by startup(); otherwise this line throws a
        // NullPointerException.
        super(device.getDefaultConfiguration());

        Rectangle rect = device.getDefaultConfiguration().getBounds();
        sizeScreenX = rect.width;
        sizeScreenY = rect.height;

        // ここからはじまる
        ttError.error("(ttFrame::ttFrame)start");

        //  フレームモードの設定
        frameMode = m;

        // ウィンドウサイズをここで設定
        sizeFrameX = x;
        sizeFrameY = y;

        //  ウィンドウリスナの設定
        addWindowListener(new Adapter());

        //  ウィンドウをつくる ----
        if ((frameMode & MODE_FULLSCREEN_FLIP) != 0 || (frameMode & MODE_FULLSCREEN_COPY) != 0) {
            // ---- フルスクリーンモード
            setFullScreenMode();
            // 入力クラスの設定
            input = new ttInput(this);
        } else {
            // --- ウィンドウモード

            pack();

            // In window mode the input is created inside setWindowMode and attached to the canvas;
            // in full screen it listens on the frame itself.
            setWindowMode();
        }
        if ((frameMode & MODE_FULLSCREEN_FLIP) == 0 && (frameMode & MODE_FULLSCREEN_COPY) != 0) {
            // ---- フルスクリーンコピーモード（処理なし）

        }

        // 最初のグラフィックス設定
        Graphics pG = beginG();

        // フォントの設定
        font = null;
        // A 16-point Monospaced font for all text drawn through beginG.
        if (font == null) font = new Font("Monospaced", Font.PLAIN, 16);
        if (font == null) font = pG.getFont().deriveFont(Font.PLAIN, 16);

        ttError.error("font : " + font.getName());

        endG(pG);
    }

    // --------------------------------------------------------------------------------------------------

    // ウィンドウモードの設定
    protected void setWindowMode() {

        // ウィンドウの大きさをオフスクリーンのサイズにあわせて作る

        // オフスクリーンの設定
        if ((frameMode & MODE_NOUSE_VOLATILEIMAGE) == 0) {
            // A VolatileImage unless MODE_NOUSE_VOLATILEIMAGE is set, in which case an ordinary
            // image is created.
            offscreen = createVolatileImage(sizeFrameX, sizeFrameY);
        } else {
            offscreen = createImage(sizeFrameX, sizeFrameY);
        }
        if (offscreen == null) {
            ttError.error("(ttFrame::ttFrame)error , offscreen = null");
        }

        //  キャンバスの作成　offscreenをキャンバスに渡して、キャンバスから使う
        canvas = new ttCanvas(sizeFrameX, sizeFrameY, offscreen);

        //  入力にはこのキャンバスを設定する
        input = new ttInput(canvas);

        //  描画用キャンバスを貼り付け
        setResizable(false);
        add(canvas, BorderLayout.CENTER);

        pack();
        // pack and show make the frame displayable, so getInsets below returns the real border
        // sizes.
        show();

        //  canvasの大きさを、クライアントのサイズにあわせる
        Insets insets = getInsets();
        // Grows the frame by its borders so the client area equals the requested size: 640x480
        // with insets of 4 left, 4 right, 30 top and 4 bottom gives 648x514.
        setSize(sizeFrameX + insets.left + insets.right, sizeFrameY + insets.top + insets.bottom);

        Dimension size2 = getSize();
        ttError.error("Window Size::" + size2.width + "  " + size2.height);

        ttError.error("Insets::" + insets.left + "  " + insets.top);
        ttError.error("Insets::" + insets.right + "  " + insets.bottom);
    }

    // フルスクリーンモードの設定

    protected void setFullScreenMode() {
        // 本当のフルスクリーンモードにする（ボーダ線も無し）
        setUndecorated(true);
        // 自動リペイントさせず、手動でリペイントする
        setIgnoreRepaint(true);

        // The frame must be the full-screen window before the display mode can be changed.
        device.setFullScreenWindow(this);

        // 640x480 の表示モードが使えれば切り替える（16bitを優先）
        if (device.isDisplayChangeSupported()) {
            // Candidates in order of preference: 640x480 at 16 bits, then 640x480 at 32 bits.
            DisplayMode[] dm = {new DisplayMode(640, 480, 16, 0), new DisplayMode(640, 480, 32, 0)};
            DisplayMode[] avaDM = device.getDisplayModes();
            search:
            for (int i = 0; i < dm.length; i++) {
                for (int j = 0; j < avaDM.length; j++) {
                    // Matching compares width, height and depth only, so any refresh rate the
                    // device offers counts as a match.
                    if ((avaDM[j].getWidth() == dm[i].getWidth()) && (avaDM[j].getHeight() == dm[i].getHeight()) && (avaDM[j].getBitDepth() == dm[i].getBitDepth())) {
                        device.setDisplayMode(dm[i]);
                        // Leaves both loops at the first match, so 16 bits wins when both depths
                        // are offered.
                        break search;
                    }
                }
            }
        }

        // Two buffers: beginG draws into the back buffer and flip shows it.
        createBufferStrategy(2);
        strategy = getBufferStrategy();
    }

    //--------------------------------------------------------------------------------
    // init() はオーバーライド用
    // フレームの初期設定などを行う
    //
    // 結果は、success ??? true : false で返される

    public boolean init() {
        ttError.error("(ttFrame::init)start");

        return true;
    }

    // スレッドより起動される

    public void run() {
        init();  // オーバーライド用

        // 表示が落ち着くまで少し待つ
        try {
            // Interruption is ignored; the sleep just ends early.
            Thread.sleep(200);
        } catch (Exception e) {
        }

        // スクリーンをクリアする
        Graphics g;

        // 全画面を黒にクリア
        for (int i = 0; i < 2; i++) {
            // Cleared and flipped twice so that in full screen both buffers of the strategy start
            // black.
            g = beginG();
            g.setColor(Color.black);
            g.fillRect(0, 0, getWidth(), getHeight());
            endG(g);
            flip();
        }

        // フレームにフォーカスを当てる
        if (canvas != null) canvas.setFocus();
          else requestFocus(true);

        // メインループ呼び出し
        go();
    }

    // 処理のメインルーチン．オーバーライド！
    public void go() {
    }

    //   描画領域をクリアする
    public void clearScreen() {
        Graphics g = beginG();
        // No color is set here, so the fill uses whatever color a fresh Graphics starts with.
        g.fillRect(0, 0, sizeFrameX, sizeFrameY);
        endG(g);
    }

    // ここでは何も描画しない
    public void paint(Graphics g) {
    }

    /**
     * Every beginG must be paired with endG, which disposes the graphics.
     */
    public Graphics beginG() {
        Graphics g;
        // The target follows the mode bit: the offscreen image in window mode, otherwise the
        // strategy's back buffer.
        if ((frameMode & MODE_WINDOW_COPY) != 0) {
            g = offscreen.getGraphics();
        } else {
            g = strategy.getDrawGraphics();
        }
        g.setFont(font);
        return g;
    }

    public void endG(Graphics g) {
        g.dispose();
    }

    // 画面を更新させる
    public void refresh() {
        flip();
    }

    public void flip() {
        // Window mode copies the whole offscreen image onto the canvas; full screen shows the back
        // buffer.
        if ((frameMode & MODE_WINDOW_COPY) != 0) {
            // オフスクリーンから、実画面にコピー
            Graphics g = canvas.getGraphics();
            g.drawImage(offscreen, 0, 0, null);
            g.dispose();
        } else {
            strategy.show();
        }
    }

    //
    //-- 終了の可否
    //
    // EnableExitがtrueなら、プログラムの終了可。defaultではtrue
    //
    public boolean getEnableExit() {
        // EnableExit is volatile because windowClosing reads it on the AWT event thread while
        // another thread may set it.
        return EnableExit;
    }

    public void setEnableExit(boolean bExit) {
        EnableExit = bExit;
    }

    // 終了
    public void exit(int i) {
        System.exit(i);
    }

    // フレームに設定された入力を返す
    public ttInput getInput() {
        return input;
    }

    // ウィンドウイベント用のアダプタ
    class Adapter implements WindowListener {
        public void windowActivated(WindowEvent e) {
        }

        public void windowClosed(WindowEvent e) {
        }

        /**
         * Runs on the AWT event thread and polls every 100 ms, so while exit is disabled the
         * window's other events wait too.
         */
        public void windowClosing(WindowEvent e) {
            // 終了可能になるまで待って、終了させる。
            // EnableExit = falseのあいだは終了しない
            while (!getEnableExit()) {
                try {
                    Thread.sleep(100);
                } catch (Exception ee) {
                }
            }
            exit(0);
        }

        public void windowDeactivated(WindowEvent e) {
        }

        public void windowDeiconified(WindowEvent e) {
        }

        public void windowIconified(WindowEvent e) {
        }

        public void windowOpened(WindowEvent e) {
        }
    }
}
