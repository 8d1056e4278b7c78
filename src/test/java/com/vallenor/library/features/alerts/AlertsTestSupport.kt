package com.vallenor.library.features.alerts

import android.content.Intent
import android.os.Looper
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.stubs.ChurchStandIn
import org.json.JSONArray
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.URL
import java.util.concurrent.Executors

/** Starts the church stand-in and ChurchActivity, and waits for work done on other threads. */
internal object AlertsTestSupport {
    const val CHURCH_PORT = 8401
    val dataDir = File("stubs/data")

    fun startChurchServer(port: Int = CHURCH_PORT) = ChurchStandIn.start(dataDir, port)

    val app: LibApplication get() = LibApplication.getInstance()

    fun launchChurch(intent: Intent = Intent(app, ChurchActivity::class.java)): ActivityController<ChurchActivity> {
        intent.putExtra(LibAbstractActivity.XTRA_CHURCH_ID, "grace")
        val controller = Robolectric.buildActivity(ChurchActivity::class.java, intent).setup()
        waitFor("church loaded") { controller.get().church != null }
        return controller
    }

    /** Runs the main looper until [done] holds, for at most 500 rounds of 20 ms. */
    fun waitFor(what: String, done: () -> Boolean) {
        // A number of looper rounds, not a clock time, so a busy machine only takes longer.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        assertTrue("timed out waiting for $what", done())
    }

    /** Room refuses queries on the main thread. */
    fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    fun serverList(path: String): JSONArray = JSONArray(URL("http://127.0.0.1:$CHURCH_PORT$path").readText())
}
