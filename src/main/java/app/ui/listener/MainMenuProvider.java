/*
 * Supplies the main screen's top bar menu. It inflates the menu, keeps the home item visible on
 * every prepare, and sends home selections to nav_speed_main.
 */
package app.ui.listener;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.brilaria.daolmini.R;
import com.brilaria.ui.MainActivity;

import androidx.core.view.MenuProvider;

public final class MainMenuProvider implements MenuProvider {
    public final MainActivity activity;

    public MainMenuProvider(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // androidx.core.view.MenuProvider
    public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.top_bar_menu, menu);
    }

    @Override // androidx.core.view.MenuProvider
    public final void onPrepareMenu(Menu menu) {
        menu.findItem(R.id.action_home).setVisible(true);
    }

    @Override // androidx.core.view.MenuProvider
    public final boolean onMenuItemSelected(MenuItem menuItem) {
        // Returning false for any other item leaves it unhandled so other menu handlers can act on
        // it, while true marks home as consumed.
        if (menuItem.getItemId() != R.id.action_home) {
            return false;
        }
        this.activity.navController.navigate(R.id.nav_speed_main, null);
        return true;
    }
}
