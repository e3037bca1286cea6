package vchat.common.entity.response;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.ProductInfo;

/**
 * The pay centre's products of one kind.
 */
public class ProductListResponse {

    public List<ProductInfo> list = new ArrayList<>();
}
