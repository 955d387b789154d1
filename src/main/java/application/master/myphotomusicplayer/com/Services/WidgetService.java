/*
 * Shows a floating audio widget from the AudioWidget library over other apps, colored from the
 * saved theme, and connects its buttons to MusicService. Previous, next and play/pause reach
 * MusicService as broadcasts; when that service is not running, the handler starts it first and
 * sends the broadcast after a short delay. State passes through static fields of Global and
 * MusicService and through this class's static audioWidget and sp. onCreate loads the preferences
 * and colors that onStartCommand then uses to build the widget. Removing the widget clears its
 * stored show flag and stops the service.
 */
package application.master.myphotomusicplayer.com.Services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.util.Log;

import application.master.myphotomusicplayer.com.Activities.MainActivity;
import application.master.myphotomusicplayer.com.CommonApp.Global;
import application.master.myphotomusicplayer.com.CommonApp.MusicPlayerControls;
import application.master.myphotomusicplayer.com.DataBase.OpenHelper;
import application.master.myphotomusicplayer.com.Fragments.MyPlaylistFragment;
import application.master.myphotomusicplayer.com.GetterSetter.MediaItems;
import application.master.myphotomusicplayer.com.R;

import com.cleveroad.audiowidget.AudioWidget;

import java.util.ArrayList;
import java.util.List;

public class WidgetService extends Service {

    Context context;
    Global global;
    OpenHelper openHelper;
    /**
     * Static, so it outlives one onStartCommand call; each call replaces it with a new widget, and
     * onDestroy hides it and sets it back to null.
     */
    public static AudioWidget audioWidget;
    int pos_bg_color;
    /**
     * Static handle to the private preference file, assigned in each onCreate; the theme color
     * index is read from it.
     */
    public static SharedPreferences sp;
    int OVERLAY_PERMISSION_REQ_CODE = 1;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started and never bound.
        return null;
    }

    public void onCreate() {
        super.onCreate();
        context = WidgetService.this;
        global = new Global();
        global.savePrefrence(context);
        openHelper = new OpenHelper(context);
        // Opened in private mode from the file named by the preference_file_key string resource.
        sp = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // This is an index into Global.color_array. When the key is missing it falls back to 0, the
        // first color.
        pos_bg_color = sp.getInt("com.myphoto.musicplayer.theme_color_body", 0);
        // Global.color_array is shared and static, so it is filled from resources only once per
        // process.
        if (Global.color_array == null) {
            Global.color_array = getResources().getIntArray(R.array.demo_colors);
        }
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The widget is rebuilt on every start command, and the static field then holds the newest
        // one, so the one shown before is hidden first. All four colors use the same theme entry,
        // so pos_bg_color must be a valid index into Global.color_array.
        if (audioWidget != null && audioWidget.isShown()) {
            audioWidget.hide();
        }
        audioWidget = new AudioWidget.Builder(getApplicationContext()).lightColor(Global.color_array[pos_bg_color])
                .darkColor(Global.color_array[pos_bg_color])
                .expandWidgetColor(Global.color_array[pos_bg_color])
                .crossColor(Global.color_array[pos_bg_color])
                .defaultAlbumDrawable(getResources().getDrawable(R.drawable.ic_list_white)).build();
        // The widget appears only when the stored flag is the exact string "true"; a missing key
        // reads as "false" and leaves it hidden. Any exception from show is printed and swallowed,
        // and the service keeps running either way.
        if (Global.sharedpreferences.getString(Global.IS_SHOW_WIDGET, "false").equals("true")) {
            if (!audioWidget.isShown()) {
                try {
                    audioWidget.show(100, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Starting MusicService here means the delayed check below and the button handlers usually
        // find it running.
        if (!Global.isServiceRunning(MusicService.class.getName(), context)) {
            context.startService(new Intent(context, MusicService.class));
        }

        // Sets the widget's play/pause state from MusicService.isPlaying() 100 ms later, after the
        // start request above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MusicService.isPlaying()) {
                    audioWidget.controller().start();
                } else {
                    audioWidget.controller().pause();
                }
            }
        }, 100);
        audioWidget.controller().onControlsClickListener(new AudioWidget.OnControlsClickListener() {
            @Override
            public boolean onPlaylistClicked() {
                // If the app is in the foreground, the playlist fragment replaces the current one
                // in MainActivity.activity; otherwise the app is launched with the extra "widget"
                // set to "album". Any exception is printed, and the widget still collapses and the
                // click counts as handled.
                try {
                    if (isAppOnForeground(context)) {
                        global.sharedInstance(MainActivity.activity);
                        global.fragmentReplace(new MyPlaylistFragment(), "MyPlaylistFragment", MainActivity.activity);
                    } else {
                        Intent intent = WidgetService.this.getPackageManager().getLaunchIntentForPackage("com.myphoto.musicplayer");
                        intent.putExtra("widget", "album");//Optional parameters
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                audioWidget.collapse();
                return true;
            }

            @Override
            public void onPlaylistLongClicked() {

            }

            @Override
            public void onPreviousClicked() {
                // When MusicService is not running, it is started and LAST_SONG is restored from
                // preferences, with an empty string when unsaved. The broadcast then waits 100 ms
                // so it goes out after the start request.
                if (Global.isServiceRunning(MusicService.class.getName(), context)) {
                    Log.e("playnext", "playnext");
                    context.sendBroadcast(new Intent("musicplayer.action.BROADCAST_PREV"));
                } else {
                    context.startService(new Intent(context, MusicService.class));
                    Global.LAST_SONG = Global.sharedpreferences.getString(Global.PREFREANCE_LAST_SONG_KEY, "");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            context.sendBroadcast(new Intent("musicplayer.action.BROADCAST_PREV"));
                        }
                    }, 100);
                }
            }

            @Override
            public void onPreviousLongClicked() {

            }

            @Override
            public void onNextClicked() {
                // Mirrors onPreviousClicked, sending the next action instead, with the same 100 ms
                // delay when the service has to be started.
                if (Global.isServiceRunning(MusicService.class.getName(), context)) {
                    Log.e("playnext", "playnext");
                    context.sendBroadcast(new Intent("musicplayer.action.BROADCAST_NEXT"));
                } else {
                    context.startService(new Intent(context, MusicService.class));
                    Global.LAST_SONG = Global.sharedpreferences.getString(Global.PREFREANCE_LAST_SONG_KEY, "");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            context.sendBroadcast(new Intent("musicplayer.action.BROADCAST_NEXT"));
                        }
                    }, 100);
                }
            }

            @Override
            public void onNextLongClicked() {

            }

            @Override
            public boolean onPlayPauseClicked() {
                // LAST_SONG is refreshed before either branch, so the empty check below sees the
                // stored value and not a stale one.
                Global.LAST_SONG = Global.sharedpreferences.getString(Global.PREFREANCE_LAST_SONG_KEY, "");
                if (Global.isServiceRunning(MusicService.class.getName(), WidgetService.this.context)) {
                    Log.e("widget..play", "Musicservice running");
                    // Even when the service is running, the broadcast waits 100 ms. The log line
                    // inside reads MusicService.player directly.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("widget..play", MusicService.player.getDuration() + ".......11");
                            context.sendBroadcast(new Intent("musicplayer.action.BROADCAST_PLAYPAUSE"));
                        }
                    }, 100);

                } else {
                    context.startService(new Intent(context, MusicService.class));
                    // With no saved song, FetchSongsList loads the whole library and playback
                    // starts from index 0 of it.
                    if (Global.LAST_SONG.equals("")) {
                        Log.e("widget..play", "LastSong null");
                        new FetchSongsList("play_pause").execute();
                    } else {
                        // After 200 ms, and only if MusicService.player exists, the queue is
                        // reloaded from the database. LAST_SONG is parsed as a decimal integer and
                        // passed in the same argument slot that FetchSongsList fills with 0, so a
                        // stored "3" starts there instead of at the start of the queue.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("widget..play", "widgetplayservice");
                                if (MusicService.player != null) {
                                    Log.e("widget..play1", "widgetplayservice1");
                                    try {
                                        Global.mediaItemsArrayList = openHelper.getQueueData(context);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (Global.mediaItemsArrayList != null) {
                                        MusicPlayerControls.startSongsWithQueue(context, Global.mediaItemsArrayList, Integer.parseInt(Global.LAST_SONG), "songs");
                                    }
                                }
                            }
                        }, 200);
                    }
                }
                // The icon flips from the state read now, before any delayed broadcast has run. If
                // music is playing at this moment the widget shows paused, and otherwise it shows
                // playing.
                if (MusicService.isPlaying()) {
                    audioWidget.controller().pause();
                } else {
                    audioWidget.controller().start();
                }
                return true;
            }

            @Override
            public void onPlayPauseLongClicked() {

            }

            @Override
            public void onAlbumClicked() {
                try {
                    // The app is launched only when it is not already in the foreground; the
                    // widget collapses in both cases unless launching throws.
                    if (!isAppOnForeground(context)) {
                        startActivity(getPackageManager()
                                .getLaunchIntentForPackage("com.myphoto.musicplayer"));
                    }
                    audioWidget.collapse();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAlbumLongClicked() {

            }
        });


        audioWidget.controller().onWidgetStateChangedListener(new AudioWidget.OnWidgetStateChangedListener() {
            @Override
            public void onWidgetStateChanged(AudioWidget.State state) {
                // On REMOVED the flag is written as "false" with a blocking commit before
                // stopSelf, so a later start command will not show the widget again.
                if (state.equals(AudioWidget.State.REMOVED)) {
                    SharedPreferences.Editor editor = Global.sharedpreferences.edit();
                    editor.putString(Global.IS_SHOW_WIDGET, "false");
                    editor.commit();
                    stopSelf();
                }
            }

            @Override
            public void onWidgetPositionChanged(int xInPixels, int yInPixels) {

            }
        });

        // START_STICKY asks the system to recreate the service after it is killed; the intent can
        // then be null, and this method never reads it.
        return START_STICKY;
    }

    public void onDestroy() {
        // Hides the current widget and clears the static reference, so the next onStartCommand
        // builds a new one without hiding an old one first.
        audioWidget.hide();
        audioWidget = null;
        super.onDestroy();
    }


    /**
     * Loads every music track from MediaStore into the shared Global.mediaItemsArrayList on a
     * background thread, then starts playback on the main thread according to type.
     */
    public class FetchSongsList extends AsyncTask<Void, Void, ArrayList<MediaItems>> {
        String type;

        FetchSongsList(String type) {
            this.type = type;
        }

        @Override
        protected ArrayList<MediaItems> doInBackground(Void... voids) {
            // The shared list is cleared first, so earlier contents never mix with the new query.
            Global.mediaItemsArrayList.clear();
            Cursor c = null;
            try {

                Log.e("uri", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath());
                // Only rows with IS_MUSIC non-zero are returned. Ordering comes from two
                // preferences, with defaults giving for example "title ASC".
                c = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null,
                        MediaStore.Audio.Media.IS_MUSIC + " != 0",
                        null,
                        Global.sharedpreferences.getString(Global.SORTCOLUMN, MediaStore.Audio.Media.TITLE) + " " + Global.sharedpreferences.getString(Global.SORTBY, "ASC"));
                // One MediaItems is built per row, in cursor order. The image URI is derived from
                // the album id through Global.getImgUri.
                while (c.moveToNext()) {
                    MediaItems object = new MediaItems();
                    String id = c.getString(c
                            .getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                    String title = c.getString(c
                            .getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                    String artist = c.getString(c
                            .getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                    String album = c.getString(c
                            .getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                    long duration = c.getLong(c
                            .getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                    String path = c.getString(c
                            .getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                    long album_id = c.getLong(c
                            .getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                    String composer = c.getString(c
                            .getColumnIndex(MediaStore.Audio.AudioColumns.COMPOSER));
                    String size = c.getString(c
                            .getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
                    object.setSong_id(id);
                    object.setTitle(title);
                    object.setAlbum(album);
                    object.setArtist(artist);
                    object.setDuration(duration);
                    object.setPath(path);
                    object.setAlbumId(album_id);
                    object.setImg_uri(Global.getImgUri(context, album_id));
                    object.setSize(size);
                    Global.mediaItemsArrayList.add(object);
                    Log.e("uri.........", path);
                }
            } catch (Throwable t) {
                // A failed fetch leaves nothing to play rather than a part of the library.
                t.printStackTrace();
                Global.mediaItemsArrayList.clear();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Returns the shared list itself, and onPostExecute reads Global.mediaItemsArrayList
            // rather than its parameter.
            return Global.mediaItemsArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaItems> mediaItems) {
            super.onPostExecute(mediaItems);
            // Runs on the main thread after the query. "play_pause" starts the queue at position
            // 0, "next" and "prev" both call MusicService.playSong(), and any other type only
            // sends the start request.
            context.startService(new Intent(context, MusicService.class));
            if (type.equals("play_pause")) {
                MusicPlayerControls.startSongsWithQueue(context, Global.mediaItemsArrayList, 0, "songs");
            } else if (type.equals("next")) {
                MusicService.playSong();
            } else if (type.equals("prev")) {
                MusicService.playSong();
            }
        }
    }


    /**
     * Returns true when the package manager finds a package with the given name, and false when it
     * throws NameNotFoundException.
     */
    @SuppressLint("WrongConstant")
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;

        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;

        }
        return app_installed;
    }


    /**
     * Returns true only if a running process whose name equals this app's package name has
     * foreground importance. A null process list gives false, and processes named with a suffix
     * after the package name never match.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // The result can be null, which is handled just below before the loop.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

        if (appProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();

        // The loop stops at the first matching process, so duplicate entries for the same package
        // make no difference.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

}
