/*
 * Stores a device GUID and an mdn string in the private "nbisdk" shared preferences, reached
 * through the AppRuntime's context. The GUID is saved as its length under guid_len plus one int
 * per byte under guid0, guid1 and so on. loadGuid rebuilds the array only when hasGuid sees a
 * positive length.
 */
package nav.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore2 {
	private AppRuntime contextProvider;

	public PreferenceStore2(AppRuntime contextProvider) {
		this.contextProvider = contextProvider;
	}

	private SharedPreferences getSharedPreferences() {
		Context context = contextProvider.getContext();
		return context.getSharedPreferences("nbisdk", Context.MODE_PRIVATE);
	}

	public final void saveGuid(byte[] guid) {		
		SharedPreferences prefs = getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();			
		// Saving a zero-length array writes a length of 0, after which hasGuid reports no GUID and
		// loadGuid returns null.
		editor.putInt("guid_len", guid.length);
		for( int i=0;i<guid.length;++i ){
			// Each byte is widened to a signed int, so the byte 0xF0 is stored as -16.
			editor.putInt("guid"+String.valueOf(i), guid[i]);
		}
		editor.commit();
	}

	public final byte[] loadGuid() {
		if (hasGuid()) {
			SharedPreferences prefs = getSharedPreferences();			
			int length = prefs.getInt("guid_len", 0);
			byte[] guid = new byte[length];			
			for( int i=0;i<length;++i ){
				// The mask and cast restore the original byte: -16 & 0xFF is 240, which casts back
				// to the byte -16.
				guid[i] = (byte)(prefs.getInt("guid"+String.valueOf(i), 0) & 0xFF);				
			}
			return guid;
		}
		return null;
	}

	public final boolean hasGuid() {	
		SharedPreferences prefs = getSharedPreferences();			
		int length = prefs.getInt("guid_len", 0);
		if( length>0 ){
			return true;
		}
		return false;
	}
		
	public final void saveMdn(String val) {
		SharedPreferences prefs = getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();			
		editor.putString("mdn", val);		
		editor.commit();
	}

	public final String loadMdn() {
		SharedPreferences prefs = getSharedPreferences();			
		// A missing entry reads as a zero-length string, so hasMdn returns false for it.
		return prefs.getString("mdn", "");
	}

	public boolean hasMdn() {
		String s = loadMdn();
		if (s.length() > 0) {
			return true;
		} else {
			return false;
		}
	}
}
