/*
 * Implements ShiftDevice for a service re-export of a fiscal report, rewriting a document that is
 * already stored instead of creating a new one. The constructor reads the nested report record,
 * the id of the document to modify and an optional second id. The caller must call setSession to
 * load that document before countRecords or getDocNumber. It must also call printReceipt to build
 * dailyData before processCommand, which clears the document and saves it again under its old id
 * and number.
 */
package unnamed;

import java.util.logging.Level;

public class ServiceReport
  implements ShiftDevice
{
  private DateTimeValue reportDate = null;
  private DateTimeValue reportTime = null;
  private Integer reportSeconds = Integer.valueOf(0);
  private DataRecord dailyData = null;

  private Money dailyMeta = Money.ZERO;
  private DataRecord report = null;
  private boolean transferAsOtherPaymentForm = false;
  private Integer modifiedDokid = null;
  private Integer modifiedDokidFF = null;
  private DataRecord docData = null;

  ServiceReport(DataRecord data) throws DbException
  {
    try {
      this.report = data.getRecord("report");
      // pcmarketUpdateDokid is read unconditionally, while pcmarketUpdateDokidFF stays null when
      // absent; getCount and processCommand both test for that null.
      this.modifiedDokid = data.getInteger("pcmarketUpdateDokid");
      if (data.hasKey("pcmarketUpdateDokidFF")) {
        this.modifiedDokidFF = data.getInteger("pcmarketUpdateDokidFF");
      }
      this.reportTime = DateUtils.fromMillis(this.report.getLong("reportTime"));
      // Times come from the inner report record, so 08:05:00 gives reportSeconds 8*3600 + 5*60 =
      // 29100.
      this.reportSeconds = Integer.valueOf(this.reportTime.getHour() * 3600 + this.reportTime.getMinute() * 60 + this.reportTime.getSecond());
      try {
        this.reportDate = DateUtils.of(this.reportTime.getYear(), this.reportTime.getMonth(), this.reportTime.getDay());
      }
      catch (InvalidTimeException e) {
        throw new DbException(e.getMessage(), e);
      }

      // The flag is read from the outer data, not from the report record.
      if (data.hasKey("TransferAsOtherPaymentForm"))
        this.transferAsOtherPaymentForm = data.getBoolean("TransferAsOtherPaymentForm").booleanValue();
    }
    catch (JsonException e)
    {
      throw new DbException(e.getMessage(), e);
    }
  }

  @Override
  public DateTimeValue getOpenTime()
  {
    return this.reportDate;
  }

  @Override
  public DateTimeValue getCloseTime()
  {
    return this.reportTime;
  }

  @Override
  public Integer getNumber()
  {
    return this.reportSeconds;
  }

  @Override
  public DataRecord getShiftInfo()
  {
    return this.dailyData;
  }

  @Override
  public Money getAmount()
  {
    return this.dailyMeta;
  }

  @Override
  public DataRecord getZmianaInfo()
  {
    return this.report;
  }

  @Override
  public boolean isOpen()
  {
    // Reports itself as open, unlike DailyReport.
    return true;
  }

  @Override
  public void printReceipt(int kasaId, AppLogger logger, DbConnection session, boolean zerujSerwis)
    throws DbException
  {
    try
    {
      // The lookup of the previous report also receives modifiedDokid and reportDate; from here
      // the range is built just as in DailyReport.printReceipt.
      int reportNumber = ReportDocs.findPreviousNumber(kasaId, this.modifiedDokid, this.reportDate, session, false);

      logger.log(Level.INFO, "Serwisowy eksport raportu fiskalnego - numer poprzedniego raportu: " + reportNumber);
      logger.log(Level.INFO, "Serwisowy eksport raportu fiskalnego - numer raportu do modyfikacji: " + this.modifiedDokid);
      if (reportNumber < 0) {
        this.dailyData = ReportDocs.buildDailyData(kasaId, null, this.reportTime, null, this.reportSeconds, session, this.transferAsOtherPaymentForm, zerujSerwis);
        this.dailyMeta = ReportDocs.buildDailyMeta(kasaId, null, this.reportTime, null, this.reportSeconds, session);
      }
      else
      {
        DataRecord prevDailyReport = ReportDocs.loadReport(reportNumber, session);
        this.dailyData = ReportDocs.buildDailyData(kasaId, DateUtils.fromMillis(prevDailyReport.getLong("data")), this.reportDate, prevDailyReport.getString("param3"), this.reportSeconds, session, this.transferAsOtherPaymentForm, zerujSerwis);

        this.dailyMeta = ReportDocs.buildDailyMeta(kasaId, DateUtils.fromMillis(prevDailyReport.getLong("data")), this.reportDate, prevDailyReport.getString("param3"), this.reportSeconds, session);

        logger.log(Level.INFO, "Serwisowy eksport raportu fiskalnego - czasy : " + DateUtils.fromMillis(prevDailyReport.getLong("data")).toString() + " | " + this.reportDate.toString() + " | " + prevDailyReport.getString("param3") + " | " + this.reportSeconds);
      }
    }
    catch (JsonException e) {
      throw new DbException(e.getMessage(), e);
    }
  }

  @Override
  public void setSession(DbConnection session)
  {
    // This is the only place docData is set; countRecords and getDocNumber both read it.
    this.docData = DocStore.loadDocument(this.modifiedDokid.intValue(), session, false);
  }

  @Override
  public int countRecords(DbConnection session, boolean autonumeracja)
  {
    // Reuses the stored KolejnyWDniu value instead of counting, so autonumeracja has no effect.
    return this.docData.getInteger("KolejnyWDniu").intValue();
  }

  public String getDocNumber()
  {
    return this.docData.getString("NrDok");
  }

  @Override
  public int processCommand(ResultMap docBody, DbConnection session, AppLogger logger)
    throws DbException
  {
    // Clears the existing document first, then puts modifiedDokid into docBody so the merged
    // record is saved under the same id with the stored NrDok.
    PaymentTypes.clearDocument(this.modifiedDokid.intValue(), session, true, ItemAttribute.defaults(), true, false);
    docBody.put("dokid", this.modifiedDokid);
    DocStore.saveDocument(DbValues.merge(getShiftInfo(), docBody), getDocNumber(), session, "", false, logger);

    if (this.dailyData.hasKey("TekstDok")) {
      DataRecordList docText = this.dailyData.getList("TekstDok");
      // Text lines are written at indices from 1000 upward, so three lines go to 1000, 1001 and
      // 1002.
      int idx = 1000;
      for (int i = 0; i < docText.size(); i++) {
        DocTextDao.upsertDocText(this.modifiedDokid.intValue(), idx++, (String)docText.get(i), session, false);
      }
    }
    // The optional FF document is only cleared, not rewritten.
    if (this.modifiedDokidFF != null) {
      PaymentTypes.clearDocument(this.modifiedDokidFF.intValue(), session, true, ItemAttribute.defaults(), true, false);
    }
    return this.modifiedDokid.intValue();
  }

  @Override
  public int getCount()
  {
    // Returns the FF document id when one was given, and 0 otherwise.
    if (this.modifiedDokidFF != null) {
      return this.modifiedDokidFF.intValue();
    }
    return 0;
  }
}
