/*
 * Runs one combatant of a beat-'em-up battle: it reads keys for the fighter whose level is 0,
 * steps a per-tick state machine keyed on stage, moves the sprite, and reacts to hits with damage,
 * knockback, death and drops. updateFighter is the per-tick entry; it dispatches on stage to
 * walking, attack columns (updateAction, driven by animData rows and their frameEvents) or the
 * hit-reaction loop (updateAiState, driven by loopMode). changeState is the one switch between
 * stages, and it restarts the animation counters; setAction and enterAction load speeds through
 * setSpeeds, and applyMovement integrates them each tick. Health is counters[0] against the
 * maximum scale[0], status effects are bits of buffMask with one timer each in buffTimers, and
 * popups holds up to five floating labels. loadFighter and initStats must run before hits or
 * drawing, because they allocate hitCache, pick barColors and fill the stats.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Fighter extends AnimatedSprite {
    /**
     * Index 0 is what onHit subtracts from incoming damage; index 1 copies it at init and index 2
     * is a bonus term, zeroed by initStats.
     */
    short[] defenceBase={0,0,0};
    short[] defenceCurrent={0,0,0};

    /**
     * computeDamage adds attackCurrent[0] and attackCurrent[2] as the base of totalPower.
     */
    short[] attackBase={0,0,0};
    short[] attackCurrent={0,0,0};

    /**
     * critCurrent[0] plus critCurrent[2] is a percent chance, compared in computeDamage against
     * randomRange(0,100).
     */
    short[] critBase={0,0,0};
    short[] critCurrent={0,0,0};

    short[] innerPowerBase={0,0,0};
    /**
     * initStats sets index 0 from the inner power stat and clears index 1.
     */
    short[] innerPowerCurrent={0,0};

    byte   bodyType;
    /**
     * A boss whose aiPhase is 1 to 4 takes damage in onHit but skips the hit reaction; loadFighter
     * resets it to 0.
     */
    byte   aiPhase;


    byte   hitCount;
    /**
     * Set to 2 when a boss first reaches zero health, so the dialog or screen shake in onHit
     * happens once.
     */
    byte   fleeState;
    boolean crossingRight;
    byte    moveMode;
    /**
     * Four counters, each lowered by one per tick down to 0 by updateCooldowns.
     */
    short[] skillCooldowns=new short[4];
    boolean isBoss;
    /**
     * For a level 8 fighter, rageLevel 1 lets a comboPoints total above 999 start the stage 9
     * jump.
     */
    byte    rageLevel;
    /**
     * One 5-byte row per hit slot: byte 0 is -1 when the slot is empty, bytes 0, 1, 2 and 4
     * identify a hit, and byte 3 counts how many more times it may land. checkHitRecord grows it
     * on demand.
     */
    private byte[][] hitCache;
    String[][] dialogLines;
    byte dialogIndex;

    /**
     * Lowered by one per updateFighter call and held at 0; hit reactions set it to 100 or 10, and
     * some stages wait for it to reach 0.
     */
    byte          idleTimer;
    /**
     * Running total of damage taken; once above 999 onHit resets it and may start the rage jump.
     */
    short         comboPoints;

    boolean showHealthBar;
    /**
     * Percent chance, against randomRange(0,100), that a grounded hit is blocked (hitResult 2)
     * instead of taken.
     */
    byte    aggression;

    static byte MAX_TYPE=2;

    byte stateCode;


    private final byte baseWidth=35;
    private final byte baseHeight=6;
    /**
     * Two colours from chooseBarColors: [1] fills a 5-pixel-high bar and [0] is drawn over its top
     * 4 rows, so [1] shows as a 1-pixel strip along the bottom.
     */
    private int[] barColors;
    boolean       hasAttacked;

    final byte teamIndex    =0;
    final byte groupIndex   =1;
    final byte lineIndex    =2;

    short levelTier=3;

    /**
     * applyMovement sets this to the speed before acceleration while dirX is non-zero, and to 0
     * otherwise; setDirection and setAction clear it.
     */
    int accelSpeed;
    /**
     * Last signed depth velocity, dirY times verticalSpeed, kept only on ticks with a non-zero
     * dirY.
     */
    int lastVelocityY;
    int lastVelocityX;

    byte jumpCount;
    /**
     * Horizontal speed magnitude; dirX supplies the sign when applyMovement adds it to originX.
     */
    int  currentSpeed;
    int  acceleration;

    /**
     * gravityStep is added to originY (height above ground) each tick and then grows by
     * gravityAccel; both are zeroed on landing.
     */
    int  gravityStep    =0;
    int  gravityAccel   =0;

    /**
     * Depth speed along baseY, multiplied by dirY each tick, with verticalAccel added first.
     */
    int verticalSpeed;
    int verticalAccel;

    byte facingDir;
    

    /**
     * Kind of hit being reacted to: 0 plain, 1 to 3 knockback rows of GameConfig.knockbackTable, 4
     * a timed recoil, 5 a reaction driven by updateFollower.
     */
    byte actionType =0;

    /**
     * 0 no reaction, 1 took the hit, 2 blocked it for half damage.
     */
    byte hitResult;

    int  damageValue;
    short  hitFlags;
    byte chargeTicks;
    byte recoilTicks;

    /**
     * -1 when no follow-up is queued; setAction clears it and updateAction tests it when a column
     * finishes.
     */
    byte  pendingFrame=-1;
    /**
     * Index into engine.hud.fighters used by hit types 4 and 5 and passed to updateFollower.
     */
    byte  selfIndex;
    /**
     * Attack value computed by computeDamage for the current column.
     */
    short   totalPower;
    byte  skillId =-127;
    boolean  critFlag;

    /**
     * Up to five floating labels, created lazily by showText and showDamage and reused once their
     * remaining count runs out.
     */
    HudLabel[] popups=new HudLabel[5];

    /**
     * -1 hides the icon; showEffect sets a type and a 10-tick timer, and updateEffectDisplay
     * counts it down.
     */
    byte effectType;
    byte  effectTimer;
    short  effectX;
    short  effectY;
    /**
     * 0 for right facing, 2 for left facing, passed as the transform when drawing the icon.
     */
    int flip;

    /**
     * One timer per buff bit: bit 1 uses slot 0, 2 slot 1, 4 slot 2, 8 slot 3, 16 slot 4. Bit 1
     * drains health, 2 keeps the fighter in its reaction, 4 halves walking speed, 8 swaps
     * direction keys and 16 blocks item attacks.
     */
    byte[]      buffTimers      =new byte[5];
    byte      buffMask;

    public Fighter( GameCanvas parent ) {
        super( parent );
    }

    /**
     * Draws the sprite and its status icon first, then the head icon, health bar and popups.
     */
    void drawOverlay() {

        super.draw();
        updateEffectDisplay();
        // Outside story mode, an invisible fighter or an open menu stops drawing here; in story
        // mode the rest is drawn anyway.
        if( !this.engine.battle.storyMode&&( visible==false||engine.battle.inMenu ) ){
            return;
        }


        if( showHealthBar ){
            // The icon sits 10 pixels above the top of the current frame box and bobs 2 pixels on
            // alternate frames.
            engine.drawSprite( this.engine.hud.iconImage, originX, baseY-originY+frames[sequenceIdx][1][1]-10+engine.frameCounter%2*2, 33, 0 );
        }

        // Only fighters with a non-zero level get a bar, and only while health is above 0.
        if( counters[0]!=0&&level!=0&&visible ){
            drawHealthBar( originX-17, baseY+6 );
        }

        for( int i=0;i<popups.length;i++ ){
            if( popups[i]!=null&&popups[i].remaining>0 ){
                popups[i].draw();
            }
        }
    }


    /**
     * Fill width is 34 times health over maximum health, so 30 of 60 gives 17 pixels and 1 of 60
     * rounds down to 0; the black 35 by 6 outline is drawn last so it frames the fill.
     */
    private void drawHealthBar( int x, int y ) {
        this.engine.graphics.setColor( barColors[1] );
        engine.graphics.fillRect( x+1, y+1, 34*counters[0]/scale[0], 5 );

        this.engine.graphics.setColor( barColors[0] );
        engine.graphics.fillRect( x+1, y+1, 34*counters[0]/scale[0], 4 );

        engine.graphics.setColor( 0x000000 );
        engine.graphics.drawRect( x, y, 35, 6 );
    }

    /**
     * Polls key presses for the player once per frame and turns them into changeState requests.
     */
    void handleInput() {
        if( level==0 ){
            engine.hud.resetScene();
        }


        // Fire starts an attack only when the fighter is not already attacking.
        if( KeyState.isPressed( keyFire )&&stage!=6 ){
            changeState( (byte)6, dirX, dirY );
        }


        // The 640 mask covers both item keys (128 and 512) that changeState checks; during an
        // attack an item key only starts a new attack at subFrame 0 or on the last column of the
        // row.
        if( KeyState.isPressed( 640 ) ){
            if( stage==6 ){
                if( subFrame==0||column==animData[animIndex].length-1 ){
                    changeState( (byte)6, dirX, dirY );
                }
            }else{
                changeState( (byte)6, dirX, dirY );
            }
        }


        // Up gives dirY -1 and down gives +1; buff bit 8 swaps them.
        if( KeyState.isPressed( keyUp ) ){
            if( ( buffMask&8 )!=0 ){
                changeState( (byte)1, dirX, (byte)1 );
            }else{
                changeState( (byte)1, dirX, (byte)-1 );
            }
        }else if( KeyState.isPressed( keyDown ) ){
            if( ( buffMask&8 )!=0 ){
                changeState((byte)1,dirX,(byte)-1);
            }else{
                changeState((byte)1,dirX,(byte)1);
            }
        }else if( KeyState.isReleased( 12548 ) ){
            if( stage==1 ){
                setDirection( dirX, (byte)0 );
            }
        }


        // Left gives dirX -1 and right gives +1; buff bit 8 swaps them.
        if( KeyState.isPressed( keyLeft ) ){
            if( ( buffMask&8 )!=0 ){
                changeState((byte)1,(byte)1,dirY);
            }else{
                changeState((byte)1,(byte)-1,dirY);
            }
        }else if( KeyState.isPressed( keyRight ) ){
            if( ( buffMask&8 )!=0 ){
                changeState((byte)1,(byte)-1,dirY);
            }else{
                changeState((byte)1,(byte)1,dirY);
            }
        }else if( KeyState.isReleased( 49232 ) ){
            if( stage==1 ){
                setDirection( (byte)0, dirY );
            }
        }

    }


    /**
     * Re-applies held direction keys, so a key held through a return to idle or a buff ending
     * keeps moving the fighter without a new press. Skipped while paused or in a menu.
     */
    void handleDirectionInput() {
        if( engine.battle.paused||engine.battle.inMenu ){
            return;
        }

        if( KeyState.wasHeld( keyUp ) ){
            if( ( buffMask&8 )!=0 ){
                changeState((byte)1,dirX,(byte)1);
            }else{
                changeState((byte)1,dirX,(byte)-1);
            }
        }else if( KeyState.wasHeld( keyDown ) ){
            if( ( buffMask&8 )!=0 ){
                changeState((byte)1,dirX,(byte)-1);
            }else{
                changeState((byte)1,dirX,(byte)1);
            }
        }


        if( KeyState.wasHeld( keyLeft ) ){
            if( ( buffMask&8 )!=0 ){
                changeState((byte)1,(byte)1,dirY);
            }else{
                changeState((byte)1,(byte)-1,dirY);
            }
        }else if( KeyState.wasHeld( keyRight ) ){
            if( ( buffMask&8 )!=0 ){
                changeState((byte)1,(byte)-1,dirY);
            }else{
                changeState((byte)1,(byte)1,dirY);
            }
        }
    }

    /**
     * Per-tick update: counts down timers, runs the current stage, then clears finished, ticks
     * buffs and checks pickups.
     */
    void updateFighter() {
        // Decrements and holds at 0, so a timer set to 100 reaches 0 after 100 ticks.
        idleTimer=--idleTimer<0?0:idleTimer;

        // When extent counts down to 0, repeatCount is cleared and the fleeStep effect is spawned.
        if( extent>0 ){
            extent--;
            if( extent==0 ){
                repeatCount=0;
                fleeStep();
            }
        }

        updateCooldowns();


        // A level 5 fighter reported by hud.isFollowed gets the same treatment every tick.
        if( level==5&&engine.hud.isFollowed( this ) ){
            repeatCount=0;
            fleeStep();
        }

        switch( stage ){
        case 0:
            break;

        // In a menu the walk keeps going without reading keys; otherwise walkOrIdle may return to
        // idle, and the player also ticks the battle.
        case 1:
            if( engine.battle.inMenu ){
                applyMovement();
            }else{
                walkOrIdle();
                if( level==0 ){
                    this.engine.battle.tickBattle();
                }
            }
            break;

        case 16:
            if( finished ){
                changeState( (byte)0, dirX, dirY );
            }
            break;


        case 5:
            updateAiState();
            break;

        case 6:
            updateAction();
            break;

        // Stage 7 is the moving hop; it moves until the last frame of its sequence and returns to
        // idle once finished.
        case 7:
            if( finished ){
                changeState( (byte)0, dirX, dirY );
            }else{
                setFacing( dirX );
                if( frameIdx<sequences[seqIndex].length-1 ){
                    applyMovement();
                }
            }
            break;

        case 8:
            // Level 8 spawns an effect at a random spot on frame 1 of sequence 11; level 7 waits
            // for idleTimer to reach 0.
            if( level==8 ){

                if( seqIndex==11&&frameIdx==1 ){
                    engine.battle.setBattleFlag((byte)0,(byte)3);
                    spawnEffect( (byte)3, (short)( originX+engine.battle.random( 50 ) ), 0, (short)( baseY+engine.battle.random( 30 ) ),  (short)-1, (byte)0, (byte)1,  layer );
                }


                if( finished ){
                    idleTimer=0;
                    changeState( (byte)0, dirX, dirY );
                }
            }else if( level==7 ){
                if( idleTimer==0 ){
                    changeState( (byte)0, dirX, dirY );
                }
            }
            break;

        case 9:
            // On the first tick of frame 4 the fighter hides, jumps by random(100) in x and depth
            // and drops to the ground, clamped to the depth range; on frame 5 it shows again.
            if( frameIdx==4&&frameTick==0 ){
                visible=false;
                short dx=(short)engine.battle.random( 100 );
                short dy=(short)engine.battle.random( 100 );

                originX+=dx;
                originY=0;
                baseY+=dy;

                baseY=baseY>engine.battle.maxY?engine.battle.maxY:baseY;
                baseY=baseY<engine.battle.minY?engine.battle.minY:baseY;
            }else if( frameIdx==5&&frameTick==0 ){
                visible=true;
                idleTimer=0;
            }

            if( finished ){
                changeState( (byte)0, dirX, dirY );
            }
            break;
        }

        // finished is cleared after the stage code reads it, so a finished animation is acted on
        // in one tick only.
        finished = false;

        updateBuffs();


        // Pickups are checked for the player except during a hit reaction.
        if( level==0&&stage!=5 ){
            checkPickup();
        }

    }


    /**
     * Loads the graphics and tables, then sets up per-fighter state; must be called before
     * checkHitRecord or drawing, since hitCache and barColors start null.
     */
    void loadFighter( Image[] imgs,byte type,byte level,short[][][] frames,byte[][][] sequences,byte[][][] animData,byte[][][] commandTable,byte width,byte height,short[][] tileIndex ) {

        setData( imgs,type,level,frames,sequences,animData,commandTable,width,height,tileIndex );

        setType( type );
        // Starts with 17 slots; checkHitRecord enlarges it for a higher slot index.
        hitCache = new byte[17][5];
        hitFlags = 0;
        aiPhase = 0;
        resetHitCache();


        chooseBarColors();
    }


    /**
     * Marks every slot empty by setting byte 0 to -1; the other bytes are left as they are.
     */
    void resetHitCache() {
        for( int i=0;i<hitCache.length;i++ ){
            hitCache[i][0] = -1;
        }
    }


    /**
     * The player (level 0) gets the second colour pair and everyone else the first; chargeTicks is
     * also cleared here.
     */
    void chooseBarColors() {
        chargeTicks=0;
        int[][] colors = {{0xffe1a2,0xe06300},{0xd3ff6b,0x00ba83}};

        if( level == 0 ){
            barColors = colors[1];
        }else{
            barColors = colors[0];
        }
    }


    void setType( byte type ) {
        this.type = type;
    }

    /**
     * The single stage switch; accepted changes fall through to restart frame counters, while
     * refused ones return before that.
     */
    void changeState( byte stage,byte dirX,byte dirY) {
        // During a hit reaction (stage 5) only another reaction or idle is accepted, so walking
        // and attack requests are dropped.
        if( this.stage==5&&stage!=5&&stage!=0 ){
            return;
        }


        switch( stage ){
        // Idle stops all movement and clears hitResult; the player then re-reads held keys, which
        // may call changeState(1) and turn idle into walking in the same tick.
        case 0:
            setDirection( (byte)0, (byte)0 );
            this.stage=0;
            this.seqIndex=0;
            this.sequenceIdx=0;
            this.hitResult=0;
            if( level == 0 ){
                handleDirectionInput();
            }

            loopMode=5;
            resetHitCache();
            break;

        case 1:
            // Walking cannot interrupt an item attack between columns, only row 0 (subFrame 0) or
            // the last column.
            if( this.stage==6&&subFrame!=0&&column<animData[animIndex].length-1 ){
                return;
            }

            setDirection( dirX, dirY );
            state=1;
            setFacing( dirX );

            // stage is set before setSpeeds because the slow buff (bit 4) only halves speed in
            // stage 1. moveMode 1 is a hop: jump 15, gravity -10 gives heights 15, 20, 15, 0, then
            // a landing.
            if( moveMode==0 ){
                this.stage=1;
                setSpeeds(walkSpeedX,0,0,0,walkSpeedY,0);

            }else if( moveMode==1 ){
                this.stage=7;
                setSpeeds(walkSpeedX,0,15,-10,walkSpeedY,0);

            }
            seqIndex=1;
            break;


        case 6:
            if( this.stage==16 ){
                return;
            }

            // itemCount 0 selects attack row 0; an item key selects row itemSlots[n]+1, and a slot
            // holding -128 calls notifyFull and aborts.
            byte itemCount=0;
            if( KeyState.isPressed( 128 )||KeyState.wasHeld( 128 ) ){
                if( this.engine.hud.itemSlots[0]==-128 ){
                    this.engine.battle.notifyFull();
                    return;
                }else{
                    itemCount=(byte)( this.engine.hud.itemSlots[0]+1 );
                }
            }else if( KeyState.isPressed( 512 )||KeyState.wasHeld( 512 ) ){
                if( this.engine.hud.itemSlots[1]==-128 ){
                    this.engine.battle.notifyFull();
                    return;
                }else{
                    itemCount=(byte)( this.engine.hud.itemSlots[1]+1 );
                }
            }

            // For the player, buff bit 16 blocks item rows, and canCarry failing shows a label and
            // aborts before anything changes.
            if( level==0 ){
                if( itemCount!=0&&( buffMask&16 )!=0 ){
                    return;
                }

                if( !this.engine.hud.canCarry( itemCount ) ){
                    showText( "内力不足",(byte)5);
                    return;
                }
            }

            // The row is started with column 0, then useItem is told which row was used.
            setDirection( (byte)0, (byte)0 );
            column=0;
            this.stage=6;
            setAction( itemCount, column );
            this.engine.hud.useItem( itemCount );
            break;

        // A taken hit uses sequence 5, plus randomRange(0,2) when sequence 6 has frames; a block
        // uses sequence 4.
        case 5:
            this.stage=5;
            seqIndex=5;
            if( this.hitResult==1 ){
                if( sequences[6].length>0 ){
                    seqIndex+=engine.battle.randomRange( 0, 2 );
                }
            }else if( this.hitResult==2 ){
                seqIndex=4;
            }
            break;


        // Stage 16 stands still on sequence 7 and blocks attack requests until its animation
        // finishes.
        case 16:
            setDirection( (byte)0, (byte)0 );
            this.stage=16;
            seqIndex=7;
            break;

        }
        // Every accepted change restarts the animation from its first frame.
        frameIdx = 0;
        frameTick = 0;
        finished = false;
    }


    /**
     * Clearing accelSpeed here means a new direction starts from no carried speed.
     */
    void setDirection( byte dirX,byte dirY ) {
        this.dirY=dirY;
        this.dirX=dirX;
        accelSpeed=0;
    }


    /**
     * A zero direction keeps the last facing, so standing still does not turn the sprite.
     */
    void setFacing( byte face ) {
        if( face!=0 ){
            layer=face;
        }
    }


    /**
     * The player returns to idle when no key in the held mask is down or both directions are 0;
     * others just move.
     */
    void walkOrIdle() {
        if( level==0 ){

            if( !KeyState.wasHeld( 61780 )||( dirX==0&&dirY==0 ) ){
                changeState( (byte)0, dirX, dirY );
                return;
            }
        }
        applyMovement();
    }

    /**
     * Starts one column of an attack row. The column wraps to 0 when it is past the end, and also
     * when the row changes. Row layout: [0] frame event key (-1 = none), [1] sequence, [2]
     * horizontal speed, [3] jump, [4] vertical, [5] to [7] their accelerations, [8] skill, [10] chain rule,
     * [11] direction, [12] repeat, [13] power.
     */
    void setAction( byte row,byte column ) {
        state=2;
        hasAttacked=true;
        pendingFrame=-1;

        accelSpeed=0;
        // A column past the end of the row wraps to 0, as does any column when the row changes.
        this.column=column>animData[row].length-1?0:column;

        if( animIndex!=row ){
            this.column=0;
        }
        animIndex=row;
        // Item rows (row above 0) mark subFrame 1, which limits cancelling in handleInput and
        // changeState.
        subFrame=animIndex>0?(byte)1:(byte)0;

        frameIdx=0;
        frameTick=0;
        finished=false;

        seqIndex=animData[animIndex][this.column][1];


        // The magnitude of [2] goes to currentSpeed and its sign goes to dirX, measured against
        // facing. For example, with layer -1 and [2]=-4, the product is 4, so dirX is 1 and the
        // fighter moves backward 4 per tick.
        setSpeeds(
            Math.abs( animData[animIndex][this.column][2] ),
            animData[animIndex][this.column][5],
            animData[animIndex][this.column][3],
            animData[animIndex][this.column][6],
            animData[animIndex][this.column][4],
            animData[animIndex][this.column][7]
        );

        repeatCount=animData[animIndex][this.column][12];
        direction=animData[animIndex][this.column][11];
        // sequenceIdx is the frame box of the first frame of the new sequence.
        sequenceIdx=sequences[seqIndex][frameIdx][0];

        this.dirX=layer*animData[animIndex][this.column][2]>0?(byte)1:(byte)-1;

        if( animData[animIndex][this.column][2]==0 ){
            this.dirX=0;
        }

        // Depth direction is the sign of [4], and 0 when [4] is 0; it is not turned by facing.
        dirY=animData[animIndex][this.column][4]>0?(byte)1:(byte)-1;
        if( animData[animIndex][this.column][4]==0 ){
            dirY=0;
        }

        updateFrameEvents();
    }

    /**
     * A frame event key of -1 means no events for this column; otherwise the column uses that row
     * of commandTable.
     */
    void updateFrameEvents() {
        byte key=animData[animIndex][column][0];
        if( key!=-1 ){
            this.frameEvents=commandTable[key];
        }else{
            this.frameEvents=null;
        }
    }

    /**
     * Each event row holds [0] type (30 spawns an actor, 31 an effect), [1] id, [2] team, [3]
     * start frame, [4] x offset or a sentinel, [5] height, [6] depth offset, [7] kind, [8]
     * lifespan and [9] direction. A relative offset is turned by facing, so [4]=20 with layer -1
     * gives originX-20.
     */
    private void runFrameEvents() {

        if( frameEvents!=null ){
            for( int i=0;i<frameEvents.length;i++ ){
                byte type=frameEvents[i][0];
                byte id=frameEvents[i][1];
                byte team=frameEvents[i][2];
                byte startFrame=frameEvents[i][3];
                short offsetX=frameEvents[i][4];
                short posZ=frameEvents[i][5];
                short offsetY=frameEvents[i][6];
                short posX;
                short posY;

                // -128: random spot near this fighter, -127: at the player
                if( offsetX==-128 ){
                    short rand1=(short)engine.battle.random( 100 );
                    short rand2=(short)engine.battle.random( 30 );

                    posX=(short)( originX+rand1 );
                    posY=(short)( rand2+baseY );
                }else if( offsetX==-127 ){
                    posX=this.engine.hud.player.originX;
                    posY=(short)( this.engine.hud.player.baseY-1 );
                }else{
                    posX=(short)( originX+layer*offsetX );
                    posZ+=originY;
                    posY=(short)( offsetY+baseY );
                }


                byte kind=frameEvents[i][7];
                short  lifespan=frameEvents[i][8];
                byte direction=frameEvents[i][9];

                // Events fire only on the first tick of their start frame, so each fires once per
                // pass through the column.
                if( frameTick!=0||startFrame!=frameIdx ){
                    continue;
                }

                if( type==30 ){
                    this.engine.hud.spawnActor( id, posX, posZ,
                                         posY, lifespan, (byte)( direction*layer ), team, kind );
                }else if( type==31 ){
                    spawnEffect( id, posX, posZ,
                                 posY, lifespan, team, kind, (byte)( direction*layer ) );
                }
            }
        }
    }

    /**
     * Passes this fighter as the owner of the effect to hud.addEffect.
     */
    void spawnEffect( byte effectId,int x,int height,int baseY,short lifespan,byte team,byte kind,byte direction) {
        this.engine.hud.addEffect( this, effectId, x,height, baseY,lifespan, team, kind, direction );
    }

    /**
     * When the current column finishes, picks the next step from the chain rule [10], then moves
     * and runs the column's events and skill.
     */
    void updateAction() {
        if( finished ){
            byte tempColumn=column;
            // A queued follow-up advances the column and continues the row unless its chain rule
            // is 0.
            if( pendingFrame!=-1 ){
                pendingFrame=-1;

                // Advances and wraps, so with 3 columns, column 2 goes back to 0.
                column=++column>animData[animIndex].length-1?0:column;

                if( animData[animIndex][tempColumn][10]==0 ){
                    changeState( (byte)0, dirX, dirY );
                }else{
                    setAction( animIndex, column );
                }
            }else if( animData[animIndex][tempColumn][10]==1 ){
                column=++column>animData[animIndex].length-1?0:column;
                setAction( animIndex, column );

            }else if( animData[animIndex][tempColumn][10]==2 ){
                column = 0;
                changeState( (byte)0, dirX, dirY );
                this.engine.hud.notifyFighter( this, (byte)5 );

            }else if( animData[animIndex][tempColumn][10]==3 ){
                column=++column>animData[animIndex].length-1?0:column;
                if( this.engine.battle.randomRange( 0, 2 )==0 ){
                    layer*=-1;
                }
                setAction( animIndex, column );
                this.engine.hud.notifyFighter( this,(byte)6 );
            }else{
                changeState( (byte)0, dirX, dirY );
            }


            // The player can keep attacking with held keys: fire restarts row 0 if the row just
            // ended, and item keys chain at subFrame 0 or when the finished column was the second
            // to last.
            if( ( level==0 ) ){
                if( KeyState.wasHeld( keyFire )&&stage!=6 ){
                    column=0;
                    this.stage=6;
                    setAction( (byte)0, column );
                }else if( KeyState.wasHeld( 640 ) ){
                    if( stage==6 ){
                        if( subFrame==0||tempColumn==animData[animIndex].length-2  ){
                            changeState( (byte)6, dirX, dirY );
                        }
                    }else{
                        changeState( (byte)6, dirX, dirY );
                    }
                }
            }
        }

        applyMovement();


        // Frame events and the skill run on every tick of an attack. Each frame event fires only
        // on its own start frame.
        if( stage==6 ){
            runFrameEvents();
            useSkill( animData[animIndex][column][8] );
        }
    }


    /**
     * Adds acceleration before moving, so knockback speed 9 with -3 moves 6, then 3, then 0 and
     * stays there, 9 pixels in all.
     */
    void applyMovement() {
        if( dirX!=0 ){
            accelSpeed=currentSpeed;
        }else{
            accelSpeed=0;
        }

        currentSpeed+=acceleration;

        if( acceleration<0 ){
            currentSpeed=currentSpeed<0?0:currentSpeed;
        }

        originX+=dirX*currentSpeed;
        verticalSpeed+=verticalAccel;
        baseY+=dirY*verticalSpeed;

        // Position clamps are skipped in menus; the player is kept inside the camera's x range and
        // every fighter inside minY to maxY.
        if( !engine.battle.inMenu ){
            if( level==0 ){
                originX=(short)( originX>engine.battle.cameraX+engine.battle.screenWidth?engine.battle.cameraX+engine.battle.screenWidth:originX );
                originX=originX<engine.battle.cameraX?engine.battle.cameraX:originX;
            }
            baseY=baseY>engine.battle.maxY?engine.battle.maxY:baseY;
            baseY=baseY<engine.battle.minY?engine.battle.minY:baseY;
        }

        if( dirY!=0 ){
            lastVelocityY=dirY*verticalSpeed;
        }

        // Height rises by gravityStep before gravityAccel changes it; dropping below 0 counts as
        // landing and stops the jump.
        originY+=gravityStep;
        gravityStep+=gravityAccel;

        if( originY<0 ){
            originY=0;
            gravityStep=0;
            gravityAccel=0;
        }

    }


    /**
     * Loads the six motion values; the argument order differs from the field order. In stage 1
     * with buff bit 4 both walk speeds are halved with integer division, so 5 becomes 2.
     */
    void setSpeeds( int horizontalCurrent,int horizontalAccel,int jumpCurrent,int jumpAccel,int verticalCurrent,int verticalAccel ) {
        if( stage==1&&( buffMask&4 )!=0 ){
            verticalCurrent=verticalCurrent*50/100;
            horizontalCurrent=horizontalCurrent*50/100;
        }

        gravityStep=jumpCurrent;
        gravityAccel=jumpAccel;

        currentSpeed=horizontalCurrent;
        acceleration=horizontalAccel;

        verticalSpeed=verticalCurrent;
        this.verticalAccel=verticalAccel;
    }


    void setFacingDir( byte dir ) {
        this.facingDir=dir;
    }


    /**
     * Picks a reaction (hitResult 0 none, 1 taken, 2 blocked) from the hit type, then applies
     * damage, death handling and a hit spark.
     */
    void onHit( int[] position,byte hitSource,byte attackerFacing,short damage,boolean isCrit,byte attackerDir) {
        hitResult=0;
        this.actionType=hitSource;

        switch( this.actionType ){
            case 0:
                // Level 5 fighters never change stage; they take the hit and are shifted 10 pixels
                // in the attacker's direction.
                if( level==5 ){
                    hitResult=1;
                    if( attackerDir==-1 ){
                        originX-=10;
                    }else{
                        originX+=10;
                    }
                }else if( this.isBoss&&( this.aiPhase>0&&this.aiPhase<5||stage==6 ) ){
                    hitResult=1;
                }else if( originY==0&&( stage!=5||loopMode==5 ) ){
                    if( attackerDir==-1 ){
                        setFacing( (byte)1 );
                    }else if( attackerDir==1 ){
                        setFacing( (byte)-1 );
                    }

                    // Blocking needs block frames (sequence 4) and a stage below 6; a fighter
                    // already in the block sequence always blocks, otherwise aggression decides. A
                    // block slides back at 9, slowing by 3.
                    if( sequences[4].length>0&&stage<6&&( seqIndex==4||( stage!=5&&this.engine.battle.randomRange( 0, 100 )<aggression ) ) ){
                        setVelocity( (byte)6, (byte)0 );
                        setSpeeds(9,-3,0,0,0,0);
                        hitResult=2;
                        changeState( (byte)5, dirX, dirY );
                    }else if( counters[0]>0 ){
                        setVelocity( (byte)5, (byte)0 );
                        setSpeeds(5,0,0,0,0,0);
                        applyMovement();
                        setDirection( (byte)0, (byte)0 );
                        hitResult=1;
                        changeState( (byte)5, dirX, dirY );
                    }
                }else{
                    if( attackerDir==-1 ){
                        setFacing( (byte)1 );
                    }else if( attackerDir==1 ){
                        setFacing( (byte)-1 );
                    }
                    enterAction( (byte)1 );
                }
                break;

            // Types 1 to 3 share the same checks but use their own knockback row, and a grounded
            // hit that is not blocked also launches.
            case 1:
            case 2:
            case 3:
                if( level==5 ){
                    hitResult=1;
                    if( attackerDir==-1 ){
                        originX-=10;
                    }else{
                        originX+=10;
                    }
                }else if( this.isBoss&&( this.aiPhase>0&&this.aiPhase<5||stage==6 ) ){
                    hitResult=1;
                }else if( originY==0&&( stage!=5||loopMode==5 ) ){
                    if( attackerDir==-1 ){
                        setFacing( (byte)1 );
                    }else if( attackerDir==1 ){
                        setFacing( (byte)-1 );
                    }

                    if( sequences[4].length>0&&stage<6&&( seqIndex==4||( stage!=5&&this.engine.battle.randomRange( 0, 100 )<aggression ) ) ){
                        setVelocity( (byte)6, (byte)0 );
                        setSpeeds(9,-3,0,0,0,0);
                        hitResult=2;
                        changeState( (byte)5, dirX, dirY );
                    }else{
                        enterAction( this.actionType );
                    }
                }else{
                    if( attackerDir==-1 ){
                        setFacing( (byte)1 );
                    }else if( attackerDir==1 ){
                        setFacing( (byte)-1 );
                    }
                    enterAction( this.actionType );
                }
                break;

            // Type 4 always reacts: the fighter is lifted to height 20 and gets 30 recoil ticks,
            // which updateAiState turns into repeated damage.
            case 4:
                if( attackerDir==-1 ){
                    setFacing( (byte)1 );
                }else if( attackerDir==1 ){
                    setFacing( (byte)-1 );
                }
                recoilTicks=30;
                this.hitResult=1;
                loopMode=4;
                setDirection( (byte)0, (byte)0 );
                changeState( (byte)5, dirX, dirY );
                // Overwrites any random variant changeState picked.
                this.seqIndex=5;
                this.originY=20;
                this.engine.hud.fighters[selfIndex].spawnEffect( (byte)4, originX+layer*5, originY+spriteHeight/3, baseY, (short)28, (byte)0, (byte)-1, layer );
                idleTimer=100;
                break;

            // Type 5 hands the fighter to updateFollower; its damage is applied there, not below.
            case 5:
                {
                    setDirection( (byte)0, (byte)0 );
                    this.hitResult=1;
                    loopMode=7;
                    changeState( (byte)5, dirX, dirY );
                    this.seqIndex=5;
                    // Maps the other fighter's frame index 2 to 6 onto 6, 5, 4, 5, 6.
                    byte[] mapFrame={6,5,4,5,6};
                    this.engine.hud.fighters[selfIndex].frameIdx=mapFrame[this.engine.hud.fighters[selfIndex].frameIdx-2];
                    updateFollower( this.engine.hud.fighters[selfIndex] );
                    idleTimer=100;
                    this.engine.hud.fighters[selfIndex].idleTimer=100;
                }
                break;

        }


        if( hitResult!=0 ){
            // defenceCurrent[0] is subtracted from the incoming damage. A block halves the result
            // before the minimum of 1 applies, and a crit adds 50%. For example, 30 against 10
            // gives 20, 10 if blocked, or 30 for a crit.
            damageValue=damage-defenceCurrent[0];
            if( hitResult==2 ){
                damageValue/=2;
            }
            damageValue=damageValue<1?1:damageValue;
            if( isCrit ){
                damageValue += damageValue*50/100;
            }

            // An invincible player takes 0, which still counts as a hit for the reaction.
            if( engine.invincible&&level == 0 ){
                damageValue = 0;
            }

            // Type 5 damage is deferred, so no number or health loss here.
            if( this.actionType != 5 ){
                showDamage( damageValue, isCrit );
                reduceHealth( -damageValue );
                comboPoints+=damageValue;
            }

            if( counters[0]<1 ){
                // The first death of a boss shows its dialog when stage mode [0] is neither 0 nor
                // 2, and shakes the screen otherwise.
                if( isBoss&&fleeState!=2 ){
                    fleeState=2;
                    if( GameConfig.stageModes[this.engine.battle.stageIndex][0]!=0&&GameConfig.stageModes[this.engine.battle.stageIndex][0]!=2 ){
                        this.engine.hud.showDialog( dialogLines,dialogIndex,(byte)0,baseY-originY-engine.battle.cameraY-spriteHeight,25,originX-engine.battle.cameraX,layer,spriteWidth);
                        this.engine.battle.dialogPending=true;
                    }else{
                        this.engine.startShake();
                    }
                }

                // Levels 5 and 6 get the fleeStep effect; others are knocked down with row 2 for
                // plain hits or their own row, except types 4 and 5, which have their own
                // handling.
                if( level==5||level==6 ){
                    repeatCount = 0;
                    fleeStep();
                }else{
                    if( this.actionType==0 ){
                        enterAction( (byte)2 );
                    }else if( this.actionType!=4&&this.actionType!=5 ){
                        enterAction( this.actionType );
                    }
                }
            }else if( comboPoints>999 ){
                comboPoints=0;
                if( level==8&&rageLevel==1 ){
                    setDirection( (byte)0, (byte)0 );
                    this.stage=9;
                    this.seqIndex=7;
                    frameIdx=0;
                    frameTick=0;
                    finished=false;
                    idleTimer=100;
                }
            }
            // state 0 is set for any hit that had a reaction.
            state=0;
        }


        // The spark actor depends on attackerFacing: 0 gives id 0, 1 gives id 4, anything else id
        // 3; a block always uses id 2.
        if( hitResult==1 ){
            if( attackerFacing==0 ){
                this.engine.hud.spawnActor( (byte)0, position[0], position[1], position[2], (short)-1, attackerDir, (byte)0, (byte)1 );
            }else if( attackerFacing==1 ){
                this.engine.hud.spawnActor( (byte)4, position[0], position[1], position[2], (short)-1, attackerDir, (byte)0, (byte)1 );
            }else{
                this.engine.hud.spawnActor( (byte)3, position[0], position[1], position[2], (short)-1, attackerDir, (byte)0, (byte)1 );
            }


            // Hits taken by the player make no sound.
            if( level!=0){
                this.engine.playSound( (byte)1 );
            }
        }else if( hitResult==2 ){
            this.engine.hud.spawnActor( (byte)2, position[0], position[1], position[2], (short)-1, attackerDir, (byte)0, (byte)1 );
        }
    }

    /**
     * Launches the fighter with knockbackTable[type]: [0] horizontal, [1] jump, [2] depth, [3] to
     * [5] their accelerations. Ignored while loopMode is 3, the phase after landing from a knock.
     */
    private void enterAction( byte type ) {
        if( loopMode!=3 ){

            hitResult=1;
            changeState( (byte)5, dirX, dirY );
            actionType=type;
            loopMode=2;
            seqIndex=2;

            // The same [0] value gives the direction through setVelocity, so a positive entry
            // pushes the fighter backward.
            setVelocity( GameConfig.knockbackTable[type][0], GameConfig.knockbackTable[type][2] );
            setSpeeds(
                GameConfig.knockbackTable[type][0],
                GameConfig.knockbackTable[type][3],
                GameConfig.knockbackTable[type][1],
                GameConfig.knockbackTable[type][4],
                GameConfig.knockbackTable[type][2],
                GameConfig.knockbackTable[type][5]);
        }
    }


    /**
     * A positive first argument pushes against facing, and a negative one pushes along it.
     */
    void setVelocity( byte horizontal,byte vertical ) {

        if( horizontal!=0 ){
            dirX=horizontal>0?(byte)( -1*layer ):layer;
        }else{
            dirX=0;
        }


        if( vertical!=0 ){
            dirY=vertical>0?(byte)1:(byte)-1;
        }else{
            dirY=0;
        }
    }


    /**
     * Runs the hit reaction through loopMode: 2 airborne, 3 landed, 4 recoil, 6 dying, 7 held by
     * another fighter, 5 settled.
     */
    void updateAiState() {
        // Stays in the reaction while a non-blocked knock is running or the animation is still
        // playing; otherwise it recovers in the else branch.
        if( ( actionType!=0&&hitResult!=2 )||!finished ){
            if( actionType!=0 ){
                applyMovement();

                switch( loopMode ){
                case 2:
                    // Touching the ground switches to the landing sequence.
                    if( originY==0 ){
                        loopMode=3;
                        seqIndex=3;
                        frameIdx=0;
                        frameTick=0;
                    }
                    break;

                case 3:
                    dirX=0;
                    dirY=0;
                    if( finished ){
                        // A dead fighter stops and starts the dying phase with its music; buff bit
                        // 2 keeps a living one down; otherwise it stands up and is queued with the
                        // hud.
                        if( counters[0]<1 ){
                            setVelocity( (byte)0, (byte)0 );
                            loopMode=6;
                            chargeTicks=0;
                            this.engine.battle.playMusic( (byte)1,new short[]{level,1} );
                        }else if( ( buffMask&2 )!=0 ){
                            seqIndex=5;
                            loopMode=5;
                            actionType=0;
                            resetHitCache();
                        }else{
                            changeState( (byte)0, dirX, dirY );
                            loopMode=5;
                            this.engine.hud.enqueue( this );
                            if( level==0 ){
                                idleTimer=10;
                            }
                        }
                    }
                    break;

                // recoilTicks falls from 30, and every tenth value (20, 10, 0) shows a third of
                // the hit, at least 1, so 30 damage becomes three ticks of 10. The loss is skipped
                // while noDamage is 1 or more.
                case 4:
                    recoilTicks--;
                    if( recoilTicks%10==0 ){
                        short temp=(short)( damageValue/3 );
                        temp=temp<1?(short)1:temp;
                        showDamage( temp, false );
                        if( this.engine.battle.noDamage<1 ){
                            reduceHealth( -temp );
                        }
                    }
                    if( recoilTicks==0 ){
                        idleTimer=0;
                        enterAction( (byte)2 );
                    }
                    break;

                // The fighter blinks for a few ticks, then: the player opens the info panel on
                // page 18, story mode shows the end screen, and otherwise drops are spawned.
                case 6:
                    if( chargeTicks++>5 ){
                        visible = true;
                        this.repeatCount = 0;
                        if( level == 0 ){
                            this.engine.purchaseScreen.setStage( (byte)2 );
                            this.engine.previousState = this.engine.screenState;
                            this.engine.screenState = 8;
                            this.engine.battle.openInfoPanel();
                            this.engine.battle.setPage( (byte)18 );
                        }else if( this.engine.battle.storyMode ){
                            this.engine.hud.showEndScreen( level,isBoss );
                        }else{
                            // Drop count is 1, or 2 in hard mode; a boss adds randomRange bonus
                            // items and 100 money and resets the battle count, while a normal
                            // enemy lowers lives.
                            byte amount=1;
                            int money=50;
                            if( this.engine.battle.hardMode ){
                                amount=2;
                            }

                            if( isBoss ){
                                amount+=this.engine.battle.hardMode?this.engine.battle.randomRange( 0, 7 ):this.engine.battle.randomRange( 1, 4 );
                                money=100;
                                this.engine.hud.resetBattleCount();
                            }else{
                                this.engine.hud.lives--;
                            }

                            if( engine.invincible ){
                                amount = 0;
                                money = 0;
                            }
                            short posX=originX;
                            short posY=baseY;
                            // Keeps drops away from edges: x within 50 to rightX-50 and depth
                            // within minY+20 to maxY-20, so originX 30 drops at 50.
                            posX=posX+50>engine.battle.rightX?(short)( engine.battle.rightX-50 ):(( posX-50<0? 50: posX));
                            posY=posY+20>engine.battle.maxY?(short)( engine.battle.maxY-20 ):(( posY-20<engine.battle.minY?(short)( engine.battle.minY+20 ): posY));

                            // Slot 4 is tried first with the money value; hitFlags bits record
                            // slots already used.
                            byte itemTest=4;

                            if( this.engine.hud.trySpawnDrop( level,posX,posY,itemTest,(byte)money) ){
                                hitFlags|=1<<itemTest;
                            }

                            for( int i=0;i<amount;i++ ){
                                // pick a drop slot that has not been used yet
                                while( ( hitFlags&1<<itemTest )>0 ){
                                    itemTest=(byte)this.engine.battle.randomRange( 0, 9 );
                                }

                                if( this.engine.hud.canSpawn( level,posX,posY,itemTest ) ){
                                    hitFlags|=1<<itemTest;
                                }
                            }
                        }
                    }else{
                        // Odd frames hide the sprite, even frames show it.
                        if( this.engine.frameCounter%2==1 ){
                            visible=false;
                        }else{
                            visible=true;
                        }
                    }
                    break;

                case 7:
                    updateFollower( this.engine.hud.fighters[selfIndex] );
                    break;
                }

            }
        }else{
            // When the reaction ends, buff bit 2 keeps the fighter in stage 5 with a fresh hit
            // cache; otherwise it goes idle and is queued with the hud.
            if( ( buffMask&2 )!=0 ){
                resetHitCache();
            }else{

                changeState( (byte)0, dirX, dirY );
                loopMode=5;
                this.engine.hud.enqueue( this );
            }
        }
        // A block keeps sliding on the block speed set in onHit.
        if( hitResult==2 ){
            applyMovement();
        }

    }


    /**
     * Adds value (negative for damage) and clamps to 0 through scale[0], so 10 health minus 25
     * ends at 0.
     */
    void reduceHealth( int value ) {
        counters[0]+=value;
        counters[0]=counters[0]<0?0:counters[0];
        counters[0]=counters[0]>scale[0]?scale[0]:counters[0];
    }


    /**
     * baseStats: [0] scale, [1] defence, [2] attack, [3] crit, [4] inner power. Index 2 of each
     * current array is an added bonus term and starts at 0.
     */
    void initStats( short[] baseStats ) {
        scale[0] = baseStats[0];
        scale[1] = baseStats[0];
        defenceBase[0] = baseStats[1];
        defenceBase[1] = baseStats[1];
        defenceBase[2] = 0;
        attackBase[0] = baseStats[2];
        attackBase[1] = baseStats[2];
        attackBase[2] = 0;
        critBase[0] = baseStats[3];
        critBase[1] = baseStats[3];
        critBase[2] = 0;
        innerPowerBase[0] = baseStats[4];
        innerPowerBase[1] = baseStats[4];
        innerPowerBase[2] = 0;


        // Hard mode (not story) doubles an enemy's health, defence and crit and adds 50 attack, so
        // 200 health becomes 400.
        if( level != 0&&engine.battle.hardMode&&!engine.battle.storyMode ){
            scale[0] *= 2;
            scale[1] *= 2;
            defenceBase[0] *= 2;
            defenceBase[1] *= 2;
            attackBase[0] += 50;
            attackBase[1] += 50;
            critBase[0] *= 2;
            critBase[1] *= 2;
        }


        // Current values start at their bases and health starts full.
        counters[0] = scale[0];
        counters[1] = 0;
        defenceCurrent[0] = defenceBase[0];
        defenceCurrent[1] = defenceBase[1];
        defenceCurrent[2] = 0;
        attackCurrent[0] = attackBase[0];
        attackCurrent[1] = attackBase[1];
        attackCurrent[2] = 0;
        critCurrent[0] = critBase[0];
        critCurrent[1] = critBase[1];
        critCurrent[2] = 0;
        innerPowerCurrent[0] = innerPowerBase[0];
        innerPowerCurrent[1] = 0;
    }


    /**
     * Event 0 clears repeatCount; event 1 also clears drop flags and comboPoints and shows the
     * fighter.
     */
    void onEvent( int eventId ) {
        switch( eventId ){
        case 0:
            repeatCount=0;
            break;
        case 1:
            repeatCount=1;
            hitFlags=0;
            comboPoints = 0;
            visible = true;
            break;
        default:
            break;
        }
    }


    /**
     * Returns whether a hit described by info may count in slotIndex. A new identity is copied and
     * counts; the same identity counts while byte 3 is still 1 or more. Byte 3 falls on every
     * call, so a count of 2 lets two calls pass and the third fails. info is copied whole, so it
     * holds at most 5 bytes.
     */
    boolean checkHitRecord( byte slotIndex,byte[] info ) {
        boolean valid=true;
        // Growing keeps the old rows and marks the new ones empty.
        if( slotIndex>this.hitCache.length-1 ){
            byte[][] temp=this.hitCache;
            this.hitCache=new byte[slotIndex+1][5];
            resetHitCache();
            for( short i=0;i<temp.length;i++ ){
                this.hitCache[i]=temp[i];
            }
        }

        if( this.hitCache[slotIndex][0]!=-1&&this.hitCache[slotIndex][0]==info[0]
                &&info[1]==this.hitCache[slotIndex][1]&&info[2]==this.hitCache[slotIndex][2]
                &&info[4]==this.hitCache[slotIndex][4] ){
            if( this.hitCache[slotIndex][3]<1  ){
                this.hitCache[slotIndex][3]=0;
                valid=false;
            }
        }else{
            System.arraycopy( info, 0, this.hitCache[slotIndex], 0, info.length );
            valid=true;
        }
        this.hitCache[slotIndex][3]--;
        return valid;
    }

    /**
     * Empties one slot; an index beyond the cache is ignored.
     */
    void clearHitRecord( byte slotIndex ) {
        if( slotIndex<hitCache.length ){
            hitCache[slotIndex][0]=-1;
        }
    }


    /**
     * Type 6 also sets a battle flag; the result is whatever hud.checkTrigger reports, and
     * updateAction calls this on every attack tick.
     */
    boolean useSkill( byte type ) {
        if( type==6 ){
            engine.battle.setBattleFlag((byte)0,(byte)3);
        }

        return this.engine.hud.checkTrigger( this, type );
    }


    /**
     * totalPower is the attack sum scaled by [13]×10 percent, plus 0..5. For example, 40 with
     * [13]=15 gives 60 plus the random part. The crit sum is the crit chance in percent.
     */
    void computeDamage() {
        totalPower=(short)( this.attackCurrent[0]+attackCurrent[2] );
        totalPower=(short)( totalPower*( animData[animIndex][column][13]*10 )/100 );
        totalPower+=this.engine.battle.random( 6 );

        skillId=this.engine.hud.hitTypeFor( animData[animIndex][column] );
        // With a crit sum of 15, a roll below 15 sets critFlag.
        if( this.engine.battle.randomRange( 0, 100 )<critCurrent[0]+critCurrent[2] ){
            critFlag=true;
        }else{
            critFlag=false;
        }
    }


    /**
     * Stores the frame offset, part offset, hit box and hit data tables in the inherited fields.
     */
    void setAnimationData( short[][] frameOffsets,short[][][][] partOffsets,byte[][][][] partFrames,byte[][][][] partFlags ) {
        this.offsets=frameOffsets;
        this.sequenceTable=partOffsets;
        this.hitBoxes=partFrames;
        this.hitData=partFlags;
    }


    /**
     * Uses the first label that is null or finished, creating it if needed; if all five are busy
     * the text is dropped.
     */
    void showText( String text,byte color ) {
        int slot;
        for( slot=0;slot<popups.length;slot++ ){
            if( popups[slot]==null ){
                popups[slot]=new HudLabel( engine );
            }
            if( popups[slot].remaining<1 ){
                popups[slot].setText( text, color, 0, -1, originX, baseY-originY-spriteHeight );
                break;
            }
        }

        if( slot==popups.length ){
            return;
        }

        // push the other labels up when the new one would overlap them
        int other=0;
        while( other<popups.length ){
            if( other==slot||popups[other]==null||popups[other].posY<=popups[slot].posY-22 ){
                other++;
                continue;
            }
            int shift=popups[slot].posY-22-popups[other].posY;
            for( int i=0;i<popups.length;i++ ){
                if( i!=slot&&popups[i]!=null ){
                    popups[i].posY+=shift;
                }
            }
            break;
        }
    }


    /**
     * Same slot choice as showText, without the overlap push; dropped when all five labels are
     * busy.
     */
    private void showDamage( int value,boolean isCrit ) {
        for( int i=0;i<popups.length;i++ ){
            if( popups[i]==null ){
                popups[i]=new HudLabel( engine );
            }
            if( popups[i].remaining<1 ){
                popups[i].setNumber( value, 6, 0, -3, originX, baseY-originY-spriteHeight, isCrit );
                break;
            }
        }
    }


    /**
     * The visible window is widened by the sprite width on both sides and by the sprite height
     * below, so a fighter partly off screen still counts.
     */
    boolean isOnScreen() {
        if( originX<engine.battle.cameraX+engine.battle.screenWidth+spriteWidth&&originX>engine.battle.cameraX-spriteWidth
                &&baseY>engine.battle.cameraY&&baseY<engine.battle.cameraY+engine.battle.screenHeight+spriteHeight ){
            return true;
        }
        return false;
    }


    /**
     * While the holder plays column 0, frames 2 to 7 place this fighter at offsetsX ahead of it
     * (with its facing) and at heights; frame 8 hides it. Frame 4 gives 160 ahead at height 18. On
     * column 1, frame 5 applies the stored damage, turns it against the holder and knocks it down
     * with row 2.
     */
    void updateFollower( Fighter holder ) {
        short[] offsetsX={85,118,160,118,85,30};
        short[] heights={22,20,18,20,22,28};
        if( holder.column==0 ){
            byte step=(byte)( holder.frameIdx-2 );
            if( step>-1&&step<offsetsX.length ){
                setPosition( holder.originX+offsetsX[step]*holder.layer, heights[step], holder.baseY );
            }else if( step==offsetsX.length ){
                visible=false;
            }
        }else if( holder.column==1&&holder.frameIdx==5 ){
            showDamage( damageValue, false );
            if( engine.battle.noDamage<1 ){
                reduceHealth( -damageValue );
            }
            visible=true;
            layer=(byte)-holder.layer;
            enterAction( (byte)2 );
            idleTimer=0;
            engine.hud.fighters[selfIndex].idleTimer=0;
        }
    }


    /**
     * Lowers each cooldown by one, holding at 0.
     */
    void updateCooldowns() {
        for( byte i=0;i<skillCooldowns.length;i++ ){
            skillCooldowns[i]=skillCooldowns[i]>0?(short)( skillCooldowns[i]-1 ):skillCooldowns[i];
        }
    }


    void resetCooldowns() {
        for( byte i=0;i<skillCooldowns.length;i++ ){
            skillCooldowns[i]=0;
        }
    }


    /**
     * Spawns effect 6 at the fighter's own position and height, with lifespan -1 and the fighter's
     * facing.
     */
    void fleeStep() {
        spawnEffect( (byte)6, (short)( originX+layer*0 ), (short)( 0+originY ), (short)( 0+baseY ), (short)-1, (byte)0, (byte)1,
                (byte)( 1*layer ) );
    }


    /**
     * Places the icon half the sprite width plus 15 ahead and 20 above the sprite's top. Facing
     * left flips it, and type 2 is swapped for 6, which is drawn unflipped.
     */
    void showEffect( byte effectType ) {
        this.effectType=effectType;
        effectTimer=10;
        effectX=(short)( originX+layer*( ( spriteWidth>>1 )+15 ) );
        effectY=(short)( baseY-originY-spriteHeight-20 );
        flip=0;
        if( layer==-1 ){
            flip=2;
            if( this.effectType==2 ){
                this.effectType=6;
            }
        }
    }


    /**
     * Draws the background frame 8, then the icon, both bobbing 1 pixel; a timer of 10 gives ten
     * draws before it hides.
     */
    void updateEffectDisplay() {
        if( effectType<0 ){
            return;
        }
        engine.drawSpriteRect( engine.hud.effectImage, effectX, effectY+engine.frameCounter%2, 3, flip, engine.hud.effectFrames[8] );
        engine.drawSpriteRect( engine.hud.effectImage, effectX, effectY+engine.frameCounter%2, 3, effectType==6?0:flip, engine.hud.effectFrames[effectType] );
        if( --effectTimer<1 ){
            effectTimer=0;
            effectType=-1;
        }
    }


    /**
     * A dead fighter loses all buffs first; an active buff is not refreshed; -128 adds nothing.
     * Bit 2 also switches to sequence 5.
     */
    void addBuff( byte buff ) {
        if( counters[0]<1 ){
            buffMask=0;
        }
        if( ( buffMask&buff )!=0 ){
            return;
        }
        if( buff!=-128 ){
            int slot=0;
            switch( buff ){
            case 1:
                slot=0;
                break;
            case 2:
                slot=1;
                seqIndex=5;
                break;
            case 4:
                slot=2;
                break;
            case 8:
                slot=3;
                break;
            case 16:
                slot=4;
                break;
            default:
                break;
            }
            buffMask|=buff;
            buffTimers[slot]=GameConfig.buffDurations[slot];
            showText( GameConfig.statusEffectNameTable[slot], (byte)30 );
        }
    }


    /**
     * Timers freeze while paused.
     */
    private void updateBuffs() {
        if( engine.battle.paused ){
            return;
        }

        // The drain hits whenever the decremented timer is a multiple of 19: a timer of 57 gives
        // three hits at 38, 19 and 0, each 4% of max health (10 of 250). Death from it clears all
        // buffs and knocks the fighter down.
        if( ( buffMask&1 )!=0 ){
            if( --buffTimers[0]%19==0 ){
                int loss=scale[0]*4/100;
                showDamage( loss, false );
                reduceHealth( -loss );
                if( counters[0]<1 ){
                    buffMask=0;
                    enterAction( (byte)2 );
                }
            }
            if( buffTimers[0]==0 ){
                buffMask&=~1;
            }
        }

        if( ( buffMask&2 )!=0&&--buffTimers[1]==0 ){
            buffMask^=2;
        }

        // When the slow or swap buff ends, held keys are re-read so speed and direction take
        // effect at once.
        if( ( buffMask&4 )!=0&&--buffTimers[2]==0 ){
            buffMask^=4;
            handleDirectionInput();
        }

        if( ( buffMask&8 )!=0&&--buffTimers[3]==0 ){
            buffMask^=8;
            handleDirectionInput();
        }

        if( ( buffMask&16 )!=0&&--buffTimers[4]==0 ){
            buffMask^=16;
        }
    }


    /**
     * collectItem returns -128 for a full bag, 60 for gold, another index into itemNameTable for
     * an item, and any other negative value shows nothing.
     */
    private void checkPickup() {
        byte picked=engine.hud.collectItem();
        // -128 means the bag is full
        if( picked==-128 ){
            showText( "背包满了", (byte)10 );
            // The full-bag screen opens only if it is not already open and was not closed while
            // the hero still stands on the drop (menuReason 1).
            if( !engine.purchaseScreen.isOpen()&&engine.battle.menuReason==0 ){
                engine.battle.menuReason=1;
                engine.purchaseScreen.setStage( (byte)8 );
                engine.previousState=engine.screenState;
                engine.screenState=8;
                engine.battle.openInfoPanel();
                engine.battle.setPage( (byte)18 );
            }
        }else{
            // Any result other than full clears menuReason, so the next full bag can open the
            // screen again.
            engine.battle.menuReason=0;
        }
        if( picked>-1 ){
            // Gold shows the new total instead of an item name.
            if( picked==60 ){
                showText( "金币"+engine.hud.gold, (byte)10 );
            }else{
                showText( ""+GameConfig.itemNameTable[picked], (byte)10 );
            }
        }
    }
}
