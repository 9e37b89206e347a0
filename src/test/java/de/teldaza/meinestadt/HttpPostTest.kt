/*
 * Checks HttpPost against a JDK HttpServer on a free loopback port, posting one form to a path
 * that answers 200 and to one that answers 404. Both posts run with execute(); their callbacks
 * fill a shared map that the test waits on. The form must be sent URL-encoded as UTF-8. The
 * callback must get the body for 200 and null otherwise.
 */
package de.teldaza.meinestadt

import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class HttpPostTest {
    @Test
    fun postsTheFormAndGivesTheBodyOnlyOn200() {
        // Echoes the posted form, on another line, at /form; anything else is not found.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = "Formular:\n".toByteArray() + exchange.requestBody.readBytes()
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/form") 200 else 404, body.size.toLong())
            exchange.responseBody.write(body)
            exchange.close()
        }
        server.start()
        val results = mutableMapOf<String, String?>()
        for (path in listOf("form", "missing")) {
            HttpPost("http://127.0.0.1:${server.address.port}/$path", mutableMapOf("name" to "Anna", "ort" to "Dachau", "verein" to "Müller & Söhne")) { results[path] = it }.execute()
        }
        // The callbacks run after execute() returns, so the test waits until both paths have
        // answered.
        AppHost.waitFor { results.size == 2 }
        server.stop(0)
        // The umlauts are sent as UTF-8 (ü as %C3%BC), a space as "+" and "&" as %26. The expected
        // text has no line break after "Formular:", so the returned lines are joined without
        // separators.
        assertEquals("Formular:name=Anna&ort=Dachau&verein=M%C3%BCller+%26+S%C3%B6hne", results["form"])
        assertNull(results["missing"])
    }
}
