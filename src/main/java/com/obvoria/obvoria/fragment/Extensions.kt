package com.obvoria.obvoria.fragment

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.player.ConsentHost
import app.player.ConsentInfoEvents
import com.google.ads.consent.ConsentInformation

private const val PUBLISHER_ID = "pub-0000000000000000"

/**
 * Kotlin's toString on a null receiver gives "null", so a null value logs that text and does not
 * throw.
 */
fun Any?.log() {
    Log.d("Obvoria", toString())
}

/**
 * Sets the bottom margin, given in dp.
 */
fun View.dpMarginBottom(bottom: Float) {
    (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
        (bottom * resources.displayMetrics.density).toInt()
    // The margin is changed in place on the existing params, so the view has to ask for a new
    // layout. For example, 48 dp at density 2.0 gives 96 px, with any fraction truncated.
    requestLayout()
}

/**
 * Asks for the user's consent status; an undecided user is then shown the consent form.
 */
fun Context.consentLoad(fragment: Fragment) {
    ConsentInformation.getInstance(this)
        .requestConsentInfoUpdate(arrayOf(PUBLISHER_ID), ConsentInfoEvents(ConsentHost(this, fragment)))
}
