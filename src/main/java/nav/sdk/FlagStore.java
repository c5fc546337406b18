/*
 * Maps Integer keys to boolean flags in a Hashtable. A key that was never set reads as false, and
 * Hashtable rejects a null key with NullPointerException on both set and get.
 */
package nav.sdk;

import java.util.Hashtable;

public final class FlagStore implements BooleanConstants {
    private Hashtable flags = new Hashtable();

    public final void setFlag(Integer key, boolean flag) {
        this.flags.put(key, flag ? TRUE : FALSE);
    }

    public final boolean getFlag(Integer num) {
        Boolean flag = (Boolean) this.flags.get(num);
        return flag == null ? false : flag;
    }
}
