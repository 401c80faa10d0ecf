// Part of the stand-in for the content and sign-in server the app's URLs name (see FakeServer): the
// key manager of its TLS side, so that one local server can answer for every host name the app uses.
package com.my.tv.testserver;

import java.lang.reflect.Method;
import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.StandardConstants;
import javax.net.ssl.X509ExtendedKeyManager;
import okhttp3.tls.HeldCertificate;

/**
 * Gives, in each TLS handshake, a leaf certificate for the host the client named via SNI, made on
 * first use and signed by the given root.
 */
final class SniKeyManager extends X509ExtendedKeyManager {

    private final HeldCertificate root;
    private final Map<String, HeldCertificate> leaves = new ConcurrentHashMap<>();

    SniKeyManager(HeldCertificate root) {
        this.root = root;
    }

    /** The host named via SNI ("localhost" when none was), if the root's key type is the one asked for. */
    private String aliasFor(String keyType, SSLSession handshake) {
        if (!root.keyPair().getPublic().getAlgorithm().equals(keyType)) {
            return null;
        }
        String host = null;
        try {
            if (handshake instanceof ExtendedSSLSession) {
                for (var name : ((ExtendedSSLSession) handshake).getRequestedServerNames()) {
                    if (name.getType() == StandardConstants.SNI_HOST_NAME) {
                        host = new SNIHostName(name.getEncoded()).getAsciiName();
                    }
                }
            }
        } catch (UnsupportedOperationException olderSession) {
            host = conscryptServerName(handshake);
        }
        return host == null ? "localhost" : host.toLowerCase(Locale.ROOT);
    }

    /**
     * Under Robolectric, Conscrypt hands out its Java 7 session class, which lacks
     * getRequestedServerNames() and names the SNI host through its own getRequestedServerName().
     */
    private static String conscryptServerName(SSLSession handshake) {
        try {
            Method method = handshake.getClass().getMethod("getRequestedServerName");
            method.setAccessible(true); // a public method of a package-private class
            return (String) method.invoke(handshake);
        } catch (ReflectiveOperationException | RuntimeException notConscrypt) {
            return null;
        }
    }

    private HeldCertificate leaf(String host) {
        return leaves.computeIfAbsent(host, h -> new HeldCertificate.Builder()
                .signedBy(root).commonName(h).addSubjectAlternativeName(h).build());
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return socket instanceof SSLSocket ? aliasFor(keyType, ((SSLSocket) socket).getHandshakeSession()) : null;
    }

    @Override
    public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
        return aliasFor(keyType, engine.getHandshakeSession());
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        return new X509Certificate[] {leaf(alias).certificate(), root.certificate()};
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        return leaf(alias).keyPair().getPrivate();
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return null;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return null;
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        return null;
    }
}
