/*
 * Builds a TLS socket factory that trusts only the one certificate it is given, and embeds one
 * such certificate as a constant. The PEM text is parsed as X.509, placed alone in an in-memory
 * key store, and that store becomes the trust source of a new TLS context, so server chains that
 * do not lead to this certificate are rejected by sockets from the factory.
 */
package com.zero.ta.common.http;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpsConfigUtil {

    /**
     * PEM-encoded X.509 certificate text in the form getSSLSocketFactory expects.
     */
    public static final String CONFIG_TAN_CERTIFICATE = "-----BEGIN CERTIFICATE-----\n" +
            "MIIDqTCCApGgAwIBAgIJAJ0NJH7zEvQVMA0GCSqGSIb3DQEBCwUAMGoxCzAJBgNV\n" +
            "BAYTAklSMQ8wDQYDVQQIDAZEdWJsaW4xDzANBgNVBAcMBkR1YmxpbjESMBAGA1UE\n" +
            "CgwJbW9iYWR2ZW50MQswCQYDVQQLDAJNSTEYMBYGA1UEAwwPKi5tb2JhZHZlbnQu\n" +
            "Y29tMCAXDTE3MDkyOTAzMDIwMloYDzIxMTcwOTA1MDMwMjAyWjBqMQswCQYDVQQG\n" +
            "EwJJUjEPMA0GA1UECAwGRHVibGluMQ8wDQYDVQQHDAZEdWJsaW4xEjAQBgNVBAoM\n" +
            "CW1vYmFkdmVudDELMAkGA1UECwwCTUkxGDAWBgNVBAMMDyoubW9iYWR2ZW50LmNv\n" +
            "bTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAORRW0xU1ORADBfFxVn4\n" +
            "FlkUQrmqhYHlteE913+V1qEJHXNOlPlQ58JRhBxN+srm+/RcL8wV0IL00L3nGwix\n" +
            "L6QHN06sUNaS5VeBap7v9TPXfXcdsI6ZdiCl0StCg2HJ6GFT2+wtYulanKXn1F2L\n" +
            "zLMoz0CNFjDhRpXNRrQJb0rP5/YrosXNVBKGbtvjhuTNN4/BkhYnlJlBSC/XCH4x\n" +
            "txHSSta91+1pPasbAyOFN99cN5Q0R4jRdK1//lU9Q7DXbmHLT1l4xoHE+bhXhPge\n" +
            "7BhgIM7WDLqg2LcMuvy1MIYUVxavIF0yQJwgCV+URmnMOpP2CtSAghrUn+2iuJ23\n" +
            "cUMCAwEAAaNQME4wHQYDVR0OBBYEFBezBDUYJb9S9WqQNAQnPN7YxUv+MB8GA1Ud\n" +
            "IwQYMBaAFBezBDUYJb9S9WqQNAQnPN7YxUv+MAwGA1UdEwQFMAMBAf8wDQYJKoZI\n" +
            "hvcNAQELBQADggEBAEsUHUkpt8r0rIv61Uoqgax93AtpctGdZOtGLC9gOxmCB57Z\n" +
            "HCq7CCwiQvgUm2yJ9bI+yYm4QLXyY6CVU6TBxgnczKEn6N50X46t/sN99HHDyjDP\n" +
            "GGkSUvYVxcltykrIXplVl20MkdScP+1zE+xbAYvP/0/SfnEkb2baOZ3pEQX70Z0u\n" +
            "Kntk/GzMIW2TuEZM8Uh/f65djzo6xuGls9EEchEbxThcqHTSK20szv73+vXvchVs\n" +
            "2c2VPHM0BZKIChLBcI15aBo6HnR0I0CFdq/pT2fllVspY5TD/evHKX+0HR9e29dN\n" +
            "wF879UmmL0kAyObWEiHn98+wIlW29/T0eGaBtB4=\n" +
            "-----END CERTIFICATE-----";


    /**
     * Returns null for a null or empty certificate and for any of the caught checked failures, so
     * callers must handle a null factory.
     */
    public static SSLSocketFactory getSSLSocketFactory(String certificate) {
        if (TextUtils.isEmpty(certificate)) {
            return null;
        }
        InputStream certificateInputStream = null;
        try {
            // The PEM text is ASCII, so the platform default charset yields the same bytes.
            certificateInputStream = new ByteArrayInputStream(certificate.getBytes());

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Reads one certificate from the stream; malformed text throws CertificateException
            // and the method returns null.
            Certificate ca = cf.generateCertificate(certificateInputStream);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store; an unloaded KeyStore rejects
            // setCertificateEntry with KeyStoreException.
            keyStore.load(null, null);
            // The store holds just this one entry under alias "cert", so it is the only trust
            // anchor.
            keyStore.setCertificateEntry("cert", ca);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust managers built from this store replace the system default trust for the
            // context.
            tmf.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; null randomness selects the
            // default source.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayInputStream does nothing, but the finally block runs on every
            // path.
            try {
                if (certificateInputStream != null) {
                    certificateInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
