/*
 * X.509 trust manager that wraps the platform's default trust manager and adds a host-name check
 * for servers. Client checks and the accepted issuers are passed through unchanged. A server chain
 * must first pass the default check, and then the leaf certificate's first CN must equal the
 * TLS_SERVER_CN property from the supplied host settings.
 */
package nav.sdk;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class HostnameTrustManager implements X509TrustManager {
    private HostInfo settings;
    private X509TrustManager defaultTrust;

    HostnameTrustManager(HostInfo settings) throws SecurityException {
        super();
        this.settings = settings;
        defaultTrust = createDefaultTrustManager();
    }

    /**
     * Initialising the default-algorithm factory with a null KeyStore makes it use the platform's
     * default trust store; its checked errors are rethrown as SecurityException with a short
     * prefix.
     */
    private static X509TrustManager createDefaultTrustManager() throws SecurityException {
        TrustManagerFactory tmf;
        try {
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
        } catch (KeyStoreException strictTrustManagerError) {
            throw new SecurityException("KSE: " + strictTrustManagerError);
        } catch (NoSuchAlgorithmException strictTrustManagerError) {
            throw new SecurityException("NSAE: " + strictTrustManagerError);
        }

        TrustManager[] tms = tmf.getTrustManagers();
        // Exactly one X509TrustManager is accepted; zero managers, several managers or a non-X.509
        // manager all raise SecurityException.
        if (tms.length != 1 || !(tms[0] instanceof X509TrustManager)) {
            throw new SecurityException("more than one trust manager");
        } else {
            return (X509TrustManager) tms[0];
        }
    }

    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrust.getAcceptedIssuers();
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrust.checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The standard chain validation runs first, so a chain it rejects throws before the CN
        // comparison is reached.
        defaultTrust.checkServerTrusted(chain, authType);

        // By convention the first entry of the chain is the server's own certificate.
        X509Certificate cert = chain[0];

        // Get subject
        LinkedList cnList = new LinkedList();
        String subject = cert.getSubjectX500Principal().toString();

        // The principal string is split on commas, and for each piece the text after "CN=" is kept
        // in order; for example, "CN=host, O=Org" yields just "host".
        StringTokenizer st = new StringTokenizer(subject, ",");
        while (st.hasMoreTokens()) {
            String pair = st.nextToken();
            int pos = pair.indexOf("CN=");
            if (pos >= 0) {
                cnList.add(pair.substring(pos + "CN=".length()));
            }
        }

        String cns[] = null;
        if (!cnList.isEmpty()) {
            cns = new String[cnList.size()];
            cnList.toArray(cns);
        }

        // Verify the first CN against the configured server CN
        String hostname = settings.getProperty("TLS_SERVER_CN");
        // The check fails when the setting is missing or empty, when no CN was found, or when the
        // first CN differs under exact, case-sensitive string equality.
        if (hostname == null || "".equals(hostname) || cns == null || cns.length <= 0 || !hostname.equals(cns[0])) {
            throw new CertificateException("NBI - server CN check failed");
        }
    }
}
