package unnamed;

import java.util.Comparator;

/**
 * A non-Integer argument throws ClassCastException, and a null one throws NullPointerException.
 */
class IntValueComparator implements Comparator {

  final DocumentService service;

  IntValueComparator(DocumentService service){

    this.service = service;
  }

  /**
   * Porownuje dwa obiekty Integer dajac w wyniku -1, 1 lub 0 zalezne od wartosci
   * @param left Obiekt Integer glowny
   * @param right Obiekt Integer
   * @return liczba ujemna podaje, ze wartosc innego obiektu jest wieksza, 1
   *         ze jest mniejsza, 0 jesli wartosci sa rowne.
   */
  public int compareIntValues(Integer left, Integer right){
    // Uses < and > instead of subtraction, so extreme values such as Integer.MIN_VALUE against 1
    // cannot overflow into the wrong sign.
    if (left.intValue() < right.intValue()) return -1;
    else if (left.intValue() > right.intValue()) return 1;
    return 0;
  }

  /**
   * Porownuje zawartosc dwu obiektow dajac wartosc mowiaca o tym ktory jest wiekszy
   * @param  o1 Object podlegajacy porownaniu z drugim
   * @param  o2 Object podlegajacy porownaniu z drugim
   * @return    liczba dodatnia jesli o1 > o2, liczba ujemna jesli o2 > o1 i 0 w przypadku rownosci.
   */
  @Override
  public int compare(Object o1, Object o2){
    return compareIntValues((Integer)o1, (Integer)o2);
  }

}
