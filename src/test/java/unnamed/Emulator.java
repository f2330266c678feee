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

    static void press(int keyCode) {
        Play.press(canvas(), keyCode);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        new Play() {
            boolean done() {
                return condition.getAsBoolean();
            }
        }.waitFor(what);
    }
}
