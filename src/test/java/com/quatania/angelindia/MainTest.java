/*
 * Robolectric tests that sign in through AppTest and then drive MainActivity: tab and drawer
 * navigation with Back and the cart badge, Home's grid rebuilding after LoadNav runs, group and
 * sub-group ServiceActivity screens, and sending service requests. Replies arrive through Volley
 * and broadcasts on the main looper, so the tests wait with grid, next and waitFor instead of
 * fixed sleeps. The static toolbar and navigationView fields of the activities are read directly,
 * so they reflect the most recently created screen.
 */
package com.quatania.angelindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The main screen, browsing services and sending a service request. */
public class MainTest extends AppTest {

    /**
     * Tabs and drawer entries replace the fragment in frameLayout, so this returns whichever
     * screen is current.
     */
    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    @Test
    public void mainScreenTabsDrawerBackAndBadge() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        View tabs = main.findViewById(R.id.tabViewLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertTrue(shown(main) instanceof Home);
        // grid waits until both the adapter count and the laid-out child count reach 3, so the
        // label lookup sees real rows.
        assertNotNull(find(grid(main, 3), "Home Services"));
        TabLayout tab = main.findViewById(R.id.tab);
        tab.getTabAt(1).select();
        idle();
        assertTrue(shown(main) instanceof Home2);
        tab.getTabAt(2).select();
        idle();
        assertTrue(shown(main) instanceof Offers);

        // navigationView is a static field, so it belongs to the latest MainActivity created.
        Menu menu = MainActivity.navigationView.getMenu();
        menu.performIdentifierAction(R.id.deposit, 0);
        idle();
        assertTrue(shown(main) instanceof Statements);
        assertEquals("Deposit Statement", MainActivity.toolbar.getTitle().toString());
        assertEquals(View.GONE, tabs.getVisibility());
        // Two rounds show that a second trip to referrals and back still lands on the deposit
        // statement with its title and checked drawer item, not on a duplicate or on Dashboard.
        for (int twice = 0; twice < 2; twice++) {
            menu.performIdentifierAction(R.id.refer, 0);
            idle();
            assertTrue(shown(main) instanceof ReferFrag);
            main.onBackPressed();
            idle();
            assertTrue(shown(main) instanceof Statements);
            assertEquals("Deposit Statement", MainActivity.toolbar.getTitle().toString());
            assertTrue(menu.findItem(R.id.deposit).isChecked());
        }
        // A further Back leaves the drawer screens entirely: the Dashboard title and the tab row
        // return, along with the last selected tab, Offers.
        main.onBackPressed();
        idle();
        assertEquals("Dashboard", MainActivity.toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertTrue(shown(main) instanceof Offers);

        assertEquals("v 2.5", menu.getItem(menu.size() - 1).getTitle().toString().trim());
        // With no Cart_count stored the badge is hidden; storing 2 and creating a new activity
        // shows "2", so the count is read when the activity is created.
        assertEquals(View.GONE, main.findViewById(R.id.txtcartcnt).getVisibility());
        app.storeIntPreferences("Cart_count", 2);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.txtcartcnt).getVisibility());
        assertEquals("2", text(again.getWindow().getDecorView(), R.id.txtcartcnt));
    }

    @Test
    public void homeRebuildsItsGridWhenLoadNavBroadcasts() throws Exception {
        signIn("9000000001", "1111");
        // An empty "nav" value leaves a fresh MainActivity with nothing to build its grid from.
        app.storePreferences("nav", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rec = main.findViewById(R.id.listRec);
        idle();
        // After idling, the adapter is still null, so Home waits for data; once runServices runs
        // LoadNav, its broadcast fills the grid with three entries.
        assertNull(rec.getAdapter());
        runServices();
        assertNotNull(find(grid(main, 3), "Documents"));
    }

    @Test
    public void groupsOpenTheirSubGroupsAndEmptyGroupsGoBack() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        // tap climbs from the label to the nearest ancestor with a click listener, which here is
        // the grid row.
        tap(grid(main, 3), "Documents");
        ServiceActivity documents = next();
        RecyclerView sub = grid(documents, 2);
        assertEquals("Documents", ServiceActivity.toolbar.getTitle().toString());
        assertNotNull(find(sub, "PAN Card"));
        // A sub-group opens a further ServiceActivity one level deeper, whose grid holds a single
        // entry.
        tap(sub, "Certificates");
        ServiceActivity certificates = next();
        assertNotNull(find(grid(certificates, 1), "Income Certificate"));

        // The main grid is still reachable because main is never paused or stopped by these opens.
        tap(grid(main, 3), "Helpline");
        ServiceActivity helpline = next();
        LinearLayout empty = helpline.findViewById(R.id.emptyBack);
        // A group with no entries shows the emptyBack panel, and its back button finishes the
        // screen.
        assertEquals(View.VISIBLE, empty.getVisibility());
        helpline.findViewById(R.id.back).performClick();
        assertTrue(helpline.isFinishing());
    }

    /**
     * Opens a group from the main grid and taps one of its services, then returns that group's
     * screen once the static toolbar shows the service name.
     */
    private ServiceActivity openService(MainActivity main, String group, int size, String service) throws Exception {
        tap(grid(main, 3), group);
        ServiceActivity screen = next();
        tap(grid(screen, size), service);
        assertEquals(service, ServiceActivity.toolbar.getTitle().toString());
        return screen;
    }

    /**
     * Resetting toasts first makes waitFor wait for this send's own toast rather than an earlier
     * one.
     */
    private void send(ServiceActivity screen, String message) throws Exception {
        ShadowToast.reset();
        type(screen.getWindow().getDecorView(), R.id.single_et, message);
        screen.findViewById(R.id.submit).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void serviceRequestsAreSentAndListedUnderTheirService() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        ServiceActivity pan = openService(main, "Documents", 2, "PAN Card");
        // Text of only spaces is rejected with a toast and sends nothing, which is why two rows
        // appear later rather than three.
        send(pan, "  ");
        assertEquals("Please write your request", ShadowToast.getTextOfLatestToast());
        send(pan, "New PAN card");
        assertEquals("Your request has been sent", ShadowToast.getTextOfLatestToast());
        assertTrue(pan.isFinishing());
        send(openService(main, "Documents", 2, "PAN Card"), "Correct my name");

        // Reopening lists both sent requests in the order sent, numbered from 1, and each row
        // shows the message that was sent.
        View again = openService(main, "Documents", 2, "PAN Card").findViewById(R.id.actsContainer);
        assertEquals(2, ((LinearLayout) again).getChildCount());
        View first = ((LinearLayout) again).getChildAt(0);
        assertEquals("1", text(first, R.id.number));
        assertEquals("PAN officer", text(first, R.id.name_tv));
        assertEquals("New PAN card", text(first, R.id.email_tv));
        assertEquals("Correct my name", text(((LinearLayout) again).getChildAt(1), R.id.email_tv));

        // A service with no requests leaves the container empty and shows emptyTV instead.
        ServiceActivity plumbing = openService(main, "Home Services", 2, "Plumbing");
        assertEquals(0, ((LinearLayout) plumbing.findViewById(R.id.actsContainer)).getChildCount());
        assertEquals(View.VISIBLE, plumbing.findViewById(R.id.emptyTV).getVisibility());
    }
}
