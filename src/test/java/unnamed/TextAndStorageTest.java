/*
 * Checks text wrapping and measuring on the canvas from Emulator.canvas, then RmsStore, then the
 * settings record that SmsPurchaseScreen state round-trips through.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The text layout and the record stores that the title screens rest on, in a running game.
 */
public class TextAndStorageTest {

    final GameCanvas game = Emulator.canvas();

    @Test
    public void wrapTextBreaksAtBarsAndAtTheWidthWithoutCountingColourCodes() {
        // Widths are multiples of one CJK character, so 3 * w holds three; a '|' forces a break,
        // and '#1' takes no width, since 'ab#1c' measures as 3.
        int w = GameConfig.cjkCharWidth;
        assertArrayEquals(new String[] { "甲乙丙", "丁戊" }, game.wrapText("甲乙丙丁戊", 3 * w));
        assertArrayEquals(new String[] { "甲", "乙#1丙丁", "戊" }, game.wrapText("甲|乙#1丙丁戊", 3 * w));
        assertNull(game.wrapText("", 3 * w));
        assertEquals(3, game.measureText("ab#1c"));
    }

    @Test
    public void rmsStoreAddsReplacesAndAnswersNullForAMissingRecord() {
        // Record ids start at 1: setRecord(1) replaces the only record, the count stays 1, and id
        // 2 reads as null.
        RmsStore store = new RmsStore("test");
        assertEquals(0, store.getRecordCount());
        store.addRecord(new byte[] { 1, 2 });
        store.setRecord(1, new byte[] { 3 });
        assertEquals(1, store.getRecordCount());
        assertArrayEquals(new byte[] { 3 }, store.readRecord(1));
        assertNull(store.readRecord(2));
    }

    @Test
    public void settingsRecordKeepsPurchaseProgressAndFlags() {
        // saveSettings must write record 1 in place, leaving a single record that a new
        // SmsPurchaseScreen reads back byte for byte.
        game.purchaseScreen.stageProgress[4] = 2;
        game.purchaseScreen.itemProgress[6] = 3;
        game.purchaseScreen.setFlag((byte) 1);
        game.saveSettings();
        SmsPurchaseScreen restarted = new SmsPurchaseScreen(game);
        restarted.loadState(game.settingsStore.readRecord(1));
        assertArrayEquals(game.purchaseScreen.saveState(), restarted.saveState());
        assertFalse(restarted.isFlagClear((byte) 1));
        assertTrue(restarted.isFlagClear((byte) 0));
        assertEquals(1, game.settingsStore.getRecordCount());
    }
}
