package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import unnamed.Account;
import unnamed.Contractor;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.DbConnection;
import unnamed.DbValues;
import unnamed.Decimals;
import unnamed.DocumentRef;
import unnamed.Money;
import unnamed.Regula;
import unnamed.ShopRuleDocDetail;
import unnamed.ShopRuleDocument;
import unnamed.SklepDokPunkt;
import unnamed.StockPairMap;
import unnamed.StoreAccount;

public class ReplicationService {

	private StockPairMap session = null;
	private Integer tableId = null;
	HashMap lookup0 = null;
	private int transactionCount = 0;

	
	private void updateRules(DbConnection conn, DocumentRef od,
			DocumentRef newDoc, DataRecord dataRecord) throws Exception {
		boolean newdoc = (od == null);
		/**
		 * Punkty
		 */
		ArrayList oldPoints = new ArrayList();
		HashMap hashPoints = new HashMap();
		if (!newdoc) {
			oldPoints = SklepDokPunkt.loadDocumentPoints(conn, newDoc.getShopId(), newDoc.getDocId(), false);
		}
		boolean isSD = false;
		Money oldAmount = Decimals.ZERO;
		Money aiAmount = Decimals.ZERO;
		for (int i = 0; i < oldPoints.size(); i++) {
			SklepDokPunkt point = (SklepDokPunkt)oldPoints.get(i);
			oldAmount = oldAmount.add(point.getAmount());
			hashPoints.put(point.getKeyCondition(), point);
			if (point.getLocation() == SklepDokPunkt.ONE) {
				isSD = true;
			}
		}
		// type 8: take the points at location ONE out of the old amount and delete them
		if (newDoc.getDocType() == 8 && !newdoc) {
			for (int i = 0; i < oldPoints.size(); i++) {
				SklepDokPunkt point = (SklepDokPunkt)oldPoints.get(i);
				if (point.getLocation() == SklepDokPunkt.ONE) {
					aiAmount = aiAmount.add(point.getAmount());
				}
			}
			SklepDokPunkt.deleteDefaultLocation(conn, newDoc.getShopId(), newDoc.getDocId(), false);
			isSD = false;
			oldAmount = oldAmount.subtract(aiAmount);
		}
		if (!isSD && dataRecord.hasField("SklepDokPunkty")) {
			DataRecordList newPoints = dataRecord.getList("SklepDokPunkty");
			Money newAmount = Decimals.ZERO;
			for (int i = 0; i < newPoints.size(); i++) {
				DataRecord dr = (DataRecord)newPoints.get(i);
				SklepDokPunkt point = new SklepDokPunkt(dr);
				point.setStoreId(newDoc.getShopId());
				point.setLocation(SklepDokPunkt.ZERO);
				point.save(true, conn, false);
				hashPoints.remove(point.getKeyCondition());
				newAmount = newAmount.add(point.getAmount());
			}
			Iterator iter = hashPoints.values().iterator();
			while (iter.hasNext()) {
				SklepDokPunkt point = (SklepDokPunkt)iter.next();
				SklepDokPunkt.deleteByKey(conn, point.getStoreId(), point.getStoreDocId(), point.getType(), 
						point.getLocation(), false);
			}
			if (!isBeforeInit(newDoc.getDate()) && newDoc.getNumber() != null && 
					isRelevantDocType(newDoc.getDocType(), newDoc.getSubType(), newDoc.getSubType2())) {
				Money amount = newAmount.subtract(oldAmount);
				Integer idKontr = Contractor.findContractorId(conn, newDoc.getShopId(), newDoc.getNumber(), false);
				if (idKontr != null) {
					if (newDoc.getDocType() == 55) {
						amount = newDoc.getAmount().getValue();
						if (od != null) {
							amount = amount.subtract(od.getAmount().getValue());
						}
					}
					if (!amount.isZero() || !aiAmount.isZero()) {
						boolean beforeLimit = isBeforeLimit(conn, idKontr, newDoc.getDate(), newDoc.getFlag());
						if (!amount.isZero()) {
							if (beforeLimit)
								Contractor.addAmount(conn, idKontr, amount, false);
							else
								Contractor.subtractAmount(conn, idKontr, amount, false);
						}
						if (!aiAmount.isZero()) {
							amount = aiAmount.getValue();
							if (beforeLimit)
								Contractor.addAmount(conn, idKontr, amount, false);
							else
								Contractor.subtractAmount(conn, idKontr, amount, false);
						}
					}
				}
			}
		}
		/**
		 * Reguly
		 */
		if (dataRecord.hasField("SklepRegulaDok")) {
			HashMap oldDocRules = new HashMap();
			Money oldRuleAmount = Decimals.ZERO;
			if (!newdoc) {
				ArrayList rules = ShopRuleDocument.loadForDocument(conn, newDoc.getShopId(), newDoc.getDocId(), false);
				for (int i = 0; i < rules.size(); i++) {
					ShopRuleDocument rd = (ShopRuleDocument)rules.get(i);
					oldDocRules.put(
							Integer.toString(rd.getSklepRegulaId().intValue()) + ":" + Integer.toString(rd.getKolejnosc().intValue()), rd);
					if ((newDoc.getDocType() == 21 && newDoc.getSubType() == 1) ||
							(newDoc.getDocType() == 8 && newDoc.getSubType2() == 4)) {	
						if (rd.getCentrRegulaId() != null) {
							Regula regula = Regula.readById(conn, rd.getCentrRegulaId().intValue(), false);
							if (regula != null && regula.getType() == 10) {
								oldRuleAmount = oldRuleAmount.add(rd.getWartosc());
							}
						}
					}
				}
			}
			DataRecordList lr2 = dataRecord.getList("SklepRegulaDok");
			Money newRuleAmount = Decimals.ZERO;
			for (int i = 0; i < lr2.size(); i++) {
				DataRecord dr = (DataRecord)lr2.get(i);
				ShopRuleDocument rd = new ShopRuleDocument(dr);
				rd.setSklepId(newDoc.getShopId());
				rd.setKontoId(null);
				Integer crid = null;
				if (dr.hasField("CentrRegulaId") && dr.getValue("CentrRegulaId") != null)
					crid = DbValues.toInteger(dr.getValue("CentrRegulaId"));
				rd.setCentrRegulaId(crid);
				if (dr.getValue("SklepKontoId") != null) {
					Integer skid = DbValues.toInteger(dr.getValue("SklepKontoId"));
					StoreAccount sa = StoreAccount.findByKeys(conn, newDoc.getShopId(), skid.intValue(), false);
					if (sa != null) rd.setKontoId(sa.getAccountId());
				}
				rd.save(true, conn, false);
				if ((newDoc.getDocType() == 21 && newDoc.getSubType() == 1) ||
				(newDoc.getDocType() == 8 && newDoc.getSubType2() == 4)) {
					if (dr.hasField("TypReguly") && dr.getValue("TypReguly") != null && 
							dr.getInt("TypReguly").equals(10)) {
						newRuleAmount = newRuleAmount.add(rd.getWartosc());
					}						
				}
				oldDocRules.remove(Integer.toString(rd.getSklepRegulaId().intValue()) + ":" + 
						Integer.toString(rd.getKolejnosc().intValue()));
			}
			// delete other
			Iterator iter = oldDocRules.values().iterator();
			while (iter.hasNext()) {
				ShopRuleDocument rd = (ShopRuleDocument)iter.next();
				ShopRuleDocument.deleteByKey(conn, rd.getSklepId().intValue(), rd.getSklepDokId().intValue(), 
						rd.getSklepRegulaId().intValue(), rd.getKolejnosc().intValue(), false);
			}
			if (!isBeforeInit(newDoc.getDate()) && newDoc.getNumber() != null && 
					isRelevantDocType(newDoc.getDocType(), newDoc.getSubType(), newDoc.getSubType2()) && !oldRuleAmount.equals(newRuleAmount)) {
				Integer idKontr = Contractor.findContractorId(conn, newDoc.getShopId(), newDoc.getNumber(), false);
				if (idKontr != null) {
					if (isBeforeLimit(conn, idKontr, newDoc.getDate(), newDoc.getFlag()))
						Contractor.addAmount(conn, idKontr, newRuleAmount.subtract(oldRuleAmount), false);
					else
						Contractor.subtractAmount(conn, idKontr, newRuleAmount.subtract(oldRuleAmount), false);
				}
			}
		}
		/**
		 * Rozpinanie regul
		 */
		if (dataRecord.hasField("SklepRegulaDokSzczeg") && ShopRuleDocDetail.isTablePresent()) {
			HashMap oldDets = new HashMap();
			if (!newdoc) {
				oldDets = ShopRuleDocDetail.loadForDocument(newDoc.getShopId(), newDoc.getDocId(), conn, false);
			}
			DataRecordList lr2 = dataRecord.getList("SklepRegulaDokSzczeg");
			for (int i = 0; i < lr2.size(); i++) {
				DataRecord dr = (DataRecord)lr2.get(i);
				ShopRuleDocDetail rd = new ShopRuleDocDetail(dr);
				rd.setSklepId(newDoc.getShopId());
				rd.save(true, conn, false);
				oldDets.remove(rd.buildKey());
			}
			// delete others
			Iterator iter = oldDets.keySet().iterator();
			while (iter.hasNext()) {
				String iKey = (String)iter.next();
				ShopRuleDocDetail rd = (ShopRuleDocDetail)oldDets.get(iKey);
				ShopRuleDocDetail.deleteByKey(conn, rd.getSklepId().intValue(), rd.getSklepDokId().intValue(), 
						rd.getSklepRegulaId().intValue(), rd.getKolejnosc().intValue(), rd.getZnaczenie().intValue(), false);
			}
		}
	}
	
	private void updateRules2(DbConnection conn, DocumentRef od,
			DocumentRef newDoc, DataRecord dataRecord) throws Exception {
		boolean newdoc = (od == null);
		/**
		 * Punkty
		 */
		ArrayList oldPoints = new ArrayList();
		HashMap hashPoints = new HashMap();
		if (!newdoc) {
			oldPoints = SklepDokPunkt.loadDocumentPoints(conn, newDoc.getShopId(), newDoc.getDocId(), false);
		}
		boolean isSD = false;
		for (int i = 0; i < oldPoints.size(); i++) {
			SklepDokPunkt point = (SklepDokPunkt)oldPoints.get(i);
			hashPoints.put(point.getKeyCondition(), point);
			if (point.getLocation() == SklepDokPunkt.ONE) {
				isSD = true;
			}
		}
		// type 8: delete the stored points so the new ones are saved
		if (newDoc.getDocType() == 8 && !newdoc) {
			SklepDokPunkt.deleteDefaultLocation(conn, newDoc.getShopId(), newDoc.getDocId(), false);
			isSD = false;
		}
		if (!isSD && dataRecord.hasField("SklepDokPunkty")) {
			DataRecordList newPoints = dataRecord.getList("SklepDokPunkty");
			for (int i = 0; i < newPoints.size(); i++) {
				DataRecord dr = (DataRecord)newPoints.get(i);
				SklepDokPunkt point = new SklepDokPunkt(dr);
				point.setStoreId(newDoc.getShopId());
				point.setLocation(SklepDokPunkt.ZERO);
				point.save(true, conn, false);
				hashPoints.remove(point.getKeyCondition());
			}
			Iterator iter = hashPoints.values().iterator();
			while (iter.hasNext()) {
				SklepDokPunkt point = (SklepDokPunkt)iter.next();
				SklepDokPunkt.deleteByKey(conn, point.getStoreId(), point.getStoreDocId(), point.getType(), 
						point.getLocation(), false);
			}
		}
		/**
		 * Reguly
		 */
		if (dataRecord.hasField("SklepRegulaDok") && ShopRuleDocument.isTablePresent() && !isBeforeInit(newDoc.getDate())) {
			HashMap oldDocRules = new HashMap();
			HashMap oldAmounts = new HashMap();
			HashMap newAmounts = new HashMap();
			boolean supDirect = false;
			if (!newdoc) {
				ArrayList rules = ShopRuleDocument.loadForDocument(conn, newDoc.getShopId(), newDoc.getDocId(), false);
				for (int i = 0; i < rules.size(); i++) {
					ShopRuleDocument rd = (ShopRuleDocument)rules.get(i);
					if ((isSpecialType(rd.getTypReguly()) || (rd.getTypReguly() != null && rd.getTypReguly().intValue() == 18)) &&
							(rd.getOpcja().intValue() == 2 || rd.getSklepRegulaId().intValue() < 0)) {
						supDirect = true;
					}
					oldDocRules.put(
							Integer.toString(rd.getSklepRegulaId().intValue()) + ":" + Integer.toString(rd.getKolejnosc().intValue()), rd);
					if ((newDoc.getDocType() == 21 && newDoc.getSubType() == 1) ||
							(newDoc.getDocType() == 8 && newDoc.getSubType2() == 4 && rd.getCentrRegulaId() != null)) {
						if (isSpecialType(rd.getTypReguly()) && rd.getKontoId() != null) {
							Money currAmount = (Money)oldAmounts.get(rd.getKontoId());
							if (currAmount == null) currAmount = Decimals.ZERO;
							currAmount = currAmount.add(rd.getWartosc());
							oldAmounts.put(rd.getKontoId(), currAmount);
						}
					}
				}
			}
			DataRecordList lr2 = dataRecord.getList("SklepRegulaDok");
			for (int i = 0; i < lr2.size(); i++) {
				DataRecord dr = (DataRecord)lr2.get(i);
				ShopRuleDocument rd = new ShopRuleDocument(dr);
				Integer crid = null;
				if (dr.getValue("CentrRegulaId") != null)
					crid = DbValues.toInteger(dr.getValue("CentrRegulaId"));
				boolean explicit = false;
				if (dr.hasField("TypReguly") && dr.getValue("TypReguly") != null) {
					if (isSpecialType(dr.getInt("TypReguly"))) {
						explicit = true;
					}				
				}
				rd.setKontoId(null);
				Integer skid = null;
				if (dr.getValue("SklepKontoId") != null) {
					skid = DbValues.toInteger(dr.getValue("SklepKontoId"));
					StoreAccount sa = StoreAccount.findByKeys(conn, newDoc.getShopId(), skid.intValue(), false);
					if (sa != null) rd.setKontoId(sa.getAccountId());
				}
				rd.setSklepId(newDoc.getShopId());
				rd.setSklepDokId(newDoc.getDocId());
				rd.setCentrRegulaId(crid);
				rd.setSklepKontoId(skid);
				if (!explicit || !supDirect) {
					// first sequence number not taken by a kept special rule
					int curr = rd.getKolejnosc().intValue();
					int i2 = 0;
					while (i2 < 1000) {
						ShopRuleDocument td = (ShopRuleDocument)oldDocRules.get(Integer.toString(rd.getSklepRegulaId().intValue()) + 
								":" + Integer.toString(curr));
						if (td == null || !isSpecialType(td.getTypReguly()) || 
								(td.getSklepRegulaId().intValue() >= 0 && td.getOpcja().intValue() != 2)) {
							rd.setKolejnosc(Integer.valueOf(curr));
							break;
						}
						curr++;
						i2++;
					}
					rd.save(true, conn, false);
				}
				if (!supDirect && explicit && ((newDoc.getDocType() == 21 && newDoc.getSubType() == 1) ||
						(newDoc.getDocType() == 8 && newDoc.getSubType2() == 4))
						&& rd.getKontoId() != null) {	
					Money currAmount = (Money)newAmounts.get(rd.getKontoId());
					if (currAmount == null) currAmount = Decimals.ZERO;
					currAmount = currAmount.add(rd.getWartosc());
					newAmounts.put(rd.getKontoId(), currAmount);
				}
				oldDocRules.remove(Integer.toString(rd.getSklepRegulaId().intValue()) + ":" + 
						Integer.toString(rd.getKolejnosc().intValue()));
			}
			// delete other
			Iterator iter = oldDocRules.values().iterator();
			while (iter.hasNext()) {
				ShopRuleDocument rd = (ShopRuleDocument)iter.next();
				if (isSpecialType(rd.getTypReguly()) && 
						(rd.getSklepRegulaId().intValue() < 0 || rd.getOpcja().intValue() == 2)) {
					continue;
				}
				ShopRuleDocument.deleteByKey(conn, rd.getSklepId().intValue(), rd.getSklepDokId().intValue(), 
						rd.getSklepRegulaId().intValue(), rd.getKolejnosc().intValue(), false);
			}
			if (!supDirect && newDoc.getNumber() != null && isRelevantDocType(newDoc.getDocType(), newDoc.getSubType(), newDoc.getSubType2())) {
				Iterator iter2 = oldAmounts.keySet().iterator();
				while (iter2.hasNext()) {
					Integer key = (Integer)iter2.next();
					Money oldAmount = (Money)oldAmounts.get(key);
					Money newAmount = (Money)newAmounts.get(key);
					if (newAmount == null) {
						newAmount = Decimals.ZERO;
					}
					if (!oldAmount.equals(newAmount)) {
						Account.setAmount(conn, key.intValue(), newAmount.subtract(oldAmount), false);
					}
					newAmounts.remove(key);
				}
				iter2 = newAmounts.keySet().iterator();
				while (iter2.hasNext()) {
					Integer key = (Integer)iter2.next();
					Money newAmount = (Money)newAmounts.get(key);
					Account.setAmount(conn, key.intValue(), newAmount, false);
				}
			}			
		}
		/**
		 * Rozpinanie regul
		 */
		if (dataRecord.hasField("SklepRegulaDokSzczeg") && ShopRuleDocDetail.isTablePresent() && !isBeforeInit(newDoc.getDate())) {
			HashMap oldDets = new HashMap();
			if (!newdoc) {
				oldDets = ShopRuleDocDetail.loadForDocument(newDoc.getShopId(), newDoc.getDocId(), conn, false);
			}
			DataRecordList lr2 = dataRecord.getList("SklepRegulaDokSzczeg");
			for (int i = 0; i < lr2.size(); i++) {
				DataRecord dr = (DataRecord)lr2.get(i);
				ShopRuleDocDetail rd = new ShopRuleDocDetail(dr);
				rd.setSklepId(newDoc.getShopId());
				rd.save(true, conn, false);
				oldDets.remove(rd.buildKey());
			}
			// delete others
			Iterator iter = oldDets.keySet().iterator();
			while (iter.hasNext()) {
				String iKey = (String)iter.next();
				ShopRuleDocDetail rd = (ShopRuleDocDetail)oldDets.get(iKey);
				ShopRuleDocDetail.deleteByKey(conn, rd.getSklepId().intValue(), rd.getSklepDokId().intValue(), 
						rd.getSklepRegulaId().intValue(), rd.getKolejnosc().intValue(), rd.getZnaczenie().intValue(), false);
			}
		}
	}
}
