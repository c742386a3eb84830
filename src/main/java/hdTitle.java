/*
 * Shows the title sequence and returns the player's menu choice. On the first HaniwaTitle call
 * only, shou fades a logo in and out over three seconds. The menu loop then polls device 0 of the
 * frame's input and redraws the title, four menu entries and an animated cursor, acting on a
 * choice only after the frame that shows it is drawn. Entry 1 runs Etsuran, a ranking view that
 * any key leaves, and then returns to the menu. The cursor position persists in offset between
 * calls, and Escape forces entry 3, which is returned as -1.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.ImageIcon;

import tt.ttFrame;
import tt.ttSound;
import tt.ttTime;
import tt.ttTool;

// タイトル

public class hdTitle {

    // メインフレーム：スクリーン処理
    ttFrame mainFrame;

    // 描画ルーチン
    hdDraw hdraw;

    // メインルーチン
    hdMain hmain;

    // 効果音
    ttSound[] pSound;

    // メニュー数
    final int MENU = 4;

    // 最初のタイトル呼び出しかどうかのフラグ：ロゴは最初だけ表示される
    boolean first = true;
    // 選択中のメニュー位置
    int offset = 0;

    // コンストラクタ
    hdTitle(hdMain m, hdDraw dra, ttSound[] snd, ttFrame frame) {
        // メインフレームの設定
        mainFrame = frame;
        // 描画ルーチンの設定
        hdraw = dra;
        // メインルーチンの設定
        hmain = m;
        // 効果音
        pSound = snd;
    }

    // 最初のロゴ表示
    void shou() {

        // リソース読み込み用のクラス
        Class c = getClass();
        ttTime timer2 = new ttTime();

        // ロゴ画像のロード
        Image p = new ImageIcon(c.getResource("resource/shou.gif")).getImage();
        // 描画バッファのクリア
        mainFrame.clearScreen();
        // 効果音
        pSound[6].start();
        // 経過時間のリセット
        timer2.reset();
        // 3秒間表示させるためのループ（3000ミリ秒=3秒）
        long tp;
        // tp is read once per pass, so the alpha and the loop test use the same elapsed time.
        while ((tp = timer2.get()) < 3000) {
            // 描画バッファの取得
            Graphics2D pG = (Graphics2D) mainFrame.beginG();
            // ロゴの描画
            pG.drawImage(p, 320 - p.getWidth(null) / 2, 160, null);
            // Worked values: tp = 500 gives alpha 0.5, tp = 1500 gives 0, and tp = 2250 gives
            // 0.25.
            float alpha;
            // 最初の1秒間(0〜999ms)で黒の覆いを徐々に透明にする alpha=1.0→0.0
            // 次の1秒間(1000〜1999ms)はロゴをそのまま表示 alpha=0.0
            // 最後の1秒間(2000〜2999ms)で黒の覆いを徐々に濃くする alpha=0.0→1.0
            if (tp < 1000) alpha = 1.0f - tp / 1000f;
                else if (tp < 2000) alpha = 0;
                    else alpha = (tp - 2000) / 1000f;
            // SRC_OVER with this alpha blends the black rectangle over the logo already drawn, so
            // alpha 1 hides the logo and alpha 0 leaves it fully visible.
            pG.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
            pG.setColor(Color.black);
            pG.fillRect(320 - p.getWidth(null) / 2, 160, p.getWidth(null), p.getHeight(null));
            ttTool.sleep(1);
            mainFrame.endG(pG);  // グラフィクス転送終了
            mainFrame.flip();
        }

        // 描画バッファのクリア
        mainFrame.clearScreen();
        // Flips once more so the cleared buffer reaches the screen, then holds black for half a
        // second before the menu appears.
        mainFrame.flip();
        ttTool.sleep(500);
    }

    // タイトル画面
    int HaniwaTitle() {
        int offset2 = 0;
        Image p[] = new Image[MENU];
        int ox[] = new int[MENU];
        // Menu layout: entry i is drawn at y = 192 + 48 * i, so entry 2 sits at 288.
        int oy = 192;
        int moy = 48;
        int frame = 0;

        // 経過時間用タイマの生成
        ttTime timer = new ttTime();

        // リソースの設定　直接使わなくても場所を特定するために必要
        Class c = getClass();

        // 最初のタイトルコールならば、ロゴを表示する
        if (first) {
            // ロゴ
            shou();
            first = false;
        }

        // 文字の画像のロード
        for (int i = 0; i < MENU; i++) {
            // Loads menu00.gif to menu03.gif; each width kept in ox is used to center its entry
            // and to place the cursor beside it.
            p[i] = new ImageIcon(c.getResource("resource/menu0" + Integer.toString(i) + ".gif")).getImage();
            ox[i] = p[i].getWidth(null);
        }

        // タイトル画像のロード
        Image Title = new ImageIcon(c.getResource("resource/Title.gif")).getImage();

        // 前回のメニュー位置を復元
        offset2 = offset;

        // タイトルコール終了フラグ。false になるとタイトルコールを終了する
        boolean end = true;
        // タイトル音楽の再生
        pSound[17].startLoop();


        while (end) {
            if (timer.Get() > 300) {
                timer.Reset();
                frame = (frame + 1) & 0x01;
            }

            // The input holds key state while a key is down rather than single presses, so after a
            // move the pass sleeps 200 ms instead of 1. A held key then steps about five times a
            // second.
            int sleepTime = 1;

            // Escape leaves through entry 3, the same path as choosing that entry, so the caller
            // gets -1.
            if (mainFrame.input.device[0].isEscape()) {
                end = false;
                offset2 = 3;
            }
            for (int j = 0; j < 1; j++) {
                // ボタン0かリターンで決定、ボタン1で次のメニューへ
                if (mainFrame.input.device[j].isButton(0) || mainFrame.input.device[j].isReturn()) end = false;
                    else {
                        if (mainFrame.input.device[j].isButton(1)) {
                            pSound[0].start();
                            sleepTime = 200;
                            offset2++;
                            if (offset2 >= MENU) offset2 = 0;
                        }
                    }
            }
            if (mainFrame.input.device[0].isDown()) {
                pSound[0].start();
                sleepTime = 200;
                offset2++;
                if (offset2 >= MENU) offset2 = 0;
            }
            if (mainFrame.input.device[0].isUp()) {
                pSound[0].start();
                sleepTime = 200;
                offset2--;
                if (offset2 < 0) offset2 = MENU - 1;
            }


            // 描画バッファのクリア
            mainFrame.clearScreen();
            // 描画バッファの取得
            Graphics g = mainFrame.beginG();
            // タイトル画像の描画
            g.drawImage(Title, 320 - Title.getWidth(null) / 2, 32, null);

            // メニュー文字の描画
            for (int i = 0; i < MENU; i++) {
                g.drawImage(p[i], 320 - ox[i] / 2, oy + moy * i, null);
            }

            // ナビの描画
            g.drawImage(hdraw.pHaniwa[8 + frame], 320 - (ox[offset2] / 2 + 32), moy * offset2 + oy + 8, null);
            // Right-hand copy of the cursor, at the selected entry's right edge; the left copy
            // above starts 32 pixels before its left edge, and both sit 8 pixels below the entry's
            // top.
            g.drawImage(hdraw.pHaniwa[8 + frame], 320 + ox[offset2] / 2, moy * offset2 + oy + 8, null);

            // バージョン番号の表示
            g.setColor(new Color(192, 192, 192));
            g.drawString("version " + haniwado.version, 500, 460);

            // 描画バッファのリリース
            mainFrame.endG(g);
            // 画面を更新する
            mainFrame.flip();

            // 経過時間を待つ
            ttTool.sleep(sleepTime);

            // Handled after drawing, so the frame showing the chosen entry is already on screen;
            // the decision sound pSound[10 + index] plays in both branches.
            if (end == false) {
                // Entry 1 runs in place, then restarts the title music and sets end back to true,
                // so the menu stays open.
                if (offset2 == 1) {
                    // タイトル音楽停止
                    pSound[17].stop();
                    // 決定音
                    pSound[offset2 + 10].start();
                    // Gives the decision sound 400 ms before the ranking screen starts its own
                    // music.
                    ttTool.sleep(400);
                    Etsuran(p, ox);
                    pSound[17].startLoop();
                    end = true;
                } else {
                    // タイトル音楽停止
                    pSound[17].stop();
                    // 決定音
                    pSound[offset2 + 10].start();
                }
            }
        }

        // 描画バッファのクリア
        mainFrame.clearScreen();
        ttTool.sleep(250);

        // 現在の位置を保存
        offset = offset2;

        // Entry 3 waits a further 1.5 seconds and returns -1; entries 0 and 2 return their own
        // index, since entry 1 never ends the loop.
        if (offset2 == 3) {
            ttTool.sleep(1500);
            return -1;
        } else return offset2;
    }

    // ランキングの閲覧
    void Etsuran(Image p[], int ox[]) {

        // ランキング画面表示用
        ttTime rtimer = new ttTime();

        // 描画用バッファの取得
        Graphics g = mainFrame.beginG();

        // ランキング画面のループ
        boolean loop = true;

        // あとで使用するので時間を取得
        rtimer.Reset();

        // ランキングデータ読み込み
        hmain.ReadRanking();

        // 描画バッファクリア
        mainFrame.clearScreen();

        // ランキング画面の表示
        hdraw.drawRanking(0, 1, -1, hmain.h820Rank, hmain.h1224Rank, hmain.RANKMAX);

        // 見出しのメニュー文字の表示
        // Entry 1, the ranking entry that opens this view, is its heading.
        g.drawImage(p[1], 320 - ox[1] / 2, 128, null);
        // Everything is drawn once before the loop; the loop below only calls flip until a key is
        // pressed.
        mainFrame.endG(g);

        // ランキング音楽の再生
        pSound[18].startLoop();

        // 経過時間を待つ
        rtimer.Wait2(250);

        // ランキング画面のループ
        while (loop) {
            // なにかキーが押されたらループを終了する
            if (mainFrame.input.isAnykey()) loop = false;

            // 画面の反映
            mainFrame.flip();
            ttTool.sleep(1);
        }

        // ランキング音楽の停止
        pSound[18].stop();
        pSound[0].start();
        // Delay counts from this call, not from rtimer's reset, so the full 500 ms pass after
        // sound 0 starts.
        rtimer.Delay(500);
    }
}
// end of hdTitle.java
