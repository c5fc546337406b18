package nav.sdk;

/**
 * policyId is not stored. Every instance starts with retryCount 3.
 */
public class RetryConfig
{
    //region Ctor

    public RetryConfig(int policyId)
    {
    }

    //endregion


    //region Fields

    int retryCount = 3;

    //endregion
}
