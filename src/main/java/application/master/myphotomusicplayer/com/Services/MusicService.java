/*
 * Owns one static MediaPlayer and plays the queue entry whose index is stored under SONGNUMBER.
 * Broadcasts drive it: next and previous move the stored index and play again, and play/pause
 * toggles the player. On creation it loads the preferences, keeps any player that playSong already
 * made, and restores the queue from the database when memory holds none.
 */
package application.master.myphotomusicplayer.com.Services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;

import application.master.myphotomusicplayer.com.CommonApp.Global;
import application.master.myphotomusicplayer.com.DataBase.OpenHelper;

/**
 * Plays Global.mediaItemsArrayList and answers the widget's broadcasts.
 */
public class MusicService extends Service {

    /**
     * Static so that the static playSong can reach it. It is null before the first create or
     * playSong and after onDestroy.
     */
    public static MediaPlayer player;
    // Set while a song is paused, so that play/pause resumes it instead of starting it over.
    static boolean paused;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int size = Global.mediaItemsArrayList.size();
            // Actions are matched by the suffix of the full names registered in onCreate. A
            // PLAYPAUSE that arrives while the player is neither playing nor paused falls through
            // to playSong, which starts the stored song from the beginning.
            if (action.endsWith("PLAYPAUSE")) {
                if (player.isPlaying()) {
                    player.pause();
                    paused = true;
                    return;
                } else if (paused) {
                    player.start();
                    paused = false;
                    return;
                }
            } else if (size > 0) {
                // Next and previous wrap around the ends of the queue.
                int n = Global.sharedpreferences.getInt(Global.SONGNUMBER, 0);
                // Adding size before subtracting keeps the result non-negative, because Java's %
                // keeps the sign of its left side. With 3 songs, PREV from 0 gives (0+3-1)%3 = 2,
                // and NEXT from 2 gives 0.
                n = action.endsWith("NEXT") ? (n + 1) % size : (n + size - 1) % size;
                Global.sharedpreferences.edit().putInt(Global.SONGNUMBER, n).commit();
            }
            playSong();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static preferences can still be null when the service starts before MainActivity has
        // run, so they are loaded before the receiver or playSong reads them.
        new Global().savePrefrence(this);
        if (player == null) {
            player = new MediaPlayer();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("musicplayer.action.BROADCAST_NEXT");
        filter.addAction("musicplayer.action.BROADCAST_PREV");
        filter.addAction("musicplayer.action.BROADCAST_PLAYPAUSE");
        registerReceiver(receiver, filter);
        // A queue just set by startSongsWithQueue is kept; the database copy is read only when
        // memory is empty.
        if (Global.mediaItemsArrayList.isEmpty()) {
            Global.mediaItemsArrayList = new OpenHelper(this).getQueueData(this);
        }
        // With nothing to play the service isn't kept running.
        if (Global.mediaItemsArrayList.isEmpty()) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        player.release();
        // Setting the player to null makes isPlaying answer false, and the next playSong builds a
        // new player.
        player = null;
        super.onDestroy();
    }

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Plays the song at SONGNUMBER and saves that index as the last song. The player is made here
     * when the service has been asked to start but isn't created yet.
     */
    public static void playSong() {
        int n = Global.sharedpreferences.getInt(Global.SONGNUMBER, 0);
        if (player == null) {
            player = new MediaPlayer();
        }
        try {
            // reset returns a player that has already played to the idle state, so setDataSource
            // may be called again.
            player.reset();
            paused = false;
            player.setDataSource(Global.mediaItemsArrayList.get(n).getPath());
            player.prepare();
            player.start();
            Global.sharedpreferences.edit().putString(Global.PREFREANCE_LAST_SONG_KEY, String.valueOf(n)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
