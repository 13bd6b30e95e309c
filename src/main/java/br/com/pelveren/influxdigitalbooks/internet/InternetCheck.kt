/*
 * Checks connectivity by opening a TCP connection to the host and port from ServerSettings on a
 * background thread, then hands the result to the Consumer on the main thread. Both constructors
 * start the task themselves, so creating an instance is enough to run one check. The identifier,
 * or its default, is passed back unchanged with the result.
 */
package br.com.pelveren.influxdigitalbooks.internet

import android.os.AsyncTask
import br.com.pelveren.influxdigitalbooks.utils.ServerSettings

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress

class InternetCheck : AsyncTask<Void, Void, Boolean> {
    private var identifier: String = "without identifier"
    private val consumer: Consumer

    constructor(consumer: Consumer) : super() {
        this.consumer = consumer
        // execute() runs only after consumer is assigned, so onPostExecute always has a consumer
        // to call.
        execute()
    }

    constructor(
        consumer: Consumer,
        identifier: String
    ) : super() {
        this.identifier = identifier
        this.consumer = consumer
        execute()
    }

    interface Consumer {
        fun accept(internet: Boolean, identifier: String)
    }

    override fun doInBackground(vararg voids: Void): Boolean {
        return try {
            val sock = Socket()
            val sockaddr: SocketAddress = InetSocketAddress(ServerSettings.internetCheckHost, ServerSettings.internetCheckPort)
            // Waits at most 1500 ms; a timeout or a refused connection throws IOException and
            // yields false.
            sock.connect(sockaddr, 1500)
            sock.close()
            true
        } catch (e: IOException) {
            false
        } // Either timeout or unreachable.
    }

    override fun onPostExecute(internet: Boolean) {
        consumer.accept(internet, identifier)
    }

}
