package nav.sdk;

/**
 * retryCount holds the policy id, the code by which TaskDispatcher tells entries apart (3 for a
 * RequestState, 5 for a RunnableProvider).
 */
public class RetryConfig
{
    //region Ctor

    public RetryConfig(int policyId)
    {
        retryCount = policyId;
    }

    //endregion


    //region Fields

    int retryCount = 3;

    //endregion
}
