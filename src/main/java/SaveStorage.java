import javax.microedition.rms.RecordStore;

/**
 * Keeps each save as the one record of an RMS record store of the same name.
 */
public final class SaveStorage
{
    public static final boolean exists(String name)
    {
        String names[] = RecordStore.listRecordStores();
        // listRecordStores gives null when the MIDlet has no record stores at all, not an empty
        // array.
        for (int i = 0; names != null && i < names.length; i++)
        {
            if (names[i].equals(name))
                return true;
        }
        return false;
    }

    /**
     * Returns null when there is no such record store or it cannot be read.
     */
    public static final byte[] load(String name)
    {
        if (!exists(name))
            return null;
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, false);
            // The store holds one record, and record ids start at 1, so record 1 is the whole
            // save.
            byte data[] = store.getRecord(1);
            store.closeRecordStore();
            return data;
        }
        catch (Exception _ex)
        {
            return null;
        }
    }

    public static final void save(String name, byte data[])
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // A new store has no records: the first save adds record 1, every later save
            // overwrites it.
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch (Exception _ex) { }
    }
}
