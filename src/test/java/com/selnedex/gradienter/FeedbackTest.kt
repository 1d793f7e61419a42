/*
 * Tests FeedBackActivity, opened from MainActivity's feedback button, against a local SMTPS server
 * with authentication off. A full form must arrive as one mail whose body holds each answer, after
 * which the screen toasts and closes. With the server stopped, the send fails, toasts and keeps
 * the screen. An empty brand or model toasts and sends nothing. The server starts before each test
 * and stops after it.
 */
package com.selnedex.gradienter

import android.widget.RadioGroup
import com.icegreen.greenmail.configuration.GreenMailConfiguration
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import kotlinx.android.synthetic.main.activity_feed_back.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowToast

/**
 * The mail server's stand-in is GreenMail on 127.0.0.1:465; the pom's argLine points smtp.163.com
 * at it. The JDK's own TLS serves both ends.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
class FeedbackTest : AppTestBase() {
    private val mailServer = GreenMail(ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS))
        .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication())
    private lateinit var feedback: FeedBackActivity

    @Before
    fun openFeedback() {
        mailServer.start()
        activity.findViewById<android.view.View>(R.id.btn_feedback).performClick()
        // The intent the button started is replayed into a fresh FeedBackActivity, so the screen
        // gets exactly what MainActivity sent.
        feedback = Robolectric.buildActivity(FeedBackActivity::class.java, shadowOf(activity).nextStartedActivity)
            .setup().get()
    }

    @After
    fun stopMailServer() = mailServer.stop()

    @Test
    fun theAnswersAreMailed() {
        feedback.brand.setText("Acme")
        feedback.typeNo.setText("L-3")
        val groups = listOf(feedback.intansityLine_Group, feedback.intansityValue_Group, feedback.precise_Group,
            feedback.batteryTime_Group, feedback.remote_distan_Group)
        // The third choice of each group is selected; the body check below expects 长 or 好 for each
        // of them.
        groups.forEach { group: RadioGroup -> group.getChildAt(2).performClick() }
        feedback.textArea.setText("绿光再亮一些")
        feedback.submit.performClick()

        // The send is awaited for up to 10 s, and exactly one message must arrive.
        assertTrue(mailServer.waitForIncomingEmail(10_000, 1))
        val mail = mailServer.receivedMessages.single()
        assertEquals("feedback@mail.example", mail.allRecipients.single().toString())
        val body = mail.content.toString()
        listOf("水平仪品牌：Acme", "水平仪型号：L-3", "光线有效长度：长", "光线亮度：好", "光线精准度：好",
            "电池使用时长：长", "APP遥控距离：长", "更多：绿光再亮一些").forEach { assertTrue(it, body.contains(it)) }
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "反馈成功" }
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun aFailedSendSaysSoAndKeepsTheScreen() {
        // Stopping the server first makes the connection fail.
        mailServer.stop()
        feedback.brand.setText("Acme")
        feedback.typeNo.setText("L-3")
        feedback.submit.performClick()
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "反馈失败" }
        assertFalse(feedback.isFinishing)
    }

    @Test
    fun anEmptyBrandOrModelSendsNothing() {
        feedback.typeNo.setText("L-3")
        feedback.submit.performClick()
        assertEquals("品牌以及型号不能为空", ShadowToast.getTextOfLatestToast())
        feedback.brand.setText("Acme")
        feedback.typeNo.setText("")
        // The toast is reset, so the second assertion sees a new toast and not the first one.
        ShadowToast.reset()
        feedback.submit.performClick()
        assertEquals("品牌以及型号不能为空", ShadowToast.getTextOfLatestToast())
        // A short real-time wait lets a send that had already started arrive before the messages
        // are counted.
        Thread.sleep(300)
        assertEquals(0, mailServer.receivedMessages.size)
        assertFalse(feedback.isFinishing)
    }
}
