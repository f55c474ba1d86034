/*
 * Holds two Money amounts, read only through getters; the no-argument constructor leaves both at
 * Money.ZERO, and the other constructor stores its arguments as given.
 */
package unnamed;

public class MoneyPair {

  private Money first = Money.ZERO;
  private Money second = Money.ZERO;

  public MoneyPair() {
  }

  public MoneyPair(Money first, Money second) {
    this.first = first;
    this.second = second;
  }

  /**
   * @return the first
   */
  public Money getFirst() {
    return first;
  }

  /**
   * @return the second
   */
  public Money getSecond() {
    return second;
  }
}
