/*
 * Canvas that shows a caller-supplied offscreen image: the constructor sizes the canvas and fills
 * the image black, and paint copies the image at the origin whenever AWT repaints.
 */
package tt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
 * -- ttCanvas.java: Canvasクラスを継承して、描画面を作る ttFrameクラス から使用される
 */

public class ttCanvas extends Canvas {
    Image offscreen;

    // コンストラクタ
    public ttCanvas(int x, int y, Image os) {
        // フレームバッファの指定
        offscreen = os;

        // キャンバスの大きさを決める
        setSize(x, y);
        // バッファに画像が指定されていなければ、エラー
        if (offscreen == null) {
            ttError.error("(ttCanvas::ttCanvas)error , offscreen = null");
        }

        // バッファを黒で初期化する
        Graphics g = offscreen.getGraphics();
        g.setColor(Color.black);
        g.fillRect(0, 0, x, y);
    }

    public void paint(Graphics g) {
        if (offscreen != null) {
            g.drawImage(offscreen, 0, 0, null);
        }
    }

    /**
     * Called from ttFrame.run so that the canvas, which carries the key listener in window mode,
     * gets keyboard focus.
     */
    public void setFocus() {
        requestFocus(true);
    }
}
