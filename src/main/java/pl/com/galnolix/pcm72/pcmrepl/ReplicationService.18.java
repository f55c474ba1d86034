package pl.com.galnolix.pcm72.pcmrepl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import unnamed.CodeGenerator;
import unnamed.ConnectionFactory;
import unnamed.DataAccessException;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.DbConnection;
import unnamed.DbException;
import unnamed.DbUtil;
import unnamed.DbValues;
import unnamed.DetailSet;
import unnamed.JsonArray;
import unnamed.JsonType;
import unnamed.Kontrahent;
import unnamed.LongResource;
import unnamed.LongResourceChunk;
import unnamed.LongResourceText;
import unnamed.QueryOptions;
import unnamed.ResultCursor;
import unnamed.ResultMap;
import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.AppLogger;
import unnamed.ShopComponentTemplate;
import unnamed.ShopItemComponent;
import unnamed.StockPairMap;
import unnamed.Shop;
import unnamed.SubstituteTable;

public class ReplicationService {
    private StockPairMap session = null;
    private Integer currentId = null;

    private HashMap cache2 = new HashMap();
    HashMap cache = null;
	HashMap lookupMap = null;
	private HashMap shopMap = null;
	private int counter = 0;
	private int errorCount = 0;
    private HashSet pendingIds = new HashSet();	
    private HashSet deletedKeys = new HashSet();
    
    private Shop currentShop = null;
    private Kontrahent context2 = null;

    private CodeGenerator codeGenerator = null;
    private boolean changed = false;
	private AppLogger logger = null;
    private ConnectionFactory connectionFactory = null;


    
    public void importSet(int shopId, DataRecordList updateList) throws DbException {
        DbConnection connection = null;
        int passCount = 0;
        try {
            if (!ShopComponentTemplate.isTableExists() || !ShopItemComponent.isTableExists()) {
                logger.log(Level.WARNING, "Import skladnikow zestawu nieudany, brak tablic w bazie");
                return;
            }

            connection = connectionFactory.getConnection();
            connection.beginTransaction();

            for (int i = 0; i < updateList.size(); ++i) {
                DataRecord rec = (DataRecord) updateList.get(i);
                Integer templId = DbValues.toInteger(rec.getValue("SkWzId"));
                Integer ref = null;
                if (rec.getValue("CentrSkWzId") != null) {
                    ref = DbValues.toInteger(rec.getValue("CentrSkWzId"));
                }

                Integer productTemplateId = null;

                if (rec.getValue("TowIdWzorca") != null) {
                    productTemplateId = DbValues.toInteger(rec.getValue("TowIdWzorca"));
                }

                ShopComponentTemplate template = new ShopComponentTemplate(rec);
                template.setShopId(shopId);
                template.setTemplateId(templId);
                template.setProductTemplateId(productTemplateId);
                template.setTemplateRef(ref);
                HashMap existingItems = new HashMap();
                ResultCursor iter = ShopItemComponent.findByWz(connection, template.getTemplateId(), shopId, false);

                while (iter.next()) {
                    DataRecord dr = iter.getRecord();
                    ShopItemComponent sti = new ShopItemComponent(dr);
                    existingItems.put(sti.getShopItemId(), sti);
                }

                iter.close();
                template.persist(passCount == 0, connection, false);
                DataRecordList variations = rec.getList("TowarSkladnika");

                for (int toId = 0; toId < variations.size(); ++toId) {
                    DataRecord componentRecord = (DataRecord) variations.get(toId);
                    Integer componentItemId = DbValues.toInteger(componentRecord.getValue("TowId"));
                    ShopItemComponent item = new ShopItemComponent(componentRecord);
                    item.setShopId(shopId);
                    item.setShopWzId(template.getTemplateId());
                    item.setShopItemId(componentItemId);
                    item.save(true, connection, false);
                    existingItems.remove(item.getShopItemId());
                }

                // components no longer sent for this template are deleted
                for (Integer itemId : (Set<Integer>) existingItems.keySet()) {
                    ShopItemComponent staleItem = (ShopItemComponent) existingItems.get(itemId);
                    ShopItemComponent.deleteItem(connection, template.getShopId(), template.getTemplateId(), staleItem.getShopItemId(), false);
                }
            }

            connection.commit();
        } catch (Throwable e) {
            try {
                // keeps the SQLException handler below valid
                if (false) {
                    throw (SQLException) null;
                }
                if (connection != null && connection.isInTransaction()) {
                    connection.rollback();
                }
            } catch (SQLException sqlEx) {
                sqlEx.printStackTrace();
            } catch (DataAccessException dataEx) {
                dataEx.printStackTrace();
            }

            throw new DbException(e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.close();
            }

        }

    }
	
	public Shop openContext(int siId) {
		return Shop.load(this.connectionFactory.getConnection(), siId, false);
	}

    public void saveRecord(DateTimeValue dataOd, DateTimeValue dataDo, DateTimeValue dataOst, boolean zStatus, DateTimeValue dStatusu, int statusSync, DataRecordList updateList) throws Exception {
		Shop shop = Shop.loadForUpdate(this.connectionFactory.getConnection(), this.currentShop.getId(), true);
        shop.setDateFrom(dataOd);
        shop.setSnapshot(shop.createSnapshot());
        shop.setDateTo(dataDo);

        if(dataOst != null) {
            shop.setLastDate(dataOst);
        }

        if(zStatus) {
            shop.setStatus(0);
        }

        if(dStatusu != null) {
            shop.setStatusDate(dStatusu);
            shop.setSyncStatus(statusSync);
        } else {
            shop.setStatusDate((DateTimeValue)null);
            shop.setSyncStatus((Integer)null);
        }

        shop.save(true, this.connectionFactory.getConnection(), true);

        for(int i = 0; i < updateList.size(); i++) {
			final String identifier = (String)updateList.get(i);
            Shop shop2 = Shop.findByCode(this.connectionFactory.getConnection(), identifier, true);

            if(shop2 != null) {
                shop2.setStatus(0);
                shop2.save(true, this.connectionFactory.getConnection(), true);
            }
        }

		deleteSessionConfig();
    }

    public DataRecord readSubstitutes(DateTimeValue modifiedSince, int lastKnownId) throws DbException {
        DbConnection connection = null;
        ResultCursor cursor = null;
		int chunkStart = 500;
        int maxId = 0;

        try {
            if (!SubstituteTable.isTableExists()) {
                this.logger.log(Level.INFO, "Zamienniki nie beda odczytane poniewaz brak tablic w bazie");
                ResultMap res = new ResultMap();
                res.put("CzyOstatnia", Boolean.valueOf(true));
                res.put("Zamienniki", new JsonArray(JsonType.STRUCT));
				res.put("OstZmId", maxId);
                return res;
            }

            connection = this.connectionFactory.getConnection();
            String cmdText = "select * from Zamiennik where Zmiana > :dZmiana and ZmId > :dOstZmId order by ZmId";
            String detailText = "select * from TowZamiennik where ZmId in (select ZmId from Zamiennik where Zmiana > :dZmiana and ZmId > :dOstZmId) order by ZmId, TowId";
            ArrayList queryParams = DbUtil.newParams();
            queryParams.add(DbUtil.param("dZmiana", modifiedSince.toSqlValue()));
            queryParams.add(DbUtil.param("dOstZmId", lastKnownId));
            JsonArray adds = new JsonArray(JsonType.STRUCT);
			DetailSet substitutesDetails = new DetailSet();
			substitutesDetails.setKeyColumns(new String[]{"ZmId"});
			substitutesDetails.addDetail("TowZamiennik", DbUtil.query(this.connectionFactory.getConnection(), detailText, queryParams, (QueryOptions)null, true));
            cursor = DbUtil.openCursor(connection, cmdText, queryParams, substitutesDetails, false);

            while (cursor.next()) {
                DataRecord drow = cursor.getRecord();
                maxId = DbValues.toInteger(drow.getValue("ZmId"));
                adds.add(drow);
				
				if (adds.size() >= chunkStart) {
					break;
				}
            }

            cursor.close();
            cursor = null;
            boolean last = false;

            // a chunk smaller than the limit is the last one
            if (adds.size() < chunkStart) {
                last = true;
            }

            ResultMap resMap1 = new ResultMap();
            resMap1.put("CzyOstatnia", Boolean.valueOf(last));
            resMap1.put("Zamienniki", adds);
            resMap1.put("OstZmId", maxId);
			return resMap1;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
			if (cursor != null) cursor.close();
            if(connection != null) connection.close();
        }
    }

    public DataRecord readLinks(int shopId, DataRecordList filter) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();
        JsonArray links = new JsonArray(JsonType.STRUCT);
        ResultMap resp = new ResultMap();

		try {
			if (!LongResource.isTableExists()) {
				resp.put("PowiazanieTab", links);
				return resp;
			} else {

				for(int i = 0; i < filter.size(); ++i) {
					DataRecord drow = (DataRecord)filter.get(i);
					DataRecord link = LongResourceSync.findLink(connection, shopId, drow);

					if (link != null && link.getBoolean("DoslijDane")) {
						links.add(link);
					}
				}

				resp.put("PowiazanieTab", links);
			}

		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}

        return resp;
    }

	public void updateLastOrderId(int shopId, final DataRecord drow) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();

        try {
			this.counter = LongResourceSync.applyRecord(connection, counter, drow);
			this.pendingIds.remove(this.counter);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}
    }

    public void applyCounter(int shopId, final DataRecord drow) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();

        try {
			this.errorCount = LongResourceSync.applyKeyedRecord(connection, deletedKeys, this.errorCount, drow, false);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}
    }

    public void removeProcessed(int shopId, int recordId) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();

        try {
			LongResourceSync.removeProcessed(connection, recordId, this.deletedKeys);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}
    }

    public void markPending(int shopId, int recordId) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();

        try {
			LongResourceSync.markPending(connection, recordId, this.pendingIds);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}
    }

    public void unmarkProcessed(int shopId, int recordId) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();

        try {
			LongResourceSync.unmarkProcessed(connection, recordId, this.deletedKeys);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}
    }

    public void unmarkPending(int shopId, int recordId) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();

        try {
			LongResourceSync.unmarkPending(connection, recordId, this.pendingIds);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}
    }

    public DataRecord readByDate(DateTimeValue referencedate, int waiveMode, int pageSize) throws DbException {
        try {
			ReplicationContext ctx = new ReplicationContext();
			ctx.beforeMinDate = referencedate.compareTo(DateUtils.date(1900, 1, 1)) < 0;
			ctx.mode = waiveMode;
			ctx.referenceDate = referencedate;
			ctx.pageSize = pageSize;
			ctx.closeConnection = true;
			ctx.connection = this.connectionFactory.getConnection();
			DataRecord result = LongResourceSync.readByDate(ctx);
			return result;
		} catch (Throwable e) {
			throw new DbException(e.getMessage(), e);
		}
    }

    public DataRecord readFirstMatch(int referenceId, int pageNum) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();
        DataRecord resultRecord = null;

        try {
			LongResourceChunk longval = LongResourceSync.findChunk(connection, referenceId, pageNum, false);

			if (longval != null) {
				resultRecord = longval.toRecord(false);
			}
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}

        return resultRecord;
    }

    public DataRecord readAlternateMatch(int lookupId, int clientVal) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();
        DataRecord resultRecord = null;

        try {
			LongResourceText psval = LongResourceSync.findText(connection, lookupId, clientVal, false);

			if (psval != null) {
				resultRecord = psval.toRecord(false);
			}
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}

        return resultRecord;
    }


}
