/*
 * Drives a spawned sprite owned by a Fighter, with its behaviour picked by level: 31 reads
 * per-frame rows from animData and fires command-table spawns, 32 follows a fixed arc with a
 * 200-tick timer, and 30 stands still with all motion zeroed. initFull loads the data and calls
 * setState, which copies a frame row into the speed fields. Each update then runs move, the timer
 * and removalMode checks, the trigger check, and finally applyCommands. Setting alpha to 0 marks
 * an actor that should end, and applyCommands relies on that mark to fire end-of-life spawns.
 * setOwner must run before initStats or a level 31 update, since both read owner.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Actor extends AnimatedSprite {

    Fighter owner;

    byte removalMode;

    byte animOffset;

    short extraValue;

    byte[] frameData;

    byte ammo;

    short speedY;

    short accelY;

    short speedX;

    short accelX;

    short speedZ;

    short extraSpeed;

    byte[][] frameCommands;

    short power;

    /**
     * Holds -128 until initStats assigns a value from the hud.
     */
    byte hitType = -128;

    boolean critFlag;

    public Actor(GameCanvas game) {
        super(game);
    }

    /**
     * Clones a template actor; setState then reloads the frame row for src.subFrame, so the speeds
     * come from that row rather than from the template's current motion.
     */
    public Actor(Actor src) {
        super(src);
        extent = src.extent;
        removalMode = src.removalMode;
        frameData = src.frameData;
        speedY = 0;
        setState(src.subFrame);
    }

    void copyFrom(Actor src) {
        super.copyFrom(src);
        frameData = null;
        speedY = 0;
        extent = src.extent;
        removalMode = src.removalMode;
        frameData = src.frameData;
        setState(src.subFrame);
    }

    void setOwner(Fighter owner) {
        this.owner = owner;
    }

    /**
     * Example: at level 32, extent values 9, 7, 5, 3 and 1 skip the draw, so the pickup flickers
     * through its final ten ticks.
     */
    void tick() {
        // blink during the last frames of a timed pickup
        if (level == 32 && extent < 10 && extent % 2 == 1) {
            return;
        }
        draw();
    }

    void initFull(Image[] images, byte team, byte type, byte level, short[][][] frames, byte[][][] sequences, byte[][][] animData, byte[][][] commandTable, byte width, byte height,
            byte subFrame, short[][] tileIndex) {
        setData(images, type, level, frames, sequences, animData, commandTable, width, height, tileIndex);
        // Worked example: team 0 gives animOffset 14 and team 1 gives 15.
        animOffset = (byte) (team + 14);
        // setState runs after this chain, so when animData is present it replaces the seqIndex
        // chosen here with the row's sequence.
        if (level == 31) {
            state = 9;
        } else if (level == 32) {
            // Type 60 maps to sequence 47; every other type uses its own number as the sequence
            // index.
            if (type == 60) {
                this.seqIndex = 47;
            } else {
                this.seqIndex = type;
            }
            state = 0;
        } else if (level == 30) {
            state = 10;
            this.seqIndex = subFrame;
        }
        setState(subFrame);
    }

    /**
     * Frame row layout: [0] command table index (-1 for none), [1] sequence, [2..7] speeds and
     * accelerations, [8] trigger chance, [9] ammo, [11] direction, [12] repeat count, [13] power
     * scale used by initStats.
     */
    void setState(byte subFrame) {
        this.subFrame = subFrame;
        frameData = null;
        // Rows are indexed by subFrame and then column, and the sequence restarts at its first
        // frame.
        if (animData != null) {
            frameData = animData[this.subFrame][column];
            this.seqIndex = frameData[1];
            this.frameIdx = 0;
            this.sequenceIdx = sequences[this.seqIndex][this.frameIdx][0];
            // Only level 31 takes its horizontal speed from the row; other levels keep whatever
            // speedX they already had.
            if (level == 31) {
                speedX = frameData[2];
            }
            speedY = frameData[3];
            speedZ = frameData[4];
            accelX = frameData[5];
            accelY = frameData[6];
            extraSpeed = frameData[7];
            ammo = frameData[9];
            repeatCount = frameData[12];
            direction = frameData[11];
            animIndex = subFrame;
        } else if (level == 32) {
            // Fixed arc. originY goes 10, 14, 12, 4, then drops below 0 and is clamped by move().
            // extent gives a 200-tick lifetime, and removalMode -128 matches no removal case
            // in update().
            speedY = 10;
            accelY = -6;
            extent = 200;
            removalMode = -128;
        } else if (level == 30) {
            speedX = 0;
            speedY = 0;
            speedZ = 0;
            accelX = 0;
            accelY = 0;
            extraSpeed = 0;
            ammo = 0;
            repeatCount = 0;
            direction = 0;
        }
        // Each state change sets alpha back to 1, which undoes any earlier end mark.
        alpha = 1;
    }

    void move() {
        // Ends the actor when it has gone more than 10 pixels past the camera edge it is heading
        // toward (layer is the sign of travel), or has dropped below height 0; these checks skip
        // level 32. The baseY band test sits outside the level test by operator precedence, so it
        // applies at every level.
        if (level != 32
                && ((speedX != 0 && layer == 1 && originX > engine.battle.cameraX + engine.battle.screenWidth + spriteWidth + 10) || (speedX != 0 && layer == -1 && originX < engine.battle.cameraX - spriteWidth - 10)
                        || originY < 0) || baseY > engine.battle.maxY || baseY < engine.battle.minY) {
            alpha = 0;
        }
        originX += layer * speedX;
        speedX += accelX;
        // A negative accelX acts as drag: speed stops at 0 instead of reversing the actor.
        if (accelX < 0) {
            speedX = speedX < 0 ? 0 : speedX;
        }
        originY += speedY;
        speedY += accelY;
        // Landing pins the actor at height 0 and clears vertical motion, which is the state that
        // removalMode 3 and 5 test for in update.
        if (originY < 0) {
            originY = 0;
            speedY = 0;
            accelY = 0;
        }
        baseY += speedZ;
    }

    void applyCommands() {
        // Local snapshots of position, alpha and layer as update left them for this tick.
        int originX = this.originX;
        int originY = this.originY;
        int baseY = this.baseY;
        int alpha = this.alpha;
        int layer = this.layer;
        if (level == 31 && frameData != null && frameData[0] != -1) {
            frameCommands = owner.commandTable[frameData[0]];
            // Each command row holds [0] kind, [1] id and [4..6] offsets; the x offset and [9] are
            // multiplied by layer so that facing left mirrors them. Kinds 30 and 33 fire only once
            // the actor has ended, and kind 31 fires on every update while the row points here.
            for (int i = 0; i < frameCommands.length; i++) {
                switch (frameCommands[i][0]) {
                    case 30:
                        if (alpha == 0) {
                            engine.hud.spawnActor(frameCommands[i][1], originX + layer * frameCommands[i][4], originY + frameCommands[i][5], baseY + frameCommands[i][6], frameCommands[i][8],
                                    (byte) (frameCommands[i][9] * layer), frameCommands[i][2], frameCommands[i][7]);
                        }
                        break;
                    case 31:
                        owner.spawnEffect(frameCommands[i][1], originX + layer * frameCommands[i][4], originY + frameCommands[i][5], baseY + frameCommands[i][6], frameCommands[i][8],
                                frameCommands[i][2], frameCommands[i][7], (byte) (frameCommands[i][9] * layer));
                        break;
                    case 33:
                        if (alpha == 0) {
                            // -128 places the effect at a fixed height instead of relative to the actor
                            short effectY;
                            if (frameCommands[i][5] == -128) {
                                effectY = 320;
                            } else {
                                effectY = (short) (frameCommands[i][5] + originY);
                            }
                            owner.spawnEffect(frameCommands[i][1], originX + layer * frameCommands[i][4], effectY, baseY + frameCommands[i][6], frameCommands[i][8], frameCommands[i][2],
                                    frameCommands[i][7], (byte) (frameCommands[i][9] * layer));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Worked example: an attack sum of 50 with scale 3 gives 50 * 30 / 100 = 15 power, before the
     * random bonus.
     */
    void initStats() {
        // Needs owner and an animIndex set by setState; the row's [13] scale is multiplied by 10
        // and applied as a percentage.
        if (animData != null) {
            power = (short) (owner.attackCurrent[0] + owner.attackCurrent[2]);
            power = (short) ((power * (animData[animIndex][column][13] * 10)) / 100);
            power += engine.battle.random(6);
            hitType = engine.hud.hitTypeFor(animData[animIndex][column]);
            // A larger crit sum gives a higher crit chance.
            if (engine.battle.randomRange(0, 100) < owner.critCurrent[0] + owner.critCurrent[2]) {
                critFlag = true;
            } else {
                critFlag = false;
            }
        }
    }

    void update() {
        // Moving first lets the ground clamp set originY to 0 before the landing check below.
        this.move();
        // A positive extent is a countdown timer, and 0 means no timer. The removalMode rules
        // below still apply while the timer runs.
        if (extent > 0 && --extent == 0) {
            // On the tick the timer expires, the actor ends and the removalMode switch is skipped.
            alpha = 0;
        } else {
            // removalMode 1 and 2 end when the animation finishes, 3 and 5 on landing, and 4
            // once originY exceeds 200.
            switch (removalMode) {
                case 1:
                case 2:
                    if (finished) {
                        alpha = 0;
                    }
                    break;
                case 3:
                case 5:
                    if (originY == 0) {
                        alpha = 0;
                    }
                    break;
                case 4:
                    if (originY > 200) {
                        alpha = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        // With ammo left and a successful trigger roll, modes 0, 2 and 3 end the actor, while
        // modes 1, 4 and 5 keep it going.
        if (level == 31 && frameData != null && ammo > 0 && canTrigger(frameData[8])) {
            switch (removalMode) {
                case 0:
                case 2:
                case 3:
                    alpha = 0;
                    break;
                case 1:
                case 4:
                case 5:
                    break;
            }
        }
        // Runs last so that end-of-life commands see the alpha decided during this same tick.
        this.applyCommands();
    }

    /**
     * The hud decides the roll, given this actor and the row's chance value.
     */
    private boolean canTrigger(byte chance) {
        return engine.hud.checkTrigger(this, chance);
    }

}
