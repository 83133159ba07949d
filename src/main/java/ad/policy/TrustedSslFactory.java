/*
 * Builds TLS socket factories that trust only a CA certificate bundled in the app's assets. A
 * lazily created singleton loads that DER certificate once into an empty in-memory key store under
 * the alias "ca". createSocketFactory turns the store into trust managers for a fresh TLS context
 * on each call. If loading fails, the store stays null and every later factory request throws.
 */
package ad.policy;

import android.content.Context;

import com.ps.theme.pro.App;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class TrustedSslFactory {
    private static TrustedSslFactory instance;
    private KeyStore keyStore;

    public static TrustedSslFactory getInstance() {
        if (instance == null) {
            // Uses the application singleton's context, so the certificate is read from the app's
            // own assets on first use only.
            instance = new TrustedSslFactory(App.getInstance());
        }

        return instance;
    }

    private TrustedSslFactory(Context context) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream certStream = new BufferedInputStream(context.getAssets().open("ca.crt.der"));
            Certificate certificate;
            try {
                certificate = certificateFactory.generateCertificate(certStream);
            } finally {
                certStream.close();
            }
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null initializes an empty store, which is required before any entry can
            // be added.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);
        } catch (Exception e) {
            e.printStackTrace();
            // Leaving the store null makes the failure visible later, when createSocketFactory is
            // called.
            keyStore = null;
        }
    }

    public final SSLSocketFactory createSocketFactory() throws
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        if (keyStore == null) {
            throw new RuntimeException("No KeyStore");
        }

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // A null key manager means no client certificate is offered; only server trust is
        // customized.
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
}
