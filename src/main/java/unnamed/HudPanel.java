package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The fighters, actors and effects of a level, the HUD drawn over them, the bag and its shortcut
 * slots, and the frog contest.
 */
public class HudPanel implements GameConfig {

	GameCanvas game;
	Fighter player;
	Fighter[] fighters;
	/**
	 * The HUD images; HudLabel draws the last two as the crit icon.
	 */
	Image[] images;
	/**
	 * Digit clips into images: 0-9 plain, 10-19 the first frame of a damage number.
	 */
	short[][] clips;
	Image iconImage;
	Image effectImage;
	short[][] effectFrames;
	/**
	 * The 7 and 9 skill slots, then the 1 and 3 item slots; -128 is empty.
	 */
	byte[] itemSlots;
	int killCount;
	int lives;
	int gold;
	byte trainingPhase;
	/**
	 * The effects in play: arrows, sparks, drops.
	 */
	Vector actors = new Vector();
	Image[] effectImages;
	short[][] effectTiles;
	short[][][] effectParts;
	byte[][][] effectSequences;

	public HudPanel(GameCanvas game) {
		this.game = game;
	}

	void initialize() {
		itemSlots = new byte[] { -128, -128, -128, -128 };
	}

	void initActors(boolean party) {
		player = new Fighter(game);
		fighters = new Fighter[] { player };
	}

	/**
	 * The hero: sheet, frames, tiles, its sequences, attack rows and frame commands
	 * (/sprite/0s.bin), its arrows (/sprite/0e*.bin) and the stats of enemyStatsTable[0].
	 */
	void loadActorData() {
		byte[][][][] data = game.loadByteGrid("/sprite/0s.bin", 0, 3);
		player.loadFighter(new Image[] { game.loadImageFromResource("/sprite/0.png") }, (byte) 0, (byte) 0, game.loadShortGrid3("/sprite/0f.bin", 0), data[0], data[1], data[2], (byte) 24, (byte) 48,
				game.loadShortGrid2("/sprite/0t.bin", (short) 0));
		short[][][][] arrows = game.loadShortGrid4("/sprite/0ef.bin");
		player.setAnimationData(game.loadShortGrid2("/sprite/0et.bin", (short) 0), arrows, game.loadByteGrid("/sprite/0es.bin", 0, arrows.length), game.loadByteGrid("/sprite/0ea.bin", 0, arrows.length));
		player.initStats(GameConfig.enemyStatsTable[0]);
		// Walking speeds, across and in depth.
		player.phase = 6;
		player.tick = 3;
	}

	void loadEnemies() {}

	void releaseEnemies() {}

	/**
	 * The sparks and dust that anyone's hits leave, one sequence per effect id.
	 */
	void loadEffects() {
		effectImages = new Image[] { game.loadImageFromResource("/sprite/fx.png") };
		effectTiles = game.loadShortGrid2("/sprite/fxt.bin", (short) 0);
		effectParts = game.loadShortGrid3("/sprite/fxf.bin", 0);
		effectSequences = game.loadByteGrid("/sprite/fxs.bin", 0, 1)[0];
	}

	/**
	 * The digits HudLabel draws (clips 0-9, and 10-19 for a number's first frame), the crit marks
	 * after them in images, the boss mark and the marks of Fighter.showEffect.
	 */
	void loadSprites() {
		images = new Image[] { game.loadImageFromResource("/ui/num.png"), game.loadImageFromResource("/ui/crit0.png"), game.loadImageFromResource("/ui/crit1.png") };
		clips = new short[20][];
		for (int i = 0; i < clips.length; i++) {
			clips[i] = new short[] { 0, (short) (i % 10 * 8), (short) (i / 10 * 12), 8, 12 };
		}
		iconImage = game.loadImageFromResource("/ui/icon.png");
		effectImage = effectImages[0];
		effectFrames = game.loadShortGrid2("/sprite/fxe.bin", (short) 0);
	}

	void resetActors() {
		for (int i = 0; i < fighters.length; i++) {
			fighters[i].visible = true;
			fighters[i].buffMask = 0;
			fighters[i].resetCooldowns();
			fighters[i].changeState((byte) 0, (byte) 0, (byte) 0);
		}
	}

	void clearEffects() {
		actors.removeAllElements();
	}

	void resetScene() {}

	void updateActors() {
		updateCutsceneActors();
	}

	/**
	 * Fighters and effects move on; an effect whose alpha dropped to 0 is gone.
	 */
	void updateCutsceneActors() {
		for (int i = 0; i < fighters.length; i++) {
			fighters[i].updateFighter();
		}
		for (int i = actors.size() - 1; i >= 0; i--) {
			Actor actor = (Actor) actors.elementAt(i);
			actor.update();
			if (actor.alpha == 0) {
				actors.removeElementAt(i);
			}
		}
	}

	/**
	 * In world coordinates: shadows first, then fighters and effects from the back (smaller
	 * baseY) to the front.
	 */
	void drawActors() {
		Vector order = new Vector();
		for (int i = 0; i < fighters.length; i++) {
			fighters[i].drawShadow();
			insertByDepth(order, fighters[i]);
		}
		for (int i = 0; i < actors.size(); i++) {
			insertByDepth(order, (AnimatedSprite) actors.elementAt(i));
		}
		for (int i = 0; i < order.size(); i++) {
			Object sprite = order.elementAt(i);
			if (sprite instanceof Fighter) {
				((Fighter) sprite).drawOverlay();
			} else {
				((Actor) sprite).tick();
			}
		}
	}

	private void insertByDepth(Vector order, AnimatedSprite sprite) {
		int i = order.size();
		while (i > 0 && ((AnimatedSprite) order.elementAt(i - 1)).baseY > sprite.baseY) {
			i--;
		}
		order.insertElementAt(sprite, i);
	}

	/**
	 * The hero's health and inner power, by the labels of menuLabelTable row 6.
	 */
	void drawHud() {
		drawBar(6, GameConfig.menuLabelTable[6][0], player.counters[0], player.scale[0], 0xe06300);
		drawBar(24, GameConfig.menuLabelTable[6][1], player.critCurrent[0], player.critBase[0], 0x2060e0);
	}

	private void drawBar(int y, String label, int value, int max, int color) {
		game.drawOutlinedText(label, 6, y, Graphics.TOP | Graphics.LEFT, 0xfff9e0, 0);
		game.fillRect(0x303030, 40, y + 3, 82, 10);
		game.fillRect(color, 41, y + 4, max > 0 ? 80 * value / max : 0, 8);
		game.drawOutlinedText(value + "/" + max, 126, y, Graphics.TOP | Graphics.LEFT, 0xfff9e0, 0);
	}

	void drawCombo(short hits, byte timer) {
		game.drawOutlinedText(hits + "连击", 232, 40 - timer % 2, Graphics.TOP | Graphics.RIGHT, 0xffd700, 0xd06700);
	}

	/**
	 * An effect of the shared set (loadEffects), playing sequence id where it stands.
	 */
	void spawnActor(byte id, int x, int height, int baseY, short lifespan, byte direction, byte team, byte kind) {
		Actor actor = new Actor(game);
		actor.initFull(effectImages, team, id, (byte) 30, effectParts, effectSequences, null, null, (byte) 12, (byte) 12, id, effectTiles);
		place(actor, x, height, baseY, lifespan, direction, kind);
	}

	/**
	 * One of owner's own effects (Fighter.setAnimationData), moving by its row and hitting for
	 * owner; team goes to animOffset (14 + team).
	 */
	void addEffect(Fighter owner, byte id, int x, int height, int baseY, short lifespan, byte team, byte kind, byte direction) {
		Actor actor = new Actor(game);
		actor.setLevel(owner);
		actor.initFull(owner.images, team, id, (byte) 31, owner.sequenceTable[id], owner.hitBoxes[id], owner.hitData[id], null, (byte) 20, (byte) 4, (byte) 0, owner.offsets);
		place(actor, x, height, baseY, lifespan, direction, kind);
		actor.initStats();
	}

	/**
	 * lifespan is the ticks it lasts (-1: until its rule, kind, ends it; see Actor.update).
	 */
	private void place(Actor actor, int x, int height, int baseY, short lifespan, byte direction, byte kind) {
		actor.setPosition(x, height, baseY);
		actor.layer = direction;
		actor.extent = lifespan;
		actor.mode2 = kind;
		actors.addElement(actor);
	}

	boolean checkTrigger(AnimatedSprite source, byte skill) {
		return false;
	}

	byte hitTypeFor(byte[] row) {
		return 0;
	}

	/**
	 * Row 0 is the plain shot; rows 1-9 are skills 0-8 and cost 10, 20 or 30 inner power by level
	 * (three lines of three levels).
	 */
	boolean canCarry(byte row) {
		return row == 0 || player.critCurrent[0] >= skillCost(row);
	}

	void useItem(byte row) {
		if (row > 0) {
			player.critCurrent[0] -= skillCost(row);
		}
	}

	private short skillCost(byte row) {
		return (short) ((row - 1) / 3 * 10 + 10);
	}

	void notifyFighter(Fighter fighter, byte event) {}

	void enqueue(Fighter fighter) {}

	boolean isFollowed(Fighter fighter) {
		return false;
	}

	byte collectItem() {
		return -1;
	}

	boolean trySpawnDrop(byte level, short x, short baseY, byte slot, byte money) {
		return false;
	}

	boolean canSpawn(byte level, short x, short baseY, byte slot) {
		return false;
	}

	void resetBattleCount() {}

	void showDialog(String[][] lines, byte index, byte kind, int y, int lineHeight, int x, byte facing, byte width) {}

	void showEndScreen(byte level, boolean boss) {}

	void initTraining() {}

	void loadTargets() {}

	void startTraining() {}

	void updateTraining() {}

	void handleTrainingInput() {}

	void drawTargets() {}

	void drawTrainingHud() {}

	void drawTrainingResult() {}

	void releaseTraining() {}
}
