package unnamed;

import java.util.Random;

/**
 * The world around the player: the town, the level with its map and camera, cutscenes, menus,
 * dialogs and messages. GameCanvas drives it through its loading steps and screen states.
 */
public class Battle implements GameConfig {

	/**
	 * The town place the player is at and the entrance the player stands at.
	 */
	static class PlaceInfo {
		byte entrance;
	}

	GameCanvas game;
	Random generator = new Random();

	// Level and map
	boolean partyFlag;
	byte resumeMarker;
	int stageIndex;
	byte mapIndex;
	byte mapType;
	/**
	 * Per map, row 0 holds the entry used when the map loads: [5 + entryOffset] x, [6 + entryOffset]
	 * baseY (-1 keeps the current one), [7 + entryOffset] facing.
	 */
	short[][][] mapEntries = new short[10][1][8];
	byte entryOffset;
	boolean changingMap;
	int background;
	short cameraX, cameraY, minY, maxY, rightX;
	int elapsedTicks;
	boolean hardMode;
	boolean storyMode;
	boolean trainingMode;
	byte spawnDelay, moveDelay;
	byte noDamage;
	boolean missionComplete;
	byte[] activeMission;
	boolean dialogPending;

	// Flow and input
	boolean paused;
	boolean frozen;
	boolean inMenu;
	boolean inputLocked;
	boolean dialogOpen;

	// Cutscenes
	boolean cutscenePlaying;
	boolean cutsceneDone;
	byte cutsceneMap;

	// Town and pages
	byte currentPlace;
	PlaceInfo placeInfo = new PlaceInfo();
	byte page;
	byte menuReason;

	// Purchases
	byte itemPackStageId = 9;
	byte[] packItemIds;
	byte staminaPillResult;
	byte innerPowerPillResult;

	public Battle(GameCanvas game) {
		this.game = game;
	}

	/**
	 * 0 to n - 1.
	 */
	int random(int n) {
		return generator.nextInt(n);
	}

	/**
	 * min to max - 1, so randomRange(0, 100) is a roll in percent.
	 */
	int randomRange(int min, int max) {
		return min + generator.nextInt(max - min);
	}

	void initialize() {}

	void applySaveData() {}

	void saveProgress() {}

	void initLevel() {}

	void initMapLayers() {}

	void loadMap(byte map) {}

	void placePlayer() {}

	void initObjects() {}

	void initEvents() {}

	void loadMapImages() {}

	void restoreLevel() {}

	void startLevel() {}

	void resetTimers() {}

	void releaseLevel() {}

	void checkTriggers() {}

	void updateCamera() {}

	void updateEnemies() {}

	void updateTrainingCamera() {}

	void tickBattle() {}

	void setBattleFlag(byte flag, byte value) {}

	void playMusic(byte id, short[] args) {}

	boolean inputReady() {
		return true;
	}

	void drawMap() {}

	void drawStatus() {}

	void drawShortcuts() {}

	void drawSoftKeys(byte kind) {}

	void updateCutscene() {}

	void drawCutscene() {}

	void resumeCutscene() {}

	void finishCutscene() {}

	void loadTown() {}

	void releaseTown() {}

	void drawTown() {}

	void updateTown() {}

	void setMode(byte mode) {}

	void setTownEntry(byte entry) {}

	void enterPlace(byte place, byte entrance) {}

	void setPage(byte page) {
		this.page = page;
	}

	void openGameMenu() {}

	void updateGameMenu() {}

	void drawGameMenu() {}

	void openInfoPanel() {}

	void updateInfoPanel() {}

	void drawInfoPanel() {}

	void notifyFull() {}

	void showMessage(String text, int x, int y, int width, int lineHeight, int ticks) {}

	void showMessages(String[] texts, int x, int y, int width, int lineHeight, int ticks) {}

	void drawMessages() {}

	void updateDialog() {}

	void drawDialog() {}

	void closeDialog() {}

	void onPurchaseResult(boolean success) {}
}
