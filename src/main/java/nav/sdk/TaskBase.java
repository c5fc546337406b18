package nav.sdk;

/**
 * Base for tasks driven by a weather request. start may throw IllegalStateException.
 */
public abstract class TaskBase extends AbstractResponseHandler
{
    public abstract void start(WeatherRequest command) throws IllegalStateException;

    protected TaskBase() { }
}
