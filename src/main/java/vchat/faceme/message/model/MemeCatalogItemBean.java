package vchat.faceme.message.model;

import java.util.List;

/**
 * The sticker catalogs, and stickers the server may give with them (a first page, else none).
 */
public class MemeCatalogItemBean {

    public List<Catalog> catalogs;
    public MemeItemBean stickers;

    public static class Catalog {
        public int id;
        public String name;
        public boolean selected;
    }
}
