package vchat.faceme.message.presenter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vchat.common.mvp.ForegroundView;
import vchat.faceme.message.model.AlbumBean;

/**
 * The chat album: the media store's pictures and videos to pick from.
 */
public interface ChatAlbumContract {

    interface View extends ForegroundView {
        void setAdapter(RecyclerView.Adapter adapter);

        void showAlbumCount(int count);

        /** The picks, in the order they were picked. */
        void showAlbums(List<AlbumBean> albums);
    }
}
