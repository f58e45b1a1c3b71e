/*
 * Hosts the navigation graph in nav_host_fragment and ties the action bar and options menu to its
 * controller. Errors from the activity-scoped PlayerViewModel are shown as dialogs.
 */
package com.obvoria.obvoria

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.observe
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.onNavDestinationSelected
import androidx.navigation.ui.setupActionBarWithNavController
import app.main.core.dialog.ErrorDialog
import app.player.PlayerViewModel

class MainActivity : AppCompatActivity() {

    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // navController must be set here, before any menu or up-navigation callback reads it.
        navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        setupActionBarWithNavController(navController)

        // The player's errors are shown in a dialog, then cleared.
        val viewModel = ViewModelProvider(this).get(PlayerViewModel::class.java)
        // This PlayerViewModel instance is shared with fragments that use activityViewModels, such
        // as ExportFragment.
        viewModel.errorVisibleLive.observe(this) { visible ->
            if (visible) {
                ErrorDialog(viewModel.errorMessage).show(supportFragmentManager, "Error")
                // Resetting the flag keeps the same error from opening a second dialog when the
                // observer receives the value again, for example after a configuration change.
                viewModel.errorVisible.value = false
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    // Menu item ids equal the destination ids of Settings and Licences.
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        item.onNavDestinationSelected(navController) || super.onOptionsItemSelected(item)

    /**
     * Up pops the navigation back stack and falls back to the default handling when there is
     * nothing to navigate up to.
     */
    override fun onSupportNavigateUp(): Boolean = navController.navigateUp() || super.onSupportNavigateUp()
}
