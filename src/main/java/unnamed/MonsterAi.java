/*
 * Runs enemy fighters each tick as a table-driven state machine keyed on fighter.aiPhase, with
 * fighter.hitCount as the tick counter for the current phase. update hands control to runState
 * only in game phase 3 while the battle is neither paused nor frozen. Phase 0 of runState rolls
 * weighted dice against a stateTable row to start an attack skill, a pause, a retreat, an approach
 * or a crossing run; each later phase runs until its tick limit or goal and then resetState
 * returns it to phase 0. Attack phases 1 to 4 steer with attackParams until the target is in
 * range, then resetEnemy starts the skill and a cooldown is stored. updateAi drives a simpler
 * wanderer from idleTable.
 */
package unnamed;

/**
 * One instance serves any number of fighters: per-fighter progress lives in the Fighter (aiPhase,
 * hitCount, crossingRight, skillCooldowns), while roll, facing and currentParams are scratch
 * fields overwritten on each call.
 */
public final class MonsterAi implements GameConfig {

    static final byte STATE_PATROL_A = 5;
    static final byte STATE_PATROL_B = 6;
    static final byte STATE_CHASE_A = 7;
    static final byte STATE_CHASE_B = 8;
    static final byte STATE_ATTACK_A = 9;
    static final byte STATE_ATTACK_B = 10;
    static final byte MODE_IDLE = 0;
    static final byte MODE_WALK = 1;
    static final byte MODE_TURN = 2;
    static final byte MODE_JUMP = 3;
    static final byte MODE_FALL = 4;
    static final byte MODE_HOLD = 5;
    static final byte MODE_RUN = 6;
    static final byte MODE_GUARD = 7;
    static final byte MODE_SHIFT = 8;
    static final byte MODE_RECOVER = 9;
    static final byte MODE_SPIN = 10;
    static final byte MODE_RETREAT = 11;
    static final byte MODE_BRAKE = 12;
    /**
     * Taken from game.hud.player in the constructor; every distance and side test in runState and
     * the steering helpers measures against this fighter, though phase 10 reads game.hud.player
     * directly.
     */
    Fighter target;
    GameCanvas game;
    // Per level and skill: {max Y distance, min X distance, max X distance, cooldown}
    final short[][][] attackParams = {
            {{4, 20, 50, 0}, {4, 80, 240, 0}},
            {{5, 0, 40, 0}, {5, 60, 100, 0}},
            {{8, 50, 120, 0}, {8, 50, 120, 0}, {8, 50, 120, 0}, {8, 30, 170, 0}},
            {{4, 50, 120, 0}, {80, 0, 240, 300}, {80, 0, 240, 100}, {80, 0, 240, 300}},
            new short[0][],
            {{4, 80, 120, 0}},
            {{4, 80, 120, 0}, {80, 0, 240, 100}, {80, 0, 240, 0}, {80, 0, 240, 300}},
            {{4, 50, 240, 50}, {80, 0, 240, 0}, {20, 0, 70, 50}, {80, 0, 240, 50}},
            {{4, 40, 60, 0}, {4, 80, 130, 0}},
            {{4, 40, 60, 0}, {4, 80, 150, 0}},
            {{4, 10, 40, 0}},
            {{4, 10, 40, 0}, {4, 120, 240, 0}},
            {{4, 10, 40, 0}, {4, 80, 240, 0}},
            {{4, 40, 60, 0}, {4, 80, 130, 0}},
            {{5, 0, 40, 0}, {5, 60, 100, 0}},
            {{5, 0, 40, 0}, {5, 60, 100, 0}},
            {{8, 50, 120, 0}, {8, 100, 120, 0}, {8, 80, 120, 0}, {8, 30, 170, 0}},
            {{4, 20, 50, 0}, {4, 80, 240, 0}},
            {{4, 20, 50, 0}, {4, 80, 240, 0}},
            {{8, 20, 64, 0}, {8, 63, 131, 50}, {8, 21, 125, 50}}
    };
    // Per level and AI phase: weights and durations used by runState
    final byte[][][] stateTable = {
            {{30, 10, 10, 30, 60, 40, 0, 0, 50, 50, 20, 0}, {20, 0}, {20, 3}, {0}, {0}, {10}, {3}, {15}, {10, 50}, {10, 50},
                    new byte[0], new byte[0], new byte[0]},
            {{30, 10, 10, 40, 50, 50, 0, 0, 50, 50, 10, 0}, {20, 0}, {20, 1}, {0}, {0}, {10}, {3}, {15}, {10, 50}, {10, 50},
                    new byte[0], new byte[0], new byte[0]},
            {{80, 10, 0, 10, 30, 30, 20, 20, 50, 50, 0, 0}, {20, 0}, {20, 1}, {20, 2}, {20, 3}, {10}, {3}, {15}, {10, 50},
                    {10, 50}, new byte[0], new byte[0], new byte[0]},
            {{60, 10, 10, 10, 40, 30, 30, 0, 50, 50, 10, 0}, {20, 0}, {20, 1}, {20, 2}, {0}, {10}, {3}, {15}, {10, 50}, {10, 50},
                    new byte[0], new byte[0], new byte[0]},
            {{0, 30, 0, 70, 0, 0, 0, 0, 0, 50, 0, 0}, new byte[0], new byte[0], new byte[0], new byte[0], {10}, new byte[0],
                    new byte[0], {10, 20}, {10, 20}, new byte[0], new byte[0], new byte[0]},
            {{50, 10, 10, 20, 100, 0, 0, 0, 50, 50, 10, 0}, {20, 0}, new byte[0], new byte[0], new byte[0], {10}, {3}, {15},
                    {10, 50}, {10, 50}, new byte[0], new byte[0], new byte[0]},
            {{60, 10, 10, 10, 30, 30, 20, 20, 50, 50, 10, 0}, {20, 0}, {20, 2}, {20, 3}, {20, 4}, {10}, {3}, {15}, {10, 50},
                    {10, 50}, new byte[0], new byte[0], new byte[0]},
            {{60, 10, 10, 10, 30, 30, 20, 20, 50, 50, 10, 0}, {20, 0}, {20, 1}, {20, 2}, {20, 3}, {10}, {3}, {15}, {10, 50},
                    {10, 50}, new byte[0], new byte[0], new byte[0]},
            {{60, 10, 10, 10, 40, 60, 0, 0, 50, 50, 10, 0}, {20, 2}, {20, 1}, {0}, {0}, {10}, {3}, {15}, {10, 50}, {10, 50},
                    new byte[0], new byte[0], new byte[0]},
            {{30, 10, 10, 30, 60, 40, 0, 0, 50, 50, 20, 0}, {20, 0}, {20, 1}, {0}, {0}, {10}, {3}, {15}, {10, 50}, {10, 50},
                    new byte[0], new byte[0], new byte[0]},
            {{30, 10, 10, 30, 100, 0, 0, 0, 50, 50, 20, 0}, {20, 0}, {0}, {0}, {0}, {10}, {3}, {15}, {10, 50}, {10, 50},
                    new byte[0], new byte[0], new byte[0]},
            {{30, 10, 10, 30, 60, 40, 0, 0, 50, 50, 20, 0}, {20, 0}, {20, 1}, {0}, {0}, {10}, {3}, {15}, {10, 50}, {10, 50},
                    new byte[0], new byte[0], new byte[0]},
            {{30, 10, 10, 30, 60, 40, 0, 0, 50, 50, 20, 0}, {20, 0}, {20, 1}, {0}, {0}, {10}, {3}, {15}, {10, 50}, {10, 50},
                    new byte[0], new byte[0], new byte[0]},
            {{30, 10, 10, 30, 60, 40, 0, 0, 50, 50, 20, 0}, {20, 0}, {20, 1}, {0}, {0}, {10}, {3}, {15}, {10, 50}, {10, 50},
                    new byte[0], new byte[0], new byte[0]},
            {{30, 10, 10, 40, 50, 50, 0, 0, 50, 50, 10, 0}, {20, 0}, {20, 1}, {0}, {0}, {10}, {3}, {15}, {10, 50}, {10, 50},
                    new byte[0], new byte[0], new byte[0]},
            {{30, 10, 10, 40, 50, 50, 0, 0, 50, 50, 10, 0}, {20, 0}, {20, 1}, {0}, {0}, {10}, {3}, {15}, {10, 50}, {10, 50},
                    new byte[0], new byte[0], new byte[0]},
            {{80, 10, 0, 10, 30, 30, 20, 20, 50, 50, 0, 0}, {20, 0}, {20, 1}, {20, 2}, {20, 3}, {10}, {3}, {15}, {10, 50},
                    {10, 50}, new byte[0], new byte[0], new byte[0]},
            {{30, 10, 10, 30, 60, 40, 0, 0, 50, 50, 20, 0}, {20, 1}, {20, 4}, {0}, {0}, {10}, {3}, {15}, {10, 50}, {10, 50},
                    new byte[0], new byte[0], new byte[0]},
            {{30, 10, 10, 30, 60, 40, 0, 0, 50, 50, 20, 0}, {20, 2}, {20, 5}, {0}, {0}, {10}, {3}, {15}, {10, 50}, {10, 50},
                    new byte[0], new byte[0], new byte[0]},
            {{60, 10, 10, 10, 40, 40, 20, 0, 50, 50, 10, 0}, {20, 0}, {20, 1}, {20, 2}, {0}, {10}, {3}, {15}, {10, 50}, {10, 50},
                    new byte[0], new byte[0], new byte[0]}
    };
    /**
     * Last value from rollPercent; phase 0 reads it after the first roll, and any later
     * rollPercent call in the same tick overwrites it.
     */
    private int roll;
    /**
     * +1 when the target has a larger originX than the fighter, otherwise -1 (equal x also gives
     * -1); set by turnAndMove just before use.
     */
    byte facing;
    /**
     * attackParams row for the fighter's level and current attack phase, refreshed at the start of
     * each tryJumpAttack call.
     */
    short[] currentParams;
    /**
     * Row 0 holds five percent weights for updateIdle's choice (walk -x, walk +x, move -y, move
     * +y, stand); rows 1 to 5 hold each choice's tick limit; row 6 is empty because phase 6 uses a
     * fixed 30-tick limit.
     */
    final byte[][] idleTable = {{30, 30, 15, 15, 10}, {30}, {30}, {20}, {20}, {10}, new byte[0]};

    /**
     * The target is captured once here, so it stays the fighter that hud.player held at
     * construction.
     */
    public MonsterAi(GameCanvas game) {
        this.game = game;
        this.target = game.hud.player;
    }

    /**
     * Called once per tick per fighter; outside live battle it parks the fighter in phase 5 so
     * runState resumes from a short hold when play continues.
     */
    void update(Fighter fighter) {
        // Any of the three conditions stops decisions; game.phase must be exactly 3.
        if (this.game.phase != 3 || this.game.battle.paused || this.game.battle.frozen) {
            // Guard so the reset happens once on entry to the halt rather than every tick, leaving
            // hitCount and state alone after the first frame.
            if (fighter.aiPhase != 5) {
                fighter.aiPhase = 5;
                fighter.hitCount = 0;
                // Only a fighter in state 1 is sent back to state 0; fighters mid-skill or in any
                // other state keep running their current state.
                if (fighter.stage == 1) {
                    fighter.changeState((byte) 0, (byte) 0, (byte) 0);
                }
            }
        } else {
            runState(fighter);
        }
    }

    /**
     * Stores the draw in roll as well as returning it, so callers that ignore the result can still
     * read this.roll.
     */
    private int rollPercent() {
        this.roll = this.game.battle.randomRange(0, 100);
        return this.roll;
    }

    /**
     * Picks the stateTable row from level (1-based, hence level - 1) and aiPhase. It decides only
     * while the fighter's stage is 0 or 1; a fighter in any other stage, such as 6 after
     * resetEnemy, keeps its phase and counter frozen until that stage ends.
     */
    private void runState(Fighter fighter) {
        // Fetched before the stage check, so level and aiPhase must index a row even on ticks
        // where nothing else happens.
        byte[] params = this.stateTable[fighter.level - 1][fighter.aiPhase];
        if (fighter.stage == 0 || fighter.stage == 1) {
            // Drawn every acting tick, though only phase 0 reads this first value.
            rollPercent();
            switch (fighter.aiPhase) {
                case 0:
                    // Decisions are made only while the fighter is within 60 units of the visible
                    // camera span; farther out it is steered back or sent crossing instead.
                    if (fighter.originX >= this.game.battle.cameraX - 60 && fighter.originX <= this.game.battle.cameraX + this.game.battle.screenWidth + 60) {
                        int roll2;
                        // The row's first four entries plus entry 10 are cumulative percent bands.
                        // With level 1 weights 30, 10, 10, 30, 20: roll 0-29 picks a skill, 30-39
                        // holds, 40-49 retreats, 50-79 approaches, 80-99 starts a crossing run.
                        if (this.roll < params[0]) {
                            // A second roll chooses the skill from entries 4 to 7 as cumulative
                            // bands; level 1 has 60 and 40, so 0-59 gives phase 1 and 60-99 phase
                            // 2.
                            roll2 = rollPercent();
                            if (roll2 < params[4]) {
                                fighter.aiPhase = 1;
                            } else if (roll2 < params[5] + params[4]) {
                                fighter.aiPhase = 2;
                            } else if (roll2 < params[6] + params[5] + params[4]) {
                                fighter.aiPhase = 3;
                            } else if (roll2 < params[7] + params[6] + params[5] + params[4]) {
                                fighter.aiPhase = 4;
                            }
                            // A skill whose cooldown is still positive cancels the pick, returning
                            // to phase 0 so the next tick rolls again.
                            if (fighter.skillCooldowns[fighter.aiPhase - 1] > 0) {
                                resetState(fighter);
                            }
                        } else if (this.roll < params[1] + params[0]) {
                            fighter.aiPhase = 5;
                        } else if (this.roll < params[2] + params[1] + params[0]) {
                            if (rollPercent() < params[8]) {
                                fighter.aiPhase = 6;
                                // A fighter with a larger baseY than the target moves +y and one
                                // with a smaller or equal baseY moves -y, widening the gap; phase
                                // 7 below does the same on x.
                                if (fighter.baseY > this.target.baseY) {
                                    moveVertical(fighter, (byte) 1);
                                } else {
                                    moveVertical(fighter, (byte) -1);
                                }
                            } else {
                                fighter.aiPhase = 7;
                                if (fighter.originX > this.target.originX) {
                                    moveHorizontal(fighter, (byte) 1);
                                } else {
                                    moveHorizontal(fighter, (byte) -1);
                                }
                            }
                        } else if (this.roll < params[3] + params[2] + params[1] + params[0]) {
                            if (rollPercent() < params[9]) {
                                fighter.aiPhase = 8;
                                // Reads the new phase's row, so the x threshold is that row's
                                // entry 1 (50 for most levels). A fighter already within 6 on y
                                // and inside that x distance stops and returns to phase 0 instead
                                // of approaching.
                                if (Math.abs(this.target.baseY - fighter.baseY) < 6 && Math.abs(this.target.originX - fighter.originX) < this.stateTable[fighter.level - 1][fighter.aiPhase][1]) {
                                    if (fighter.stage != 0) {
                                        fighter.changeState((byte) 0, (byte) 0, (byte) 0);
                                    }
                                    resetState(fighter);
                                } else if (fighter.baseY > this.target.baseY) {
                                    // Opposite signs to the retreat branch: larger baseY moves -y,
                                    // toward the target's row.
                                    moveVertical(fighter, (byte) -1);
                                } else {
                                    moveVertical(fighter, (byte) 1);
                                }
                            } else {
                                fighter.aiPhase = 9;
                                if (Math.abs(this.target.originX - fighter.originX) < this.stateTable[fighter.level - 1][fighter.aiPhase][1] && Math.abs(this.target.baseY - fighter.baseY) < 6) {
                                    if (fighter.stage != 0) {
                                        fighter.changeState((byte) 0, (byte) 0, (byte) 0);
                                    }
                                    resetState(fighter);
                                } else if (fighter.originX > this.target.originX) {
                                    moveHorizontal(fighter, (byte) -1);
                                } else {
                                    moveHorizontal(fighter, (byte) 1);
                                }
                            }
                        } else if (this.roll < params[10] + params[3] + params[2] + params[1] + params[0]) {
                            beginApproach(fighter);
                        } else if (this.roll < params[10] + params[3] + params[2] + params[1] + params[0]) {
                        }
                        // Every phase-0 path clears the counter, so any count left after a reset
                        // inside another phase never carries into the new phase.
                        fighter.hitCount = 0;
                        break;
                    }
                    // Off-screen fighter: if the target sits at least 50 units inside either
                    // screen edge, phase 10 walks back in; otherwise the fighter starts a crossing
                    // run.
                    if (this.target.originX >= this.game.battle.cameraX + 50 && this.target.originX <= this.game.battle.cameraX + this.game.battle.screenWidth - 50) {
                        fighter.aiPhase = 10;
                        // Uses the fighter's layer value as the x direction for the first step;
                        // phase 10 then steers by camera position.
                        moveHorizontal(fighter, fighter.layer);
                    } else {
                        beginApproach(fighter);
                    }
                    fighter.hitCount = 0;
                    return;
                case 1:
                case 2:
                case 3:
                case 4:
                    // Attack phases pass their own stateTable row, whose entry 0 is the tick limit
                    // and entry 1 the action id given to resetEnemy.
                    tryJumpAttack(fighter, params);
                    return;
                case 5:
                    // Hold: entry 0 is the tick count (10 in the tables), during which the fighter
                    // is kept in state 0.
                    if (fighter.hitCount < params[0]) {
                        if (fighter.stage != 0) {
                            fighter.changeState((byte) 0, (byte) 0, (byte) 0);
                        }
                        fighter.hitCount++;
                        return;
                    }
                    resetState(fighter);
                    return;
                case 6:
                    // No steering here; the vertical move set in phase 0 simply continues for
                    // entry 0 ticks (3 in the tables).
                    if (fighter.hitCount < params[0]) {
                        fighter.hitCount++;
                        return;
                    }
                    resetState(fighter);
                    return;
                case 7:
                    if (fighter.hitCount < params[0]) {
                        // Each tick, dir -1 sets the fighter to face away from the target while
                        // the phase-0 movement continues, for entry 0 ticks (15).
                        turnAndMove(fighter, -1);
                        fighter.hitCount++;
                        return;
                    }
                    resetState(fighter);
                    return;
                case 8:
                    if (fighter.hitCount < params[0]) {
                        // Closes y first with a 5-unit tolerance (phase 0 used 6), then x down to
                        // entry 1; once both are met it resets early. hitCount still increments
                        // after a reset, and phase 0 clears it.
                        if (Math.abs(this.target.baseY - fighter.baseY) >= 5) {
                            turnAndMove(fighter, 1);
                        } else if (Math.abs(this.target.originX - fighter.originX) >= params[1]) {
                            if (this.target.originX > fighter.originX) {
                                fighter.setDirection((byte) 1, (byte) 0);
                            } else {
                                fighter.setDirection((byte) -1, (byte) 0);
                            }
                        } else {
                            resetState(fighter);
                        }
                        fighter.hitCount++;
                        return;
                    }
                    resetState(fighter);
                    return;
                case 9:
                    if (fighter.hitCount < params[0]) {
                        // Mirror of phase 8: x is closed to entry 1 first, then y to within 5.
                        if (Math.abs(this.target.originX - fighter.originX) >= params[1]) {
                            turnAndMove(fighter, 1);
                        } else if (Math.abs(this.target.baseY - fighter.baseY) >= 5) {
                            if (this.target.baseY > fighter.baseY) {
                                fighter.setDirection((byte) 0, (byte) 1);
                            } else {
                                fighter.setDirection((byte) 0, (byte) -1);
                            }
                        } else {
                            resetState(fighter);
                        }
                        fighter.hitCount++;
                        return;
                    }
                    resetState(fighter);
                    return;
                case 10:
                    // Phases 10 and 11 need the moving state 1, so any other state is switched
                    // before steering.
                    if (fighter.stage != 1) {
                        fighter.changeState((byte) 1, fighter.dirX, fighter.dirY);
                    }
                    if (fighter.hitCount < 30) {
                        // Within 20 of the player's row it first moves off that row; the direction
                        // flips when the player is within 20 of battle.minY or battle.maxY.
                        if (Math.abs(fighter.baseY - this.game.hud.player.baseY) < 20) {
                            if (fighter.baseY < this.game.hud.player.baseY) {
                                if (this.game.hud.player.baseY < this.game.battle.minY + 20) {
                                    fighter.setDirection((byte) 0, (byte) 1);
                                } else {
                                    fighter.setDirection((byte) 0, (byte) -1);
                                }
                            } else if (this.game.hud.player.baseY > this.game.battle.maxY - 20) {
                                fighter.setDirection((byte) 0, (byte) -1);
                            } else {
                                fighter.setDirection((byte) 0, (byte) 1);
                            }
                        } else if (fighter.originX < this.game.battle.cameraX - 50) {
                            turnAndMove(fighter, 1);
                            fighter.setDirection((byte) 1, (byte) 0);
                        } else if (fighter.originX > this.game.battle.cameraX + this.game.battle.screenWidth + 50) {
                            turnAndMove(fighter, 1);
                            fighter.setDirection((byte) -1, (byte) 0);
                        } else {
                            resetState(fighter);
                        }
                        fighter.hitCount++;
                        return;
                    }
                    resetState(fighter);
                    return;
                case 11:
                    if (fighter.stage != 1) {
                        fighter.changeState((byte) 1, fighter.dirX, fighter.dirY);
                    }
                    // Within 15 of the target's row it steps vertically away, forced downward near
                    // the top (minY + 22) and upward near the bottom (maxY - 48).
                    if (Math.abs(fighter.baseY - this.target.baseY) < 15) {
                        if (this.target.baseY < this.game.battle.minY + 22) {
                            fighter.setDirection((byte) 0, (byte) 1);
                        } else if (this.target.baseY > this.game.battle.maxY - 48) {
                            fighter.setDirection((byte) 0, (byte) -1);
                        } else if (fighter.baseY < this.target.baseY) {
                            fighter.setDirection((byte) 0, (byte) -1);
                        } else {
                            fighter.setDirection((byte) 0, (byte) 1);
                        }
                    } else if (fighter.originX <= this.target.originX + 40 && fighter.crossingRight) {
                        turnAndMove(fighter, 1);
                        fighter.setDirection((byte) 1, (byte) 0);
                    } else if (fighter.originX >= this.target.originX - 40 && !fighter.crossingRight) {
                        turnAndMove(fighter, 1);
                        fighter.setDirection((byte) -1, (byte) 0);
                    } else {
                        resetState(fighter);
                    }
                    // Unlike phases 8 to 10, steering runs before the tick check, so tick 30 still
                    // moves once before the reset.
                    if (fighter.hitCount < 30) {
                        fighter.hitCount++;
                        return;
                    }
                    resetState(fighter);
                    return;
                case 12:
                    // Sets state 1 with x direction away from the target's side, once; after that
                    // the fighter stays in this phase until something outside runState changes
                    // aiPhase.
                    if (fighter.stage != 1) {
                        if (fighter.originX < this.target.originX) {
                            fighter.changeState((byte) 1, (byte) -1, (byte) 0);
                            return;
                        } else {
                            fighter.changeState((byte) 1, (byte) 1, (byte) 0);
                            return;
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Returns to the decision phase; callers in attack and approach phases may still increment
     * hitCount afterwards, which phase 0 then clears.
     */
    void resetState(Fighter fighter) {
        fighter.aiPhase = 0;
        fighter.hitCount = 0;
    }

    /**
     * Starts phase 11 with a fresh counter and state 1 with no direction, leaving the per-tick
     * steering of phase 11 to pick the direction on the next tick.
     */
    void beginApproach(Fighter fighter) {
        // crossingRight is true when the fighter starts left of the target or level with it.
        // Phase 11 uses it to keep crossing in the same direction.
        if (fighter.originX > this.target.originX) {
            fighter.crossingRight = false;
        } else {
            fighter.crossingRight = true;
        }
        fighter.hitCount = 0;
        fighter.changeState((byte) 1, (byte) 0, (byte) 0);
        fighter.aiPhase = 11;
    }

    /**
     * Puts the fighter into state 1 moving only along y; dir is -1 or +1.
     */
    private void moveVertical(Fighter fighter, byte dir) {
        fighter.changeState((byte) 1, (byte) 0, dir);
    }

    /**
     * Same as moveVertical along x; callers pass ±1 or the fighter's layer value.
     */
    private void moveHorizontal(Fighter fighter, byte facing) {
        fighter.changeState((byte) 1, facing, (byte) 0);
    }

    /**
     * Despite the name, sets x direction toward the target's side (-1 when the target has smaller
     * originX), then faces the target; with equal x it picks +1.
     */
    void retreatHorizontal(Fighter fighter) {
        if (fighter.stage != 1) {
            fighter.changeState((byte) 1, fighter.dirX, fighter.dirY);
        }
        if (this.target.originX < fighter.originX) {
            fighter.setDirection((byte) -1, (byte) 0);
        } else {
            fighter.setDirection((byte) 1, (byte) 0);
        }
        turnAndMove(fighter, 1);
    }

    /**
     * Sets x direction away from the target's side (+1 when the target has smaller originX); at
     * equal x the previous direction is kept.
     */
    void pursueHorizontal(Fighter fighter) {
        if (fighter.stage != 1) {
            fighter.changeState((byte) 1, fighter.dirX, fighter.dirY);
        }
        if (this.target.originX < fighter.originX) {
            fighter.setDirection((byte) 1, (byte) 0);
        } else if (this.target.originX > fighter.originX) {
            fighter.setDirection((byte) -1, (byte) 0);
        }
    }

    /**
     * Moves away along x while facing the target, used to open the gap when a skill's target is
     * too close.
     */
    void attackHorizontal(Fighter fighter) {
        pursueHorizontal(fighter);
        turnAndMove(fighter, 1);
    }

    /**
     * Moves toward the target's row (-y when the target has smaller baseY) and faces the target.
     */
    void pursueVertical(Fighter fighter) {
        if (fighter.stage != 1) {
            fighter.changeState((byte) 1, fighter.dirX, fighter.dirY);
        }
        if (this.target.baseY < fighter.baseY) {
            fighter.setDirection((byte) 0, (byte) -1);
        } else {
            fighter.setDirection((byte) 0, (byte) 1);
        }
        turnAndMove(fighter, 1);
    }

    /**
     * dir 1 faces the target and dir -1 faces away; e.g. target at x 200 and fighter at 150 gives
     * facing 1, so dir -1 sets facing -1.
     */
    private void turnAndMove(Fighter fighter, int dir) {
        this.facing = this.target.originX - fighter.originX > 0 ? (byte) 1 : (byte) -1;
        fighter.setFacing((byte) (dir * this.facing));
    }

    /**
     * Each tick positions the fighter for the selected skill until the target is in range or the
     * row's tick limit (entry 0) runs out.
     */
    private void tryJumpAttack(Fighter fighter, byte[] params) {
        // aiPhase 1 to 4 maps to skill index 0 to 3; the level's attackParams row must hold that
        // many skills.
        this.currentParams = this.attackParams[fighter.level - 1][fighter.aiPhase - 1];
        if (fighter.hitCount < params[0]) {
            // Aligned on y: inside max x it moves away to widen the gap, otherwise it closes in.
            if (Math.abs(this.target.baseY - fighter.baseY) < this.currentParams[0]) {
                if (Math.abs(this.target.originX - fighter.originX) < this.currentParams[2]) {
                    attackHorizontal(fighter);
                } else {
                    retreatHorizontal(fighter);
                }
            } else if (Math.abs(this.target.originX - fighter.originX) > this.currentParams[1]) {
                if (this.currentParams[2] < 0 || Math.abs(this.target.originX - fighter.originX) < this.currentParams[2]) {
                    pursueVertical(fighter);
                }
            } else if (rollPercent() < 50) {
                retreatHorizontal(fighter);
            } else {
                pursueVertical(fighter);
            }
            // Target in range: launch the skill and start its cooldown
            if (Math.abs(this.target.baseY - fighter.baseY) < this.currentParams[0] && Math.abs(this.target.originX - fighter.originX) > this.currentParams[1]
                    && (this.currentParams[2] < 0 || Math.abs(this.target.originX - fighter.originX) < this.currentParams[2])) {
                turnAndMove(fighter, 1);
                // Range check passed: for level 1 skill 1 (4, 20, 50, 0), a target 2 units off on
                // y and 30 on x qualifies. The fighter faces it and the row's entry 1 becomes the
                // action.
                resetEnemy(fighter, params[1]);
                // Cooldown comes from the skill's fourth value, e.g. 300 for level 4 skill 2;
                // phase 0 refuses the skill while it is above zero.
                fighter.skillCooldowns[fighter.aiPhase - 1] = this.currentParams[3];
                resetState(fighter);
            }
            // Counts every tick, including the one that fired, so the attack phase ends after
            // entry 0 ticks at most.
            fighter.hitCount++;
        } else {
            resetState(fighter);
        }
    }

    /**
     * Stops movement and starts the given action from its first frame.
     */
    private void resetEnemy(Fighter fighter, byte action) {
        fighter.setDirection((byte) 0, (byte) 0);
        fighter.accelSpeed = 0;
        fighter.column = 0;
        fighter.setAction(action, (byte) 0);
        // Stage 6 is outside 0 and 1, so runState and updateIdle make no decisions for this
        // fighter until its stage is set back.
        fighter.stage = 6;
        fighter.frameIdx = 0;
        fighter.frameTick = 0;
        fighter.finished = false;
    }

    /**
     * Simpler wandering AI that acts only in stages 0 and 1. aiPhase must be 0 to 6 here, so a fighter
     * coming from update with a higher phase would index past idleTable.
     */
    private void updateIdle(Fighter fighter) {
        // Read before the stage check, so aiPhase must be 0 to 6 on every call.
        byte[] params = this.idleTable[fighter.aiPhase];
        if (fighter.stage == 0 || fighter.stage == 1) {
            rollPercent();
            switch (fighter.aiPhase) {
                case 0:
                    if (fighter.originX >= this.game.battle.cameraX - 60 && fighter.originX <= this.game.battle.cameraX + this.game.battle.screenWidth + 60) {
                        // Each choice runs as phases 1 to 5 for that row's tick limit.
                        if (this.roll < params[0]) {
                            // With row 0 weights 30, 30, 15, 15, 10: roll 0-29 walks -x, 30-59
                            // walks +x, 60-74 moves -y, 75-89 moves +y, 90-99 stands still.
                            fighter.changeState((byte) 1, (byte) -1, (byte) 0);
                            fighter.aiPhase = 1;
                        } else if (this.roll < params[1] + params[0]) {
                            fighter.changeState((byte) 1, (byte) 1, (byte) 0);
                            fighter.aiPhase = 2;
                        } else if (this.roll < params[2] + params[1] + params[0]) {
                            fighter.changeState((byte) 1, (byte) 0, (byte) -1);
                            fighter.aiPhase = 3;
                        } else if (this.roll < params[3] + params[2] + params[1] + params[0]) {
                            fighter.changeState((byte) 1, (byte) 0, (byte) 1);
                            fighter.aiPhase = 4;
                        } else {
                            fighter.changeState((byte) 0, (byte) 0, (byte) 0);
                            fighter.aiPhase = 5;
                        }
                        fighter.hitCount = 0;
                        return;
                    }
                    // Off-screen fighters skip the roll and use phase 6 to walk back toward the
                    // view.
                    fighter.aiPhase = 6;
                    moveHorizontal(fighter, fighter.layer);
                    fighter.hitCount = 0;
                    return;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // Incremented before the test, so with limit 30 the reset happens on the 31st
                    // tick of the phase.
                    fighter.hitCount++;
                    if (fighter.hitCount > params[0]) {
                        resetState(fighter);
                        return;
                    }
                    return;
                case 6:
                    if (fighter.stage != 1) {
                        fighter.changeState((byte) 1, fighter.dirX, fighter.dirY);
                    }
                    // Same camera-edge steering as runState phase 10, without the row-avoidance
                    // step.
                    if (fighter.hitCount < 30) {
                        if (fighter.originX < this.game.battle.cameraX - 50) {
                            turnAndMove(fighter, 1);
                            fighter.setDirection((byte) 1, (byte) 0);
                        } else if (fighter.originX > this.game.battle.cameraX + this.game.battle.screenWidth + 50) {
                            turnAndMove(fighter, 1);
                            fighter.setDirection((byte) -1, (byte) 0);
                        } else {
                            resetState(fighter);
                        }
                        fighter.hitCount++;
                        return;
                    }
                    resetState(fighter);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Drives updateIdle only in game phase 3, without the paused or frozen checks that update
     * applies.
     */
    void updateAi(Fighter fighter) {
        if (this.game.phase == 3) {
            updateIdle(fighter);
        }
    }
}
