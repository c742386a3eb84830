/*
 * Entry point: main prepares the tt framework, then runs a 640x480 window on a new thread, since
 * haniwado is itself the Runnable.
 */
import tt.ttFrame;

// 起動クラス：640x480 のウィンドウを作り、スレッドからゲームを動かす

public class haniwado extends ttFrame {

    // タイトルに表示するバージョン
    static String version = "1.0";

    haniwado(int x, int y, int m) {
        super(x, y, m);
    }

    // ttFrame.run() から呼ばれる：タイトルで終了が選ばれるまでゲームを続ける
    public void go() {
        new hdMain(this).HaniwaMain();
        // Reached once HaniwaMain returns; the program then ends with status 0.
        exit(0);
    }

    public static void main(String[] args) {
        ttFrame.startup();
        // hdMain.GetName はウィンドウモードのキャンバスを使う
        new Thread(new haniwado(640, 480, MODE_WINDOW_COPY)).start();
    }
}
