/*
 * Tests the town's store, blacksmith, home and training ground by driving their menus and lists
 * the way a player would, with tests sharing one game in name order. pick starts a new game and
 * wins the first level only when the screen is not already the town. It then enters a place,
 * presses down until the cursor sits on the named menu item, opens that item's list and moves the
 * cursor to the line showing the wanted id. Each test then presses fire and checks gold, bag
 * counts, the weapon in hand or the last message.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.runner.RunWith;

/**
 * The town's store, blacksmith, home and training ground, inside the game in name order, from the
 * town the prologue leads to.
 */
@RunWith(InGame.class)
public class ServicesTest {

    public GameCanvas game;

    /**
     * hud and town are refreshed by every call to pick; a test that begins without pick sets hud
     * itself.
     */
    HudPanel hud;

    Battle town;

    /** Enters place and opens the list behind its menu item, with the cursor on the line for id. */
    void pick(int place, String item, int id) {
        // Only the first pick in a run has to reach the town; later calls start from screen 4.
        if (game.screenState != 4) {
            Play.startNewGame(game);
            Play.winLevel(game);
        }
        hud = game.hud;
        town = game.battle;
        town.enterPlace((byte) place, (byte) 1);
        String[] menu = GameConfig.menuLabelTable[place - 1];
        // The loop ends only when the label matches, so item must be one of the place's labels.
        while (!menu[town.cursor].equals(item)) {
            Play.press(game, Play.DOWN);
        }
        Play.press(game, Play.FIRE);
        // If id appears more than once the last match wins; if it is absent the cursor stays where
        // the menu left it.
        for (int i = 0; i < town.listIds.length; i++) {
            if (town.listIds[i] == id) {
                town.cursor = (byte) i;
            }
        }
    }

    String lastMessage() {
        String[] lines = (String[]) town.messages.lastElement();
        // A message is one or two String parts; two are joined into one text.
        return lines.length > 1 ? lines[0] + lines[1] : lines[0];
    }

    public void a_theStoreSellsPotionsAndBuysBack() {
        pick(3, "购买", 9);
        assertEquals(6, town.listIds.length);
        hud.gold = 1000;
        Play.press(game, Play.FIRE);
        // Column 0 of the price table is what buying costs and column 1 what selling gives back.
        assertEquals(1000 - GameConfig.itemPriceTable[9][0], hud.gold);
        assertEquals(1, hud.countOf(9));
        // In the sell list the ids are bag slots, and slot 0 holds the potion just bought.
        pick(3, "出售", 0);
        Play.press(game, Play.FIRE);
        assertEquals(0, hud.countOf(9));
        assertEquals(1000 - GameConfig.itemPriceTable[9][0] + GameConfig.itemPriceTable[9][1], hud.gold);
    }

    public void b_aPurchaseWithoutGoldOrRoomIsRefused() {
        pick(3, "购买", 10);
        hud.gold = 100;
        Play.press(game, Play.FIRE);
        assertEquals(GameConfig.tipTextTable[1], lastMessage());
        assertEquals(0, hud.countOf(10));
        hud.gold = 10000;
        // A different item from 24 upward in every slot leaves no room, so with 10000 gold the
        // refusal must come from space alone.
        for (int i = 0; i < hud.bagItems.length; i++) {
            hud.bagItems[i] = (byte) (24 + i);
            hud.bagCounts[i] = 1;
        }
        Play.press(game, Play.FIRE);
        assertEquals("背包满了", lastMessage());
        assertEquals(10000, hud.gold);
        // The bag filled by hand is reset here so that it does not carry over into later tests.
        hud.initialize();
    }

    public void c_theBlacksmithForgesABowFromItsRecipe() {
        pick(2, "锻造", 37);
        // Four of item 0 is exactly the recipe for bow 37, and all four are used up.
        hud.addItem(0, 4);
        Play.press(game, Play.FIRE);
        assertEquals(1, hud.countOf(37));
        assertEquals(0, hud.countOf(0));
    }

    public void d_aForgeWithOneMaterialShortTakesNothing() {
        pick(2, "锻造", 38);
        // Nine of item 0 is one short; after a tenth is added, forging bow 38 also uses the bow 37
        // in hand and puts 38 there.
        hud.addItem(0, 9);
        Play.press(game, Play.FIRE);
        assertEquals("需要铜x1", lastMessage());
        assertEquals(9, hud.countOf(0));
        assertEquals(1, hud.countOf(37));
        hud.addItem(0, 1);
        hud.weapon = 37;
        Play.press(game, Play.FIRE);
        assertEquals("the bow it grows from goes into it", 0, hud.countOf(37));
        assertEquals(38, hud.weapon);
    }

    public void e_theBlacksmithSellsMaterials() {
        pick(2, "购买材料", 0);
        assertEquals(0, town.listIds[0]);
        for (int i = 0; i < town.listIds.length; i++) {
            // Materials have ids below 9 or from 24 upward; 100 gold buys exactly one of item 0.
            assertTrue(town.listIds[i] < 9 || town.listIds[i] >= 24);
        }
        hud.gold = 100;
        Play.press(game, Play.FIRE);
        assertEquals(1, hud.countOf(0));
        assertEquals(0, hud.gold);
    }

    public void f_theStorageBoxTakesAndGivesBackUpToItsCapacity() {
        pick(1, "储物箱", 19);
        // List ids here are bag slots; the item in that slot is kept so that its return can be
        // checked.
        int slot = town.listIds[town.cursor];
        byte item = hud.bagItems[slot];
        Play.press(game, Play.FIRE);
        assertEquals(-1, hud.bagItems[slot]);
        // RIGHT switches to the box's own list, where fire moves the item back into the bag.
        Play.press(game, Play.RIGHT);
        assertEquals("储物箱", town.listTitle);
        Play.press(game, Play.FIRE);
        assertTrue(hud.countOf(item) > 0);
        for (int i = 0; i < hud.boxItems.length; i++) {
            hud.boxItems[i] = (byte) (24 + i);
            hud.boxCounts[i] = 1;
        }
        hud.addItem(9, 1);
        // With every box slot full, move from the bag's last slot may not succeed, and the count
        // of item 9 stays 1.
        assertFalse(hud.move(hud.bagItems, hud.bagCounts, hud.bagItems.length - 1, hud.boxItems, hud.boxCounts) && hud.countOf(9) > 0);
        assertEquals(1, hud.countOf(9));
    }

    public void g_aBowInHandAddsItsStats() {
        // pick only brings the game to the town; the weapons list is opened again after bow 40 is
        // added, so that it includes the new bow.
        pick(1, "武器", 19);
        hud.weapon = -1;
        short attack = hud.heroStats()[2];
        hud.addItem(40, 1);
        town.openList(Battle.WEAPONS);
        for (int i = 0; i < town.listIds.length; i++) {
            if (hud.bagItems[town.listIds[i]] == 40) {
                town.cursor = (byte) i;
            }
        }
        Play.press(game, Play.FIRE);
        assertEquals(40, hud.weapon);
        // Bow 40 adds row 3 of weaponStatTable to the stats without a weapon: column 0 to index 2
        // and column 1 to index 1.
        assertEquals(attack + GameConfig.weaponStatTable[3][0], hud.heroStats()[2]);
        assertEquals(GameConfig.enemyStatsTable[0][1] + GameConfig.weaponStatTable[3][1], hud.heroStats()[1]);
    }

    public void h_theTrainingGroundTeachesEachLineInOrder() {
        // Skill 19 requires skill 18: it is first refused with the gold kept, then 18 sets bit 0
        // of skills and 19 adds bit 3, giving 9.
        pick(5, "学习技能", 19);
        hud.gold = 10000;
        Play.press(game, Play.FIRE);
        assertEquals("穿心箭 needs 贯穿", "需要贯穿", lastMessage());
        assertEquals(0, hud.skills);
        assertEquals(10000, hud.gold);
        pick(5, "学习技能", 18);
        Play.press(game, Play.FIRE);
        assertEquals(1, hud.skills);
        assertEquals(10000 - GameConfig.itemPriceTable[18][0], hud.gold);
        pick(5, "学习技能", 19);
        Play.press(game, Play.FIRE);
        assertEquals(1 | 1 << 3, hud.skills);
    }

    /**
     * Returns the first bag slot holding id, or -1 when none does.
     */
    int slotOf(int id) {
        for (int i = 0; i < hud.bagItems.length; i++) {
            if (hud.bagItems[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public void i_theLastBowInHandLeavesTheHandWhenSoldOrStored() {
        // Sets hud itself before calling pick; initialize resets the bag before the single bow is
        // added.
        hud = game.hud;
        hud.initialize();
        hud.addItem(37, 1);
        hud.weapon = 37;
        pick(3, "出售", slotOf(37));
        Play.press(game, Play.FIRE);
        assertEquals(0, hud.countOf(37));
        assertEquals(-1, hud.weapon);
        hud.addItem(37, 1);
        hud.weapon = 37;
        pick(1, "储物箱", slotOf(37));
        Play.press(game, Play.FIRE);
        assertEquals(-1, hud.weapon);
    }
}
