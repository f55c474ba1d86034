package unnamed;

import java.util.Comparator;

/**
 * Delegates to Integer.compareTo, so only the sign of the result matters. Non-Integer arguments
 * throw ClassCastException.
 */
class IntegerComparator implements Comparator {

  final CustomerProductBuffer2 buffer;

  IntegerComparator(CustomerProductBuffer2 buffer){

    this.buffer = buffer;
  }

  public int compareIntegers(Integer left, Integer right){
    return left.compareTo(right);
  }

  /**
   * Porownuje zawartosc dwu obiektow dajac wartosc mowiaca o tym ktory jest wiekszy
   * @param  o1 Object podlegajacy porownaniu z drugim
   * @param  o2 Object podlegajacy porownaniu z drugim
   * @return    liczba dodatnia jesli o1 > o2, liczba ujemna jesli o2 > o1 i 0 w przypadku rownosci.
   */
  @Override
  public int compare(Object o1, Object o2){
    return compareIntegers((Integer)o1, (Integer)o2);
  }

}
