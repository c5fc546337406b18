/*
 * Moves entries onto the thread behind owner.runOnUiThread: route files each entry into one of
 * four queues or a single pending slot by its position code, notifies threads waiting on this
 * object, and posts this runnable when the add returns true or the slot was empty. Each run takes
 * one entry in a fixed priority order under the lock and then acts on its policyId outside it.
 */
package nav.sdk;

final class TaskDispatcher implements Runnable
{
	private ElementQueue normalQueue;
	private ElementQueue lowQueue;
	private MainThreadRunner owner;
	private RunnableProvider pendingTask;
	private RetryConfig currentTask;
	private ElementQueue urgentQueue;
	private PriorityTaskQueue priorityQueue;
	
	TaskDispatcher(MainThreadRunner owner)
	{
		this.owner = owner;
		this.priorityQueue = new PriorityTaskQueue(50);
		this.normalQueue = new ElementQueue(10);
		this.urgentQueue = new ElementQueue(5);
		this.lowQueue = new ElementQueue(10);
	}
	
	final synchronized void enqueue(int position, RetryConfig entry)
	{
		route(position, entry);
	}
	
	private synchronized void route(int position, RetryConfig entry)
	{
		boolean invoke = false;
		boolean alert = false;
		if (position == 2)
		{
			if (pendingTask == null)
			{
				invoke = true;
			}
			// A new position-2 entry replaces any pending one, so only the latest survives; the
			// runnable is posted only when the slot was empty.
			pendingTask = (RunnableProvider) entry;
			alert = true;
		}
		else if (position == 3)
		{
			invoke = priorityQueue.add(entry);
			alert = (priorityQueue.size() != 0);
		}
		else if (position == 10)
		{
			invoke = urgentQueue.add(entry);
			alert = true;
		}
		else if (position == 11)
		{
			invoke = lowQueue.add(entry);
			alert = true;
		}
		else
		{
			invoke = normalQueue.add(entry);
			alert = true;
		}

		if (alert)
		{
			this.notifyAll();
		}

		if (invoke)
		{
			owner.runOnUiThread(this);
		}
	}

	public final void run()
	{
		// Order: priority queue, urgent queue, pending entry, normal queue, low queue.
		currentTask = selectNextTask();
		if (currentTask != null){
			// policyId 5 runs the provided Runnable and 3 replays a stored result to its callback;
			// 2, 11 and other ids do nothing.
			switch(currentTask.policyId){
				case 2:{
					return;
				}
				case 3:{
					RequestState rs = (RequestState) currentTask;
					rs.result.onResult(rs.status, rs.errorCode, rs.error, rs.progress, rs.payload);
					return;
				}
				case 5:{
					final RunnableProvider rp = (RunnableProvider) currentTask;
					final Runnable r = rp.getRunnable();
					r.run();
					break;
				}
				case 11:{
					return;
				}
				default:
					break;
			}
		}
	}
	
	private synchronized RetryConfig selectNextTask()
	{
		RetryConfig retVal = null;
		
		if (priorityQueue.size() != 0)
		{
			retVal = priorityQueue.poll();
		}
		else if (urgentQueue.size() != 0)
		{
			retVal = urgentQueue.poll();
		}
		else if (pendingTask != null)
		{
			retVal = pendingTask;
			pendingTask = null;
		}
		else if (normalQueue.size() != 0)
		{
			retVal = normalQueue.poll();
		}
		else if (pendingTask != null)
		{
			retVal = pendingTask;
			pendingTask = null;
		}
		else if (lowQueue.size() != 0)
		{
			retVal = lowQueue.poll();
		} 

		return retVal;
	}
	
}
