/*
 * Implements X509TrustManager by handing every check to the platform's default X509 trust manager,
 * so certificate chains are accepted or rejected exactly as the default would.
 */
package com.miroto.eteam.webrtcmodule;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllCerts implements X509TrustManager {
    // Delegates to the platform's default trust store
    private final X509TrustManager delegate = defaultTrustManager();

    /**
     * Initialising the factory with a null KeyStore loads the system default store, and the first
     * X509TrustManager it offers is used. Any failure becomes IllegalStateException, which
     * propagates from the field initialiser and so from the constructor.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted (X509Certificate[]chain , String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted (X509Certificate[]chain , String authType) throws CertificateException {
        // A chain the default rejects throws CertificateException to the caller.
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers(){
        return delegate.getAcceptedIssuers();
    }
}
