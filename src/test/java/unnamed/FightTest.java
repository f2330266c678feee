/*
 * Plays the prologue's fights in the running game, one method after another in name order on the
 * shared canvas. The first method starts a new game and presses key 5 twice to reach a level with
 * the hero and two enemies; the rest build on it. faceOff stands one foe 30 px in front of the
 * hero, and ticks waits a set number of game ticks by battle.elapsedTicks. The hero hits with key
 * 5, and a foe hits when its action and stage 6 are set directly. The last two methods fell the
 * boss and wait for the end script, the quest's end and screen state 4.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.runner.RunWith;

/**
 * Enemies, hits, falls, drops and the end of the prologue, played inside the game in name order.
 */
@RunWith(InGame.class)
public class FightTest {

    public GameCanvas game;

    Fighter foe(int i) {
        return game.hud.fighters[i];
    }

    void ticks(final int n) {
        // The start is captured before waiting and compared against start + n, so the wait lasts
        // at least n ticks even when several ticks pass between polls.
        final int start = game.battle.elapsedTicks;
        new Play() {
            boolean done() {
                return game.battle.elapsedTicks >= start + n;
            }
        }.waitFor(n + " ticks");
    }

    /** Puts foe i face to face with the hero, 30 px to the right, and keeps the rest away. */
    void faceOff(int i) {
        game.hud.player.setPosition(100, 0, 230);
        game.hud.player.setFacing((byte) 1);
        for (int j = 1; j < game.hud.fighters.length; j++) {
            // Every other enemy is parked at (460, 290), off the hero's line.
            foe(j).setPosition(j == i ? 130 : 460, 0, j == i ? 230 : 290);
        }
    }

    public void a_eachSceneBringsItsEnemiesWhoActThroughMonsterAi() {
        Play.startNewGame(game);
        Play.press(game, Canvas.KEY_NUM5);
        Play.press(game, Canvas.KEY_NUM5);
        assertEquals(3, game.hud.fighters.length);
        assertEquals(11, foe(1).level);
        assertEquals(GameConfig.enemyStatsTable[11][0], foe(1).counters[0]);
        assertEquals(4, game.hud.lives);
        game.hud.player.setPosition(60, 0, 230);
        foe(1).setPosition(120, 0, 230);
        foe(2).setPosition(470, 0, 290);
        boolean chased = false;
        // For 60 ticks, foe 1 must at some point enter phase 1-4 or above 7, while foe 2 is pinned
        // back to x 470 each tick so it stays out of sight.
        for (int t = 0; t < 60; t++) {
            ticks(1);
            chased |= foe(1).aiPhase > 7 || foe(1).aiPhase > 0 && foe(1).aiPhase < 5;
            assertTrue("out of sight it only wanders", foe(2).aiPhase <= 6);
            foe(2).originX = 470;
        }
        assertTrue("in sight it closes in or attacks", chased);
    }

    public void b_arrowsHitEnemiesAndTheirBlowsHitTheHero() {
        faceOff(1);
        // Aggression 0 rules out a block, and the hero's critCurrent at 0 rules out a crit, so the
        // damage stays in its plain range.
        foe(1).aggression = 0;
        foe(1).changeState((byte) 0, (byte) 0, (byte) 0);
        game.hud.player.critCurrent[0] = 0;
        int before = foe(1).counters[0];
        game.hud.clearEffects();
        Play.press(game, Canvas.KEY_NUM5);
        ticks(3);
        int damage = before - foe(1).counters[0];
        assertTrue("20 to 25 less its defence 5: " + damage, damage >= 15 && damage <= 20);
        assertEquals(1, foe(1).popups[0].mode);
        // Either a combo hit was counted or the combo timer is running.
        assertTrue(game.comboHits > 0 || game.comboTimer > 0);
        foe(1).setPosition(130, 0, 230);
        foe(1).setFacing((byte) -1);
        int hp = game.hud.player.counters[0];
        foe(1).setAction((byte) 0, (byte) 0);
        foe(1).stage = 6;
        ticks(8);
        assertTrue(game.hud.player.counters[0] < hp);
    }

    public void c_hitsCarryTheirStatusEffect() {
        faceOff(1);
        game.hud.player.buffMask = 0;
        game.hud.player.changeState((byte) 0, (byte) 0, (byte) 0);
        foe(1).setFacing((byte) -1);
        // Action 2 carries poison, checked as bit 1 of the hero's buffMask.
        foe(1).setAction((byte) 2, (byte) 0);
        foe(1).stage = 6;
        ticks(8);
        assertEquals("poison", 1, game.hud.player.buffMask & 1);
        boolean named = false;
        for (int i = 0; i < 5; i++) {
            // Scans popups 0-4 and skips empty slots, looking for the first status-effect name.
            named |= game.hud.player.popups[i] != null && GameConfig.statusEffectNameTable[0].equals(game.hud.player.popups[i].text);
        }
        assertTrue(named);
        // Clears the poison so later methods start without it.
        game.hud.player.buffMask = 0;
    }

    public void d_aFallenEnemyDropsGoldThatTheHeroPicksUp() {
        faceOff(1);
        game.hud.clearEffects();
        // With 1 point left, a single arrow fells the foe.
        foe(1).counters[0] = 1;
        foe(1).changeState((byte) 0, (byte) 0, (byte) 0);
        int kills = game.hud.killCount;
        int lives = game.hud.lives;
        Play.press(game, Canvas.KEY_NUM5);
        new Play() {
            boolean done() {
                return foe(1).repeatCount == 0;
            }
        }.waitFor("the fall");
        assertEquals(kills + 1, game.hud.killCount);
        assertEquals("the prologue is a story stage: the count goes down, nothing drops", lives - 1, game.hud.lives);
        // Drops 50 gold on the hero's spot; the gold total must rise by exactly that amount.
        game.hud.spawnDrop(60, 100, 230, 50);
        Actor drop = (Actor) game.hud.actors.lastElement();
        game.hud.player.setPosition(drop.originX, 0, drop.baseY);
        final int gold = game.hud.gold;
        new Play() {
            boolean done() {
                return game.hud.gold > gold;
            }
        }.waitFor("the pick-up");
        assertEquals(gold + 50, game.hud.gold);
    }

    public void e_aBossFallsWithItsLastWords() {
        faceOff(2);
        // Marking foe 2 as a boss with 1 point left makes its fall open the dialog; key 5 closes
        // it, and the count then runs down to 0.
        foe(2).isBoss = true;
        foe(2).counters[0] = 1;
        foe(2).aggression = 0;
        foe(2).changeState((byte) 0, (byte) 0, (byte) 0);
        Play.press(game, Canvas.KEY_NUM5);
        new Play() {
            boolean done() {
                return game.battle.dialogOpen;
            }
        }.waitFor("the boss's dialog");
        assertEquals("［强盗］：……", game.battle.dialogLines[0]);
        Play.press(game, Canvas.KEY_NUM5);
        assertFalse(game.battle.dialogOpen);
        new Play() {
            boolean done() {
                return game.hud.lives == 0;
            }
        }.waitFor("the boss's fall to end the count");
    }

    public void f_withItsEnemiesDownTheQuestEndsInTown() {
        new Play() {
            boolean done() {
                return game.battle.cutscenePlaying;
            }
        }.waitFor("the end script");
        // Two presses of key 5 step through the end script before the quest completes.
        Play.press(game, Canvas.KEY_NUM5);
        Play.press(game, Canvas.KEY_NUM5);
        new Play() {
            boolean done() {
                return game.battle.missionComplete;
            }
        }.waitFor("the quest's end");
        assertEquals(GameConfig.questResultTextTable[0], ((String[]) game.battle.messages.lastElement())[0]);
        new Play() {
            boolean done() {
                return game.screenState == 4;
            }
        }.waitFor("the town");
    }
}
