/*
 * Plain mutable holder of paging, sorting and filtering settings. Unset ints default to zero and
 * booleans to false.
 */
package unnamed;

public class SearchOptions {

  public int startIndex;
  public int endIndex;

  public boolean ascending= false;
  public int maxResults;
  public String sortKey;
  public boolean includeDeleted = false;
  public boolean includeArchived = false;
  public int offset = 0;
  public boolean distinct = false;

  public int groupId;

  public int flags = 0 ;
}
