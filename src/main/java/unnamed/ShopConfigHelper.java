/*
 * Reads and writes the IsFullNextExport flag of the ExportConfig group for one shop through a
 * ParamAccessor created with ShopConfig and ShopId. ShopDao reads the flag into a record when it
 * loads a shop and writes it back from the record when it saves one.
 */
package unnamed;

class ShopConfigHelper {

    ParamAccessor configStore = null;

    ShopConfigHelper(DocumentRef dShop, DictionaryLookup dictionary, DbConnection conn) {
        this.configStore = new ParamAccessor(dShop, dictionary, conn, "ShopConfig", "ShopId");
    }

    final DataRecord loadFullNextExportFlag() {
        boolean flag = false;

        try {
            flag = configStore.isFlagSet("ExportConfig", "IsFullNextExport");
        } catch (DbException ex) {
            ex.printStackTrace();
            try {
                configStore.setFlag("ExportConfig", "IsFullNextExport", flag);
            } catch (DbException ignore) {
            } catch (JsonException ignore) {
            } catch (DatabaseSyncException ignore) {
            }
        } catch (JsonException ex) {
            ex.printStackTrace();
        }

        ResultMap config = new ResultMap();

        try {
            config.put("IsFullNextExport", Boolean.valueOf(flag));

        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return config;

    }

    final void saveFullNextExportFlag(DataRecord config)
            throws DbException, JsonException, DatabaseSyncException {
        // Without the key, the stored flag is left as it is.
        if (config.has("IsFullNextExport")) {
            configStore.setFlag("ExportConfig", "IsFullNextExport", config.getBoolean("IsFullNextExport").booleanValue());
        }
    }
}
