package com.vallenor.library.repository

import com.vallenor.library.LibApplication
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File

/**
 * One HTTP client for the app's feeds, with a disk cache whose files can be dropped by URL.
 */
object HttpClientFactory {

    @JvmStatic
    val FAKE_DESKTOP_USER_AGENT: String =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"

    private val cache: Cache by lazy {
        Cache(File(LibApplication.getInstance().cacheDir, "http"), 10L * 1024 * 1024)
    }

    @JvmStatic
    val client: OkHttpClient by lazy { OkHttpClient.Builder().cache(cache).build() }

    fun invalidateCachedFile(vararg url: String) {
        val urls = cache.urls()
        while (urls.hasNext()) {
            if (urls.next() in url) urls.remove()
        }
    }
}
