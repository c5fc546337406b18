package nav.sdk;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager for HTTPS that checks certificates against the platform's default trust store.
 */
final class TrustAllManager implements X509TrustManager {

    /**
     * Looks up the platform's default X509 trust manager.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        // Looked up on every check. A null KeyStore makes the factory use the platform default
        // store.
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            TrustManager[] managers = factory.getTrustManagers();
            // The first X509TrustManager returned is the one used.
            for (int i = 0; i < managers.length; i++) {
                if (managers[i] instanceof X509TrustManager) {
                    return (X509TrustManager) managers[i];
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        } catch (KeyStoreException e) {
            throw new CertificateException(e);
        }
        // With no X509 manager available, verification fails with an exception rather than
        // accepting the chain.
        throw new CertificateException("No default X509TrustManager available");
    }

    /**
     * Checks the client chain against the default trust store.
     *
     * @param cert
     * @param authType
     */
    @Override
    public void checkClientTrusted(X509Certificate[] cert, String authType)
            throws CertificateException {
        // Any exception from the platform manager propagates and rejects the chain.
        platformTrustManager().checkClientTrusted(cert, authType);
    }

    /**
     * Checks the server chain against the default trust store.
     *
     * @param cert
     * @param authType
     */
    @Override
    public void checkServerTrusted(X509Certificate[] cert, String authType)
            throws CertificateException {
        platformTrustManager().checkServerTrusted(cert, authType);
    }

    /**
     * Only return null.
     *
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
