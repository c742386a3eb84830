/*
 * Checks that ttTool.toString(String, width) pads on the left by display width; two wide
 * characters, 4 columns, in width 5 gain one space.
 */
package tt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ttToolTest {

    // 文字列は右にそろえ、全角は 2 桁と数える。表示幅が桁数を超えるときは文字を落とさない
    @Test
    public void textIsRightAlignedByDisplayWidth() {
        assertEquals(" \u3042\u3044", ttTool.toString("\u3042\u3044", 5));
        assertEquals("\u3042\u3044\u3046", ttTool.toString("\u3042\u3044\u3046", 4));
        assertEquals("a\u3042", ttTool.toString("a\u3042", 2));
    }
}
