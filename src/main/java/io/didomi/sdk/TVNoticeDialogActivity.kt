/*
 * An activity for TV that shows the consent notice and turns its buttons into SDK calls. It ends
 * at once if the SDK is not ready. Otherwise it takes a NoticeViewModel for labels and events,
 * wires agree and disagree to set consent for everything and hide the notice, opens the
 * preferences on the purposes or the partners page, and shows the privacy QR fragment in a side
 * container. A collector on the notice visibility ends the activity when that visibility turns
 * false.
 */
package io.didomi.sdk

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.orange.vvm.R
import io.didomi.sdk.event.NoticeClickAgreeEvent
import io.didomi.sdk.event.NoticeClickDisagreeEvent
import io.didomi.sdk.event.NoticeClickMoreInfoEvent
import io.didomi.sdk.qrcode.QrCodeFragment
import io.didomi.sdk.tv.notice.NoticeViewModel
import io.didomi.sdk.ui.ViewModelFactory
import kotlinx.coroutines.launch

/**
 * The consent notice on a TV: its text, the agree, disagree and learn-more buttons, the partners
 * button (the preferences opened on the vendors) and the privacy policy, shown as a QR code. It
 * closes when the SDK hides the notice.
 */
class TVNoticeDialogActivity : AppCompatActivity() {

    private lateinit var model: NoticeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val didomi = Didomi.getInstance()
        // Finishing before setContentView means no view or model is created while the SDK is not
        // ready.
        if (!didomi.isReady) {
            finish()
            return
        }
        setContentView(R.layout.didomi_activity_tv_notice)
        model = ViewModelFactory.createDetailStateFactory(
            didomi.configurationRepository, didomi.eventsRepository, didomi.languagesHelper, didomi.uiStateRepository
        ).getModelForActivity(this)

        findViewById<TextView>(R.id.tv_notice_text)!!.text = model.noticeText
        findViewById<Button>(R.id.tv_notice_agree_button)!!.apply {
            text = model.agreeButtonLabel
            setOnClickListener {
                // The event goes out before the consent is changed and the notice is hidden.
                model.dispatchEvent(NoticeClickAgreeEvent())
                didomi.setUserAgreeToAll()
                didomi.hideNotice()
            }
        }
        findViewById<Button>(R.id.tv_notice_disagree_button)!!.apply {
            text = model.disagreeButtonLabel
            setOnClickListener {
                model.dispatchEvent(NoticeClickDisagreeEvent())
                didomi.setUserDisagreeToAll()
                didomi.hideNotice()
            }
        }
        findViewById<Button>(R.id.tv_notice_learn_more_button)!!.apply {
            text = model.learnMoreButtonLabel
            setOnClickListener {
                model.dispatchEvent(NoticeClickMoreInfoEvent())
                // The notice stays open, and the preferences open from this activity on the
                // purposes page (false).
                didomi.showPreferences(this@TVNoticeDialogActivity, false)
            }
        }
        findViewById<Button>(R.id.tv_notice_partners_button)!!.apply {
            text = model.partnersTitle
            setOnClickListener {
                // Passing true opens the preferences on the partners page, after
                // model.showPartnersPage has run.
                model.showPartnersPage()
                didomi.showPreferences(this@TVNoticeDialogActivity, true)
            }
        }
        findViewById<Button>(R.id.tv_notice_privacy_button)!!.apply {
            text = model.privacyPolicyLabel
            setOnClickListener {
                model.openDataProcessingPage()
                // replace keeps a single QR code fragment in the container however often the
                // button is pressed.
                supportFragmentManager.beginTransaction().replace(R.id.tv_notice_qr_container, QrCodeFragment()).commit()
            }
        }

        lifecycleScope.launch {
            // Collection stops when the activity stops and restarts each time it is started again,
            // so finish is only called while the activity is at least started.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                didomi.noticeDisplay.observeNoticeVisible().collect { visible -> if (!visible) finish() }
            }
        }
    }
}
