package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import unnamed.BankAccountRecord;
import unnamed.CodeGenerator;
import unnamed.ConnectionFactory;
import unnamed.ClientFeatures;
import unnamed.CustomerContact;
import unnamed.DataRecord;
import unnamed.DbConnection;
import unnamed.DbException;
import unnamed.DbUtil;
import unnamed.DetailSet;
import unnamed.DetailSource;
import unnamed.ImportOptions;
import unnamed.JsonArray;
import unnamed.JsonType;
import unnamed.KthTypOs;
import unnamed.KthWartosc;
import unnamed.Kontrahent;
import unnamed.ReplicationBlock;
import unnamed.ReplicationSettings;
import unnamed.ResultCursor;
import unnamed.ResultMap;
import unnamed.SyncLocation;
import unnamed.DateTimeValue;

/**
 * Obsługa replikacji
 */
public class ReplicationService {

  HashMap cache = null;
  HashMap lookupMap = null;
  private ReplicationSettings settings = null;
  private ImportOptions contractFields = null;
  private CodeGenerator codeGenerator = null;
  private ServerFeatureFlags buffer = new ServerFeatureFlags();
  /**
   * Połączenie z bazą danych
   */
  private ConnectionFactory connectionFactory = null;

  /**
   * Pobieranie listy kontrahentów
   *
   * @param aZmiana data ostatniej zmiany
   * @param aHybrydaWersjaNowa pobranie tylko kontrahenta o identyfikatorze aOstKontrId
   * @param aOstKontrId identyfikator ostatniego pobranego kontrahenta
   * @param aBlokada blokada danych
   * @throws DbException
   */
  private DataRecord loadKontrahenci(
    DateTimeValue aZmiana
    , boolean aHybrydaWersjaNowa
    , int aOstKontrId
    , int aSklepId
    , boolean aZmianaNrEd
    , boolean aUstawZmianaNrEd
    , ReplicationBlock aBlokada
  ) throws DbException {
    final int MAX_LIMIT = 500;
    ResultCursor vCur = null;
    DbConnection vConn = null;

    try {
      vConn = this.connectionFactory.getConnection();
      String vKodKraju = "";
      if (Kontrahent.hasCountryCode()){
        vKodKraju = " (select Kod from Kraj kr where K.KontrKrajId=kr.KrajId) as KodKraju, ";
      }
      // SklepKontrId z tabeli SklepKontr dla danego oddziału
      String vSelect = "select K.*, " + vKodKraju
        + "("+DbUtil.wrapSubquery(vConn,1,"select SklepKontrId from SklepKontr" 
        + " where SklepKontr.KontrId = K.KontrId and SklepKontr.SklepId = "+Integer.toString(aSklepId)+" order by SklepKontrId" 
        )
        + ") as SklepKontrId "
        + " from Kontrahent K ";
      String vOrderBy = " order by KontrId ";

      String vZmiana = " Zmiana > :dZmiana";
      String vKontrId = " and KontrId > :dOstKontrId ";
      String vParamKontrId = " KontrId = :dOstKontrId ";
      if (aHybrydaWersjaNowa) {
        // pobranie jednego kontrahenta o podanym identyfikatorze
        vZmiana = vParamKontrId;
        vKontrId = "";
      }
      String vSQL = "";
      String vSQLSklep = "";
      String vSQLKartyLoj = "select KR.*, KL.KontrId from KartaLoj KR join KontoLoj KL on (KR.KontoId=KL.KontoId)" +
          " where exists (";
      String vSQLKontoBankowe = "select * from KontoBankoweKontr KL where exists (";
      String vSQLKontrOpis = "select * from KontrOpis KL where exists (";
      String vSQLTypOs = "select * from KthTypOs KL where exists (";
      String vSQLPlatnik = "select Z.*, Z.Id as KontrId from Zasob Z where Tabela="+Integer.toString(1096)+" and exists (";
      String vSQLWartosc = "select * from KthWartosc KL where exists (";
      String vPodzap_Kontrahent = "select KontrId from Kontrahent where KL.KontrId=KontrId and ";
      String vPodzap_Kontrahent_Sklep = "select KontrId from Kontrahent where S.SklepId=KontrId and ";
      String vPodzap_Kontrahent_Zasob = "select KontrId from Kontrahent where Z.Id=KontrId and ";
      switch (aBlokada) {
        case BezBlokady:
          {
            vSQL = vSelect + " where " + vZmiana + vKontrId + vOrderBy;
          String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId + vOrderBy;
          vSQL_KontoLoj = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_KontoLoj);
          String vSQL_Sklep = vPodzap_Kontrahent_Sklep + vZmiana + vKontrId + vOrderBy;
          vSQL_Sklep = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Sklep);
          String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId + vOrderBy;
          vSQL_Zasob = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Zasob);
          vSQLSklep += "select S.SklepId as KontrId, S.* from Sklep S where exists (" + vSQL_Sklep + ") order by SklepId";
          vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
          vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
          vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
          vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
          vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
          vSQLPlatnik += vSQL_Zasob+ ") " + vOrderBy;
          }
          break;
        case TylkoNarzucaniDostawcy:
          {
            if (this.contractFields.isMultiStore()) {
              vSQL = vSelect + " where " + vZmiana + vKontrId +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                  "KontrId in (select SklepId from Sklep)) " + vOrderBy;
            String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId +
                " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId";
            vSQL_KontoLoj = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_KontoLoj);
            String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId +
                " and (Z.Id in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "Z.Id in (select SklepId from Sklep)) order by Z.Id";
            vSQL_Zasob = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Zasob);
            vSQLSklep = vPodzap_Kontrahent_Sklep + vZmiana + vKontrId;
            vSQLSklep = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQLSklep + vOrderBy);
            vSQLSklep = "select S.SklepId as KontrId, S.* from Sklep S where exists (" + vSQLSklep+ ") order by SklepId";
            vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLPlatnik += vSQL_Zasob+ ") " + vOrderBy;
            } else {
              vSQL = vSelect + " where " + vZmiana + vKontrId +
                  " and KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) " + vOrderBy;
            String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId +
                " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId";
            vSQL_KontoLoj = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_KontoLoj);
            String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId +
                " and Z.Id in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by Z.Id";
            vSQL_Zasob = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Zasob);
            vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLPlatnik += vSQL_Zasob+ ") " + vOrderBy;
            }
          }
          break;
        case NarzucaniDostawcyIStaliKlienci:
          {
            if (this.contractFields.isMultiStore()) {
              vSQL = vSelect + " where " + vZmiana + vKontrId +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or " +
                "KontrId in (select SklepId from Sklep))" + vOrderBy;
              String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId + 
                " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>''" +
                " or KontrId in (select SklepId from Sklep)) order by KontrId";
              vSQL_KontoLoj = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_KontoLoj);
              String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId + 
                " and (Z.Id in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>''" +
                " or Z.Id in (select SklepId from Sklep)) order by Z.Id";
              vSQL_Zasob = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Zasob);
              vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLSklep = "select S.SklepId as KontrId, S.* from Sklep S where exists (" + vPodzap_Kontrahent_Sklep + vZmiana + vKontrId + ") order by SklepId";
              vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLPlatnik += vSQL_Zasob+ ") " + vOrderBy;
            } else {
              vSQL = vSelect + " where " + vZmiana + vKontrId +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'')" + vOrderBy;
            String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId + 
            		" and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'')" +
                " order by KontrId";
            vSQL_KontoLoj = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_KontoLoj);
            String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId + 
                " and (Z.Id in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'')" +
                " order by Z.Id";
            vSQL_Zasob = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Zasob);
            vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLPlatnik += vSQL_Zasob+ ") " + vOrderBy;
            }
          }
          break;
        case WszyscyDostawcy:
          {
            if (this.contractFields.isMultiStore()) {
              vSQL = vSelect + " where " + vZmiana + vKontrId +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "KontrId in (select SklepId from Sklep) or Dostawca<>0) " + vOrderBy;
              String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId + 
                " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "KL.KontrId in (select SklepId from Sklep) or Dostawca<>0)" + " order by KL.KontrId";
              vSQL_KontoLoj = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_KontoLoj);
              String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId + 
                " and (Z.Id in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "Z.Id in (select SklepId from Sklep) or Dostawca<>0)" + " order by Z.Id";
              vSQL_Zasob = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Zasob);
              vSQLSklep = vPodzap_Kontrahent_Sklep + vZmiana + vKontrId + vOrderBy;
              vSQLSklep = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQLSklep);
              vSQLSklep = "select S.SklepId as KontrId, S.* from Sklep S where exists ("+vSQLSklep+") order by SklepId";
              vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLPlatnik += vSQL_Zasob+ ") " + vOrderBy;
            } else {
              vSQL = vSelect + " where " + vZmiana + vKontrId +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or Dostawca<>0) " + vOrderBy;
              String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId +
                  " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or Dostawca<>0)"
                  + " order by KL.KontrId";
              vSQL_KontoLoj = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_KontoLoj);
              String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId +
                  " and (Z.Id in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or Dostawca<>0)"
                  + " order by Z.Id";
              vSQL_Zasob = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Zasob);
              vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLPlatnik += vSQL_Zasob+ ") " + vOrderBy;
            }
          }
          break;
        case WszyscyDostawcyIStaliKlienci:
          {
            if (this.contractFields.isMultiStore()) {
              vSQL = vSelect + " where " + vZmiana + vKontrId +
                      " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or " +
                      "KontrId in (select SklepId from Sklep) or Dostawca<>0)" + vOrderBy;
              String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId +
                      " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' " +
                      "or KontrId in (select SklepId from Sklep) or Dostawca<>0) order by KontrId";
              vSQL_KontoLoj = DbUtil.wrapSubquery(vConn, MAX_LIMIT, vSQL_KontoLoj);
              String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId +
                      " and (Z.Id in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>''" +
                      " or Z.Id in (select SklepId from Sklep) or Dostawca<>0)" +
                      " order by Z.Id";
              vSQL_Zasob = DbUtil.wrapSubquery(vConn, MAX_LIMIT, vSQL_Zasob);
              vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLSklep = "select S.SklepId as KontrId, S.* from Sklep S where exists (" + vPodzap_Kontrahent_Sklep + vZmiana + vKontrId + ") order by SklepId";
              vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLPlatnik += vSQL_Zasob + ") " + vOrderBy;
            } else {
              vSQL = vSelect + " where " + vZmiana + vKontrId +
                      " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or Dostawca<>0)" + vOrderBy;
              String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId +
                      " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or Dostawca<>0) order by KontrId";
              vSQL_KontoLoj = DbUtil.wrapSubquery(vConn, MAX_LIMIT, vSQL_KontoLoj);
              String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId +
                      " and (Z.Id in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or Dostawca<>0) order by Z.Id";
              vSQL_Zasob = DbUtil.wrapSubquery(vConn, MAX_LIMIT, vSQL_Zasob);
              vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLPlatnik += vSQL_Zasob + ") " + vOrderBy;
            }
          }
          break;
      }
      String[] vKey = {"KontrId"};
      DetailSet vDet = new DetailSet();
      vDet.setKeyColumns(vKey);
      ArrayList vParams = DbUtil.createParams(); 
      if (!aHybrydaWersjaNowa) {
        vParams.add(DbUtil.param("dZmiana", aZmiana.getTimestamp()));
      }
      vParams.add(DbUtil.param("dOstKontrId", aOstKontrId));
      vParams.add(DbUtil.param("dSklepId", aSklepId));

      ResultCursor vLookupData;
      if( vSQLSklep.length() > 0 ){
          vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection(), vSQLSklep ,
              vParams, (DetailSource) null, true);
          vDet.put("Sklep", vLookupData);
      }
      if (this.isForeignEnabled()) {
        vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection(),
                vSQLKartyLoj,
            vParams, (DetailSource) null, true);
        vDet.put("KartyLoj", vLookupData);
      }
      if (BankAccountRecord.hasAccounts()){
          vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection(),
                  vSQLKontoBankowe, vParams, (DetailSource) null, true);
          vDet.put("KontoBankoweKontr", vLookupData);
      }

      vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection(), vSQLKontrOpis ,
          vParams, (DetailSource) null, true);
      vDet.put("KontrOpis", vLookupData);

      // lista płatników
      if (this.contractFields.getLocation() == SyncLocation.wCentrali
        || this.contractFields.getSecondaryLocation() == SyncLocation.wCentrali) {
        vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection(),
            vSQLPlatnik, vParams, (DetailSource) null, true);
        vDet.put("ListaPlatnikow", vLookupData);
      }
      // opcjonalne dodanie KthTypOs
      if (KthTypOs.hasTypOs()){
          vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection() , vSQLTypOs ,
          vParams, (DetailSource) null, true);
          vDet.put("KthTypOs", vLookupData);
      }
      // opcjonalne dodanie KthWartosc
      if (this.settings.imposesCustomerParameters()
        && this.contractFields.getPrimaryLocation() == SyncLocation.wCentrali) {
        if (KthWartosc.hasWartosc() && ClientFeatures.isEnabled()){
            vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection() , vSQLWartosc ,
            vParams, (DetailSource) null, true);
            vDet.put("KthWartosc", vLookupData);
            }//if
      }//if
      
      vCur = DbUtil.openCursor(vConn, DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL), vParams, vDet, false);

      ResultMap vResult = new ResultMap();
      JsonArray vArray = new JsonArray(JsonType.STRUCT);
      while (vCur.hasNext()) {
        vArray.add(vCur.next());
        if (vArray.size() >= MAX_LIMIT) {
          break;
        }
      }
      vCur.close();
      vCur = null;
      // Ustawienie flagi czy pobrano ostatni rekord
      boolean vOstatni = false;
      if (vArray.size() < MAX_LIMIT) {
        vOstatni = true;
      }
      vResult.put("CzyOstatnia", vOstatni);
      vResult.put("Kontrahenci", vArray);
      return vResult;
    } catch(Throwable vT) {
      throw new DbException(vT.getMessage(), vT);
    } finally {
      if( vCur != null  )
          vCur.close();
      if( vConn != null )
          vConn.close();
    }
  }//loadKontrahenci

  /**
   * Pobranie numerów rejestracyjnych kontrahentów
   * @param aZmiana data ostatniej zmiany
   * @param aOstKontrId identyfikator ostatniego pobranego kontrahenta
   * @throws DbException
   */
  public DataRecord getKontrNrRej(DateTimeValue aZmiana, int aOstKontrId, int aSklepId
        ) throws DbException {

    // wczytywanie numerów rejestracyjnych wyłączone
    if (!CustomerContact.isContactEnabled()){
      ResultMap vResult = new ResultMap();
      JsonArray vArray = new JsonArray(JsonType.STRUCT);
      // Ustawienie flagi czy pobrano ostatni rekord
      boolean vOstatni = true;
      vResult.put("CzyOstatnia", vOstatni);
      vResult.put("KontrNrRej", vArray);
      return vResult;
    }//if

    final int MAX_LIMIT = 500;
    ResultCursor vCur = null;
    DbConnection vConn = null;

    try {
      vConn = this.connectionFactory.getConnection();
      String vSelect = "select K.KontrId from Kontrahent K ";
      String vOrderBy = " order by KontrId ";
      String vOrder = " order by KontrId, NrFormat ";
      String vSQL = "";
      String vZmiana = " Zmiana > :dZmiana";
      String vWhere = " and KontrId > :dOstKontrId ";
      String vSQLNrRej = "select * from NrRej N where exists (";
      String vSQLNrRejKarta = "select * from NrRejKarta N where exists (";
      String vPodzap_Kontrahent = "select KontrId from Kontrahent K where N.KontrId=K.KontrId and ";
      switch (this.settings.getKthReplicationBlock()) {
        case BezBlokady:
          {
            vSQL = vSelect + " where " + vZmiana + vWhere + vOrderBy;
            vSQLNrRej += DbUtil.wrapSubquery(vConn,MAX_LIMIT,vPodzap_Kontrahent + vZmiana + vWhere + vOrderBy) + ") " + vOrder;
            vSQLNrRejKarta += DbUtil.wrapSubquery(vConn,MAX_LIMIT,vPodzap_Kontrahent + vZmiana + vWhere + vOrderBy) + ") " + vOrder;
          }
          break;
        case TylkoNarzucaniDostawcy:
          {
            if (this.contractFields.isMultiStore()) {
              vSQL = vSelect + " where " + vZmiana + vWhere +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "KontrId in (select SklepId from Sklep)) " + vOrderBy;
            String vSQL_Kontrahent = vPodzap_Kontrahent + vZmiana + vWhere + 
                " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "K.KontrId in (select SklepId from Sklep)) order by K.KontrId";
            vSQL_Kontrahent = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Kontrahent);            
            vSQLNrRej += vSQL_Kontrahent + ") " + vOrder;
            vSQLNrRejKarta += vSQL_Kontrahent + ") " + vOrder;
            } else {
              vSQL = vSelect + " where " + vZmiana + vWhere +
                  " and KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) " + vOrderBy;
            String vSQL_Kontrahent = vPodzap_Kontrahent + vZmiana + vWhere + 
                " and K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId)"
                + " order by K.KontrId";
            vSQL_Kontrahent = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Kontrahent);            
            vSQLNrRej += vSQL_Kontrahent + ") " + vOrder;
            vSQLNrRejKarta += vSQL_Kontrahent + ") " + vOrder;
            }
          }
          break;
        case NarzucaniDostawcyIStaliKlienci:
          {
            if (this.contractFields.isMultiStore()) {
              vSQL = vSelect + " where " + vZmiana + vWhere +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or " +
                  "KontrId in (select SklepId from Sklep))" + vOrderBy;
            String vSQL_Kontrahent = vPodzap_Kontrahent + vZmiana + vWhere +
                " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or K.KodKarty<>'' or " +
                "K.KontrId in (select SklepId from Sklep)) order by K.KontrId";
            vSQL_Kontrahent = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Kontrahent);
            vSQLNrRej += vSQL_Kontrahent + ") " + vOrder;
            vSQLNrRejKarta += vSQL_Kontrahent + ") " + vOrder;
            } else {
              vSQL = vSelect + " where " + vZmiana + vWhere +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'')" + vOrderBy;
            String vSQL_Kontrahent = vPodzap_Kontrahent + vZmiana + vWhere +
                " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or K.KodKarty<>'')"
                + " order by K.KontrId";
            vSQL_Kontrahent = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Kontrahent);
            vSQLNrRej += vSQL_Kontrahent + ") " + vOrder;
            vSQLNrRejKarta += vSQL_Kontrahent + ") " + vOrder;
            }
          }
          break;
        case WszyscyDostawcy:
          {
            if (this.contractFields.isMultiStore()) {
              vSQL = vSelect + " where " + vZmiana + vWhere +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "KontrId in (select SklepId from Sklep) or Dostawca<>0) " + vOrderBy;
            String vSQL_Kontrahent = vPodzap_Kontrahent + vZmiana + vWhere + 
                " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "K.KontrId in (select SklepId from Sklep) or K.Dostawca<>0)" + " order by K.KontrId";
            vSQL_Kontrahent = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Kontrahent);            
            vSQLNrRej += vSQL_Kontrahent + ") " + vOrder;
            vSQLNrRejKarta += vSQL_Kontrahent + ") " + vOrder;
            } else {
              vSQL = vSelect + " where " + vZmiana + vWhere +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or Dostawca<>0) " + vOrderBy;
            String vSQL_Kontrahent = vPodzap_Kontrahent + vZmiana + vWhere +
                  " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or K.Dostawca<>0)"
                  + " order by K.KontrId";
            vSQL_Kontrahent = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Kontrahent);            
            vSQLNrRej += vSQL_Kontrahent + ") " + vOrder;
            vSQLNrRejKarta += vSQL_Kontrahent + ") " + vOrder;
            }
          }
          break;
        case WszyscyDostawcyIStaliKlienci:
          {
            if (this.contractFields.isMultiStore()) {
              vSQL = vSelect + " where " + vZmiana + vWhere +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or " +
                  "KontrId in (select SklepId from Sklep) or Dostawca<>0)"
                  + vOrderBy;
            String vSQL_Kontrahent = vPodzap_Kontrahent + vZmiana + vWhere +
                  " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or K.KodKarty<>'' "+
                  "or K.KontrId in (select SklepId from Sklep) or K.Dostawca<>0)"
                  + " order by K.KontrId";
            vSQL_Kontrahent = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Kontrahent);                  
            vSQLNrRej += vSQL_Kontrahent + ") " + vOrder;
            vSQLNrRejKarta += vSQL_Kontrahent + ") " + vOrder;
            } else {
              vSQL = vSelect + " where " + vZmiana + vWhere +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or Dostawca<>0)"
                  + vOrderBy;
            String vSQL_Kontrahent = vPodzap_Kontrahent + vZmiana + vWhere +
                  " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or K.KodKarty<>'' or K.Dostawca<>0)"
                  + " order by K.KontrId";
            vSQL_Kontrahent = DbUtil.wrapSubquery(vConn,MAX_LIMIT, vSQL_Kontrahent);                  
            vSQLNrRej += vSQL_Kontrahent + ") " + vOrder;
            vSQLNrRejKarta += vSQL_Kontrahent + ") " + vOrder;
            }
          }
          break;
      }
      String[] vKey = {"KontrId"};
      DetailSet vDet = new DetailSet();
      vDet.setKeyColumns(vKey);
      String[] vKeyDet = {"KontrId", "NrFormat"};
      DetailSet vDetDet = new DetailSet();
      vDetDet.setKeyColumns(vKeyDet);
      ArrayList vParams = DbUtil.createParams();
      vParams.add(DbUtil.param("dZmiana", aZmiana.getTimestamp()));
      vParams.add(DbUtil.param("dOstKontrId", aOstKontrId));
      vParams.add(DbUtil.param("dSklepId", aSklepId));

      ResultCursor vLookupData;
      vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection(), vSQLNrRejKarta ,
          vParams, (DetailSource) null, true);
      vDetDet.put("NrRejKarta", vLookupData);
      vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection(), vSQLNrRej ,
          vParams, vDetDet, true);
      vDet.put("NrRej", vLookupData);

      vCur = DbUtil.openCursor(vConn, DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL), vParams, vDet, false);

      // Wynik zwracamy jako gotową tablicę, a nie jako kursor
      ResultMap vResult = new ResultMap();
      JsonArray vArray = new JsonArray(JsonType.STRUCT);
      while (vCur.hasNext()) {
        vArray.add(vCur.next());
        if (vArray.size() >= MAX_LIMIT) {
          break;
        }
      }
      vCur.close();
      vCur = null;
      // Ustawienie flagi czy pobrano ostatni rekord
      boolean vOstatni = false;
      if (vArray.size() < MAX_LIMIT) {
        vOstatni = true;
      }
      vResult.put("CzyOstatnia", vOstatni);
      vResult.put("KontrNrRej", vArray);
      return vResult;
    } catch(Throwable vT) {
      throw new DbException(vT.getMessage(), vT);
    } finally {
      if( vCur != null  )
          vCur.close();
      if( vConn != null )
          vConn.close();
    }
  }//getKontrNrRej
}
