/*
 * Checks how trace section names are shortened and flattened, and how the Throwers helpers build
 * and throw their exceptions. Robolectric's trace shadow exposes the open section names.
 */
package app.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.apache.tika.exception.TikaConfigException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class TraceAndThrowersTest {
    @Test
    public void longSectionNamesAreCutToOneLine() {
        TraceSections.beginTraceSection("d".repeat(200));
        // A 200-character name becomes 124 characters plus "...", 127 in all, which is Android's
        // limit for trace section names.
        assertEquals("d".repeat(124) + "...", ShadowTrace.getCurrentSections().peekFirst());
        TraceSections.beginTraceSection("dive\nlog");
        // The line break becomes a space, as in CommonUtils.toTraceName.
        assertEquals("dive log", ShadowTrace.getCurrentSections().peekFirst());
    }

    @Test
    public void messagePartsAreJoinedInOrder() {
        try {
            // Parts are joined with no separator added, so the spaces must come from the
            // arguments.
            Throwers.throwIndexOutOfBounds("Index ", 5, " of ", 3);
            fail();
        } catch (IndexOutOfBoundsException e) {
            assertEquals("Index 5 of 3", e.getMessage());
        }
    }

    @Test
    public void configExceptionIsThrownItself() {
        try {
            Throwers.throwConfigException("bad parser");
            fail();
        } catch (Exception e) {
            // assertSame on the class proves the thrown exception is exactly TikaConfigException,
            // not a subclass or a wrapper.
            assertSame(TikaConfigException.class, e.getClass());
            assertEquals("bad parser", e.getMessage());
        }
    }
}
