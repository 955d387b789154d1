/*
 * SQLite store for the play queue. saveQueueData replaces the whole table with a list, and
 * getQueueData reads the rows back in the same order as MediaItems that hold only title and path.
 */
package application.master.myphotomusicplayer.com.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import application.master.myphotomusicplayer.com.GetterSetter.MediaItems;

import java.util.ArrayList;

/**
 * Keeps the play queue, in order, across restarts of the app.
 */
public class OpenHelper extends SQLiteOpenHelper {

    public OpenHelper(Context context) {
        super(context, "musicplayer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrementing _id follows insertion order, and getQueueData sorts by it.
        db.execSQL("CREATE TABLE queue (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveQueueData(ArrayList<MediaItems> list) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // The delete and the inserts share one transaction. If any step throws, endTransaction
        // without setTransactionSuccessful rolls back and the old queue stays. An empty list
        // leaves the table empty.
        try {
            db.delete("queue", null, null);
            for (MediaItems item : list) {
                ContentValues values = new ContentValues();
                values.put("title", item.getTitle());
                values.put("path", item.getPath());
                db.insert("queue", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<MediaItems> getQueueData(Context context) {
        ArrayList<MediaItems> list = new ArrayList<>();
        // With no projection the columns come back in table order, so index 1 is title and index 2
        // is path.
        Cursor c = getReadableDatabase().query("queue", null, null, null, null, null, "_id");
        while (c.moveToNext()) {
            MediaItems item = new MediaItems();
            item.setTitle(c.getString(1));
            item.setPath(c.getString(2));
            list.add(item);
        }
        c.close();
        return list;
    }
}
