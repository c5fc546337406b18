package nav.sdk;

/**
 * policyId is the code by which TaskDispatcher tells entries apart (3 for a
 * RequestState, 5 for a RunnableProvider).
 */
public class RetryConfig
{
    //region Ctor

    public RetryConfig(int policyId)
    {
        this.policyId = policyId;
    }

    //endregion


    //region Fields

    int policyId = 3;

    //endregion
}
