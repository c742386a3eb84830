/*
 * Test helpers. key builds a pressed or released KeyEvent on the canvas and calls each of its key
 * listeners directly, skipping the event queue; tap holds a key for 50 ms; field reads a private
 * field by reflection.
 */
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;

import tt.ttFrame;

// テスト用：キーの押下をキャンバスのキーリスナに渡す、private なフィールドを読む

class hdTestTool {

    static void key(ttFrame frame, int code, boolean down) {
        KeyEvent e = new KeyEvent(frame.canvas, down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener l : frame.canvas.getKeyListeners()) {
            if (down) l.keyPressed(e);
            else l.keyReleased(e);
        }
    }

    static void tap(ttFrame frame, int code) throws Exception {
        key(frame, code, true);
        Thread.sleep(50);
        key(frame, code, false);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on o's own class, not inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
