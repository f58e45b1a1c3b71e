/*
 * Robolectric tests that launch the app through AppHarness. They print the visible view tree of
 * the main screen, check which player controls are enabled, and check that each menu item
 * navigates to its screen. AppHarness.reset runs before each test and AppHarness.close after it,
 * so each test starts from the harness's reset state.
 */
package com.obvoria.obvoria

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.databinding.layout.PlayerBinding
import com.obvoria.obvoria.AppHarness.binding
import com.obvoria.obvoria.AppHarness.idle
import com.obvoria.obvoria.AppHarness.start
import androidx.navigation.fragment.findNavController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: opens the app as the launcher does and prints what the main screen shows.
 * Run it alone with: mvn -q test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {

    @After
    fun close() = AppHarness.close()

    @Before
    fun setUp() = AppHarness.reset()

    @Test
    fun mainScreenShowsOnlyTheControlsForLoadedStems() {
        val activity = start()
        println("${activity.title}:")
        // Prints the whole tree under the root layout, starting with no indent.
        print(activity.findViewById(R.id.constraintLayout), "")
        val b = binding<PlayerBinding>(activity)
        // On a fresh start only load and export are enabled.
        assertEquals(listOf(true, true), listOf(b.loadButton, b.exportButton).map { it.isEnabled })
        // These seven controls must all be disabled; List(7) { false } must match the seven
        // buttons listed.
        assertEquals(List(7) { false }, listOf(b.sourceButton, b.vocalsButton, b.backingButton, b.playPauseButton,
            b.stopButton, b.restartButton, b.separateButton).map { it.isEnabled })
        assertEquals(1, b.container.childCount)
    }

    @Test
    fun menusOpenEveryScreen() {
        val activity = start()
        val nav = AppHarness.screen(activity).findNavController()
        // Pairs of menu item id and expected destination id; for settings and licences the item id
        // is the destination id itself.
        for ((item, destination) in listOf(R.id.settingFragment to R.id.settingFragment, R.id.ossFragment to R.id.ossFragment,
                R.id.action_share to R.id.exportFragment, R.id.action_upgrade to R.id.purchaseFragment)) {
            shadowOf(activity).clickMenuItem(item)
            // Settles the click's navigation before the current destination is read.
            idle()
            assertEquals(destination, nav.currentDestination!!.id)
            // Pops back to mainFragment but keeps it, so every item is clicked from the main
            // screen.
            nav.popBackStack(R.id.mainFragment, false)
            idle()
        }
    }

    /**
     * Depth-first with two more spaces per level. A hidden view's own line is skipped, but its
     * visible children still print; a disabled Button "Play" two levels down prints as '    Button
     * "Play" (disabled)'.
     */
    private fun print(view: View, indent: String) {
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val state = if (view.isEnabled) "" else " (disabled)"
        if (view.visibility == View.VISIBLE) println("$indent${view.javaClass.simpleName}$text$state")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
