/*
 * Registry of named instruction sets that is filled with register and then locked with freeze.
 * freeze links each holder's settings to its file set, and getIset returns those settings by key.
 * After freeze, any further register or freeze throws IllegalStateException. A repeated key in
 * register, or an unknown key in getIset, throws IllegalArgumentException.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Hashtable;

public final class IsetRegistry
{

    /**
     * Maps each key to its FileSetHolder; Hashtable rejects null keys and values with
     * NullPointerException.
     */
    private Hashtable isets = new Hashtable();

    private boolean frozen = false;


    public final void register(String key, String type, ValueProvider settings )
    {
        if (this.frozen)
        {
            throw new IllegalStateException( "isets is final" );
        }
        else if (this.isets.containsKey( key ))
        {
            throw new IllegalArgumentException(  new StringBuilder(  ).append( "dup iset key, " ).append(  key  ).toString() );
        }

        this.isets.put(  key, new FileSetHolder(  type,  settings  ) );
    }


    public final void freeze(  )
    {

        if (this.frozen)
        {
            throw new IllegalStateException( "isets is final" );
        }

        this.frozen = true;
        // Roots are set only here, so settings fetched with getIset before freeze have no root
        // yet.
        Enumeration it = this.isets.elements(  );

        while (it.hasMoreElements(  ))
        {
            FileSetHolder holder = (FileSetHolder)it.nextElement(  );
            holder.settings.setRoot( holder.fileset );
        }
    }


    public final InstructionFilter getIset(String key)
    {

        FileSetHolder holder = (FileSetHolder)this.isets.get( key );
        if (null == holder)
        {
            throw new IllegalArgumentException(  new StringBuilder(  ).append( "no such iset, " ).append(  key  ).toString() );
        }
        else
        {
            return  holder.settings;
        }
    }
}
