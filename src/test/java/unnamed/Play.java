package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Keys and waiting for tests that run inside the game (InGame): no lambdas here.
 */
abstract class Play {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** What is waited for. */
    abstract boolean done();

    static void press(GameCanvas game, int keyCode) {
        hold(game, keyCode, 3);
    }

    /** Holds the key down for about frames frames of the game loop. */
    static void hold(GameCanvas game, int keyCode, int frames) {
        game.keyPressed(keyCode);
        sleep(frames * 100);
        game.keyReleased(keyCode);
        sleep(150);
    }

    void waitFor(String what) {
        long end = System.currentTimeMillis() + 15000;
        while (!done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /**
     * Runs draw on the event thread, which runs it between two repaints, so none can take
     * game.graphics back to the screen halfway; what it throws fails the test.
     */
    static void drawOnEventThread(GameCanvas game, final Runnable draw) throws InterruptedException {
        final Throwable[] thrown = new Throwable[1];
        Runnable call = new Runnable() {
            public synchronized void run() {
                try {
                    draw.run();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
                notify();
            }
        };
        synchronized (call) {
            Display.getDisplay(game.midlet).callSerially(call);
            call.wait(15000);
        }
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    /** Paints the screen in hand into an image (drawOnEventThread) and gives the colour at x, y. */
    static int paintedColourAt(final GameCanvas game, int x, int y) throws InterruptedException {
        final Image screen = Image.createImage(240, 320);
        drawOnEventThread(game, new Runnable() {
            public void run() {
                game.paint(screen.getGraphics());
            }
        });
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xffffff;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** From the music prompt, with music off, through the new game's loading to its level. */
    static void startNewGame(final GameCanvas game) {
        new Play() {
            boolean done() {
                return game.screenState == 3;
            }
        }.waitFor("music prompt");
        press(game, RIGHT_SOFT);
        chooseOnTitle(game, (byte) 1);
        new Play() {
            boolean done() {
                return game.screenState == 5 && game.phase == 3;
            }
        }.waitFor("the level");
    }

    /** Waits for the title menu and picks its item (0 continue, 1 new game). */
    static void chooseOnTitle(final GameCanvas game, byte item) {
        new Play() {
            boolean done() {
                return game.screenState == 1 && game.titleMenu != null;
            }
        }.waitFor("the title menu");
        game.titleMenu.state = 8;
        game.titleMenu.selection = item;
        press(game, FIRE);
    }

    static void waitForScreen(final GameCanvas game, final int screen) {
        new Play() {
            boolean done() {
                return game.screenState == screen && game.phase == 3;
            }
        }.waitFor("screen " + screen);
    }

    /** Ends the level in hand as won (its end script played through) and waits for the town. */
    static void winLevel(final GameCanvas game) {
        game.hud.lives = 0;
        new Play() {
            boolean done() {
                if (game.battle.cutscenePlaying) {
                    press(game, 53);
                }
                return game.screenState == 4 && game.phase == 3;
            }
        }.waitFor("the town");
    }
}
