/*
 * Walks the in-level menus of the running game, with each method continuing from the screen the
 * previous one left. The first method clears the prologue, stocks the bag with items 9 and 13,
 * sets skills and gold, accepts quest 14 and waits for screen state 6. Later methods move through
 * panel pages with the soft keys, fire and the number keys. A potion kept at full health is
 * checked between steps. The last method abandons the quest and waits for town screen 4.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.runner.RunWith;

/**
 * The game menu, the character panel, quick keys and the system menu in a level, inside the game
 * in name order: the prologue, then a quest from the town.
 */
@RunWith(InGame.class)
public class MenusTest {

    public GameCanvas game;

    String lastMessage() {
        // messages holds String arrays; this returns the first line of the newest one.
        return ((String[]) game.battle.messages.lastElement())[0];
    }

    public void a_aQuestOpensBehindTheGameMenuWhoseItemsLeadToThePanel() {
        Play.startNewGame(game);
        Play.winLevel(game);
        game.hud.addItem(9, 2);
        game.hud.addItem(13, 1);
        game.hud.skills = 3;
        game.hud.gold = 20;
        game.battle.acceptQuest((byte) 14);
        Play.waitForScreen(game, 6);
        Play.press(game, Play.DOWN);
        Play.press(game, Play.FIRE);
        assertEquals(8, game.screenState);
        assertEquals(12, game.battle.page);
        assertEquals("skills", 1, game.battle.subPage);
        // With skills set to 3, the skills page must list two lines.
        assertEquals(2, game.battle.panelLines.length);
        // Two right soft presses back out to screen 6; up and fire then pick the entry that
        // resumes play.
        Play.press(game, Play.RIGHT_SOFT);
        Play.press(game, Play.RIGHT_SOFT);
        assertEquals(6, game.screenState);
        Play.press(game, Play.UP);
        Play.press(game, Play.FIRE);
        assertEquals("返回 resumes play", 5, game.screenState);
    }

    public void b_skillsGoOnKeys7And9AndMoveBetweenThem() {
        Play.press(game, Play.RIGHT_SOFT);
        assertEquals(12, game.battle.page);
        Play.press(game, Play.FIRE);
        // The first fire opens the skill's choices and the second puts it on a key.
        Play.press(game, Play.FIRE);
        assertEquals("连射 first, by item id", 1, game.hud.itemSlots[0]);
        Play.press(game, Play.DOWN);
        Play.press(game, Canvas.KEY_NUM9);
        assertEquals(0, game.hud.itemSlots[1]);
        // Key 7 moves skill 0 onto slot 0, and slot 1 falls back to -128.
        Play.press(game, Canvas.KEY_NUM7);
        assertEquals("the occupied slot takes the new skill", 0, game.hud.itemSlots[0]);
        assertEquals("and the other lets it go", -128, game.hud.itemSlots[1]);
    }

    public void c_itemsAreUsedOrPutOnKeys1And3() {
        Play.press(game, Play.RIGHT_SOFT);
        Play.press(game, Play.DOWN);
        Play.press(game, Play.FIRE);
        assertEquals(2, game.battle.subPage);
        Fighter hero = game.hud.player;
        hero.counters[0] = 10;
        // The cursor is set through indexOf rather than by key presses, so the test does not
        // depend on the bag's order.
        game.battle.cursor = (byte) indexOf(9);
        Play.press(game, Play.FIRE);
        Play.press(game, Play.FIRE);
        // 10 plus 30% of the 200 maximum (60) gives 70; one of the two items is used up.
        assertEquals("小还丹: 30% of 200", 70, hero.counters[0]);
        assertEquals(1, game.hud.countOf(9));
        game.battle.cursor = (byte) indexOf(9);
        Play.press(game, Play.FIRE);
        Play.press(game, Play.DOWN);
        Play.press(game, Play.FIRE);
        assertEquals(9, game.hud.itemSlots[2]);
        game.battle.cursor = (byte) indexOf(13);
        Play.press(game, Play.FIRE);
        Play.press(game, Play.FIRE);
        // Item 13 raises the maximum from 200 to 250, recorded as a 50 hpBonus.
        assertEquals("华佗仙丹", 250, hero.scale[0]);
        assertEquals(50, game.hud.hpBonus);
    }

    int indexOf(int item) {
        // Maps a panel row to its bag slot and compares that slot's item id; it gives -1 when the
        // item is absent.
        for (int i = 0; i < game.battle.panelIds.length; i++) {
            if (game.hud.bagItems[game.battle.panelIds[i]] == item) {
                return i;
            }
        }
        return -1;
    }

    public void d_thePanelShowsTheHerosValues() {
        game.battle.openPanelPage(3);
        // Shows the 70/250 left by c; row 5 shows a dash.
        assertEquals(GameConfig.menuLabelTable[6][0] + " 70/250", game.battle.panelLines[0]);
        assertEquals(GameConfig.menuLabelTable[6][5] + " -", game.battle.panelLines[5]);
        Play.press(game, Play.RIGHT_SOFT);
        Play.press(game, Play.RIGHT_SOFT);
        assertEquals(5, game.screenState);
    }

    public void e_key1UsesTheItemOnIt() {
        Fighter hero = game.hud.player;
        Play.press(game, Canvas.KEY_NUM1);
        // Item 9 on key 1 adds 30% of 250 (75), so 70 becomes 145; with no item 9 left, a second
        // press changes nothing.
        assertEquals(145, hero.counters[0]);
        assertEquals(0, game.hud.countOf(9));
        Play.press(game, Canvas.KEY_NUM1);
        assertEquals(145, hero.counters[0]);
    }

    public void f_aPotionAtFullHealthIsKept() {
        Fighter hero = game.hud.player;
        game.hud.addItem(10, 1);
        // At full health, useRecovery still returns a value, but the potion count stays at 1.
        hero.counters[0] = hero.scale[0];
        assertNotNull(game.hud.useRecovery(10, true));
        assertEquals(1, game.hud.countOf(10));
    }

    public void g_theSystemMenuReachesSettingsAndHelpAndResumes() {
        Play.press(game, Play.LEFT_SOFT);
        assertEquals(13, game.battle.page);
        Play.press(game, Play.DOWN);
        Play.press(game, Play.FIRE);
        int volume = game.sound.volume;
        Play.press(game, Play.RIGHT);
        // Right raises the volume by one step on the settings page.
        assertEquals(volume + 1, game.sound.volume);
        Play.press(game, Play.RIGHT_SOFT);
        Play.press(game, Play.DOWN);
        Play.press(game, Play.FIRE);
        // The help page loads five story pages.
        assertEquals(5, game.storyPages.length);
        Play.press(game, Play.RIGHT_SOFT);
        Play.press(game, Play.UP);
        Play.press(game, Play.UP);
        Play.press(game, Play.FIRE);
        assertEquals(5, game.screenState);
    }

    public void h_abandoningTheQuestLeadsBackToTown() {
        // The hero's state is reset before the menu opens; page 4's second entry then abandons the
        // quest, and that message is shown before the town screen appears.
        game.hud.player.changeState((byte) 0, (byte) 0, (byte) 0);
        Play.press(game, Play.RIGHT_SOFT);
        game.battle.openPanelPage(4);
        Play.press(game, Play.DOWN);
        Play.press(game, Play.FIRE);
        assertEquals(5, game.screenState);
        assertEquals(GameConfig.questResultTextTable[1], lastMessage());
        Play.waitForScreen(game, 4);
        assertFalse(game.battle.missionComplete);
    }
}
