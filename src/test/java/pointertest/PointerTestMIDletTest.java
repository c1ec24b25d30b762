/*
 * Runs PointerTestMIDlet once in the headless MicroEmulator host, then drives it with synthetic
 * pointer events and checks the painted pixels. Before each test, resume clears the pointer-id
 * system property, pauses and restarts the app, and records the canvas size in the shared w and h.
 * event sets that property when given an id, dispatches the press, drag or release, then calls
 * settle so the assertions see the handled result. screen renders either the live display or a
 * white reference image holding only a count string, and assertPixels and assertCount compare
 * against those renderings.
 */
package pointertest;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

public class PointerTestMIDletTest {
    /**
     * Plain 24-bit RGB with no alpha byte, matching the masked values that screen returns.
     */
    static final int RED = 0xff0000, GREEN = 0xff00, BLUE = 0xff, MAGENTA = 0xff00ff, WHITE = 0xffffff;
    /**
     * Set by resume before every test; screen and the row-major indexing in assertPixels both
     * depend on them.
     */
    static int w, h;

    @BeforeClass
    public static void startHost() throws Exception {
        Headless.main(new String[] {"pointertest.PointerTestMIDlet"});
    }

    @Before
    public void resume() throws Exception {
        // Without this, an id set by an earlier test would still apply to that test's events that
        // pass a null id.
        System.clearProperty("com.nokia.pointer.number");
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        settle();
        // Read only after settle, so the size is taken from the canvas that startApp just made
        // current.
        w = display().getCurrent().getWidth();
        h = display().getCurrent().getHeight();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void settle() throws InterruptedException {
        // callSerially runs the runnable after repaints already pending, so the latch counting
        // down shows earlier events were handled; waiting over ten seconds fails the test.
        CountDownLatch done = new CountDownLatch(1);
        display().getDisplay().callSerially(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static void event(char kind, String id, int x, int y) throws InterruptedException {
        // A null id leaves any earlier id in place, so later unlabelled events in the same test
        // reuse it.
        if (id != null) System.setProperty("com.nokia.pointer.number", id);
        if (kind == 'p') display().pointerPressed(x, y);
        if (kind == 'd') display().pointerDragged(x, y);
        if (kind == 'r') display().pointerReleased(x, y);
        settle();
    }

    /** Paints the display, or with a count, a white screen holding just that count. */
    static int[] screen(String count) {
        Image image = DeviceFactory.getDevice().getDeviceDisplay().createImage(w, h);
        Graphics g = image.getGraphics();
        if (count == null) {
            display().paint(g);
        } else {
            g.setColor(WHITE);
            g.fillRect(0, 0, w, h);
            g.setColor(0);
            g.drawString(count, 10, 10, 0);
        }
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        // Drops the alpha byte, so for example 0xff0000ff becomes 0x0000ff and equals BLUE.
        for (int i = 0; i < rgb.length; i++) rgb[i] &= WHITE;
        return rgb;
    }

    static void assertPixels(int colour, int... xy) {
        int[] rgb = screen(null);
        for (int i = 0; i < xy.length; i += 2) {
            // The pixel is read at index y*w+x, so the point (38,60) is rgb[60*w+38].
            assertEquals("at " + xy[i] + "," + xy[i + 1], colour, rgb[xy[i + 1] * w + xy[i]]);
        }
    }

    static void assertCount(String count) {
        int[] want = screen(count), got = screen(null);
        // Only the first 30 rows are compared, the band where the count is drawn at y=10, so marks
        // lower on the screen do not affect the result.
        for (int i = 0; i < 30 * w; i++) assertEquals(count, want[i], got[i]);
    }

    @Test
    public void startShowsFullScreenWithCountZeroOnly() {
        assertTrue(display().isFullScreenMode());
        assertArrayEquals(screen("0"), screen(null));
    }

    @Test
    public void pressMarksPointAndNewPressClearsOwnTrail() throws Exception {
        event('p', null, 40, 60);
        assertPixels(RED, 38, 60, 40, 58);
        assertCount("1");
        event('d', null, 80, 60);
        event('r', null, 80, 60);
        event('p', null, 40, 100);
        assertPixels(WHITE, 38, 60, 60, 60, 78, 60);
        event('d', null, 40, 140);
        assertPixels(WHITE, 60, 60);
        assertPixels(BLUE, 40, 120);
    }

    @Test
    public void dragKeepsEveryPointPastTheFirstTen() throws Exception {
        event('p', null, 20, 100);
        // Thirteen drags at x = 30, 40, …, 150, all at y=100.
        for (int x = 30; x <= 150; x += 10) event('d', null, x, 100);
        assertPixels(RED, 20, 98);
        for (int x = 25; x < 150; x += 10) assertPixels(BLUE, x, 100);
        for (int x = 30; x < 150; x += 10) assertPixels(MAGENTA, x, 99);
        assertPixels(GREEN, 150, 98);
    }

    @Test
    public void releaseMovesLastPositionAndKeepsTrail() throws Exception {
        event('p', null, 20, 100);
        event('d', null, 40, 100);
        event('d', null, 60, 100);
        // The release is away from the last drag point, and the count must then read 0.
        event('r', null, 60, 150);
        assertCount("0");
        assertPixels(GREEN, 60, 148);
        assertPixels(WHITE, 60, 98);
        assertPixels(BLUE, 30, 100, 50, 100);
    }

    @Test
    public void pointerIdsKeepSeparateSlots() throws Exception {
        event('p', "0", 20, 60);
        event('d', "0", 40, 60);
        event('d', "0", 80, 60);
        event('p', "1", 20, 140);
        event('d', "1", 40, 140);
        event('d', "1", 80, 140);
        assertCount("2");
        assertPixels(RED, 20, 58, 20, 138);
        assertPixels(BLUE, 60, 60, 60, 140);
        event('r', "0", 80, 60);
        event('r', "1", 80, 140);
        event('p', "1", 100, 200);
        assertPixels(WHITE, 20, 58, 60, 140);
        assertPixels(BLUE, 60, 60);
        // A non-numeric id is used here, and the new press must still clear the blue pixel at
        // 60,60 and draw red at 100,28.
        event('p', "x", 100, 30);
        assertPixels(WHITE, 60, 60);
        assertPixels(RED, 100, 28);
    }

    @Test
    public void pauseAndResumeStartWithNewEmptyCanvas() throws Exception {
        Displayable before = display().getCurrent();
        event('p', null, 20, 100);
        event('d', null, 60, 100);
        // Calling resume directly repeats the pause and restart and re-reads w and h.
        resume();
        assertNotSame(before, display().getCurrent());
        assertArrayEquals(screen("0"), screen(null));
    }
}
