package tt;

/**
 * ttError: デバッグ用のエラーメッセージ
 *
 * void error(String message) -- エラーメッセージ void setOutput(bAble) -- trueならメッセージ表示
 */

public class ttError {
    // エラーメッセージ表示
    private static boolean outputError = false;


    // エラーメッセージを出力する

    public static void error(String s) {
        // 出力が無効ならば何もしない
        if (!outputError) return;
        // 出力が有効ならば表示
        System.out.println(s);
    }

    /**
     * Output is off by default; error() stays silent until this is called with true.
     */
    public static void setOutput(boolean bAble) {
        outputError = bAble;
    }
}
