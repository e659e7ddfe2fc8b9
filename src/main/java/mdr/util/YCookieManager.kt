/*
 * Obtains a Yahoo Finance crumb through one Ktor client whose HttpCookies plugin keeps cookies
 * between calls. A request to fc.yahoo.com gathers the cookies, and the crumb request then carries
 * them. getCrumb caches the result and blocks the caller, while getStringFromUrlKtor reuses the
 * same client for plain text fetches.
 */
package mdr.util

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import kotlinx.coroutines.runBlocking

object YCookieManager {
    /**
     * Cached crumb that stays null until a retrieval returns a body, so each getCrumb call retries
     * until then.
     */
    private var crumb: String? = null

    private var client = HttpClient { install(HttpCookies) }

    fun getCrumb(): String? {
        runCatching {
            if(crumb == null)
                crumb = runBlocking { retrieveCrumbFromYApi() }
        }
        return crumb
    }

    /**
     * The cookie request must come first, and its status is ignored.
     */
    internal suspend fun retrieveCrumbFromYApi(): String? {
        // Get a cookie
        getHttpResponseKtor("https://fc.yahoo.com/")

        // Then get the crumb
        val crumbUrl = "https://query2.finance.yahoo.com/v1/test/getcrumb"

        val crumbResponse = getHttpResponseKtor(crumbUrl)
        // Only exactly 200 yields the body, and other success codes give null.
        return if(crumbResponse.status.value == 200)
            crumbResponse.call.body<String?>()
        else null
    }

    internal suspend fun getHttpResponseKtor(url: String): HttpResponse {
        return client.request {
            url(url)
            method = HttpMethod.Get
            header(HttpHeaders.UserAgent, "Mozilla/5.0 (Windows NT 10.0; Win64; x64)")
        }
    }

    fun getStringFromUrlKtor(url: String): String? {
        var response: String? = null
        // Network or decoding failures are swallowed and return null, as does an error status.
        runCatching {
            response = runBlocking {
                getHttpResponseKtor(url).let { if (it.status.isSuccess()) it.call.body<String>() else null }
            }
        }
        return response
    }
}
