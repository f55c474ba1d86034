/*
 * Holds one pending Money delta for a towId/magId pair; makeKey joins the two, so towId 12 with
 * magId 3 gives "12:3".
 */
package unnamed;

class StockChange
{
  int towId;
  int magId;
  Money change;

  StockChange(int towId, int magId, Money change)
  {
    this.towId = towId;
    this.magId = magId;
    this.change = Money.copyOf(change);
  }

  static String makeKey(int towId, int magId) {
    return String.format("%d:%d", new Object[] { Integer.valueOf(towId), Integer.valueOf(magId) });
  }
}
