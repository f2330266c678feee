/*
 * Drives a fresh game through its first level as tests that share one GameCanvas and rely on
 * running in name order, each building on the state the one before left. Test a starts a new game
 * and steps through the opening script, and the later tests assume the hero stands in the loaded
 * scene. Most tests call calm first so that only the hero acts. They then either press keys
 * through Play, which sleeps between key down and key up so the game loop sees them, or call
 * Battle and HudPanel methods directly and check the fields those change. Test j only reads the
 * bundled resource files through the canvas loaders.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.runner.RunWith;

/**
 * A new game, played: the prologue level on map 0 and what the hero does there. Runs inside the
 * game, in name order.
 */
@RunWith(InGame.class)
public class PrologueTest {

    /**
     * Never assigned in this class; every test relies on it holding the running canvas before the
     * first one starts.
     */
    public GameCanvas game;

    /** Takes the scene's enemies out of play, so that only the hero acts. */
    void calm() {
        // Index 0 is skipped and keeps its repeatCount, while every later fighter gets zero, which
        // is what this class relies on to stop them acting.
        for (int i = 1; i < game.hud.fighters.length; i++) {
            game.hud.fighters[i].repeatCount = 0;
        }
    }

    /**
     * Stage 49 and the area's name check which level a new game loads, with the hero starting at x
     * 60 and depth 230; the loop checks that the script is still playing before each of two key 5
     * presses.
     */
    public void a_newGameLoadsThePrologueAndItsOpeningScriptPlays() throws InterruptedException {
        Play.startNewGame(game);
        assertEquals(49, game.battle.stageIndex);
        assertEquals("醉仙楼", GameConfig.mapNameTable[game.battle.area]);
        assertTrue(game.battle.cutscenePlaying);
        assertEquals(60, game.hud.player.originX);
        assertEquals(230, game.hud.player.baseY);
        for (int line = 0; line < 2; line++) {
            assertTrue(game.battle.cutscenePlaying);
            Play.press(game, Canvas.KEY_NUM5);
        }
        assertFalse(game.battle.cutscenePlaying);
        assertEquals(5, game.screenState);
        // paintedColourAt paints a 240x320 frame and keeps only the low 24 bits, so this compares
        // the RGB part at (120, 100) against background.
        assertEquals("the scene's backdrop above its floor", game.battle.background, Play.paintedColourAt(game, 120, 100));
    }

    public void b_arrowsAndKeysWalkTheHeroInsideTheBandWithTheCamera() {
        calm();
        Fighter hero = game.hud.player;
        // Twenty frames is about two seconds of holding right, enough to pass x 150, after which
        // the camera follows with the hero 120 pixels in from its left edge.
        Play.hold(game, Play.RIGHT, 20);
        assertTrue(hero.originX > 150);
        assertEquals(hero.originX - 120, game.battle.cameraX);
        // Forty frames of key 8 walk down until the depth can go no further, so baseY must have
        // stopped at maxY.
        Play.hold(game, Canvas.KEY_NUM8, 40);
        assertEquals(game.battle.maxY, hero.baseY);
        Play.hold(game, Canvas.KEY_NUM4, 3);
        assertEquals(-1, hero.layer);
    }

    public void c_fireShootsArrowsThatFlyAndGoPastTheView() {
        calm();
        final Fighter hero = game.hud.player;
        // Putting the camera at 0 and the hero at x 100 facing 1 makes the arrow's start
        // predictable; it must appear at a larger x than the hero.
        game.battle.cameraX = 0;
        hero.setPosition(100, 0, 230);
        hero.setFacing((byte) 1);
        Play.press(game, Play.FIRE);
        // One press must add exactly one actor, so no other actor may be in the list at this
        // point.
        assertEquals(1, game.hud.actors.size());
        final Actor arrow = (Actor) game.hud.actors.elementAt(0);
        assertEquals(1, arrow.layer);
        assertTrue(arrow.originX > hero.originX);
        new Play() {
            boolean done() {
                return game.hud.actors.isEmpty();
            }
        }.waitFor("the arrow to leave");
        // The arrow has been removed only after passing the right edge of the view, cameraX plus
        // screenWidth.
        assertTrue(arrow.originX > game.battle.cameraX + GameConfig.screenWidth);
        Play.hold(game, Canvas.KEY_NUM5, 12);
        assertTrue("holding the key keeps shooting", game.hud.actors.size() > 1);
    }

    public void d_skillSlotsSpendInnerPowerOrRefuse() {
        calm();
        Fighter hero = game.hud.player;
        // Key 7 uses slot 0; skill 1 costs 10 inner power, as the first check after the press
        // shows.
        game.hud.itemSlots[0] = 1; // 连射, two arrows
        game.hud.itemSlots[1] = -128;
        game.hud.clearEffects();
        Play.press(game, Canvas.KEY_NUM7);
        assertEquals(hero.innerPowerBase[0] - 10, hero.innerPowerCurrent[0]);
        // The 300 ms wait gives the skill's second arrow time to appear before the actors are
        // counted.
        Play.sleep(300);
        assertTrue(game.hud.actors.size() >= 2);
        // Nine is one below the cost of 10, so the press must be refused and leave the value as it
        // was.
        hero.innerPowerCurrent[0] = 9;
        Play.press(game, Canvas.KEY_NUM7);
        assertEquals(9, hero.innerPowerCurrent[0]);
        assertEquals("内力不足", hero.popups[0].text);
        Play.press(game, Canvas.KEY_NUM9);
        // Each queued message is a String array; its first two parts joined must equal the help
        // text.
        assertEquals(GameConfig.helpTextTable[0][1], ((String[]) game.battle.messages.firstElement())[0] + ((String[]) game.battle.messages.firstElement())[1]);
    }

    public void e_hudDrawsHealthInnerPowerAndSlots() throws InterruptedException {
        calm();
        Fighter hero = game.hud.player;
        // Health is set to half its scale, so the probe at 41 + 30 falls in the filled part of the
        // bar and 41 + 50 in the empty part.
        hero.counters[0] = (short) (hero.scale[0] / 2);
        hero.innerPowerCurrent[0] = hero.innerPowerBase[0];
        game.hud.itemSlots[2] = 9; // 小还丹 on key 1
        final Image screen = Image.createImage(240, 320);
        // The image's Graphics is put into game.graphics before drawHud and drawShortcuts run, all
        // on the event thread so that no repaint can swap it back halfway.
        Play.drawOnEventThread(game, new Runnable() {
            public void run() {
                game.graphics = screen.getGraphics();
                game.hud.drawHud();
                game.battle.drawShortcuts();
            }
        });
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 41 + 30, 10, 1, 1);
        assertEquals("health filled to half", 0xe06300, pixel[0] & 0xffffff);
        screen.getRGB(pixel, 0, 1, 41 + 50, 10, 1, 1);
        assertEquals("and empty after", 0x303030, pixel[0] & 0xffffff);
        screen.getRGB(pixel, 0, 1, 41 + 79, 28, 1, 1);
        assertEquals("inner power", 0x2060e0, pixel[0] & 0xffffff);
        screen.getRGB(pixel, 0, 1, 150 + 15, 276, 1, 1);
        assertEquals("slot 7", 0x404040, pixel[0] & 0xffffff);
    }

    public void f_walkingIntoAnExitLoadsTheSceneItLeadsTo() {
        calm();
        Fighter hero = game.hud.player;
        assertEquals(0, game.battle.mapIndex);
        // Placing the hero at x 470 and depth 200 walks him into scene 0's exit; the wait also
        // requires the map change to have finished and phase to be back at 3.
        hero.setPosition(470, 0, 200);
        new Play() {
            boolean done() {
                return game.battle.mapIndex == 1 && !game.battle.changingMap && game.phase == 3;
            }
        }.waitFor("scene 1");
        calm();
        // The new scene puts the hero at x 40 with the camera at 0, while the depth he arrived
        // with is kept.
        assertEquals(40, hero.originX);
        assertEquals("the depth is kept", 200, hero.baseY);
        assertEquals(0, game.battle.cameraX);
        assertEquals(5, game.screenState);
    }

    public void g_exitsTriggerOnlyInsideTheirBoxAndExitZeroNever() {
        calm();
        Fighter hero = game.hud.player;
        // Reloads map 0, since test f left the game in scene 1.
        game.battle.loadMap((byte) 0);
        hero.setPosition(60, 0, 230);
        // Neither the start position nor x 455 at depth 200 may start a map change; x 460 at depth
        // 300 must.
        game.battle.checkTriggers();
        hero.setPosition(455, 0, 200);
        game.battle.checkTriggers();
        assertFalse(game.battle.changingMap);
        hero.setPosition(460, 0, 300);
        game.battle.checkTriggers();
        assertTrue(game.battle.changingMap);
        assertEquals(8, game.battle.entryOffset);
        new Play() {
            boolean done() {
                return !game.battle.changingMap && game.phase == 3;
            }
        }.waitFor("scene 1 again");
        calm();
        assertEquals(1, game.battle.mapIndex);
    }

    public void h_aSkillNeedsAtLeastItsCostInInnerPower() {
        calm();
        Fighter hero = game.hud.player;
        // Skill 4 spends all 20 points, leaving 0, so skill 1 can no longer be afforded while shot
        // 0 still can and costs nothing.
        hero.innerPowerCurrent[0] = 20;
        assertTrue(game.hud.canCarry((byte) 4));
        game.hud.useItem((byte) 4);
        assertEquals(0, hero.innerPowerCurrent[0]);
        assertFalse(game.hud.canCarry((byte) 1));
        assertTrue("the plain shot costs nothing", game.hud.canCarry((byte) 0));
        game.hud.useItem((byte) 0);
        assertEquals(0, hero.innerPowerCurrent[0]);
    }

    public void i_theCameraStaysWithinTheScene() {
        calm();
        Fighter hero = game.hud.player;
        // x 10 would put the camera left of the scene, so it is clamped to 0; x 470 clamps it to
        // rightX minus the view width.
        hero.originX = 10;
        game.battle.updateCamera();
        assertEquals(0, game.battle.cameraX);
        hero.originX = 470;
        game.battle.updateCamera();
        assertEquals(game.battle.rightX - GameConfig.screenWidth, game.battle.cameraX);
    }

    public void j_theShippedLevelFilesReadThroughTheLoaders() {
        // Index 0 of the result holds ten sequences and index 1 ten rows of 14 bytes; each row's
        // first byte must pick a non-empty entry of index 2.
        byte[][][][] hero = game.loadByteGrid("/sprite/0s.bin", 0, 3);
        assertEquals("sequences", 10, hero[0].length);
        assertEquals("a plain shot and nine skills", 10, hero[1].length);
        for (int row = 0; row < hero[1].length; row++) {
            assertEquals(14, hero[1][row][0].length);
            assertTrue(hero[2][hero[1][row][0][0]].length > 0);
        }
        for (int area = 0; area < GameConfig.mapNameTable.length; area++) {
            short[][][] scenes = game.loadShortGrid3("/map/" + area + ".bin", 0);
            for (int scene = 0; scene < scenes.length; scene++) {
                // A scene's first row is a list of eight-short exits whose first short must be a
                // scene index within the same area, and its second row holds six values.
                assertEquals(0, scenes[scene][0].length % 8);
                assertEquals(6, scenes[scene][1].length);
                for (int exit = 0; exit < scenes[scene][0].length; exit += 8) {
                    assertTrue(scenes[scene][0][exit] < scenes.length);
                }
            }
        }
        for (int script = 0; script <= 24; script++) {
            // readIntPair reads entry script + 1 from the index file, and readTextLines uses that
            // result to find the lines of scripts 0 to 24 in the text file.
            String[] lines = game.readTextLines("/data/script.txt", game.readIntPair("/data/script.idx", 1024, script + 1));
            assertTrue(lines.length > 0 && lines[0].startsWith("［"));
        }
    }
}
