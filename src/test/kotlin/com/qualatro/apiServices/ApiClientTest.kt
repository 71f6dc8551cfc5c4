/*
 * Calls the API interface directly with execute, so replies come back without the main looper. It
 * checks that login creates a server session, that a bearer token lists opportunities in the
 * server's order with its help text, and that an unknown token gives success false with error code
 * "10".
 */
package com.qualatro.apiServices

import com.android.myapplication.apiServices.RetrofitClientInstance
import com.qualatro.AppTestBase

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiClientTest : AppTestBase() {
    @Test
    fun callsReachTheServerAndComeBackParsed() {
        val api = RetrofitClientInstance.API!!
        // getAPI hands back the same instance as the field.
        assertSame(api, RetrofitClientInstance.getAPI())
        val login = JSONObject(api.login(hashMapOf("email" to EMAIL, "password" to PASSWORD)).execute().body().toString())
        val token = login.getJSONObject("data").getString("token")
        assertTrue(server.state().getAsJsonObject("sessions").has(token))

        val reply = api.listavailableopportunities("Bearer $token", hashMapOf("today" to "")).execute().body()!!
        assertTrue(reply.success)
        // The order is the server's, not sorted by id.
        assertEquals(listOf("501", "503", "502"), reply.data.jobs.map { it.job_id })
        assertEquals("Bloor West Dental Centre", reply.data.jobs[0].job.location.name)
        assertEquals(server.state().getAsJsonObject("helpContent")["opportunities"].asString, reply.helpContent!!.content)

        val expired = api.listavailableopportunities("Bearer unknown", hashMapOf("today" to "")).execute().body()!!
        assertFalse(expired.success)
        assertEquals("10", expired.error_code)
    }
}
