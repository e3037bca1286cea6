package vchat.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import io.rong.imlib.IMCloud;
import io.rong.imlib.model.Conversation;
import vchat.common.greendao.im.ImTextBean;

/**
 * What the host (Robolectric) can't do alone: wait for background work to reach the main thread,
 * a media store (the device's MediaStore provider) backed by an in-memory table, the backend and
 * IM services the device would reach, ARouter's route registration (done by its build plugin
 * on a device), and starting the services the app asks for.
 */
public final class HostSupport {

    private HostSupport() {
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

    /** Builds and starts an activity that closeActivities() destroys after the test. */
    public static <T extends android.app.Activity> T startActivity(Class<T> type, android.content.Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = org.robolectric.Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Destroys the activities the test started, as leaving them would (an @After). */
    public static void closeActivities() {
        for (org.robolectric.android.controller.ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A file at the path under external storage, holding the bytes. */
    public static File file(String path, byte[] bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** A 64x48 JPEG photo at the path under external storage. */
    public static File jpeg(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF8800);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The activity's list, measured and laid out on a 480x800 screen so that its rows are bound. */
    public static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Answers the permission dialog that the activity's last request started, as a user who allows
     * it: exactly the permissions it asked for are granted, then the result goes back.
     */
    public static void allowRequestedPermissions(Activity activity) {
        Intent dialog = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog == null ? null : dialog.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Starts the backend replacement on the port of the app's server setting, before the
     * application signs in (a test class's @BeforeClass; its @AfterClass stops it).
     */
    public static BackendServer startBackend() throws Exception {
        String config = new String(Files.readAllBytes(Paths.get("src/main/res/values/config.xml")));
        Matcher url = Pattern.compile("name=\"server_base_url\"[^>]*>http://127.0.0.1:(\\d+)<").matcher(config);
        if (!url.find()) {
            throw new IllegalStateException("no server_base_url setting");
        }
        return BackendServer.start(Integer.parseInt(url.group(1)));
    }

    /**
     * Before a test of the started app: routes registered, the IM holding just the data file's
     * messages, and the signed-in client connected.
     */
    public static void prepare(Application app, BackendServer backend) throws Exception {
        registerRoutes(app);
        seedIm(backend);
        waitFor(() -> vchat.common.im.RongyunUtily.getInstance().isConnected());
    }

    /** The IM service holds the data file's messages, and nothing else. */
    public static void seedIm(BackendServer backend) {
        JsonObject data = backend.getData();
        Map<Long, String> ryIds = new HashMap<>();
        for (JsonElement user : data.getAsJsonArray("users")) {
            ryIds.put(user.getAsJsonObject().get("userId").getAsLong(), user.getAsJsonObject().get("ryId").getAsString());
        }
        IMCloud.getInstance().reset();
        for (JsonElement element : data.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            ImTextBean text = new ImTextBean();
            text.content = message.get("text").getAsString();
            IMCloud.getInstance().send(ryIds.get(message.get("from").getAsLong()), Conversation.ConversationType.PRIVATE,
                    ryIds.get(message.get("to").getAsLong()), text, message.get("time").getAsLong());
        }
    }

    /** Creates and starts the services the app has asked to start, as the device would. */
    public static void startServices(Application app) throws ClassNotFoundException {
        for (android.content.Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            org.robolectric.Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
        }
    }

    /**
     * Registers the generated route classes as ARouter's build plugin does on a device, and points
     * ARouter (initialised once per JVM) at this test's application.
     */
    public static void registerRoutes(Application app) throws Exception {
        Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
        register.setAccessible(true);
        File routes = new File("target/classes/com/alibaba/android/arouter/routes");
        for (String name : routes.list()) {
            if (name.contains("$$Root$$") || name.contains("$$Providers$$") || name.contains("$$Interceptors$$")) {
                register.invoke(null, "com.alibaba.android.arouter.routes." + name.replace(".class", ""));
            }
        }
        Class<?> router = Class.forName("com.alibaba.android.arouter.launcher._ARouter");
        for (Class<?> type : new Class<?>[]{router, LogisticsCenter.class}) {
            Field context = type.getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, app);
        }
        Method afterInit = router.getDeclaredMethod("afterInit");
        afterInit.setAccessible(true);
        afterInit.invoke(null);
    }

    /**
     * As on a device, only an address literal is numeric (Robolectric's answers true for
     * "localhost", which the object-storage SDK then takes for an IP). Set in robolectric.properties.
     */
    @Implements(android.net.InetAddresses.class)
    public static class DeviceInetAddresses {

        @Implementation
        protected static boolean isNumericAddress(String address) {
            return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.contains(":");
        }
    }

    /**
     * The "media" authority: rows of MediaStore.Files and of video thumbnails in SQLite, files opened
     * by their _data path.
     */
    public static class MediaStoreProvider extends ContentProvider {

        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, mime_type TEXT, _data TEXT, duration INTEGER,"
                    + " media_type INTEGER, date_modified INTEGER)");
            db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, video_id INTEGER, _data TEXT)");
            return true;
        }

        public void add(String mimeType, File file, int mediaType, long modified) {
            add(mimeType, file, mediaType, modified, 0);
        }

        /** Adds a row (a video's duration in ms); returns its id. */
        public long add(String mimeType, File file, int mediaType, long modified, long duration) {
            ContentValues values = new ContentValues();
            values.put("mime_type", mimeType);
            values.put("_data", file.getAbsolutePath());
            values.put("media_type", mediaType);
            values.put("date_modified", modified);
            values.put("duration", duration);
            return db.insert("files", null, values);
        }

        public void addThumbnail(long videoId, File file) {
            ContentValues values = new ContentValues();
            values.put("video_id", videoId);
            values.put("_data", file.getAbsolutePath());
            db.insert("thumbnails", null, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.getPathSegments().contains("thumbnails")) {
                return db.query("thumbnails", projection, selection, selectionArgs, null, null, sortOrder);
            }
            if (!uri.getPathSegments().contains("file")) {
                return null;
            }
            return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor c = db.query("files", new String[]{"_data"}, "_id=?",
                    new String[]{uri.getLastPathSegment()}, null, null, null)) {
                if (!c.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
