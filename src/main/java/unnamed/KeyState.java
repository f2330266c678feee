/*
 * Tracks MIDP keys as static bitmasks. press and release accumulate events in pending fields.
 * latchFrame copies them once per tick into the fields that isPressed, isReleased and wasHeld
 * test.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class KeyState implements GameConfig{

	private static int pressedFrame = 0;
	private static int heldMask = 0;
	private static int releasedFrame = 0;
	private static int prevHeld = 0;
	public static int pressedLast = 0;
	private static int releasedLast = 0;

	public static boolean enabled = true;

	/**
	 * Map MIDP keyCode -> bitmask.
	 */
	private static final int keyToMask(int keyCode) {
		switch (keyCode) {
			//keypad digits, pound and star
			case Canvas.KEY_NUM0: return 1;
			case Canvas.KEY_NUM1: return 2;
			case Canvas.KEY_NUM2: return 4;
			case Canvas.KEY_NUM3: return 8;
			case Canvas.KEY_NUM4: return 16;
			case Canvas.KEY_NUM5: return 32;
			case Canvas.KEY_NUM6: return 64;
			case Canvas.KEY_NUM7: return 128;
			case Canvas.KEY_NUM8: return 256;
			case Canvas.KEY_NUM9: return 512;
			case Canvas.KEY_POUND: return 1024;
			case Canvas.KEY_STAR: return 2048;

			// Canvas.UP=1, LEFT=2, RIGHT=5 and DOWN=6 share masks with the negative codes -1 to
			// -4. Any unlisted code maps to 0 and sets no bit.
			case -1: case 1:  return 4096;
			case -2: case 6:  return 8192;
			case -3: case 2:  return 16384;
			case -4: case 5:  return 32768;
			case -5: case -20: case 20: return 262144;
			case -6: case -21: case 21: return 65536;
			case -7: case -22: case 22: return 131072;
			
			default: return 0;
		}
	}

	
	/**
	 * Clear pending state.
	 */
	public static final void resetPending() {
		pressedFrame = 0; heldMask = 0; releasedFrame = 0;
	}

	/**
	 * Latch pending state to readable state.
	 */
	public static final void latchFrame() {
		// pressedLast gets the keys pressed since the last latch. prevHeld gets the keys still
		// down, because pressedFrame is cleared only by release and is not reset here.
		pressedLast = heldMask; prevHeld = pressedFrame; releasedLast = releasedFrame;
		heldMask = 0; releasedFrame = 0;
	}

	/**
	 * Clear all latched states.
	 */
	public static final void clearLatched() {
		// Unlike resetPending, this leaves heldMask and releasedFrame for the next latch.
		pressedLast = 0; prevHeld = 0; releasedLast = 0; pressedFrame = 0;
	}
	
	public static final boolean isPressed(int mask) {
		return (pressedLast & mask) != 0;
	}

	public static final boolean isReleased(int mask) {
		return (releasedLast & mask) != 0;
	}

	public static final boolean wasHeld(int mask) {
		return (prevHeld & mask) != 0;
	}
	private static int counter=0;
	/**
	 * counter is shared by all masks and is zeroed by any press or release. With ticks=3, calls 1
	 * to 3 return false and later calls report whether the key is held.
	 */
	public static final boolean heldForTicks(int mask, int ticks) {
		if(++counter>ticks) {
			counter = ticks;
			return (prevHeld & mask) != 0;
		}
		return false;
	}

	/**
	 * MIDP keyPressed handler.
	 */
	public static final void press(int keyCode) {
		// While disabled, events are dropped and the pending state is cleared.
		if (!enabled) { resetPending(); return; }
		int m = keyToMask(keyCode);
		heldMask |= m; pressedFrame |= m;
		counter = 0;
	}

	/**
	 * MIDP keyReleased handler.
	 */
	public static final void release(int keyCode) {
		if (!enabled) { resetPending(); return; }
		int m = keyToMask(keyCode);
		// Clearing the key from pressedFrame drops it from wasHeld at the next latch.
		releasedFrame |= m; pressedFrame &= ~m;
		counter = 0;
	}
}
