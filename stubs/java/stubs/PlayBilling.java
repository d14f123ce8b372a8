/*
 * Stand-in for the app store's billing service. It knows the products and prices its caller adds,
 * and answers every purchase unpaid (no order id); only a test sets it paid, and a paid purchase
 * is then kept for the purchase history.
 */
package stubs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class PlayBilling {

    private static final Map<String, String> prices = new LinkedHashMap<>();
    private static final Map<String, String> purchases = new LinkedHashMap<>();

    /** Whether the store takes payments; false but in a test. */
    public static boolean paid = false;

    public static synchronized void addProduct(String goodsId, String price) {
        prices.put(goodsId, price);
    }

    /** The product's price, null for a product the store doesn't know. */
    public static synchronized String getPrice(String goodsId) {
        return prices.get(goodsId);
    }

    /** The order id of a paid purchase, null when unpaid. */
    public static synchronized String purchase(String goodsId) {
        if (!paid) {
            return null;
        }
        String orderId = "GPA." + UUID.randomUUID();
        purchases.put(orderId, goodsId);
        return orderId;
    }

    /** The goods id of each purchase kept, by order id. */
    public static synchronized Map<String, String> getPurchases() {
        return new LinkedHashMap<>(purchases);
    }
}
