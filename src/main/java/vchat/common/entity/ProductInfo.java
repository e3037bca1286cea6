package vchat.common.entity;

/**
 * A diamond pack or VIP plan for sale.
 */
public class ProductInfo {

    public int product_id;
    public String name;
    public long diamond;
    public String price;
}
