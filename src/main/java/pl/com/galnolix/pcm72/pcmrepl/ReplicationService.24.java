package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import unnamed.StoreContractor;
import unnamed.StoreContractorPersonType;
import unnamed.ShopRule;
import unnamed.ShopSubstitute;
import unnamed.CodeGenerator;
import unnamed.DbException;
import unnamed.ConnectionFactory;
import unnamed.DbConnection;
import unnamed.DbCommitFailure;
import unnamed.DbHelper;
import unnamed.DataList;
import unnamed.DataMap;
import unnamed.DetailSet;
import unnamed.ResultCursor;
import unnamed.ColumnMapFactory;
import unnamed.QueryOptions;
import unnamed.Record;
import unnamed.DataType;
import unnamed.DateTimeValue;
import unnamed.ReplicationSettings;
import unnamed.Contractor;
import unnamed.ImportOptions;

public class ReplicationService {

    private int currentIndex = -1;
    private int currentStoreId = -1;
    HashMap cache = null;
    HashMap lookupMap = null;
    private HashMap shopMap = null;
    private ArrayList pendingItems = new ArrayList();
    private ArrayList pendingItems2 = null;
    private int counter = 0;
    private int errorCount = 0;
    private ReplicationSettings settings = null;
    private ImportOptions contractFields = null;
    private CodeGenerator codeGenerator = null;
    private ConnectionFactory connectionFactory = null;

    public ResultCursor findKontrahentyNiezgodneOsoba(int dSklepId) throws DbException {
        try {
            if (!Contractor.isOsobaAvailable() || !StoreContractor.isOsobaAvailable()) {
                return ColumnMapFactory.createCursor(new ArrayList<>());
            }
            final String sqlContractorNotEqual
                    = "select k.KontrId, SklepKontrId, k.Osoba from SklepKontr sk join Kontrahent k on (sk.KontrId=k.kontrId) "
                    + "where SklepId = :dSklepId ";
            String kontrS = sqlContractorNotEqual;
            kontrS += "and   ((sk.Osoba is null and k.Osoba is not null) or ";
            kontrS += "      (sk.Osoba is not null and k.Osoba is not null and sk.Osoba <> k.Osoba))";
            kontrS += "order by SklepId, SklepKontrId";
            ArrayList ztosida = DbHelper.newParams();
            ztosida.add(DbHelper.param("dSklepId", dSklepId));
            return DbHelper.openCursor(this.connectionFactory.getConnection(), kontrS, ztosida, (QueryOptions) null, true);
        } catch (DbException ex) {
            throw new DbException(ex.getMessage(), ex);
        } catch (DbCommitFailure ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    public ResultCursor findKontrahentyNiezgodneCentr(int dSklepId) throws DbException {
        try {
            final String sqlContractorNotEqual
                    = "select KontrId, SklepKontrId from SklepKontr "
                    + "where SklepId = :dSklepId ";

            String kontrS = sqlContractorNotEqual;
            kontrS += "and   ((CentrKontrId is null and KontrId is not null) or ";
            kontrS += "       (CentrKontrId is not null and KontrId is null) or ";
            kontrS += "       (CentrKontrId is not null and KontrId is not null and KontrId <> CentrKontrId)) ";
            kontrS += "order by SklepId, SklepKontrId";
            ArrayList ztosida = DbHelper.newParams();
            ztosida.add(DbHelper.param("dSklepId", dSklepId));
            return DbHelper.openCursor(this.connectionFactory.getConnection(), kontrS, ztosida, (QueryOptions) null, true);
        } catch (DbException ex) {
            throw new DbException(ex.getMessage(), ex);
        } catch (DbCommitFailure ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    public Record loadKontaLoj(DateTimeValue dZmiana, int dOstKontoId, int dSklepId, boolean dZmianaStanu) throws DbException {
        int pageSize = 500;
        ResultCursor mainCursor = null;
        DbConnection dbConn = null;
        try {
            dbConn = this.connectionFactory.getConnection();
            DataMap result = new DataMap();
            DataList kontoArray = new DataList(DataType.STRUCT);
            final String sqlKontoLoj = "select KT.*, (select Aktywny from Kontrahent KTR where KTR.KontrId = KT.KontrId) as KontrAktywny from KontoLoj KT ";
            final String sqlKontoLojStan = "select KT.*, (select sum(Stan) from KontoLoj where KontrId = KT.KontrId and KT.Aktywne=1) as StarePktLoj, (select Aktywny from Kontrahent KTR where KTR.KontrId = KT.KontrId) as KontrAktywny from KontoLoj KT ";
            final String sqlOrderBy = " order by KontoId ";
            String sqlBase = "";
            String sqlCard = "";
            String sqlKarta = "";
            String sqlPow = "";
            String sqlWhere = " (KT.Zmiana > :dZmiana or KT.ZmianaStanu > :dZmianaStanu) and KT.KontoId > :dOstKontoId ";
            switch (this.settings.getKthReplicationBlock()) {
                case BezBlokady:
                case NarzucaniDostawcyIStaliKlienci:
                case WszyscyDostawcy:
                case WszyscyDostawcyIStaliKlienci:
                    if (dZmianaStanu) {
                        sqlBase += sqlKontoLojStan;
                    } else {
                        sqlBase += sqlKontoLoj;
                    }
                    sqlCard = sqlBase;
                    sqlCard += " where " + sqlWhere + sqlOrderBy;
                    sqlKarta = "select * from KartaLoj KL where exists (" + DbHelper.limitRows(dbConn, pageSize, "select KontoId from KontoLoj KT where KL.KontoId=KT.KontoId and "
                            + sqlWhere + sqlOrderBy) + ") order by KontoId, KartaId";
                    sqlPow = "select pkl.NoweKontoId as KontoId, pkl.* from PowKontLoj pkl where exists (" + DbHelper.limitRows(dbConn, pageSize,
                            "select KontoId from KontoLoj KT where pkl.NoweKontoId=KT.KontoId and "
                            + sqlWhere + sqlOrderBy) + ") order by NoweKontoId, RodzajPow";
                    break;
                case TylkoNarzucaniDostawcy:
                    if (this.contractFields.includesShopContractors()) {
                        if (dZmianaStanu) {
                            sqlBase += sqlKontoLojStan;
                        } else {
                            sqlBase += sqlKontoLoj;
                        }
                        sqlCard = sqlBase;
                        // shops themselves are replicated as contractors too
                        sqlCard += " where " + sqlWhere + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KontrId in (select SklepId from Sklep)) " + sqlOrderBy;
                        String sqlKartaWhere = " select KT.KontoId from KontoLoj KT where " + sqlWhere
                                + " and KR.KontoId=KT.KontoId "
                                + "  and (KT.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KT.KontrId in (select SklepId from Sklep)) "
                                + sqlOrderBy;
                        String sqlPowWhere = " select KT.KontoId from KontoLoj KT where " + sqlWhere
                                + " and pkl.NoweKontoId=KT.KontoId "
                                + " and (KT.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KT.KontrId in (select SklepId from Sklep)) "
                                + sqlOrderBy;
                        sqlKartaWhere = DbHelper.limitRows(dbConn, pageSize, sqlKartaWhere);
                        sqlPowWhere = DbHelper.limitRows(dbConn, pageSize, sqlPowWhere);
                        sqlKarta = "select KR.* from KartaLoj KR "
                                + "where exists (" + sqlKartaWhere + ") "
                                + "order by KR.KontoId, KR.KartaId";
                        sqlPow = "select pkl.NoweKontoId as KontoId, pkl.* from PowKontLoj pkl where exists (" + sqlPowWhere + ") "
                                + "order by pkl.NoweKontoId, pkl.RodzajPow";
                        break;
                    } else {
                        if (dZmianaStanu) {
                            sqlBase += sqlKontoLojStan;
                        } else {
                            sqlBase += sqlKontoLoj;
                        }
                        sqlCard = sqlBase;
                        sqlCard += " where " + sqlWhere + " and KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) " + sqlOrderBy;
                        String sqlKartaWhere = "select KT.KontoId from KontoLoj KT where " + sqlWhere
                                + " and KR.KontoId=KT.KontoId"
                                + " and KT.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) "
                                + sqlOrderBy;
                        String sqlPowWhere = "select KT.KontoId from KontoLoj KT where " + sqlWhere
                                + " and pkl.NoweKontoId=KT.KontoId"
                                + " and KT.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) "
                                + sqlOrderBy;
                        sqlKartaWhere = DbHelper.limitRows(dbConn, pageSize, sqlKartaWhere);
                        sqlPowWhere = DbHelper.limitRows(dbConn, pageSize, sqlPowWhere);
                        sqlKarta = "select KR.* from KartaLoj KR "
                                + "where exists (" + sqlKartaWhere + ") "
                                + "order by KR.KontoId, KR.KartaId";
                        sqlPow = "select pkl.NoweKontoId as KontoId, pkl.* from PowKontLoj pkl where exists (" + sqlPowWhere + ") "
                                + "order by pkl.NoweKontoId, pkl.RodzajPow";
                        break;
                    }
                default:
                    break;
            }
            final String detailIndexNames[] = new String[]{
                "KontoId"
            };
            DetailSet detailSet = new DetailSet();
            detailSet.setKeyFields(detailIndexNames);
            ArrayList dParams = DbHelper.newParams();
            dParams.add(DbHelper.param("dZmiana", dZmiana.toDbValue()));
            dParams.add(DbHelper.param("dZmianaStanu", dZmiana.toDbValue()));
            dParams.add(DbHelper.param("dOstKontoId", dOstKontoId));
            dParams.add(DbHelper.param("dSklepId", dSklepId));

            if (sqlKarta.length() > 0) {
                detailSet.addDetail("KartaLoj", DbHelper.openCursor(this.connectionFactory.getConnection(), sqlKarta, dParams, (QueryOptions) null, true));
            }
            if (sqlPow.length() > 0) {
                detailSet.addDetail("PowKontLoj", DbHelper.openCursor(this.connectionFactory.getConnection(), sqlPow, dParams, (QueryOptions) null, true));
            }
            mainCursor = DbHelper.openCursor(dbConn, DbHelper.limitRows(dbConn, pageSize, sqlCard), dParams, detailSet, false);
            boolean lastRow = false;
            while (mainCursor.next()) {
                Record item = mainCursor.getRecord();
                kontoArray.add(item);
                if (kontoArray.size() >= pageSize) {
                    break;
                }
            }
            mainCursor.close();
            mainCursor = null;
            if (kontoArray.size() < pageSize) {
                lastRow = true;
            }
            result.put("CzyOstatnia", Boolean.valueOf(lastRow));
            result.put("KontoLoj", kontoArray);
            return result;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (mainCursor != null) {
                mainCursor.close();
            }
            if (dbConn != null) {
                dbConn.close();
            }
        }
    }

    public Record loadKontrahenci(int dSklepId, int dOstKontrId) throws DbException {
        final int pageSize = 500;
        ResultCursor mainCursor = null;
        DbConnection dbConn = null;
        try {
            dbConn = this.connectionFactory.getConnection();
            DataMap result = new DataMap();
            DataList array = new DataList(DataType.STRUCT);
            final String kontrS = DbHelper.limitRows(dbConn, pageSize,
                    "select K.* from SklepKontr K where SklepId = :dSklepId and SklepKontrId > :dOstKontrId order by SklepKontrId");
            final String kontrOpisS = "select SKO.* from SklepKontrOpis SKO "
                    + " join SklepKontr SK on (SK.SklepId=SKO.SklepId and SK.SklepKontrId=SKO.SklepKontrId) "
                    + " where SKO.SklepId = :dSklepId and exists ("
                    + DbHelper.limitRows(dbConn, pageSize, "select SklepKontrId from SklepKontr SK1 where SKO.SklepKontrId=SK1.SklepKontrId and SK1.SklepId = :dSklepId1"
                            + " and SK1.SklepKontrId>:dOstKontrId order by SK1.SklepKontrId") + ") "
                    + " order by SKO.SklepKontrId";

            final String kthTypOs = "select STO.* from SklepKthTypOs STO "
                    + " join SklepKontr SK on (SK.SklepId=STO.SklepId and SK.SklepKontrId=STO.SklepKontrId) "
                    + " where STO.SklepId = :dSklepId and exists ("
                    + DbHelper.limitRows(dbConn, pageSize, "select SklepKontrId from SklepKontr SK1 where STO.SklepKontrId=SK1.SklepKontrId and SK1.SklepId = :dSklepId1"
                            + " and SK1.SklepKontrId>:dOstKontrId order by SK1.SklepKontrId") + ") "
                    + " order by STO.SklepKontrId";

            final String detailIndexNames[] = new String[]{
                "SklepKontrId"
            };
            DetailSet detailSet = new DetailSet();
            detailSet.setKeyFields(detailIndexNames);
            ArrayList dParams = DbHelper.newParams();
            dParams.add(DbHelper.param("dOstKontrId", dOstKontrId));
            dParams.add(DbHelper.param("dSklepId", dSklepId));
            dParams.add(DbHelper.param("dSklepId1", dSklepId));
            detailSet.addDetail("KontrOpis", DbHelper.openCursor(this.connectionFactory.getConnection(), kontrOpisS, dParams, (QueryOptions) null, true));
            if (StoreContractorPersonType.isAvailable()) {
                detailSet.addDetail("KthTypOs", DbHelper.openCursor(this.connectionFactory.getConnection(), kthTypOs, dParams, (QueryOptions) null, true));
            }
            mainCursor = DbHelper.openCursor(dbConn, kontrS, dParams, detailSet, false);
            boolean lastRow = false;
            while (mainCursor.next()) {
                Record item = mainCursor.getRecord();
                array.add(item);
                if (array.size() >= pageSize) {
                    break;
                }
            }
            mainCursor.close();
            mainCursor = null;
            if (array.size() < pageSize) {
                lastRow = true;
            }
            result.put("CzyOstatnia", Boolean.valueOf(lastRow));
            result.put("Kontrahenci", array);
            return result;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (mainCursor != null) {
                mainCursor.close();
            }
            if (dbConn != null) {
                dbConn.close();
            }
        }
    }

    public Record loadSklepKontaLoj(int dSklepId, int dOstKontoId) throws DbException {
        final int pageSize = 500;
        ResultCursor mainCursor = null;
        DbConnection dbConn = null;
        try {
            dbConn = this.connectionFactory.getConnection();
            DataMap result = new DataMap();
            DataList kontoArray = new DataList(DataType.STRUCT);
            final String lojS = DbHelper.limitRows(dbConn, pageSize,
                    "select K.* from SklepKontoLoj K where SklepId = :dSklepId and SklepKontoId > :dOstKontoId order by SklepKontoId");
            final String lojKartaS = "select SKL.* from SklepKartaLoj SKL "
                    + " join SklepKontoLoj SK on (SK.SklepId=SKL.SklepId and SK.SklepKontoId=SKL.SklepKontoId) "
                    + " where SKL.SklepId = :dSklepId and exists ("
                    + DbHelper.limitRows(dbConn, pageSize, "select SklepKontoId from SklepKontoLoj SK1 where SKL.SklepKontoId=SK1.SklepKontoId and SK1.SklepId = :dSklepId1 and SK1.SklepKontoId>:dOstKontoId order by SK1.SklepKontoId") + ") "
                    + " order by SKL.SklepKontoId";

            final String lojPowS = "select PKL.SklepNoweKontoId as SklepKontoId, PKL.* from SklepPowKontLoj PKL "
                    + " join SklepKontoLoj SK on (SK.SklepId=PKL.SklepId and SK.SklepKontoId=PKL.SklepNoweKontoId) "
                    + " where PKL.SklepId = :dSklepId and exists ("
                    + DbHelper.limitRows(dbConn, pageSize, "select SklepKontoId from SklepKontoLoj SK1 where PKL.SklepNoweKontoId=SK1.SklepKontoId and SK1.SklepId = :dSklepId1 and SK1.SklepKontoId>:dOstKontoId order by SK1.SklepKontoId") + ") "
                    + " order by PKL.SklepNoweKontoId, PKL.RodzajPow";

            final String detailIndexNames[] = new String[]{
                "SklepKontoId"
            };
            DetailSet detailSet = new DetailSet();
            detailSet.setKeyFields(detailIndexNames);
            ArrayList dParams = DbHelper.newParams();
            dParams.add(DbHelper.param("dOstKontoId", dOstKontoId));
            dParams.add(DbHelper.param("dSklepId", dSklepId));
            dParams.add(DbHelper.param("dSklepId1", dSklepId));
            detailSet.addDetail("KartaLoj", DbHelper.openCursor(this.connectionFactory.getConnection(), lojKartaS, dParams, (QueryOptions) null, true));
            detailSet.addDetail("PowKontLoj", DbHelper.openCursor(this.connectionFactory.getConnection(), lojPowS, dParams, (QueryOptions) null, true));
            mainCursor = DbHelper.openCursor(dbConn, lojS, dParams, detailSet, false);
            boolean lastRow = false;
            while (mainCursor.next()) {
                Record item = mainCursor.getRecord();
                kontoArray.add(item);
                if (kontoArray.size() >= pageSize) {
                    break;
                }
            }
            mainCursor.close();
            mainCursor = null;
            if (kontoArray.size() < pageSize) {
                lastRow = true;
            }
            result.put("CzyOstatnia", Boolean.valueOf(lastRow));
            result.put("KontaLoj", kontoArray);
            return result;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (mainCursor != null) {
                mainCursor.close();
            }
            if (dbConn != null) {
                dbConn.close();
            }
        }
    }

    public Record loadArtykuly(int dSklepId, int dOstArtId) throws DbException {
        final int pageSize = 500;
        ResultCursor mainCursor = null;
        try {
            DataMap result = new DataMap();
            DataList artykArray = new DataList(DataType.STRUCT);
            final String sqlBase = "select SA.* from SklepArtykul SA "
                    + "where SA.SklepId = :dSklepId and SA.SklepArtId > :dOstArtId order by SA.SklepArtId";
            final String sql = DbHelper.limitRows(this.connectionFactory.getConnection(), pageSize, true, sqlBase);
            ArrayList dParams = DbHelper.newParams();
            dParams.add(DbHelper.param("dOstArtId", dOstArtId));
            dParams.add(DbHelper.param("dSklepId", dSklepId));
            mainCursor = DbHelper.openCursor(this.connectionFactory.getConnection(), sql, dParams, (QueryOptions) null, true);
            boolean lastRow = false;
            while (mainCursor.next()) {
                Record item = mainCursor.getRecord();
                artykArray.add(item);
                if (artykArray.size() >= pageSize) {
                    break;
                }
            }
            mainCursor.close();
            mainCursor = null;
            if (artykArray.size() < pageSize) {
                lastRow = true;
            }
            result.put("CzyOstatnia", Boolean.valueOf(lastRow));
            result.put("Artykuly", artykArray);
            return result;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (mainCursor != null) {
                mainCursor.close();
            }
        }
    }

    public Record loadWaluty(int dSklepId, int dOstSklepWalId) throws DbException {
        final int pageSize = 500;
        ResultCursor mainCursor = null;
        try {
            DataMap result = new DataMap();
            DataList walutaArray = new DataList(DataType.STRUCT);
            final String sqlBase = "select SW.* from SklepWaluta SW "
                    + "where SW.SklepId = :dSklepId and SW.SklepWalId > :dOstWalId order by SW.SklepWalId";
            final String sql = DbHelper.limitRows(this.connectionFactory.getConnection(), pageSize, true, sqlBase);
            ArrayList dParams = DbHelper.newParams();
            dParams.add(DbHelper.param("dOstWalId", dOstSklepWalId));
            dParams.add(DbHelper.param("dSklepId", dSklepId));
            mainCursor = DbHelper.openCursor(this.connectionFactory.getConnection(), sql, dParams, (QueryOptions) null, true);
            boolean lastRow = false;
            while (mainCursor.next()) {
                Record item = mainCursor.getRecord();
                walutaArray.add(item);
                if (walutaArray.size() >= pageSize) {
                    break;
                }
            }
            mainCursor.close();
            mainCursor = null;
            if (walutaArray.size() < pageSize) {
                lastRow = true;
            }
            result.put("CzyOstatnia", Boolean.valueOf(lastRow));
            result.put("Waluty", walutaArray);
            return result;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (mainCursor != null) {
                mainCursor.close();
            }
        }
    }

    public Record loadZamienniki(int dSklepId, int dOstZmId) throws DbException {
        final int pageSize = 500;
        ResultCursor mainCursor = null;
        try {
            if (!ShopSubstitute.isAvailable()) {
                DataMap result = new DataMap();
                result.put("CzyOstatnia", Boolean.valueOf(true));
                result.put("Zamienniki", new DataList(DataType.STRUCT));
                return result;
            }
            DataMap result = new DataMap();
            DataList zamArray = new DataList(DataType.STRUCT);
            final String sqlBase = "select SZ.* from SklepZamiennik SZ "
                    + "where SZ.SklepId = :dSklepId and SZ.SklepZmId > :dOstZmId order by SZ.SklepZmId";
            final String sql = DbHelper.limitRows(this.connectionFactory.getConnection(), pageSize, true, sqlBase);
            final String sqlDetailBase = "select * from SklepTowZamiennik STZ "
                    + "where STZ.SklepId = :dSklepId and exists (" + DbHelper.limitRows(this.connectionFactory.getConnection(), pageSize, true,
                            "select SklepZmId from SklepZamiennik SZ "
                            + "where SZ.SklepId = :dSklepId1 and SZ.SklepZmId=STZ.SklepZmId and SZ.SklepZmId > :dOstZmId order by SZ.SklepZmId")
                    + ") order by SklepZmId, SklepTowId";
            ArrayList dParams = DbHelper.newParams();
            dParams.add(DbHelper.param("dOstZmId", dOstZmId));
            dParams.add(DbHelper.param("dSklepId", dSklepId));
            dParams.add(DbHelper.param("dSklepId1", dSklepId));
            final String detailIndexNames[] = new String[]{
                "SklepZmId"
            };
            DetailSet detailSet = new DetailSet();
            detailSet.setKeyFields(detailIndexNames);
            detailSet.addDetail("TowZamiennik", DbHelper.openCursor(this.connectionFactory.getConnection(), sqlDetailBase, dParams, (QueryOptions) null, true));
            mainCursor = DbHelper.openCursor(this.connectionFactory.getConnection(), sql, dParams, detailSet, true);
            boolean lastRow = false;
            while (mainCursor.next()) {
                Record item = mainCursor.getRecord();
                zamArray.add(item);
                if (zamArray.size() >= pageSize) {
                    break;
                }
            }
            mainCursor.close();
            mainCursor = null;
            if (zamArray.size() < pageSize) {
                lastRow = true;
            }
            result.put("CzyOstatnia", Boolean.valueOf(lastRow));
            result.put("Zamienniki", zamArray);
            return result;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (mainCursor != null) {
                mainCursor.close();
            }
        }
    }

    public Record loadReguly(int dSklepId, int dOstRegulaId) throws DbException {
        final int pageSize = 500;
        ResultCursor mainCursor = null;
        try {
            DataMap result = new DataMap();
            DataList regArray = new DataList(DataType.STRUCT);
            if (ShopRule.isAvailable()) {
                final String regulaBase = "select SR.* from SklepRegula SR "
                        + "where SR.SklepId = :dSklepId and SR.SklepRegulaId > :dOstRegulaId order by SR.SklepRegulaId";
                final String sql = DbHelper.limitRows(this.connectionFactory.getConnection(), pageSize, true, regulaBase);

                final String paramBase = "select SRP.* from SklepRegulaParam SRP "
                        + " join SklepRegula SR on (SR.SklepId=SRP.SklepId and SR.SklepRegulaId=SRP.SklepRegulaId) "
                        + " where SRP.SklepId = :dSklepId and exists ("
                        + DbHelper.limitRows(this.connectionFactory.getConnection(), pageSize, true, "select SklepRegulaId from SklepRegula SR1 where SRP.SklepRegulaId=SR1.SklepRegulaId "
                                + "and SR1.SklepId = :dSklepId1 and SR1.SklepRegulaId>:dOstRegulaId order by SR1.SklepRegulaId")
                        + ") "
                        + " order by SRP.SklepRegulaId";

                final String towarBase = "select SRT.* from SklepRegulaTowar SRT "
                        + " join SklepRegula SR on (SR.SklepId=SRT.SklepId and SR.SklepRegulaId=SRT.SklepRegulaId) "
                        + " where SRT.SklepId = :dSklepId and exists ("
                        + DbHelper.limitRows(this.connectionFactory.getConnection(), pageSize, true, "select SklepRegulaId from SklepRegula SR1 where SRT.SklepRegulaId=SR1.SklepRegulaId "
                                + "and SR1.SklepId = :dSklepId1 and SR1.SklepRegulaId>:dOstRegulaId order by SR1.SklepRegulaId")
                        + ") "
                        + " order by SRT.SklepRegulaId";

                ArrayList dParams = DbHelper.newParams();
                dParams.add(DbHelper.param("dOstRegulaId", dOstRegulaId));
                dParams.add(DbHelper.param("dSklepId", dSklepId));
                dParams.add(DbHelper.param("dSklepId1", dSklepId));
                final String detailIndexNames[] = new String[]{
                    "SklepRegulaId"
                };
                DetailSet detailSet = new DetailSet();
                detailSet.setKeyFields(detailIndexNames);

                detailSet.addDetail("RegulaParam", DbHelper.openCursor(this.connectionFactory.getConnection(), paramBase, dParams, (QueryOptions) null, true));
                detailSet.addDetail("RegulaTowar", DbHelper.openCursor(this.connectionFactory.getConnection(), towarBase, dParams, (QueryOptions) null, true));
                mainCursor = DbHelper.openCursor(this.connectionFactory.getConnection(), sql, dParams, detailSet, true);
                while (mainCursor.next()) {
                    Record item = mainCursor.getRecord();
                    regArray.add(item);
                    if (regArray.size() >= pageSize) {
                        break;
                    }
                }
                mainCursor.close();
                mainCursor = null;
            }
            boolean lastRow = false;
            if (regArray.size() < pageSize) {
                lastRow = true;
            }
            result.put("CzyOstatnia", Boolean.valueOf(lastRow));
            result.put("Reguly", regArray);
            return result;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (mainCursor != null) {
                mainCursor.close();
            }
        }
    }

}
