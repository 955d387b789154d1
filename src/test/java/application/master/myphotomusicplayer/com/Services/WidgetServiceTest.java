/*
 * Robolectric tests that drive WidgetService from outside. They build the service, click the views
 * it adds to the WindowManager, and check which services and activities start, which fragment
 * shows and what MusicService plays. Static state in Global and MusicService lasts across tests,
 * so setUp resets the queue and the player. Helpers mark MusicService as running through the
 * shadow ActivityManager, pick buttons off the newest overlay row, and advance the main looper so
 * that posted work runs.
 */
package application.master.myphotomusicplayer.com.Services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import application.master.myphotomusicplayer.com.Activities.MainActivity;
import application.master.myphotomusicplayer.com.CommonApp.Global;
import application.master.myphotomusicplayer.com.DataBase.OpenHelper;
import application.master.myphotomusicplayer.com.GetterSetter.MediaItems;
import application.master.myphotomusicplayer.com.R;

import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WidgetServiceTest {

    Application app;
    SharedPreferences prefs;
    ShadowActivityManager am;

    /** The phone's MediaStore: three songs out of title order, and a row that isn't music. */
    public static class Songs extends ContentProvider {
        /**
         * An in-memory database. query ignores the URI and passes projection, selection and order
         * straight to it, so the caller's query decides the filtering and sorting.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);

        public boolean onCreate() {
            db.execSQL("CREATE TABLE a (_id INTEGER PRIMARY KEY, title, artist, album, duration, _data, album_id, composer, _size, is_music)");
            for (String title : "b c a z".split(" ")) {
                db.execSQL("INSERT INTO a (title, _data, is_music) VALUES (?, ?, ?)", new Object[]{title, "/m/" + title, title.equals("z") ? 0 : 1});
            }
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("a", projection, selection, args, null, null, order);
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), 0);
        am = shadowOf(app.getSystemService(ActivityManager.class));
        Global.mediaItemsArrayList = new ArrayList<>();
        // Without this reset, playSong would reuse a static player left by an earlier test.
        MusicService.player = null;
        for (String title : "a b c".split(" ")) {
            // The shadow player prepares only data sources it has media info for; each one here is
            // 60000 ms long with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/m/" + title), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    void saveQueue() {
        ArrayList<MediaItems> list = new ArrayList<>();
        for (String title : "a b c".split(" ")) {
            MediaItems item = new MediaItems();
            item.setTitle(title);
            item.setPath("/m/" + title);
            list.add(item);
        }
        new OpenHelper(app).saveQueueData(list);
    }

    void showWidget(String flag) {
        prefs.edit().putString(Global.IS_SHOW_WIDGET, flag).commit();
    }

    ServiceController<WidgetService> widget() {
        // Uses flags 0 and start id 1; tests that send a second start use id 2.
        return Robolectric.buildService(WidgetService.class).create().startCommand(0, 1);
    }

    void musicRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, MusicService.class);
        // Global.isServiceRunning then reports MusicService as running.
        am.setServices(List.of(info));
    }

    List<View> overlays() {
        return ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(WindowManager.class))).getViews();
    }

    /** The newest widget's button with this word, or the album button. */
    View button(String word) {
        ViewGroup row = (ViewGroup) overlays().get(overlays().size() - 1);
        for (int i = 0; i < row.getChildCount(); i++) {
            View view = row.getChildAt(i);
            // TextView buttons match by their text, and the album ImageView matches by its content
            // description. The method returns null when nothing matches.
            if (word.contentEquals(view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription())) {
                return view;
            }
        }
        return null;
    }

    void click(String word) {
        // performClick fires the listener even on a view that is GONE, and idling runs whatever
        // the click posted to the main looper.
        button(word).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void wait(int ms) {
        // Advances the paused main looper's clock by ms, running posts that come due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    static void assertPlaying(String title) {
        assertTrue(MusicService.isPlaying());
        assertEquals(DataSource.toDataSource("/m/" + title), shadowOf(MusicService.player).getDataSource());
    }

    @Test
    public void launcherShowsPlaylistThenWidget() {
        // The launch intent for the package must resolve to MainActivity; the assertion below
        // checks the component set on it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.myphoto.musicplayer");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(MainActivity.class.getName(), started(launch));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("MyPlaylistFragment"));
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Show widget", menu.getItem(0).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals(WidgetService.class.getName(), started(shadowOf(app).getNextStartedService()));
        // With the setting now "true", creating the widget must show a Play button and start
        // MusicService, which is the next queued service after WidgetService.
        widget();
        assertNotNull(button("Play"));
        assertEquals(MusicService.class.getName(), started(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void widgetShowsOnlyWhenSetInThemeColour() {
        // Colour index 1 must give the row the background demo_colors[1]. The first two widget()
        // calls, with the setting unset and then "false", must add no overlay.
        prefs.edit().putInt("com.myphoto.musicplayer.theme_color_body", 1).commit();
        widget();
        showWidget("false");
        widget();
        assertTrue(overlays().isEmpty());
        showWidget("true");
        musicRunning();
        shadowOf(app).clearStartedServices();
        ServiceController<WidgetService> service = widget();
        View row = overlays().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) row.getLayoutParams();
        assertEquals(100, params.x);
        assertEquals(100, params.y);
        assertEquals(app.getResources().getIntArray(R.array.demo_colors)[1], ((ColorDrawable) row.getBackground()).getColor());
        // MusicService already counts as running, so no start is expected, and a second start
        // command must not add a second row.
        assertNull(shadowOf(app).getNextStartedService());
        service.startCommand(0, 2);
        assertEquals(1, overlays().size());
    }

    @Test
    public void playlistButtonOpensPlaylist() {
        saveQueue();
        showWidget("true");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment before = activity.getFragmentManager().findFragmentByTag("MyPlaylistFragment");
        widget();
        click("Playlist");
        // While MainActivity is alive, Playlist must replace its fragment with a new one that
        // lists the three saved titles, and it must collapse the widget, which hides Next.
        assertNotSame(before, activity.getFragmentManager().findFragmentByTag("MyPlaylistFragment"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertEquals(3, ((ListView) content.getChildAt(0)).getCount());
        assertEquals(View.GONE, button("Next").getVisibility());
        // With no running processes listed, Playlist must start MainActivity with the extra widget
        // set to "album".
        am.setProcesses(List.of());
        click("Playlist");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started(intent));
        assertEquals("album", intent.getStringExtra("widget"));
    }

    @Test
    public void previousAndNextWrapAroundTheQueue() {
        saveQueue();
        showWidget("true");
        widget();
        shadowOf(app).clearStartedServices();
        // MusicService is not running yet, so Next must start it; once created, it plays index 1,
        // which is b.
        click("Next");
        assertEquals(MusicService.class.getName(), started(shadowOf(app).getNextStartedService()));
        Robolectric.buildService(MusicService.class).create();
        wait(100);
        assertPlaying("b");
        musicRunning();
        // Previous twice moves the index from 1 to 0 and then wraps to 2 (c); Next then wraps from
        // 2 to 0 (a).
        click("Previous");
        click("Previous");
        assertPlaying("c");
        click("Next");
        assertPlaying("a");
    }

    @Test
    public void playWithNothingSavedPlaysLibraryThenToggles() {
        // Songs answers for the media authority, and AsyncTasks run at once on the calling thread.
        // Of the rows b, c, a and z, only music in title order is expected in the queue (a, b, c),
        // so Play starts a and three rows are saved.
        Robolectric.setupContentProvider(Songs.class, "media");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        showWidget("true");
        widget();
        wait(100);
        // With nothing saved MusicService stops itself, so the widget finds it not running.
        assertTrue(shadowOf(Robolectric.buildService(MusicService.class).create().destroy().get()).isStoppedBySelf());
        click("Play");
        assertPlaying("a");
        assertEquals(3, new OpenHelper(app).getQueueData(app).size());
        Robolectric.buildService(MusicService.class).create();
        musicRunning();
        // Pause must turn the button back to Play and pause the player. The next Play resumes a,
        // and a new widget shows Pause because music is playing.
        click("Pause");
        assertNotNull(button("Play"));
        wait(100);
        assertFalse(MusicService.isPlaying());
        click("Play");
        wait(100);
        assertPlaying("a");
        widget();
        wait(100);
        assertNotNull(button("Pause"));
    }

    @Test
    public void playWithSavedLastSongResumesSavedQueue() {
        saveQueue();
        // The saved last song "2" must resume the saved queue at index 2, which is c.
        prefs.edit().putString(Global.PREFREANCE_LAST_SONG_KEY, "2").commit();
        showWidget("true");
        widget();
        click("Play");
        Robolectric.buildService(MusicService.class).create();
        wait(200);
        assertPlaying("c");
    }

    @Test
    public void albumButtonLaunchesOnlyFromBackground() {
        showWidget("true");
        widget();
        // With the default process list, Album must start nothing and only collapse the widget.
        // With no processes listed, it must start MainActivity.
        click("Album");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, button("Next").getVisibility());
        am.setProcesses(List.of());
        widget();
        click("Album");
        assertEquals(MainActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));
        assertEquals(View.GONE, button("Next").getVisibility());
    }

    @Test
    public void crossRemovesWidgetForGood() {
        showWidget("true");
        ServiceController<WidgetService> service = widget();
        // X must remove the row and stop the service, and the row must stay hidden after a later
        // start command.
        click("X");
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.startCommand(0, 2);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void destroyHidesWidget() {
        showWidget("true");
        widget().destroy();
        assertTrue(overlays().isEmpty());
        // Destroying the service must remove the row and clear the static audioWidget.
        assertNull(WidgetService.audioWidget);
    }
}
