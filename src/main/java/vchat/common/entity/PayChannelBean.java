package vchat.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay channels the pay centre offers for a product.
 */
public class PayChannelBean {

    public List<Channel_list> channel_list = new ArrayList<>();

    public List<Channel_list> getChannel_list() {
        return channel_list;
    }

    /** One way to pay: its type, its channel and the name shown. */
    public static class Channel_list {
        public int pay_type;
        public int pay_channel;
        public String name;
    }
}
