/*
 * Holds a POS document's ids and timestamp and turns them into a version-2 record. RemoteId comes
 * from looking up dokid in a dictionary that is fetched once for the class and shared by all
 * instances.
 */
package unnamed;

public class PosDocumentHeader
{
  private static DictionaryLookup factory = AppContext.getDictionaryLookup();

  private DateTimeValue dateTime = null;
  private int dokid;
  private int localId;
  private int posNumber;
  private DocumentRef remoteId;

  public PosDocumentHeader(String dateStamp, int sdokId, int localDokId, int posNr)
  {
    this.dokid = sdokId;
    this.localId = localDokId;
    this.posNumber = posNr;
    parseDateTime(dateStamp);

    this.remoteId = factory.lookup(this.dokid);
  }

  public DataRecord toDataMap() {
    ResultMap data = new ResultMap();
    data.put("version", Integer.valueOf(2));
    data.put("dokid", Integer.valueOf(this.dokid));
    data.put("LocalId", Integer.valueOf(this.localId));
    data.put("PosNumber", Integer.valueOf(this.posNumber));
    data.put("RemoteId", this.remoteId);
    data.put("DateTime", this.dateTime.toRecordValue());
    return data;
  }

  /**
   * A value that does not parse as milliseconds, including null, has its stack trace printed and
   * falls back to the current time.
   */
  private void parseDateTime(String dataMillis)
  {
    try {
      this.dateTime = DateUtils.fromMillis(Long.parseLong(dataMillis));
    }
    catch (Throwable e) {
      e.printStackTrace();
      this.dateTime = DateUtils.now();
    }
  }
}
