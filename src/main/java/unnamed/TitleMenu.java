/*
 * Runs the title sequence and main menu as a state machine held in state. State 0 scrolls the
 * story text, 1 plays the intro animation, 2 shows the title with a blinking prompt, and 8 is the
 * menu. States 3 and 7 are the restart and exit confirmations, and 4 to 6 pass drawing and input
 * to the canvas's settings, story and service pages. render draws the current state and also
 * advances the story scroll and the intro steps, while update reads keys to change the state or
 * the selection. Menu choices end in changeState(4), with loadingSave false only when item 0 finds
 * existing records.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class TitleMenu implements GameConfig {

    GameCanvas game;

    Image[] icons;

    Image cursorImage;

    short step;

    short state;

    byte maxSelection;

    byte selection;

    String[] storyLines;

    /**
     * Rectangles cut from cursorImage: entries 0 to 5 are the menu items chosen by selection, and
     * entry 6 is the prompt shown in state 2.
     */
    short[][] iconRects = { { 0, 0, 28, 105, 22 }, { 0, 0, 50, 102, 22 }, { 0, 164, 49, 64, 22 }, { 0, 146, 0, 64, 21 }, { 0, 103, 50, 60, 21 }, { 0, 106, 28, 103, 20 }, { 0, 0, 0, 143, 28 } };

    int visibleLines;

    int startY;

    int scrollY;

    int firstLine;

    int totalHeight;

    int scrollStep = -2;

    int lineIndex;

    /**
     * Intro keyframes: [0] holds the x,y of icons[0] for steps 0-5, [1] holds those of icons[3]
     * for steps 6-11, and [2] holds the y shake offsets for steps 14-19. The last entries of [0]
     * and [1] equal the positions used by drawTitle.
     */
    short[][][] introPositions = { { { 30, -70 }, { 30, -50 }, { 30, 46 }, { 30, 41 }, { 30, 45 }, { 30, 43 } }, { { 300, 108 }, { 220, 108 }, { 112, 108 }, { 117, 108 }, { 113, 108 }, { 115, 108 } },
            { { 0, 2 }, { 0, 0 }, { 0, 2 }, { 0, 0 }, { 0, 2 }, { 0, 0 } } };

    public TitleMenu(GameCanvas canvas) {
        game = canvas;
        icons = new Image[5];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = canvas.loadImageFromResource("/ui/m" + i + ".png");
        }
        cursorImage = canvas.loadImageFromResource("/ui/m5.png");
        state = 0;
        // The scrolling story opens only when the previous screen state was 3; otherwise the intro
        // animation starts at once.
        if (canvas.previousState != 3) {
            state = 1;
        }
        // Seven rectangles minus the prompt leave items 0 to 5, so maxSelection is 5.
        maxSelection = (byte) (iconRects.length - 2);
        // With no saved records, the cursor starts on item 1 instead of item 0.
        if (canvas.saveStore.getRecordCount() == 0) {
            selection = 1;
        }
        storyLines = canvas.wrapText("自从与青面兽杨志的颠峰对决后，我无双明白了学无止境这个道理，于是我继续过着行侠仗义的生活。现在的我，不仅得到了村里朋友们的信任，又和梁山好汉"
                + "入云龙公孙胜结成了忘年之交。然而……", 200);
        visibleLines = 12;
        startY = 20;
        scrollY = 260;
        // Example: (20 - 260) / 22 truncates to -10, so the first ten slots hold no line until the
        // text scrolls up.
        firstLine = (startY - scrollY) / 22;
        totalHeight = storyLines.length * 22;
    }

    void render() {
        int state = this.state;
        switch (state) {
            case 0:
                game.drawSprite(icons[4], 0, 0, 20, 0);
                game.graphics.setClip(20, 20, 200, 260);
                // Twelve slots of 22 pixels cover the 260-pixel clip window; slot indexes outside
                // the text are skipped.
                for (byte i = 0; i < visibleLines; i++) {
                    lineIndex = i + firstLine;
                    if (lineIndex > -1 && lineIndex < storyLines.length) {
                        game.drawOutlinedText(storyLines[lineIndex], 20, scrollY + lineIndex * 22, 20, 0xFFF8D4, 0);
                    }
                }
                game.graphics.setClip(0, 0, screenWidth, screenHeight);
                game.drawColoredText("按0键跳过", 120, 310, 33, 0xFFFFFF);
                // Scrolling happens in render at 2 pixels per drawn frame; once the whole text has
                // passed above y 0, it restarts from y 300.
                scrollY += scrollStep;
                scrollY = scrollY < -totalHeight ? 300 : scrollY;
                firstLine = (startY - scrollY) / 22;
                break;
            case 1:
                introAnim();
                break;
            case 2:
                drawTitle();
                // The prompt shows for 5 frames, then hides for 5.
                if (game.frameCounter / 5 % 2 == 0) {
                    game.drawSpriteRect(cursorImage, 120, 265, 3, 0, iconRects[6]);
                }
                break;
            case 3:
                String[] confirmText = game.wrapText("重新开始游戏将会清除旧存档，确定重新开始吗？", 190);
                game.drawOptionMenu(confirmText);
                break;
            case 4:
                game.drawSettings();
                break;
            case 5:
                game.drawStoryPage();
                break;
            case 6:
                game.drawServicePage();
                break;
            case 7:
                String[] exitText = game.wrapText("现在是否退出？", 190);
                game.drawOptionMenu(exitText);
                break;
            case 8:
                drawTitle();
                game.drawSpriteRect(cursorImage, 120, 265, 3, 0, iconRects[selection]);
                // The two arrows jitter outward by one pixel on alternate frames.
                game.drawIconKind(65 - game.frameCounter % 2, 255, 24, 2);
                game.drawIconKind(175 + game.frameCounter % 2, 255, 20, 3);
                break;
        }
    }

    void update() {
        if (state == 0) {
            // Key code 1 leaves the story and starts the music looping.
            if (KeyState.isPressed(1)) {
                state = 1;
                game.sound.loopMidi();
            }
            return;
        }
        // -1 matches any key
        if (state == 1 && KeyState.isPressed(-1)) {
            // Step 79 lies beyond the 20 intro steps, so the animation is cut short.
            step = 79;
            state = 2;
            return;
        }
        if (state == 2 && KeyState.isPressed(-1)) {
            state = 8;
            return;
        }
        // Fire or key 65536 selects; in confirmation states 3 and 7, only key 65536 accepts.
        if (KeyState.isPressed(keyFire | 0x10000)) {
            switch (state) {
                case 3:
                    if (KeyState.isPressed(65536)) {
                        game.loadingSave = true;
                        game.changeState((byte) 4);
                    }
                    break;
                case 7:
                    if (KeyState.isPressed(65536)) {
                        game.stop();
                    }
                    break;
                case 8:
                    switch (selection) {
                        case 0:
                            if (game.saveStore.getRecordCount() > 0) {
                                game.loadingSave = false;
                            } else {
                                game.loadingSave = true;
                            }
                            game.changeState((byte) 4);
                            break;
                        case 1:
                            // Item 1 asks for confirmation only when a save exists, because the
                            // prompt warns that restarting clears the old save.
                            if (game.saveStore.getRecordCount() > 0) {
                                state = 3;
                            } else {
                                game.loadingSave = true;
                                game.changeState((byte) 4);
                            }
                            break;
                        case 2:
                            state = 4;
                            break;
                        case 3:
                            state = 5;
                            game.initStoryText();
                            break;
                        case 4:
                            state = 6;
                            game.initServiceText();
                            break;
                        case 5:
                            state = 7;
                            break;
                    }
                    break;
            }
        } else if (KeyState.isPressed(keyLeft | keyRight)) {
            switch (state) {
                case 4:
                    game.handleSettingsInput();
                    break;
                case 5:
                    game.handleStoryInput();
                    break;
                case 8:
                    // keyLeft is previous and keyRight next. Selection wraps between 0 and
                    // maxSelection.
                    if (KeyState.isPressed(keyLeft)) {
                        selection = --selection < 0 ? maxSelection : selection;
                        break;
                    }
                    if (KeyState.isPressed(keyRight)) {
                        selection = ++selection > maxSelection ? 0 : selection;
                        break;
                    }
            }
        } else if (KeyState.isPressed(keyUp | keyDown)) {
            // The story page and the service page share one scroll handler.
            if (state == 5) {
                game.handleStoryInput();
            } else if (state == 6) {
                game.handleStoryInput();
            }
        } else if (KeyState.isPressed(131072)) {
            switch (state) {
                case 3:
                    state = 8;
                    break;
                case 4:
                    state = 8;
                    break;
                case 5:
                case 6:
                    state = 8;
                    game.clearStoryText();
                    break;
                case 7:
                    state = 8;
                    break;
            }
        }
    }

    /**
     * Steps 0-5 slide icons[0] in; steps 6-11 slide icons[3] in while icons[0] holds; steps 12-13
     * hold both. Steps 14-19 shake every layer by the [2] offsets while icons[1] appears. render
     * calls this once per frame, so the intro lasts 20 frames before the title state.
     */
    private void introAnim() {
        if (step < 20) {
            if (step < introPositions[0].length) {
                game.drawSprite(icons[2], 0, -5, 20, 0);
                game.drawSprite(icons[0], introPositions[0][step][0], introPositions[0][step][1], 20, 0);
            } else if (step - introPositions[0].length < introPositions[1].length) {
                game.drawSprite(icons[2], 0, -5, 20, 0);
                game.drawSprite(icons[0], introPositions[0][introPositions[0].length - 1][0], introPositions[0][introPositions[0].length - 1][1], 20, 0);
                game.drawSprite(icons[3], introPositions[1][step - introPositions[0].length][0], introPositions[1][step - introPositions[0].length][1], 20, 0);
            } else if (step < 14) {
                game.drawSprite(icons[2], 0, -5, 20, 0);
                game.drawSprite(icons[0], introPositions[0][introPositions[0].length - 1][0], introPositions[0][introPositions[0].length - 1][1], 20, 0);
                game.drawSprite(icons[3], introPositions[1][introPositions[1].length - 1][0], introPositions[1][introPositions[1].length - 1][1], 20, 0);
            } else {
                game.drawSprite(icons[2], 0, -5 + introPositions[2][step - 14][1], 20, 0);
                game.drawSprite(icons[0], introPositions[0][introPositions[0].length - 1][0], introPositions[0][introPositions[0].length - 1][1] + introPositions[2][step - 14][1], 20, 0);
                game.drawSprite(icons[3], introPositions[1][introPositions[1].length - 1][0], introPositions[1][introPositions[1].length - 1][1] + introPositions[2][step - 14][1], 20, 0);
                game.drawSprite(icons[1], 45, 108, 20, 0);
            }
        }
        if (++step == 20) {
            state = 2;
        }
    }

    /**
     * Matches the final intro frame without the shake.
     */
    private void drawTitle() {
        game.drawSprite(icons[2], 0, -5, 20, 0);
        game.drawSprite(icons[0], 30, 43, 20, 0);
        game.drawSprite(icons[3], 115, 108, 20, 0);
        game.drawSprite(icons[1], 45, 108, 20, 0);
    }
}
