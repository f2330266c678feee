/*
 * Shows one logo on a black screen for 20 advance calls, then switches the canvas to screen state
 * 3.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class SplashScreen implements GameConfig {

    GameCanvas game;

    Image[] logos;

    byte timer;

    public SplashScreen(GameCanvas canvas) {
        game = canvas;
        logos = new Image[1];
        for (int i = 0; i < logos.length; i++) {
            logos[i] = canvas.loadImageSafe("/ui/logo" + i + ".png");
        }
    }

    void drawLogo() {
        game.graphics.setColor(0);
        game.graphics.fillRect(0, 0, screenWidth, screenHeight);
        game.drawSprite(logos[0], 120, 160, 3, 0);
    }

    void advance() {
        // The 20th call moves on; timer is never reset here.
        if (++timer == 20) {
            game.screenState = 3;
        }
    }

}
