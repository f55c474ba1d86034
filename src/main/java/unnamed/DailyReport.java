/*
 * Implements ShiftDevice for a daily report that is never open, built from a params record that
 * holds reportTime in milliseconds and an optional TransferAsOtherPaymentForm flag. The
 * constructor derives the report time, its date part and its seconds since midnight. printReceipt
 * then fills dailyData and dailyMeta through ReportDocs, either without a start point or starting
 * from the previous stored report. Until printReceipt runs, getShiftInfo returns null and
 * getAmount returns Money.ZERO.
 */
package unnamed;

import java.util.logging.Level;

class DailyReport
  implements ShiftDevice
{
  private DateTimeValue reportDate = null;
  private DateTimeValue reportTime = null;
  private Integer reportSeconds = Integer.valueOf(0);
  private DataRecord dailyData = null;

  private Money dailyMeta = Money.ZERO;
  private DataRecord params = null;
  private boolean transferAsOtherPaymentForm = false;

  DailyReport(DataRecord params) throws DbException
  {
    this.params = params;
    try {
      this.reportTime = DateUtils.fromMillis(params.getLong("reportTime"));
      // Seconds since midnight serve as the report number: 14:30:15 gives 14*3600 + 30*60 + 15 =
      // 52215.
      this.reportSeconds = Integer.valueOf(this.reportTime.getHour() * 3600 + this.reportTime.getMinute() * 60 + this.reportTime.getSecond());
      try {
        this.reportDate = DateUtils.of(this.reportTime.getYear(), this.reportTime.getMonth(), this.reportTime.getDay());
      }
      catch (InvalidTimeException e) {
        // An invalid date surfaces as DbException with the original as its cause, the same type
        // the outer catch uses for JSON errors.
        throw new DbException(e.getMessage(), e);
      }

      // The flag stays false when the key is absent.
      if (params.hasKey("TransferAsOtherPaymentForm")) {
        this.transferAsOtherPaymentForm = params.getBoolean("TransferAsOtherPaymentForm").booleanValue();
      }
    }
    catch (JsonException e) {
      throw new DbException(e.getMessage(), e);
    }
  }

  @Override
  public DateTimeValue getOpenTime()
  {
    // The open time is the date part only, while getCloseTime returns the full report time.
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
    return this.params;
  }

  @Override
  public boolean isOpen()
  {
    return false;
  }

  @Override
  public void printReceipt(int kasaId, AppLogger logger, DbConnection session, boolean zerujSerwis)
    throws DbException
  {
    try
    {
      int reportNumber = ReportDocs.findPreviousNumber(kasaId, session, false);
      logger.log(Level.INFO, "TDataExchangePcm72 -> FRDaily Numer Poprzedniego raportu to " + reportNumber);
      // A negative number takes the branch with no start time and no param3, and the end passed is
      // the full reportTime.
      if (reportNumber < 0) {
        this.dailyData = ReportDocs.buildDailyData(kasaId, null, this.reportTime, null, this.reportSeconds, session, this.transferAsOtherPaymentForm, zerujSerwis);
        this.dailyMeta = ReportDocs.buildDailyMeta(kasaId, null, this.reportTime, null, this.reportSeconds, session);
      }
      else {
        DataRecord prevDailyReport = ReportDocs.loadReport(reportNumber, session);
        // Otherwise the range starts at the previous report's data timestamp together with its
        // param3 value, and ends at reportDate, which is the date part only.
        this.dailyData = ReportDocs.buildDailyData(kasaId, DateUtils.fromMillis(prevDailyReport.getLong("data")), this.reportDate, prevDailyReport.getString("param3"), this.reportSeconds, session, this.transferAsOtherPaymentForm, zerujSerwis);

        this.dailyMeta = ReportDocs.buildDailyMeta(kasaId, DateUtils.fromMillis(prevDailyReport.getLong("data")), this.reportDate, prevDailyReport.getString("param3"), this.reportSeconds, session);

        logger.log(Level.INFO, "Zapis nowego raportu dobowego : " + DateUtils.fromMillis(prevDailyReport.getLong("data")).toString() + " | " + this.reportDate.toString() + " | " + prevDailyReport.getString("param3") + " | " + this.reportSeconds);
      }
    }
    catch (JsonException e) {
      throw new DbException(e.getMessage(), e);
    }
  }

  @Override
  public void setSession(DbConnection session)
  {
  }

  @Override
  public int countRecords(DbConnection session, boolean autonumeracja)
  {
    // Without autonumeracja a daily report counts as one record; with it, the count comes from
    // DocStore for reportDate.
    int count = 1;
    if (autonumeracja) {
      count = DocStore.countForDate(this.reportDate, session, false);
    }
    return count;
  }

  @Override
  public int processCommand(ResultMap docBody, DbConnection session, AppLogger logger)
  {
    // There is no command to run, so this returns 0; setSession above likewise does nothing.
    return 0;
  }

  @Override
  public int getCount()
  {
    return 0;
  }
}
