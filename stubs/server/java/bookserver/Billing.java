/*
 * Stand-in for the book server's payment provider (test/start use only): every order it opens stays unpaid;
 * only a test's own call to markPaid(orderId) pays one.
 */
package bookserver;

import java.util.ArrayList;
import java.util.List;

public class Billing {
    private final List<Boolean> paid = new ArrayList<>();
    private final List<String> details = new ArrayList<>();

    /** Opens an unpaid order and returns its id (1, 2, ...). */
    synchronized int open(String detail) {
        paid.add(false);
        details.add(detail);
        return paid.size();
    }

    synchronized boolean isPaid(int orderId) {
        return orderId >= 1 && orderId <= paid.size() && paid.get(orderId - 1);
    }

    /** Test hook: the customer paid this order. The server credits it when the app asks about it again. */
    public synchronized void markPaid(int orderId) {
        if (orderId < 1 || orderId > paid.size()) throw new IllegalArgumentException("no order " + orderId);
        paid.set(orderId - 1, true);
    }

    /** Id of the newest order, 0 when none was opened. */
    public synchronized int lastOrder() {
        return paid.size();
    }

    /** What the order is for, e.g. "user 45: 1100阅币 ￥10". */
    public synchronized String detail(int orderId) {
        return details.get(orderId - 1);
    }
}
