/*
 * Millisecond stopwatch on System.currentTimeMillis: reset stores a start time that get and sync
 * measure from, while delay measures from its own call. The capitalized methods only forward, with
 * Wait and Wait2 both calling sync.
 */
package tt;

/**
 * ttTime: 時間計測用クラス 時間はミリ秒単位
 * （System.currentTimeMillis()を使用）
 *
 *
 * reset() -- 時間情報のリセット get() -- リセットから何ミリ秒が経過したかを調べる sync(n) -- リセットから n ミリ
 * 過ぎるまで、プログラムを中断 delay(n) -- n ミリ 過ぎるまで、プログラムを中断（リセットなし）
 *
 *
 */

//--------------------------------------------------------------------------------------------------------------
public class ttTime {
    // リセットした時刻を保持
    private long time;

    public void reset() {
        time = System.currentTimeMillis();
    }

    public long get() {
        return (System.currentTimeMillis() - time);
    }

    // reset()からtミリ秒経過するまで待つ
    public void sync(long t) {
        // Polls in 1 ms sleeps; returns at once if t ms have already passed since reset.
        while ((System.currentTimeMillis() - time) < t) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
            }
        }
    }

    // 指定時間待つ．reset()は不要
    public void delay(long t) {
        // Independent of reset: delay(500) waits about 500 ms from the moment of the call.
        long base = System.currentTimeMillis();

        while ((System.currentTimeMillis() - base) < t) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
            }
        }
    }

    // 大文字で始まる別名
    public void Reset() {
        reset();
    }

    public long Get() {
        return get();
    }

    public void Wait(long t) {
        sync(t);
    }

    public void Wait2(long t) {
        sync(t);
    }

    public void Delay(long t) {
        delay(t);
    }
    //-----------------------------------------------------------------------------------

}
