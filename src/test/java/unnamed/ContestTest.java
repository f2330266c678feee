/*
 * Plays one frog-contest round in the running game, with each method continuing from the state the
 * previous one left on the shared canvas. The first method starts a new game and clears the first
 * level. It then enters place 5, takes the second list entry to reach the five-entry difficulty
 * list, confirms the first entry and waits for screen state 7. The middle methods steer the
 * crosshair and the soft-key menu, and call shoot and finishTraining directly with positions,
 * timers and seeded rolls set by hand. The last method lets the round run out and checks that the
 * left soft key leads back to screen state 4 on page 5 and place 5.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.runner.RunWith;

/**
 * The frog contest from the training ground and back, inside the game in name order.
 */
@RunWith(InGame.class)
public class ContestTest {

    /**
     * InGame fills this with the game's canvas before each method, so it must stay public and keep
     * the name game for that reflective set.
     */
    public GameCanvas game;

    public void a_theTrainingGroundOffersFiveDifficultiesAndLoadsTheContest() throws InterruptedException {
        Play.startNewGame(game);
        Play.winLevel(game);
        game.battle.enterPlace((byte) 5, (byte) 1);
        Play.press(game, Play.DOWN);
        Play.press(game, Play.FIRE);
        assertEquals(5, game.battle.listIds.length);
        assertEquals(GameConfig.menuLabelTable[8][0], game.battle.listLines[0]);
        Play.press(game, Play.FIRE);
        Play.waitForScreen(game, 7);
        assertEquals(0, game.hud.trainingPhase);
        assertEquals("the pond's backdrop below its floor", game.battle.background, Play.paintedColourAt(game, 120, 300));
        assertEquals("12 halved", 6, game.battle.spawnDelay);
        assertEquals("8 halved", 4, game.battle.moveDelay);
        Play.sleep(2000);
        boolean frog = false;
        // ORs over every frog timer, so the check passes whichever frog has come up during the two
        // seconds.
        for (int i = 0; i < game.hud.frogTimers.length; i++) {
            frog |= game.hud.frogTimers[i] > 0;
        }
        assertTrue("frogs show", frog);
    }

    public void b_theCrosshairMovesTheViewAndItsShotTakesAFrog() {
        Fighter cross = game.hud.player;
        int x = cross.originX;
        Play.hold(game, Play.RIGHT, 10);
        assertTrue(cross.originX > x);
        assertEquals(cross.originX - 120, game.battle.cameraX);
        cross.setPosition(GameConfig.frogPadTable[0][0], 0, GameConfig.frogPadTable[0][1]);
        // Four move delays, which is 16 with the halved delay of 4, keep frog 0 up when key 5
        // fires.
        game.hud.frogTimers[0] = (byte) (game.battle.moveDelay * 4);
        int hits = cross.hitCount;
        Play.press(game, Canvas.KEY_NUM5);
        assertEquals(hits + 1, cross.hitCount);
        assertEquals(0, game.hud.frogTimers[0]);
    }

    public void c_theSoftKeyMenuResumesOrAbandons() {
        Play.press(game, Play.LEFT_SOFT);
        assertTrue(game.hud.trainingMenu);
        // trainingTicks is read before and after half a second with the menu open, and it must not
        // change.
        int ticks = game.hud.trainingTicks;
        Play.sleep(500);
        assertEquals("paused", ticks, game.hud.trainingTicks);
        Play.press(game, Play.FIRE);
        assertFalse(game.hud.trainingMenu);
        assertEquals(7, game.screenState);
    }

    public void d_aShotTakesFrogsToTheBoxsEdgeAndNoFurther() {
        Fighter cross = game.hud.player;
        game.hud.trainingMenu = true;
        short[] pad = GameConfig.frogPadTable[1];
        // An offset of (+16, -16) from pad 1 is still within the shot's reach and clears the frog;
        // (+17, 0) below is one step further along x and leaves the timer at 16.
        cross.setPosition(pad[0] + 16, 0, pad[1] - 16);
        game.hud.frogTimers[1] = 16;
        cross.sequenceIdx = 2;
        game.hud.shoot();
        assertEquals(0, game.hud.frogTimers[1]);
        cross.setPosition(pad[0] + 17, 0, pad[1]);
        game.hud.frogTimers[1] = 16;
        game.hud.shoot();
        assertEquals(16, game.hud.frogTimers[1]);
        game.hud.trainingMenu = false;
    }

    public void e_theRewardRollsTheDifficultysFrog() {
        Fighter cross = game.hud.player;
        game.hud.trainingMenu = true;
        HudPanel hud = game.hud;
        hud.initialize();
        // Difficulty 2 shoots 黄金蛙 (15): {25, 5, 5, 25, 7, 40, 6, 50}; a roll of 3 is 黄金眼.
        hud.difficulty = 2;
        cross.hitCount = 1;
        // Seeds a first 0-99 roll below 5; the same seed is used again below for difficulty 0, so
        // only the difficulty changes the reward.
        game.battle.generator = new Random(FightRulesTest.seedRolling(0, 5));
        hud.finishTraining();
        assertArrayEquals(new byte[] { 25 }, hud.winnings);
        assertEquals(1, hud.countOf(25));
        // Difficulty 0 shoots 青蛙 (2): {24, 10, 5, 20}; the same roll is 蛙眼.
        hud.difficulty = 0;
        game.battle.generator = new Random(FightRulesTest.seedRolling(0, 5));
        hud.finishTraining();
        assertArrayEquals(new byte[] { 24 }, hud.winnings);
    }

    public void f_theResultLeadsBackToTheTrainingGround() {
        // With the menu closed and trainingTicks at 3, the running loop reaches phase 1, which the
        // wait below needs before the left soft key is pressed.
        game.hud.trainingPhase = 0;
        game.hud.trainingMenu = false;
        game.hud.trainingTicks = 3;
        new Play() {
            boolean done() {
                return game.hud.trainingPhase == 1;
            }
        }.waitFor("the result");
        Play.press(game, Play.LEFT_SOFT);
        Play.waitForScreen(game, 4);
        assertEquals(5, game.battle.page);
        assertEquals(5, game.battle.currentPlace);
    }
}
