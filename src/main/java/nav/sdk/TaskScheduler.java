/*
 * Time-ordered task queue: schedule stamps a task with its due time and adds it, and take hands
 * out the earliest task once that time has passed. The queue is ordered by this class's compare,
 * which ranks tasks by timestamp. Every method locks the scheduler, and take waits on that same
 * monitor, so schedule's notifyAll wakes a waiting take to recheck the head. Times are compared
 * with System.currentTimeMillis, so they are absolute milliseconds.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Vector;

final class TaskScheduler implements ItemComparator
{
	private BaseQueue queue;

	public TaskScheduler()
    {
        this.queue = new UniqueItemCollector( this );
    }

    
    
    final synchronized void schedule(TimedValue task, long time)
    {
        // A null task is ignored without any error.
        if (task == null)
        {
            return;
        }
        else if (time < 0L)
        {
            throw new IllegalArgumentException("Time can't be less then 0");
        }
        
        
        task.timestamp = time;
        this.queue.accept(task);
        this.notifyAll();
    }
    

    final synchronized boolean remove(TimedValue event)
    {
        return this.queue.remove(event);
    }
    

    final synchronized void clear()
    {
        this.queue.removeAll();
    }
    

    final synchronized boolean cancelFor(Object obj)
    {
        boolean hasElements = false;
        
        if (obj != null)
        {
            Vector vector = new Vector();
            Enumeration it = this.queue.elements();
            
            while (it.hasMoreElements())
            {
                TimedValue q;
                // Matches are collected first and removed after the walk, so the queue is not
                // changed while it is being enumerated.
                if ((q = (TimedValue) it.nextElement()).value != null && q.value.equals(obj))
                {
                    vector.addElement(q);
                    hasElements = true;
                }
            }
            
            for (int i = 0; i < vector.size(); i++)
                this.queue.remove(vector.elementAt(i));
        }
        
        return hasElements;
    }
    

    final synchronized TimedValue take()
    {
        while (true)
        {
            long currentTime = System.currentTimeMillis();
            TimedValue peek = (TimedValue)this.queue.peek();
            
            TimedValue event = null;
            // The test is strictly less than, so a task due exactly now is left for a later pass
            // of the loop.
            if (peek != null && peek.timestamp < currentTime)
            {
                event = (TimedValue)this.queue.poll();
            }
            
            if (event != null)
            {
                return event;
            }
            
            try
            {
                peek = (TimedValue)this.queue.peek();
                if (peek != null)
                {
                    // Example: a head due at 1500 with now at 1000 waits up to 500 ms, or less if
                    // schedule notifies first, then loops to check again.
                    long waitTime = peek.timestamp - currentTime;
                    if (waitTime > 0L)
                    {
                        this.wait(waitTime);
                    }
                }
                else
                {
                    // With an empty queue, take waits up to one second and then returns null even
                    // if a task arrives meanwhile, so callers must handle null.
                    this.wait(1000L);
                    return null;
                }
            }
            catch (InterruptedException e)
            {
                // An interrupt is only printed, and the loop continues waiting.
                e.printStackTrace();
            }
        }
    }
    

    public final int compare(Object obj1, Object obj2)
    {
        TimedValue a1 = (TimedValue) obj1;
        TimedValue a2 = (TimedValue) obj2;
        
        if (a1.timestamp < a2.timestamp)
        {
            return -1;
        }
        else if (a1.timestamp > a2.timestamp)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }
}
