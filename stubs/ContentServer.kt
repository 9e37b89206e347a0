// Stand-in for the app's content server, which is not available here: a small HTTP server on
// 127.0.0.1 that answers the app's requests from the data files in stubs/data.
package de.teldaza.meinestadt.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate

/**
 * getSourceGroups.php answers {group, sources, grouplist} for the group parameter; groups marked
 * development are listed only for [developerCode]. getCalendar.php answers the group's events by
 * start time, getContent_asylforum.php an HTML page of one message; any other path an image file.
 */
class ContentServer(private val data: File = File("stubs/data")) {
    val developerCode = "entwicklung"
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val base: String get() = "http://127.0.0.1:${server.address.port}/news2/"

    init {
        server.createContext("/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun read(name: String): List<JsonObject> =
        JsonParser.parseString(File(data, name).readText()).asJsonArray.map { it.asJsonObject }

    private fun answer(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val path = exchange.requestURI.path
        val (type, body) = when {
            path.endsWith("/getSourceGroups.php") -> "application/json" to sourceGroups(query["group"], query["development"]).toString()
            path.endsWith("/getCalendar.php") -> "application/json" to calendar(query["group"]).toString()
            path.endsWith("/getContent_asylforum.php") -> "text/html; charset=utf-8" to content(query["url"])
            else -> "image/png" to null
        }
        val bytes = if (type == "image/png") File(data, path.substringAfter("/news2/")).takeIf { it.isFile }?.readBytes() else body?.toByteArray()
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun sourceGroups(name: String?, development: String?): JsonObject {
        val groups = read("groups.json")
        val group = groups.firstOrNull { it["name"].asString == name }
        val ids = group?.getAsJsonArray("sections")?.flatMap { section -> section.asJsonObject.getAsJsonArray("sources").map { it.asString } } ?: listOf()
        val messages = read("messages.json")
        val sources = JsonArray()
        for (source in read("sources.json").filter { it["id"].asString in ids }) {
            val own = JsonArray()
            messages.filter { it["source"].asString == source["id"].asString }.forEach { own.add(it) }
            source.add("messages", own)
            sources.add(source)
        }
        val grouplist = JsonArray()
        for (header in groups.filter { !it["development"].asBoolean || development == developerCode }) {
            grouplist.add(header.deepCopy().apply { remove("sections"); remove("development") })
        }
        return JsonObject().apply {
            add("group", group ?: JsonNull.INSTANCE)
            add("sources", sources)
            add("grouplist", grouplist)
        }
    }

    /**
     * Event dates are kept as days from today ("day", "endDay") and times ("start", "end"; none for
     * an all-day event), so the calendar always reaches from today on.
     */
    private fun calendar(group: String?): JsonArray {
        val events = JsonArray()
        read("events.json").filter { it["group"].asString == group }.map { event ->
            val allDay = !event.has("start")
            fun date(day: String, time: String?) = LocalDate.now().plusDays(event[day].asLong).toString() + (if (allDay) "" else " ${event[time].asString}:00")
            event.deepCopy().apply {
                listOf("group", "day", "endDay", "start", "end").forEach { remove(it) }
                addProperty("isAllDay", allDay)
                addProperty("startTime", date("day", "start"))
                addProperty("endTime", date("endDay", "end"))
            }
        }.sortedBy { it["startTime"].asString }.forEach { events.add(it) }
        return events
    }

    private fun content(url: String?): String? {
        val message = read("messages.json").firstOrNull { it["url"].asString == url } ?: return null
        return "<html><body><h1>${message["title"].asString}</h1><p>${message["description"].asString}</p></body></html>"
    }
}
