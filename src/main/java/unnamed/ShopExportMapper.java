/*
 * Turns each row of a shop query into a 39-slot array in exactly the order defineColumns declares
 * the columns. Most values are copied from the row; the last five come from KontrOpis lookups made
 * for each row. The connection passed to the constructor is kept in a field and used only by those
 * lookups, so it has to stay open while rows are mapped. mapRow fills slots through a running
 * index, so its assignments and the put calls in defineColumns must change together.
 */
package unnamed;

import lombok.SneakyThrows;

public class ShopExportMapper implements QueryOptions {
    /**
     * Set by the constructor and read by every KontrOpis.find call in mapRow.
     */
    DbConnection connection = null;

    public ShopExportMapper(DbConnection connection) {
        // Only stores the connection; nothing is queried until mapRow runs.
        this.connection = connection;
    }

    @Override
    public ColumnMap defineColumns(ColumnMap columnMap) {
        ColumnMap result = DbValues.newColumnMap();
        // Indexes run from 0 to 38 through ndx++, so adding or moving a put shifts every later
        // index and has to be matched in mapRow and in its 39-slot array.
        int ndx = 0;
        // SklepId, MagId and Kontrid are declared IDENTIFIER, and mapRow converts each of them
        // with DbValues.toInt.
        result.put("SklepId", new ColumnDef(ndx++, JsonType.IDENTIFIER));
        result.put("MagId", new ColumnDef(ndx++, JsonType.IDENTIFIER));
        result.put("NrSklepu", new ColumnDef(ndx++, JsonType.INTEGER));
        result.put("NrSeryjny", new ColumnDef(ndx++, JsonType.STRING));
        result.put("OstImport", new ColumnDef(ndx++, JsonType.DATE));
        result.put("WymImport", new ColumnDef(ndx++, JsonType.DATE));
        result.put("DataBo", new ColumnDef(ndx++, JsonType.DATE));
        result.put("KolejnyWDniuBO", new ColumnDef(ndx++, JsonType.INTEGER));
        result.put("PelnyImport", new ColumnDef(ndx++, JsonType.INTEGER));
        result.put("OstEksport", new ColumnDef(ndx++, JsonType.DATE));
        result.put("PotwEksport", new ColumnDef(ndx++, JsonType.DATE));
        result.put("Rola", new ColumnDef(ndx++, JsonType.INTEGER));
        result.put("Kontrid", new ColumnDef(ndx++, JsonType.IDENTIFIER));
        result.put("Nazwa", new ColumnDef(ndx++, JsonType.STRING));
        result.put("Kod", new ColumnDef(ndx++, JsonType.STRING));
        result.put("Miasto", new ColumnDef(ndx++, JsonType.STRING));
        result.put("Ulica", new ColumnDef(ndx++, JsonType.STRING));
        result.put("Bank", new ColumnDef(ndx++, JsonType.STRING));
        result.put("Konto", new ColumnDef(ndx++, JsonType.STRING));
        result.put("NIP", new ColumnDef(ndx++, JsonType.STRING));
        result.put("Telefon", new ColumnDef(ndx++, JsonType.STRING));
        result.put("KodKarty", new ColumnDef(ndx++, JsonType.STRING));
        result.put("KartaAktywna", new ColumnDef(ndx++, JsonType.INTEGER));
        result.put("TermWaznKarty", new ColumnDef(ndx++, JsonType.DATE));
        result.put("Zmiana", new ColumnDef(ndx++, JsonType.DATE));
        result.put("Aktywny", new ColumnDef(ndx++, JsonType.INTEGER));
        result.put("PoziomRabatu", new ColumnDef(ndx++, JsonType.INTEGER));
        result.put("Skrot", new ColumnDef(ndx++, JsonType.STRING));
        result.put("MagazynNazwa", new ColumnDef(ndx++, JsonType.STRING));
        result.put("Email", new ColumnDef(ndx++, JsonType.STRING));
        result.put("Fax", new ColumnDef(ndx++, JsonType.STRING));
        result.put("NrDomu", new ColumnDef(ndx++, JsonType.STRING));
        result.put("NrLokalu", new ColumnDef(ndx++, JsonType.STRING));
        result.put("Poczta", new ColumnDef(ndx++, JsonType.STRING));
        result.put("Wojewodztwo", new ColumnDef(ndx++, JsonType.STRING));
        result.put("Powiat", new ColumnDef(ndx++, JsonType.STRING));
        result.put("Gmina", new ColumnDef(ndx++, JsonType.STRING));
        result.put("koNrEORI", new ColumnDef(ndx++, JsonType.STRING));
        result.put("koGLN", new ColumnDef(ndx++, JsonType.STRING));

        return result;
    }

    @Override
    @SneakyThrows
    public Object[] mapRow(ColumnMap columnMap, Object[] row) {
        // Every failure inside, from a bad column to a failed lookup, is rethrown as
        // JsonException. @SneakyThrows lets it leave the method whether or not it is a checked
        // exception.
        try {
            Object[] result = new Object[39];

            int ndx = 0;

            // The shop id fills slot 0 and is also the key for the five KontrOpis lookups at the
            // end.
            int i = DbValues.toInt(row[columnMap.get("SklepId").getIndex()]);
            result[ndx++] = i;

            // A null MagId stays null and is not passed to DbValues.toInt.
            if(row[columnMap.get("MagId").getIndex()] != null) {
                result[ndx++] = DbValues.toInt(row[columnMap.get("MagId").getIndex()]);
            }
            else {
                result[ndx++] = null;
            }

            // Slots 2 to 27 are copied as they come from the row, except Kontrid in slot 12, which
            // is converted to int. None of these columns gets the presence check used for the
            // optional columns below.
            result[ndx++] = row[columnMap.get("NrSklepu").getIndex()];
            result[ndx++] = row[columnMap.get("NrSeryjny").getIndex()];
            result[ndx++] = row[columnMap.get("OstImport").getIndex()];
            result[ndx++] = row[columnMap.get("WymImport").getIndex()];
            result[ndx++] = row[columnMap.get("DataBo").getIndex()];
            result[ndx++] = row[columnMap.get("KolejnyWDniuBO").getIndex()];
            result[ndx++] = row[columnMap.get("PelnyImport").getIndex()];
            result[ndx++] = row[columnMap.get("OstEksport").getIndex()];
            result[ndx++] = row[columnMap.get("PotwEksport").getIndex()];
            result[ndx++] = row[columnMap.get("Rola").getIndex()];
            result[ndx++] = DbValues.toInt(row[columnMap.get("Kontrid").getIndex()]);
            result[ndx++] = row[columnMap.get("Nazwa").getIndex()];
            result[ndx++] = row[columnMap.get("Kod").getIndex()];
            result[ndx++] = row[columnMap.get("Miasto").getIndex()];
            result[ndx++] = row[columnMap.get("Ulica").getIndex()];
            result[ndx++] = row[columnMap.get("Bank").getIndex()];
            result[ndx++] = row[columnMap.get("Konto").getIndex()];
            result[ndx++] = row[columnMap.get("NIP").getIndex()];
            result[ndx++] = row[columnMap.get("Telefon").getIndex()];
            result[ndx++] = row[columnMap.get("KodKarty").getIndex()];
            result[ndx++] = row[columnMap.get("KartaAktywna").getIndex()];
            result[ndx++] = row[columnMap.get("TermWaznKarty").getIndex()];
            result[ndx++] = row[columnMap.get("Zmiana").getIndex()];
            result[ndx++] = row[columnMap.get("Aktywny").getIndex()];
            result[ndx++] = row[columnMap.get("PoziomRabatu").getIndex()];
            result[ndx++] = row[columnMap.get("Skrot").getIndex()];

            // MagazynNazwa through Poczta are optional: each is read only when the column is in
            // the map and its value is non-null, and it is then cast to String. MagazynNazwa
            // defaults to null, the other five to an empty string.
            String sMagazynNazwa = null;
            if(columnMap.get("MagazynNazwa") != null && row[columnMap.get("MagazynNazwa").getIndex()] != null) {
                sMagazynNazwa = (String) row[columnMap.get("MagazynNazwa").getIndex()];
            }
            result[ndx++] = sMagazynNazwa;

            String sEmail = "";
            if(columnMap.get("Email") != null && row[columnMap.get("Email").getIndex()] != null) {
                sEmail = (String) row[columnMap.get("Email").getIndex()];
            }
            result[ndx++] = sEmail;

            String sFax = "";
            if(columnMap.get("Fax") != null && row[columnMap.get("Fax").getIndex()] != null) {
                sFax = (String) row[columnMap.get("Fax").getIndex()];
            }
            result[ndx++] = sFax;

            String sNrDomu = "";
            if(columnMap.get("NrDomu") != null && row[columnMap.get("NrDomu").getIndex()] != null) {
                sNrDomu = (String) row[columnMap.get("NrDomu").getIndex()];
            }
            result[ndx++] = sNrDomu;

            String sNrLokalu = "";
            if(columnMap.get("NrLokalu") != null && row[columnMap.get("NrLokalu").getIndex()] != null) {
                sNrLokalu = (String) row[columnMap.get("NrLokalu").getIndex()];
            }
            result[ndx++] = sNrLokalu;

            String sPoczta = "";
            if(columnMap.get("Poczta") != null && row[columnMap.get("Poczta").getIndex()] != null) {
                sPoczta = (String) row[columnMap.get("Poczta").getIndex()];
            }
            result[ndx++] = sPoczta;


            // Each of the last five slots comes from KontrOpis.find, keyed by the shop id and an
            // AttributeKind code. That is one call per attribute per row, so 100 rows make 500
            // calls. A missing entry becomes an empty string.
            KontrOpis kontrOpisWojewodztwo = KontrOpis.find(connection, i, AttributeKind.znkoWojewodztwo.getCode(), false);
            if(kontrOpisWojewodztwo != null) {
                result[ndx++] = kontrOpisWojewodztwo.getValue();
            }
            else {
                result[ndx++] = "";
            }

            KontrOpis kontrOpisPowiat = KontrOpis.find(connection, i, AttributeKind.znkoPowiat.getCode(), false);
            if(kontrOpisPowiat != null) {
                result[ndx++] = kontrOpisPowiat.getValue();
            }
            else {
                result[ndx++] = "";
            }

            KontrOpis kontrOpisGmina = KontrOpis.find(connection, i, AttributeKind.znkoGmina.getCode(), false);
            if(kontrOpisGmina != null) {
                result[ndx++] = kontrOpisGmina.getValue();
            }
            else {
                result[ndx++] = "";
            }

            KontrOpis kontrOpisEori = KontrOpis.find(connection, i, AttributeKind.znkoNrEORI.getCode(), false);
            if(kontrOpisEori != null) {
                result[ndx++] = kontrOpisEori.getValue();
            }
            else {
                result[ndx++] = "";
            }

            KontrOpis kontrOpisGLN = KontrOpis.find(connection, i, AttributeKind.znkoGLN.getCode(), false);
            if(kontrOpisGLN != null) {
                result[ndx++] = kontrOpisGLN.getValue();
            }
            else {
                result[ndx++] = "";
            }

            return result;
        } catch (Throwable e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

}
