/*
 * Tests KeyState's static latching directly, without the emulator. A key event is held pending
 * until latchFrame makes it visible, and the queries read the latched frame. The constants are the
 * bit masks the queries take.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class KeyStateTest {

    static final int NUM5 = 32, FIRE_OR_5 = 262176;

    @Before
    public void clear() {
        // KeyState is static, so each test re-enables it and clears both the pending and the
        // latched keys left by the previous test.
        KeyState.enabled = true;
        KeyState.resetPending();
        KeyState.clearLatched();
    }

    @Test
    public void aPressIsSeenForOneFrameAndHeldUntilReleased() {
        KeyState.press(Canvas.KEY_NUM5);
        KeyState.latchFrame();
        assertTrue(KeyState.isPressed(NUM5));
        assertTrue(KeyState.wasHeld(FIRE_OR_5));
        KeyState.latchFrame();
        assertFalse(KeyState.isPressed(NUM5));
        assertTrue(KeyState.wasHeld(NUM5));
        KeyState.release(Canvas.KEY_NUM5);
        KeyState.latchFrame();
        assertTrue(KeyState.isReleased(NUM5));
        assertFalse(KeyState.wasHeld(NUM5));
    }

    @Test
    public void keysPressedWhileDisabledAreDropped() {
        KeyState.enabled = false;
        // The -5 press arrives while KeyState is disabled, so the following latch shows neither a
        // press nor a hold.
        KeyState.press(-5);
        KeyState.enabled = true;
        KeyState.latchFrame();
        assertFalse(KeyState.isPressed(FIRE_OR_5));
        assertFalse(KeyState.wasHeld(FIRE_OR_5));
    }

    @Test
    public void heldForTicksAnswersOnlyAfterTheGivenCallsAndRestartsOnAKeyEvent() {
        KeyState.press(Canvas.KEY_NUM5);
        KeyState.latchFrame();
        // With a count of 2, heldForTicks answers false on the first two calls and true from the
        // third; a new key event resets the count.
        assertFalse(KeyState.heldForTicks(NUM5, 2));
        assertFalse(KeyState.heldForTicks(NUM5, 2));
        assertTrue(KeyState.heldForTicks(NUM5, 2));
        assertTrue(KeyState.heldForTicks(NUM5, 2));
        KeyState.press(Canvas.KEY_NUM1);
        assertFalse(KeyState.heldForTicks(NUM5, 2));
    }
}
