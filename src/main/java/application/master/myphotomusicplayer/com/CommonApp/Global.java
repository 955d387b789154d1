/*
 * Static state shared by the activity, the services and the helpers: the preferences file, the
 * play queue and the preference keys. An instance is needed only to load the preferences or to
 * swap fragments. savePrefrence must have run before any code reads sharedpreferences, and
 * MainActivity and MusicService both call it in onCreate.
 */
package application.master.myphotomusicplayer.com.CommonApp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import application.master.myphotomusicplayer.com.GetterSetter.MediaItems;
import application.master.myphotomusicplayer.com.R;

import java.util.ArrayList;

/**
 * State and helpers shared by the app's screens and services.
 */
public class Global {

    public static final String IS_SHOW_WIDGET = "is_show_widget";
    public static final String PREFREANCE_LAST_SONG_KEY = "last_song";
    public static final String SORTCOLUMN = "sort_column";
    public static final String SORTBY = "sort_by";
    public static final String SONGNUMBER = "song_number";

    /**
     * Null until savePrefrence runs; every static user reads it without a check.
     */
    public static SharedPreferences sharedpreferences;
    public static String LAST_SONG = "";
    public static int[] color_array;
    // The queue being played; callers clear and fill it, so it is never null.
    public static ArrayList<MediaItems> mediaItemsArrayList = new ArrayList<>();

    public void savePrefrence(Context context) {
        sharedpreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public void sharedInstance(Activity activity) {
        savePrefrence(activity);
    }

    public void fragmentReplace(Fragment fragment, String tag, Activity activity) {
        // replace drops whatever fragment sits in the activity's content view, and commit only
        // schedules the change, so the new fragment appears on a later pass of the main looper.
        activity.getFragmentManager().beginTransaction().replace(android.R.id.content, fragment, tag).commit();
    }

    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the match is not cut short. The
        // name must be the full class name, as returned by getName().
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static Uri getImgUri(Context context, long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }
}
