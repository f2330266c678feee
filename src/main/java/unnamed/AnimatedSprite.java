/*
 * Plays a frame animation from shared tables and draws it through the engine. setData assigns the
 * table references, and copyFrom reuses another sprite's arrays rather than copying them. draw
 * renders every part of the current frame at originX and baseY-originY, then calls advanceFrame to
 * count ticks and step frameIdx through sequences[seqIndex]. computeRect turns one frame entry
 * into a screen rectangle, which drawShadow uses to size its ellipse. reset rewinds playback and
 * clears finished.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class AnimatedSprite implements GameConfig{

	Image[] images;
	short[][] tileIndex; 
	short[][][] frames; 
	byte[][][] sequences;
	byte[][][] animData;
	byte[][][] commandTable;
	byte[][] frameEvents;
	short[][] offsets;
	short[][][][] sequenceTable;
	byte[][][][] hitBoxes;
	byte[][][][] hitData;
	
	short originX, originY, baseY;
	byte spriteWidth, spriteHeight;
	byte dirX;
	byte dirY;
	byte layer=1, walkSpeedX, walkSpeedY, state;
	short[] scale = {100,100,0};
		
	short[] counters = {0,0};
	byte loopMode, repeatCount, direction, stage, animIndex, subFrame, column;
	byte alpha=1;
	byte level, type;
	short sequenceIdx;
	short tileRef;
	byte frameTick;
	boolean finished;
	byte seqIndex;
	byte frameIdx;
	short extent;
	GameCanvas engine;
	
	int drawTransform, drawBaseX, drawBaseY;
	boolean visible=true;

	
	
	public AnimatedSprite(GameCanvas v) {
		engine=v;
	}
	public AnimatedSprite(AnimatedSprite a) {
		copyFrom(a);
	}
	void copyFrom(AnimatedSprite a) {
		engine = a.engine;
		setData(a.images, a.type, a.level, a.frames, a.sequences, a.animData, a.commandTable, a.spriteWidth, a.spriteHeight, a.tileIndex);
		setPosition(a.originX, a.originY, a.baseY);
		layer=a.layer;
		reset();
	}
	
	void setData(Image[] i, byte t, byte l, short[][][] f, byte[][][] s, byte[][][] a, byte[][][] cmd, byte w, byte h, short[][] ind) {
		images = i; tileIndex=ind;
		frames = f; sequences = s;
		animData = a; commandTable = cmd;
		level = l; type = t;
		spriteWidth = w; spriteHeight = h;
		reset();
	}
	
	void reset() {
		sequenceIdx = 0; tileRef = 0;
		frameTick = 0;
		finished = false;
		seqIndex = 0; frameIdx = 0;
		subFrame = 0;
		column = 0;
	}

	void draw() {
		if(visible){
		sequenceIdx = sequences[seqIndex][frameIdx][0];
		// Parts start at entry 2; entries 0 and 1 of a frame are skipped here and can be read as
		// rectangles by computeRect.
		for(int f = 2; f < frames[sequenceIdx].length; f++) {
			tileRef = frames[sequenceIdx][f][0];
			drawTransform =  frames[sequenceIdx][f][1];
			// A negative transform is drawn as 0. The anchor 20 is the MIDP TOP|LEFT value.
			drawTransform = drawTransform<0?0:drawTransform;
			drawBaseX = originX;
			drawBaseY = baseY-originY;
			engine.drawSpriteFlip(
					images[tileIndex[tileRef][0]], 
					frames[sequenceIdx][f][2], frames[sequenceIdx][f][3], 
					20, 
					drawTransform, 
					drawBaseX, 
					drawBaseY,
					sequences[seqIndex][frameIdx][1], 
					sequences[seqIndex][frameIdx][2], 
					layer, 
					spriteWidth, 
					spriteHeight, 
					tileIndex[tileRef] );
			}
		}
		// Runs even when invisible, so a hidden sprite keeps its timing.
		advanceFrame();
		
	}
	
	void drawShadow() {
		if(visible){
		int[] s = computeRect((byte)1, layer);
		// Widens the bounds by 6 on each side unless they are 0, e.g. x=40,w=20 gives an ellipse
		// from 34, 32 wide.
		int shadowX = s[0] == 0? 0:s[0]-6, 
		shadowWidth = s[2] == 0? 0:s[2]+12;
		
		engine.graphics.setColor(25,40,25);
		// The ellipse is 8 high, so it is centred on baseY.
		engine.graphics.fillArc(shadowX, baseY-4, shadowWidth, 8, 0, 360);
		}

	}
	
	void advanceFrame() {
		if(engine.phase != 3 || engine.battle.paused) return;
	
		// Field 3 of the sequence step is its length in ticks: with 3, the frame advances on the
		// third call.
		if(++frameTick == sequences[seqIndex][frameIdx][3]){
			frameTick = 0;
			frameIdx++;

			// Past the last step the frame holds on the last step while counters[0]<1 and
			// level<30, and wraps to 0 otherwise. Stage 5 overrides this, with loopMode 4 wrapping
			// and 2 holding. finished is set in every case and stays set until reset.
			if(frameIdx > sequences[seqIndex].length-1) {
				if(counters[0] < 1 && level < 30)
					frameIdx = (byte)(sequences[seqIndex].length-1);	
				else
					frameIdx = 0;
				
				if(stage == 5) {
					if(loopMode == 4) frameIdx = 0;
					else if(loopMode == 2) frameIdx = (byte)(sequences[seqIndex].length-1); 
				}
				finished = true;
			}
		}
		sequenceIdx = sequences[seqIndex][frameIdx][0];
	}
	
	byte[] saveState() {
		// Returns the five bytes type, subFrame, column, field 9 of the current animData column,
		// and level.
		return new byte[] {type, subFrame, column, animData[animIndex][column][9], level};
	}
		
	/**
	 * Stored entries are corners, so {4,10,14,30} becomes w=10,h=20. With origin (100,20) and
	 * baseY 200, the result is x=104,y=190. flip 1 repositions x,y through mode 2 of
	 * transformRect. The fifth element is baseY.
	 */
	int[] computeRect(byte index, byte flip) {
		int[] rect = {frames[sequenceIdx][index][0], frames[sequenceIdx][index][1], frames[sequenceIdx][index][2], frames[sequenceIdx][index][3], baseY};
		rect[2]-=rect[0];
		rect[3]-=rect[1];
		if(flip==1) {
			int[] flp = engine.transformRect(2, rect[0], rect[1], rect[2], rect[3], spriteWidth, spriteHeight);
			rect[0]=flp[0];
			rect[1]=flp[1];
		}
		rect[0]+=originX;
		rect[1]+=baseY-originY;
		return rect;
	}

	void setPosition(int px, int py, int ppy) {
		originX = (short)px;
		originY = (short)py;
		baseY = (short)ppy;
	}

}
