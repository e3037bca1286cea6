/*
 * Queries the external media store on a background task and fills the AlbumAdapter grid; the
 * adapter's click listener mirrors its selection into picked and shows the count, and showAlbums
 * hands the view a copy. requestAlbums must run first, since it wires the listener and gives the
 * view the adapter.
 */
package vchat.faceme.message.presenter;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import vchat.common.mvp.ForegroundPresenter;
import vchat.faceme.message.model.AlbumBean;
import vchat.faceme.message.view.adapter.AlbumAdapter;

/**
 * Reads the media store's pictures and videos (or only its videos), newest first, into the album's
 * grid, and keeps what is picked there.
 */
public class ChatAlbumPresenter extends ForegroundPresenter<ChatAlbumContract.View> {

    /**
     * Handed to AlbumAdapter's constructor; the presenter itself never checks it.
     */
    private static final int MAX_PICKS = 5;

    private final AlbumAdapter adapter = new AlbumAdapter(MAX_PICKS);
    private final List<AlbumBean> picked = new ArrayList<>();

    public void requestAlbums(boolean onlyVideo) {
        adapter.setOnItemClickListener(list -> {
            // The listener gets the whole selection each time, so picked is replaced, not appended
            // to.
            picked.clear();
            picked.addAll(list);
            if (view != null) {
                view.showAlbumCount(list.size());
            }
        });
        if (view != null) {
            view.setAdapter(adapter);
        }
        // query touches the content resolver, so it runs in doInBackground; only onSuccess puts
        // the rows in the adapter.
        execute(new Exec<List<AlbumBean>>() {
            @Override
            protected List<AlbumBean> doInBackground() {
                return query(onlyVideo);
            }

            @Override
            protected void onSuccess(List<AlbumBean> albums) {
                adapter.setData(albums);
            }
        });
    }

    /** Hands the picks to the view. */
    public void showAlbums() {
        if (view != null) {
            // A copy, so the view cannot change picked.
            view.showAlbums(new ArrayList<>(picked));
        }
    }

    private List<AlbumBean> query(boolean onlyVideo) {
        String type = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String video = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        String image = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        Uri files = MediaStore.Files.getContentUri("external");
        List<AlbumBean> albums = new ArrayList<>();
        // With onlyVideo false the selection becomes media_type=? OR media_type=? bound to the
        // image and video codes; with true, media_type=? bound to the video code alone.
        try (Cursor cursor = getContext().getContentResolver().query(files,
                new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Video.VideoColumns.DURATION},
                onlyVideo ? type : type + " OR " + type, onlyVideo ? new String[]{video} : new String[]{image, video},
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")) {
            // A null cursor leaves the list empty rather than throwing.
            while (cursor != null && cursor.moveToNext()) {
                AlbumBean album = new AlbumBean();
                long id = cursor.getLong(0);
                album.path = cursor.getString(1);
                album.uri = ContentUris.withAppendedId(files, id);
                album.isVideo = cursor.getInt(2) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                // Images have no duration, so a null column reads as 0.
                album.duration = cursor.isNull(3) ? 0 : cursor.getLong(3);
                // One extra thumbnail query per video, made only in video-only mode; mixed lists
                // leave videoThumb unset.
                if (onlyVideo) {
                    album.videoThumb = thumbnail(id);
                }
                albums.add(album);
            }
        }
        return albums;
    }

    /** The media store's thumbnail of a video, or null. */
    private String thumbnail(long videoId) {
        try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                new String[]{String.valueOf(videoId)}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
