/*
 * When run, marks the callback active and then resets it, in that order.
 */
package unnamed;

class TaskRunner implements Runnable {
    final ChangeCallback task;
    final BaseMainAppFrame context;

    TaskRunner(BaseMainAppFrame context, ChangeCallback task) {
        this.context = context;
        this.task = task;
    }

    @Override
    public void run() {
        this.task.setActive(true);
        this.task.reset();
    }
}
