/*
 * Drives the sign screens in Robolectric against the test backend and checks what each flow leaves
 * behind: the activity started next, stored preferences, field errors, toasts and the SMS lines in
 * backend.log. Each test builds the screen it needs, clicks views by id, waits for the
 * asynchronous reply with waitFor, and then reads preferences or the next started activity. The
 * tests expect member 9000000001 with PIN 1111 and an already registered 9000000002 with PIN 2222
 * to exist, and several of them expect backend.log to hold no SMS before they act.
 */
package com.quatania.angelindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Opening the app, sign up, sign in, forgotten PIN and sign out. */
public class SignTest extends AppTest {

    /**
     * Calls started() until it gives null, so that next() returns the screen this new Splash opens
     * and not one left by earlier steps; setup() takes the Splash through create, start and
     * resume.
     */
    private Activity splashThen() throws Exception {
        while (started() != null) ;
        Robolectric.buildActivity(Splash.class).setup();
        return next();
    }

    @Test
    public void splashOpensSignActUnlessSigned() throws Exception {
        // With no signed flag Splash routes to SignAct; storing signed=true in preferences is all
        // it takes for the next Splash to open MainActivity instead.
        assertTrue(splashThen() instanceof SignAct);
        app.storeBools("signed", true);
        assertTrue(splashThen() instanceof MainActivity);
    }

    /**
     * Opens SignAct on its login form and clicks the sign-up link; idle() lets the click's posted
     * work run, so the register fields are showing before callers type into them.
     */
    private SignAct registerForm() {
        SignAct sign = Robolectric.buildActivity(SignAct.class).setup().get();
        sign.findViewById(R.id.sign_up_tv).performClick();
        idle();
        return sign;
    }

    @Test
    public void registerShowsFieldErrorsAndSendsNothing() {
        SignAct sign = registerForm();
        // The nine digit number counts as missing: the expected error is the same "required" text
        // as for the empty name and city.
        type(sign.getWindow().getDecorView(), R.id.et_mobile_num, "900000000");
        sign.findViewById(R.id.register_button).performClick();
        idle();
        assertEquals("Full name is required!", ((EditText) sign.findViewById(R.id.et_full_name)).getError().toString());
        assertEquals("Mobile number is required!", ((EditText) sign.findViewById(R.id.et_mobile_num)).getError().toString());
        assertEquals("City is required!", ((EditText) sign.findViewById(R.id.et_city)).getError().toString());
        // An empty log and no toast show that the form stopped at its own checks and sent no
        // request.
        assertTrue(backend.log.isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void registerCreatesMemberAndShowsLogin() throws Exception {
        SignAct sign = registerForm();
        View form = sign.getWindow().getDecorView();
        type(form, R.id.et_full_name, "Meera Iyer");
        type(form, R.id.et_city, "Pune");
        type(form, R.id.et_refer, "9000000001");
        type(form, R.id.et_mobile_num, "9000000002");
        sign.findViewById(R.id.register_button).performClick();
        // The first try uses 9000000002, which is already a member, so the server's refusal
        // arrives as a toast and the form stays open for a second try.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This mobile number is already registered", ShadowToast.getTextOfLatestToast());

        type(form, R.id.et_mobile_num, "9123456780");
        sign.findViewById(R.id.register_button).performClick();
        // The login button appearing is the sign that registration succeeded and the form switched
        // back to login.
        waitFor(() -> sign.findViewById(R.id.login_button) != null);
        // Index 0 holds only because the refused first attempt sent no SMS; the PIN is random, so
        // only its four digit shape is checked.
        assertTrue(backend.log.get(0).matches("SMS to 9123456780: .*PIN is \\d{4}"));
        // The form values are kept in preferences, with the referrer under the key spelled reffer.
        assertEquals("Meera Iyer", app.getStringPreferences("name"));
        assertEquals("Pune", app.getStringPreferences("city"));
        assertEquals("9000000001", app.getStringPreferences("reffer"));
        assertEquals("9123456780", app.getStringPreferences("mobile_num"));
    }

    @Test
    public void signInStoresMemberAndOpensMain() throws Exception {
        // signIn is expected to come back with MainActivity up; the checks then cover fields from
        // the login reply (uid, address), the profile fields (father, nominee address) and the
        // menu stored as nav.
        MainActivity main = signIn("9000000001", "1111");
        assertTrue(app.getBools("signed"));
        assertEquals("101", app.getStringPreferences("uid"));
        assertEquals("12 MG Road", app.getStringPreferences("address"));
        assertEquals("Ravi Rao", app.getStringPreferences("father"));
        assertEquals("8 Park Street, Bengaluru", app.getStringPreferences("nominee_address"));
        assertTrue(app.getStringPreferences("nav").contains("Home Services"));
        // navigationView is static on MainActivity, so the header is read through the class rather
        // than through main.
        View header = MainActivity.navigationView.getHeaderView(0);
        assertEquals("Asha Rao", text(header, R.id.name_tv));
        assertEquals("asha@example.com", text(header, R.id.email_tv));
    }

    @Test
    public void wrongPinStaysOnLoginWithServerAnswer() throws Exception {
        SignAct sign = Robolectric.buildActivity(SignAct.class).setup().get();
        type(sign.getWindow().getDecorView(), R.id.et_mobile_num, "9000000001");
        // 9999 is not this member's PIN, so the server refuses the login.
        type(sign.getWindow().getDecorView(), R.id.pin_et, "9999");
        sign.findViewById(R.id.login_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid mobile number or PIN", ShadowToast.getTextOfLatestToast());
        // After the failure the progress dialog must be dismissed, while SignAct stays put,
        // nothing new is started and the signed flag stays false.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(sign.isFinishing());
        assertNull(started());
        assertFalse(app.getBools("signed"));
    }

    @Test
    public void forgotPinSendsPinToRegisteredNumber() throws Exception {
        SignAct sign = Robolectric.buildActivity(SignAct.class).setup().get();
        sign.findViewById(R.id.f_p_tv).performClick();
        ForgotPass forgot = next();
        // A five digit number fails the screen's own check, so the field gets an error and no SMS
        // goes out.
        type(forgot.getWindow().getDecorView(), R.id.et_mobile_num, "90000");
        forgot.findViewById(R.id.send).performClick();
        assertNotNull(((EditText) forgot.findViewById(R.id.et_mobile_num)).getError());
        assertTrue(backend.log.isEmpty());

        type(forgot.getWindow().getDecorView(), R.id.et_mobile_num, "9000000002");
        forgot.findViewById(R.id.send).performClick();
        // ForgotPass finishes itself once the server answers; the SMS carries the registered
        // member's stored PIN, 2222.
        waitFor(forgot::isFinishing);
        assertEquals("Your PIN has been sent to 9000000002", ShadowToast.getTextOfLatestToast());
        assertEquals("SMS to 9000000002: Your Angel India PIN is 2222", backend.log.get(0));
    }

    @Test
    public void logoutKeepsOnlyNavAndReturnsToSignAct() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        String nav = app.getStringPreferences("nav");
        // Logout needs no wait: MainActivity is already finishing and SignAct already started
        // right after the menu action returns.
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.logout, 0);
        assertTrue(main.isFinishing());
        assertTrue(next() instanceof SignAct);
        // Only nav survives logout; mobile_num reads back as an empty string and signed as false,
        // and a fresh Splash then routes to SignAct again.
        assertEquals(nav, app.getStringPreferences("nav"));
        assertEquals("", app.getStringPreferences("mobile_num"));
        assertFalse(app.getBools("signed"));
        assertTrue(splashThen() instanceof SignAct);
    }

    @Test
    public void logoutReplySignsOutFromTheScreenThatGotIt() throws Exception {
        MainActivity main = signIn("9000000001", "1111");
        while (started() != null) ;
        // Replacing the stored PIN with 0000, which differs from the 1111 used to sign in, makes
        // the call behind the deposit item carry a wrong PIN; the test expects that reply to
        // finish MainActivity, open SignAct and clear mobile_num and signed, and the started()
        // loop above makes next() return that SignAct.
        app.storePreferences("pin", "0000");
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.deposit, 0);
        waitFor(main::isFinishing);
        assertTrue(next() instanceof SignAct);
        assertEquals("", app.getStringPreferences("mobile_num"));
        assertFalse(app.getBools("signed"));
    }
}
