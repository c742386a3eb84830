/*
 * Static helpers: a random int, a sleep that ignores interruption, and fixed-width formatting of
 * numbers and strings for text display. The number formatters share one DecimalFormat and reapply
 * its pattern on every call.
 */
package tt;

import java.text.DecimalFormat;

public class ttTool {

    private static DecimalFormat fm = new DecimalFormat();

    //------------------------------------------------------------------------
    // ランダム

    public static int rnd(int ran) {
        // For ran > 0 this gives 0 to ran - 1, so rnd(6) yields 0 to 5.
        return (int) (Math.random() * ran);
    }

    // 指定時間待つ
    public static void sleep(int t) {
        try {
            Thread.sleep(t);
        } catch (Exception e) {
        }
    }

    // 右そろえの数字フォーマット生成
    public static String toString(int value, int column) {
        char fm0[] = new char[column];
        for (int i = 0; i < column; i++) fm0[i] = '0';
        // A pattern of column zeros pads with leading zeros: value 7 with column 3 gives 007.
        fm.applyPattern(new String(fm0));

        char wk[] = fm.format(value).toCharArray();
        for (int i = 0; i < column; i++) {
            // Leading zeros become spaces, turning 007 into "  7"; a minus sign stops the scan.
            if (wk[i] != '0') break;
            wk[i] = ' ';
        }
        return new String(wk);
    }

    // 0を前に付加する数字フォーマット生成
    public static String toStringZero(int value, int column) {
        char fm0[] = new char[column];
        for (int i = 0; i < column; i++) fm0[i] = '0';
        fm.applyPattern(new String(fm0));

        return fm.format(value);
    }

    // 実数値のformat設定 column_int は左側のコラム数、column_floatは、小数点以下のコラム数
    public static String toString(double value, int column_int, int column_float) {
        // The pattern has column_int zeros, a point and column_float zeros: 3 and 2 give 000.00,
        // so 3.5 becomes 003.50.
        char fm0[] = new char[column_int + column_float + 1];
        int i = 0;

        for (i = 0; i < column_int; i++) fm0[i] = '0';
        fm0[i] = '.';
        for (i++; i < column_int + 1 + column_float; i++) fm0[i] = '0';
        fm.applyPattern(new String(fm0));
        char wk[] = fm.format(value).toCharArray();
        // 先頭の 0 と . を空白にする
        for (i = 0; i < column_int - 1; i++) {
            // Only the first column_int - 1 positions are blanked, so the units digit stays:
            // 003.50 becomes "  3.50".
            if (wk[i] != '0' && wk[i] != '.') break;
            wk[i] = ' ';
        }
        return new String(wk);
    }

    //-----------------------------------------------------------------------------------------
    // 文字列の長さを固定する
    public static String toString(String text, int column) {
        // 文字列の長さ
        if (text.length() > column) column = text.length();

        char ay[] = text.toCharArray();
        int textlen = 0;
        for (int i = 0; i < text.length(); i++) {
            textlen++;
            // 全角のときは2文字分として
            if (ay[i] > '\u00ff') textlen++;
        }
        // 表示幅が column を超えるときも、文字を落とさずに全体を返す
        if (textlen > column) column = textlen;

        char wk[] = new char[column > textlen ? column : textlen];
        int i = 0;
        // 必要な左側のブランクを入れる
        for (i = 0; i < column - textlen; i++) wk[i] = ' ';

        int tend = column;
        // 文字を入れる
        for (; i < tend; i++) {
            // Copies the text after the padding; each wide character uses one extra column, so the
            // end moves in by one. For "aあ" with column 5: width 3, two spaces, then a and あ,
            // returning "  aあ" of length 4.
            wk[i] = ay[i - (column - textlen)];
            if (wk[i] > '\u00ff') tend--;
        }

        return new String(wk, 0, i);
    }
}
