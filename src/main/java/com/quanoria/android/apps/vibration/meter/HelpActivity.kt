/*
 * Shows a fixed help page. onCreate inflates activity_help, makes the toolbar the action bar with
 * a back arrow, fills the help views through setTexts, then asks InterstitialHelper to check its
 * counter. setTexts writes plain strings through addText, which looks up a TextView by id and sets
 * its text. The one styled line, built by CommonTools.getSuperscript, goes to help5 through
 * addSpannedText. Nothing is stored between calls.
 */
package com.quanoria.android.apps.vibration.meter

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.SpannableStringBuilder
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
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        // The back arrow just closes this screen, returning to whichever activity started it.
        mToolbar.setNavigationOnClickListener { finish() }

        //Set up texts
        setTexts()
        // The helper gets this activity, the MainActivity.INTERSTITIAL_COUNTER key, 0, an ad unit
        // id and the loading text. It runs after setTexts, so the page is already filled when the
        // check happens.
        InterstitialHelper(this, MainActivity.INTERSTITIAL_COUNTER, 0, "ca-app-pub-0000000000000000/0000000000", getString(R.string.loading_ad))
                .checkInterstitialCounter()
    }

    /**
     * Each id set here must name a TextView in activity_help. Otherwise addText throws, because
     * findViewById returns null or the wrong view type.
     */
    private fun setTexts() {
        addText(R.id.help1, getString(R.string.help1))
        // Only help2 and help3 get a trailing newline, which leaves a blank line after those
        // paragraphs.
        addText(R.id.help2, getString(R.string.help2) + "\n")
        addText(R.id.help3, getString(R.string.help3) + "\n")
        addText(R.id.help4, getString(R.string.help4))
        // This text goes through addSpannedText, not addText, because it is a
        // SpannableStringBuilder. Converting it to String would drop any spans from getSuperscript.
        val superscript: SpannableStringBuilder = CommonTools.getSuperscript(
                "\n [m/",
                "]     " + getString(R.string.help5) + "\n"
        )
        addSpannedText(superscript)
        addText(R.id.help6, getString(R.string.help6))
        // These labels are literals rather than string resources, so they show the same in every
        // language.
        addText(R.id.help7, "I")
        addText(R.id.help9, "II-III")
        addText(R.id.help10, "IV-V")
        addText(R.id.help11, "VI-VII")
        addText(R.id.help12, "VIII")
        addText(R.id.help13, "IX-X+")
        addText(R.id.help14, getString(R.string.help7))
        // The six ranges from help15 to help20 are shown as written and never parsed here, so
        // editing them changes only what the page displays.
        addText(R.id.help15, "< 0.0167")
        addText(R.id.help16, "0.0167 - 0.13734")
        addText(R.id.help17, "0.13734 - 0.9025")
        addText(R.id.help18, "0.9025 - 3.3354")
        addText(R.id.help19, "3.3354 - 12.1644")
        addText(R.id.help20, "> 12.1644")
        addText(R.id.help21, getString(R.string.help8))
        addText(R.id.help22, getString(R.string.help10))
        addText(R.id.help23, getString(R.string.help11))
        addText(R.id.help24, getString(R.string.help12))
        addText(R.id.help25, getString(R.string.help13))
        addText(R.id.help26, getString(R.string.help14))
        addText(R.id.help27, getString(R.string.help15))
        addText(R.id.help28, getString(R.string.help9))
        addText(R.id.help29, getString(R.string.help16))
        addText(R.id.help30, getString(R.string.help16))
        addText(R.id.help31, getString(R.string.help17))
        addText(R.id.help32, getString(R.string.help18))
        addText(R.id.help33, getString(R.string.help19))
        addText(R.id.help34, getString(R.string.help20))
    }

    /**
     * Always writes to help5. Assigning the builder keeps its spans because TextView accepts any
     * CharSequence.
     */
    private fun addSpannedText(txt: SpannableStringBuilder) {
        val textView = findViewById<TextView>(R.id.help5)
        textView.text = txt
    }

    private fun addText(id: Int, txt: String) {
        val textView = findViewById<TextView>(id)
        textView.text = txt
    }
}
