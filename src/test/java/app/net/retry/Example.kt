/*
 * Fetches the URL given as the first argument through a retrying client and prints the final
 * status code and body.
 */
package app.net.retry

import okhttp3.OkHttpClient
import okhttp3.Request

fun main(args: Array<String>) {
    val client = OkHttpClient.Builder().addInterceptor(RetryInterceptor(3)).build()
    val response = client.newCall(Request.Builder().url(args[0]).build()).execute()
    println("${response.code} ${response.body!!.string()}")
}
