package unnamed;

import java.util.HashMap;

/** Słowniki przysłane przez kasę do pustej bazy (initDb...) i kasjerzy z kasy (sendOperator). */
class PosMasterData {

    /** Wiersz słownika wg nazwy (Nazwa): istniejący zmieniony, inaczej nowy; zwraca zapisane pola. */
    static DataRecord saveByName(DbConnection conn, TableEntity entity, String table, String idColumn, String name) {
        // Table and idColumn go into the SQL text. Only name is a bound parameter.
        Integer id = TableEntity.firstInt(conn, "select " + idColumn + " from " + table + " where Nazwa = :dNazwa", idColumn, false, "dNazwa", name);
        if (id != null) {
            ResultMap key = new ResultMap();
            key.put(idColumn, id);
            // Putting the found id into the entity makes save change that row instead of adding a
            // new one.
            entity.applyRecord(key);
        }
        // The first argument is true only when a row with this name was found.
        entity.save(id != null, conn, false);
        return entity.getRecord(true);
    }

    /** Nowy wiersz tabeli z kluczem keyColumn nadanym przez bazę (kolumny z rekordu); zwraca zapisane pola. */
    static DataRecord saveRow(DbConnection conn, String table, String keyColumn, DataRecord values) {
        TableEntity row = new TableEntity(table, new String[] {keyColumn}, true, values) { };
        row.save(false, conn, false);
        return row.getRecord(true);
    }

    /**
     * Kasjer (Uzytkownik wg UzId albo identyfikatora logowania) z uprawnieniami Uprawnienia (Rodzaj, Jest): uprawnienia
     * spoza listy są usuwane, potem uprawnienia użytkownika sklepu (Permission.syncPermissions). Zwraca UzId.
     */
    static DataRecord saveOperator(DbConnection conn, DataRecord op) {
        // The user is looked up in order: UzId from the record, then the login identifier, then a
        // new id.
        Integer uzId = op.hasValue("UzId") ? op.getInt("UzId") : null;
        if (uzId == null) {
            uzId = TableEntity.firstInt(conn, "select UzId from Uzytkownik where Identyfikator = :dId", "UzId", false, "dId", op.getString("Identyfikator"));
        }
        boolean exists = uzId != null;
        if (!exists) {
            // This gives max plus one, for example 7 becomes 8. On an empty table coalesce gives 0
            // + 1 = 1.
            uzId = TableEntity.firstInt(conn, "select coalesce(max(UzId), 0) + 1 as UzId from Uzytkownik", "UzId", false);
        }
        ResultMap user = DbValues.toResultMap(op);
        user.put("UzId", uzId);
        // exists chooses between updating the found user and adding a new one.
        new TableEntity("Uzytkownik", new String[] {"UzId"}, false, user) { }.save(exists, conn, false);
        // Without Uprawnienia the stored permissions are left as they are.
        if (op.hasValue("Uprawnienia")) {
            // Each kind in the list is removed from old, and the kinds left over are deleted. For
            // example, old {1,2,3} and list {2,3,4} saves 2, 3 and 4 and deletes 1.
            HashMap old = Permission.findByUserId(conn, uzId.intValue(), false);
            DataRecordList rights = op.getList("Uprawnienia");
            for (int i = 0; i < rights.size(); i++) {
                DataRecord r = (DataRecord) rights.get(i);
                Permission p = new Permission();
                p.setUserId(uzId);
                p.setKind(r.getInt("Rodzaj"));
                // A missing Jest counts as granted (1).
                p.setGranted(r.hasValue("Jest") ? r.getInt("Jest") : Integer.valueOf(1));
                p.save(true, conn, false);
                old.remove(Integer.valueOf(p.getKind()));
            }
            for (Object kind : old.keySet()) {
                Permission.deleteByUserAndKind(conn, uzId.intValue(), ((Integer) kind).intValue(), false);
            }
        }
        // endTransaction runs even when syncPermissions throws. markChanged is then skipped
        // because the exception propagates.
        try {
            Permission.syncPermissions(conn, uzId.intValue(), false);
        } finally {
            conn.endTransaction();
        }
        LookupHelper.markChanged(conn, uzId.intValue(), false);
        ResultMap result = new ResultMap();
        result.put("UzId", uzId);
        return result;
    }
}
