import javax.microedition.rms.RecordStore;

// Keeps the player's "name|email" string in an RMS record store, so the next start can restore
// them into the submit form.
final class DesignStore
{
	/**
	 * Record store name shared by load and save, so both touch the same store.
	 */
	private static final String STORE_NAME = "DesignStore";

	/**
	 * Returns the saved "name|email", or "null|null" when nothing was saved yet.
	 */
	static String load()
	{
		// Returned unchanged when the store has no record yet or when any step throws.
		String settings = "null|null";
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0)
			{
				// Only record 1 is read, because save always keeps the value in that record.
				settings = new String(store.getRecord(1), "UTF-8");
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return settings;
	}

	/**
	 * Saves "name|email" as the store's only record.
	 */
	static void save(String settings)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			byte[] data = settings.getBytes("UTF-8");
			// Overwriting record 1 keeps the store at one record instead of adding one per save.
			if (store.getNumRecords() > 0)
			{
				store.setRecord(1, data, 0, data.length);
			}
			else
			{
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
