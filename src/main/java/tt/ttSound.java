package tt;

import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

/**
 * ttSound: 効果音・音楽用クラス
 *
 * 使い方：ttSound si = new ttSound(new URL(p));
 *
 *
 * start() -- 再生 startLoop() -- 繰り返し再生 stop() -- 停止
 *
 */

public class ttSound {

    private Clip soundClip = null;
    /**
     * Static: turning sound off affects every instance and also makes later constructions load no
     * clip.
     */
    private static boolean useSound = true;

    // サウンドを再生するかどうかの切替
    public static void sound(boolean bUse) {
        useSound = bUse;
    }

    //  clipのロード
    public ttSound(URL url) {
        soundClip = getClip(url);
    }

    // サウンドの頭出し、再生を始める
    public void start() {
        // 再生するしないの切り替え
        if (!useSound) return;

        if (soundClip != null) {
            // Stopping before rewinding lets a repeated call restart the effect from the
            // beginning.
            if (soundClip.isRunning()) soundClip.stop();
            soundClip.setMicrosecondPosition(0);
            soundClip.start();
        }
    }

    // ループ再生
    public void startLoop() {
        // 再生するしないの切り替え
        if (!useSound) return;

        if (soundClip != null) {
            soundClip.setMicrosecondPosition(0);
            soundClip.loop(Clip.LOOP_CONTINUOUSLY);
        }
    }

    // 停止
    public void stop() {
        // Stops even after sound was turned off, so a clip started before that does not play on.
        if (soundClip != null) {
            soundClip.stop();
        }
    }
    //-----------------------------------------------------------------------------------

    private Clip getClip(URL p) {
        if (!useSound) return null;

        Clip clip = null;

        if (p == null) return null;

        // audioStreamの取得
        try (AudioInputStream stream = AudioSystem.getAudioInputStream(p)) {

            // バッファサイズ計 確保
            // Total bytes of the stream: frame count times frame size, e.g. 22050 frames of 4
            // bytes gives 88200.
            int bufferSize = (int) (stream.getFrameLength() * stream.getFormat().getFrameSize());

            //-- clipの取得
            // clip生成の設定
            DataLine.Info info = new DataLine.Info(Clip.class, stream.getFormat());
            // clipがサポートされているかどうかを調べて
            if (AudioSystem.isLineSupported(info)) {
                // CLipとしてロード
                try {
                    clip = (Clip) AudioSystem.getLine(info);
                } catch (Exception e) {
                    ttError.error("error 2");
                    return null;
                }
            } else {
                // clipがサポートされていないということ
                ttError.error("error 1");
                return null;
            }

            // 最終的にclipに入れる
            byte[] data = new byte[bufferSize];
            int readPointer = 0;
            int cnt = 0;
            try {
                // Each read appends to data; a Clip can be opened only once, with all that was read.
                while (readPointer < bufferSize && (cnt = stream.read(data, readPointer, bufferSize - readPointer)) != -1) {
                    readPointer += cnt;
                }
                clip.open(stream.getFormat(), data, 0, readPointer);
            } catch (Exception e) {
                clip.close();
                ttError.error("error 3");
                return null;
            }
        } catch (Exception e) {
            ttError.error("error 4");
            return null;
        }

        return clip;
    }
}
