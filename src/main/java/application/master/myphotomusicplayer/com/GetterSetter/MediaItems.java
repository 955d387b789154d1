/*
 * A plain holder for one song's fields, filled through setters; only title and path can be read
 * back.
 */
package application.master.myphotomusicplayer.com.GetterSetter;

import android.net.Uri;

public class MediaItems {

    /**
     * Only title and path survive a round trip through OpenHelper, so items read from the queue
     * table have their other fields null or zero. path is the value MusicService hands to
     * MediaPlayer.
     */
    String song_id, title, album, artist, path, size;
    long duration, albumId;
    Uri img_uri;

    public void setSong_id(String song_id) {
        this.song_id = song_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setImg_uri(Uri img_uri) {
        this.img_uri = img_uri;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
