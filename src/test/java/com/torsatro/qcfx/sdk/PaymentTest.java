/*
 * Checks payment for a logged-in player. The order goes to StubBackend's createOrder, the cashier
 * page loads in PaymentFragment's WebView, and closing it through the page's JavaScript interface
 * reports a result to the game. A repeat within five seconds, a zero amount and a call before init
 * each end as asserted. order builds a fully filled order in which only the amount varies.
 */
package com.torsatro.qcfx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.torsatro.qcfx.common.model.PayOrderInfoBean;
import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.sdk.ui.payment.PaymentFragment;
import com.torsatro.qcfx.stub.StubBackend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends SdkTestBase {

    static PayOrderInfoBean order(double money) {
        PayOrderInfoBean order = new PayOrderInfoBean();
        order.setAppId(StubBackend.APP_ID);
        order.setCpGoodsDesc("60钻石");
        order.setCpServerId("s1");
        order.setCpServerName("一区");
        order.setCpRoleId("r1");
        order.setCpRoleName("勇者");
        order.setCpGoodsId("g1");
        // nanoTime keeps cp order numbers distinct within a run, since StubBackend's orders list
        // is shared across tests.
        order.setCpOrderNumber("cp-" + System.nanoTime());
        order.setCpGoodsName("钻石");
        order.setOrderMoney(money);
        order.setExtInfo("");
        order.setCpSign("sign");
        order.setRequestTime(String.valueOf(System.currentTimeMillis()));
        return order;
    }

    @Test
    public void orderOpensTheCashierAndItsCloseReachesTheGame() {
        LoginResult login = login("payer");
        PayOrderInfoBean order = order(6);
        entrance.payment(activity, order);
        await(() -> sdk.currentFragment instanceof PaymentFragment && sdk.currentFragment.getView() != null);
        // StubBackend appends each accepted order, so the newest is last. It holds the posted form
        // fields plus order_number.
        Map<String, String> placed = StubBackend.orders.get(StubBackend.orders.size() - 1);
        assertEquals(order.getCpOrderNumber(), placed.get("cp_order_number"));
        assertEquals("钻石", placed.get("cp_goods_name"));
        // The double 6 is expected to be posted as 6.0.
        assertEquals("6.0", placed.get("order_money"));
        assertEquals(login.getUid(), placed.get("user_id"));
        PaymentFragment cashier = (PaymentFragment) sdk.currentFragment;
        // order_number is QC followed by 100001 plus the number of earlier orders, e.g. QC100001
        // for the first. The cashier URL must contain it.
        assertTrue(shadowOf(cashier.webView).getLastLoadedUrl().contains(placed.get("order_number")));

        ((PaymentFragment) shadowOf(cashier.webView).getJavascriptInterface("android")).closePaymentWindow(StubBackend.paid);
        // closePaymentWindow received StubBackend.paid, which newProcess sets to false. The game
        // is therefore told CANCEL, and the cashier is removed.
        assertEquals(PayResult.Type.CANCEL, last(PayResult.class).getType());
        assertNull(sdk.currentFragment);
    }

    @Test
    public void aSecondPaymentWithinFiveSecondsFailsWithoutAnOrder() {
        login("hasty");
        int before = StubBackend.orders.size();
        entrance.payment(activity, order(6));
        // The second call comes within five seconds and is refused with that message; no order is
        // placed for it.
        entrance.payment(activity, order(6));
        assertEquals("请求过快，5秒钟后重试！", last(PayResult.class).getMsg());
        await(() -> sdk.currentFragment instanceof PaymentFragment);
        // Only the first order reached StubBackend.
        assertEquals(before + 1, StubBackend.orders.size());
    }

    @Test
    public void serverErrorReachesTheGameAsFailed() {
        login("zero");
        // StubBackend rejects any order_money not above 0 with code 1005 and this message, which
        // reaches the game as FAILED.
        entrance.payment(activity, order(0));
        PayResult result = last(PayResult.class);
        assertEquals(PayResult.Type.FAILED, result.getType());
        assertEquals("订单金额错误", result.getMsg());
    }

    @Test
    public void paymentBeforeInitOnlyToasts() {
        entrance.initApplication(activity.getApplication());
        entrance.payment(activity, order(6));
        // Before init, the SDK only shows a toast, and the game listener gets nothing.
        assertEquals("请先初始化！", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
    }
}
