/*
 * Runnable that opens a tab for a filter page through the owner's tab manager and makes it active.
 */
package unnamed;

class ReloadTask2 implements Runnable {
  final BaseMainAppFrame owner;
  FilterException failure = null;
  FilterPage filterText = null;

  ReloadTask2 (BaseMainAppFrame owner, FilterPage filterText) {
    this.owner = owner;
    this.filterText = filterText;
  }

  @Override
  public void run () {

    try {

      owner.uiEnvironment.getTabManager().create(filterText).setActive(true);

    } catch (FilterException ex) {
      // run cannot throw checked exceptions, so the failure is kept for a caller to read.
      this.failure = ex;

    }
  }
}
