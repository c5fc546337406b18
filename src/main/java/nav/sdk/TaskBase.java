package nav.sdk;

/**
 * Base for tasks driven by a command. execute may throw IllegalStateException.
 */
public abstract class TaskBase extends Task
{
    public abstract void execute(Command command) throws IllegalStateException;

    protected TaskBase() { }
}
