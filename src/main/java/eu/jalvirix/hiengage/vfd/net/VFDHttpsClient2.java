package eu.jalvirix.hiengage.vfd.net;

import android.content.Context;
import android.support.annotation.RawRes;

import eu.jalvirix.hiengage.vfd.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class VFDHttpsClient2 {
    final static String DEFAULT_PASS="<KEYSTORE_PASSWORD>";
    @RawRes
    final static int DEFAULT_SERVER_CERT=R.raw.vfdbskstore1;
    private static KeyStore keyStore=null;
    public static SSLSocketFactory getJavaxSocketFactory(Context cntx, KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {

        TrustManagerFactory tmf = TrustManagerFactory .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);


        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);


        SSLSocketFactory sslFactory = ctx.getSocketFactory();
        return  sslFactory;
    }

    /**
     * Loads a BKS key store from the given InputStream.
     * @param trustStoreIs
     * @param trustStorePassword
     * @return
     * @throws KeyStoreException
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public static KeyStore loadKeystore(InputStream trustStoreIs, char[] trustStorePassword) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance("BKS");
        keyStore.load(trustStoreIs, trustStorePassword);
        return keyStore;
    }


        /**
         *
         * @param cntx context required for extracting certificates from raw folder.
         * @param urlString url to open.
         * @return ready {@link HttpsURLConnection}.
         * @throws CertificateException from {@link KeyStore#load(InputStream, char[])}
         * @throws NoSuchAlgorithmException from {@link VFDHttpsClient2#loadKeystore(InputStream, char[])}
         * @throws KeyStoreException from {@link VFDHttpsClient2#getJavaxSocketFactory(Context, KeyStore)}
         * @throws IOException from {@link VFDHttpsClient2#loadKeystore(InputStream, char[])}
         * @throws KeyManagementException from  {@link VFDHttpsClient2#getJavaxSocketFactory(Context, KeyStore)}
         */
    public static HttpsURLConnection getHttpsURLConnection( Context cntx, String urlString) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException {
        return  getHttpsURLConnection( cntx, urlString, DEFAULT_SERVER_CERT, DEFAULT_PASS);
    }

    /**
     *
     * @param cntx context required for extracting certificates from raw folder.
     * @param urlString url to open.
     * @param keyStoreId raw resource id of the key store; only used the first time, the loaded key store is cached.
     * @param keyStorePassword certificate password.
     * @return ready {@link HttpsURLConnection}.
     * @throws CertificateException from {@link KeyStore#load(InputStream, char[])}
     * @throws NoSuchAlgorithmException from {@link VFDHttpsClient2#loadKeystore(InputStream, char[])}
     * @throws KeyStoreException from {@link VFDHttpsClient2#getJavaxSocketFactory(Context, KeyStore)}
     * @throws IOException from {@link VFDHttpsClient2#loadKeystore(InputStream, char[])}
     * @throws KeyManagementException from  {@link VFDHttpsClient2#getJavaxSocketFactory(Context, KeyStore)}
     */
    public  static HttpsURLConnection getHttpsURLConnection( Context cntx, String urlString,@RawRes int keyStoreId, String keyStorePassword) throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        if(keyStore==null) {
            InputStream trustStoreIs = cntx.getResources().openRawResource(keyStoreId);
            keyStore = loadKeystore(trustStoreIs, keyStorePassword.toCharArray());
            trustStoreIs.close();
        }
        SSLSocketFactory sslSocketFactory = getJavaxSocketFactory(cntx, keyStore);

        URL url = new URL(urlString);
        HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
        conn.setSSLSocketFactory(sslSocketFactory);

        return conn;
    }



}
