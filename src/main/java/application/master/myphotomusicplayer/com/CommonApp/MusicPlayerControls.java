/*
 * Starts a new queue at a chosen index: the list becomes the in-memory queue and is written to the
 * database, the index is stored, and MusicService plays it.
 */
package application.master.myphotomusicplayer.com.CommonApp;

import android.content.Context;

import application.master.myphotomusicplayer.com.DataBase.OpenHelper;
import application.master.myphotomusicplayer.com.GetterSetter.MediaItems;
import application.master.myphotomusicplayer.com.Services.MusicService;

import java.util.ArrayList;

public class MusicPlayerControls {

    /**
     * The list becomes the saved queue, so MusicService can read it back after a restart.
     */
    public static void startSongsWithQueue(Context context, ArrayList<MediaItems> list, int position, String type) {
        // The caller's list itself becomes the queue, so later edits to it change what next and
        // previous walk through.
        Global.mediaItemsArrayList = list;
        new OpenHelper(context).saveQueueData(list);
        // SONGNUMBER must be committed before playSong runs, because playSong reads it to pick the
        // song.
        Global.sharedpreferences.edit().putInt(Global.SONGNUMBER, position).commit();
        MusicService.playSong();
    }
}
