/*
 * Walks the store flow in Robolectric after a real sign-in: the category grid on the second tab, a
 * product screen, the quantity dialog, and the NewOrder cart screen that opens after each add,
 * then plus, minus, swipe-to-remove and placing the order. The helpers chain: product() reaches a
 * ServiceActivity, quantity() fills in and confirms the dialog, and add() does both and returns
 * the NewOrder that next() yields. Results are read back from cart rows, the last totals row, the
 * Cart_count preference and toasts, with waitFor wherever a change goes through the backend.
 */
package com.quatania.angelindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Browsing the e-store, adding to the cart, quantities, removing a line and placing the order. */
public class StoreTest extends AppTest {

    /**
     * Each call selects the tab again and opens a new ServiceActivity for the category; the caller
     * reads the product's details from the returned screen after the product tap.
     */
    private ServiceActivity product(MainActivity main, String category, String product) throws Exception {
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(1).select();
        idle();
        tap(grid(main, 2), category);
        ServiceActivity screen = next();
        tap(grid(screen, category.equals("Grocery") ? 2 : 1), product);
        return screen;
    }

    /**
     * Returns the dialog whether or not the quantity was accepted; callers tell success by a toast
     * or by the NewOrder that gets started.
     */
    private AlertDialog quantity(ServiceActivity screen, String qty) {
        tap(screen.getWindow().getDecorView(), "Add to cart");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.etQty, qty);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /** Adds the product through its quantity dialog and opens the NewOrder screen that follows. */
    private NewOrder add(MainActivity main, String category, String product, String qty) throws Exception {
        quantity(product(main, category, product), qty);
        return next();
    }

    /**
     * getChildAt counts the list's laid-out child views, not adapter positions, so this finds a
     * row only while it is on screen.
     */
    private static View row(NewOrder order, int position) {
        return ((ListView) order.findViewById(R.id.ListOrder)).getChildAt(position);
    }

    /**
     * The last row of the totals list holds the grand total, e.g. "Total" and "Rs 240" join to
     * "Total Rs 240".
     */
    private static String summary(NewOrder order) {
        ListView totals = order.findViewById(R.id.listtot);
        View last = totals.getChildAt(totals.getChildCount() - 1);
        return text(last, R.id.totalTitle) + " " + text(last, R.id.total);
    }

    @Test
    public void productsShowPriceMrpDiscountAndDescription() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        View rice = product(main, "Grocery", "Basmati Rice 1kg").getWindow().getDecorView();
        assertEquals("Basmati Rice 1kg", text(rice, R.id.txtbnm));
        // A price of 120 against an MRP of 150 is a 20% discount, (150 - 120) / 150 = 0.2, and the
        // MRP is drawn struck through.
        assertEquals("\u20B9 120", text(rice, R.id.txtpric));
        TextView mrp = rice.findViewById(R.id.txtmrp);
        assertEquals("MRP \u20B9 150", mrp.getText().toString());
        assertTrue((mrp.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("20% OFF", text(rice, R.id.txtdis));
        assertEquals("Long grain aged rice", text(rice, R.id.txtdec));

        View sugar = product(main, "Grocery", "Sugar 1kg").getWindow().getDecorView();
        // Sugar has no MRP, so both the MRP text and the discount block are hidden instead of
        // showing zeros.
        assertEquals(View.GONE, sugar.findViewById(R.id.txtmrp).getVisibility());
        assertEquals(View.GONE, sugar.findViewById(R.id.lindis).getVisibility());
    }

    @Test
    public void quantityDialogRefusesNothingAndZeroThenAddsToCart() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        ServiceActivity rice = product(main, "Grocery", "Basmati Rice 1kg");
        // An empty field and 0 are both refused with the same toast; resetting toasts each round
        // makes sure the assertion sees that round's message.
        for (String qty : new String[]{"", "0"}) {
            ShadowToast.reset();
            quantity(rice, qty);
            assertEquals("Please Enter Quantity", ShadowToast.getTextOfLatestToast());
        }
        quantity(rice, "2");
        NewOrder order = next();
        // Cart_count counts lines, not units: two bags of rice make one line and a total of 2 ×
        // 120 = 240.
        assertEquals(1, app.getIntPreferences("Cart_count"));
        assertEquals("1", text(rice.getWindow().getDecorView(), R.id.txtcartcnt));
        assertEquals("Basmati Rice 1kg", text(row(order, 0), R.id.newOrderProduct));
        assertEquals("2", text(row(order, 0), R.id.display));
        assertEquals("Total Rs 240", summary(order));
    }

    @Test
    public void plusAndMinusChangeQuantityUpToTheCapAndZeroRemoves() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        add(main, "Grocery", "Basmati Rice 1kg", "2");
        NewOrder order = add(main, "Personal Care", "Neem Soap", "99");
        row(order, 0).findViewById(R.id.increment).performClick();
        // Both values are awaited because the change goes through the server: rice at 3 × 120 =
        // 360 plus 99 soaps gives 9270, so soap costs (9270 - 360) / 99 = 90 each.
        waitFor(() -> text(row(order, 0), R.id.display).equals("3") && summary(order).equals("Total Rs 9270"));
        assertEquals("\u20B9 360", text(row(order, 0), R.id.newOrderPrice));

        ShadowToast.reset();
        // Soap is already at 99, so plus is refused with a Maximum toast and the display stays at
        // 99.
        row(order, 1).findViewById(R.id.increment).performClick();
        assertEquals("Maximum", ShadowToast.getTextOfLatestToast());
        assertEquals("99", text(row(order, 1), R.id.display));

        NewOrder sugar = add(main, "Grocery", "Sugar 1kg", "1");
        // Minus on sugar's single unit removes its line rather than showing 0: three lines drop to
        // two, soap moves up to row 1 and Cart_count goes back to 2.
        row(sugar, 1).findViewById(R.id.decrement).performClick();
        waitFor(() -> ((ListView) sugar.findViewById(R.id.ListOrder)).getCount() == 2);
        assertEquals("Neem Soap", text(row(sugar, 1), R.id.newOrderProduct));
        assertEquals(2, app.getIntPreferences("Cart_count"));
    }

    /**
     * Builds one drag along a single timeline: down at x 150, seven moves from x 130 to 10 in
     * steps of 20 timed t + 20 to t + 140 (x 130 gives t + 150 - 130 = t + 20), then up at t +
     * 200, all at the row's vertical middle; 400 ms of looper time then lets the swipe settle so
     * Remove can be tapped.
     */
    private static void swipeLeft(View list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, y, 0));
        for (int x = 130; x >= 10; x -= 20)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void swipeLeftThenRemoveDeletesTheLine() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        NewOrder order = add(main, "Grocery", "Basmati Rice 1kg", "2");
        ListView list = order.findViewById(R.id.ListOrder);
        swipeLeft(list, row(order, 0));
        // The swipe reveals Remove on the row, and removing asks for confirmation in an
        // AlertDialog whose positive button is pressed next.
        tap(row(order, 0), "Remove");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getCount() == 0);
        // With the last line gone the count is 0, the empty-cart image shows and the place-order
        // button is hidden.
        assertEquals(0, app.getIntPreferences("Cart_count"));
        assertEquals(View.VISIBLE, order.findViewById(R.id.imgResult).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.btnPlaceOrder).getVisibility());
    }

    @Test
    public void placeOrderClearsTheCartAndShowsInServiceStatement() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        NewOrder order = add(main, "Grocery", "Basmati Rice 1kg", "2");
        order.findViewById(R.id.btnPlaceOrder).performClick();
        waitFor(order::isFinishing);
        // Placing the order empties NewOrderData and code, sets Cart_count to 0, then returns to a
        // MainActivity whose cart badge is gone.
        assertEquals("Your order C1 has been placed", ShadowToast.getTextOfLatestToast());
        assertEquals("", app.getStringPreferences("NewOrderData"));
        assertEquals("", app.getStringPreferences("code"));
        assertEquals(0, app.getIntPreferences("Cart_count"));
        MainActivity back = next();
        assertEquals(View.GONE, back.findViewById(R.id.txtcartcnt).getVisibility());
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.service, 0);
        // The service statement lists the order by its cart code and line count: 1 item for the
        // single rice line, though 2 units were bought.
        waitFor(() -> find(back.findViewById(R.id.add), "Order C1 (1 items)") != null);
    }

    @Test
    public void failedOrderAndRemovalKeepTheCart() throws Exception {
        NewOrder order = add(signIn("9000000001", "1111"), "Grocery", "Basmati Rice 1kg", "1");
        // With the backend stopped, placing and removing both fail; each wait is for the progress
        // dialog to close, after which the screen must still be open and the cart count unchanged.
        backend.stop();
        order.findViewById(R.id.btnPlaceOrder).performClick();
        waitFor(() -> !order.progress.isShowing());
        row(order, 0).findViewById(R.id.decrement).performClick();
        waitFor(() -> !order.progress.isShowing());
        assertFalse(order.isFinishing());
        assertEquals(1, app.getIntPreferences("Cart_count"));
    }

    @Test
    public void cartKeptOnServerShowsAfterSignInAndPlacesFromMainScreen() throws Exception {
        add(signIn("9000000001", "1111"), "Grocery", "Basmati Rice 1kg", "2");
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.logout, 0);
        // Setting the static txtcnt to null drops the badge view of the signed-out session before
        // the second sign-in.
        ServiceActivity.txtcnt = null;
        MainActivity main = signIn("9000000001", "1111");
        // The cart was kept on the server across logout, so after the new sign-in MainActivity's
        // badge shows its one line and the cart button opens it for placing.
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.txtcartcnt));
        main.findViewById(R.id.btncart).performClick();
        NewOrder order = next();
        assertEquals("Basmati Rice 1kg", text(row(order, 0), R.id.newOrderProduct));
        order.findViewById(R.id.btnPlaceOrder).performClick();
        waitFor(order::isFinishing);
        assertNotNull(next());
        assertEquals(0, app.getIntPreferences("Cart_count"));
    }
}
