package unnamed;

/**
 * Zestaw gastronomiczny towaru (tabela ZestawGastroTowar): składniki zestawu (Ordinal) i towary do wyboru w składniku.
 */
class GastroSetHelper {

    static boolean isEnabled(DbConnection conn, boolean close) {
        return DbUtil.tableExists("ZestawGastroTowar", conn, close);
    }

    /** Usuwa zestaw towaru row (TowId). */
    static void delete(DataRecord row, DbConnection conn, boolean close) {
        DbUtil.execute(conn, "delete from ZestawGastroTowar where ZestawGastroId = :dZestawId",
                DbUtil.paramList("dZestawId", row.getInteger("TowId")), "", close);
    }

    /**
     * Zapisuje składnik zestawu (Ordinal, Quantity, Price, Produkty, GastroSetProductId) albo wszystkie składniki
     * towaru (row z listą GastroSet i TowId): każdy towar składnika (ExternalId, Quantity, Price) to wiersz zestawu.
     */
    static void write(DataRecord row, DbConnection conn, boolean insert, boolean close) {
        try {
            if (row.has("GastroSet")) {
                DataRecordList components = row.getList("GastroSet");
                for (int i = 0; i < components.size(); i++) {
                    ResultMap component = DbValues.toResultMap((DataRecord) components.get(i));
                    component.put("GastroSetProductId", row.getValue("TowId"));
                    write(component, conn, insert, false);
                }
                return;
            }
            DataRecordList products = row.getList("Produkty");
            for (int j = 0; j < products.size(); j++) {
                DataRecord product = (DataRecord) products.get(j);
                ResultMap setProduct = new ResultMap();
                setProduct.put("GastroSetProductId", row.getValue("GastroSetProductId"));
                setProduct.put("ExternalId", product.has("ExternalId") ? product.getString("ExternalId") : String.valueOf(product.getValue("TowId")));
                setProduct.put("Ordinal", row.getInteger("Ordinal"));
                setProduct.put("ListOrdinal", Integer.valueOf(j + 1));
                setProduct.put("Quantity", product.has("Quantity") ? product.getValue("Quantity") : row.getValue("Quantity"));
                setProduct.put("Price", product.has("Price") ? product.getValue("Price") : row.getValue("Price"));
                SetProductDao.insertSetProduct(setProduct, conn, false);
            }
        } finally {
            if (close) {
                conn.close();
            }
        }
    }
}
