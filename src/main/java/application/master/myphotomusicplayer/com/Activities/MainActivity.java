/*
 * Entry screen. It records itself in a static field, loads the shared preferences through Global,
 * shows the saved-queue fragment on first creation, and offers one menu item that turns the widget
 * setting on and starts WidgetService.
 */
package application.master.myphotomusicplayer.com.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import application.master.myphotomusicplayer.com.CommonApp.Global;
import application.master.myphotomusicplayer.com.Fragments.MyPlaylistFragment;
import application.master.myphotomusicplayer.com.R;
import application.master.myphotomusicplayer.com.Services.WidgetService;

public class MainActivity extends Activity {

    // WidgetService swaps fragments in the activity that is on screen.
    public static Activity activity;
    Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        global = new Global();
        global.sharedInstance(this);
        // After recreation the fragment manager restores MyPlaylistFragment itself, so a new one
        // is placed only on first creation.
        if (savedInstanceState == null) {
            global.fragmentReplace(new MyPlaylistFragment(), "MyPlaylistFragment", this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.show_widget);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // commit writes the setting before startService, so the service already reads "true". The
        // menu has a single item, so the item is not checked.
        Global.sharedpreferences.edit().putString(Global.IS_SHOW_WIDGET, "true").commit();
        startService(new Intent(this, WidgetService.class));
        return true;
    }
}
