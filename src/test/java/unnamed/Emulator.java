package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test run in MicroEmulator's headless host, with records in memory and
 * the game's classes on the test class path, and drives it through the canvas's own key handlers.
 */
final class Emulator {

    private static GameCanvas canvas;

    private static Object gameCanvas;

    static synchronized GameCanvas canvas() {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.QSHMIDlet" });
            waitFor("the game's canvas", () -> MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
            canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        return canvas;
    }

    /**
     * The game as the README starts it: its classes loaded by MicroEmulator's MIDlet class loader,
     * which is what finds the map and sprite files. Answers that game's canvas.
     */
    static synchronized Object gameInItsOwnLoader() {
        if (gameCanvas == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--rms", "memory", "unnamed.QSHMIDlet" });
            waitFor("the game's canvas", () -> MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
            gameCanvas = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        return gameCanvas;
    }

    /** Holds the key for three frames, long enough for the game loop to latch it. */
    static void press(int keyCode) {
        canvas().keyPressed(keyCode);
        sleep(300);
        canvas().keyReleased(keyCode);
        sleep(150);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
