package nav.sdk;

/**
 * This class queues timed tasks that are run by a single dispatcher thread.
 */
public class TimedTaskQueue {
    /**
     * Both fields become null after shutdown, so any later call on this queue throws
     * NullPointerException.
     */
    private TaskScheduler queue;
    private DispatcherThread worker;

    /**
     * This is constructor, whose only responsibility is to create the thread
     * where the jobs will be run.
     */
    protected TimedTaskQueue(String name) {
        queue = new TaskScheduler();
        // Create a new dispatcher thread
        worker = new DispatcherThread(name, queue);
    }

    /**
     * This method stops the worker.
     */
    public void stopWorker() {
        // Stop the thread
        if (worker.isAlive()) {
            // The shutdown is requested only for a running worker, so stopping twice is harmless.
            worker.shutdown();
        }
    }

    /**
     * This method shuts down the dispatcher. It will stop the dispatcher
     * thread and clear the queue.
     */
    public void shutdown() {
        // Stopped and cleared before the references are dropped, so no queued task is left behind.
        stopWorker();
        queue.clear();
        worker = null;
        queue = null;
    }

    /**
     * This method starts the dispatcher. It calls the DispatcherThread.start()
     * method to start the dispatcher thread.
     */
    public void start() {
        // The worker is started only when it is not running, so repeated calls do not start it
        // twice.
        if (!worker.isAlive()) {
            // Start the thread
            worker.start();
        }
    }

    /**
     * This method adds a task to the queue. The task is scheduled for the time
     * of call.
     *
     * @param task  Job to be called
     * @return true, if job was enqueued
     */
    public boolean enqueue(TimedValue task) {
        // The schedule time is now, so the task runs after any tasks that are already due.
        queue.schedule(task, System.currentTimeMillis());
        return true;
    }

    /**
     * This method sets the task's data and adds the task to the queue. The
     * task is scheduled for the time of call.
     *
     * @param task  Job to be called
     * @param data  Job data
     * @return true, if job was enqueued
     */
    public boolean enqueueWithData(TimedValue task, Object data) {
        // The data is set before scheduling, so the dispatcher sees it when the task runs.
        task.value = data;
        queue.schedule(task, System.currentTimeMillis());
        return true;
    }

    /**
     * This method adds a task to the queue with a scheduled time of 0, so it
     * comes before tasks scheduled for a later time.
     *
     * @param task Job to be called
     * @return true, if job was enqueued
     */
    public boolean enqueueNow(TimedValue task) {
        // A time of 0 is earlier than any current-time schedule, so this task goes ahead of the
        // normal enqueues.
        queue.schedule(task, 0);
        return true;
    }

    /**
     * This method is the same as #enqueue, with the addition of a delay
     * period in milliseconds. A negative delay is treated as 0.
     *
     * @param task       Job to be called
     * @param delayMillis Delay before execution
     * @return true, if job was enqueued
     */
    public boolean enqueueDelayed(TimedValue task, long delayMillis) {
        // Clamped so a negative delay can never schedule the task earlier than now.
        if (delayMillis < 0) {
            delayMillis = 0;
        }
        queue.schedule(task, System.currentTimeMillis() + delayMillis);

        return true;
    }

    /**
     * This method removes a task from the queue.
     *
     * @param task Job to be removed from the queue
     */
    public void remove(TimedValue task) {
        queue.remove(task);
    }

    /**
     * This method cancels the queued tasks that belong to the given object.
     *
     * @param cancelID Object the tasks to cancel belong to
     */
    public void cancelTasks(Object cancelID) {
        queue.cancelFor(cancelID);
    }
}
