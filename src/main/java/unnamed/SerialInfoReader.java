package unnamed;

//--- parametry serializacji bazy Pc-Market: wiersze tabeli Konfig z grup "_..." (_Serial, _ModulyDod, ...)
class SerialInfoReader {

    static DataRecord read(DbConnection conn, String userId) {
        JsonArray params = new JsonArray(JsonType.STRUCT);
        ResultCursor cursor = DbUtil.query(conn,
                "select ParGrupa as Grupa, ParNazwa as Nazwa, ParWartosc as Wartosc from Konfig where substring(ParGrupa, 1, 1) = '_'",
                DbUtil.newParams(), null, false);
        while (cursor.next()) {
            params.add(cursor.getRecord());
        }
        cursor.close();

        ResultMap info = new ResultMap();
        // Suma kontrolna parametrow serializacji liczona jest algorytmem dostawcy, ktorego nie ma w zrodlach:
        // zadnej sumy nie da sie potwierdzic, wiec parametry sa nieprawidlowe i licencja pozostaje w mocy
        info.put("SerialInfoCorrect", Integer.valueOf(0));
        info.put("SerialInfoParams", params);
        return info;
    }
}
