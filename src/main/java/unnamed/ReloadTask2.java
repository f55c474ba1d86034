package unnamed;

class ReloadTask2 implements Runnable {
  final BaseMainAppFrame owner;
  FilterException ex = null;
  FilterPage filterText = null;

  ReloadTask2 (BaseMainAppFrame owner, FilterPage filterText) {
    this.owner = owner;
    this.filterText = filterText;
  }

  @Override
  public void run () {

    try {

      owner.uiEnvironment.getFilterController().forPage(filterText).reload(true);

    } catch (FilterException ex) {
      this.ex = ex;

    }
  }
}
