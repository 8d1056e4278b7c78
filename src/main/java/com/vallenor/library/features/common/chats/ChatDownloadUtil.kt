/*
 * Downloads a URL into the public Downloads directory on a background thread, after going through
 * the activity's write-storage permission check. A volatile flag shared by all calls turns away
 * new requests while a download runs. A one-shot Timer clears the flag 500 ms after the worker
 * ends. A 401 from the church server's host is retried once with the THubManager bearer token.
 * Results are shown as toasts posted to the UI thread.
 */
package com.vallenor.library.features.common.chats

import android.os.Environment
import android.widget.Toast
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.R
import com.vallenor.library.features.thub.THubManager
import java.io.DataOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer
import java.util.TimerTask

object ChatDownloadUtil {

	@Volatile
	private var downloading = false

	private fun doDownloadFile(activity: LibAbstractActivity<*>, url: String) {
		// While a download runs, or within 500 ms after it ends, a new request only shows the
		// waiting toast.
		if (downloading) {
			Toast.makeText(
				activity.applicationContext,
				R.string.chat_download_waiting,
				Toast.LENGTH_LONG
			).show()
			return
		}
		downloading = true
		Toast.makeText(
			activity.applicationContext,
			R.string.chat_download_downloading,
			Toast.LENGTH_LONG
		).show()
		Thread(Runnable {
			var conn: HttpURLConnection? = null
			try {
				val downloadUrl = URL(url)
				conn = downloadUrl.openConnection() as HttpURLConnection
				conn.requestMethod = "GET"
				// Reading responseCode sends the request and waits for the status.
				var responseCode = conn.responseCode
				// Retry with the bearer token when the church server requires authentication
				if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED && downloadUrl.authority == URL(activity.getString(R.string.church_server_url)).authority) {
					// A fresh connection is opened because request headers can no longer be set on
					// one whose response has been read.
					conn.disconnect()
					conn = downloadUrl.openConnection() as HttpURLConnection
					conn.requestMethod = "GET"
					conn.setRequestProperty("Authorization", THubManager.bearerToken)
					responseCode = conn.responseCode
				}
				// Any status other than 200, including a second 401, is handled like an I/O
				// failure by the catch blocks below.
				if (responseCode != HttpURLConnection.HTTP_OK) {
					throw IOException("HTTP Request did not return a 200 response.")
				}
				// The file name is the text after the last slash, so a URL ending in
				// /files/notes.pdf saves as notes.pdf.
				val fileName = url.substring(url.lastIndexOf("/") + 1, url.length)
				val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path
				// A file with that name that already exists is overwritten.
				val outFile = File("$dir/$fileName")
				val out = DataOutputStream(FileOutputStream(outFile))
				// use closes the stream once the response body has been copied.
				out.use { conn?.inputStream?.copyTo(it) }
				out.flush()
				out.close()
				activity.runOnUiThread { showToast(activity, R.string.chat_download_complete) }
			} catch (e: FileNotFoundException) {
				e.printStackTrace()
				activity.runOnUiThread { showToast(activity, R.string.chat_download_error) }
			} catch (e: IOException) {
				e.printStackTrace()
				activity.runOnUiThread { showToast(activity, R.string.chat_download_error) }
			} finally {
				// The finally block runs whether the body succeeds or throws, so the flag is
				// cleared after every attempt.
				conn?.disconnect()
				// Allow a new download shortly after this one has finished
				val timer = Timer()
				timer.schedule(object : TimerTask() {
					override fun run() {
						downloading = false
						// Cancelling ends the Timer's own thread after its single run.
						timer.cancel()
					}
				}, 500)
			}
		}).start()
	}

	private fun showToast(activity: LibAbstractActivity<*>, messageId: Int) {
		Toast.makeText(activity.applicationContext, messageId, Toast.LENGTH_LONG).show()
	}

	/**
	 * The download starts only through the permission check's callback.
	 */
	fun downloadFile(activity: LibAbstractActivity<*>, url: String) {
		activity.permissionsUtils.checkWriteStoragePermission {
			doDownloadFile(activity, url)
		}
	}
}
