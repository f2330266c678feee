package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The fighters, actors and effects of a level, the HUD drawn over them, the bag and its shortcut
 * slots, and the frog contest.
 */
public class HudPanel implements GameConfig {

	GameCanvas game;
	Fighter player;
	Fighter[] fighters;
	/**
	 * The HUD images; HudLabel draws the last two as the crit icon.
	 */
	Image[] images;
	/**
	 * Digit clips into images: 0-9 plain, 10-19 the first frame of a damage number.
	 */
	short[][] clips;
	Image iconImage;
	Image effectImage;
	short[][] effectFrames;
	/**
	 * The 7 and 9 skill slots, then the 1 and 3 item slots; -128 is empty.
	 */
	byte[] itemSlots;
	int killCount;
	int lives;
	int gold;
	byte trainingPhase;
	/**
	 * The effects in play: arrows, sparks, drops.
	 */
	Vector actors = new Vector();
	MonsterAi ai;
	/**
	 * The frog contest: its difficulty, ticks left, per pad the ticks its frog stays (0: none), the
	 * materials won, and its menu. FROGS is the frog (fighterNameTable) each difficulty shoots at.
	 */
	static final byte[] FROGS = { 2, 3, 15, 17, 17 };
	byte difficulty;
	int trainingTicks, spawnTimer;
	byte[] frogTimers;
	byte[] winnings;
	boolean trainingMenu;
	byte menuCursor;
	Image[] frogImages;
	short[][] frogTiles;
	/**
	 * The bag: item ids (-1 empty) and how many of each.
	 */
	byte[] bagItems;
	short[] bagCounts;
	byte[] boxItems;
	short[] boxCounts;
	/**
	 * The bow in hand (37-59, -1: none), the skills learned (bit n: skill n) and what the pills
	 * added to base health and inner power.
	 */
	byte weapon;
	short skills;
	short hpBonus, innerBonus;
	Image[] itemImages;
	short[][] itemTiles;
	byte serial;
	Image[] effectImages;
	short[][] effectTiles;
	short[][][] effectParts;
	byte[][][] effectSequences;

	public HudPanel(GameCanvas game) {
		this.game = game;
	}

	void initialize() {
		itemSlots = new byte[] { -128, -128, -128, -128 };
		bagItems = new byte[20];
		bagCounts = new short[20];
		boxItems = new byte[20];
		boxCounts = new short[20];
		for (int i = 0; i < bagItems.length; i++) {
			bagItems[i] = -1;
			boxItems[i] = -1;
		}
		gold = 0;
		weapon = -1;
		skills = 0;
		hpBonus = 0;
		innerBonus = 0;
	}

	void initActors(boolean party) {
		player = new Fighter(game);
		fighters = new Fighter[] { player };
	}

	/**
	 * The hero: sheet, frames, tiles, its sequences, attack rows and frame commands
	 * (/sprite/0s.bin), its arrows (/sprite/0e*.bin) and the stats of enemyStatsTable[0].
	 */
	void loadActorData() {
		byte[][][][] data = game.loadByteGrid("/sprite/0s.bin", 0, 3);
		player.loadFighter(new Image[] { game.loadImageFromResource("/sprite/0.png") }, (byte) 0, (byte) 0, game.loadShortGrid3("/sprite/0f.bin", 0), data[0], data[1], data[2], (byte) 24, (byte) 48,
				game.loadShortGrid2("/sprite/0t.bin", (short) 0));
		short[][][][] arrows = game.loadShortGrid4("/sprite/0ef.bin");
		player.setAnimationData(game.loadShortGrid2("/sprite/0et.bin", (short) 0), arrows, game.loadByteGrid("/sprite/0es.bin", 0, arrows.length), game.loadByteGrid("/sprite/0ea.bin", 0, arrows.length));
		player.initStats(heroStats());
		// Walking speeds, across and in depth.
		player.walkSpeedX = 6;
		player.walkSpeedY = 3;
	}

	/**
	 * The scene's enemies, fresh each time it loads: row 2 of its mapEntries holds {level, x,
	 * baseY, boss} for each. They share one set of frames and rows, and the hero's arrows.
	 */
	void loadEnemies() {
		short[] rows = game.battle.mapEntries[game.battle.mapIndex][2];
		byte[][][][] data = game.loadByteGrid("/sprite/foes.bin", 0, 3);
		short[][][] parts = game.loadShortGrid3("/sprite/foef.bin", 0);
		short[][] tiles = game.loadShortGrid2("/sprite/foet.bin", (short) 0);
		fighters = new Fighter[1 + rows.length / 4];
		fighters[0] = player;
		for (int i = 1; i < fighters.length; i++) {
			byte level = (byte) rows[i * 4 - 4];
			Fighter foe = new Fighter(game);
			foe.loadFighter(new Image[] { game.loadImageFromResource("/sprite/" + level + ".png") }, level, level, parts, data[0], data[1], data[2], (byte) 24, (byte) 48, tiles);
			foe.setAnimationData(player.offsets, player.sequenceTable, player.hitBoxes, player.hitData);
			foe.initStats(GameConfig.enemyStatsTable[level]);
			foe.setPosition(rows[i * 4 - 3], 0, rows[i * 4 - 2]);
			foe.setFacing((byte) -1);
			foe.selfIndex = (byte) i;
			foe.walkSpeedX = 4;
			foe.walkSpeedY = 2;
			foe.aggression = 10;
			// A boss wears the mark and has last words: its name, no more.
			foe.isBoss = rows[i * 4 - 1] == 1;
			foe.showHealthBar = foe.isBoss;
			foe.dialogLines = new String[][] { { "［" + GameConfig.fighterNameTable[level] + "］：……" } };
			foe.onEvent(1);
			fighters[i] = foe;
		}
		ai = new MonsterAi(game);
	}

	void releaseEnemies() {
		fighters = new Fighter[] { player };
		ai = null;
		actors.removeAllElements();
	}

	/**
	 * The sparks and dust that anyone's hits leave, one sequence per effect id.
	 */
	void loadEffects() {
		effectImages = new Image[] { game.loadImageFromResource("/sprite/fx.png") };
		effectTiles = game.loadShortGrid2("/sprite/fxt.bin", (short) 0);
		effectParts = game.loadShortGrid3("/sprite/fxf.bin", 0);
		effectSequences = game.loadByteGrid("/sprite/fxs.bin", 0, 1)[0];
	}

	/**
	 * The digits HudLabel draws (clips 0-9, and 10-19 for a number's first frame), the crit marks
	 * after them in images, the boss mark and the marks of Fighter.showEffect.
	 */
	void loadSprites() {
		images = new Image[] { game.loadImageFromResource("/ui/num.png"), game.loadImageFromResource("/ui/crit0.png"), game.loadImageFromResource("/ui/crit1.png") };
		clips = new short[20][];
		for (int i = 0; i < clips.length; i++) {
			clips[i] = new short[] { 0, (short) (i % 10 * 8), (short) (i / 10 * 12), 8, 12 };
		}
		iconImage = game.loadImageFromResource("/ui/icon.png");
		effectImage = effectImages[0];
		itemImages = new Image[] { game.loadImageFromResource("/sprite/items.png") };
		itemTiles = new short[64][];
		for (int i = 0; i < itemTiles.length; i++) {
			itemTiles[i] = new short[] { 0, (short) (i % 8 * 16), (short) (i / 8 * 16), 16, 16 };
		}
		effectFrames = game.loadShortGrid2("/sprite/fxe.bin", (short) 0);
	}

	void resetActors() {
		for (int i = 0; i < fighters.length; i++) {
			fighters[i].visible = true;
			fighters[i].buffMask = 0;
			fighters[i].resetCooldowns();
			fighters[i].changeState((byte) 0, (byte) 0, (byte) 0);
		}
	}

	void clearEffects() {
		actors.removeAllElements();
	}

	/**
	 * The hero's quick keys, read with its input: 1 uses the item on itemSlots[2], 3 the one on
	 * itemSlots[3].
	 */
	void resetScene() {
		for (int key = 2; key < 4; key++) {
			if (KeyState.isPressed(key == 2 ? 2 : 8) && itemSlots[key] != -128) {
				String refusal = countOf(itemSlots[key]) == 0 ? GameConfig.itemNameTable[itemSlots[key]] + "x0" : useRecovery(itemSlots[key], true);
				if (refusal != null) {
					player.showText(refusal, (byte) 10);
				}
			}
		}
	}

	/**
	 * One of item id from the bag, by its effect bits (itemPriceTable's third column): 1 and 2
	 * restore 30% and all of the health, 4 and 8 the same of the inner power (in a level only), 16
	 * and 32 add 50 to base health and base inner power. Answers a refusal, or null.
	 */
	String useRecovery(int id, boolean inLevel) {
		int effect = GameConfig.itemPriceTable[id][2];
		boolean health = (effect & 3) != 0;
		if (effect < 1 || effect > 32 || countOf(id) == 0) {
			return "-";
		}
		if (effect <= 8) {
			short max = heroStats()[health ? 0 : 4];
			short[] current = inLevel ? health ? player.counters : player.innerPowerCurrent : null;
			if (current == null || current[0] >= max) {
				return GameConfig.menuLabelTable[6][health ? 0 : 1] + " " + max + "/" + max;
			}
			current[0] += (effect & 5) != 0 ? max * 30 / 100 : max;
			current[0] = current[0] > max ? max : current[0];
		} else if (effect == 16) {
			hpBonus += 50;
			if (inLevel) {
				player.scale[0] += 50;
			}
		} else {
			innerBonus += 50;
			if (inLevel) {
				player.innerPowerBase[0] += 50;
			}
		}
		removeItem(id, 1);
		return null;
	}

	/**
	 * Puts a health item on key 1, an inner-power item on key 3 (help page 战斗操作).
	 */
	String equipItem(int id) {
		int effect = GameConfig.itemPriceTable[id][2];
		if (effect < 1 || effect > 8) {
			return "-";
		}
		itemSlots[(effect & 3) != 0 ? 2 : 3] = (byte) id;
		return null;
	}

	void updateActors() {
		updateCutsceneActors();
	}

	/**
	 * Fighters and effects move on; an effect whose alpha dropped to 0 is gone, and so is an enemy
	 * whose repeatCount did (Fighter sets it once its fall has run its course).
	 */
	void updateCutsceneActors() {
		for (int i = 0; i < fighters.length; i++) {
			if (i == 0 || fighters[i].repeatCount != 0) {
				fighters[i].updateFighter();
				if (i > 0 && fighters[i].repeatCount == 0) {
					killCount++;
				}
			}
		}
		for (int i = actors.size() - 1; i >= 0; i--) {
			Actor actor = (Actor) actors.elementAt(i);
			actor.update();
			if (actor.alpha == 0) {
				actors.removeElementAt(i);
			}
		}
	}

	/**
	 * In world coordinates: shadows first, then fighters and effects from the back (smaller
	 * baseY) to the front. A live fighter out of view is not drawn, but its frames go on.
	 */
	void drawActors() {
		Vector order = new Vector();
		for (int i = 0; i < fighters.length; i++) {
			if (i == 0 || fighters[i].repeatCount != 0 && fighters[i].isOnScreen()) {
				fighters[i].drawShadow();
				insertByDepth(order, fighters[i]);
			} else if (fighters[i].repeatCount != 0) {
				fighters[i].advanceFrame();
			}
		}
		for (int i = 0; i < actors.size(); i++) {
			insertByDepth(order, (AnimatedSprite) actors.elementAt(i));
		}
		for (int i = 0; i < order.size(); i++) {
			Object sprite = order.elementAt(i);
			if (sprite instanceof Fighter) {
				((Fighter) sprite).drawOverlay();
			} else {
				((Actor) sprite).tick();
			}
		}
	}

	private void insertByDepth(Vector order, AnimatedSprite sprite) {
		int i = order.size();
		while (i > 0 && ((AnimatedSprite) order.elementAt(i - 1)).baseY > sprite.baseY) {
			i--;
		}
		order.insertElementAt(sprite, i);
	}

	/**
	 * The hero's health and inner power, by the labels of menuLabelTable row 6.
	 */
	void drawHud() {
		drawBar(6, GameConfig.menuLabelTable[6][0], player.counters[0], player.scale[0], 0xe06300);
		drawBar(24, GameConfig.menuLabelTable[6][1], player.innerPowerCurrent[0], player.innerPowerBase[0], 0x2060e0);
	}

	private void drawBar(int y, String label, int value, int max, int color) {
		game.drawOutlinedText(label, 6, y, Graphics.TOP | Graphics.LEFT, 0xfff9e0, 0);
		game.fillRect(0x303030, 40, y + 3, 82, 10);
		game.fillRect(color, 41, y + 4, max > 0 ? 80 * value / max : 0, 8);
		game.drawOutlinedText(value + "/" + max, 126, y, Graphics.TOP | Graphics.LEFT, 0xfff9e0, 0);
	}

	void drawCombo(short hits, byte timer) {
		game.drawOutlinedText(hits + "连击", 232, 40 - timer % 2, Graphics.TOP | Graphics.RIGHT, 0xffd700, 0xd06700);
	}

	/**
	 * An effect of the shared set (loadEffects), playing sequence id where it stands.
	 */
	void spawnActor(byte id, int x, int height, int baseY, short lifespan, byte direction, byte team, byte kind) {
		Actor actor = new Actor(game);
		actor.initFull(effectImages, team, id, (byte) 30, effectParts, effectSequences, null, null, (byte) 12, (byte) 12, id, effectTiles);
		place(actor, x, height, baseY, lifespan, direction, kind);
	}

	/**
	 * One of owner's own effects (Fighter.setAnimationData), moving by its row and hitting for
	 * owner; team goes to animOffset (14 + team).
	 */
	void addEffect(Fighter owner, byte id, int x, int height, int baseY, short lifespan, byte team, byte kind, byte direction) {
		Actor actor = new Actor(game);
		actor.setOwner(owner);
		actor.initFull(owner.images, team, id, (byte) 31, owner.sequenceTable[id], owner.hitBoxes[id], owner.hitData[id], null, (byte) 20, (byte) 4, (byte) 0, owner.offsets);
		place(actor, x, height, baseY, lifespan, direction, kind);
		actor.initStats();
	}

	/**
	 * lifespan is the ticks it lasts (-1: until its rule, kind, ends it; see Actor.update).
	 */
	private void place(Actor actor, int x, int height, int baseY, short lifespan, byte direction, byte kind) {
		actor.setPosition(x, height, baseY);
		actor.layer = direction;
		actor.extent = lifespan;
		actor.removalMode = kind;
		// Tells this effect's hits apart in the fighters' hit records.
		actor.extraValue = serial;
		serial = (byte) ((serial + 1) % 100);
		actors.addElement(actor);
	}

	/**
	 * Hits of source's attack box (frame entry 0) on the other side's fighters within 12 px of
	 * depth, each hit once while the box lasts. kind is the hit kind (Fighter.onHit); a fighter's
	 * damage comes from computeDamage, an effect's from its own stats (Actor.initStats). Answers
	 * whether anything was hit.
	 */
	boolean checkTrigger(AnimatedSprite source, byte kind) {
		boolean effect = source instanceof Actor;
		Fighter owner = effect ? ((Actor) source).owner : (Fighter) source;
		byte slot = (byte) (effect ? 16 + ((Actor) source).extraValue : owner.selfIndex);
		int[] box = source.computeRect((byte) 0, source.layer);
		boolean hit = false;
		for (int i = 0; i < fighters.length; i++) {
			Fighter target = fighters[i];
			if ((target.level == 0) == (owner.level == 0) || target.counters[0] < 1 || i > 0 && target.repeatCount == 0) {
				continue;
			}
			if (box[2] == 0) {
				target.clearHitRecord(slot);
				continue;
			}
			int[] body = target.computeRect((byte) 1, target.layer);
			if (box[0] < body[0] + body[2] && body[0] < box[0] + box[2] && box[1] < body[1] + body[3] && body[1] < box[1] + box[3] && Math.abs(source.baseY - target.baseY) <= 12
					&& target.checkHitRecord(slot, new byte[] { effect ? source.type : source.animIndex, source.column, source.seqIndex, 0, (byte) (effect ? ((Actor) source).extraValue : 0) })) {
				short damage;
				boolean crit;
				byte status;
				if (effect) {
					damage = ((Actor) source).power;
					crit = ((Actor) source).critFlag;
					status = ((Actor) source).hitType;
				} else {
					owner.computeDamage();
					damage = owner.totalPower;
					crit = owner.critFlag;
					status = owner.skillId;
				}
				target.onHit(new int[] { target.originX, source.originY + 10, target.baseY }, kind, (byte) (effect ? 1 : 0), damage, crit, source.layer);
				if (target.hitResult == 1) {
					target.addBuff(status);
				}
				if (owner.level == 0 && target.hitResult != 0) {
					game.addScore((byte) 1);
				}
				hit = true;
			}
		}
		return hit;
	}

	/**
	 * The status effect a row's hits carry: column 11, bits 1-16 (-128: none).
	 */
	byte hitTypeFor(byte[] row) {
		return row[11] == 0 ? -128 : row[11];
	}

	/**
	 * Row 0 is the plain shot; rows 1-9 are skills 0-8 and cost 10, 20 or 30 inner power by level
	 * (three lines of three levels).
	 */
	boolean canCarry(byte row) {
		return row == 0 || player.innerPowerCurrent[0] >= skillCost(row);
	}

	void useItem(byte row) {
		if (row > 0) {
			player.innerPowerCurrent[0] -= skillCost(row);
		}
	}

	private short skillCost(byte row) {
		return (short) ((row - 1) / 3 * 10 + 10);
	}

	/**
	 * An enemy's combo ended (event 5 or 6): its AI decides afresh.
	 */
	void notifyFighter(Fighter fighter, byte event) {
		if (fighter.level != 0) {
			ai.resetState(fighter);
		}
	}

	/**
	 * A fighter back on its feet: an enemy's AI decides afresh.
	 */
	void enqueue(Fighter fighter) {
		if (fighter.level != 0) {
			ai.resetState(fighter);
		}
	}

	/**
	 * The hero is right beside fighter.
	 */
	boolean isFollowed(Fighter fighter) {
		return Math.abs(player.originX - fighter.originX) < 40 && Math.abs(player.baseY - fighter.baseY) < 20;
	}

	/**
	 * The landed drop the hero stands on, if any: gold goes to the purse, an item to the bag.
	 * Answers its id (60 gold), -128 when the bag is full, -1 when there is none.
	 */
	byte collectItem() {
		for (int i = 0; i < actors.size(); i++) {
			Actor drop = (Actor) actors.elementAt(i);
			if (drop.level == 32 && drop.originY == 0 && drop.speedY == 0 && Math.abs(drop.originX - player.originX) < 20 && Math.abs(drop.baseY - player.baseY) < 12) {
				if (drop.type == 60) {
					gold += drop.power;
				} else if (!addItem(drop.type, drop.power)) {
					return -128;
				}
				actors.removeElementAt(i);
				return drop.type;
			}
		}
		return -1;
	}

	boolean addItem(int id, int count) {
		return put(bagItems, bagCounts, id, count);
	}

	/**
	 * Stacks on a slot of the same item, else takes an empty one; false when all are taken.
	 */
	private boolean put(byte[] items, short[] counts, int id, int count) {
		int free = -1;
		for (int i = items.length - 1; i >= 0; i--) {
			if (items[i] == id) {
				counts[i] += count;
				return true;
			}
			if (items[i] == -1) {
				free = i;
			}
		}
		if (free == -1) {
			return false;
		}
		items[free] = (byte) id;
		counts[free] = (short) count;
		return true;
	}

	/**
	 * Moves the stack in slot of one store (bag or storage box) to the other, if it has room.
	 */
	boolean move(byte[] fromItems, short[] fromCounts, int slot, byte[] toItems, short[] toCounts) {
		if (!put(toItems, toCounts, fromItems[slot], fromCounts[slot])) {
			return false;
		}
		fromItems[slot] = -1;
		fromCounts[slot] = 0;
		if (countOf(weapon) == 0) {
			weapon = -1;
		}
		return true;
	}

	/**
	 * The bag and the storage box, each slots larger.
	 */
	void growStores(int slots) {
		byte[] items = new byte[bagItems.length + slots];
		short[] counts = new short[items.length];
		byte[] boxed = new byte[boxItems.length + slots];
		short[] boxedCounts = new short[boxed.length];
		System.arraycopy(bagItems, 0, items, 0, bagItems.length);
		System.arraycopy(bagCounts, 0, counts, 0, bagCounts.length);
		System.arraycopy(boxItems, 0, boxed, 0, boxItems.length);
		System.arraycopy(boxCounts, 0, boxedCounts, 0, boxCounts.length);
		for (int i = bagItems.length; i < items.length; i++) {
			items[i] = -1;
			boxed[i] = -1;
		}
		bagItems = items;
		bagCounts = counts;
		boxItems = boxed;
		boxCounts = boxedCounts;
	}

	int countOf(int id) {
		int count = 0;
		for (int i = 0; i < bagItems.length; i++) {
			count += bagItems[i] == id ? bagCounts[i] : 0;
		}
		return count;
	}

	void removeItem(int id, int count) {
		for (int i = 0; i < bagItems.length && count > 0; i++) {
			if (bagItems[i] == id) {
				int taken = count < bagCounts[i] ? count : bagCounts[i];
				bagCounts[i] -= taken;
				count -= taken;
				if (bagCounts[i] == 0) {
					bagItems[i] = -1;
				}
			}
		}
	}

	/**
	 * Forges a bow by its recipe, forgeRecipeTable[bow - 37] = {{ids}, {counts}}, from the bag: a
	 * recipe that names a bow grows that bow (forgeTargetTable links them), and the weapon in hand
	 * follows it. Answers what is missing, or null.
	 */
	String forge(byte bow) {
		byte[][] recipe = GameConfig.forgeRecipeTable[bow - 37];
		String missing = null;
		for (int i = 0; i < recipe[0].length; i++) {
			if (countOf(recipe[0][i]) < recipe[1][i]) {
				missing = (missing == null ? "" : missing + "，") + GameConfig.itemNameTable[recipe[0][i]] + "x" + (recipe[1][i] - countOf(recipe[0][i]));
			}
		}
		if (missing != null) {
			return "需要" + missing;
		}
		for (int i = 0; i < recipe[0].length; i++) {
			removeItem(recipe[0][i], recipe[1][i]);
			if (recipe[0][i] == weapon) {
				weapon = bow;
			}
		}
		if (!addItem(bow, 1)) {
			for (int i = 0; i < recipe[0].length; i++) {
				addItem(recipe[0][i], recipe[1][i]);
			}
			return "背包满了";
		}
		return null;
	}

	/**
	 * Learns skill item id (15-23) for its price; its number, itemPriceTable's third column, is
	 * level * 3 + line, and each line's level needs the one before. Answers a refusal, or null.
	 */
	String learn(byte id) {
		int skill = GameConfig.itemPriceTable[id][2];
		if ((skills & 1 << skill) != 0) {
			return null;
		}
		if (skill >= 3 && (skills & 1 << skill - 3) == 0) {
			for (int before = 15; before < 24; before++) {
				if (GameConfig.itemPriceTable[before][2] == skill - 3) {
					return "需要" + GameConfig.itemNameTable[before];
				}
			}
		}
		if (gold < GameConfig.itemPriceTable[id][0]) {
			return GameConfig.tipTextTable[1];
		}
		gold -= GameConfig.itemPriceTable[id][0];
		skills |= 1 << skill;
		return null;
	}

	/**
	 * The hero's base stats in initStats's order {health, defence, attack, crit, inner power}:
	 * enemyStatsTable[0], the weapon's weaponStatTable row (攻击, 防御, 体力, 内力, 暴击) and the
	 * pills' bonuses.
	 */
	short[] heroStats() {
		short[] stats = new short[5];
		System.arraycopy(GameConfig.enemyStatsTable[0], 0, stats, 0, 5);
		if (weapon != -1) {
			short[] bonus = GameConfig.weaponStatTable[weapon - 37];
			stats[0] += bonus[2];
			stats[1] += bonus[1];
			stats[2] += bonus[0];
			stats[3] += bonus[4];
			stats[4] += bonus[3];
		}
		stats[0] += hpBonus;
		stats[4] += innerBonus;
		return stats;
	}

	/**
	 * The gold a defeated enemy leaves.
	 */
	boolean trySpawnDrop(byte level, short x, short baseY, byte slot, byte money) {
		spawnDrop(60, x, baseY, money);
		return true;
	}

	/**
	 * One roll against dropTable[level], pairs of {item, cumulative %}: a roll of 25 on {1,
	 * 10, 30, 20} gives nothing, 5 gives item 1.
	 */
	boolean canSpawn(byte level, short x, short baseY, byte slot) {
		byte[] drops = GameConfig.dropTable[level];
		int roll = game.battle.random(100);
		for (int i = 0; i + 1 < drops.length; i += 2) {
			if (roll < drops[i + 1]) {
				spawnDrop(drops[i], x, baseY, 1);
				return true;
			}
		}
		return false;
	}

	/**
	 * A drop (Actor level 32) that hops out near x and lies there for its 200 ticks; power holds
	 * the count or the gold.
	 */
	void spawnDrop(int item, int x, int baseY, int amount) {
		Actor drop = new Actor(game);
		drop.initFull(itemImages, (byte) 0, (byte) item, (byte) 32, GameConfig.dropFrameTable, GameConfig.dropSequenceTable, null, null, (byte) 16, (byte) 16, (byte) 0, itemTiles);
		drop.setPosition(x + game.battle.randomRange(-30, 30), 0, baseY + game.battle.randomRange(-10, 10));
		drop.power = (short) amount;
		actors.addElement(drop);
	}

	/**
	 * A boss's fall ends the count of the quest's enemies.
	 */
	void resetBattleCount() {
		lives = 0;
	}

	void showDialog(String[][] lines, byte index, byte kind, int y, int margin, int x, byte facing, byte width) {
		game.battle.openDialog(lines[index]);
	}

	/**
	 * An enemy's fall in a story stage: no drops, only the count (a boss ends it).
	 */
	void showEndScreen(byte level, boolean boss) {
		if (boss) {
			resetBattleCount();
		} else {
			lives--;
		}
	}

	/**
	 * The frog contest at difficulty (menuLabelTable row 8). The hero is the crosshair: the
	 * frames of playerFrameTable, whose frame 2 carries the shot's box, played by the sequences of
	 * effectFrameTable (0 aiming, 2 a shot). Frogs come and go more often the higher the
	 * difficulty (Battle.spawnDelay, moveDelay).
	 */
	void initTraining() {
		// Every part of playerFrameTable draws tile 25, one bar of the cross.
		short[][] tiles = new short[26][];
		tiles[25] = new short[] { 0, 0, 0, 8, 2 };
		player.loadFighter(new Image[] { game.loadImageFromResource("/sprite/cross.png") }, (byte) 0, (byte) 0, GameConfig.playerFrameTable, GameConfig.effectFrameTable, null, null, (byte) 32, (byte) 32, tiles);
		game.battle.spawnDelay = (byte) (12 - 2 * difficulty);
		game.battle.moveDelay = (byte) (8 - difficulty);
	}

	/**
	 * The frogs: one sheet, a tile for each part of animationTableA as large as the part reaches.
	 */
	void loadTargets() {
		frogImages = new Image[] { game.loadImageFromResource("/sprite/frog.png") };
		frogTiles = new short[5][];
		for (int i = 0; i < 5; i++) {
			byte[] part = GameConfig.animationTableA[i][0];
			frogTiles[part[0]] = new short[] { 0, 0, 0, (short) (-2 * part[2]), (short) -part[3] };
		}
	}

	/**
	 * contestTable[difficulty][0] is taken as the contest's length in seconds.
	 */
	void startTraining() {
		trainingPhase = 0;
		trainingTicks = GameConfig.contestTable[difficulty][0] * 10;
		frogTimers = new byte[GameConfig.frogPadTable.length];
		trainingMenu = false;
		player.setPosition(120, 0, 180);
		player.seqIndex = 0;
	}

	/**
	 * A frog shows at a free pad (frogPadTable) every spawnDelay ticks and stays for four
	 * hops of moveDelay ticks.
	 */
	void updateTraining() {
		if (trainingMenu) {
			return;
		}
		if (--trainingTicks <= 0) {
			finishTraining();
			return;
		}
		for (int i = 0; i < frogTimers.length; i++) {
			frogTimers[i] = (byte) (frogTimers[i] > 0 ? frogTimers[i] - 1 : 0);
		}
		if (++spawnTimer >= game.battle.spawnDelay) {
			spawnTimer = 0;
			int pad = game.battle.random(frogTimers.length);
			if (frogTimers[pad] == 0) {
				frogTimers[pad] = (byte) (game.battle.moveDelay * 4);
			}
		}
	}

	/**
	 * The shot: the frogs whose pad lies in the box of the crosshair's frame 2, edges included.
	 */
	void shoot() {
		int[] box = player.computeRect((byte) 0, (byte) 1);
		for (int i = 0; i < frogTimers.length; i++) {
			short[] pad = GameConfig.frogPadTable[i];
			if (frogTimers[i] > 0 && pad[0] >= box[0] && pad[0] <= box[0] + box[2] && pad[1] >= box[1] && pad[1] <= box[1] + box[3]) {
				frogTimers[i] = 0;
				player.hitCount++;
			}
		}
	}

	/**
	 * Each frog hit rolls the drops of the difficulty's frog (FROGS, dropTable); what
	 * comes up goes to the bag.
	 */
	void finishTraining() {
		trainingPhase = 1;
		winnings = new byte[0];
		byte[] drops = GameConfig.dropTable[FROGS[difficulty]];
		for (int hit = 0; hit < player.hitCount; hit++) {
			int roll = game.battle.random(100);
			for (int i = 0; i + 1 < drops.length; i += 2) {
				if (roll < drops[i + 1]) {
					if (addItem(drops[i], 1)) {
						winnings = Battle.append(winnings, drops[i]);
					}
					break;
				}
			}
		}
	}

	/**
	 * 2/4/6/8 move the crosshair, 5 shoots; a soft key opens the menu of menuLabelTable row 11
	 * (放弃本局 ends the contest, 返回 resumes). On the result, the left soft key returns to the
	 * training ground.
	 */
	void handleTrainingInput() {
		if (trainingPhase == 1) {
			if (KeyState.isPressed(65536)) {
				leaveTraining();
			}
		} else if (trainingMenu) {
			if (KeyState.isPressed(keyUp | keyDown)) {
				menuCursor = (byte) (1 - menuCursor);
			} else if (KeyState.isPressed(keyFire | 65536)) {
				if (menuCursor == 0) {
					leaveTraining();
				}
				trainingMenu = false;
			} else if (KeyState.isPressed(131072)) {
				trainingMenu = false;
			}
		} else if (KeyState.isPressed(65536 | 131072)) {
			trainingMenu = true;
			menuCursor = 1;
		} else {
			int dx = KeyState.wasHeld(keyLeft) ? -6 : KeyState.wasHeld(keyRight) ? 6 : 0;
			int dy = KeyState.wasHeld(keyUp) ? -6 : KeyState.wasHeld(keyDown) ? 6 : 0;
			int x = player.originX + dx, y = player.baseY + dy;
			player.setPosition(x < 0 ? 0 : x > game.battle.rightX ? game.battle.rightX : x, 0, y < game.battle.minY ? game.battle.minY : y > game.battle.maxY ? game.battle.maxY : y);
			if (KeyState.isPressed(keyFire) && player.seqIndex != 2) {
				player.seqIndex = 2;
				player.frameIdx = 0;
				player.frameTick = 0;
				player.sequenceIdx = GameConfig.effectFrameTable[2][0][0];
				shoot();
			} else if (player.seqIndex == 2 && player.frameIdx == GameConfig.effectFrameTable[2].length - 1) {
				player.seqIndex = 0;
				player.frameIdx = 0;
			}
		}
	}

	/**
	 * Back to the training ground, the way stepGameplay brings the game there from screen 8.
	 */
	private void leaveTraining() {
		game.screenState = 8;
		game.changeState((byte) 4);
	}

	/**
	 * In the pond's coordinates: the frogs rising (animationTableB sequence 0 over the frames of
	 * animationTableA), then the crosshair.
	 */
	void drawTargets() {
		for (int i = 0; i < frogTimers.length; i++) {
			if (frogTimers[i] > 0) {
				int shown = game.battle.moveDelay * 4 - frogTimers[i];
				byte[][] sequence = GameConfig.animationTableB[0];
				byte[] part = GameConfig.animationTableA[sequence[shown / 2 < sequence.length ? shown / 2 : sequence.length - 1][0]][0];
				game.drawSpriteFromArray(frogImages, GameConfig.frogPadTable[i][0] + part[2], GameConfig.frogPadTable[i][1] + part[3] / 2, Graphics.TOP | Graphics.LEFT, part[1], frogTiles[part[0]]);
			}
		}
		player.draw();
	}

	void drawTrainingHud() {
		game.drawOutlinedText(GameConfig.menuLabelTable[8][difficulty], 6, 6, Graphics.TOP | Graphics.LEFT, 0xfff9e0, 0);
		game.drawOutlinedText("" + player.hitCount, 120, 6, Graphics.TOP | Graphics.HCENTER, 0xffd700, 0xd06700);
		game.drawOutlinedText("" + (trainingTicks + 9) / 10, 232, 6, Graphics.TOP | Graphics.RIGHT, 0xfff9e0, 0);
		if (trainingMenu) {
			game.drawPanel(105);
			game.battle.drawMenu(GameConfig.menuLabelTable[11], menuCursor, 130);
		}
	}

	/**
	 * The hits and the materials won, each once with how many (a frog drops at most eight kinds).
	 */
	void drawTrainingResult() {
		game.drawBackground(0xfafdce);
		game.drawShadowText(GameConfig.menuLabelTable[8][difficulty] + " " + player.hitCount, 120, 62, Graphics.TOP | Graphics.HCENTER);
		int line = 0;
		for (int i = 0; i < winnings.length; i++) {
			int count = 0, earlier = 0;
			for (int j = 0; j < winnings.length; j++) {
				if (winnings[j] == winnings[i]) {
					count++;
					earlier += j < i ? 1 : 0;
				}
			}
			if (earlier == 0) {
				game.drawShadowText(GameConfig.itemNameTable[winnings[i]] + "x" + count, 120, 90 + line++ * lineHeight, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	void releaseTraining() {
		frogImages = null;
		frogTimers = null;
	}
}
