/*
 * Collects feedback about a level (brand, model, a rating picked in each radio group, free text)
 * and mails it over SMTP. onCreate picks one of two sender accounts by MyApplication.isAPlan and
 * builds one MimeMessage with sender, recipient, subject and date. That message is kept for the
 * life of the screen. Each tap on submit checks the two text fields, writes the form into the
 * message body, sends it on a worker thread and reports the result on the UI thread.
 */
package com.selnedex.gradienter

import android.os.Bundle
import android.widget.RadioButton

import androidx.appcompat.app.AppCompatActivity

import cn.jalleno.bluetooth_light.util.Util

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils

import java.util.Date
import java.util.Properties

import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_feed_back.*

class FeedBackActivity : AppCompatActivity() {

    // Recipient of every feedback mail, whichever sender account is chosen.
    val TO_ADDRESS = "feedback@mail.example"

    // Account and password pairs for the two plans; onCreate reads the A pair when
    // MyApplication.isAPlan is true and the B pair otherwise.
    var myBEmailAccount = "sender_b@mail.example"
    var myBEmailPassword = "<EMAIL_PASSWORD_B>"
    var myAEmailAccount = "sender_a@mail.example"
    var myAEmailPassword = "<EMAIL_PASSWORD_A>"
    // One SMTP host serves both accounts; it is used both in EmailInfo and as the mail.smtp.host
    // property.
    var myEmailSMTPHost = "smtp.163.com"


    /** 封装邮件信息 */
    data class EmailInfo(
        val mailServerHost: String,
        val mailServerPort: Int,
        val fromAddress: String,
        val toAddress: String,
        val username: String,
        val password: String,
        val subject: String,
        val content: String
    )


    companion object {

        /** 验证类 */
        class MyAuthenticator : Authenticator {
            /**
             * Both stay null after the no-argument constructor, so a login through such an
             * instance carries null user and password.
             */
            var userName: String? = null
            var password: String? = null

            constructor() {}

            constructor(username: String?, password: String?) {
                this.userName = username
                this.password = password
            }

            /**
             * JavaMail calls this when it needs to log in, because mail.smtp.auth is true; it
             * returns the pair stored at construction.
             */
            override fun getPasswordAuthentication(): PasswordAuthentication {
                return PasswordAuthentication(userName, password)
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)

        // 设置toolBar的回退按钮
        setSupportActionBar(mToolbar)
        // Shows the up arrow; the listener set below closes the screen rather than navigating to a
        // parent activity.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // 设置状态栏为白色
        BarUtils.setStatusBarColor(this, ColorUtils.getColor(android.R.color.white))
        // Light mode draws dark status bar icons, so they stay visible on the white bar.
        BarUtils.setStatusBarLightMode(this, true)

        // 设置Toolbar点击事件
        mToolbar.apply {
            setNavigationOnClickListener { finish() }
        }

        // 封装邮箱信息
        val emailInfo = if (MyApplication.isAPlan) EmailInfo(
            mailServerHost = myEmailSMTPHost,
            mailServerPort = 465,
            fromAddress = myAEmailAccount,
            toAddress = TO_ADDRESS,
            username = myAEmailAccount,
            password = myAEmailPassword,
            subject = "反馈信息",
            content = "内容"
        ) else EmailInfo(
            mailServerHost = myEmailSMTPHost,
            mailServerPort = 465,
            fromAddress = myBEmailAccount,
            toAddress = TO_ADDRESS,
            username = myBEmailAccount,
            password = myBEmailPassword,
            subject = "反馈信息",
            content = "内容"
        )

        // 一些基础的信息
        val props = Properties().apply {
            put("mail.smtp.host", myEmailSMTPHost)
            // Port 465 together with ssl.enable means TLS from the first byte of the connection,
            // not STARTTLS.
            put("mail.smtp.port", 465)
            // With auth on, JavaMail logs in through the session's authenticator before it sends.
            put("mail.smtp.auth", "true")
            put("mail.smtp.ssl.enable", "true")
            // The TLS handshake also checks the host name against the server certificate.
            put("mail.smtp.ssl.checkserveridentity", "true")
        }
        // getDefaultInstance returns the process-wide default session, which keeps the properties
        // and authenticator from its first creation. The login uses the chosen plan's account with
        // a separate per-plan code, not the password in emailInfo.
        val session =
            Session.getDefaultInstance(
                props,
                MyAuthenticator(
                    if (MyApplication.isAPlan) myAEmailAccount else myBEmailAccount,
                    if (MyApplication.isAPlan) "<SMTP_AUTH_CODE_A>" else "<SMTP_AUTH_CODE_B>"
                )
            )
        // Built once per screen and only its body changes on submit, so the sent date stays the
        // time the screen opened.
        val message = MimeMessage(session).apply {
            // 发件人
            setFrom(InternetAddress(emailInfo.fromAddress))
            // 收件人
            addRecipient(Message.RecipientType.TO, InternetAddress(emailInfo.toAddress))
            // 主題
            setSubject(emailInfo.subject)
            setSentDate(Date())
        }

        // 底部按钮
        submit.apply {
            setOnClickListener {
                // Brand and model are both required; either failure shows the same toast and sends
                // nothing.
                if (brand.text == null || brand.text.isEmpty()) {
                    Util.toast("品牌以及型号不能为空")
                    return@setOnClickListener
                }
                if (typeNo.text == null || typeNo.text.isEmpty()) {
                    Util.toast("品牌以及型号不能为空")
                    return@setOnClickListener
                }

                // Each radio group adds the text of its checked button. trimIndent strips the
                // shared leading indent, so every line starts at column zero.
                val content = """
                    水平仪品牌：${brand.text}
                    水平仪型号：${typeNo.text}
                    光线有效长度：${intansityLine_Group.findViewById<RadioButton>(intansityLine_Group.checkedRadioButtonId).text}
                    光线亮度：${intansityValue_Group.findViewById<RadioButton>(intansityValue_Group.checkedRadioButtonId).text}
                    光线精准度：${precise_Group.findViewById<RadioButton>(precise_Group.checkedRadioButtonId).text}
                    电池使用时长：${batteryTime_Group.findViewById<RadioButton>(batteryTime_Group.checkedRadioButtonId).text}
                    APP遥控距离：${remote_distan_Group.findViewById<RadioButton>(remote_distan_Group.checkedRadioButtonId).text}
                    更多：${textArea.text}
                """.trimIndent()
                Util.loge(content)
                // Sending goes over the network, which Android forbids on the main thread; the
                // toast and finish are posted back to it afterwards. The shared message gets its
                // body and is sent under its lock, so a second tap waits for the first mail.
                thread {
                    try {
                        synchronized(message) {
                            message.setText(content)
                            // Transport.send connects with the session's properties, sends and
                            // closes the connection; it throws MessagingException when any step
                            // fails.
                            Transport.send(message)
                        }
                    } catch (e: MessagingException) {
                        // Offline or refused: the screen stays, so the user can submit again.
                        runOnUiThread { Util.toast("反馈失败") }
                        return@thread
                    }
                    // Reached only when the send returned normally; finish then closes the form.
                    runOnUiThread {
                        Util.toast("反馈成功")
                        finish()
                    }
                }
            }
        }
    }
}
