/*
 * Saves and restores four static game values (score, Record, Hero.time and Building.speed) as one
 * 16-byte record in the "GRM" record store. readAll must read the ints in the same order saveAll
 * writes them, and both return false instead of throwing on failure.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveManager {

    public static boolean saveAll() {
        System.out.println("<saveAll>");
        int debug = 0;

        try {
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            debug = 1;
            dos.writeInt(GameCanvas.score);
            dos.writeInt(GameCanvas.Record);
            dos.writeInt(Hero.time);
            dos.writeInt(Building.speed);
            byte[] data = bos.toByteArray();

            bos.close();
            dos.close();

            RecordStore rs = RecordStore.openRecordStore("GRM", true);
            // A new store gives its first record ID 1, so later saves overwrite record 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            }
            else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();

            return true;
        } catch (Exception e) {
            System.out.println("saveAll err--------" + e + ",debug=" + debug);
            return false;
        }
    }

    public static boolean readAll() {
        System.out.println("<readAll>");
        int debug = 0;

        try {
            RecordStore rs;
            try {
                // Opening without create makes a missing store return false; an existing store
                // with no record 1 makes getRecord throw, which ends in the outer catch.
                rs = RecordStore.openRecordStore("GRM", false);
            }
            catch (RecordStoreNotFoundException e) {

                System.out.println("NO  'ZD' recordstore!!");
                return false;
            }
            catch (Exception e) {

                return false;
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream dis = new DataInputStream(bis);

            debug = 2;
            // Each field is assigned as soon as it is read, so a record shorter than 16 bytes
            // leaves the earlier statics already changed when the exception ends the read.
            GameCanvas.score = dis.readInt();
            GameCanvas.Record = dis.readInt();

            Hero.time = dis.readInt();
            Building.speed = dis.readInt();
            bis.close();
            dis.close();
            rs.closeRecordStore();
            return true;
        }
        catch (Exception e) {
            System.err.println("readAll err: "+e+" debug="+debug);
            return false;
        }
    }
}
