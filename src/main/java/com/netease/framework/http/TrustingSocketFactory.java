/*
 * Supplies TLS sockets to the Apache HTTP client through one shared instance created on first use.
 * The constructor builds a TLS context whose single trust manager comes from a JKS store file when
 * that loads, and from the platform default otherwise, and it turns on strict hostname checking.
 * Sockets come from that context's factory; layered sockets are also offered HTTP/2 and HTTP/1.1
 * through OkHttp's platform TLS extensions.
 */
package com.netease.framework.http;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Protocol;
import okhttp3.internal.platform.Platform;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;

public class TrustingSocketFactory extends SSLSocketFactory {

    /**
     * Created by getInstance on first use; it stays null while construction throws, so each later
     * call tries again.
     */
    static TrustingSocketFactory instance = null;
    private javax.net.ssl.SSLSocketFactory delegate;
    
    public TrustingSocketFactory() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        // The parent gets a null key store; the sockets actually handed out come from delegate
        // below.
        super((KeyStore)null);

        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{createTrustManager()}, null);
            // If any step in this block throws, the error is only printed and delegate is left
            // unset.
            delegate = context.getSocketFactory();
            // Strict checking applies the hostname rules to wildcard certificates too, so a
            // wildcard matches only one label.
            this.setHostnameVerifier(new StrictHostnameVerifier());
        } catch (Exception e) {
            e.printStackTrace();
        }  
    }
  
    public static SocketFactory getInstance() {
        if (instance == null) {
            try {
                instance = new TrustingSocketFactory();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
        }

        // Returns null when construction failed with one of the checked exceptions caught above.
        return instance;
    }

    private X509TrustManager createTrustManager() {
        X509TrustManager trustManager = null;
        try {
            KeyStore trustStore = KeyStore.getInstance("JKS");
    
            // Loads a store file from a relative path; any failure here, including a missing file,
            // is swallowed and leads to the fallback below.
            trustStore.load(new FileInputStream("trustedCerts"), "passphrase".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
        
            tmf.init(trustStore);

            // Takes the first X509 manager the factory returns.
            for (TrustManager mgr : tmf.getTrustManagers()) {
                if (mgr instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) mgr;
                    break;
                }
            }
        }
        catch (Exception e) {
        }
        
        // fall back to the system default trust manager
        if (trustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null key store makes the factory use the system's default trusted
                // certificates.
                factory.init((KeyStore) null);
                for (TrustManager mgr : factory.getTrustManagers()) {
                    if (mgr instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) mgr;
                        break;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return trustManager;
    }
    
    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }
  
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sock = (SSLSocket)delegate.createSocket(socket, host, port, autoClose);
        try {
            List<Protocol> protocols = new ArrayList<Protocol>();
            // List order sets preference: HTTP/2 is advertised first, then HTTP/1.1.
            protocols.add(Protocol.HTTP_2);
            protocols.add(Protocol.HTTP_1_1);
            Platform.get().configureTlsExtensions(sock, host, protocols);
        }
        catch (Exception e) {
            // A failure to set the extensions is only printed, and the socket is still returned
            // without them.
            e.printStackTrace();
        }
        
        return sock;
    }
    
}
