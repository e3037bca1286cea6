package vchat.faceme.message.model;

import com.kevin.core.http.net.RestClient;

import java.util.Map;

/**
 * The server's memes: the sticker catalogs, pages of GIFs ({page}) and pages of a catalog's
 * stickers ({id, page}). Call off the main thread.
 */
public class MemeApi {

    public static MemeCatalogItemBean getMemeCatalog() {
        return RestClient.builder().url("/xchat/meme/memeApi/GetCatalogs").build(MemeCatalogItemBean.class).execute();
    }

    public static MemeItemBean getMemeGifs(Map<String, Object> params) {
        return RestClient.builder().url("/xchat/meme/memeApi/GetGifs").params(params).build(MemeItemBean.class).execute();
    }

    public static MemeItemBean getMemeStickers(Map<String, Object> params) {
        return RestClient.builder().url("/xchat/meme/memeApi/GetStickers").params(params).build(MemeItemBean.class).execute();
    }
}
