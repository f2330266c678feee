/*
 * Walks the title screens with key presses through Emulator, with tests in name order sharing the
 * game state. Test a passes the music prompt, story scroll and title screen to reach main-menu
 * state 8. Every later test begins from that state and returns to it. choose waits for the menu
 * and sets selection directly before pressing fire, and back presses the right soft key and waits
 * for state 8 again.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The title screens as a player goes through them; each test after the first starts and ends on
 * the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleScreensTest {

    /**
     * The same key codes Play uses.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    final GameCanvas game = Emulator.canvas();

    TitleMenu menu() {
        return game.titleMenu;
    }

    void choose(int item) {
        Emulator.waitFor("main menu", () -> game.screenState == 1 && menu().state == 8);
        menu().selection = (byte) item;
        Emulator.press(FIRE);
    }

    void back() {
        Emulator.press(RIGHT_SOFT);
        Emulator.waitFor("main menu", () -> menu().state == 8);
    }

    @Test
    public void a_musicPromptStoryScrollAndTitleLeadToTheMainMenu() {
        Emulator.waitFor("music prompt", () -> game.screenState == 3);
        // Answering the music prompt with the left soft key leaves the volume at 2.
        Emulator.press(LEFT_SOFT);
        Emulator.waitFor("title menu", () -> game.screenState == 1 && menu() != null);
        assertEquals(2, game.sound.volume);
        assertEquals("story scroll", 0, menu().state);
        Emulator.press(Canvas.KEY_NUM0);
        assertEquals("intro animation", 1, menu().state);
        Emulator.waitFor("title with its prompt", () -> menu().state == 2);
        Emulator.press(Canvas.KEY_NUM3);
        assertEquals(8, menu().state);
    }

    @Test
    public void b_mainMenuMovesAndWrapsOverSixItems() {
        // Over six items, LEFT from 0 wraps to 5 and key 6 from 5 wraps to 0; key 6 and then RIGHT
        // reach 2.
        menu().selection = 0;
        Emulator.press(LEFT);
        assertEquals(5, menu().selection);
        Emulator.press(Canvas.KEY_NUM6);
        assertEquals(0, menu().selection);
        Emulator.press(Canvas.KEY_NUM6);
        Emulator.press(RIGHT);
        assertEquals(2, menu().selection);
    }

    @Test
    public void c_settingsChangeTheVolumeWithinZeroToFour() {
        choose(2);
        assertEquals(4, menu().state);
        // From volume 2, three RIGHT presses stop at the cap of 4, and five presses of key 4 stop
        // at 0.
        for (int i = 0; i < 3; i++) {
            Emulator.press(RIGHT);
        }
        assertEquals(4, game.sound.volume);
        for (int i = 0; i < 5; i++) {
            Emulator.press(Canvas.KEY_NUM4);
        }
        assertEquals(0, game.sound.volume);
        Emulator.press(RIGHT);
        assertEquals(1, game.sound.volume);
        back();
    }

    @Test
    public void d_helpPagesScrollAndTurnWithWrap() {
        choose(3);
        assertEquals(5, menu().state);
        assertEquals(5, game.storyPages.length);
        // Over five pages, LEFT from page 0 wraps to 4; key 8 scrolls one line down, UP and key 2
        // cannot go above the top, and key 6 wraps from page 4 to page 0.
        Emulator.press(LEFT);
        assertEquals("wraps to the last page", 4, game.storyIndex);
        Emulator.press(Canvas.KEY_NUM8);
        assertEquals(1, game.storyScroll);
        Emulator.press(UP);
        Emulator.press(Canvas.KEY_NUM2);
        assertEquals("stops at the top", 0, game.storyScroll);
        Emulator.press(Canvas.KEY_NUM6);
        assertEquals("wraps to the first page", 0, game.storyIndex);
        back();
        assertNull(game.storyPages);
    }

    @Test
    public void e_servicePageShowsItsThreeLines() {
        choose(4);
        assertEquals(6, menu().state);
        assertEquals(3, game.storyPages[0].length);
        back();
    }

    @Test
    public void f_exitAsksFirstAndTheRightSoftKeyReturns() {
        choose(5);
        assertEquals(7, menu().state);
        back();
        assertTrue(game.running);
    }

    @Test
    public void g_newGameOverASaveAsksBeforeRestarting() {
        // A record in saveStore makes new game ask first, at state 3; going back leaves the game
        // on screen 1 without restarting it.
        game.saveStore.addRecord(new byte[] { 1 });
        choose(1);
        assertEquals(3, menu().state);
        back();
        assertEquals(1, game.screenState);
    }

    @Test
    public void h_hiddenGamePausesAndResumesOnTheRightSoftKey() {
        // hideNotify pauses to screen 2, where fire changes nothing and the right soft key returns
        // to screen 1.
        game.hideNotify();
        Emulator.waitFor("pause screen", () -> game.screenState == 2);
        Emulator.press(FIRE);
        assertEquals(2, game.screenState);
        Emulator.press(RIGHT_SOFT);
        assertEquals(1, game.screenState);
    }
}
