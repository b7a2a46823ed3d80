/*
 * Robolectric tests of the drawer screens and profile activities after sign-in. They cover the
 * offer list and its read-more toggle, the net bar and retry when offline or when the backend is
 * down, statement tables with a total row, and referral chains opened member by member. They also
 * cover the profile pages, profile editing with and without save, PIN change, and the contact,
 * info and call buttons. Connectivity is switched through the shadow ConnectivityManager, and
 * replies are awaited by idling the main looper.
 */
package com.quatania.angelindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Offers, statements, referrals, profile, profile edits, PIN change, contact, info and call. */
public class MemberTest extends AppTest {

    /**
     * Selects a drawer entry by id as a tap would, then idles so the fragment transaction and its
     * request start.
     */
    private static void open(int drawerEntry) {
        MainActivity.navigationView.getMenu().performIdentifierAction(drawerEntry, 0);
        idle();
    }

    /**
     * Holds the active network info captured on going offline, so that offline(false) can restore
     * it.
     */
    private NetworkInfo network;

    /**
     * offline(true) must come first: offline(false) restores the saved info, and if nothing was
     * saved it sets null, which leaves the app offline.
     */
    private void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (off)
            network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(off ? null : network);
    }

    /** The statement table's rows, each as its cells' texts joined by "|". */
    private static String[] table(MainActivity main) throws Exception {
        ViewGroup add = main.findViewById(R.id.add);
        // The first child is the header row, so waiting for a second one means the reply's rows
        // have been added.
        waitFor(() -> add.getChildCount() > 1);
        String[] rows = new String[add.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            StringBuilder row = new StringBuilder();
            for (int j = 0; j < ((TableRow) add.getChildAt(i)).getChildCount(); j++)
                row.append(j == 0 ? "" : "|").append(((TextView) ((TableRow) add.getChildAt(i)).getChildAt(j)).getText());
            rows[i] = row.toString();
        }
        return rows;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void offersListLiveOffersAndToggleReadMore() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        open(R.id.offers);
        RecyclerView list = main.findViewById(R.id.offersList);
        // The adapter holds eight offers but lays out only the rows that fit, so the wait asks for
        // more than one child rather than eight.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8 && list.getChildCount() > 1);
        assertNotNull(find(list, "Free document check"));
        assertNotNull(find(list, "2099-06-30"));
        View festival = find(list, "Festival savings");
        // The title's parent is the card, and readMore and desc are looked up inside it so that
        // other rows are not matched.
        View card = (View) festival.getParent();
        TextView read = card.findViewById(R.id.readMore);
        assertEquals(View.VISIBLE, read.getVisibility());
        // A tap expands the card, hiding the link and raising desc to 10 lines; the second tap
        // below collapses it and shows the link again.
        tap(card, "Festival savings");
        assertEquals(View.GONE, read.getVisibility());
        assertEquals(10, ((TextView) card.findViewById(R.id.desc)).getMaxLines());
        tap(card, "Festival savings");
        assertEquals(View.VISIBLE, read.getVisibility());

        // the last rows, all short offers, reuse the rows scrolled away, the long one's included
        list.scrollBy(0, 10000);
        idle();
        // Every row still shown after the scroll must hide the link, so a row recycled from the
        // long offer must reset it.
        for (int i = 0; i < list.getChildCount(); i++)
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.readMore).getVisibility());
    }

    @Test
    public void offersOfflineShowNetBarAndRetryLoads() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        // Going offline before opening makes the first load find no network, which shows both the
        // net bar and the empty view.
        offline(true);
        open(R.id.offers);
        assertEquals(View.VISIBLE, main.findViewById(R.id.net).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        offline(false);
        // Retry after the network returns loads all eight offers and hides the net bar again.
        main.findViewById(R.id.retry).performClick();
        RecyclerView list = main.findViewById(R.id.offersList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8 && list.getChildCount() > 1);
        assertEquals(View.GONE, main.findViewById(R.id.net).getVisibility());
    }

    @Test
    public void depositStatementIsATableAndRetriesWhenOffline() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        offline(true);
        open(R.id.deposit);
        assertEquals(View.VISIBLE, main.findViewById(R.id.net).getVisibility());
        offline(false);
        main.findViewById(R.id.retry).performClick();
        String[] rows = table(main);
        assertEquals("SR|Date|Remarks|Amount", rows[0]);
        assertEquals("1|2024-02-01|Joining deposit|500", rows[1]);
        assertEquals("2|2024-03-01|Monthly deposit|250", rows[2]);
        // The total row adds the amounts, 500 plus 250 giving 750, with a dash for the serial
        // number and an empty date cell.
        assertEquals("-||Total|750", rows[3]);

        // With the backend stopped the device still counts as online, so retry reaches the
        // request, which then fails; the loader hides and the net bar shows for that failure too.
        backend.stop();
        main.findViewById(R.id.retry).performClick();
        waitFor(() -> main.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.net).getVisibility());
    }

    /** Opens a drawer entry, leaves it with Back before its reply comes, then lets the reply come. */
    private static void leave(MainActivity main, int drawerEntry) throws Exception {
        MainActivity.navigationView.getMenu().performIdentifierAction(drawerEntry, 0);
        // Running pending transactions attaches the drawer screen and lets it send its request
        // before Back removes it.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // About a second of idling, 50 rounds of 20 ms, lets the reply or error arrive after the
        // screen is gone.
        for (int i = 0; i < 50; i++, Thread.sleep(20))
            idle();
    }

    @Test
    public void screensLeftBeforeTheirReplyIgnoreIt() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        leave(main, R.id.refer);
        // The three leaves meet different endings: referrals a normal reply, deposit a request
        // made with a changed stored pin, and offers a failure once the backend stops.
        app.storePreferences("pin", "0000");
        leave(main, R.id.deposit);
        backend.stop();
        leave(main, R.id.offers);
        // Getting here without an exception, and with the activity still open, shows that each
        // late reply was ignored.
        assertFalse(main.isFinishing());
    }

    @Test
    public void serviceStatementListsTheMembersRequests() throws Exception {
        MainActivity main = signIn("9000000002", "2222");
        // The request is posted to the backend directly, so the statement lists it without going
        // through the app's form.
        post("request-new.php", "username=9000000002&password=2222&service_id=21&service_msg=New+card");
        open(R.id.service);
        String[] rows = table(main);
        assertEquals("SR|Date|Particulars|Amount", rows[0]);
        // The date is matched by pattern because it is the day the request is made; its amount of
        // 0 gives a total of 0.
        assertTrue(rows[1].matches("1\\|\\d{4}-\\d\\d-\\d\\d\\|Request: PAN Card - New card\\|0"));
        assertEquals("-||Total|0", rows[2]);
    }

    @Test
    public void referralsShowUplineDownlineAndOpenEachMember() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        open(R.id.refer);
        RecyclerView list = main.findViewById(R.id.referList);
        // This member's list has one downline row, and the upline shown at the top reads None.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("None", text(main.getWindow().getDecorView(), R.id.name));
        View row = list.getChildAt(0);
        assertEquals("1", text(row, R.id.number));
        assertEquals("2024-05-20", text(row, R.id.dor));
        assertEquals("9000000002", text(row, R.id.mob));
        // Tapping a row opens Refer for that member; its header shows the member above it and its
        // list the members below.
        tap(row, "Vikram Shah");
        Refer vikram = next();
        RecyclerView down = vikram.findViewById(R.id.referList);
        waitFor(() -> down.getChildCount() == 1);
        assertEquals("Asha Rao", text(vikram.getWindow().getDecorView(), R.id.name));
        assertNotNull(find(down, "Neha Joshi"));
        tap(down, "Neha Joshi");
        Refer neha = next();
        waitFor(() -> "Vikram Shah".equals(text(neha.getWindow().getDecorView(), R.id.name)));
        // Tapping the upline name opens Refer one level up, whose list contains the member we came
        // from.
        neha.findViewById(R.id.name).performClick();
        Refer upline = next();
        RecyclerView his = upline.findViewById(R.id.referList);
        waitFor(() -> his.getChildCount() == 1);
        assertNotNull(find(his, "Neha Joshi"));
    }

    /**
     * Switches the profile pager and idles so the page's fragment has a view, then reads the field
     * from it; pages are 0 personal, 1 contact and 2 bank.
     */
    private static String page(MainActivity main, int page, int id) {
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        idle();
        return text(((Profile.MyAdapter) pager.getAdapter()).getItem(page).getView(), id);
    }

    @Test
    public void profileShowsStoredValuesAndNaForBlanks() throws Exception {
        MainActivity main = signIn("9000000002", "2222");
        // Clicking the drawer header opens the profile screen, titled Profile.
        MainActivity.navigationView.getHeaderView(0).performClick();
        idle();
        assertEquals("Profile", MainActivity.toolbar.getTitle().toString());
        assertEquals("Vikram Shah", text(main.getWindow().getDecorView(), R.id.profile_name));
        // A blank stored field is shown as NA rather than as an empty line.
        assertEquals("NA", page(main, 0, R.id.father_name_tv));
        assertEquals("Vikram Shah", page(main, 0, R.id.full_name_tv));
        assertEquals("4 Lake View", page(main, 1, R.id.address_tv));
        assertEquals("9000000002", page(main, 1, R.id.contact_no_tv));
        assertEquals("NA", page(main, 2, R.id.bank_acc_tv));
    }

    @Test
    public void profileEditsShowAfterSaveAndContactKeepsValuesWithoutSave() throws Exception {
        MainActivity main = signIn("9000000002", "2222");
        open(R.id.profile);
        main.findViewById(R.id.edit).performClick();
        ProfileEdit edit = next();
        type(edit.getWindow().getDecorView(), R.id.cityName, "Mumbai");
        // Leaving with Up skips the save copy, so after returning the city still shows its old
        // value.
        edit.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        // back drives main through restart and resume, letting its profile pages show what is
        // stored now.
        back(edit, main);
        assertEquals("Pune", page(main, 1, R.id.city_name_tv));

        main.findViewById(R.id.edit).performClick();
        edit = next();
        type(edit.getWindow().getDecorView(), R.id.fatherName, "Mohan Shah");
        type(edit.getWindow().getDecorView(), R.id.cityName, "Mumbai");
        // This pause and resume happens before the pager moves on, so the Personal page saves
        // itself as the screen documents.
        controllers.get(edit).pause().resume();
        ((ViewPager) edit.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        type(edit.getWindow().getDecorView(), R.id.bankAcc, "555666777");
        // Save commits the contact temp_ values and finishes; the Bank page saves during the pause
        // that back drives next.
        edit.findViewById(R.id.save).performClick();
        assertTrue(edit.isFinishing());
        back(edit, main);
        assertEquals("Mohan Shah", page(main, 0, R.id.father_name_tv));
        assertEquals("Mumbai", page(main, 1, R.id.city_name_tv));
        assertEquals("555666777", page(main, 2, R.id.bank_acc_tv));
    }

    @Test
    public void changePinChecksTheFieldsThenNeedsTheNewPin() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        open(R.id.settings);
        main.findViewById(R.id.viewCard).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.editLayout).getVisibility());
        TextInputLayout pin = main.findViewById(R.id.setPin_til), confirm = main.findViewById(R.id.confirm_til);
        // Each case gives the PIN text, the confirm text, and the errors expected on each layout:
        // empty asks for a PIN, three digits asks for four, and two different four-digit PINs flag
        // the confirm field; null means no error.
        String[][] cases = {{"", "", "Set 4 digit Pin", null}, {"123", "", "Pin should be 4 digit", null}, {"1234", "4321", null, "Pins does not match"}};
        for (String[] c : cases) {
            type(main.getWindow().getDecorView(), R.id.setPin, c[0]);
            type(main.getWindow().getDecorView(), R.id.confirm, c[1]);
            main.findViewById(R.id.save).performClick();
            assertEquals(c[2], pin.getError() == null ? null : pin.getError().toString());
            assertEquals(c[3], confirm.getError() == null ? null : confirm.getError().toString());
        }
        // A confirm that matches finally sends the change, and the stored pin takes the new value
        // once the reply arrives.
        type(main.getWindow().getDecorView(), R.id.confirm, "1234");
        main.findViewById(R.id.save).performClick();
        waitFor(() -> app.getStringPreferences("pin").equals("1234"));
        // Afterwards the backend refuses the old PIN, and signing in with the new one opens the
        // main screen.
        assertFalse(new JSONObject(post("login-check.php", "username=9000000001&password=1111")).getBoolean("status"));
        assertNotNull(signIn("9000000001", "1234"));
    }

    @Test
    public void contactInfoAndCallButtons() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        main.findViewById(R.id.contact).performClick();
        assertTrue(next() instanceof ContactInfo);
        main.findViewById(R.id.info).performClick();
        assertTrue(next() instanceof Info);
        main.findViewById(R.id.call).performClick();
        // The first press without the permission only requests CALL_PHONE and places no call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.call).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        // Other started intents, such as the permission request, are skipped to reach the
        // ACTION_CALL intent.
        while (!Intent.ACTION_CALL.equals(call.getAction()))
            call = shadowOf(app).getNextStartedActivity();
        assertEquals("tel:+910000000000", call.getDataString());
    }
}
