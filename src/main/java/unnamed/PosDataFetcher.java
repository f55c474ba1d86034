/*
 * Exposes the inherited ReportBase query for a POS URL as fetchData.
 */
package unnamed;

public class PosDataFetcher extends ReportBase
{
  public PosDataFetcher(String posUrl)
  {
    super(posUrl);
  }

  public ResultCursor fetchData() throws Exception {
    return super.query();
  }
}
