/*
 * Static helpers that match text against a list while ignoring spaces and case, and that convert a
 * time of day to seconds.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class TextUtil {

  public static boolean containsIgnoringSpaces(List list, String text) {
    HashSet set = new HashSet();

    Iterator it = list.iterator();
    while (it.hasNext()) {
      set.add(((String) (it.next())).replace(" ", "").toUpperCase());
    }

    // Only space characters are removed, so "ab c" matches "A BC".
    return set.contains(text.replace(" ", "").toUpperCase());
  }

  public static int toSeconds(DateTimeValue time) {
    int hour = time.getHour();
    int minute = time.getMinute();
    int second = time.getSecond();
    // For example, 01:02:03 gives 3600 + 120 + 3 = 3723.
    return hour * 3600 + minute * 60 + second;
  }

}
