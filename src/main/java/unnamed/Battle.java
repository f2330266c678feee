package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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
	static final String[] PLACE_NAMES = { "自家", "铁匠铺", "杂货铺", "酒馆", "训练所" };
	Image townImage;
	byte currentPlace;
	PlaceInfo placeInfo = new PlaceInfo();
	/**
	 * 0 the street, 1-5 inside a place, 12 the character panel, 13 the system menu, 18 the
	 * purchase page.
	 */
	byte page;
	byte returnPage;
	byte subPage;
	byte[] panelIds;
	String[] panelLines;
	byte itemSlot;
	byte cursor;
	/**
	 * The list open in a place (0: its menu), its title, and what each line stands for.
	 */
	static final byte QUESTS = 1, BUY = 2, SELL = 3, FORGE = 4, MATERIALS = 5, BAG_TO_BOX = 6, WEAPONS = 7, SKILLS = 8, CONTEST = 9, BOX_TO_BAG = 10;
	byte list;
	String listTitle;
	byte[] listIds;
	String[] listLines;
	/**
	 * How many story quests are done; the next one is the only one offered.
	 */
	int storyProgress;
	boolean saved;
	byte menuReason;

	// Purchases
	byte itemPackStageId = 9;
	/**
	 * The seven bows of the weapon purchase (stage 9), one per itemIndex of SmsPurchaseScreen.
	 */
	byte[] packItemIds = { 39, 43, 47, 51, 54, 57, 58 };
	byte purchaseAnswer;
	/**
	 * In the game menu: 0 its items, 1 the emergency shop's packs, 2 its bows.
	 */
	byte shopList;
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

	/**
	 * Reads the save back, if there is one (saveProgress writes it).
	 */
	void initialize() {
		if (game.saveStore.getRecordCount() == 0) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(game.loadSlot(1)));
			HudPanel hud = game.hud;
			storyProgress = in.readByte();
			hardMode = in.readBoolean();
			hud.gold = in.readInt();
			byte mission = in.readByte();
			activeMission = mission == -1 ? null : new byte[] { mission };
			missionComplete = in.readBoolean();
			hud.growStores(in.readByte() - hud.bagItems.length);
			for (int i = 0; i < hud.bagItems.length; i++) {
				hud.bagItems[i] = in.readByte();
				hud.bagCounts[i] = in.readShort();
			}
			in.read(hud.itemSlots);
			for (int i = 0; i < hud.boxItems.length; i++) {
				hud.boxItems[i] = in.readByte();
				hud.boxCounts[i] = in.readShort();
			}
			hud.weapon = in.readByte();
			hud.skills = in.readShort();
			hud.hpBonus = in.readShort();
			hud.innerBonus = in.readShort();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new game starts on stage resumeMarker with nothing else carried over.
	 */
	void applySaveData() {
		game.hud.initialize();
		storyProgress = 0;
		stageIndex = resumeMarker;
		hardMode = false;
		missionComplete = false;
		activeMission = null;
	}

	/**
	 * Record 1 of the save store: story progress, the other world, gold, the quest in hand, the
	 * bag (its size first), the shortcut slots, the storage box, the weapon, the skills learned and the pills'
	 * bonuses.
	 */
	void saveProgress() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		HudPanel hud = game.hud;
		try {
			out.writeByte(storyProgress);
			out.writeBoolean(hardMode);
			out.writeInt(hud.gold);
			out.writeByte(activeMission == null ? -1 : activeMission[0]);
			out.writeBoolean(missionComplete);
			out.writeByte(hud.bagItems.length);
			for (int i = 0; i < hud.bagItems.length; i++) {
				out.writeByte(hud.bagItems[i]);
				out.writeShort(hud.bagCounts[i]);
			}
			out.write(hud.itemSlots);
			for (int i = 0; i < hud.boxItems.length; i++) {
				out.writeByte(hud.boxItems[i]);
				out.writeShort(hud.boxCounts[i]);
			}
			out.writeByte(hud.weapon);
			out.writeShort(hud.skills);
			out.writeShort(hud.hpBonus);
			out.writeShort(hud.innerBonus);
		} catch (IOException e) {
			e.printStackTrace();
		}
		game.saveSlot(1, bytes.toByteArray());
		saved = true;
	}

	/**
	 * stageModes[stage] is {mode, start script, area, end script} for the stages with a
	 * story; the others take their area from questAreaTable.
	 */
	void initLevel() {
		byte[] stage = GameConfig.stageModes[stageIndex];
		storyMode = stage.length > 1;
		area = storyMode ? stage[2] : GameConfig.questAreaTable[stageIndex];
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
		mapEntries = game.loadShortGrid3(mapType == 6 ? "/map/pond.bin" : "/map/" + area + ".bin", 0);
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
			loadScript(GameConfig.stageModes[stageIndex][1]);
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
		floorImage = game.loadImageFromResource(mapType == 6 ? "/map/pond.png" : "/map/" + area + ".png");
	}

	void restoreLevel() {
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
		messages.removeAllElements();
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
			if (player.counters[0] > 0 && exits[i + 1] < exits[i + 3] && player.originX >= exits[i + 1] && player.originX <= exits[i + 3] && player.baseY >= exits[i + 2] && player.baseY <= exits[i + 4]) {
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
			byte[] stage = GameConfig.stageModes[stageIndex];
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

	/**
	 * The contest's view follows the crosshair across the pond.
	 */
	void updateTrainingCamera() {
		updateCamera();
	}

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

	/**
	 * Kind 0 the two soft keys of a level and of the town's street, kind 1 the contest's menu key.
	 */
	void drawSoftKeys(byte kind) {
		game.drawLeftSoftKey(1);
		if (kind == 0) {
			game.drawRightSoftKey(2);
		}
	}

	/**
	 * 5 or fire moves to the next line; the last one ends the cutscene and play starts.
	 */
	void updateCutscene() {
		if (KeyState.isPressed(keyFire)) {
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

	/**
	 * The script goes on at the line it had reached (initEvents loaded it).
	 */
	void resumeCutscene() {}

	void finishCutscene() {
		scriptLines = null;
		shownLine = null;
	}

	void loadTown() {
		townImage = game.loadImageFromResource("/ui/town.png");
		page = 0;
	}

	void releaseTown() {
		townImage = null;
	}

	/**
	 * The street with the five places (page 0), or the place the hero is in (pages 1-5) with its
	 * row of menuLabelTable or one of its lists, eight lines at a time.
	 */
	void drawTown() {
		if (page == 0) {
			game.drawSprite(townImage, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
			for (int i = 0; i < PLACE_NAMES.length; i++) {
				int x = 12 + i * 45;
				game.fillRect(i + 1 == currentPlace ? 0xffd700 : 0x8a6a3a, x, 120, 36, 60);
				game.drawOutlinedText(PLACE_NAMES[i], x + 18, 184, Graphics.TOP | Graphics.HCENTER, 0xfff9e0, 0);
			}
			game.fillRect(0x2860c8, currentPlace * 45 - 21, 200, 12, 24);
			drawSoftKeys((byte) 0);
		} else {
			game.drawBackground(0xfafdce);
			drawList(list == 0 ? PLACE_NAMES[page - 1] : listTitle, list == 0 ? placeMenu() : listLines, true);
			game.drawShadowText("金币" + game.hud.gold, 120, 282, Graphics.TOP | Graphics.HCENTER);
			game.drawRightSoftKey(0);
		}
		drawMessages();
	}

	/**
	 * The place's row of menuLabelTable; the tavern offers 完成任务 while a finished quest waits.
	 */
	private String[] placeMenu() {
		String[] items = GameConfig.menuLabelTable[page - 1];
		if (page == 4 && missionComplete) {
			items = new String[] { "完成任务", items[1], items[2] };
		}
		return items;
	}

	void updateTown() {
		if (page == 0) {
			if (KeyState.isPressed(keyLeft)) {
				currentPlace = (byte) (currentPlace == 1 ? PLACE_NAMES.length : currentPlace - 1);
			} else if (KeyState.isPressed(keyRight)) {
				currentPlace = (byte) (currentPlace == PLACE_NAMES.length ? 1 : currentPlace + 1);
			} else if (KeyState.isPressed(keyFire)) {
				enterPlace(currentPlace, (byte) 1);
			} else if (KeyState.isPressed(65536) || KeyState.isPressed(131072)) {
				game.previousState = game.screenState;
				game.screenState = 8;
				openInfoPanel();
				setPage((byte) (KeyState.isPressed(65536) ? 13 : 12));
			}
			return;
		}
		int count = list == 0 ? placeMenu().length : listIds.length;
		if (moveCursor(count)) {
			return;
		} else if (KeyState.isPressed(keyLeft | keyRight) && (list == BAG_TO_BOX || list == BOX_TO_BAG)) {
			openList((byte) (BAG_TO_BOX + BOX_TO_BAG - list));
		} else if (KeyState.isPressed(131072)) {
			leavePlace();
		} else if (KeyState.isPressed(keyFire) && count > 0) {
			if (list == 0) {
				choose(placeMenu()[cursor]);
			} else {
				act(listIds[cursor]);
			}
		}
	}

	/**
	 * Up and down (2, 8) move the cursor over count lines and wrap; answers whether it moved.
	 */
	boolean moveCursor(int count) {
		if (count > 0 && KeyState.isPressed(keyUp | keyDown)) {
			cursor = (byte) ((cursor + (KeyState.isPressed(keyUp) ? count - 1 : 1)) % count);
			return true;
		}
		return false;
	}

	/**
	 * A short menu centred from top, 30 px a line, the selected line lit.
	 */
	void drawMenu(String[] items, int selected, int top) {
		for (int i = 0; i < items.length; i++) {
			if (i == selected) {
				game.fillRect(0xd8dd8f, 60, top - 2 + i * 30, 120, lineHeight);
			}
			game.drawShadowText(items[i], 120, top + i * 30, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * A list under its title, eight lines at a time around the cursor (selected false: none lit).
	 */
	private void drawList(String title, String[] items, boolean selected) {
		game.drawShadowText(title, 120, 62, Graphics.TOP | Graphics.HCENTER);
		int first = cursor > 7 ? cursor - 7 : 0;
		for (int i = first; i < items.length && i < first + 8; i++) {
			if (i == cursor && selected) {
				game.fillRect(0xd8dd8f, 24, 88 + (i - first) * lineHeight, 192, lineHeight);
			}
			game.drawShadowText(items[i], 120, 90 + (i - first) * lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * A menu item of a place.
	 */
	private void choose(String item) {
		String[] lists = { "接受任务", "购买", "出售", "锻造", "购买材料", "储物箱", "武器", "学习技能", "射蛙大会" };
		for (byte i = 0; i < lists.length; i++) {
			if (item.equals(lists[i])) {
				cursor = 0;
				openList((byte) (i + 1));
				return;
			}
		}
		if (item.equals("返回")) {
			leavePlace();
		} else if (item.equals("聊天")) {
			showMessages(GameConfig.helpTextTable[page - 1], 0, -1, 60, 25, 40);
		} else if (item.equals("完成任务")) {
			completeQuest();
		} else {
			String[] panel = GameConfig.menuLabelTable[12];
			for (int i = 0; i < 4; i++) {
				if (item.equals(panel[i])) {
					openCharacterPanel(i + 1);
				}
			}
		}
	}

	private void leavePlace() {
		if (list != 0) {
			list = 0;
		} else {
			page = 0;
		}
		cursor = 0;
	}

	/**
	 * Fills listIds and listLines for one of the place's lists: quest numbers, item ids, or bag
	 * and box slots.
	 */
	void openList(byte kind) {
		HudPanel hud = game.hud;
		listIds = new byte[0];
		listLines = new String[0];
		listTitle = kind == QUESTS ? "接受任务" : kind == BOX_TO_BAG ? "储物箱" : kind == BAG_TO_BOX ? "背包" : null;
		list = kind;
		if (kind == QUESTS) {
			// questChapterTable holds the quests by chapter; a chapter opens with its first story
			// quest, and of the story quests (* in questTitleTable) only the next one is offered.
			for (int row = 0; row < GameConfig.questChapterTable.length; row++) {
				boolean open = row == 0;
				for (int i = 0; i < GameConfig.questChapterTable[row].length; i++) {
					open |= GameConfig.questChapterTable[row][i] < 14 && GameConfig.questChapterTable[row][i] <= storyProgress;
				}
				for (int i = 0; open && i < GameConfig.questChapterTable[row].length; i++) {
					byte quest = GameConfig.questChapterTable[row][i];
					if (quest >= 14 || quest == storyProgress) {
						addLine(quest, GameConfig.questTitleTable[quest] + " " + GameConfig.commissionTable[quest]);
					}
				}
			}
		} else if (kind == BUY || kind == MATERIALS || kind == SKILLS) {
			for (byte id = 0; id < 37; id++) {
				boolean potion = id >= 9 && id < 15, skill = id >= 15 && id < 24;
				if (GameConfig.itemPriceTable[id][0] > 0 && (kind == BUY ? potion : kind == SKILLS ? skill : !potion && !skill)) {
					addLine(id, GameConfig.itemNameTable[id] + " " + GameConfig.itemPriceTable[id][0]);
				}
			}
		} else if (kind == CONTEST) {
			for (byte i = 0; i < GameConfig.menuLabelTable[8].length; i++) {
				addLine(i, GameConfig.menuLabelTable[8][i]);
			}
		} else if (kind == FORGE) {
			for (byte id = 37; id < 60; id++) {
				addLine(id, GameConfig.itemNameTable[id]);
			}
		} else {
			byte[] items = kind == BOX_TO_BAG ? hud.boxItems : hud.bagItems;
			short[] counts = kind == BOX_TO_BAG ? hud.boxCounts : hud.bagCounts;
			for (byte i = 0; i < items.length; i++) {
				if (items[i] != -1 && (kind != SELL || GameConfig.itemPriceTable[items[i]][1] > 0) && (kind != WEAPONS || items[i] >= 37)) {
					addLine(i, GameConfig.itemNameTable[items[i]] + "x" + counts[i] + (kind == SELL ? " " + GameConfig.itemPriceTable[items[i]][1] : items[i] == hud.weapon ? " *" : ""));
				}
			}
		}
		if (listTitle == null) {
			listTitle = PLACE_NAMES[page - 1];
		}
		cursor = (byte) (cursor < listIds.length ? cursor : listIds.length == 0 ? 0 : listIds.length - 1);
	}

	private void addLine(byte id, String line) {
		listIds = append(listIds, id);
		listLines = game.appendString(listLines, line);
	}

	/**
	 * Grows by one, as GameCanvas.appendString does for strings.
	 */
	static byte[] append(byte[] ids, byte id) {
		byte[] grown = new byte[ids.length + 1];
		System.arraycopy(ids, 0, grown, 0, ids.length);
		grown[ids.length] = id;
		return grown;
	}

	/**
	 * Choosing a line of the open list; the list is read again after it.
	 */
	private void act(byte id) {
		HudPanel hud = game.hud;
		String refusal = null;
		if (list == QUESTS) {
			acceptQuest(id);
			return;
		} else if (list == BUY || list == MATERIALS) {
			refusal = hud.gold < GameConfig.itemPriceTable[id][0] ? GameConfig.tipTextTable[1] : !hud.addItem(id, 1) ? "背包满了" : null;
			if (refusal == null) {
				hud.gold -= GameConfig.itemPriceTable[id][0];
			}
		} else if (list == SELL) {
			hud.gold += GameConfig.itemPriceTable[hud.bagItems[id]][1];
			hud.removeItem(hud.bagItems[id], 1);
			if (hud.countOf(hud.weapon) == 0) {
				hud.weapon = -1;
			}
		} else if (list == BAG_TO_BOX) {
			refusal = hud.move(hud.bagItems, hud.bagCounts, id, hud.boxItems, hud.boxCounts) ? null : "储物箱满了";
		} else if (list == BOX_TO_BAG) {
			refusal = hud.move(hud.boxItems, hud.boxCounts, id, hud.bagItems, hud.bagCounts) ? null : "背包满了";
		} else if (list == WEAPONS) {
			hud.weapon = hud.bagItems[id];
		} else if (list == FORGE) {
			refusal = hud.forge(id);
		} else if (list == SKILLS) {
			refusal = hud.learn(id);
		} else if (list == CONTEST) {
			hud.difficulty = id;
			list = 0;
			game.changeState((byte) 7);
			return;
		}
		if (refusal != null) {
			showMessage(refusal, 0, -1, 60, 25, 30);
		}
		openList(list);
	}

	/**
	 * The commission fee (委托金, commissionTable) comes off the gold; then the quest's level loads.
	 */
	void acceptQuest(byte quest) {
		// Past the first chapter (questChapterTable row 0) the quests need the full version.
		boolean firstChapter = false;
		for (int i = 0; i < GameConfig.questChapterTable[0].length; i++) {
			firstChapter |= GameConfig.questChapterTable[0][i] == quest;
		}
		if (!firstChapter && game.purchaseScreen.isFlagClear((byte) 0)) {
			openPurchase((byte) 0);
			return;
		}
		if (game.hud.gold < GameConfig.commissionTable[quest]) {
			showMessage(GameConfig.tipTextTable[1], 0, -1, 60, 25, 30);
			return;
		}
		game.hud.gold -= GameConfig.commissionTable[quest];
		stageIndex = quest;
		activeMission = new byte[] { quest };
		missionComplete = false;
		list = 0;
		game.changeState((byte) 5);
	}

	/**
	 * Pays a finished quest's reward once: the (item, count) pairs of rewardTable, or of
	 * hardRewardTable in the other world; item 60 is gold. A story quest moves the story on.
	 */
	void completeQuest() {
		byte quest = activeMission[0];
		short[] reward = hardMode ? GameConfig.hardRewardTable[quest] : GameConfig.rewardTable[quest];
		String[] lines = new String[0];
		for (int i = 0; i + 1 < reward.length; i += 2) {
			if (reward[i] == 60) {
				game.hud.gold += reward[i + 1];
				lines = game.appendString(lines, "金币" + reward[i + 1]);
			} else if (game.hud.addItem(reward[i], reward[i + 1])) {
				lines = game.appendString(lines, GameConfig.itemNameTable[reward[i]] + "x" + reward[i + 1]);
			}
		}
		if (quest == storyProgress) {
			storyProgress++;
		}
		missionComplete = false;
		activeMission = null;
		cursor = 0;
		saveProgress();
		showMessages(game.appendString(lines, "游戏进度已保存。"), 0, -1, 60, 25, 30);
		// After the last story quest, the other world is offered.
		if (storyProgress == 14 && game.purchaseScreen.isFlagClear((byte) 1)) {
			openPurchase((byte) 1);
		}
	}

	/**
	 * 1 on arrival (saying so when the game was just saved), 14 after the town reloads, 13 for the
	 * frog contest.
	 */
	void setMode(byte mode) {
		if (mode == 1) {
			currentPlace = 1;
			page = 0;
			if (saved) {
				showMessage("游戏进度已保存。", 0, -1, 60, 25, 30);
			}
		}
		saved = false;
	}

	void setTownEntry(byte entry) {
		placeInfo.entrance = entry;
	}

	void enterPlace(byte place, byte entrance) {
		currentPlace = place;
		placeInfo.entrance = entrance;
		page = place;
		cursor = 0;
		list = 0;
	}

	void setPage(byte page) {
		this.page = page;
		if (page == 12) {
			openPanelPage(0);
		}
	}

	/**
	 * Opens the purchase page (18) on stage over the screen in hand.
	 */
	void openPurchase(byte stage) {
		game.previousState = game.screenState;
		game.screenState = 8;
		openInfoPanel();
		setPage((byte) 18);
		game.purchaseScreen.setStage(stage);
	}

	/**
	 * Page 18, the purchase page (SmsPurchaseScreen): up and down page through the text; 5, fire
	 * or the left soft key sends a message through the billing service (破解中...), whose answer
	 * comes back through onPurchaseResult, or fails once the wait (isFinished) runs out; after an
	 * answer they close the page like the right soft key. Closing returns to where it opened;
	 * declining the revive (stage 2) leaves the hero down and fails the quest.
	 */
	void updatePurchasePage() {
		SmsPurchaseScreen sms = game.purchaseScreen;
		if (purchaseAnswer != 0) {
			boolean paid = purchaseAnswer == 1;
			purchaseAnswer = 0;
			purchaseAnswered(paid);
		} else if (sms.state == 2) {
			if (++sms.timer > 25 || sms.isFinished()) {
				sms.state = 4;
				sms.showResult((byte) 4);
			}
		} else if (KeyState.isPressed(keyUp) && sms.page > 0) {
			sms.page--;
		} else if (KeyState.isPressed(keyDown) && sms.page + sms.pageSize < sms.lines.length) {
			sms.page++;
		} else if (KeyState.isPressed(keyFire | 65536) && sms.state < 2) {
			sms.state = 2;
			sms.timer = sms.timerLimit;
			purchaseAnswer = 0;
			sms.showResult((byte) 2);
			sms.sendUnlockSms(sms.getCost());
		} else if (KeyState.isPressed(131072) || KeyState.isPressed(keyFire | 65536) && sms.state > 2) {
			closeInfoPanel();
			if (sms.stage == 2 && game.hud.player.counters[0] < 1) {
				game.hud.player.loopMode = 0;
				endQuest(2);
			}
		}
	}

	/**
	 * The billing service's answer (SmsPurchaseScreen.onSmsResult, on the service's thread): kept
	 * for the game loop, which acts on it in updatePurchasePage.
	 */
	void onPurchaseResult(boolean success) {
		purchaseAnswer = (byte) (success ? 1 : 2);
	}

	/**
	 * Unpaid: 破解失败。 and nothing changes. Paid: one more message counted; once the purchase has
	 * all it needs (advanceProgress), its flag (stages 0 and 1), its reward, and the thanks of
	 * getBonusText. The settings record keeps the progress and flags.
	 */
	void purchaseAnswered(boolean paid) {
		SmsPurchaseScreen sms = game.purchaseScreen;
		HudPanel hud = game.hud;
		if (!paid) {
			sms.state = 4;
			sms.showResult((byte) 4);
			return;
		}
		if (!sms.advanceProgress()) {
			sms.state = 1;
			sms.showResult((byte) 1);
			game.saveSettings();
			return;
		}
		switch (sms.stage) {
			case 0:
				sms.setFlag((byte) 0);
				hud.gold += 5000;
				break;
			case 1:
				sms.setFlag((byte) 1);
				hardMode = true;
				break;
			case 2:
				// Revived where the hero fell, with 华佗仙丹 and 千年老参 used at once, or 1000 gold
				// each once base health or inner power has reached 999.
				staminaPillResult = (byte) (hud.heroStats()[0] + 50 > 999 ? 1 : 0);
				innerPowerPillResult = (byte) (hud.heroStats()[4] + 50 > 999 ? 1 : 0);
				hud.hpBonus += staminaPillResult == 0 ? 50 : 0;
				hud.innerBonus += innerPowerPillResult == 0 ? 50 : 0;
				hud.gold += (staminaPillResult + innerPowerPillResult) * 1000;
				Fighter hero = hud.player;
				hero.initStats(hud.heroStats());
				hero.visible = true;
				hero.changeState((byte) 0, (byte) 0, (byte) 0);
				break;
			case 3:
				hud.gold += 10000;
				break;
			case 4:
				hud.gold += 100000;
				break;
			case 8:
				hud.growStores(10);
				break;
			default:
				// 5-7: four of 青龙宝珠, 红莲水晶 or 玄武神符; 9: the weapon chosen.
				hud.addItem(sms.stage == itemPackStageId ? packItemIds[sms.itemIndex] : 29 + sms.stage, sms.stage == itemPackStageId ? 1 : 4);
		}
		sms.state = 3;
		sms.showResult((byte) 3);
		game.saveSettings();
		saveProgress();
	}

	/**
	 * The in-level game menu (screen 6), menuLabelTable row 9, over the paused level.
	 */
	void openGameMenu() {
		cursor = 0;
		shopList = 0;
		inMenu = true;
	}

	void updateGameMenu() {
		String[] items = gameMenuItems();
		if (shopList != 0) {
			updateShop(items);
		} else if (moveCursor(items.length)) {
			return;
		} else if (KeyState.isPressed(131072) || KeyState.isPressed(keyFire) && cursor == items.length - 1) {
			inMenu = false;
			game.screenState = 5;
		} else if (KeyState.isPressed(keyFire) && cursor > 0) {
			openCharacterPanel(cursor);
		} else if (KeyState.isPressed(keyFire)) {
			shopList = 1;
		}
	}

	/**
	 * 紧急商店: the packs of SmsPurchaseScreen.itemNames, each opening its purchase stage (3-8);
	 * the first, 购买武器, lists the bows of packItemIds for stage 9.
	 */
	private void updateShop(String[] items) {
		if (moveCursor(items.length)) {
			return;
		} else if (KeyState.isPressed(131072)) {
			shopList--;
			cursor = 0;
		} else if (KeyState.isPressed(keyFire)) {
			if (shopList == 1 && cursor == 0) {
				shopList = 2;
			} else {
				game.purchaseScreen.itemIndex = cursor;
				openPurchase(shopList == 2 ? itemPackStageId : (byte) (cursor + 2));
			}
		}
	}

	/**
	 * The game menu's lines: its items (menuLabelTable row 9), the emergency shop's packs, or the
	 * bows of packItemIds.
	 */
	private String[] gameMenuItems() {
		if (shopList == 0) {
			return GameConfig.menuLabelTable[9];
		} else if (shopList == 1) {
			return game.purchaseScreen.itemNames;
		}
		String[] names = new String[packItemIds.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = GameConfig.itemNameTable[packItemIds[i]];
		}
		return names;
	}

	/**
	 * The character panel (page 12) over the screen in hand, on one of its pages: 1 skills, 2
	 * items, 3 status, 4 quest (0 its menu, menuLabelTable row 12).
	 */
	void openCharacterPanel(int panelPage) {
		game.previousState = game.screenState;
		game.screenState = 8;
		openInfoPanel();
		setPage((byte) 12);
		openPanelPage(panelPage);
	}

	void drawGameMenu() {
		game.drawBackground(0xfafdce);
		String[] items = gameMenuItems();
		// The packs stand higher, so that the two lines of their reward fit under them.
		int top = shopList == 1 ? 56 : 80;
		drawMenu(items, cursor, top);
		game.drawRightSoftKey(0);
		if (shopList == 1) {
			// What the highlighted pack gives (stages 3-9; 购买武器 is stage 9).
			String[] reward = game.wrapText(game.purchaseScreen.getRewardText((byte) (cursor == 0 ? itemPackStageId : cursor + 2)), 190);
			game.drawStringLines(reward, 25, top + items.length * 30, Graphics.TOP | Graphics.LEFT, 0, reward.length);
		}
	}

	/**
	 * Keeps the page under the panel for closeInfoPanel.
	 */
	void openInfoPanel() {
		returnPage = page;
		cursor = 0;
		subPage = 0;
	}

	void closeInfoPanel() {
		game.screenState = game.previousState;
		page = returnPage;
		cursor = 0;
	}

	/**
	 * Page 13, menuLabelTable row 10: back to play, the settings, the help pages, or the title
	 * menu. The right soft key leaves the settings and help, and from the menu returns to play.
	 */
	void updateSystemMenu() {
		if (subPage == 1) {
			game.handleSettingsInput();
		} else if (subPage == 2) {
			game.handleStoryInput();
		} else if (moveCursor(GameConfig.menuLabelTable[10].length)) {
			return;
		} else if (KeyState.isPressed(keyFire | 65536)) {
			if (cursor == 0) {
				closeInfoPanel();
			} else if (cursor == 3) {
				game.changeState((byte) 1);
			} else {
				subPage = cursor;
				if (cursor == 2) {
					game.initStoryText();
				}
			}
			return;
		}
		if (KeyState.isPressed(131072)) {
			if (subPage == 0) {
				closeInfoPanel();
			}
			subPage = 0;
		}
	}

	void drawSystemMenu() {
		if (subPage == 1) {
			game.drawSettings();
		} else if (subPage == 2) {
			game.drawStoryPage();
		} else {
			drawMenu(GameConfig.menuLabelTable[10], cursor, 110);
			game.drawLeftSoftKey(4);
			game.drawRightSoftKey(0);
		}
	}

	void updateInfoPanel() {
		if (page == 18) {
			updatePurchasePage();
		} else if (page == 13) {
			updateSystemMenu();
		} else if (page == 12) {
			updateCharacterPanel();
		}
	}

	/**
	 * Fills the panel page's lines: the learned skills with the slot (7 or 9) holding each, the
	 * bag, the hero's values by menuLabelTable row 6, or the quest in hand with row 7.
	 */
	void openPanelPage(int panelPage) {
		HudPanel hud = game.hud;
		subPage = (byte) panelPage;
		cursor = 0;
		panelIds = new byte[0];
		panelLines = new String[0];
		if (panelPage == 0) {
			panelLines = GameConfig.menuLabelTable[12];
		} else if (panelPage == 1) {
			for (byte id = 15; id < 24; id++) {
				byte skill = (byte) GameConfig.itemPriceTable[id][2];
				if ((hud.skills & 1 << skill) != 0) {
					addPanelLine(skill, GameConfig.itemNameTable[id] + (hud.itemSlots[0] == skill ? " 7" : hud.itemSlots[1] == skill ? " 9" : ""));
				}
			}
		} else if (panelPage == 2) {
			for (byte i = 0; i < hud.bagItems.length; i++) {
				if (hud.bagItems[i] != -1) {
					addPanelLine(i, GameConfig.itemNameTable[hud.bagItems[i]] + "x" + hud.bagCounts[i]);
				}
			}
		} else if (panelPage == 3) {
			short[] stats = hud.heroStats();
			boolean inLevel = hud.player != null && game.previousState != 4;
			String[] labels = GameConfig.menuLabelTable[6];
			panelLines = new String[] { labels[0] + " " + (inLevel ? hud.player.counters[0] + "/" : "") + stats[0], labels[1] + " " + (inLevel ? hud.player.innerPowerCurrent[0] + "/" : "") + stats[4],
					labels[2] + " " + stats[3] + "%", labels[3] + " " + stats[2], labels[4] + " " + stats[1], labels[5] + " " + (hud.weapon == -1 ? "-" : GameConfig.itemNameTable[hud.weapon]) };
		} else if (panelPage == 4) {
			panelLines = GameConfig.menuLabelTable[7];
		} else {
			panelLines = GameConfig.menuLabelTable[5];
		}
	}

	private void addPanelLine(byte id, String line) {
		panelIds = append(panelIds, id);
		panelLines = game.appendString(panelLines, line);
	}

	/**
	 * Skills: 5 or 7 puts the skill on key 7, 9 on key 9 (taking it off the other). Items: a
	 * chosen item offers 使用物品 and 装备物品 (page 5). The right soft key goes back a page.
	 */
	void updateCharacterPanel() {
		HudPanel hud = game.hud;
		int count = subPage == 0 || subPage >= 4 ? panelLines.length : panelIds.length;
		if (moveCursor(count)) {
			return;
		} else if (KeyState.isPressed(131072)) {
			if (subPage == 0) {
				closeInfoPanel();
			} else {
				openPanelPage(subPage == 5 ? 2 : 0);
			}
		} else if (subPage == 1 && count > 0 && KeyState.isPressed(keyFire | 128 | 512)) {
			int slot = KeyState.isPressed(512) ? 1 : 0;
			byte skill = panelIds[cursor];
			if (hud.itemSlots[1 - slot] == skill) {
				hud.itemSlots[1 - slot] = -128;
			}
			hud.itemSlots[slot] = skill;
			byte at = cursor;
			openPanelPage(1);
			cursor = at;
		} else if (KeyState.isPressed(keyFire) && count > 0) {
			if (subPage == 0) {
				if (cursor == panelLines.length - 1) {
					closeInfoPanel();
				} else {
					openPanelPage(cursor + 1);
				}
			} else if (subPage == 2) {
				itemSlot = panelIds[cursor];
				openPanelPage(5);
			} else if (subPage == 5) {
				String refusal = cursor == 0 ? hud.useRecovery(hud.bagItems[itemSlot], game.previousState != 4) : hud.equipItem(hud.bagItems[itemSlot]);
				if (refusal != null) {
					showMessage(refusal, 0, -1, 60, 25, 30);
				}
				openPanelPage(2);
			} else if (subPage == 4) {
				if (cursor == 0) {
					showMessage(activeMission == null ? "-" : GameConfig.questTitleTable[activeMission[0]], 0, -1, 60, 25, 30);
				} else if (activeMission != null && game.previousState != 4 && endTimer == 0) {
					// Abandoning: back to play, and to town once the count is done.
					missionComplete = false;
					closeInfoPanel();
					inMenu = false;
					game.screenState = 5;
					endQuest(1);
				}
			}
		}
	}

	void drawCharacterPanel() {
		String[] titles = GameConfig.menuLabelTable[12];
		drawList(subPage == 0 ? PLACE_NAMES[0] : subPage == 5 ? GameConfig.menuLabelTable[0][3] : titles[subPage - 1], panelLines, subPage != 3);
		game.drawRightSoftKey(0);
		drawMessages();
	}

	void drawInfoPanel() {
		game.drawBackground(0xfafdce);
		if (page == 12) {
			drawCharacterPanel();
		} else if (page == 13) {
			drawSystemMenu();
		} else if (page == 18) {
			game.purchaseScreen.paint();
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

}
