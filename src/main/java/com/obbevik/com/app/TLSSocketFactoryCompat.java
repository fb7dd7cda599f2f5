/*
 * An SSLSocketFactory wrapper that builds a TLS SSLContext and hands each socket creation to that
 * context's factory. It then changes the enabled protocols of each resulting SSL socket so that
 * TLSv1.1 and TLSv1.2 are switched on. The no-argument constructor uses the installed default key
 * managers, trust managers and random source, while the other uses trust managers supplied by the
 * caller. Cipher-suite queries pass straight through unchanged.
 */
package com.obbevik.com.app;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TLSSocketFactoryCompat extends SSLSocketFactory {

    /**
     * Set by either constructor, and every creation and cipher call goes through it. Because it is
     * public and non-final, callers can replace it.
     */
    public SSLSocketFactory internalSSLSocketFactory;

    public TLSSocketFactoryCompat() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments make SSLContext fall back to the installed default key managers, trust
        // managers and SecureRandom.
        context.init(null, null, null);
        internalSSLSocketFactory = context.getSocketFactory();
    }

    public TLSSocketFactoryCompat(TrustManager[] trustManager) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Key managers stay default, while trust decisions come from the given array.
        context.init(null, trustManager, new SecureRandom());
        internalSSLSocketFactory = context.getSocketFactory();
    }

    public String[] getDefaultCipherSuites() {
        return internalSSLSocketFactory.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return internalSSLSocketFactory.getSupportedCipherSuites();
    }

    public Socket createSocket() throws IOException {
        // Every overload wraps its result in the same way, so each SSL socket from this factory
        // gets the protocol adjustment before its handshake.
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket());
    }

    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the existing socket s; autoClose decides whether closing the new socket
        // also closes s.
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(s, host, port, autoClose));
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port, localHost, localPort));
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port, localAddress, localPort));
    }

    // Keeps the socket's TLS protocols and makes sure TLSv1.1 and TLSv1.2 are enabled
    private Socket enableTLSOnSocket(Socket socket) {
        // A null socket or a non-SSL socket is returned unchanged.
        if (socket != null && (socket instanceof SSLSocket)) {
            ArrayList<String> protocols = new ArrayList<String>();
            SSLSocket SSLsocket = (SSLSocket) socket;
            for (String protocol : SSLsocket.getEnabledProtocols()) {
                // Keeps only names containing "TLS" in any case, so SSL-named entries are dropped.
                // For example, enabled {SSLv3, TLSv1} becomes {TLSv1, TLSv1.1, TLSv1.2}.
                if (protocol.toUpperCase().contains("TLS")) {
                    protocols.add(protocol);
                }
            }
            // These contains checks stop a name from being added twice when the socket already had
            // it enabled.
            if (!protocols.contains("TLSv1.1")) {
                protocols.add("TLSv1.1");
            }
            if (!protocols.contains("TLSv1.2")) {
                protocols.add("TLSv1.2");
            }

            // If the socket does not support a name in the list, setEnabledProtocols throws
            // IllegalArgumentException, and this method does not catch it.
            SSLsocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
        }
        return socket;
    }
}
