package unnamed;

import java.math.BigDecimal;

/**
 * Stany towarów dla kasy (TowarDao.selectTowarIdChanges): brak wiersza Istw to stan zero.
 */
class TowarSyncRowMapper implements QueryOptions {

    @Override
    public Object[] mapRow(ColumnMap columns, Object[] row) {
        for (String name : new String[] {"StanMag", "StanMagCentr"}) {
            ColumnDef c = columns.find(name);
            if (c != null && row[c.getIndex()] == null) {
                row[c.getIndex()] = BigDecimal.ZERO;
            }
        }
        return row;
    }
}
