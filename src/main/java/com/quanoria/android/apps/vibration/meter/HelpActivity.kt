package com.quanoria.android.apps.vibration.meter

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView

import com.quanoria.android.apps.vibration.meter.helpers.CommonTools
import com.quanoria.android.apps.vibration.meter.helpers.InterstitialHelper

/**
 * My Help Page HelpActivity
 */
class HelpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        val mToolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        mToolbar.setNavigationOnClickListener { finish() }

        //Set up texts
        setTexts()
        // Every opening of this page runs the shared interstitial counter check, with the same
        // arguments as the list screen and adapter.
        InterstitialHelper(this, 5, 0, "ca-app-pub-0000000000000000/0000000000", getString(R.string.loading_ad))
                .checkInterstitialCounter()
    }

    /**
     * Each id set here must name a TextView in activity_help. Otherwise the cast in addText
     * throws, because findViewById returns null or the wrong view type.
     */
    private fun setTexts() {
        var txt: String = getString(R.string.help1)
        addText(R.id.help1, txt)
        // help2 and help3 get a trailing newline for extra spacing below them.
        txt =
                getString(R.string.help2) + "\n"
        addText(R.id.help2, txt)
        txt =
                getString(R.string.help3) + "\n"
        addText(R.id.help3, txt)
        txt = getString(R.string.help4)
        addText(R.id.help4, txt)
        // This text goes through addText2, not addText, because it is a SpannableStringBuilder.
        // Converting it to String would drop any spans from getSuperscript.
        val subscript: SpannableStringBuilder = CommonTools.getSuperscript(
                "\n [m/",
                "]     " + getString(R.string.help5) + "\n"
        )
        addText2(subscript)
        txt = getString(R.string.help6)
        addText(R.id.help6, txt)
        addText(R.id.help7, "I")
        addText(R.id.help9, "II-III")
        addText(R.id.help10, "IV-V")
        addText(R.id.help11, "VI-VII")
        addText(R.id.help12, "VIII")
        addText(R.id.help13, "IX-X+")
        txt = getString(R.string.help7)
        addText(R.id.help14, txt)
        // These ranges are fixed display text. Nothing on this page computes them from
        // measurements.
        addText(R.id.help15, "< 0.0167")
        addText(R.id.help16, "0.0167 - 0.13734")
        addText(R.id.help17, "0.13734 - 0.9025")
        addText(R.id.help18, "0.9025 - 3.3354")
        addText(R.id.help19, "3.3354 - 12.1644")
        addText(R.id.help20, "> 12.1644")
        txt = getString(R.string.help8)
        addText(R.id.help21, txt)
        txt = getString(R.string.help10)
        addText(R.id.help22, txt)
        txt = getString(R.string.help11)
        addText(R.id.help23, txt)
        txt = getString(R.string.help12)
        addText(R.id.help24, txt)
        txt = getString(R.string.help13)
        addText(R.id.help25, txt)
        txt = getString(R.string.help14)
        addText(R.id.help26, txt)
        txt = getString(R.string.help15)
        addText(R.id.help27, txt)
        txt = getString(R.string.help9)
        addText(R.id.help28, txt)
        txt = getString(R.string.help16)
        addText(R.id.help29, txt)
        txt = getString(R.string.help16)
        addText(R.id.help30, txt)
        txt = getString(R.string.help17)
        addText(R.id.help31, txt)
        txt = getString(R.string.help18)
        addText(R.id.help32, txt)
        txt = getString(R.string.help19)
        addText(R.id.help33, txt)
        txt = getString(R.string.help20)
        addText(R.id.help34, txt)
    }

    /**
     * This always writes to help5, the only view that gets spanned text.
     */
    private fun addText2(txt: SpannableStringBuilder) {
        val txtView2 = findViewById<View>(R.id.help5) as TextView
        txtView2.text = txt
    }

    /**
     * Assumes id belongs to a TextView in the current layout. A missing id or another view type
     * throws.
     */
    private fun addText(id: Int, txt: String) {
        val txtViev = findViewById<View>(id) as TextView
        txtViev.text = txt
    }
}
