/*
 * Keeps the camera's beauty settings in a local SQLite table whose columns are built from
 * FaceBean's public fields by reflection. getInstance creates the single DbManager lazily.
 * saveFaceBean always writes row _id 1, replacing what was there. queryAll reads every row back
 * into FaceBean objects, matching columns by the same field names.
 */
package vchat.common.greendao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.kevin.core.app.KlCore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import vchat.common.greendao.faceu.FaceBean;

/**
 * The app's local database (SQLite): the camera's beauty settings, kept as one row.
 */
public class DbManager {

    private static final String FACE_TABLE = "face_bean";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DbManager instance;

    private final SQLiteOpenHelper helper;

    private DbManager() {
        helper = new SQLiteOpenHelper(KlCore.getAppContext(), "vchat.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Each String field becomes a TEXT column and every other field, floats and ints
                // alike, a REAL column named after the field; _id is the key that saveFaceBean
                // fixes at 1.
                StringBuilder sql = new StringBuilder("CREATE TABLE " + FACE_TABLE + " (_id INTEGER PRIMARY KEY");
                for (Field field : FaceBean.class.getFields()) {
                    sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " REAL");
                }
                db.execSQL(sql.append(")").toString());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static DbManager getInstance() {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    /** Replaces the stored beauty settings. */
    public void saveFaceBean(FaceBean bean) {
        ContentValues values = new ContentValues();
        // A fixed key makes CONFLICT_REPLACE overwrite the one row, so the table holds at most one
        // set of settings.
        values.put("_id", 1);
        try {
            for (Field field : FaceBean.class.getFields()) {
                Object value = field.get(bean);
                if (value instanceof String) {
                    values.put(field.getName(), (String) value);
                } else {
                    // Non-String fields are stored as doubles: a float 0.5f goes in as 0.5, and an
                    // int resId as a REAL.
                    values.put(field.getName(), ((Number) value).doubleValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        helper.getWritableDatabase().insertWithOnConflict(FACE_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored beauty settings: no row, or the one saved last. */
    public List<FaceBean> queryAll(Class<FaceBean> type) {
        List<FaceBean> rows = new ArrayList<>();
        // Columns are looked up by field name, and getColumnIndexOrThrow throws for a field that
        // has no column.
        try (Cursor cursor = helper.getReadableDatabase().query(FACE_TABLE, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                FaceBean row = new FaceBean();
                for (Field field : type.getFields()) {
                    int column = cursor.getColumnIndexOrThrow(field.getName());
                    if (field.getType() == String.class) {
                        field.set(row, cursor.getString(column));
                    } else if (field.getType() == int.class) {
                        field.setInt(row, cursor.getInt(column));
                    } else {
                        field.setFloat(row, cursor.getFloat(column));
                    }
                }
                rows.add(row);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
