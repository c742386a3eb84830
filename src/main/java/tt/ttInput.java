/*
 * Turns keyboard events into key states that callers poll. Four ttInputBuffer slots are created,
 * but the key adapter writes only device[0]. A press sets a flag, and releasing the same key
 * clears it, so the flag stays true while that key is held down. Callers read the flags through
 * the is* methods, and isAnykey ors them together. F9 ends the program at once when pressed.
 */
package tt;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * ttInput: ttCanvasあるいはttFrameに対してキー入力を担当する。
 *
 * ボタン0, 1, 2: 仮想的なボタン。実際には、キーボードのキーに
 * 対応している
 *
 * defaultではキーボードの z,x,c
 *
 */

public class ttInput {
    // 入力のデバイスは４つまで対応
    public ttInputBuffer[] device;

    private boolean anykey = false;

    // 初期化

    protected void init() {
        // 入力装置の数
        int dev_num = 4;
        // Four buffers; only device[0] is filled by the key adapter.
        device = new ttInputBuffer[dev_num];
        // 入力装置バッファの生成
        for (int i = 0; i < dev_num; i++) {
            device[i] = new ttInputBuffer();
        }
    }

    // ttCanvasを使う場合
    public ttInput(ttCanvas cvs) {
        // Window mode: listens on the canvas, which must have focus to receive keys.
        init();
        // キーリスナの追加
        cvs.addKeyListener(new ttKeyAdapter());
    }

    // ttFrameを使う場合
    public ttInput(ttFrame frame) {
        // Full-screen mode: listens on the frame itself.
        init();
        // キーリスナの追加
        frame.addKeyListener(new ttKeyAdapter());
    }
    //--------------------------------------------------------------------------------------
    // -- 入力バッファのクラス（一応ユーザが直接見れるようにする）

    public class ttInputBuffer {
        ////// 現在の状態だけ保持
        //-- 仮想的なゲームパッド用バッファ
        // 方向
        private boolean left, right, up, down;

        // kb命令
        private boolean kb_return, kb_escape;

        // ボタン
        private boolean[] button = new boolean[4];

        // 現在の押下状態を返す

        public boolean isUp() {
            return up;
        }

        public boolean isDown() {
            return down;
        }

        public boolean isRight() {
            return right;
        }

        public boolean isLeft() {
            return left;
        }

        public boolean isButton(int n) {
            // n runs from 0 to 3, and any other n throws ArrayIndexOutOfBoundsException. The
            // adapter sets buttons 0 to 2 from Z, X and C, so button 3 stays false.
            return button[n];
        }

        public boolean isReturn() {
            return kb_return;
        }

        public boolean isEscape() {
            return kb_escape;
        }

    }

    //------------------------------------------------------------------------------------------

    // キーアダプタ:カーソルキーとテンキーから識別
    class ttKeyAdapter implements KeyListener {
        /**
         * F9 exits before any flag is touched; the arrow keys and keypad 8, 2, 4 and 6 share the
         * direction flags.
         */
        public void keyPressed(KeyEvent e) {
            // F9が押されたら終了する
            if (e.getKeyCode() == KeyEvent.VK_F9) System.exit(0);

            // At most one flag changes per event; keys not listed are ignored.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                device[0].kb_escape = true;  // ESC
            } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                device[0].kb_return = true;  // リターン
            } else if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_NUMPAD8) {
                device[0].up = true;
            } else if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_NUMPAD2) {
                device[0].down = true;
            } else if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_NUMPAD4) {
                device[0].left = true;
            } else if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_NUMPAD6) {
                device[0].right = true;
            } else if (e.getKeyCode() == KeyEvent.VK_Z) {
                device[0].button[0] = true;
            } else if (e.getKeyCode() == KeyEvent.VK_X) {
                device[0].button[1] = true;
            } else if (e.getKeyCode() == KeyEvent.VK_C) {
                device[0].button[2] = true;
            }
        }

        /**
         * Mirrors keyPressed key for key, so each flag set on press is cleared on release.
         */
        public void keyReleased(KeyEvent e) {
            // 離したキーの状態を戻す
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                device[0].kb_escape = false;  // ESC
            } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                device[0].kb_return = false;  // リターン
            } else if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_NUMPAD8) {
                device[0].up = false;
            } else if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_NUMPAD2) {
                device[0].down = false;
            } else if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_NUMPAD4) {
                device[0].left = false;
            } else if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_NUMPAD6) {
                device[0].right = false;
            } else if (e.getKeyCode() == KeyEvent.VK_Z) {
                device[0].button[0] = false;
            } else if (e.getKeyCode() == KeyEvent.VK_X) {
                device[0].button[1] = false;
            } else if (e.getKeyCode() == KeyEvent.VK_C) {
                device[0].button[2] = false;
            }
        }

        public void keyTyped(KeyEvent e) {
        }
    }

    // どれかのキーが押されているかを調べる
    public boolean isAnykey() {
        int n = 0;
        // Non-short-circuit |, so every getter is called. Covers the directions, buttons 0 to 2,
        // Return and Escape of device[0]; button 3 is not included.
        return device[n].isUp() | device[n].isDown() | device[n].isLeft() | device[n].isRight() | device[n].isButton(0) | device[n].isButton(1) | device[n].isButton(2) | device[n].isReturn() | device[n].isEscape();
    }

}
