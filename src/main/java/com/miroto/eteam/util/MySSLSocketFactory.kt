/*
 * Wraps another SSLSocketFactory and passes cipher-suite queries straight through. For every
 * socket it creates, it limits the enabled protocols to TLSv1.2. Each createSocket overload calls
 * the wrapped factory with the same arguments and then restricts the result, so handshakes on
 * these sockets can negotiate only that version.
 */
package com.miroto.eteam.util

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class MySSLSocketFactory constructor(var sslSocketFactory: SSLSocketFactory) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> {
        return sslSocketFactory.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return sslSocketFactory.supportedCipherSuites
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket {
        // The cast throws ClassCastException if the wrapped factory returns a socket that is not
        // an SSLSocket. The protocols are set before the first read or write starts the handshake,
        // so the limit applies to it.
        return (sslSocketFactory.createSocket(host, port) as SSLSocket).apply {
            this.setEnabledProtocols(arrayOf("TLSv1.2"))
        }
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket {
        return (sslSocketFactory.createSocket(host, port) as SSLSocket).apply {
            this.setEnabledProtocols(arrayOf("TLSv1.2"))
        }
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return (sslSocketFactory.createSocket(address, port, localAddress, localPort) as SSLSocket).apply {
            this.setEnabledProtocols(arrayOf("TLSv1.2"))
        }
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return (sslSocketFactory.createSocket(host, port, localHost, localPort) as SSLSocket).apply {
            this.setEnabledProtocols(arrayOf("TLSv1.2"))
        }
    }

    @Throws(IOException::class)
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        // Layers TLS over an already connected socket; with autoClose true, closing the returned
        // socket also closes s.
        return (sslSocketFactory.createSocket(s, host, port, autoClose) as SSLSocket).apply {
            this.setEnabledProtocols(arrayOf("TLSv1.2"))
        }
    }

}
