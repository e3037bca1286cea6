package vchat.app;

import android.app.Application;

import com.kevin.core.app.KlCore;

/**
 * The application: starts the core library with the app's context.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        KlCore.init(this);
    }
}
