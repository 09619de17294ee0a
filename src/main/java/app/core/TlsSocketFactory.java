/*
 * Wraps the default TLS socket factory and limits every socket it creates to TLSv1.1 and TLSv1.2.
 * Each createSocket overload delegates, then passes the result through enableTls, while the cipher
 * suite queries go straight to the delegate. VolleyManager hands it to HurlStack for HTTPS
 * connections.
 */
package app.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        final SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments select the platform default key managers, trust managers and random
        // source.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    private Socket enableTls(Socket socket) {

        // Sockets that are not SSLSockets, and null, pass through unchanged.
        if (socket != null && (socket instanceof SSLSocket)) {
            final SSLSocket sslSocket = (SSLSocket) socket;
            final String[] tlsProtocols = {"TLSv1.1", "TLSv1.2"};

            // This replaces the enabled list, so TLSv1 and TLSv1.3 are off. A platform that does
            // not support one of the listed versions throws IllegalArgumentException here.
            sslSocket.setEnabledProtocols(tlsProtocols);
        }

        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTls(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localhost,
                               int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port,
                localhost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress host, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localAddress,
                localPort));
    }

    /**
     * Layers TLS over the already connected socket s; with autoClose, closing the result also
     * closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
