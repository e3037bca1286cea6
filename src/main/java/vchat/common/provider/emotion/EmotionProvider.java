/*
 * Every call reads the whole list from SharedPreferences and parses it with Gson, and addSticker
 * writes the whole list back. Both public methods are synchronized on the provider, so on one
 * instance the read-modify-write in addSticker never interleaves with another call.
 */
package vchat.common.provider.emotion;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kevin.core.app.KlCore;

import java.util.ArrayList;
import java.util.List;

/**
 * The collected stickers, kept as one JSON list in the app's preferences.
 */
public class EmotionProvider implements IEmotionProvider {

    private static final String PREFS = "emotion_stickers";
    private static final String KEY = "stickers";

    private final Gson gson = new Gson();

    private SharedPreferences prefs() {
        return KlCore.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private List<StickerNativeItem> load() {
        String json = prefs().getString(KEY, null);
        if (json == null) {
            return new ArrayList<>();
        }
        List<StickerNativeItem> items = gson.fromJson(json, new TypeToken<List<StickerNativeItem>>() {
        }.getType());
        // A missing key, or JSON that parses to null, yields an empty mutable list, so addSticker
        // can always add to it.
        return items == null ? new ArrayList<>() : items;
    }

    @Override
    public synchronized int getStickerCount() {
        return load().size();
    }

    @Override
    public synchronized void addSticker(StickerNativeItem item) {
        List<StickerNativeItem> items = load();
        // The loop walks backwards so that removing at i does not shift the items still to check.
        // It drops every item with the same stickerId and an equal url (two nulls count as equal),
        // and the new item is then appended at the end.
        for (int i = items.size() - 1; i >= 0; i--) {
            StickerNativeItem old = items.get(i);
            if (old.stickerId == item.stickerId && (old.url == null ? item.url == null : old.url.equals(item.url))) {
                items.remove(i);
            }
        }
        items.add(item);
        // commit() writes synchronously before returning.
        prefs().edit().putString(KEY, gson.toJson(items)).commit();
    }
}
