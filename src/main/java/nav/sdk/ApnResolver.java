/*
 * Points the device's preferred APN, in the telephony carriers content provider, at an entry
 * chosen for the SDK before network connections are built. Both connection factories first pass
 * the host's "default_apn" attribute to updateDefaultApn. That method records the current
 * preferred id once and looks for a carriers row whose apn, user, password, port and proxy are all
 * blank. When no such row exists and CellInfoProvider reports code 1, it inserts one, then writes
 * the result as preferred. originalApnId, defaultApnId and hasFallbackApn carry this state to
 * destroy, which deletes an inserted row and restores the original preferred entry; destroy also
 * drops the context, so it must be the last call.
 */
package nav.sdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * The ApnResolver manipulates the APN settings in the telephony carriers database.
 */
public class ApnResolver {
    /**
     * Set from the first element of the "default_apn" attribute and cleared by destroy.
     */
    private MarkerObject defaultApn;

    /**
     * True only when the latest resolveApnId inserted a carriers row itself; destroy deletes that
     * row only in this case.
     */
    private boolean hasFallbackApn = false;

    /**
     * Preferred APN id seen before this class changed anything, or -1 until the first
     * updateDefaultApn; setPreferredApn also fills it if it is still -1.
     */
    private int originalApnId = -1;

    /**
     * Id chosen by the latest resolve, or -1; destroy restores anything only when both this and
     * originalApnId are not -1.
     */
    private int defaultApnId = -1;

    private final Uri carriersUri = Uri.parse("content://telephony/carriers");

    private final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

    private Context context = null;

    public ApnResolver(Context context) {
        this.context = context;
    }

    /**
     * Reset previous settings to original. If default APN is different than original and was created here, will also
     * delete default apn setting from APN lists
     */
    public void destroy() {
        if (originalApnId != -1 && defaultApnId != -1) {
            /* Delete the apn set up as default */
            if (hasFallbackApn && originalApnId != defaultApnId) {
                ContentResolver resolver = context.getContentResolver();
                // Deletes by _id only the row inserted by resolveApnId; rows that were already
                // present are left in place.
                resolver.delete(carriersUri, "_id = " + defaultApnId, null);
            }

            /* Restore the original preferred apn */
            setPreferredApn(originalApnId);
        }
        this.defaultApn = null;
        // Every other method uses the context, so any call after destroy throws
        // NullPointerException.
        context = null;
    }

    /**
     * Need to associate wireless connection with carriers APN settings.
     */
    public StreamConnection createConnection(HostInfo info) throws SecurityException, IOException {
        // The attribute must hold a MarkerObject array or be null; a null array or a null first
        // element leaves the APN settings untouched.
        updateDefaultApn((MarkerObject[]) info.getAttribute("default_apn"));
        String tlsMode = info.getProperty("TLSMODE");
        // A non-empty TLSMODE property selects the TLS socket; null or "" selects the plain
        // idle-timeout socket.
        if (tlsMode != null && !"".equals(tlsMode)) {
            return new TlsSocketFactory(info, context);
        }
        return new IdleTimeoutSocket(info, context);
    }

    public ResponseHeaders createNetworkConnection(HostInfo info) throws SecurityException, IOException {
        updateDefaultApn((MarkerObject[]) info.getAttribute("default_apn"));

        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] net_info = conn.getAllNetworkInfo();
        // Fail if no network is connected
        boolean network = false;
        if (net_info != null) {
            for (NetworkInfo i : net_info) {
                // OR-accumulates isConnected, so one connected network of any type is enough; a
                // null array leaves network false and the call throws.
                network |= i.isConnected();
            }
        }
        if (!network) throw new UnknownHostException("No network available");

        return new HttpConnection(info);
    }

    /**
     * Returns the id of a matching carriers row. Otherwise, only when CellInfoProvider reports
     * code 1, it inserts a new row and returns its id; a null cell state, another code, a failed
     * insert or a null query result give -1.
     */
    private int resolveApnId(MarkerObject newDefaultApn) {
        int id = -1;
        // Cleared on every resolve, so destroy only deletes a row inserted by the most recent one.
        hasFallbackApn = false;
        // Look through all apns to see if one of them matches our default APN.
        if ((id = findMatchingApnId(newDefaultApn)) == -1) {
            if (CellInfoProvider.getInstance(context).getCode() == 1) {
                // On GSM create the apn if it is missing.
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                Bounds bounds = CellInfoProvider.getInstance(context).getState();
                if (bounds == null) return -1;

                // mcc and mnc come from the Bounds left and top values; for left 310 and top 26
                // the row gets numeric "31026".
                String mcc = String.valueOf(bounds.getLeft());
                String mnc = String.valueOf(bounds.getTop());

                // The row name is the SIM operator name plus "_GPS"; apn, credentials, proxy and
                // port are stored as null, so a later findMatchingApnId can match this row.
                values.put("name", telephonyManager.getSimOperatorName() + "_GPS");
                values.put("apn", (String) null);
                values.put("mcc", mcc);
                values.put("mnc", mnc);
                values.put("numeric", mcc + mnc);
                values.put("user", (String) null);
                values.put("password", (String) null);
                values.put("proxy", (String) null);
                values.put("port", (String) null);

                // Any exception from the insert or the follow-up query is printed and swallowed,
                // leaving id at -1 unless it was already read.
                try {
                    Uri resultUri;
                    if ((resultUri = resolver.insert(carriersUri, values)) != null) {
                        Cursor matchedApnsCursor = resolver.query(resultUri, null, null, null, null);
                        if (matchedApnsCursor != null) {
                            int indexId = matchedApnsCursor.getColumnIndex("_id");
                            matchedApnsCursor.moveToFirst();
                            // The new row's _id is read back as a short; hasFallbackApn turns true
                            // only after that read succeeds.
                            id = matchedApnsCursor.getShort(indexId);
                            hasFallbackApn = true;
                            matchedApnsCursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return id;
    }

    /**
     * Returns -1 when the query gives no cursor or nothing matches. The cursor is always closed
     * once the lookup ends.
     */
    private int findMatchingApnId(MarkerObject newDefaultApn) {
        int id = -1;
        ContentResolver resolver = context.getContentResolver();

        // Get list of all apns
        Cursor matchedApnsCursor = resolver.query(carriersUri, null, null, null, null);
        if (matchedApnsCursor == null) return -1;
        try {
            // On an empty table the first getString throws CursorIndexOutOfBoundsException, which
            // is caught below and leaves the result at -1.
            matchedApnsCursor.moveToFirst();
            int apnColumnIndex = matchedApnsCursor.getColumnIndex("apn");
            // The locals compared against are all null, so a row matches only when its apn, user,
            // password, port and proxy are each null or empty.
            String apn = null;
            do {
                // A matching apn counts only if its user/password/port/proxy
                // settings match as well.
                String cursorApn = matchedApnsCursor.getString(apnColumnIndex);
                if (apn == null ? cursorApn == null || cursorApn.length() == 0 : apn.equals(cursorApn)) {
                    int pos = matchedApnsCursor.getPosition();
                    matchedApnsCursor.moveToPosition(pos);

                    String user = null;
                    String cursorUser = matchedApnsCursor.getString(matchedApnsCursor.getColumnIndex("user"));

                    String password = null;
                    String cursorPassword = matchedApnsCursor.getString(matchedApnsCursor.getColumnIndex("password"));

                    String port = null;
                    String cursorPort = matchedApnsCursor.getString(matchedApnsCursor.getColumnIndex("port"));

                    String proxy = null;
                    String cursorProxy = matchedApnsCursor.getString(matchedApnsCursor.getColumnIndex("proxy"));

                    boolean matchFound = ((user == null ? cursorUser == null || cursorUser.length() == 0 : user.equals(cursorUser)) &&
                                          (password == null ? cursorPassword == null || cursorPassword.length() == 0 : password
                                                  .equals(cursorPassword))
                                          && (port == null ? cursorPort == null || cursorPort.length() == 0 : port.equals(cursorPort)) && (proxy == null ? cursorProxy == null
                            || cursorProxy.length() == 0 : proxy.equals(cursorProxy)));

                    if (matchFound) {
                        // The first fully blank row wins; the loop stops there and the finally
                        // block closes the cursor.
                        id = matchedApnsCursor.getShort(matchedApnsCursor.getColumnIndex("_id"));
                        break;
                    }
                }
            } while (matchedApnsCursor.moveToNext());
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            matchedApnsCursor.close();
        }
        return id;
    }

    /**
     * Reads _id of the first row from the preferapn URI; returns -1 for a null cursor and also for
     * an empty one, where getShort throws and is caught.
     */
    private int getPreferredApnId() {
        Short id = -1;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(preferApnUri, null, null, null, null);
        if (cursor == null) return id;

        cursor.moveToFirst();
        try {
            id = cursor.getShort(cursor.getColumnIndex("_id"));
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        cursor.close();
        return id;
    }

    /**
     * -1 and the current preferred id cause no write. Otherwise the first previous preferred id is
     * kept in originalApnId for destroy. Update failures are printed and ignored.
     */
    private void setPreferredApn(int newApnId) {
        if (newApnId == -1) return;
        int existingId = getPreferredApnId();
        if (existingId == newApnId) return;

        if (originalApnId == -1) originalApnId = existingId;

        ContentValues value = new ContentValues();
        // Writing apn_id to the preferapn URI is what switches the preferred entry.
        value.put("apn_id", Integer.valueOf(newApnId));
        ContentResolver resolver = context.getContentResolver();
        try {
            resolver.update(preferApnUri, value, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDefaultApn(MarkerObject defaultApns[]) {
        // An empty array would throw ArrayIndexOutOfBoundsException here; a null array or null
        // first element returns with no change.
        if (defaultApns == null || defaultApns[0] == null) return;
        // Only on the first call is the current preferred id captured, as both ids, so later calls
        // keep the true original.
        if (originalApnId == -1 && defaultApnId == -1) {
            originalApnId = getPreferredApnId();
            defaultApnId = originalApnId;
        }
        defaultApn = defaultApns[0];
        Log.i("ConnectionHandler.java", "defaultAPN is " + (String) null);

        /*
         * See if a config for the given APN exists. If it does not exists create it and
         * set the preferredAPN as this one.
         */
        defaultApnId = resolveApnId(defaultApn);

        setPreferredApn(defaultApnId);
    }
}
