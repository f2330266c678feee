/*
 * Walks one shared game through the town in a fixed order. Each test starts from the screen, gold,
 * bag and save left by the one before it, so none can run alone. The tests drive the game with key
 * presses through Play and then read the state of game.battle and game.hud.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.runner.RunWith;

/**
 * The town after the prologue, its places, the tavern's quests, saving and continuing, played
 * inside the game in name order.
 */
@RunWith(InGame.class)
public class TownTest {

    /**
     * Never assigned in this class, so the same canvas and its state carry over from one test to
     * the next.
     */
    public GameCanvas game;

    /**
     * Each entry in messages is a String[], and the text to compare is its first element.
     */
    String lastMessage() {
        return ((String[]) game.battle.messages.lastElement())[0];
    }

    public void a_theEndOfThePrologueSavesAndArrivesInTown() {
        Play.startNewGame(game);
        Play.winLevel(game);
        assertEquals(0, game.battle.page);
        assertEquals("游戏进度已保存。", lastMessage());
        assertEquals(1, game.saveStore.getRecordCount());
    }

    /**
     * Starts where the prologue test left the hero. RIGHT moves to place 2, LEFT steps back, and
     * number key 4 steps left once more, wrapping round to place 5.
     */
    public void b_theHeroWalksBetweenThePlacesAndEntersOne() {
        Play.press(game, Play.RIGHT);
        assertEquals(2, game.battle.currentPlace);
        Play.press(game, Play.LEFT);
        Play.press(game, Canvas.KEY_NUM4);
        assertEquals("wraps", 5, game.battle.currentPlace);
        Play.press(game, Play.FIRE);
        assertEquals(5, game.battle.page);
        // UP from the first entry moves the cursor to the last one, which is the back entry of
        // menuLabelTable[4].
        Play.press(game, Play.UP);
        assertEquals("返回", GameConfig.menuLabelTable[4][game.battle.cursor]);
        Play.press(game, Play.FIRE);
        assertEquals(0, game.battle.page);
    }

    public void c_chatShowsTheLinesSpokenThere() {
        game.battle.enterPlace((byte) 2, (byte) 1);
        // Clearing first makes the size check count only the lines that the third entry (two
        // DOWNs) adds.
        game.battle.messages.removeAllElements();
        Play.press(game, Play.DOWN);
        Play.press(game, Play.DOWN);
        Play.press(game, Play.FIRE);
        assertEquals(GameConfig.helpTextTable[1].length, game.battle.messages.size());
        assertTrue(((String[]) game.battle.messages.firstElement())[0].startsWith("［公孙胜］"));
        game.battle.messages.removeAllElements();
    }

    public void d_theTavernOffersTheNextStoryQuestAndTakesItsFee() {
        game.battle.enterPlace((byte) 4, (byte) 1);
        // Gold 10 is below the 20 fee, so the first accept is refused and the screen stays 4. At
        // 100 gold the fee brings it to 80 and quest 14's level loads.
        game.hud.gold = 10;
        Play.press(game, Play.FIRE);
        assertEquals(Battle.QUESTS, game.battle.list);
        assertEquals(0, game.battle.listIds[0]);
        assertEquals("only the next story quest", 8, game.battle.listIds.length);
        Play.press(game, Play.DOWN);
        assertEquals(14, game.battle.listIds[game.battle.cursor]);
        Play.press(game, Play.FIRE);
        assertEquals("refused: the fee is 20", GameConfig.tipTextTable[1], lastMessage());
        assertEquals(4, game.screenState);
        game.hud.gold = 100;
        Play.press(game, Play.FIRE);
        Play.waitForScreen(game, 6);
        assertEquals(80, game.hud.gold);
        assertEquals(14, game.battle.stageIndex);
        assertEquals(GameConfig.questAreaTable[14], game.battle.area);
    }

    public void e_aFinishedQuestPaysItsRewardOnceInTheTavern() {
        // After winning, the first FIRE pays 100 and clears the mission. The second FIRE has no
        // finished mission left, so it opens the quest list instead of paying again.
        Play.press(game, Play.RIGHT_SOFT);
        assertEquals("the game menu's right soft key resumes play", 5, game.screenState);
        Play.winLevel(game);
        assertEquals(4, game.battle.page);
        assertTrue(lastMessage().startsWith("干得漂亮"));
        assertTrue(game.battle.missionComplete);
        int gold = game.hud.gold;
        Play.press(game, Play.FIRE);
        assertEquals("rewardTable[14] = {60, 100}", gold + 100, game.hud.gold);
        assertFalse(game.battle.missionComplete);
        assertNull(game.battle.activeMission);
        Play.press(game, Play.FIRE);
        assertEquals("接受任务 again: the list, no second reward", gold + 100, game.hud.gold);
        assertEquals(Battle.QUESTS, game.battle.list);
    }

    public void f_theSaveReadsBackIntoANewWorld() {
        // Marks the bag, a slot and storyProgress so the reload has values to compare. The reload
        // is checked with a fresh HudPanel and Battle, which read the save during initialize.
        game.hud.addItem(9, 3);
        game.hud.itemSlots[2] = 9;
        game.battle.storyProgress = 2;
        game.battle.saveProgress();
        HudPanel hud = game.hud;
        game.hud = new HudPanel(game);
        game.hud.initialize();
        Battle world = new Battle(game);
        world.initialize();
        assertEquals(hud.gold, game.hud.gold);
        assertArrayEquals(hud.bagItems, game.hud.bagItems);
        assertArrayEquals(hud.bagCounts, game.hud.bagCounts);
        assertArrayEquals(hud.itemSlots, game.hud.itemSlots);
        assertEquals(2, world.storyProgress);
        // Restores the original panel so later tests keep the gold and bag they expect.
        game.hud = hud;
    }

    public void g_theSystemMenuLeadsToTheTitleAndContinueBackToTown() {
        final int gold = game.hud.gold;
        // Resets to the town page with no list open, so that LEFT_SOFT opens the system menu on
        // page 13.
        game.battle.page = 0;
        game.battle.list = 0;
        Play.press(game, Play.LEFT_SOFT);
        assertEquals(13, game.battle.page);
        Play.press(game, Play.UP);
        Play.press(game, Play.FIRE);
        Play.chooseOnTitle(game, (byte) 0);
        Play.waitForScreen(game, 4);
        assertEquals(gold, game.hud.gold);
        assertEquals(2, game.battle.storyProgress);
        // The three items added earlier are expected in either the first or the last bag slot
        // after continuing.
        assertEquals(3, game.hud.bagCounts[game.hud.bagItems.length - 1] + game.hud.bagCounts[0]);
    }
}
