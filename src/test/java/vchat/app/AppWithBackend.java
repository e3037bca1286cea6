package vchat.app;

import android.app.Application;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * A Robolectric test class of the started app: the backend replacement runs while the class does,
 * each test begins prepared (HostSupport.prepare) and ends with the activities it started closed.
 * A subclass's own @Before runs after setUp(); one that must close things after the activities
 * overrides tearDown().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppWithBackend {

    protected static BackendServer backend;
    protected Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = HostSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostSupport.prepare(app, backend);
    }

    @After
    public void tearDown() {
        HostSupport.closeActivities();
    }
}
