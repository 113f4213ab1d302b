package app.norvator.tv.norvator.login.qr

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import app.base.BaseActivity
import nl.wellaria.vlaanderen.R

/**
 * Explains how to pair a screen: where the QR code is shown and how to scan it. Opened from the
 * info item of the scanner's menu.
 */
class ScannerInformationActivity : BaseActivity() {

    override fun getEventName(): String = "qrcode_info_page"

    override fun getLayoutResId(): Int = R.layout.single_frame_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = LayoutInflater.from(this).inflate(R.layout.scanner_information_activity, null, false)
        setup(translator.translate("sg.ui.more.info"), content)
        content.findViewById<TextView>(R.id.scanner_information_text)!!.text =
            translator.translate("sg.ui.account.qr.info")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
