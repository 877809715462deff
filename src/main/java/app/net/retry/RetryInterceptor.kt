/*
 * Retries an OkHttp call: intercept repeats chain.proceed until a response succeeds or retries run
 * out, sleeping a computeBackoff delay only after exceptions.
 */
package app.net.retry

import kotlin.random.Random
import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor(private var maxRetries: Int): Interceptor {
    private val baseDelay = 5
    private val maxDelay = 60.0

    // Random jitter over an exponential backoff (in seconds), capped at maxDelay
    private fun computeBackoff(attempt: Int): Int {
        // Attempt 4 gives 5*16=80, capped to 60, so the wait is a random 0 to 59 seconds.
        var expDelay = baseDelay * Math.pow(2.0, attempt.toDouble())
        expDelay = Math.min(maxDelay, expDelay)
        return (Random.nextDouble() * expDelay).toInt()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response? = null
        var attempts = 0
        // Unsuccessful responses allow at most maxRetries+1 calls in total.
        while (response == null || (!response.isSuccessful && attempts <= maxRetries)) {
            val wait_time = computeBackoff(attempts)
            try {
                // Releases the previous failed response before replacing it.
                response?.close()
                response = chain.proceed(chain.request())
            } catch (e: Exception) {
                if (attempts < maxRetries) {
                    Thread.sleep(wait_time * 1000.toLong())
                }
                else
                    throw e
            }
            attempts++
        }
        return response
    }
}
