/*
 * Checks start-up without the base class. MyApplication stores a three-token id in
 * SharedPreferences once and keeps it across onCreate calls, and the splash starts MainActivity at
 * 2 s and then finishes.
 */
package com.selnedex.gradienter

import android.content.Context
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun storesTheIdOnceAndTheSplashOpensMain() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        val stored = app.getSharedPreferences("RandomBlueID", Context.MODE_PRIVATE).getString("RandomBlueID", "")!!
        // The stored string holds three space-separated tokens, and strToByte turns them into the
        // same bytes as ids.
        assertEquals(3, stored.trim().split(" ").size)
        val ids = MyApplication.ids.copyOf()
        assertArrayEquals(app.strToByte(stored), ids)

        // ids is overwritten before onCreate runs again, so the stored value, and not a new one,
        // must come back.
        MyApplication.ids = ByteArray(3)
        app.onCreate()
        assertArrayEquals(ids, MyApplication.ids)

        val splash = Robolectric.buildActivity(FullscreenActivity::class.java).setup().get()
        // At 1.9 s nothing has started yet; the remaining 100 ms reaches 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertEquals(null, shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
