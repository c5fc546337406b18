/*
 * HandlerRegistry that does nothing: every call is a no-op and findHandler always returns null.
 */
package nav.sdk;

public final class NullListener implements HandlerRegistry
{
	public final void startAll()
	{
	}

	public final void close()
	{
	}

	public final void reset()
	{
	}

	public final Packer findHandler(final String s)
	{
		return null;
	}

	public final void setHandler(final Packer packer)
	{
	}
}
