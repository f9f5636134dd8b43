/*
 * Checks how DashBoardModel.getBooking turns session errors into sessionApiError. An HTTP error
 * arrives as its code in text, no connection arrives as the failure message, and a 500 arrives as
 * the internal_error string.
 */
package com.miviza.lodge_at_headwaters

import com.miviza.lodge_at_headwaters.ui.activities.UpdateAppActivity
import com.miviza.lodge_at_headwaters.ui.activities.dashbaord.DashBoardModel

import com.sun.net.httpserver.HttpServer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

import java.net.InetSocketAddress

class DashBoardModelTest : AppTest() {

    @Test
    fun sessionErrorsArriveAsCodeTextTheInternalErrorOrTheFailureMessage() {
        val activity = Robolectric.buildActivity(UpdateAppActivity::class.java).setup().get()
        // A fresh model each time, so sessionApiError starts null and await waits for this request
        // only.
        val errorFor = { sdkToken: String ->
            val model = DashBoardModel()
            model.getBooking(activity, sdkToken)
            await { model.sessionApiError.value != null }
            model.sessionApiError.value
        }
        assertEquals("401", errorFor("sdk-unknown"))
        assertEquals("404", errorFor("sdk-bob"))

        server.stop()
        // With the server stopped the connection is refused, so the message from onFailure is
        // used.
        assertTrue(errorFor("sdk-ann")!!.startsWith("Failed to connect"))

        val failing = HttpServer.create(InetSocketAddress("localhost", port), 0)
        // Answers every path with 500 and no body, on the same port.
        failing.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        failing.start()
        try {
            assertEquals(activity.getString(R.string.internal_error), errorFor("sdk-ann"))
        } finally {
            failing.stop(0)
        }
    }
}
