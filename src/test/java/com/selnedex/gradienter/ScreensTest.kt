/*
 * Checks the screens around MainActivity: the first-launch privacy dialog, voice results turned
 * into lines, the about screen's links to the policy and agreement, the policy text, and the
 * agreement list. texts gathers the text of every TextView under a view, depth first.
 * pressTheArrow clicks the toolbar's first ImageButton, the navigation arrow, which must finish
 * the screen.
 */
package com.selnedex.gradienter

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.selnedex.gradienter.TaskThread.TaskThreadManager
import com.selnedex.gradienter.util.DataUtil.FUN
import com.selnedex.gradienter.util.ListenerUtil
import com.selnedex.gradienter.util.PrivacyPolicyAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSpeechRecognizer

class ScreensTest : AppTestBase() {
    /**
     * Leaves other than TextView add nothing, and the order follows child indexes.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun pressTheArrow(screen: Activity) {
        val toolbar = screen.findViewById<Toolbar>(R.id.mToolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
    }

    @Test
    fun thePrivacyNoticeShowsOnTheFirstLaunchOnly() {
        // This is the dialog that the base's setup of MainActivity showed.
        val notice = ShadowDialog.getLatestDialog() as PrivacyPolicyAlertDialog
        assertTrue(notice.isShowing)
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(notice.isShowing)
        controller.pause().stop().destroy()
        // A second launch must show no new dialog, so the count of shown dialogs stays 1.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun aVoiceResultDrawsTheLineItNames() {
        // A separate ListenerUtil is created, and its results reach the activity only through
        // EventBus.
        ListenerUtil(activity).startListener()
        val label = activity.findViewById<TextView>(R.id.statusHVA)
        fun hear(words: String) {
            // Each hearing passes one candidate straight to the recognizer's results callback.
            val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(words)) }
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results)
            idle()
        }
        // 水平 appears among other words, and substring matching still picks horizontal.
        hear("打开水平")
        assertEquals("水平", label.text)
        awaitCommand(FUN.H)
        hear("垂直")
        assertEquals("垂直", label.text)
        awaitCommand(FUN.V)
        val task = TaskThreadManager.newTaskId
        // With neither keyword, the label keeps its last text and no task id is taken.
        hear("你好")
        assertEquals("垂直", label.text)
        assertEquals(task, TaskThreadManager.newTaskId)
    }

    @Test
    fun aboutOpensThePolicyAndTheAgreementAndItsArrowCloses() {
        // ACTION_DOWN alone is enough to start AboutActivity.
        down(R.id.btn_voice)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        about.findViewById<View>(R.id.about_txt1).performClick()
        assertEquals(PolicyActivity::class.java.name, shadowOf(about).nextStartedActivity.component!!.className)
        about.findViewById<View>(R.id.about_txt2).performClick()
        assertEquals(UserAgreementActivity::class.java.name, shadowOf(about).nextStartedActivity.component!!.className)
        pressTheArrow(about)
        assertTrue(about.isFinishing)
    }

    @Test
    fun thePolicyScreenShowsThePolicyAndItsArrowCloses() {
        val policy = Robolectric.buildActivity(PolicyActivity::class.java).setup().get()
        assertTrue(texts(policy.window.decorView).contains(policy.getString(R.string.policy_text)))
        pressTheArrow(policy)
        assertTrue(policy.isFinishing)
    }

    @Test
    fun theAgreementListsEveryEntryInOrder() {
        val screen = Robolectric.buildActivity(UserAgreementActivity::class.java).setup().get()
        @Suppress("UNCHECKED_CAST")
        val list = UserAgreementActivity::class.java.getDeclaredField("list")
            .apply { isAccessible = true }.get(screen) as List<UserAgreementActivity.ContentBean>
        val shown = screen.findViewById<LinearLayout>(R.id.user_agreem_lin)
        assertTrue(list.isNotEmpty())
        // There is one row per entry, in the same order.
        assertEquals(list.size, shown.childCount)
        // status 1 marks a heading; the 16 sp threshold lies between the 14 sp and 18 sp sizes,
        // scaled by the display's scaledDensity.
        list.forEachIndexed { i, bean ->
            val view = shown.getChildAt(i) as TextView
            assertEquals(bean.content, view.text.toString())
            // Headings come from the title layout (18sp), paragraphs from the content layout (14sp).
            assertEquals(bean.status == 1, view.textSize > 16 * view.resources.displayMetrics.scaledDensity)
        }
    }
}
