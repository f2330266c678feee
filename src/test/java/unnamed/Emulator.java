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

    /** The game with its classes on the test class path. */
    static synchronized GameCanvas canvas() {
        if (canvas == null) {
            canvas = (GameCanvas) start("--appclassloader", "system");
        }
        return canvas;
    }

    /**
     * The game as the README starts it: its classes loaded by MicroEmulator's MIDlet class loader,
     * which is what finds the map and sprite files. Answers that game's canvas.
     */
    static synchronized Object gameInItsOwnLoader() {
        if (gameCanvas == null) {
            gameCanvas = start();
        }
        return gameCanvas;
    }

    private static Object start(String... options) {
        String[] args = new String[options.length + 3];
        args[0] = "--rms";
        args[1] = "memory";
        System.arraycopy(options, 0, args, 2, options.length);
        args[args.length - 1] = "unnamed.QSHMIDlet";
        Headless.main(args);
        waitFor("the game's canvas", () -> MIDletBridge.getCurrentMIDlet() != null
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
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
