/*
 * Wraps one named MIDP record store, opening it (and creating it if absent) on each call and
 * closing it afterwards, so no handle stays open between calls. Any failure is printed and
 * swallowed: getRecordCount then returns 0 and readRecord returns null, while writes do nothing.
 * Indexes are RecordStore record IDs, which begin at 1.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public class RmsStore {

    RecordStore store;

    String name;

    public RmsStore(String name) {
        this.name = name;
    }

    /**
     * A count of 0 can also mean the store could not be opened, and callers treat that the same as
     * having no save.
     */
    public int getRecordCount() {
        int count = 0;
        try {
            this.store = RecordStore.openRecordStore(this.name, true);
            count = this.store.getNumRecords();
            this.store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("totalNumRMS ERROR");
            ex.printStackTrace();
        }
        return count;
    }

    public void addRecord(byte[] data) {
        try {
            this.store = RecordStore.openRecordStore(this.name, true);
            this.store.addRecord(data, 0, data.length);
        } catch (Exception ex) {
            System.out.println("addRMS ERROR");
            ex.printStackTrace();
        } finally {
            close();
        }
    }

    public void setRecord(int index, byte[] record) {
        try {
            this.store = RecordStore.openRecordStore(this.name, true);
            this.store.setRecord(index, record, 0, record.length);
        } catch (Exception ex) {
            System.out.println("setRMS ERROR");
            ex.printStackTrace();
        } finally {
            close();
        }
    }

    public byte[] readRecord(int index) {
        try {
            this.store = RecordStore.openRecordStore(this.name, true);
            byte[] data = this.store.getRecord(index);
            return data;
        } catch (Exception ex) {
            System.out.println("readRMS ERROR");
            ex.printStackTrace();
            return null;
        } finally {
            close();
        }
    }

    /**
     * Closes whatever store the most recent open left in the field.
     */
    private void close() {
        try {
            this.store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("closeRMS ERROR");
            ex.printStackTrace();
        }
    }

}
