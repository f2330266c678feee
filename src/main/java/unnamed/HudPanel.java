package unnamed;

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

	public HudPanel(GameCanvas game) {
		this.game = game;
	}

	void initialize() {}

	void initActors(boolean party) {
		player = new Fighter(game);
	}

	void loadActorData() {}

	void loadEnemies() {}

	void releaseEnemies() {}

	void loadEffects() {}

	void loadSprites() {}

	void resetActors() {}

	void clearEffects() {}

	void resetScene() {}

	void updateActors() {}

	void updateCutsceneActors() {}

	void drawActors() {}

	void drawHud() {}

	void drawCombo(short hits, byte timer) {}

	void spawnActor(byte id, int x, int height, int baseY, short lifespan, byte direction, byte team, byte kind) {}

	void addEffect(Fighter owner, byte id, int x, int height, int baseY, short lifespan, byte team, byte kind, byte direction) {}

	boolean checkTrigger(AnimatedSprite source, byte skill) {
		return false;
	}

	byte hitTypeFor(byte[] row) {
		return 0;
	}

	boolean canCarry(byte row) {
		return true;
	}

	void useItem(byte row) {}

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
