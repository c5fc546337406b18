/*
 * Builds string keys by joining a name and a list of parameters with '\0'. The name and list come
 * either from stored fields or from a DataNode's name and attribute names. Both paths pass the
 * parameter list to MemoryCache.submitEviction before joining.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Vector;

final class RequestKey
{
	protected long timestamp;
	
	protected String name;
	
	protected Vector params;
	
	RequestKey(long _timestamp, String _name, Vector vector) {
		timestamp = _timestamp;
		name = _name;
		params = vector;
		MemoryCache.submitEviction(params);
	}
	
	protected final String  typeName(  )
    {
        return buildKey( this.name, this.params );
    }
	
	protected static String  keyOf( DataNode node )
    {
    	String name = node.getName();
    	Enumeration enu = node.getAttributeNames();
    	Vector vector = new Vector();
    	while (enu.hasMoreElements()) {
    		vector.addElement(enu.nextElement());
    	}
    	MemoryCache.submitEviction(vector);
    	// Only attribute names are used, not their values, so nodes that differ only in values get
    	// equal keys.
    	return buildKey(name, vector);
    }
    
    
	/**
	 * Joins the name and the parameters, separated by '\0'.
	 */
	private static String buildKey(String name2, Vector params2) {
		// Example: name "tile" with params ["x", "y"] gives "tile\0x\0y"; with no params the
		// result is "tile\0".
		StringBuffer sb = new StringBuffer();
    	sb.append(name2);
    	sb.append('\0');
    	Enumeration enu = params2.elements();
    	while (enu.hasMoreElements()) {
    		// Each element is cast to String, so a non-String parameter throws ClassCastException.
    		sb.append((String) enu.nextElement());
    		if (enu.hasMoreElements()) {
    			sb.append('\0');
    		}
    	}
    	return sb.toString();
	}
}
