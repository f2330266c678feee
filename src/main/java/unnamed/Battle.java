package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
	/**
	 * The level's area, an index of mapNameTable; each has its own scenes (mapEntries).
	 */
	byte area;
	byte mapIndex;
	byte mapType;
	short[][][] mapEntries;
	byte entryOffset;
	boolean changingMap;
	int background;
	Image floorImage;
	byte[] flags;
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
	String[] dialogLines;
	/**
	 * Frames left before the ended quest returns to the town (0: not ended).
	 */
	int endTimer;
	boolean endScriptPlayed;
	/**
	 * Per fighter, whether it saw the hero on the last tick.
	 */
	boolean[] sighted;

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
	String[] scriptLines;
	byte scriptLine;
	String[] shownLine;

	// Messages: a queue of wrapped texts
	Vector messages = new Vector();
	int messageY, messageMargin, messageTicks, messageTimer;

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

	/**
	 * A new game starts on stage resumeMarker with nothing else carried over.
	 */
	void applySaveData() {
		stageIndex = resumeMarker;
		hardMode = false;
		missionComplete = false;
		activeMission = null;
	}

	void saveProgress() {}

	/**
	 * dialogueTreeTable[stage] is {mode, start script, area, end script} for the stages with a
	 * story; the others take their area from shuffleOrderTable.
	 */
	void initLevel() {
		byte[] stage = GameConfig.dialogueTreeTable[stageIndex];
		storyMode = stage.length > 1;
		area = storyMode ? stage[2] : GameConfig.shuffleOrderTable[stageIndex];
		cutscenePlaying = storyMode;
		cutsceneDone = false;
		entryOffset = 0;
		mapType = 0;
	}

	/**
	 * Per scene of the area: row 0 the exits, eight values each {scene, x1, y1, x2, y2, entry x,
	 * entry baseY, facing}, exit 0 being where the level starts; row 1 {width, minY, maxY, red,
	 * green, blue}.
	 */
	void initMapLayers() {
		mapEntries = game.loadShortGrid3("/map/" + area + ".bin", 0);
	}

	void loadMap(byte map) {
		mapIndex = map;
		short[] info = mapEntries[map][1];
		rightX = info[0];
		minY = info[1];
		maxY = info[2];
		background = info[3] << 16 | info[4] << 8 | info[5];
		cameraX = 0;
		cameraY = 0;
	}

	/**
	 * Keeps the player inside the scene just loaded and brings the camera to it.
	 */
	void placePlayer() {
		Fighter player = game.hud.player;
		player.originX = (short) (player.originX > rightX ? rightX : player.originX < 0 ? 0 : player.originX);
		player.baseY = player.baseY > maxY ? maxY : player.baseY < minY ? minY : player.baseY;
		updateCamera();
	}

	void initObjects() {
		flags = new byte[1];
	}

	/**
	 * The quest's goal: every enemy of the area's scenes (row 2 of each, four values an enemy).
	 */
	void initEvents() {
		game.hud.lives = 0;
		for (int i = 0; i < mapEntries.length; i++) {
			game.hud.lives += mapEntries[i][2].length / 4;
		}
		endTimer = 0;
		endScriptPlayed = false;
		if (cutscenePlaying) {
			cutsceneMap = mapIndex;
			loadScript(GameConfig.dialogueTreeTable[stageIndex][1]);
		}
	}

	/**
	 * Line n + 1 of script.idx is "offset;length" of script n in script.txt.
	 */
	private void loadScript(int script) {
		scriptLines = game.readTextLines("/data/script.txt", game.readIntPair("/data/script.idx", 1024, script + 1));
		scriptLine = 0;
		shownLine = game.wrapText(scriptLines[0], 200);
	}

	void loadMapImages() {
		floorImage = game.loadImageFromResource("/map/" + area + ".png");
	}

	void restoreLevel() {
		paused = false;
		frozen = false;
		inMenu = false;
	}

	void startLevel() {
		inputLocked = false;
		game.hud.player.changeState((byte) 0, (byte) 0, (byte) 0);
	}

	void resetTimers() {
		messages.removeAllElements();
		flags = new byte[1];
	}

	void releaseLevel() {
		mapEntries = null;
		floorImage = null;
		scriptLines = null;
	}

	/**
	 * Standing in an exit's box starts the change to the scene it leads to.
	 */
	void checkTriggers() {
		short[] exits = mapEntries[mapIndex][0];
		Fighter player = game.hud.player;
		for (int i = 0; i + 7 < exits.length; i += 8) {
			if (exits[i + 1] < exits[i + 3] && player.originX >= exits[i + 1] && player.originX <= exits[i + 3] && player.baseY >= exits[i + 2] && player.baseY <= exits[i + 4]) {
				entryOffset = (byte) i;
				changingMap = true;
				game.changeState((byte) 5);
				return;
			}
		}
	}

	/**
	 * The camera keeps the player in the middle of the view, within the scene's width.
	 */
	void updateCamera() {
		int x = game.hud.player.originX - (screenWidth >> 1);
		x = x > rightX - screenWidth ? rightX - screenWidth : x;
		cameraX = (short) (x < 0 ? 0 : x);
	}

	/**
	 * Each enemy acts through MonsterAi: update while the hero is within its sight (160 px across,
	 * 60 in depth), updateAi (wandering) otherwise. Then the quest's end: with its enemies all down
	 * the stage's end script plays, if it has one, and 任务完成 counts down to the town.
	 */
	void updateEnemies() {
		HudPanel hud = game.hud;
		if (sighted == null || sighted.length != hud.fighters.length) {
			sighted = new boolean[hud.fighters.length];
		}
		for (int i = 1; i < hud.fighters.length; i++) {
			Fighter foe = hud.fighters[i];
			if (foe.repeatCount == 0 || foe.counters[0] < 1) {
				continue;
			}
			boolean sees = Math.abs(foe.originX - hud.player.originX) < 160 && Math.abs(foe.baseY - hud.player.baseY) < 60;
			// The two AIs number their phases differently: each starts afresh.
			if (sees != sighted[i]) {
				sighted[i] = sees;
				hud.ai.resetState(foe);
			}
			if (sees) {
				hud.ai.update(foe);
			} else {
				hud.ai.updateAi(foe);
			}
		}
		elapsedTicks++;
		if (endTimer > 0) {
			if (--endTimer == 0) {
				game.changeState((byte) 4);
			}
		} else if (hud.lives < 1 && !dialogOpen) {
			byte[] stage = GameConfig.dialogueTreeTable[stageIndex];
			if (stage.length > 3 && !endScriptPlayed) {
				endScriptPlayed = true;
				cutscenePlaying = true;
				loadScript(stage[3]);
			} else {
				missionComplete = true;
				endQuest(0);
			}
		}
	}

	/**
	 * questResultTextTable[result] (0 complete, 1 abandoned, 2 failed), then five seconds to the
	 * town.
	 */
	void endQuest(int result) {
		showMessage(GameConfig.questResultTextTable[result], 0, -1, 60, 25, 20);
		endTimer = 50;
	}

	void updateTrainingCamera() {}

	/**
	 * Called on each tick the hero walks; nothing in the game counts the walk.
	 */
	void tickBattle() {}

	/**
	 * Flag 0 flashes the view white for value frames.
	 */
	void setBattleFlag(byte flag, byte value) {
		flags[flag] = value;
	}

	/**
	 * A fighter's fall: its sound.
	 */
	void playMusic(byte id, short[] args) {
		game.playSound(id);
	}

	boolean inputReady() {
		return true;
	}

	/**
	 * Drawn in world coordinates: the floor band and the exits.
	 */
	void drawMap() {
		int width = floorImage.getWidth();
		for (int x = cameraX - cameraX % width; x < cameraX + screenWidth; x += width) {
			game.drawSprite(floorImage, x, minY - 30, Graphics.TOP | Graphics.LEFT, 0);
		}
		short[] exits = mapEntries[mapIndex][0];
		for (int i = 0; i + 7 < exits.length; i += 8) {
			game.fillRect(0x202020, exits[i + 1], exits[i + 2], exits[i + 3] - exits[i + 1], exits[i + 4] - exits[i + 2]);
		}
		if (flags[0] > 0) {
			flags[0]--;
			game.fillRect(0xffffff, cameraX, cameraY, screenWidth, screenHeight);
		}
	}

	/**
	 * The area's name, and the seconds left before the town once the quest has ended.
	 */
	void drawStatus() {
		game.drawOutlinedText(GameConfig.mapNameTable[area], 232, 4, Graphics.TOP | Graphics.RIGHT, 0xfff9e0, 0x27c437);
		if (endTimer > 0) {
			game.drawOutlinedText("" + (endTimer + 9) / 10, 120, 40, Graphics.TOP | Graphics.HCENTER, 0xfff9e0, 0xd06700);
		}
	}

	/**
	 * Keys 1 and 3 hold items, 7 and 9 skills (HudPanel.itemSlots).
	 */
	void drawShortcuts() {
		String[] keys = { "7", "9", "1", "3" };
		int[] slotX = { 150, 185, 20, 55 };
		for (int i = 0; i < keys.length; i++) {
			game.fillRect(0x404040, slotX[i], 258, 30, 20);
			game.drawOutlinedText(keys[i], slotX[i] + 2, 258, Graphics.TOP | Graphics.LEFT, 0xfff9e0, 0);
			int item = game.hud.itemSlots[i];
			// A skill slot holds the skill's number, itemPriceTable's third column of items 15-23.
			for (int id = 15; i < 2 && item != -128 && id < 24; id++) {
				if (GameConfig.itemPriceTable[id][2] == game.hud.itemSlots[i]) {
					item = id;
				}
			}
			if (item != -128) {
				game.drawOutlinedText(GameConfig.itemNameTable[item].substring(0, 1), slotX[i] + 28, 260, Graphics.TOP | Graphics.RIGHT, 0xffd700, 0);
			}
		}
	}

	void drawSoftKeys(byte kind) {
		game.drawLeftSoftKey(1);
		game.drawRightSoftKey(2);
	}

	/**
	 * 5 or fire moves to the next line; the last one ends the cutscene and play starts.
	 */
	void updateCutscene() {
		if (KeyState.isPressed(262176)) {
			if (++scriptLine < scriptLines.length) {
				shownLine = game.wrapText(scriptLines[scriptLine], 200);
			} else {
				cutsceneDone = true;
				cutscenePlaying = false;
				finishCutscene();
				startLevel();
			}
		}
	}

	void drawCutscene() {
		game.drawPanel(210);
		game.drawStringLines(shownLine, 20, 222, Graphics.TOP | Graphics.LEFT, 0, 4);
		game.drawIconKind(220, 312 + game.frameCounter % 2, Graphics.BOTTOM | Graphics.HCENTER, 1);
	}

	void resumeCutscene() {
		paused = false;
		frozen = false;
	}

	void finishCutscene() {
		scriptLines = null;
		shownLine = null;
	}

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

	/**
	 * Page 18: the purchase page; the right soft key returns to the level. Declining the revive
	 * (stage 2) leaves the hero down and fails the quest.
	 */
	void updatePurchasePage() {
		if (KeyState.isPressed(4100) && game.storage.page > 0) {
			game.storage.page--;
		} else if (KeyState.isPressed(8448) && game.storage.page + game.storage.pageSize < game.storage.lines.length) {
			game.storage.page++;
		} else if (KeyState.isPressed(131072)) {
			page = 0;
			game.screenState = game.previousState;
			if (game.storage.stage == 2) {
				game.hud.player.loopMode = 0;
				endQuest(2);
			}
		}
	}

	void openGameMenu() {}

	void updateGameMenu() {}

	void drawGameMenu() {}

	void openInfoPanel() {}

	void updateInfoPanel() {
		if (page == 18) {
			updatePurchasePage();
		}
	}

	void drawInfoPanel() {
		game.drawBackground(0xfafdce);
		if (page == 18) {
			game.storage.paint();
			game.drawLeftSoftKey(4);
			game.drawRightSoftKey(0);
		}
	}

	/**
	 * An empty skill slot: the help line that says skills are equipped in the character panel.
	 */
	void notifyFull() {
		showMessage(GameConfig.helpTextTable[0][1], 0, -1, 60, 25, 30);
	}

	/**
	 * Queued messages show one after another, each for ticks painted frames, in a box margin px
	 * from the sides with its top at y. kind and x (-1: centred) are the same for every caller.
	 */
	void showMessage(String text, int kind, int x, int y, int margin, int ticks) {
		messages.addElement(game.wrapText(text, screenWidth - 2 * margin - 10));
		messageY = y;
		messageMargin = margin;
		messageTicks = ticks;
		if (messages.size() == 1) {
			messageTimer = ticks;
		}
	}

	void showMessages(String[] texts, int kind, int x, int y, int margin, int ticks) {
		for (int i = 0; i < texts.length; i++) {
			showMessage(texts[i], kind, x, y, margin, ticks);
		}
	}

	void drawMessages() {
		if (messages.isEmpty()) {
			return;
		}
		String[] lines = (String[]) messages.firstElement();
		game.fillRect(0xfdffde, messageMargin, messageY, screenWidth - 2 * messageMargin, lines.length * lineHeight + 10);
		game.graphics.setColor(0x27c437);
		game.graphics.drawRect(messageMargin, messageY, screenWidth - 2 * messageMargin, lines.length * lineHeight + 10);
		game.drawStringLines(lines, screenWidth >> 1, messageY + 5, Graphics.TOP | Graphics.HCENTER, 0, lines.length);
		if (--messageTimer < 1) {
			messages.removeElementAt(0);
			messageTimer = messageTicks;
		}
	}

	/**
	 * Shows lines (wrapped) until 5, fire or a soft key closes it (GameCanvas.updateInput).
	 */
	void openDialog(String[] lines) {
		dialogLines = null;
		for (int i = 0; i < lines.length; i++) {
			String[] wrapped = game.wrapText(lines[i], 200);
			for (int j = 0; j < wrapped.length; j++) {
				dialogLines = game.appendString(dialogLines, wrapped[j]);
			}
		}
		dialogOpen = true;
	}

	void updateDialog() {}

	void drawDialog() {
		game.drawPanel(210);
		game.drawStringLines(dialogLines, 20, 222, Graphics.TOP | Graphics.LEFT, 0, 4);
	}

	void closeDialog() {
		dialogOpen = false;
		dialogPending = false;
	}

	void onPurchaseResult(boolean success) {}
}
