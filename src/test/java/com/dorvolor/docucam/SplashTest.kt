package com.dorvolor.docucam

import android.os.Looper
import com.dorvolor.docucam.activity.SplashNewActivity
import com.dorvolor.docucam.common.Preferences
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SplashTest : AppTest() {

    private fun start(): SplashNewActivity {
        val a = launch(SplashNewActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        return a
    }

    @Test
    fun firstLaunchFetchesTokenAndRoutesToSignIn() {
        val a = start()
        waitForScreen(a, "SignInNewActivity")
        assertNotNull(Preferences.authtoken)
    }
}
