/*
 * Tells DbUtil.selectOne, as called from ShopItem.findTowId, to map each row to three values:
 * TowId, CKU and CentrTowId.
 */
package unnamed;

class ShopItemOptions implements QueryOptions {

	@Override
	public ColumnMap defineColumns(ColumnMap columnMap) {
		ColumnMap cm = DbValues.newColumnMap();
		cm.addColumn("TowId", new ColumnDef(0, JsonType.INTEGER));
		cm.addColumn("CKU", new ColumnDef(1, JsonType.STRING));
		cm.addColumn("CentrTowId", new ColumnDef(2, JsonType.INTEGER));
		return cm;
	}

	@Override
	public Object[] mapRow(ColumnMap cm, Object[] objects) {
		Object[] resultset = new Object[3];
		resultset[0] = null;
		if (objects[cm.getColumn("TowId").getIndex()] != null)
			resultset[0] = DbValues.toInteger(objects[cm.getColumn("TowId").getIndex()]);
		resultset[1] = (String) objects[cm.getColumn("CKU").getIndex()];
		resultset[2] = null;
		if (objects[cm.getColumn("CentrTowId").getIndex()] != null)
			resultset[2] = DbValues.toInteger(objects[cm.getColumn("CentrTowId").getIndex()]);
		return resultset;
	}

}
