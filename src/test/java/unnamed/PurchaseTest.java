/*
 * Exercises the purchase page from a won first level onward, with tests sharing one game in name
 * order. Test a opens the page and checks that an unpaid answer leaves gold and saved progress as
 * they were. Tests b and e reach the page through the quest list and through completing the last
 * story quest. Test c walks the emergency shop's packs, and test d switches SmsSender to answer
 * paid for its own length only. waitForAnswer polls the page's first line until it leaves the text
 * shown while a message is being sent.
 */
package unnamed;

import static org.junit.Assert.*;

import billing.sms.sdk.core.SmsSender;

import org.junit.runner.RunWith;

/**
 * The purchase page on the billing stand-in, inside the game in name order. Only test d makes the
 * stand-in answer paid.
 */
@RunWith(InGame.class)
public class PurchaseTest {

    public GameCanvas game;

    /**
     * Polls through Play.waitFor, every 20 ms for up to 15 s, and fails the test when that time
     * runs out.
     */
    void waitForAnswer() {
        new Play() {
            boolean done() {
                return !game.purchaseScreen.lines[0].equals("破解中...");
            }
        }.waitFor("the answer");
    }

    public void a_anUnpaidAnswerFailsAndChangesNothing() {
        Play.startNewGame(game);
        Play.winLevel(game);
        game.battle.openPurchase((byte) 3);
        assertEquals(game.wrapText("这位英雄，请不要为钱发愁。只要您破解短信，就可以立刻得到10000金币。", 190)[0], game.purchaseScreen.lines[0]);
        // The first 18 bytes of saveState hold progress and flags; they are taken before and after
        // the failed answer and must match.
        byte[] progress = game.purchaseScreen.saveState();
        int gold = game.hud.gold;
        Play.press(game, Play.FIRE);
        assertEquals("破解中...", game.purchaseScreen.lines[0]);
        waitForAnswer();
        assertEquals("破解失败。", game.purchaseScreen.lines[0]);
        assertEquals(gold, game.hud.gold);
        byte[] after = game.purchaseScreen.saveState();
        for (int i = 0; i < 18; i++) {
            assertEquals("progress and flags", progress[i], after[i]);
        }
        Play.press(game, Play.RIGHT_SOFT);
        assertEquals("back where it opened", 4, game.screenState);
        assertEquals(0, game.battle.page);
    }

    public void b_quests_pastTheFirstChapterOpenTheFullVersion() {
        // storyProgress 3 is past the first chapter; quest 3 is expected eight places from the end
        // of the list.
        game.battle.storyProgress = 3;
        game.battle.enterPlace((byte) 4, (byte) 1);
        game.battle.openList(Battle.QUESTS);
        assertEquals(3, game.battle.listIds[game.battle.listIds.length - 8]);
        game.hud.gold = 1000;
        // Accepting quest 21 with 1000 gold opens page 18 at stage 0 without taking any gold.
        game.battle.acceptQuest((byte) 21);
        assertEquals(18, game.battle.page);
        assertEquals(0, game.purchaseScreen.stage);
        assertEquals(1000, game.hud.gold);
        Play.press(game, Play.RIGHT_SOFT);
        assertEquals(4, game.screenState);
    }

    public void c_theEmergencyShopOpensEachPack() {
        // With only 20 gold, accepting quest 14 leads to screen 6, whose shop lists seven packs.
        game.hud.gold = 20;
        game.battle.acceptQuest((byte) 14);
        Play.waitForScreen(game, 6);
        Play.press(game, Play.FIRE);
        assertEquals(7, game.purchaseScreen.itemNames.length);
        Play.press(game, Play.DOWN);
        Play.press(game, Play.FIRE);
        assertEquals(8, game.screenState);
        assertEquals(3, game.purchaseScreen.stage);
        Play.press(game, Play.RIGHT_SOFT);
        assertEquals(6, game.screenState);
        Play.press(game, Play.FIRE);
        Play.press(game, Play.DOWN);
        Play.press(game, Play.FIRE);
        assertEquals(9, game.purchaseScreen.stage);
        assertEquals(1, game.purchaseScreen.itemIndex);
        // The item name may fall on the second-last or third-last line, depending on how the text
        // was wrapped.
        assertTrue(game.purchaseScreen.lines[game.purchaseScreen.lines.length - 2].indexOf(GameConfig.itemNameTable[43]) >= 0
                || game.purchaseScreen.lines[game.purchaseScreen.lines.length - 3].indexOf(GameConfig.itemNameTable[43]) >= 0);
        // Four right soft key presses back out of every level opened above, down to screen 5.
        for (int i = 0; i < 4; i++) {
            Play.press(game, Play.RIGHT_SOFT);
        }
        assertEquals(5, game.screenState);
    }

    public void d_aPaidTwoMessagePurchaseCompletesOnTheSecondAndIsKept() {
        // The finally block turns paid answers off even when an assertion fails, so later tests
        // see unpaid answers again.
        SmsSender.answerPaidForTest(true);
        try {
            game.battle.openPurchase((byte) 0);
            int gold = game.hud.gold;
            Play.press(game, Play.FIRE);
            waitForAnswer();
            // After the first of two messages the page is at state 1 with the flag still clear and
            // stage progress 1; the second sets the flag and adds 5000 gold.
            assertEquals(1, game.purchaseScreen.state);
            assertTrue(game.purchaseScreen.isFlagClear((byte) 0));
            assertEquals(1, game.purchaseScreen.stageProgress[0]);
            Play.press(game, Play.FIRE);
            waitForAnswer();
            assertFalse(game.purchaseScreen.isFlagClear((byte) 0));
            assertEquals(gold + 5000, game.hud.gold);
            assertTrue(game.purchaseScreen.lines[0].startsWith("baoruan.com"));
            // A new screen loaded from settings record 1 shows what survives a restart: the flag
            // is kept, while stageProgress[0] is back at 0.
            SmsPurchaseScreen restarted = new SmsPurchaseScreen(game);
            restarted.loadState(game.settingsStore.readRecord(1));
            assertFalse("the settings record keeps the flag", restarted.isFlagClear((byte) 0));
            assertEquals(0, restarted.stageProgress[0]);
        } finally {
            SmsSender.answerPaidForTest(false);
        }
        Play.press(game, Play.RIGHT_SOFT);
        assertEquals(5, game.screenState);
    }

    public void e_theOtherWorldIsOfferedAfterTheStory() {
        // Puts the town, page 4 and a finished mission 13 in place by hand, so completeQuest runs
        // as it does at the story's end and opens page 18 at stage 1.
        game.screenState = 4;
        game.battle.page = 4;
        game.battle.storyProgress = 13;
        game.battle.activeMission = new byte[] { 13 };
        game.battle.missionComplete = true;
        game.battle.completeQuest();
        assertEquals(18, game.battle.page);
        assertEquals(1, game.purchaseScreen.stage);
    }
}
