/*
 * Persists a chosen sort as the toString of the key and of the order joined by a pipe. It stores
 * this under a fixed entry of a database config section; write errors are only printed.
 */
package unnamed;

class SortPreferenceSaver implements SortChangeListener {

    final ActionCommandHandler owner;

    SortPreferenceSaver(ActionCommandHandler _owner) {
        this.owner = _owner;
    }

    @Override
    public void saveSort(SortOrder _key, GroupOrder _order) {
		String prefs = 
				_key.toString() + "|" +
				_order.toString();
		
		DbConfig cat = ConfigFactory.getSection(Settings.getConnection(), 
				"ScsStatusPanel");

		try {
			cat.setValue("TilesDefaultPosSort", prefs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
