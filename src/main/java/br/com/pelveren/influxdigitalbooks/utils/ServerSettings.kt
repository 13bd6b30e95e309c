package br.com.pelveren.influxdigitalbooks.utils

import java.net.URI

/**
 * Where the app finds its servers. By default the hosts written in the code; a run that sets the
 * system property "server.<host>" (for example server.service.example=http://127.0.0.1:8080)
 * sends that host's requests there, and "internetcheck.host"/"internetcheck.port" move the
 * connectivity check.
 */
object ServerSettings {

    @JvmStatic
    fun resolve(url: String): String {
        val host = URI(url).host ?: return url
        val base = System.getProperty("server.$host") ?: return url
        return base.trimEnd('/') + url.substringAfter(host)
    }

    val internetCheckHost: String
        get() = System.getProperty("internetcheck.host", "8.8.8.8")

    val internetCheckPort: Int
        get() = Integer.getInteger("internetcheck.port", 53)
}
