/*
 * Stand-in for the app's server and the OpenKey SDK's server, listening on this machine. Its
 * answers are worked out from data.json beside it and the request: the app version, a page of a
 * country's hotels, a hotel's detail, a new session (SDK token) for a known auth token, and the
 * booking behind an SDK token that it issued or that the data names.
 */
package stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.UUID

class StubServer(port: Int, dataFile: File = File("stubs/server/data.json")) {

    class Hotel(val id: Int, val countryId: Int, val name: String, val phone: String, val reviewUrl: String)
    class Booking(val hotelId: Int, val mobileKeyStatusId: Int?, val checkOut: String)
    class Guest(
        val id: Int, val authToken: String, val sdkToken: String?,
        val firstName: String, val lastName: String, val email: String, val booking: Booking
    )
    class Data(var appVersion: String, val hotels: List<Hotel>, val guests: List<Guest>)

    val data: Data = Gson().fromJson(dataFile.readText(), Data::class.java)
    private val sessions = HashMap<String, Guest>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        data.guests.forEach { guest -> guest.sdkToken?.let { sessions[it] = guest } }
        route("/version") { 200 to mapOf("data" to mapOf("version" to data.appVersion)) }
        route("/hotels") { exchange ->
            val query = query(exchange)
            val page = query["page"]?.toIntOrNull() ?: 1
            val hotels = data.hotels.filter { it.countryId.toString() == query["country_id"] }
            200 to mapOf("success" to true, "data" to hotels.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE))
        }
        route("/hotel_detail") { exchange ->
            val hotel = data.hotels.find { it.id.toString() == query(exchange)["hotel_id"] }
            if (hotel == null) 404 to error("Unknown hotel") else 200 to mapOf("success" to true, "hotelDetailData" to hotel)
        }
        route("/session") { exchange ->
            val guest = data.guests.find { it.authToken == exchange.requestHeaders.getFirst("Authorization") }
            if (guest == null) {
                401 to error("This account was signed in on another device")
            } else {
                val token = UUID.randomUUID().toString()
                sessions[token] = guest
                200 to mapOf("data" to mapOf("token" to token))
            }
        }
        route("/sdk/session") { exchange ->
            val guest = sessions[exchange.requestHeaders.getFirst("Authorization")]
            when {
                guest == null -> 401 to error("Unknown session")
                LocalDate.parse(guest.booking.checkOut).isBefore(LocalDate.now()) -> 404 to error("The stay has ended")
                else -> 200 to mapOf("data" to booking(guest))
            }
        }
        server.start()
    }

    fun stop() {
        server.stop(0)
    }

    private fun booking(guest: Guest): Map<String, Any?> {
        val hotel = data.hotels.first { it.id == guest.booking.hotelId }
        return mapOf(
            "hotelId" to hotel.id,
            "guestId" to guest.id,
            "mobileKeyStatusId" to guest.booking.mobileKeyStatusId,
            "hotel" to mapOf("id" to hotel.id, "name" to hotel.name, "phone" to hotel.phone, "reviewUrl" to hotel.reviewUrl),
            "guest" to mapOf("firstName" to guest.firstName, "lastName" to guest.lastName, "email" to guest.email)
        )
    }

    private fun error(message: String) = mapOf("message" to message)

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery?.split("&")?.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        } ?: emptyMap()

    private fun route(path: String, answer: (HttpExchange) -> Pair<Int, Any>) {
        server.createContext(path) { exchange ->
            val (code, body) = try {
                answer(exchange)
            } catch (e: Exception) {
                500 to error(e.toString())
            }
            val bytes = Gson().toJson(body).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
