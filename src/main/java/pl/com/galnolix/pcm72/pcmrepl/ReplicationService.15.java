package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import unnamed.SklepDokPunkt;
import unnamed.StoreExciseGroup;
import unnamed.StoreAccount;
import unnamed.ShopReceiptVoucher;
import unnamed.ShopReceiptPoints;
import unnamed.ShopParCurrency;
import unnamed.ShopReceipt;
import unnamed.ShopItemParam;
import unnamed.ShopItemParamDetail;
import unnamed.ShopRuleParam;
import unnamed.StoreRuleParamDetail;
import unnamed.StoreRuleItemParamDetail;
import unnamed.StockPairMap;
import unnamed.DbConnection2;
import unnamed.DbConnection;
import unnamed.ResultCursor;
import unnamed.ColumnMapFactory;
import unnamed.Record;
import unnamed.RecordList;
import unnamed.Money;
import unnamed.Decimals;
import unnamed.Account;
import unnamed.Contractor;

public class ReplicationService 
{
    private StockPairMap session = null;
    private Integer currentId = null;
    private HashMap cache2 = new HashMap();
    private HashMap accountsByKey = new HashMap();
    private boolean initialized = false;
    private int currentIndex = -1;
    private int currentStoreId = -1;
    HashMap syncMap = null;
    HashMap refMap = null;
    private HashMap shopMap = null;
    private ArrayList pendingList = null;
    private int counter = 0;
    private String statusText = "";
    private boolean allowUpdate = false;
    private DbConnection2 connectionFactory = null;
    
    public void saveStores( RecordList ilist) throws Exception 
    {
        if (!StoreExciseGroup.isTableAvailable())
        {
            return;
        }
        
        DbConnection con = connectionFactory.getConnection();
        try {

            con.beginTransaction();

            for (int idx = 0; idx < ilist.size(); ++idx) {
                Record r = (Record) ilist.get(idx);

                StoreExciseGroup obj = new StoreExciseGroup(r);

                obj.setSklepId( getStore( ColumnMapFactory.toInteger( r.getField("SklepId"))).getId());

                obj.save( true, con, false);

            } //for (int idx = 0; idx < ilist.size(); ++idx)

            con.commit();

        } //try
        catch( Throwable t) {
            con.rollback();
            throw new Exception( t.getMessage(), t);
        }
        finally {
            con.close();
        } //finally
    } //void saveStores()
    
    private void postPoints( DbConnection con, boolean updateMode, 
        ShopReceipt obj, Record r) throws Exception {
        
        ArrayList prevPointList = new ArrayList();
        HashMap map = new HashMap();
        
        //sum of the points saved earlier for this receipt
        Money origPoints = Decimals.ZERO;
        
        Money nonSpecialPoints = Decimals.ZERO;
        
        if (updateMode)
        {
            prevPointList = ShopReceiptPoints.loadPoints( con, obj.getShopId(), 
                obj.getShopParId(), false);
        }//if (updateMode)
        
        boolean hasNotSpecialP1P2P3 = false;
        
        for (int idx = 0; idx < prevPointList.size(); ++idx)
        {
            ShopReceiptPoints p2 = (ShopReceiptPoints)
                prevPointList.get(idx);

            origPoints = origPoints.add(p2.getAmount());

            map.put( p2.getKey(), p2);
            
            if (p2.getPlace() == SklepDokPunkt.ONE)
            {
                hasNotSpecialP1P2P3 = true;
            }
        }
        
        //points already stored in place ONE are left untouched
        if (!hasNotSpecialP1P2P3)
        {
            //wprowadzamy punkty
            RecordList ilist = r.getRecordList( "ParPunkty");

            Money totalPoints = Decimals.ZERO;
        
            for (int idx = 0; idx < ilist.size(); ++idx)
            {
                Record r2 = (Record) ilist.get(idx);

                ShopReceiptPoints p = new ShopReceiptPoints( r2);

                p.setShopId( obj.getShopId());
                p.setShopParId( obj.getShopParId());

                p.setPlace( SklepDokPunkt.ZERO);

                p.save( true, con, false);

                map.remove( p.getKey());

                totalPoints = totalPoints.add( p.getAmount());

            } //for (int idx = 0; idx < ilist.size(); ++idx)

            //remove the old entries that were not sent again
            for ( Iterator itr = map.values().iterator(); itr.hasNext();)
            {
                ShopReceiptPoints p2 = (ShopReceiptPoints) itr.next();

                ShopReceiptPoints.deletePoints( con, p2.getShopId(), p2.getShopParId(),
                    p2.getType(), p2.getPlace(), false);
            } //for ( Iterator itr = map.values().iterator(); itr.hasNext();)

            //update the card owner's balance by the change in points
            if (!isBeforeInit( obj.getDateTime()) && obj.getCardCode().length() != 0 &&
                (obj.getParType() == 0 || obj.getParType() == 1))
            {
                Money diff100x = totalPoints.subtract( origPoints);

                Integer citIF = Contractor.findIdByName(con, obj.getCardCode(), false, false, null);
                if (citIF != null && (!diff100x.isZero() || 
                        !nonSpecialPoints.isZero()))
                {
                    int timeSecs = obj.getDateTime().getHour() * 60 * 60 + 
                        obj.getDateTime().getMinute() * 60 +
                        obj.getDateTime().getSecond();

                    boolean isBefore = isBeforeLimit( con, citIF, 
                        obj.getDateTime().getDate(),
                        timeSecs);

                    if (!diff100x.isZero())
                    {
                        if (isBefore)
                        {
                            Contractor.addAmount( con, citIF, diff100x, false);
                        }
                        else
                        {
                            Contractor.subtractAmount( con, citIF, diff100x, 
                                false);
                        }
                    }
                    
                    if (!nonSpecialPoints.isZero())
                    {
                        Money diff200x = nonSpecialPoints.negate();

                        if (isBefore)
                        {
                            Contractor.addAmount( con, citIF, diff200x, false);
                        }
                        else
                        {
                            Contractor.subtractAmount( con, citIF, diff200x, 
                                false);
                        }
                    }
                } //if (citIF != null)
            }
        } //if (!hasNotSpecialP1P2P3)
    }
    
    private void postRules( DbConnection con, boolean updateMode, 
        ShopReceipt obj, Record r) throws Exception {
        
        ArrayList prevPointList = new ArrayList();
        HashMap map = new HashMap();
        
        if (updateMode)
        {
            prevPointList = ShopReceiptPoints.loadPoints( con, obj.getShopId(), 
                obj.getShopParId(), false);
        }//if (updateMode)
        
        boolean hasNotSpecialP1P2P3 = false;
        
        for (int idx = 0; idx < prevPointList.size(); ++idx)
        {
            ShopReceiptPoints p2 = (ShopReceiptPoints)
                prevPointList.get(idx);

            map.put( p2.getKey(), p2);
            
            if (p2.getPlace() == SklepDokPunkt.ONE)
            {
                hasNotSpecialP1P2P3 = true;
            }
        }
        
        if (!hasNotSpecialP1P2P3)
        {
            //wprowadzamy punkty
            RecordList ilist = r.getRecordList( "ParPunkty");

            for (int idx = 0; idx < ilist.size(); ++idx)
            {
                Record r2 = (Record) ilist.get(idx);

                ShopReceiptPoints p = new ShopReceiptPoints( r2);

                p.setShopId( obj.getShopId());
                p.setShopParId( obj.getShopParId());

                p.setPlace( SklepDokPunkt.ZERO);

                p.save( true, con, false);

                map.remove( p.getKey());
            } //for (int idx = 0; idx < ilist.size(); ++idx)

            //remove the old entries that were not sent again
            for ( Iterator itr = map.values().iterator(); itr.hasNext();)
            {
                ShopReceiptPoints p2 = (ShopReceiptPoints) itr.next();

                ShopReceiptPoints.deletePoints( con, p2.getShopId(), p2.getShopParId(),
                    p2.getType(), p2.getPlace(), false);
            } //for ( Iterator itr = map.values().iterator(); itr.hasNext();)
        } //if (!hasNotSpecialP1P2P3)
        
        if (r.hasField( "RegulaPar") && ShopRuleParam.isTablePresent() &&
            !isBeforeInit( obj.getDateTime().getDate()))
        {
            HashMap prevRules = new HashMap();
            HashMap prevAmountByAccount = new HashMap();
            HashMap amountByAccount = new HashMap();
            boolean hasSaldo = false;
            
            if (updateMode)
            {
                ArrayList ruleList = ShopRuleParam.loadForParam( con, obj.getShopId(),
                    obj.getShopParId(), false);

                for (int idx = 0; idx < ruleList.size(); ++idx)
                {
                    ShopRuleParam r2 = (ShopRuleParam) ruleList.get( idx);
                    
                    if ((isSpecialType( r2.getTypReguly()) ||
                        (r2.getTypReguly() != null && 
                            r2.getTypReguly().intValue() == 18)) &&
                            (r2.getOpcja().intValue() == 2 ||
                            r2.getSklepRegulaId().intValue() < 0))
                    {
                        hasSaldo = true;
                    }
                    
                    prevRules.put( Integer.toString( r2.getSklepRegulaId().intValue()) + ":" + 
                        Integer.toString( r2.getKolejnosc().intValue()), r2);
                    
                    //amounts per account from the rules saved earlier
                    if (r2.getCentrRegulaId() != null &&
                        (obj.getParType() == 0 ||
                        obj.getParType() == 1) &&
                        isSpecialType( r2.getTypReguly()) && 
                        r2.getKontoId() != null)
                    {
                        Money previous = (Money) prevAmountByAccount.get( r2.getKontoId());
                        
                        if (previous == null)
                            previous = Decimals.ZERO;
                        
                        previous = previous.add( r2.getWartosc());
                        
                        prevAmountByAccount.put( r2.getKontoId(), previous);
                    }
                } //for (int idx = 0; idx < ruleList.size(); ++idx)
            }//if (updateMode)
            
            RecordList ilist = r.getRecordList( "RegulaPar");

            for (int idx = 0; idx < ilist.size(); ++idx)
            {
                Record r2 = (Record) ilist.get(idx);

                ShopRuleParam p = new ShopRuleParam( r2);
                
                Integer sklepRuleId;
                Integer centrRuleId = null;
                boolean isSpecial = false;
                
                {
                    Object tmp;
                    
                    tmp = r2.getField( "RegulaId");
                    sklepRuleId = ColumnMapFactory.toInteger( tmp);
                    
                    tmp = r2.getField( "CentrRegulaId");
                    
                    if (tmp != null)
                        centrRuleId = ColumnMapFactory.toInteger( tmp);
                    
                    if (r2.hasField( "TypReguly"))
                    {
                        tmp = r2.getField( "TypReguly");
                        
                        if (tmp != null && isSpecialType( r2.getInt( "TypReguly")))
                            isSpecial = true;
                    }
                }

                p.setKontoId( null);
                
                Integer sklepKontoId = null;
                
                if (r2.getField( "KontoId") != null)
                {
                    sklepKontoId = ColumnMapFactory.toInteger( 
                        r2.getField( "KontoId"));
                    
                    StoreAccount ka = StoreAccount.findByKeys( con, obj.getShopId(), 
                        sklepKontoId.intValue(), false);
                    if (ka != null)
                    {
                        p.setKontoId( ka.getAccountId());
                    }
                } //if (r2.getField( "KontoId") != null)
                
                p.setSklepRegulaId( sklepRuleId);
                
                p.setSklepId( obj.getShopId());
                p.setSklepParId( obj.getShopParId());
                
                p.setCentrRegulaId( centrRuleId);
                
                p.setSklepKontoId( sklepKontoId);

                if (!isSpecial || !hasSaldo)
                {
                    int kolejnoscIdent = p.getKolejnosc().intValue();
            
                    //maxymalnie 1000 proby znalezienia pustego ID kolejnosc
                    for (int j = 0; j < 1000; ++j)   
                    {
                        ShopRuleParam r2a = (ShopRuleParam) prevRules.get( 
                            Integer.toString( p.getSklepRegulaId().intValue()) + ":" + 
                                Integer.toString( kolejnoscIdent));

                        if (r2a == null)
                        {
                            p.setKolejnosc( kolejnoscIdent);
                            break;
                        }
                        
                        if (!isSpecialType( r2a.getTypReguly()) ||
                                   (r2a.getSklepRegulaId().intValue() >= 0 &&
                                    r2a.getOpcja().intValue() != 2))
                        {
                            p.setKolejnosc( kolejnoscIdent);
                            break;
                        }

                        kolejnoscIdent++;
                    } //for (int j = 0; j < 1000; ++j)
                    
                    p.save( true, con, false);
                }//if (!isSpecial || !hasSaldo)
                
                //amounts per account from the rules just received
                if (!hasSaldo &&
                    (obj.getParType() == 0 ||
                    obj.getParType() == 1) &&
                    p.getKontoId() != null)
                {
                    Money previous = (Money) amountByAccount.get( p.getKontoId());

                    if (previous == null)
                        previous = Decimals.ZERO;

                    previous = previous.add( p.getWartosc());

                    amountByAccount.put( p.getKontoId(),
                        previous);
                } //if (!hasSaldo)
                
                prevRules.remove( 
                    Integer.toString( p.getSklepRegulaId().intValue()) + ":" + 
                        Integer.toString( p.getKolejnosc().intValue()));
            } //for (int idx = 0; idx < ilist.size(); ++idx)
            
            //remove the old rules that were not sent again, except the special ones
            for ( Iterator itr = prevRules.values().iterator(); itr.hasNext();)
            {
                ShopRuleParam p2 = (ShopRuleParam) itr.next();
                
                if (isSpecialType( p2.getTypReguly()) && (p2.getSklepRegulaId().intValue() < 0 ||
                    p2.getOpcja().intValue() == 2))
                {
                    continue;
                }
                
                ShopRuleParam.deleteByKey( con, p2.getSklepId().intValue(), 
                    p2.getSklepParId().intValue(), p2.getSklepRegulaId().intValue(), 
                    p2.getKolejnosc().intValue(), false);
            } //for ( Iterator itr = prevRules.values().iterator(); itr.hasNext();)
            
            if (!hasSaldo && obj.getCardCode().length() != 0 && (
                obj.getParType() == 0 ||
                obj.getParType() == 1))
            {
                for ( Iterator ir = prevAmountByAccount.keySet().iterator(); ir.hasNext();)
                {
                    Integer id2 = (Integer) ir.next();
                    Money amount2a = (Money) prevAmountByAccount.get( id2);
                    Money amount2b = (Money) amountByAccount.get( id2);
                    
                    if (amount2b == null)
                        amount2b = Decimals.ZERO;
                    
                    if (!amount2a.equals( amount2b))
                    {
                        Account.updateBalance( con, id2.intValue(),
                            amount2b.subtract( amount2a), false);
                    }//if (!amount2a.equals( amount2b))
                    
                    amountByAccount.remove( id2);
                }
                   
                for ( Iterator ir = amountByAccount.keySet().iterator(); ir.hasNext();)
                {
                    Integer id2 = (Integer) ir.next();
                    Money amount2a = (Money) amountByAccount.get( id2);
                    
                    Account.updateBalance( con, id2.intValue(),
                        amount2a, false);
                }
            }
        } //if (r.hasField( "RegulaPar") && ShopRuleParam.isTablePresent())
        
        if (r.hasField( "RegulaParSzczeg") && StoreRuleParamDetail.getTableExists() &&
            !isBeforeInit( obj.getDateTime().getDate()))
        {
            HashMap prevRules = new HashMap();
            
            if (updateMode)
            {
                prevRules = StoreRuleParamDetail.loadMapByStore(
                    obj.getShopId(), obj.getShopParId(), con, false);
            } //if (updateMode)
            
            RecordList ilist = r.getRecordList( "RegulaParSzczeg");

            for (int idx = 0; idx < ilist.size(); ++idx)
            {
                Record r2 = (Record) ilist.get(idx);

                StoreRuleParamDetail p = new StoreRuleParamDetail( r2);
                
                Object tmp = r2.getField( "RegulaId");

                Integer regulaId =
                    ColumnMapFactory.toInteger( tmp);
            
                p.setSklepRegulaId( regulaId);
                p.setSklepId( obj.getShopId());
                p.setSklepParId( obj.getShopParId());

                p.save( true, con, false);
                prevRules.remove( p.getKey());
            } //for (int idx = 0; idx < ilist.size(); ++idx)

            //remove the old details that were not sent again
            for ( Iterator itr = prevRules.keySet().iterator(); itr.hasNext();)
            {
                String key1 = (String) itr.next();
                
                StoreRuleParamDetail p2 = (StoreRuleParamDetail)
                    prevRules.get( key1);

                StoreRuleParamDetail.deleteRow( con, p2.getSklepId().intValue(), 
                    p2.getSklepParId().intValue(), p2.getSklepRegulaId().intValue(), 
                    p2.getKolejnosc().intValue(), p2.getZnaczenie().intValue(), false);
            } //for ( Iterator itr = prevRules.keySet().iterator(); itr.hasNext();)
        } //if (r.hasField( "RegulaParSzczeg") && StoreRuleParamDetail.getTableExists())
    }
    
    public void saveParagon( int shopId0, Record r) throws Exception 
    {
        ShopReceipt obj = new ShopReceipt( r);

        Integer shopId2 = getOptionalId( r, "SklepId");
        if (shopId2 != null && this.shopMap != null)
        {
            shopId0 = getStore( shopId2.intValue()).getId();
        }

        obj.setShopId( shopId0);
        obj.setCentrExportFk( 0);
        obj.setShopParId( ColumnMapFactory.toInteger( r.getField( "ParId")));
        obj.setShopCashId( ColumnMapFactory.toInteger( r.getField( "KasaId")));

        if (r.hasField( "WalId") && r.getField( "WalId") != null)
        {
            obj.setShopWalId( Integer.valueOf( ColumnMapFactory.toInteger( r.getField( "WalId"))));
        }
        else
        {
            obj.setShopWalId( null);
        }
        
        DbConnection con = connectionFactory.getConnection();
        try {

            con.beginTransaction();

            boolean updateMode = obj.save( true, con, false);

            //order numbers of the items already stored
            HashMap ordNoSet = new HashMap();

            ResultCursor rs0 = ShopItemParam.queryOrderNo( con, shopId0, obj.getShopParId(),
                false);

            while (rs0.next())
            {
                ordNoSet.put( rs0.current().getInt( "Kolejnosc"), "1");
            }

            rs0.close();

            //pozycja
            RecordList ilist = r.getRecordList( "PozPar");

            for (int idx = 0; idx < ilist.size(); ++idx)
            {
                Record r2 = (Record) ilist.get(idx);

                ShopItemParam obj2 = new ShopItemParam( r2);
                obj2.setShopId( shopId0);
                obj2.setParId( ColumnMapFactory.toInteger(  r.getField( "ParId")));
                
                Object ido = r2.getField( "TowId");
                obj2.setProductId( ColumnMapFactory.toInteger( ido));

                obj2.save( updateMode, con, false);
                ordNoSet.remove( Integer.valueOf( obj2.getOrderNo()));
            }//for (int idx = 0; idx < ilist.size(); ++idx)

            //remove the items that were not sent again
            for ( Iterator itr = ordNoSet.keySet().iterator(); 
                  itr.hasNext();)
            {
                Integer n = (Integer) itr.next();

                ShopItemParam.deleteParam( con, shopId0, obj.getShopParId(),
                    n.intValue(), false);
            } //for ( Iterator itr = ordNoSet.keySet().iterator(); itr.hasNext();)

            if (allowUpdate)
            {
                postRules( con, updateMode, obj, r);
            }
            else
            {
                postPoints( con, updateMode, obj, r);
            }

            if (r.hasField( "ParWaluta"))
            {
                RecordList relatedIList = r.getRecordList( "ParWaluta");

                if (updateMode)
                {
                    ShopParCurrency.deleteByShopAndPar( con, shopId0, 
                        ColumnMapFactory.toInteger( r.getField( "ParId")), false);
                }

                for (int idx = 0; idx < relatedIList.size(); ++idx)
                {
                    Record r2 = (Record) relatedIList.get(idx);

                    ShopParCurrency p3 = new ShopParCurrency( r2);

                    p3.setShopId( shopId0);
                    p3.setShopParId( ColumnMapFactory.toInteger( r.getField( "ParId")));
                    p3.setShopWalId( ColumnMapFactory.toInteger( r2.getField( "WalId")));

                    p3.save( false, con, false);
                }
            } //if (r.hasField( "ParWaluta"))

            if (r.hasField( "ParBon"))
            {
                RecordList relatedIList = r.getRecordList( "ParBon");

                if (updateMode)
                {
                    ShopReceiptVoucher.deleteVoucher( con, shopId0, 
                        ColumnMapFactory.toInteger( r.getField( "ParId")), false);
                }

                for (int idx = 0; idx < relatedIList.size(); ++idx)
                {
                    Record r2 = (Record) relatedIList.get(idx);

                    ShopReceiptVoucher p3 = new ShopReceiptVoucher( r2);

                    p3.setShopId( shopId0);
                    p3.setShopParId( ColumnMapFactory.toInteger( r.getField( "ParId")));

                    p3.save( false, con, false);
                } //for (int idx = 0; idx < relatedIList.size(); ++idx)
            } //if (r.hasField( "ParBon"))

            RecordList relatedIList = r.getRecordList( "PozParSzczeg");

            if (updateMode)
            {
                ShopItemParamDetail.deleteDetails( con, shopId0, 
                    ColumnMapFactory.toInteger( r.getField( "ParId")), false);
            }

            for (int idx = 0; idx < relatedIList.size(); ++idx)
            {
                Record r2 = (Record) relatedIList.get(idx);

                ShopItemParamDetail detailObj = new ShopItemParamDetail( r2);

                detailObj.setShopId( shopId0);
                detailObj.setParId( ColumnMapFactory.toInteger( 
                    r.getField( "ParId")));

                detailObj.save( false, con, false);
            } //for (int idx = 0; idx < relatedIList.size(); ++idx)
			
            if (r.hasField( "RegulaPozParSzczeg") && StoreRuleItemParamDetail.getTableExists())
            {
                if (updateMode)
                {
                    StoreRuleItemParamDetail.deleteRow( con, shopId0, 
                        ColumnMapFactory.toInteger( r.getField( "ParId")), false);
                } //if (updateMode)
                
                RecordList ruleIList = r.getRecordList( "RegulaPozParSzczeg");

                for (int idx = 0; idx < ruleIList.size(); ++idx)
                {
                    Record r2 = (Record) ruleIList.get(idx);

                    Integer sklepRegulaId = null;
                    Integer centrRegulaId = null;

                    if (r2.hasField( "RegulaId") && r2.getField( "RegulaId") != null)
                        sklepRegulaId =  ColumnMapFactory.toInteger( 
                            r2.getField( "RegulaId"));

                    if (r2.hasField( "CentrRegulaId") && r2.getField( "CentrRegulaId") != null)
                        centrRegulaId =  ColumnMapFactory.toInteger( 
                            r2.getField( "CentrRegulaId"));

                    StoreRuleItemParamDetail p4 = new StoreRuleItemParamDetail( r2);

                    p4.setSklepId( shopId0);
                    p4.setSklepParId( ColumnMapFactory.toInteger( 
                        r.getField( "ParId")));
                    
                    p4.setSklepRegulaId( sklepRegulaId);
                    p4.setCentrRegulaId( centrRegulaId);

                    p4.save( updateMode, con, false);
                } //for (int idx = 0; idx < ruleIList.size(); ++idx)
            } //if (r.hasField( "RegulaPozParSzczeg") && StoreRuleItemParamDetail.getTableExists())
            
            con.commit();

            saveParId( obj.getShopId(), obj.getShopParId());
        } //try
        catch( Throwable t) {
            con.rollback();
            throw new Exception( t.getMessage(), t);
        }
        finally {
            con.close();
        } //finally
    } //void saveParagon()
    
    private void postSklepPoints( DbConnection con, boolean updateMode, 
        ShopReceipt obj, Record r) throws Exception {
        
        ArrayList prevPointList = new ArrayList();
        HashMap map = new HashMap();
        
        //sum of the points saved earlier for this receipt
        Money origPoints = Decimals.ZERO;
        
        Money nonSpecialPoints = Decimals.ZERO;
        
        if (updateMode)
        {
            prevPointList = ShopReceiptPoints.loadPoints( con, obj.getShopId(), 
                obj.getShopParId(), false);
        }//if (updateMode)
        
        boolean hasNotSpecialP1P2P3 = false;
        
        for (int idx = 0; idx < prevPointList.size(); ++idx)
        {
            ShopReceiptPoints p2 = (ShopReceiptPoints)
                prevPointList.get(idx);

            origPoints = origPoints.add( p2.getAmount());

            map.put( p2.getKey(), p2);
            
            if (p2.getPlace() == SklepDokPunkt.ONE)
            {
                hasNotSpecialP1P2P3 = true;
            }
        }
        
        //points already stored in place ONE are left untouched
        if (!hasNotSpecialP1P2P3)
        {
            //wprowadzamy punkty
            RecordList ilist = r.getRecordList( "SklepParPunkty");

            Money totalPoints = Decimals.ZERO;
        
            for (int idx = 0; idx < ilist.size(); ++idx)
            {
                Record r2 = (Record) ilist.get(idx);

                ShopReceiptPoints p = new ShopReceiptPoints( r2);

                p.setShopId( obj.getShopId());
                p.setShopParId( obj.getShopParId());

                p.setPlace( SklepDokPunkt.ZERO);

                p.save( true, con, false);

                map.remove( p.getKey());
                
                totalPoints = totalPoints.add( p.getAmount());
            } //for (int idx = 0; idx < ilist.size(); ++idx)

            //remove the old entries that were not sent again
            for ( Iterator itr = map.values().iterator(); itr.hasNext();)
            {
                ShopReceiptPoints p2 = (ShopReceiptPoints) itr.next();
                
                ShopReceiptPoints.deletePoints( con, p2.getShopId(), p2.getShopParId(),
                    p2.getType(), p2.getPlace(), false);
            } //for ( Iterator itr = map.values().iterator(); itr.hasNext();)

            //update the card owner's balance by the change in points
            if (!isBeforeInit( obj.getDateTime()) && obj.getCardCode().length() != 0 &&
                (obj.getParType() == 0 || obj.getParType() == 1))
            {
                Money diff100x = totalPoints.subtract( origPoints);
                
                Integer citIF = Contractor.findIdByName(con, obj.getCardCode(), false, false, null);

                if (citIF != null && (!diff100x.isZero() || 
                        !nonSpecialPoints.isZero()))
                {
                    int timeSecs = obj.getDateTime().getHour() * 60 * 60 + 
                        obj.getDateTime().getMinute() * 60 +
                        obj.getDateTime().getSecond();

                    boolean isBefore = isBeforeLimit( con, citIF, 
                        obj.getDateTime().getDate(),
                        timeSecs);

                    if (!diff100x.isZero())
                    {
                        if (isBefore)
                        {
                            Contractor.addAmount( con, citIF, diff100x, false);
                        }
                        else
                        {
                            Contractor.subtractAmount( con, citIF, diff100x, 
                                false);
                        }
                    }
                    
                    if (!nonSpecialPoints.isZero())
                    {
                        Money diff200x = nonSpecialPoints.negate();

                        if (isBefore)
                        {
                            Contractor.addAmount( con, citIF, diff200x, false);
                        }
                        else
                        {
                            Contractor.subtractAmount( con, citIF, diff200x, 
                                false);
                        }
                    }
                } //if (citIF != null)
            }
        } //if (!hasNotSpecialP1P2P3)
    }

}
