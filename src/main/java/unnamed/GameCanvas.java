/*
 * Runs the game on its own thread, and each frame latches the keys, advances the curtain
 * transition and the current screen, repaints, and then sleeps so a frame lasts about 100 ms.
 * screenState chooses which screen's input, update and draw code runs. changeState closes the
 * curtain. While the curtain is closed, runStateMachine performs one loading step per frame for
 * pendingState, makes it the current screen and reopens the curtain. The class also holds shared
 * helpers: drawing from a two-image sprite atlas, text wrapping with colour markup,
 * length-prefixed binary resource readers, and the game-save and settings record stores.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable, GameConfig{
	Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	boolean running;
	/**
	 * Screen selector read by paint, updateInput and updateScene: 0 splash, 1 title menu, 2 pause,
	 * 3 music prompt, 4 town, 5 level play, 6 game menu, 7 training view, 8 info panel.
	 */
	byte screenState;
	/**
	 * Screen that was current when changeState was last called; stepInitGame and stepGameplay
	 * choose their loading branch from it.
	 */
	byte previousState;
	/**
	 * Target screen of the current loading sequence; runStateMachine dispatches on it, and the
	 * final step copies it into screenState.
	 */
	byte pendingState;
	/**
	 * Screen to go back to when the pause screen is left.
	 */
	byte savedState;
	QSHMIDlet midlet;
	Battle battle;
	TitleMenu titleMenu;
	SplashScreen splashScreen;
	SoundPlayer sound;
	HudPanel hud;
	RmsStore saveStore;
	RmsStore settingsStore;
	/**
	 * Frame count that wraps to 0 once it passes 10000; arrows use frameCounter % 2 to bob by one
	 * pixel.
	 */
	int frameCounter;
	DirectGraphics directGraphics;
	Graphics graphics;
	Thread gameThread;
	/**
	 * While true on screen 5, each frame lasts 300 ms and drawGame flashes the viewport instead of
	 * drawing the map; drawShake clears it after ten frames.
	 */
	boolean shaking;
	short shakeOffset;
	byte shakeTimer;
	long frameStart;
	long frameElapsed;
	/**
	 * True while a saved game is being entered; it selects the save branch in stepGameplay and
	 * blocks the info-panel page 12 shortcut during play.
	 */
	boolean loadingSave;
	SmsPurchaseScreen purchaseScreen;
	boolean invincible;
	/**
	 * Only one sound-effect player is kept; playSound closes it before creating the next.
	 */
	Player hitSound;

	/**
	 * Curtain geometry: ten bars, each covering a 24-pixel column (tileSize * spacing), so
	 * together they span 240 pixels; bars shrink by spacing per step.
	 */
	final byte tileSize = 12;
	final byte spacing = 2;
	/**
	 * Curtain phase: 0 closing, 1 opening, 2 closed and loading, 3 open.
	 */
	byte phase;
	/**
	 * Steps 1..9 and then wraps to 0; the wrap to 0 ends the closing or opening phase.
	 */
	byte phaseTimer;
	/**
	 * Per-bar value from 12 down to 0; what it means on screen depends on the phase (see
	 * drawTransition).
	 */
	byte[] phaseBars = new byte[10];
	byte reserved;
	byte stepCounter;
	/**
	 * Seven stripes of the loading bar, stacked downwards; their heights in barWidths add up to 10
	 * pixels.
	 */
	int[] barColors = { 0xff9000, 0xf7b53f, 0xffd700, 0xffff00, 0xffd700, 0xf7b53f, 0xff9000 };
	byte[] barWidths = { 2, 1, 1, 2, 1, 1, 2 };
	String[] hintLines;
	boolean hidePending;
	Image[] images;
	/**
	 * Atlas entries {image index, x, y, width, height}; the image index selects images[0] or
	 * images[1].
	 */
	short[][] spriteRects = {
		{0,157,99,44,24},{0,157,74,44,24},{0,157,49,44,24},
		{0,157,24,44,24},{0,157,0,44,23},{0,110,34,47,31},
		{0,104,0,52,34},{0,41,118,75,5},{0,41,107,75,10},
		{0,73,89,43,4},{0,79,65,36,21},{0,98,40,12,18},
		{0,79,54,12,10},{0,90,35,8,16},{0,78,35,12,16},
		{0,91,22,13,12},{0,78,22,13,13},{0,57,81,16,17},
		{0,41,81,16,17},{0,0,81,41,42},{0,0,44,79,37},
		{0,0,22,78,22},{0,0,0,104,22},{0,123,65,34,56},
		{0,116,65,7,46},{0,103,98,6,9},{0,96,98,6,9},
		{0,89,98,6,9},{0,83,98,6,9},{0,76,98,6,9},
		{0,69,98,7,9},{0,62,98,6,9},{0,55,98,6,9},
		{0,49,98,5,9},{0,42,98,6,9},{0,0,22,29,22},
		{0,41,22,37,22},{0,91,59,4,6},{0,95,59,5,6},
		{0,100,59,5,6},{0,105,59,5,6},{0,117,113,5,5},
		{1,0,21,70,22},{1,0,64,70,21},{1,0,0,67,21},
		{1,0,105,57,20},{1,0,43,68,21},{1,0,85,58,20}
	};
	/**
	 * Lookup indexed by two Sprite transform codes; row 0 and column 0 return the other code
	 * unchanged, and every row is a permutation of 0..7.
	 */
	final byte[][] flipTable = {
		{0,1,2,3,4,5,6,7},{1,0,3,2,5,4,7,6},{2,3,0,1,6,7,4,5},{3,2,1,0,7,6,5,4},
		{4,6,5,7,0,2,1,3},{5,7,4,6,1,3,0,2},{6,4,7,5,2,0,3,1},{7,5,6,4,3,1,2,0}
	};
	/**
	 * Scratch arrays that computeFlipRect, transformRect and drawSpriteFlip return or fill; each
	 * call overwrites them, so results must be used before the next call.
	 */
	int[] flipRect;
	int[] transformRect;
	/**
	 * Pages of wrapped lines for the story and service screens; storyScroll is the first line
	 * shown and storyVisible is at most 9 lines.
	 */
	String[][] storyPages;
	byte storyIndex;
	byte storyScroll;
	byte storyVisible;
	int musicId;
	int[] transformOut;
	int[] rectScratch;
	int drawX;
	int drawY;
	byte[] flipInput;
	/**
	 * Combo hit count, capped at 9999, with a countdown in drawn frames after which the count
	 * resets.
	 */
	short comboHits;
	byte comboTimer;

	/**
	 * purchaseScreen must exist before the settings record is read or written; both go through it.
	 * An empty settings store gets a default record first, so record 1 can always be read later.
	 * The thread starts last, after every field it touches is set.
	 */
	public GameCanvas(QSHMIDlet midlet) {
		// The scratch arrays are allocated first, because the drawing helpers write into them
		// without checking for null.
		flipRect = new int[4];
		transformRect = new int[2];
		flipInput = new byte[2];
		setFullScreenMode(true);
		this.midlet = midlet;
		sound = new SoundPlayer();
		loadImages();
		// Leaves the curtain fully open (phase 3), so the splash screen is visible at once.
		resetBars();
		purchaseScreen = new SmsPurchaseScreen(this);
		saveStore = new RmsStore("shws2");
		settingsStore = new RmsStore("shws2sms");
		if (settingsStore.getRecordCount() == 0) {
			saveSettings();
		} else {
			loadSettings();
		}
		splashScreen = new SplashScreen(this);
		screenState = 0;
		start();
	}

	public void run() {
		try {
			while (running) {
				frameStart = System.currentTimeMillis();
				// Input is latched before the scene updates, so this frame's key presses act in
				// this frame's update.
				updateInput();
				updateScene();
				// A hide request is applied only while the curtain is open, so a loading sequence
				// in phase 2 is never interrupted; the screen is saved and the music closed until
				// resumeFromSaved.
				if (hidePending && phase == 3) {
					hidePending = false;
					savedState = screenState;
					screenState = 2;
					sound.closeMidi();
				}
				// The pre-increment runs first, so the counter goes 0..10000 and the frame after
				// 10000 becomes 0.
				frameCounter = ++frameCounter > 10000 ? 0 : frameCounter;
				repaint();
				// serviceRepaints blocks until paint has finished, so drawing never overlaps the
				// next frame's update of shared state.
				serviceRepaints();
				// Frame budget is 100 ms, or 300 ms while shaking in a level; for example, a 30 ms
				// frame sleeps 70 ms, or 270 ms while shaking, and a frame over budget does not
				// sleep.
				shakeOffset = 0;
				if (shaking && screenState == 5) {
					shakeOffset = 200;
				}
				frameElapsed = System.currentTimeMillis() - frameStart;
				if (frameElapsed < 100 + shakeOffset) {
					Thread.sleep(100 + shakeOffset - frameElapsed);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		exit();
	}

	/**
	 * The loop sees the flag at its next check, finishes that frame and then calls exit.
	 */
	public void stop() { running = false; }

	private void exit() {
		sound.closeMidi();
		midlet.destroyApp(true);
	}

	void start() {
		running = true;
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Puts every bar at full size and the phase at open, ready for closeCurtain or openCurtain to
	 * choose a direction.
	 */
	private void resetBars() {
		phase = 3;
		phaseTimer = 0;
		for (int i = 0; i < phaseBars.length; i++) {
			phaseBars[i] = tileSize;
		}
	}

	/**
	 * Input is disabled and latched keys are dropped, so presses made while closing or loading
	 * never reach the next screen; input is enabled again when the opening finishes or when
	 * stepInitGame does so.
	 */
	void closeCurtain() {
		resetBars();
		phase = 0;
		KeyState.clearLatched();
		KeyState.enabled = false;
	}

	void openCurtain() {
		resetBars();
		phase = 1;
	}

	private void updateTransition() {
		// Pre-increment, then a wrap past 9 gives 0; the timer counts 1..9 and returns to 0 on the
		// tenth step of a phase.
		phaseTimer = ++phaseTimer > phaseBars.length - 1 ? 0 : phaseTimer;
		switch (phase) {
			case 0:
				// On the tenth closing step the curtain counts as closed; stepCounter is set to 0
				// so that runStateMachine, which increments it first, starts at step 1 next frame.
				if (phaseTimer == 0) {
					phase = 2;
					stepCounter = 0;
					loadHintText();
				}
				// Bars shrink in a stagger: bar i shrinks once on each step after step i. After
				// three steps, for example, bars 0..2 hold 6, 8 and 10, and values are clamped at
				// 0.
				for (int i = 0; i < phaseTimer; i++) {
					phaseBars[i] -= spacing;
					phaseBars[i] = phaseBars[i] < 0 ? 0 : phaseBars[i];
				}
				break;
			case 1:
				// The tenth opening step ends the transition and enables input again.
				if (phaseTimer == 0) {
					phase = 3;
					KeyState.enabled = true;
				}
				for (int i = 0; i < phaseTimer; i++) {
					phaseBars[i] -= spacing;
					phaseBars[i] = phaseBars[i] < 0 ? 0 : phaseBars[i];
				}
				break;
			case 2:
				runStateMachine();
				break;
		}
	}

	private void drawTransition() {
		graphics.setColor(0);
		switch (phase) {
			case 0:
				for (int i = 0; i < phaseBars.length; i++) {
					// While closing, a strip (12 - bar) * 2 wide grows from the centre of each
					// 24-pixel column; a bar of 6 gives x = i*24 + 6 and width 12, and a bar of 0
					// fills the column.
					graphics.fillRect(0 + i * tileSize * spacing + tileSize - (tileSize - phaseBars[i]), 0, (tileSize - phaseBars[i]) * spacing, screenHeight);
				}
				break;
			case 1:
				for (int i = 0; i < phaseBars.length; i++) {
					// While opening, the black strip bar * 2 wide shrinks towards each column's
					// centre; 12 fills the column and 6 leaves x = i*24 + 6 with width 12.
					graphics.fillRect(0 + i * tileSize * spacing + tileSize - phaseBars[i], 0, phaseBars[i] * spacing, screenHeight);
				}
				break;
			case 2:
				// While the curtain is closed, the loading screen is drawn instead of bars and
				// covers the whole display.
				drawStageMap();
				break;
		}
	}

	private void drawStageMap() {
		// stepCounter is clamped to 10, so the bar grows 10 pixels per loading step up to 100;
		// when a step sets stepCounter to 10, the bar jumps straight to full width.
		stepCounter = stepCounter > 10 ? 10 : stepCounter;
		int x = 65;
		int width = 10 * (stepCounter > 10 ? 10 : stepCounter);
		drawBackground(0xfafdce);
		drawSpriteFromArray(images, 216, 52, Graphics.TOP | Graphics.RIGHT, 0, spriteRects[20]);
		drawHintLines();
		byte offsetY = 0;
		// Each stripe is drawn below the one before, starting at y 204, using the stripe heights
		// in barWidths.
		for (byte i = 0; i < barColors.length; i++) {
			fillRect(barColors[i], x + 5, 204 + offsetY, width, barWidths[i]);
			offsetY += barWidths[i];
		}
		// mapLayoutTable rows are {sprite index, transform, x offset, y offset}; here they are
		// placed relative to (65, 200) with TOP|LEFT anchoring (20).
		for (byte i = 0; i < GameConfig.mapLayoutTable[2].length; i++) {
			drawSpriteFromArray(images, GameConfig.mapLayoutTable[2][i][2] + x, GameConfig.mapLayoutTable[2][i][3] + 200, 20, GameConfig.mapLayoutTable[2][i][1], spriteRects[GameConfig.mapLayoutTable[2][i][0]]);
		}
	}

	void loadHintText() {
		// A tip is chosen only when loading towards level play (pendingState 5) with a battle
		// present; otherwise the loading screen shows no text.
		if (battle != null && pendingState == 5) {
			hintLines = wrapText(GameConfig.tipTextTable[battle.randomRange(0, GameConfig.tipTextTable.length)], 200);
		} else {
			hintLines = null;
		}
	}

	void drawHintLines() {
		if (hintLines == null) {
			return;
		}
		for (int i = 0; i < hintLines.length; i++) {
			// Lines are stacked 22 pixels apart starting at y 60.
			drawShadowText(hintLines[i], 20, 60 + i * 22, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void paint(Graphics graphics) {
		if (graphics == null) return;
		this.graphics = graphics;
		directGraphics = DirectUtils.getDirectGraphics(this.graphics);
		this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		// The clip is reset to the whole screen and the display is cleared to black before any
		// screen draws.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		fillRect(0, 0, 0, screenWidth, screenHeight);
		// After stop, the display stays black, since nothing is drawn once running is false.
		if (running) {
			switch (screenState) {
				case 0: splashScreen.drawLogo(); break;
				case 1:
					if (titleMenu != null) { titleMenu.render(); }
					break;
				case 2: drawPaused(); break;
				case 3: drawMusicPrompt(); break;
				case 4: updateBattleView(); break;
				case 5: drawGame(); break;
				case 6:
					battle.drawGameMenu();
					battle.drawMessages();
					break;
				case 7: drawFightView(); break;
				case 8:
					// The info panel is hidden while loading, because the loading screen from
					// drawTransition covers the display.
					if (phase != 2) { battle.drawInfoPanel(); }
					break;
			}
			// A battle dialog is drawn over every screen except pause.
			if (battle != null && screenState != 2 && battle.dialogOpen) {
				battle.drawDialog();
			}
			// The transition is drawn last, so the curtain or the loading screen covers whatever
			// the screen drew.
			drawTransition();
		}
	}

	/**
	 * Keys are only recorded here; the game thread acts on them when it latches them at the start
	 * of a frame.
	 */
	protected void keyPressed(int keyCode) { KeyState.press(keyCode); }

	protected void keyReleased(int keyCode) { KeyState.release(keyCode); }

	protected void hideNotify() {
		KeyState.clearLatched();
		// The pause is deferred through hidePending and applied by run once the curtain is open;
		// the request is skipped when the game is already paused.
		if (screenState != 2) {
			hidePending = true;
		}
	}

	public void loadImages() {
		images = new Image[2];
		for (byte i = 0; i < images.length; i++) {
			// Each atlas image comes through the length-prefixed reader, not directly from a PNG
			// resource.
			images[i] = loadImageFromResource("/ui/jiemian" + i + ".png");
		}
	}

	void drawBackground(int color) {
		// A colour of -1 keeps whatever is already on screen and adds only the side rails and
		// layout sprites.
		if (color != -1) {
			fillRect(color, 0, 0, screenWidth, screenHeight);
		}
		fillRect(0xd8dd8f, 10, 58, 5, 228);
		fillRect(0xd8dd8f, 16, 58, 1, 228);
		fillRect(0xd8dd8f, 226, 58, 5, 228);
		fillRect(0xd8dd8f, 224, 58, 1, 228);
		for (byte i = 0; i < GameConfig.mapLayoutTable[0].length; i++) {
			// computeFlipRect shifts rotated sprites by their swapped size, so a sprite turned 90
			// degrees still covers the same area as its layout position.
			rectScratch = computeFlipRect(GameConfig.mapLayoutTable[0][i][1], GameConfig.mapLayoutTable[0][i][2], GameConfig.mapLayoutTable[0][i][3], spriteRects[GameConfig.mapLayoutTable[0][i][0]][3], spriteRects[GameConfig.mapLayoutTable[0][i][0]][4]);
			drawSpriteFromArray(images, rectScratch[0], rectScratch[1], 20, GameConfig.mapLayoutTable[0][i][1], spriteRects[GameConfig.mapLayoutTable[0][i][0]]);
		}
	}

	void drawLowerMenu(int y) {
		for (byte i = 0; i < GameConfig.mapLayoutTable[1].length; i++) {
			drawSpriteFromArray(images, GameConfig.mapLayoutTable[1][i][2], GameConfig.mapLayoutTable[1][i][3] + y, 20, GameConfig.mapLayoutTable[1][i][1], spriteRects[GameConfig.mapLayoutTable[1][i][0]]);
		}
	}

	void drawPanel(int y) {
		graphics.setColor(0xfdffde);
		graphics.fillRect(0, y, 240, 110);
		for (byte i = 0; i < GameConfig.mapLayoutTable[3].length; i++) {
			rectScratch = computeFlipRect(GameConfig.mapLayoutTable[3][i][1], GameConfig.mapLayoutTable[3][i][2], GameConfig.mapLayoutTable[3][i][3], spriteRects[GameConfig.mapLayoutTable[3][i][0]][3], spriteRects[GameConfig.mapLayoutTable[3][i][0]][4]);
			// Same layout drawing as drawBackground, but on a 110-pixel-high panel starting at y
			// and using layout group 3.
			drawSpriteFromArray(images, rectScratch[0], rectScratch[1] + y, 20, GameConfig.mapLayoutTable[3][i][1], spriteRects[GameConfig.mapLayoutTable[3][i][0]]);
		}
	}

	Image loadImageSafe(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(path);
			return null;
		}
	}

	public byte flipIndex(byte[] bs) { return flipTable[bs[0]][bs[1]]; }

	/**
	 * For transforms 4..7, the width and height are swapped. Modes 5 and 7 move x left by h, and
	 * modes 6 and 7 move y up by w; for example, mode 5 with x 100, y 40, w 30 and h 10 gives {90,
	 * 40, 10, 30}.
	 */
	public int[] computeFlipRect(int mode, int x, int y, int w, int h) {
		flipRect[0] = x;
		flipRect[1] = y;
		flipRect[2] = w;
		flipRect[3] = h;
		switch (mode) {
			case 4: flipRect[2] = h; flipRect[3] = w; break;
			case 5: flipRect[0] = x - h; flipRect[2] = h; flipRect[3] = w; break;
			case 6: flipRect[1] = y - w; flipRect[2] = h; flipRect[3] = w; break;
			case 7: flipRect[0] = x - h; flipRect[1] = y - w; flipRect[2] = h; flipRect[3] = w; break;
		}
		return flipRect;
	}

	/**
	 * Mirrors an offset inside a sprite frame for the given transform. Mode 2 gives -x - w, so x 5
	 * with w 20 becomes -25; the rotation modes also swap axes and shift by half of ch.
	 */
	public int[] transformRect(int mode, int x, int y, int w, int h, int cw, int ch) {
		transformRect[0] = x;
		transformRect[1] = y;
		switch (mode) {
			case 1: transformRect[0] = 0 + x; transformRect[1] = 0 - y - h - ch; break;
			case 2: transformRect[0] = 0 - x - w; transformRect[1] = y; break;
			case 3: transformRect[0] = 0 - x - w; transformRect[1] = 0 - y - h - ch; break;
			case 4: transformRect[0] = 0 + y + ch / 2; transformRect[1] = 0 + x - ch / 2; break;
			case 5: transformRect[0] = 0 - y - h - ch / 2; transformRect[1] = 0 + x - ch / 2; break;
			case 6: transformRect[0] = 0 + y + ch / 2; transformRect[1] = 0 - x - w - ch / 2; break;
			case 7: transformRect[0] = 0 - y - h - ch / 2; transformRect[1] = 0 - x - w - ch / 2; break;
		}
		return transformRect;
	}

	public void drawSprite(Image image, int x, int y, int anchor, int transform) {
		// Transform 0 takes the plain drawImage path; other transforms draw the whole image
		// through drawRegion.
		if (transform == 0) {
			graphics.drawImage(image, x, y, anchor);
		} else {
			graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
		}
	}

	private void updateScene() {
		// The transition runs before the screen update, so loading steps in phase 2 happen on the
		// same frame that the screen logic is skipped.
		updateTransition();
		switch (screenState) {
			case 0: splashScreen.advance(); break;
			case 5:
				// Gameplay advances only while the curtain is opening or open; it is frozen while
				// closing and while loading.
				if (phase == 1 || phase == 3) {
					if (battle.cutscenePlaying) {
						// A cutscene advances only when the curtain is fully open, but actors and
						// the camera keep moving during the opening wipe.
						if (phase == 3) { battle.updateCutscene(); }
						hud.updateCutsceneActors();
						battle.updateCamera();
					} else if (!battle.frozen) {
						hud.updateActors();
						battle.updateCamera();
						battle.updateEnemies();
						battle.checkTriggers();
					}
				}
				break;
			case 7:
				if (phase == 1 || phase == 3) {
					if (hud.trainingPhase == 0) {
						hud.updateTraining();
						battle.updateTrainingCamera();
					}
				}
				break;
		}
	}

	private void updateInput() {
		// While input is disabled, pending presses are discarded instead of latched, so nothing
		// queued during a transition survives it.
		if (KeyState.enabled) {
			KeyState.latchFrame();
		} else {
			KeyState.resetPending();
		}
		if (battle != null && screenState != 2) {
			// An open dialog consumes the whole frame: it updates itself, and a key in mask 458784
			// closes it and drops latched keys.
			if (battle.dialogOpen) {
				battle.updateDialog();
				if (KeyState.isPressed(458784)) {
					battle.closeDialog();
					KeyState.clearLatched();
				}
				return;
			}
			// While the battle holds input locked and not yet ready, all key presses are thrown
			// away each frame.
			if (battle.inputLocked && !battle.inputReady()) {
				KeyState.clearLatched();
				return;
			}
		}
		switch (screenState) {
			case 1:
				if (titleMenu != null) { titleMenu.update(); }
				break;
			case 2: resumeFromSaved(); break;
			case 3: handleTitleInput(); break;
			case 4:
				if (phase != 2) { battle.updateTown(); }
				break;
			case 5:
				// Checks are ordered: bit 16 opens info page 13, bit 17 opens page 12 only outside
				// cutscenes and save loading, bit 0 opens the game menu, and otherwise the player
				// acts unless a dialog or cutscene is running.
				if (KeyState.isPressed(1 << 16)) {
					previousState = screenState;
					screenState = 8;
					battle.openInfoPanel();
					battle.setPage((byte)13);
				} else if (KeyState.isPressed(1 << 17)) {
					if (!battle.cutscenePlaying && !loadingSave) {
						previousState = screenState;
						screenState = 8;
						battle.openInfoPanel();
						battle.setPage((byte)12);
					}
				} else if (KeyState.isPressed(1)) {
					screenState = 6;
					battle.openGameMenu();
				} else if (!battle.dialogOpen && !battle.cutscenePlaying) {
					hud.player.handleInput();
				}
				break;
			case 6:
				battle.updateGameMenu();
				break;
			case 7: hud.handleTrainingInput(); break;
			case 8:
				if (phase != 2) { battle.updateInfoPanel(); }
				break;
		}
	}

	void drawShadowText(String text, int x, int y, int anchor) {
		// The shadow copy is drawn first, one pixel lower, so the black text lies on top.
		graphics.setColor(0xb9b58b);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.setColor(0);
		graphics.drawString(text, x, y, anchor);
	}

	void drawColoredText(String text, int x, int y, int anchor, int color) {
		graphics.setColor(0xb9b58b);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * Format after skip: for each of count blocks, a byte gives the row count; each row gives a
	 * byte count of entries; each entry gives a byte length followed by that many bytes. Counts
	 * are signed bytes, so 127 is the largest; on a read error, the blocks not yet filled stay
	 * null.
	 */
	public byte[][][][] loadByteGrid(String path, int skip, int count) {
		byte[][][][] grid = new byte[count][][][];
		byte[][][] empty = null;
		try {
			InputStream resourceAsStream = new Object().getClass().getResourceAsStream(path);
			java.io.DataInputStream stream = new java.io.DataInputStream(resourceAsStream);
			stream.skip(skip);
			for (int i = 0; i < grid.length; i++) {
				byte[][][] block = new byte[stream.readByte()][][];
				for (int j = 0; j < block.length; j++) {
					block[j] = new byte[stream.readByte()][];
					for (int k = 0; k < block[j].length; k++) {
						block[j][k] = new byte[stream.readByte()];
						for (int l = 0; l < block[j][k].length; l++) {
							block[j][k][l] = stream.readByte();
						}
					}
				}
				grid[i] = block;
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("readByteData4_3 error filename =" + path);
		}
		return grid;
	}

	/**
	 * All counts and values are big-endian shorts nested four deep, with no skip; the method
	 * returns null if the first count cannot be read, or a partly filled grid if a later read
	 * fails.
	 */
	public short[][][][] loadShortGrid4(String path) {
		short[][][][] grid = null;
		try {
			InputStream resourceAsStream = new Object().getClass().getResourceAsStream(path);
			java.io.DataInputStream stream = new java.io.DataInputStream(resourceAsStream);
			grid = new short[stream.readShort()][][][];
			for (int i = 0; i < grid.length; i++) {
				grid[i] = new short[stream.readShort()][][];
				for (int j = 0; j < grid[i].length; j++) {
					grid[i][j] = new short[stream.readShort()][];
					for (int k = 0; k < grid[i][j].length; k++) {
						grid[i][j][k] = new short[stream.readShort()];
						for (int l = 0; l < grid[i][j][k].length; l++) {
							grid[i][j][k][l] = stream.readShort();
						}
					}
				}
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("readShortData4 error " + path);
		}
		return grid;
	}

	/**
	 * After skipping skip bytes, a short row count precedes the rows, and each row is a short
	 * length followed by that many shorts.
	 */
	short[][] loadShortGrid2(String path, short skip) {
		short[][] grid = null;
		try {
			InputStream resourceAsStream = this.getClass().getResourceAsStream(path);
			java.io.DataInputStream stream = new java.io.DataInputStream(resourceAsStream);
			stream.skip(skip);
			grid = new short[stream.readShort()][];
			for (int i = 0; i < grid.length; i++) {
				grid[i] = new short[stream.readShort()];
				for (int j = 0; j < grid[i].length; j++) {
					grid[i][j] = stream.readShort();
				}
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("read 2维 intdata error filename = " + path);
		}
		return grid;
	}

	/**
	 * After skipping skip bytes, the data is nested three deep, and each level is prefixed by a
	 * short count.
	 */
	public short[][][] loadShortGrid3(String path, int skip) {
		short[][][] grid = null;
		try {
			InputStream resourceAsStream = new Object().getClass().getResourceAsStream(path);
			java.io.DataInputStream stream = new java.io.DataInputStream(resourceAsStream);
			stream.skip(skip);
			grid = new short[stream.readShort()][][];
			for (int i = 0; i < grid.length; i++) {
				grid[i] = new short[stream.readShort()][];
				for (int j = 0; j < grid[i].length; j++) {
					grid[i][j] = new short[stream.readShort()];
					for (int k = 0; k < grid[i][j].length; k++) {
						grid[i][j][k] = stream.readShort();
					}
				}
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("readShortData4_3 error " + path);
		}
		return grid;
	}

	void drawStringLines(String[] lines, int x, int y, int anchor, int start, int count) {
		for (int i = 0; i < count && i < lines.length; i++) {
			// Lines are drawn in black with the usual shadow, 22 pixels apart; no colour markup is
			// parsed here.
			drawColoredText(lines[start + i], x, y + i * 22, anchor, 0);
		}
	}

	// '#' followed by a digit switches the colour to that palette entry
	void drawRichText(String[] lines, int x, int y, int anchor, int start, int count, int color) {
		graphics.setColor(color);
		String text = "";
		int lineCount = 0;
		int segments = 0;
		int startX = x;
		int lastX = 0;
		// Any BOTTOM anchor (32 with HCENTER, RIGHT or LEFT) moves the text up one 22-pixel line,
		// so its first line ends at y.
		if (anchor == (1 << 5 | 1) || anchor == (1 << 5 | 1 << 3) || anchor == (1 << 5 | 1 << 2)) {
			y -= 22;
		}
		for (int i = 0; i < count; i++) {
			int index = i + start;
			// Indices outside the array are skipped, but the row position still advances, so blank
			// rows appear in their place.
			if (index > -1 && index < lines.length) {
				String line = lines[index];
				int lineX = x;
				// Alignment uses a fixed per-character width. RIGHT shifts by the full width, and
				// HCENTER by half; for example, "ab#3c" counts 3 characters, so with a width of 12
				// centring shifts it 18 pixels left.
				if (anchor == (1 << 4 | 1 << 3) || anchor == (1 << 5 | 1 << 3)) {
					lineX -= measureText(line) * GameConfig.cjkCharWidth;
				} else if (anchor == (1 << 0 | 1 << 4) || anchor == (1 << 5 | 1 << 0)) {
					lineX -= measureText(line) * GameConfig.cjkCharWidth >> 1;
				}
				int charIndex = 0;
				for (int j = 0; j < line.length(); j++) {
					char ch = line.charAt(j);
					if (ch == '#') {
						j++;
						// The character after '#' must be a decimal digit that indexes
						// colorPalette; anything else throws. The colour then stays in force for
						// the rest of the lines.
						int parseInt = Integer.parseInt(line.charAt(j) + "");
						color = GameConfig.colorPalette[parseInt];
					} else {
						// Characters are drawn one by one at charIndex steps with TOP|LEFT
						// anchoring, because alignment was already applied to lineX; markup pairs
						// do not advance charIndex.
						drawCharShadow(ch, lineX + charIndex * GameConfig.cjkCharWidth, y + i * 22, 20, color);
						charIndex++;
					}
				}
			}
		}
	}

	/**
	 * Visible character count: each '#' removes itself and the following character, so "ab#3c"
	 * gives 5 - 2 = 3.
	 */
	int measureText(String s) {
		int length = s.length();
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '#') {
				length -= 2;
				i++;
			}
		}
		return length;
	}

	void drawOutlinedText(String text, int x, int y, int anchor, int color, int shadowColor) {
		// Four copies one pixel to the left, right, above and below form the outline before the
		// main colour is drawn.
		graphics.setColor(shadowColor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}

	public void drawOptionMenu(String[] lines) {
		drawBackground(0xfafdce);
		// The BOTTOM|HCENTER anchor makes drawRichText raise the block by one line and centre each
		// line on x 120.
		drawRichText(lines, 120, 100, Graphics.BOTTOM | Graphics.HCENTER, 0, lines.length, 0);
		drawLeftSoftKey(4);
		drawRightSoftKey(0);
	}

	public void drawSettings() {
		drawBackground(0xfafdce);
		drawSpriteFromArray(images, 216, 52, Graphics.TOP | Graphics.RIGHT, 0, spriteRects[20]);
		drawShadowText("游戏设置", 120, 100, Graphics.TOP | Graphics.HCENTER);
		drawShadowText("音量", 95, 150, Graphics.TOP | Graphics.RIGHT);
		// Four volume bars at x 120, 130, 140 and 150; bar i is lit when i is below the volume, so
		// volume 2 lights the first two.
		for (int i = 0; i < 4; i++) {
			if (i > sound.volume - 1) {
				graphics.setColor(0x595959);
			} else {
				graphics.setColor(0x9db345);
			}
			graphics.fillRect(120 + i * 10, 151, 5, 15);
		}
		drawIconKind(120 - frameCounter % 2 - 5, 150, Graphics.TOP | Graphics.RIGHT, 2);
		drawIconKind(160 + frameCounter % 2, 150, Graphics.TOP | Graphics.LEFT, 3);
		drawRightSoftKey(0);
	}

	public void handleSettingsInput() {
		if (KeyState.isPressed(keyLeft)) {
			// Volume stays in 0..4. The current music is reloaded and looped after each change so
			// the new level can be heard at once.
			if (sound.volume > 0) { sound.volume--; }
			loadMusic(musicId);
			sound.applyVolume();
			sound.loopMidi();
		} else if (KeyState.isPressed(keyRight)) {
			if (sound.volume < 4) { sound.volume++; }
			loadMusic(musicId);
			sound.applyVolume();
			sound.loopMidi();
		}
	}

	void initStoryText() {
		String[] texts = {
			"故事介绍：|这是一个少年的成长故事。上作主角无双对弓产生了浓厚的兴趣，开始苦练弓术。其间，无双和梁山好汉入云龙公孙胜结成了忘年之交。沉迷于炼丹的公孙胜却给周围的人带来了大麻烦。而整个事情的背后竟然藏着一个惊天的阴谋……",
			"地点功能：|自家：装备武器以及将身上多余道具进行存放。|酒馆：可以接受任务和完成任务领取奖励。|铁匠铺：如果你有足够的材料，就去锻造更好的武器吧。|杂货铺：可以买卖各种道具和材料。|训练所：主视角射击游戏，根据难度不同，会掉落各种青蛙类的稀有素材。",
			"属性介绍：|生命：主角承受攻击的次数，生命到0则任务失败。|内力：主角可以使用必杀技的次数。|攻击：主角对敌人的攻击力。|防御：主角承受敌人攻击所抵消的伤害。|爆击：决定主角攻击的爆击几率。",
			"状态介绍：|中毒：10秒内生命慢慢减少20％。|眩晕：3秒内主角无法行动。|减速：10秒内主角移动速度减慢。|反向：10秒内主角操作与实际移动相反。|封技：10秒内主角不能使用技能。",
			"战斗操作：|2468键：主角移动。|5键：普通攻击|7、9键：发动必杀技（需提前装备）。|1键：快捷使用回复体力道具（需提前装备）。|3键：快捷使用回复内力道具（需提前装备）。|左软键：进入系统菜单。|右软键：进入人物属性面板。|快捷键装备：|人物属性面板中选择技能，然后可以对技能进行装备。|人物属性面板中选择物品，可以对物品进行使用或丢弃的操作。|选择装备物品，就可以选择物品装备到对应的快捷键上。"
		};
		storyPages = new String[texts.length][];
		for (int i = 0; i < texts.length; i++) {
			// Each page is wrapped to 190 pixels, and the '|' marks in the texts force line
			// breaks.
			storyPages[i] = wrapText(texts[i], 190);
		}
		storyIndex = 0;
		storyScroll = 0;
		storyVisible = 9;
		// At most nine lines show at once; a page with fewer lines shows all of them.
		storyVisible = storyVisible > storyPages[storyIndex].length ? (byte)storyPages[storyIndex].length : storyVisible;
	}

	public void drawStoryPage() {
		drawBackground(0xfafdce);
		drawRichText(storyPages[storyIndex], 25, 55, Graphics.TOP | Graphics.LEFT, storyScroll, storyVisible, 0);
		drawShadowText((storyIndex + 1) + "/" + storyPages.length, 120, 305, Graphics.BOTTOM | Graphics.HCENTER);
		drawIconKind(120 - 2 * GameConfig.cjkCharWidth - frameCounter % 2, 295, Graphics.VCENTER | Graphics.LEFT, 2);
		drawIconKind(120 + 2 * GameConfig.cjkCharWidth + frameCounter % 2, 295, Graphics.VCENTER | Graphics.RIGHT, 3);
		if (storyScroll != 0) {
			drawIconKind(120, 275 - frameCounter % 2, Graphics.TOP | Graphics.HCENTER, 0);
		}
		if (storyScroll != storyPages[storyIndex].length - storyVisible) {
			drawIconKind(120, 318 + frameCounter % 2, Graphics.BOTTOM | Graphics.HCENTER, 1);
		}
		drawRightSoftKey(0);
	}

public void handleStoryInput() {
if (KeyState.isPressed(keyUp)) {
// Scrolling is clamped to 0..(lines - visible); for example, a 14-line page with 9 visible lines
// scrolls up to 5.
storyScroll = --storyScroll < 0 ? 0 : storyScroll;
} else if (KeyState.isPressed(keyDown)) {
storyScroll = ++storyScroll > storyPages[storyIndex].length - storyVisible ? (byte)(storyPages[storyIndex].length - storyVisible) : storyScroll;
} else if (KeyState.isPressed(keyLeft)) {
// Left and right wrap around the pages, and each page change starts at the top with its own
// visible-line count.
storyIndex = --storyIndex < 0 ? (byte)(storyPages.length - 1) : storyIndex;
storyScroll = 0;
storyVisible = 9;
storyVisible = storyVisible > storyPages[storyIndex].length ? (byte)storyPages[storyIndex].length : storyVisible;
} else if (KeyState.isPressed(keyRight)) {
storyIndex = ++storyIndex > storyPages.length - 1 ? 0 : storyIndex;
storyScroll = 0;
storyVisible = 9;
storyVisible = storyVisible > storyPages[storyIndex].length ? (byte)storyPages[storyIndex].length : storyVisible;
}
}

	public void clearStoryText() { storyPages = null; }

	void initServiceText() {
		// A single page of three fixed lines, shown through drawStringLines without markup.
		String[] texts = { "客服电话：", "4001234567", "010-12345678" };
		storyPages = new String[1][];
		storyPages[0] = texts;
		storyIndex = 0;
		storyScroll = 0;
		storyVisible = 9;
		storyVisible = storyVisible > storyPages[storyIndex].length ? (byte)storyPages[storyIndex].length : storyVisible;
	}

	public void drawServicePage() {
		drawBackground(0xfafdce);
		drawStringLines(storyPages[storyIndex], 25, 55, Graphics.TOP | Graphics.LEFT, storyScroll, storyVisible);
		// Up and down arrows appear only when lines are hidden above or below the current scroll.
		if (storyScroll != 0) {
			drawIconKind(120, 15 - frameCounter % 2, Graphics.TOP | Graphics.HCENTER, 0);
		}
		if (storyScroll != storyPages[storyIndex].length - storyVisible) {
			drawIconKind(120, 305 + frameCounter % 2, Graphics.BOTTOM | Graphics.HCENTER, 1);
		}
		drawRightSoftKey(0);
	}

	/**
	 * Soft-key labels are atlas sprites anchored at the bottom-left (15, 307) or bottom-right
	 * (225, 307) corner.
	 */
	public void drawLeftSoftKey(int i) { drawSpriteFromArray(images, 15, 307, Graphics.BOTTOM | Graphics.LEFT, 0, spriteRects[i]); }

	public void drawRightSoftKey(int i) { drawSpriteFromArray(images, 225, 307, Graphics.BOTTOM | Graphics.RIGHT, 0, spriteRects[i]); }

	void drawPaused() {
		drawBackground(0xfafdce);
		drawShadowText("游戏暂停", 120, 140, Graphics.TOP | Graphics.HCENTER);
		drawRightSoftKey(0);
	}

	void drawMusicPrompt() {
		graphics.setColor(0xffffff);
		drawOutlinedText("是否开启音乐？", 120, 160, Graphics.BOTTOM | Graphics.HCENTER, 0xfff9e0, 0x27c437);
		drawOutlinedText("是", 10, 310, Graphics.BOTTOM | Graphics.LEFT, 0xfff9e0, 0x27c437);
		drawOutlinedText("否", 230, 310, Graphics.BOTTOM | Graphics.RIGHT, 0xfff9e0, 0x27c437);
	}

	void handleTitleInput() {
		// Bit 16 enables music at volume 2, and bit 17 sets volume 0. The phase is then forced to
		// 2, so loading starts next frame without the closing wipe.
		if (KeyState.isPressed(1 << 16)) {
			sound.volume = 2;
			changeState((byte)1);
			phase = 2;
		} else if (KeyState.isPressed(1 << 17)) {
			sound.volume = 0;
			changeState((byte)1);
			phase = 2;
		}
	}

	// '|' forces a line break, '#' plus the following character takes no width
	public String[] wrapText(String text, int maxWidth) {
		String source = text;
		String[] lines = null;
		int unused = 0;
		int start = 0;
		int end = -1;
		int width = 0;
		// Walks the text one character at a time and accumulates cjkCharWidth per visible
		// character; an empty text returns null.
		while (start < source.length()) {
			end++;
			int index = end;
			if (end > source.length() - 1) {
				lines = appendString(lines, source.substring(start));
				break;
			}
			// '|' ends the current line and is itself dropped; width restarts at 0 for the next
			// line.
			if (source.charAt(index) == '|') {
				lines = appendString(lines, source.substring(start, end));
				end++;
				start = end;
				width = 0;
				end--;
				continue;
			}
			// The marker and its following character both take no width but stay in the line, so
			// drawRichText can parse them.
			if (source.charAt(index) == '#') {
				end++;
				continue;
			}
			width += GameConfig.cjkCharWidth;
			// The character that overflows starts the next line: end is stepped back so it is
			// counted again. With a width of 12 and a limit of 190, for example, lines hold 15
			// characters (180), because the 16th would reach 192.
			if (width > maxWidth) {
				lines = appendString(lines, source.substring(start, end));
				start = end;
				width = 0;
				end--;
			}
		}
		return lines;
	}

	/**
	 * Each call returns a new array one element longer with s at the end; null input gives a
	 * one-element array.
	 */
	String[] appendString(String[] lines, String s) {
		if (lines == null) {
			String[] single = new String[1];
			single[0] = s;
			return single;
		} else {
			String[] grown = new String[lines.length + 1];
			System.arraycopy(lines, 0, grown, 0, lines.length);
			grown[grown.length - 1] = s;
			return grown;
		}
	}

	public void startShake() {
		shaking = true;
		shakeTimer = 0;
	}

	private void drawShake() {
		// The flash lasts ten frames: red on odd counts and white on even ones, with shaking
		// cleared on the tenth, which is still drawn.
		if (++shakeTimer == 10) { shaking = false; }
		if (shakeTimer % 2 == 1) {
			graphics.setColor(0xff0000);
		} else {
			graphics.setColor(255, 255, 255);
		}
		// Filled at the camera position because drawGame has already translated to world
		// coordinates.
		graphics.fillRect(battle.cameraX, battle.cameraY, screenWidth, screenHeight);
	}

	void loadMusic(int id) {
		// The condition holds for any id, so each call records the id and reloads /data/<id>.mid.
		if (id != musicId || id == musicId) {
			musicId = id;
			sound.playMidi("/data/" + id + ".mid");
		}
	}

	/**
	 * Plays /data/<id>.wav once, replacing the sound still playing. Nothing plays at volume 0.
	 */
	void playSound(byte id) {
		if (sound.volume > 0) {
			if (hitSound != null) {
				hitSound.close();
			}
			hitSound = sound.loadWav("/data/" + id + ".wav");
			try {
				// A failure to start the sound is ignored, so a missing effect never ends the game
				// loop.
				hitSound.start();
			} catch (Exception e) {
			}
		}
	}

	void resumeFromSaved() {
		// Only bit 17 leaves the pause screen; it restores the saved screen and restarts the
		// current music at the set volume.
		if (KeyState.isPressed(1 << 17)) {
			screenState = savedState;
			loadMusic(musicId);
			sound.applyVolume();
			sound.loopMidi();
		}
	}

	void changeState(byte state) {
		previousState = screenState;
		pendingState = state;
		closeCurtain();
	}

	// Runs one loading step per frame while the curtain is closed
	void runStateMachine() {
		// Incremented before dispatch, so the first step is 1. Pending states other than 1, 4, 5
		// and 7 run no step and leave the curtain closed.
		stepCounter++;
		switch (pendingState) {
			case 1: stepInitGame(); break;
			case 4: stepGameplay(); break;
			case 5: stepBattle(); break;
			case 7: stepRetry(); break;
		}
		System.gc();
	}

	void stepInitGame() {
		// Coming from the music prompt: the splash is dropped at step 1, and the jump to 10 makes
		// step 11 run on the next frame.
		if (previousState == 3) {
			switch (stepCounter) {
				case 1:
					splashScreen = null;
					stepCounter = 10;
					break;
				case 11:
					titleMenu = new TitleMenu(this);
					loadMusic(6);
					// The curtain is set straight to open, with no opening wipe, and input is
					// enabled here, because openCurtain is not used.
					phase = 3;
					KeyState.enabled = true;
					screenState = pendingState;
					break;
			}
		} else {
			switch (stepCounter) {
				case 1:
					// Coming back from a game: the battle and HUD references are dropped so their
					// memory can be reclaimed before the title menu is built.
					hud = null;
					battle = null;
					break;
				case 2:
					titleMenu = new TitleMenu(this);
					stepCounter = 10;
					break;
				case 11:
					loadMusic(6);
					sound.loopMidi();
					phase = 3;
					KeyState.enabled = true;
					screenState = pendingState;
					break;
			}
		}
	}

	void stepGameplay() {
		// Loads the town (screen 4). The branch depends on where the change started: the town
		// itself, a level, the info panel, a saved game, or a new game.
		if (previousState == 4) {
			switch (stepCounter) {
				case 1: battle.releaseTown(); break;
				case 2:
					battle.loadTown();
					stepCounter = 10;
					break;
				case 11:
					screenState = pendingState;
					loadMusic(5);
					sound.loopMidi();
					openCurtain();
					battle.setMode((byte)14);
					break;
			}
		} else if (previousState == 5) {
			switch (stepCounter) {
				case 1: battle.releaseLevel(); break;
				case 2:
					battle.loadTown();
					stepCounter = 10;
					break;
				case 11:
					screenState = pendingState;
					hud.clearEffects();
					// loadingSave is still set from the save branch, so the first return from a
					// level entered from a save clears the active mission, saves and sets mode 1
					// instead of the usual town entry.
					if (loadingSave) {
						loadingSave = false;
						battle.missionComplete = false;
						battle.activeMission = null;
						battle.saveProgress();
						battle.setMode((byte)1);
					} else {
						battle.setTownEntry((byte)1);
						battle.currentPlace = 4;
						battle.setPage(battle.currentPlace);
						// Both outcomes enter the same place; only the failure branch saves
						// progress before showing its messages.
						if (battle.missionComplete) {
							battle.enterPlace(battle.currentPlace, battle.placeInfo.entrance);
							battle.showMessage("干得漂亮，赶快选择完成任务领取任务奖励吧！", 0, -1, 60, 25, 80);
						} else {
							battle.enterPlace(battle.currentPlace, battle.placeInfo.entrance);
							battle.saveProgress();
							battle.showMessages(new String[] { "胜败乃兵家常事，快去升级武器、升级技能、或是多带一些回复道具重新挑战吧！", "游戏进度已保存。" }, 0, -1, 60, 25, 80);
						}
					}
					loadMusic(5);
					sound.loopMidi();
					openCurtain();
					break;
			}
		} else if (previousState == 8) {
			switch (stepCounter) {
				case 1:
					battle.releaseLevel();
					hud.releaseTraining();
					break;
				case 2:
					battle.loadTown();
					stepCounter = 10;
					break;
				case 11:
					screenState = pendingState;
					battle.setTownEntry((byte)1);
					battle.currentPlace = 5;
					battle.setPage(battle.currentPlace);
					battle.placeInfo.entrance = 1;
					battle.enterPlace(battle.currentPlace, battle.placeInfo.entrance);
					loadMusic(5);
					sound.loopMidi();
					openCurtain();
					break;
			}
		} else if (loadingSave) {
			// Entering from a save builds the HUD and battle one step per frame, applies the save
			// data at step 7, and then goes to level play (screen 5) instead of the town.
			switch (stepCounter) {
				case 1: titleMenu = null; break;
				case 2: hud = new HudPanel(this); break;
				case 3: hud.initialize(); break;
				case 4: battle = new Battle(this); break;
				case 5: battle.initialize(); break;
				case 6:
					hud.initActors(battle.partyFlag);
					hud.loadActorData();
					break;
				case 7:
					battle.resumeMarker = 49;
					battle.applySaveData();
					battle.initLevel();
					battle.initMapLayers();
					battle.loadMap((byte)0);
					battle.placePlayer();
					battle.initObjects();
					battle.initEvents();
					break;
				case 8: battle.loadMapImages(); break;
				case 9:
					hud.loadEnemies();
					hud.loadEffects();
					break;
				case 10: hud.loadSprites(); break;
				case 11:
					// The entry row supplies x at column 5 + entryOffset and y at column 6 (where
					// -1 keeps the player's baseY), and the facing at column 7.
					hud.player.setPosition(battle.mapEntries[battle.mapIndex][0][5 + battle.entryOffset], 0, battle.mapEntries[battle.mapIndex][0][6 + battle.entryOffset] == -1 ? hud.player.baseY : battle.mapEntries[battle.mapIndex][0][6 + battle.entryOffset]);
					hud.player.setFacing((byte)battle.mapEntries[battle.mapIndex][0][7 + battle.entryOffset]);
					battle.trainingMode = false;
					hud.resetActors();
					hud.killCount = 0;
					hud.clearEffects();
					if (battle.cutscenePlaying) {
						if (battle.cutsceneDone) {
							battle.cutscenePlaying = false;
							battle.finishCutscene();
						} else {
							battle.resumeCutscene();
						}
					} else {
						battle.startLevel();
					}
					// pendingState is rewritten to 5 because this branch was entered with a town
					// target but ends in level play.
					pendingState = 5;
					screenState = pendingState;
					loadMusic(4);
					sound.loopMidi();
					openCurtain();
					break;
			}
		} else {
			switch (stepCounter) {
				case 1: titleMenu = null; break;
				case 2: hud = new HudPanel(this); break;
				case 3: hud.initialize(); break;
				case 4: battle = new Battle(this); break;
				case 5: battle.initialize(); break;
				case 6:
					battle.loadTown();
					stepCounter = 10;
					break;
				case 11:
					screenState = pendingState;
					loadMusic(5);
					sound.loopMidi();
					openCurtain();
					battle.setMode((byte)1);
					break;
			}
		}
	}

	void stepBattle() {
		// A map change within a level only swaps the map and enemies. Step 2 jumps the counter to
		// 9, so steps 10 and 11 follow on the next two frames.
		if (battle.changingMap) {
			switch (stepCounter) {
				case 1: hud.releaseEnemies(); break;
				case 2:
					hud.player.changeState((byte)0, (byte)0, (byte)0);
					// During a cutscene the map comes from cutsceneMap and the player is not
					// repositioned.
					if (battle.cutscenePlaying) {
						battle.loadMap(battle.cutsceneMap);
					} else {
						hud.player.setPosition(battle.mapEntries[battle.mapIndex][0][5 + battle.entryOffset], 0, battle.mapEntries[battle.mapIndex][0][6 + battle.entryOffset] == -1 ? hud.player.baseY : battle.mapEntries[battle.mapIndex][0][6 + battle.entryOffset]);
						hud.player.setFacing((byte)battle.mapEntries[battle.mapIndex][0][7 + battle.entryOffset]);
						battle.loadMap((byte)battle.mapEntries[battle.mapIndex][0][battle.entryOffset]);
						battle.placePlayer();
					}
					stepCounter = 9;
					break;
				case 10:
					hud.loadEnemies();
					hud.loadEffects();
					break;
				case 11:
					battle.restoreLevel();
					hud.resetActors();
					screenState = pendingState;
					battle.changingMap = false;
					if (battle.cutscenePlaying) {
						if (battle.cutsceneDone) {
							battle.cutscenePlaying = false;
							battle.finishCutscene();
							battle.startLevel();
						} else {
							battle.resumeCutscene();
						}
					} else {
						battle.startLevel();
					}
					battle.resetTimers();
					resetCombo();
					openCurtain();
					break;
			}
		} else {
			// A full level load from the town spreads over steps 1..7, then jumps to step 11.
			switch (stepCounter) {
				case 1: battle.releaseTown(); break;
				case 2:
					hud.initActors(battle.partyFlag);
					hud.loadActorData();
					break;
				case 3:
					battle.initLevel();
					battle.initMapLayers();
					battle.loadMap((byte)0);
					battle.placePlayer();
					battle.initObjects();
					battle.initEvents();
					break;
				case 4: battle.loadMapImages(); break;
				case 5:
					hud.loadEnemies();
					hud.loadEffects();
					break;
				case 6: hud.loadSprites(); break;
				case 7:
					hud.player.setPosition(battle.mapEntries[battle.mapIndex][0][5], 0, battle.mapEntries[battle.mapIndex][0][6] == -1 ? hud.player.baseY : battle.mapEntries[battle.mapIndex][0][6]);
					hud.player.setFacing((byte)battle.mapEntries[battle.mapIndex][0][7]);
					stepCounter = 10;
					break;
				case 11:
					battle.restoreLevel();
					battle.trainingMode = false;
					hud.resetActors();
					hud.clearEffects();
					if (battle.cutscenePlaying) {
						if (battle.cutsceneDone) {
							battle.cutscenePlaying = false;
							battle.finishCutscene();
						} else {
							battle.resumeCutscene();
						}
					} else {
						battle.startLevel();
					}
					battle.resetTimers();
					battle.elapsedTicks = 0;
					screenState = pendingState;
					loadMusic(musicId);
					sound.loopMidi();
					// Outside a cutscene, a fresh level opens on the game menu (screen 6) instead
					// of play.
					if (!battle.cutscenePlaying) {
						screenState = 6;
						battle.openGameMenu();
					}
					resetCombo();
					shaking = false;
					battle.inputLocked = false;
					openCurtain();
					break;
			}
		}
	}

	/**
	 * Builds the training stage (screen 7): map type 6, targets instead of enemies, and halved
	 * spawn and move delays, so 40 becomes 20 by integer division.
	 */
	void stepRetry() {
		switch (stepCounter) {
			case 1: battle.releaseTown(); break;
			case 2:
				hud.initActors(false);
				hud.initTraining();
				break;
			case 3:
				battle.mapType = 6;
				battle.initMapLayers();
				battle.loadMap((byte)0);
				battle.initObjects();
				battle.initEvents();
				break;
			case 4: battle.loadMapImages(); break;
			case 5:
				hud.loadTargets();
				hud.loadEffects();
				break;
			case 6:
				hud.loadSprites();
				stepCounter = 10;
				break;
			case 11:
				battle.trainingMode = true;
				battle.spawnDelay /= 2;
				battle.moveDelay /= 2;
				hud.startTraining();
				screenState = pendingState;
				hud.player.hitCount = 0;
				battle.setMode((byte)13);
				loadMusic(3);
				sound.loopMidi();
				openCurtain();
				break;
		}
	}

	void updateBattleView() { if (phase != 2) { battle.drawTown(); } }

	void drawGame() {
		if (phase != 2) {
			fillRect(battle.background, 0, 0, screenWidth, screenHeight);
			// Map and actors are drawn in world coordinates by translating by the camera; the
			// translation is undone before the HUD is drawn in screen coordinates.
			graphics.translate(-battle.cameraX, -battle.cameraY);
			if (shaking) {
				drawShake();
			} else {
				battle.drawMap();
			}
			hud.drawActors();
			graphics.translate(battle.cameraX, battle.cameraY);
			if (battle.cutscenePlaying) {
				battle.drawCutscene();
			} else {
				hud.drawHud();
				battle.drawStatus();
				battle.drawShortcuts();
				// The combo countdown runs from the draw path, so it ticks once per drawn frame
				// and pauses during cutscenes.
				updateCombo();
				battle.drawMessages();
				battle.drawSoftKeys((byte)0);
			}
		}
	}

	void drawFightView() {
		if (phase != 2) {
			switch (hud.trainingPhase) {
				case 0:
					fillRect(battle.background, 0, 0, screenWidth, screenHeight);
					// The training map is drawn 50 pixels lower, with only horizontal camera
					// scrolling.
					graphics.translate(-battle.cameraX, -50);
					battle.drawMap();
					hud.drawTargets();
					graphics.translate(battle.cameraX, 50);
					hud.drawTrainingHud();
					battle.drawSoftKeys((byte)1);
					break;
				case 1:
					hud.drawTrainingResult();
					drawLeftSoftKey(4);
					break;
			}
		}
	}

	void fillRect(int color, int x, int y, int w, int h) {
		graphics.setColor(color);
		graphics.fillRect(x, y, w, h);
	}

	// The first four bytes hold the big-endian total length, header included
	private byte[] loadColorData(String path) {
		try {
			java.io.DataInputStream stream = new java.io.DataInputStream(this.getClass().getResourceAsStream(path));
			byte[] header = new byte[4];
			for (int i = 0; i < 4; i++) {
				header[i] = stream.readByte();
			}
			// For example, a header of 00 00 01 04 means 260 bytes in total, so 256 colour bytes
			// are read; null is returned on any failure.
			byte[] colors = new byte[((header[0] & 0xff) << 24 | (header[1] & 0xff) << 16 | (header[2] & 0xff) << 8 | (header[3] & 0xff)) - 4];
			stream.readFully(colors);
			stream.close();
			return colors;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("getColorData err!");
			return null;
		}
	}

	/**
	 * Forwards to drawRegion, with the source rectangle given after the destination arguments.
	 */
	void drawRegion8(Image image, int x, int y, int anchor, int transform, int srcX, int srcY, int srcW, int srcH) {
		graphics.drawRegion(image, srcX, srcY, srcW, srcH, transform, x, y, anchor);
	}

	void drawSpriteFlip(Image image, int x, int y, int anchor, int transform, int baseX, int baseY, int offX, int offY, int flipCode, int cw, int ch, short[] ss) {
		rectScratch = computeFlipRect(transform, x, y, ss[3], ss[4]);
		// Code -1 draws unmirrored at base plus offset. Code 1 mirrors: the x offset is
		// subtracted, the position is mirrored with transformRect mode 2, and the transform is
		// composed with 2 through flipTable. Other codes draw nothing.
		if (flipCode == -1) {
			drawX = baseX + offX + rectScratch[0];
			drawY = baseY + offY + rectScratch[1];
			drawSpriteRect(image, drawX, drawY, anchor, transform, ss);
		} else if (flipCode == 1) {
			flipInput[0] = (byte)transform;
			flipInput[1] = 0;
			// The second transform ends as 2; for example, transform 0 becomes flipTable[0][2] = 2
			// and transform 5 becomes 4.
			flipInput[1] = 2;
			byte flipped = flipIndex(flipInput);
			transformOut = transformRect(2, rectScratch[0], rectScratch[1], rectScratch[2], rectScratch[3], cw, ch);
			drawX = baseX - offX + transformOut[0];
			drawY = baseY + offY + transformOut[1];
			drawSpriteRect(image, drawX, drawY, anchor, flipped, ss);
		}
	}

	void drawIconKind(int x, int y, int anchor, int kind) {
		switch (kind) {
			// Kinds 0 and 1 use the same sprite, with kind 0 drawn under transform 3; kinds
			// outside 0..3 draw nothing.
			case 0: drawSpriteFromArray(images, x, y, anchor, 3, spriteRects[12]); break;
			case 1: drawSpriteFromArray(images, x, y, anchor, 0, spriteRects[12]); break;
			case 2: drawSpriteFromArray(images, x, y, anchor, 0, spriteRects[17]); break;
			case 3: drawSpriteFromArray(images, x, y, anchor, 0, spriteRects[18]); break;
		}
	}

	void drawNumberIcon(byte kind, int x, int y, int anchor) {
		switch (kind) {
			case 0: drawSpriteFromArray(images, x, y, anchor, 0, spriteRects[21]); break;
			case 1: drawSpriteFromArray(images, x, y, anchor, 0, spriteRects[22]); break;
			case 2:
				// For TOP|HCENTER (17), the composite is moved 30 pixels left, because its layout
				// rows are placed from the left edge.
				if (anchor == (1 << 4 | 1)) { x -= 30; }
				for (byte i = 0; i < GameConfig.mapLayoutTable[4].length; i++) {
					drawSpriteFromArray(images, GameConfig.mapLayoutTable[4][i][2] + x, GameConfig.mapLayoutTable[4][i][3] + y, 20, GameConfig.mapLayoutTable[4][i][1], spriteRects[GameConfig.mapLayoutTable[4][i][0]]);
				}
				break;
		}
	}

	public void addScore(byte amount) {
		comboHits += amount;
		// The count is capped at 9999, so 9995 plus 10 gives 9999; each hit restarts a 15-frame
		// display window.
		comboHits = comboHits > 9999 ? (short)9999 : comboHits;
		comboTimer = 15;
	}

	void resetCombo() {
		comboHits = 0;
		comboTimer = 0;
	}

	public void updateCombo() {
		if (comboTimer > 0) {
			// The combo shows only from two hits up; when the window runs out, the count returns
			// to 0.
			if (comboHits > 1) { hud.drawCombo(comboHits, comboTimer); }
			comboTimer--;
			if (comboTimer == 0) { comboHits = 0; }
		}
	}

	public void saveSlot(int slot, byte[] data) {
		// A slot beyond the current record count adds a new record; for example, slot 3 with two
		// records stored appends, and slot 2 overwrites record 2.
		if (slot > saveStore.getRecordCount()) {
			saveStore.addRecord(data);
		} else {
			saveStore.setRecord(slot, data);
		}
	}

	public byte[] loadSlot(int slot) { return saveStore.readRecord(slot); }

	String[] readTextLines(String path, int[] range) {
		String text = readText(path, range[0], range[1]);
		int count = 0;
		// Counts newlines until one sits at the last character, so the text must end with '\n'.
		// For example, "a\nb\n" counts 1, giving 2 lines.
		for (int indexOf = text.indexOf('\n'); indexOf != text.length() - 1; indexOf = text.indexOf('\n', indexOf + 1)) {
			count++;
		}
		String[] lines = new String[count + 1];
		int index = 0;
		int indexOf = text.indexOf('\n');
		int lineStart = 0;
		do {
			// Each line runs up to its newline, and the final newline closes the last line.
			lines[index] = text.substring(lineStart, indexOf);
			lineStart = indexOf + 1;
			indexOf = text.indexOf('\n', indexOf + 1);
			index++;
		} while (index != lines.length);
		return lines;
	}

	String readText(String path, int skip, int length) {
		String text = "";
		Object placeholder = null;
		try {
			InputStream resourceAsStream = this.getClass().getResourceAsStream(path);
			if (skip > 0) {
				resourceAsStream.skip(skip);
			}
			byte[] bytes = new byte[length];
			resourceAsStream.read(bytes);
			resourceAsStream.close();
			// Only length - 1 of the bytes read are decoded, so the last byte is dropped; for
			// example, length 10 yields text from 9 bytes. On failure an empty string is returned.
			text = new String(bytes, 0, length - 1, "UTF-8");
		} catch (Exception e) {
			System.out.println("error");
			e.printStackTrace();
		}
		return text;
	}

	int[] readIntPair(String path, int length, int line) {
		int[] pair = new int[2];
		String text = readText(path, 0, length);
		int placeholder = 0;
		int pos = 0;
		int lineNo = 0;
		String target = null;
		if (line == 1) {
			target = text.substring(0, text.indexOf('\n'));
		} else {
			for (int i = 0; i < text.length(); i++) {
				int previous = pos;
				// The requested line needs a newline after it, because its end is the next '\n'
				// found.
				pos = text.indexOf('\n', previous + 1);
				if (++lineNo == line) {
					target = text.substring(previous + 1, pos);
				}
			}
		}
		pair[0] = Integer.parseInt(target.substring(0, target.indexOf(';')));
		pair[1] = Integer.parseInt(target.substring(target.indexOf(';') + 1, target.length()));
		return pair;
	}

	void saveSettings() {
		byte[] data = purchaseScreen.saveState();
		// Settings live in a single record 1: the first save adds it, and later saves overwrite
		// it.
		if (settingsStore.getRecordCount() == 0) {
			settingsStore.addRecord(data);
		} else {
			settingsStore.setRecord(1, data);
		}
	}

	void loadSettings() {
		byte[] data = settingsStore.readRecord(1);
		purchaseScreen.loadState(data);
	}

	void drawSpriteRect(Image image, int x, int y, int anchor, int transform, short[] ss) {
		// Uses only entries 1..4 of the atlas rectangle; the image is passed in instead of chosen
		// by entry 0.
		graphics.drawRegion(image, ss[1], ss[2], ss[3], ss[4], transform, x, y, anchor);
	}

	void drawSpriteFromArray(Image[] imgs, int x, int y, int anchor, int transform, short[] ss) {
		graphics.drawRegion(imgs[ss[0]], ss[1], ss[2], ss[3], ss[4], transform, x, y, anchor);
	}

	void drawCharShadow(char ch, int x, int y, int anchor, int color) {
		graphics.setColor(0xb9b58b);
		graphics.drawChar(ch, x, y + 1, anchor);
		graphics.setColor(color);
		graphics.drawChar(ch, x, y, anchor);
	}

	Image loadImageFromResource(String path) {
		byte[] data = readResourceBytes(path);
		// If the resource cannot be read, data is null and data.length throws a
		// NullPointerException.
		return Image.createImage(data, 0, data.length);
	}

	// The first four bytes hold the little-endian payload length
	private byte[] readResourceBytes(String path) {
		byte[] data = null;
		try {
			java.io.DataInputStream stream = new java.io.DataInputStream(this.getClass().getResourceAsStream(path));
			byte[] header = new byte[4];
			for (int i = 0; i < 4; i++) {
				header[i] = stream.readByte();
			}
			// For example, a header of 10 27 00 00 gives 0x2710 = 10000 payload bytes; unlike
			// loadColorData, this length excludes the header.
			data = new byte[(header[3] & 0xff) << 24 | (header[2] & 0xff) << 16 | (header[1] & 0xff) << 8 | (header[0] & 0xff)];
			stream.readFully(data);
			stream.close();
		} catch (Exception e) {
			System.out.println("getStream err!");
		}
		return data;
	}

	// Overwrites the image bytes from offset 94 on with the colour data
	public Image loadImageWithColors(String path, String colorPath) {
		byte[] data = readResourceBytes(path);
		byte[] colors = loadColorData(colorPath);
		// The colour data must fit inside the image bytes: 94 + colours length must not exceed the
		// image length.
		for (int i = 0; i < colors.length; i++) {
			data[94 + i] = colors[i];
		}
		return Image.createImage(data, 0, data.length);
	}
}
