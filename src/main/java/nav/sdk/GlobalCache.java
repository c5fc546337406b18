/*
 * Exposes one shared DataCache through static methods; getCache builds it on first use, so every
 * put and get works on the same instance. clear passes its flag to the cache and then drops the
 * instance, so the next call builds a new one. The put variants differ only in the number and flag
 * they pass, 0 and false unless the caller supplies one.
 */
package nav.sdk;

public final class GlobalCache
{

    public GlobalCache()
    {
    }

    private static synchronized DataCache getCache()
    {
        if(cache == null)
            cache = new DataCache();
        return cache;
    }

    public static synchronized void releaseCache()
    {
        cache = null;
    }

    private static DataCache cache;

    public static final void put(String s, Object obj)
    {
        getCache().put(s, obj, 0L, false);
    }

    public static final void putPersistent(String s, Object obj, boolean flag)
    {
        getCache().put(s, obj, 0L, flag);
    }

    public static final void putWithTtl(String s, Object obj, long l)
    {
        getCache().put(s, obj, l, false);
    }

    public static final Object get(String s)
    {
        return getCache().get(s);
    }

    public static final Object getCached(String s)
    {
        return getCache().getFromMemory(s);
    }

    public static final synchronized void clear(boolean flag)
    {
        getCache().clear(flag);
        releaseCache();
    }

    /**
     * Clears the in-memory entries and then calls reloadAll, building a cache first if none
     * exists.
     */
    public static void close()
    {
        getCache().clearMemory();
        getCache().reloadAll();
    }
}
