package vchat.common.entity;

/**
 * An order the pay centre made for a Coda payment: its id, what it buys, and the page that pays it.
 */
public class CodaOrderBean {

    public String order_id;
    public int product_id;
    public String price;
    public int pay_type;
    public int pay_channel;
    public String pay_url;
}
