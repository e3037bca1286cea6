package vchat.common.provider;

/**
 * Where the app's parts find the shared providers.
 */
public class ProviderFactory {

    private static final ProviderFactory INSTANCE = new ProviderFactory();

    private final UserProvider userProvider = new UserProvider();

    public static ProviderFactory getInstance() {
        return INSTANCE;
    }

    public UserProvider getUserProvider() {
        return userProvider;
    }
}
