/*
 * Checks the fight rules on the prologue's first enemy in the running game. setUp sets every
 * enemy's repeatCount to 0, the chosen foe included, so methods that need the foe to keep acting
 * set it back to 1. Seeds from seedRolling fix the first 0-99 roll each check depends on. The
 * methods run in name order and share state: e reuses the drop that d left in the actors list, and
 * the last method ends the quest and expects exactly one saved record.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.runner.RunWith;

/**
 * The rules the fights rest on, on an enemy taken out of play (repeatCount 0), then a full bag
 * and the hero's fall, inside the game in name order.
 */
@RunWith(InGame.class)
public class FightRulesTest {

    /**
     * InGame sets this to the game's canvas; each method gets a fresh instance, so only this field
     * carries over between methods.
     */
    public GameCanvas game;

    /**
     * Set by setUp to fighters[1]; because every method runs on a new instance, any method that
     * reads foe must call setUp first.
     */
    Fighter foe;

    /** The first seed whose first roll of 0-99 lies in [from, to). */
    static long seedRolling(int from, int to) {
        // Tries seeds 0, 1, 2 and so on, and returns the first whose new Random gives a first
        // nextInt(100) inside [from, to). If from >= to, or the range lies outside 0-99, the loop
        // never ends.
        long seed = 0;
        while (true) {
            int roll = new Random(seed).nextInt(100);
            if (roll >= from && roll < to) {
                return seed;
            }
            seed++;
        }
    }

    void setUp() {
        // Starts a game and presses key 5 twice only when screen state is not already 5, so later
        // methods reuse the level an earlier one reached.
        if (game.screenState != 5) {
            Play.startNewGame(game);
            Play.press(game, Canvas.KEY_NUM5);
            Play.press(game, Canvas.KEY_NUM5);
        }
        for (int i = 1; i < game.hud.fighters.length; i++) {
            game.hud.fighters[i].repeatCount = 0;
        }
        foe = game.hud.fighters[1];
        // The foe stands at x 200 and the hero at x 100 on the same y 230; changeState and
        // resetState clear whatever the previous method left the foe doing.
        foe.setPosition(200, 0, 230);
        foe.changeState((byte) 0, (byte) 0, (byte) 0);
        game.hud.ai.resetState(foe);
        game.hud.player.setPosition(100, 0, 230);
    }

    public void a_monsterAiChoosesItsPhaseByTheRoll() {
        setUp();
        // ai.resetState between checks makes each update take a fresh decision; the seeded roll
        // alone chooses between phase 5 and phase 1.
        game.battle.generator = new Random(seedRolling(30, 40));
        game.hud.ai.update(foe);
        assertEquals("a roll in the wait slice", 5, foe.aiPhase);
        game.hud.ai.resetState(foe);
        game.battle.generator = new Random(seedRolling(0, 30));
        game.hud.ai.update(foe);
        assertEquals("a roll in the attack slice: level 11 has one skill", 1, foe.aiPhase);
        game.hud.ai.resetState(foe);
        foe.changeState((byte) 0, (byte) 0, (byte) 0);
        // With both cooldowns at 5, an attack-slice roll still ends in phase 0.
        foe.skillCooldowns[0] = 5;
        foe.skillCooldowns[1] = 5;
        game.battle.generator = new Random(seedRolling(0, 30));
        game.hud.ai.update(foe);
        assertEquals("a skill cooling down spends the decision", 0, foe.aiPhase);
        foe.changeState((byte) 0, (byte) 0, (byte) 0);
        game.battle.generator = new Random(seedRolling(0, 30));
        // updateAi rather than update, so the walk started here is then timed by the loop below,
        // which makes 31 further calls (t runs from 0 to 30).
        game.hud.ai.updateAi(foe);
        assertEquals("wandering, the roll starts a walk", 1, foe.aiPhase);
        for (int t = 0; t <= 30; t++) {
            game.hud.ai.updateAi(foe);
        }
        assertEquals("which ends after its 30 ticks", 0, foe.aiPhase);
    }

    public void b_damageLosesTheDefenceHalvesOnABlockAndGrowsByHalfOnACrit() {
        setUp();
        // Worked numbers with defence 10 and damage 30: a plain hit takes 20 (100 to 80), a block
        // at aggression 100 halves that to 10 (80 to 70), and a crit grows it by half to 30 (70 to
        // 40).
        foe.defenceCurrent[0] = 10;
        int[] at = { 200, 20, 230 };
        foe.aggression = 0;
        foe.counters[0] = 100;
        foe.onHit(at, (byte) 0, (byte) 0, (short) 30, false, (byte) -1);
        assertEquals(80, foe.counters[0]);
        foe.changeState((byte) 0, (byte) 0, (byte) 0);
        foe.aggression = 100;
        foe.onHit(at, (byte) 0, (byte) 0, (short) 30, false, (byte) -1);
        assertEquals("blocked", 2, foe.hitResult);
        assertEquals(70, foe.counters[0]);
        foe.changeState((byte) 0, (byte) 0, (byte) 0);
        foe.aggression = 0;
        // The only change from the first call is the true flag, which the assertion ties to the
        // crit.
        foe.onHit(at, (byte) 0, (byte) 0, (short) 30, true, (byte) -1);
        assertEquals(40, foe.counters[0]);
    }

    public void c_aDropRollsAgainstItsLevelsTable() {
        setUp();
        game.hud.clearEffects();
        // dropTable[1] = {1, 10, 30, 20, 7, 30}
        game.battle.generator = new Random(seedRolling(10, 20));
        assertTrue(game.hud.canSpawn((byte) 1, (short) 200, (short) 230, (byte) 0));
        assertEquals(30, ((Actor) game.hud.actors.lastElement()).type);
        game.battle.generator = new Random(seedRolling(30, 100));
        assertFalse(game.hud.canSpawn((byte) 1, (short) 200, (short) 230, (byte) 0));
        assertEquals(1, game.hud.actors.size());
        assertFalse("level 0 drops nothing", game.hud.canSpawn((byte) 0, (short) 200, (short) 230, (byte) 0));
    }

    public void d_aFullBagKeepsTheDropAndSaysSo() {
        setUp();
        // Puts item i in each bag slot; adding 2 more of item 3 then makes 3, and item 30 is
        // refused because every slot is taken.
        for (int i = 0; i < game.hud.bagItems.length; i++) {
            assertTrue(game.hud.addItem(i, 1));
        }
        assertTrue("stacks on its own kind", game.hud.addItem(3, 2));
        assertEquals(3, game.hud.bagCounts[3]);
        assertFalse(game.hud.addItem(30, 1));
        game.hud.clearEffects();
        // Drops item 30 at (100, 230) and stands the hero on it, so the game loop itself tries the
        // pick-up and opens screen 8.
        game.hud.spawnDrop(30, 100, 230, 1);
        final Actor drop = (Actor) game.hud.actors.lastElement();
        game.hud.player.setPosition(drop.originX, 0, drop.baseY);
        new Play() {
            boolean done() {
                return game.screenState == 8;
            }
        }.waitFor("the bag-expansion page");
        assertEquals("背包满了", game.hud.player.popups[0].text);
        assertEquals(8, game.purchaseScreen.stage);
        // The refused drop stays in the actors list; e picks it up from there.
        assertTrue(game.hud.actors.contains(drop));
        Play.press(game, Play.RIGHT_SOFT);
        assertEquals(5, game.screenState);
    }

    public void e_aDeclinedFullBagPageComesBackOnlyAtTheNextPickUp() {
        final Actor drop = (Actor) game.hud.actors.lastElement();
        Play.sleep(500);
        assertEquals("the hero on the drop plays on", 5, game.screenState);
        // Stepping 60 px off the drop and back is what reopens the page; standing still for 500 ms
        // before that must leave play on screen 5.
        game.hud.player.setPosition(drop.originX - 60, 0, drop.baseY);
        Play.sleep(300);
        game.hud.player.setPosition(drop.originX, 0, drop.baseY);
        new Play() {
            boolean done() {
                return game.screenState == 8;
            }
        }.waitFor("the page again");
        Play.press(game, Play.RIGHT_SOFT);
        game.hud.initialize();
    }

    public void f_anEnemyFallingOutOfViewFallsToTheEnd() {
        setUp();
        foe.repeatCount = 1;
        // The foe is placed out of view at (460, 290) with 1 point left, so the 30-damage hit
        // fells it there; the level's count drops by one only once its fall ends with repeatCount
        // 0.
        foe.setPosition(460, 0, 290);
        int lives = game.hud.lives;
        foe.counters[0] = 1;
        foe.aggression = 0;
        foe.onHit(new int[] { 460, 20, 290 }, (byte) 0, (byte) 0, (short) 30, false, (byte) -1);
        assertFalse(foe.isOnScreen());
        new Play() {
            boolean done() {
                return foe.repeatCount == 0;
            }
        }.waitFor("the fall out of view");
        assertEquals(lives - 1, game.hud.lives);
    }

    public void f_thePoisonsLastPulseFellsTheFoeAndEndsThePoison() {
        setUp();
        foe.repeatCount = 1;
        foe.counters[0] = 1;
        // One tick of poison is left on bit 1 of buffMask; once the pulse takes the last point,
        // 300 ms later both the timer and the bit must be cleared.
        foe.buffTimers[0] = 1;
        foe.buffMask = 1;
        new Play() {
            boolean done() {
                return foe.counters[0] < 1;
            }
        }.waitFor("the last pulse");
        Play.sleep(300);
        assertEquals(0, foe.buffMask);
        assertEquals(0, foe.buffTimers[0]);
    }

    public void g_theHeroKnockedIntoAnExitDeclinesTheReviveAndTheQuestFails() {
        setUp();
        foe.repeatCount = 1;
        // The blow throws the hero right, into the exit at x 460-480.
        game.hud.player.setPosition(440, 0, 230);
        foe.setPosition(410, 0, 230);
        // The foe faces right at x 410 with the hero at 440, and action 0 at stage 6 starts its
        // blow at once.
        foe.setFacing((byte) 1);
        game.hud.player.counters[0] = 1;
        foe.setAction((byte) 0, (byte) 0);
        foe.stage = 6;
        new Play() {
            boolean done() {
                return game.screenState == 8;
            }
        }.waitFor("the revive offer");
        assertEquals(2, game.purchaseScreen.stage);
        assertEquals(18, game.battle.page);
        // The hero ends up at x 460 or more, inside the exit, yet mapIndex stays 0.
        assertTrue(game.hud.player.originX >= 460);
        assertEquals("no exit takes a fallen hero", 0, game.battle.mapIndex);
        Play.press(game, Play.RIGHT_SOFT);
        assertEquals(5, game.screenState);
        assertEquals(GameConfig.questResultTextTable[2], ((String[]) game.battle.messages.lastElement())[0]);
        // After declining, a further second on screen 5 shows the revive page does not come back.
        Play.sleep(1000);
        assertEquals("offered once", 5, game.screenState);
        new Play() {
            boolean done() {
                return game.screenState == 4 && game.phase == 3;
            }
        }.waitFor("the town");
        assertFalse(game.battle.missionComplete);
        assertEquals("游戏进度已保存。", ((String[]) game.battle.messages.lastElement())[0]);
        // Reaching the town saves the game, leaving one record in the in-memory store.
        assertEquals(1, game.saveStore.getRecordCount());
    }
}
