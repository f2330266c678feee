/*
 * Shows either a text or a number of up to four digits for a set count of draw calls, moving by
 * stepX and stepY after each one.
 */
package unnamed;

class HudLabel{
	
	byte mode;
	byte remaining; 
	String text; 
	short posX, posY; 
	byte digitIndex, digitCount, stepX, stepY;
	boolean showIcon;
	
	byte[] digits = new byte[4];
	
	GameCanvas view;
	
	public HudLabel(GameCanvas v) {
		view=v;	
	}
	
	void setText(String text, int rem, int sx, int sy, int px, int py) {
		this.text = text;
		mode = 0;
		setPlacement((byte)rem, (byte)sx, (byte)sy, px, py);
	}
	
	void setNumber(int numb, int rem, int sx, int sy, int px, int py, boolean icon) {
		text = null;
		showIcon = icon;
		digitIndex = 1;
		digitCount = 1;
		// Only the last four digits are kept, stored least significant first. digitCount becomes
		// the highest non-zero position plus 1 but is at least 1, so 305 gives {5,0,3,0} with 3
		// digits and 0 shows one digit.
		int value = numb % 10000;

		digits[3] = (byte)(value / 1000);
		digits[2] = (byte)((value % 1000) / 100);
		digits[1] = (byte)((value % 100) / 10);
		digits[0] = (byte)(value % 10);
		
		for (byte i = 0; i < digits.length; i++) {
			if (digits[i] > 0) {
				digitCount = (byte)(i + 1);
			}
		}
		mode = 1;
		setPlacement((byte)rem, (byte)sx, (byte)sy, px, py);
	}
	
	void setPlacement(byte rem, byte sx, byte sy, int px, int py) {
		posX = (short)px;
		posY = (short)py;
		stepX = sx;
		stepY = sy;
		remaining = rem;
	}
	
	void draw() {
		if (remaining < 1) return;

		switch (mode) {
			case 0: //drawing text
				view.drawOutlinedText(text, posX, posY, 33, 0xFFF9E0, 0xD06700);
				break;
			case 1: //drawing number
				// While more than 4 draws remain, the icon alternates between the last two hud
				// images as remaining changes parity.
				if (remaining > 4 && showIcon) 
					view.drawSprite(view.hud.images[view.hud.images.length - 2 + (remaining % 2)], posX, posY, 33, 0);
				// Digits are drawn most significant first. digitIndex 1 picks clips 10 to 19 for
				// the first draw only.
				for (int i = 0; i < digitCount; i++) 
					view.drawSpriteFromArray(
							view.hud.images,
							posX + (i * 2 - digitCount) * view.hud.clips[(digitIndex) * 10][3] / 2,		//rough centering
							posY - 10,
							36,
							0,
							view.hud.clips[digits[digitCount - 1 - i] + (digitIndex) * 10]
					);
				break;
		}
		remaining--;
		digitIndex = 0;
		posX += stepX;
		posY += stepY;
	}
}
