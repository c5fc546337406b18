/*
 * Worker thread that repeatedly takes items from a TaskScheduler and calls reset on each non-null
 * one until shutdown sets the stop flag. An error from one item is logged and the loop goes on.
 */
package nav.sdk;

final class DispatcherThread extends Thread
{
	private LogUtil log;
	private TaskScheduler queue;
	private volatile boolean stopped;

	DispatcherThread(final String s, final TaskScheduler queue)
	{
		super("Dispatcher Thread: " + s);
		this.log = Log2.newChannel(2305843009213693952L);
		this.queue = queue;
	}

	public final synchronized void shutdown()
	{
		this.stopped = true;
		// Joining is skipped on the worker itself, where join would never return.
		if (Thread.currentThread() != this)
		{
			synchronized (this.queue)
			{
				this.queue.notify();
			}
			try
			{
				this.join();
			}
			catch (InterruptedException ex)
			{
			}
		}
	}

	@Override
	public final void run()
	{
		try
		{
			while (!this.stopped)
			{
				try
				{
					final TimedValue take;
					if ((take = this.queue.take()) != null)
					{
						take.reset();
					}
				}
				catch (Throwable t)
				{
					this.log.logError(t);
				}
			}
			this.queue = null;
		}
		catch (Throwable t2)
		{
			this.log.debug(t2);
		}
	}
}
