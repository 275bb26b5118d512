// Stand-in for the ad SDK's TLS socket factory: the app's Tls12SocketFactory over the default one.
package jp.tjkapp.adfurikunsdk.moviereward

import com.drarivex.android.Tls12SocketFactory
import javax.net.ssl.SSLContext

class GlossomAdsTLSSocketFactory : Tls12SocketFactory(SSLContext.getDefault().socketFactory)
