/*
 * Sends form-encoded parameters as a POST request on a background thread through AsyncTask, then
 * hands the response body to a callback on the main thread. doInBackground reads the body only for
 * HTTP 200 and returns null for any other status or any exception. onPostExecute passes that
 * result, null included, to the callback. The connection is disconnected in every case.
 */
package de.teldaza.meinestadt

import android.os.AsyncTask
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class HttpPost(
    var urlString: String,
    var parameters: MutableMap<String, String>,
    var callback: (String?) -> Unit
) :
    AsyncTask<String, Unit, String?>() {
    /**
     * Milliseconds, used as both the connect and the read timeout, so each phase gives up after 10
     * seconds.
     */
    val TIMEOUT = 10000

    override fun doInBackground(vararg params: String): String? {
        val url = URL(urlString)
        val connection: HttpURLConnection = url.openConnection() as HttpURLConnection
        connection.readTimeout = TIMEOUT
        connection.connectTimeout = TIMEOUT
        connection.requestMethod = "POST"
        // Redirects are not followed, so a 3xx answer is not 200 and yields null.
        connection.instanceFollowRedirects = false
        connection.doOutput = true
        connection.doInput = true
        connection.useCaches = false
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")

        try {
            connection.connect()
            val os = connection.outputStream
            val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
            // Pairs are joined with '&'. For example, {a=1, b=2} gives a=1&b=2, and keys and
            // values are form-encoded in UTF-8, so {ort=A & B} gives ort=A+%26+B.
            var connector = ""
            for (parameter in parameters) {
                writer.write(connector + URLEncoder.encode(parameter.key, "UTF-8") + "=" + URLEncoder.encode(parameter.value, "UTF-8"))
                connector = "&"
            }
            writer.flush()
            writer.close()
            os.close()

            val responseCode = connection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return readStream(BufferedInputStream(connection.inputStream))
            }
            println("ERROR $responseCode")
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            connection.disconnect()
        }
    }

    fun readStream(inputStream: BufferedInputStream): String {
        val inputStreamReader = BufferedReader(InputStreamReader(inputStream))
        val stringBuilder = StringBuilder()
        // forEachLine drops line breaks, so a body of "a\nb" comes back as "ab".
        inputStreamReader.forEachLine { stringBuilder.append(it) }
        return stringBuilder.toString()
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        callback(result)
    }
}
