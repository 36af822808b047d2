/*
 * Wraps the socket factory of a default TLS SSLContext and passes every new socket through tls().
 * tls() narrows the enabled protocols to TLSv1.2 and TLSv1.3, chosen from those the socket
 * supports. Cipher suites come from the delegate unchanged. Every createSocket overload must go
 * through tls(); one that did not would hand out sockets with the platform's default protocols.
 */
package com.tnkfactory.ad.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** The platform's socket factory with TLS 1.2 (and 1.3 where there is) switched on for each socket. */
public class TlsSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    public TlsSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // The nulls mean the platform's default key managers, trust managers and random
            // source.
            context.init(null, null, null);
            delegate = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // A missing TLS provider is turned into an unchecked error, so construction fails at
            // once.
            throw new IllegalStateException(e);
        }
    }

    private Socket tls(Socket socket) {
        // Sockets that are not SSLSockets pass through unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            java.util.List<String> wanted = new java.util.ArrayList<>();
            for (String p : ssl.getSupportedProtocols()) {
                if (p.equals("TLSv1.2") || p.equals("TLSv1.3")) wanted.add(p);
            }
            // If the socket supports neither version, its enabled protocols stay as they were; an
            // empty list would stop any handshake. For example, a socket that supports TLSv1,
            // TLSv1.1 and TLSv1.2 ends up with TLSv1.2 only.
            if (!wanted.isEmpty()) ssl.setEnabledProtocols(wanted.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The layered form wraps an already connected socket s for host:port.
        return tls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return tls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return tls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return tls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return tls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
