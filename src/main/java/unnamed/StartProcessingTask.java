/*
 * Copies the constructor arguments into a ProcessOptions object. When run, it passes them to
 * owner.startProcessing and stores the result in the owner's lastProcessResult field.
 */
package unnamed;

/**
 * Otwarcie okna postępu pracy w wątku okna (wynik w lastProcessResult okna)
 */
class StartProcessingTask implements Runnable {

    final BaseMainAppFrame owner;
    final ProcessOptions options = new ProcessOptions();

    StartProcessingTask(BaseMainAppFrame owner, String title, boolean cancelable, boolean showCount, boolean closeOnDone,
            String message, int steps, boolean showImmediately) {
        this.owner = owner;
        options.title = title;
        options.cancelable = cancelable;
        options.showCount = showCount;
        options.closeOnDone = closeOnDone;
        options.message = message;
        options.steps = steps;
        options.showImmediately = showImmediately;
    }

    @Override
    public void run() {
        // The field is written only when run executes, so a caller must wait for the task before
        // reading lastProcessResult.
        owner.lastProcessResult = owner.startProcessing(options);
    }
}
