/*
 * Holds one eagerly created instance, which builds one UserProvider and one EmotionProvider at
 * class load. Every caller of getInstance() therefore shares the same providers and the same user
 * cache.
 */
package vchat.common.provider;

import vchat.common.provider.emotion.EmotionProvider;
import vchat.common.provider.emotion.IEmotionProvider;

/**
 * Where the app's parts find the shared providers.
 */
public class ProviderFactory {

    private static final ProviderFactory INSTANCE = new ProviderFactory();

    private final UserProvider userProvider = new UserProvider();
    private final IEmotionProvider emotionProvider = new EmotionProvider();

    public static ProviderFactory getInstance() {
        return INSTANCE;
    }

    public UserProvider getUserProvider() {
        return userProvider;
    }

    public IEmotionProvider getEmotionProvider() {
        return emotionProvider;
    }
}
