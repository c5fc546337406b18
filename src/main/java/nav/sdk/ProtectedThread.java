/*
 * Thread template that runs runTask(), turns any Throwable it throws into an onError call on the
 * subclass's callback, and then calls onFinished() after both success and a caught failure.
 */
package nav.sdk;

import com.jalnetec.nb.ResponseListener;

public abstract class ProtectedThread extends Thread
{
    //region Ctor

    public ProtectedThread()
    {
        super();
    }


    public ProtectedThread(String name)
    {
        super(name);
    }

    //endregion


    //region Abstract

    public abstract void runTask();

    public abstract ResponseListener getCallback();

    public abstract void onFinished();

    //endregion


    @Override
    public void run()
    {
        try
        {
            runTask();
        }
        catch (Throwable throwable)
        {
            if (FeatureFlags.DEBUG)
            {
                System.out.println("Exception in ProtectedThread subclass");
                throwable.printStackTrace();
            }

            // With a null callback the failure is only printed, and only when FeatureFlags.DEBUG
            // is set.
            ResponseListener callback = getCallback();
            if (callback != null)
            {
                callback.onError(throwable);
            }
        }

        onFinished();
    }
}
