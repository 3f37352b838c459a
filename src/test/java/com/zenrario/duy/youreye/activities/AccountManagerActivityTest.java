/*
 * Robolectric tests of the sign-up and sign-in screen. Each test gets a fresh host state and a
 * newly started activity, types into the form fields with setText, clicks a button and idles so
 * that auth and database answers arrive. Outcomes are read from three places: the latest dialog
 * (title, content, yes and no buttons), the gamer stored under gamers/<uid>, and the App's
 * account, name, uid and avatar values. Each successful flow ends with the dialog's yes button
 * starting StartGameActivity and finishing this screen.
 */
package com.zenrario.duy.youreye.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.zenrario.duy.youreye.App;
import com.zenrario.duy.youreye.Host;
import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.models.Gamer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest {

    /**
     * Reassigned by every setUp call, including the ones a test makes itself to open a second
     * screen.
     */
    private ActivityController<AccountManagerActivity> controller;
    private AccountManagerActivity activity;

    @Before
    public void setUp() {
        Host.reset();
        controller = Robolectric.buildActivity(AccountManagerActivity.class).setup();
        activity = controller.get();
        // Delivers anything the activity posted while starting, so each test begins from a settled
        // screen.
        Host.idle();
    }

    @Test
    public void signUpSavesGamerAndPlayOpensStartGame() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Tab 0 holds the sign-up form and tab 1 the sign-in form; selectSignInTab relies on that
        // order.
        assertEquals(activity.getString(R.string.signup_text), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.signin_text), tabs.getTabAt(1).getText());
        signUp("Ann", "ann", "secret1", "Vietnam");

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Gamer gamer = storedGamer(uid);
        // The typed account name "ann" is stored with the @accounts.example domain added.
        assertEquals("ann@accounts.example", gamer.getAccount());
        assertEquals("Ann", gamer.getName());
        assertEquals("Vietnam", gamer.getCountry().getName());
        App app = (App) activity.getApplication();
        assertEquals("ann@accounts.example", app.account.get());
        assertEquals("Ann", app.name.get());
        assertEquals(uid, app.uid.get());
        proceedOpensStartGame(R.string.register_success_title);
    }

    @Test
    public void signUpRejectsBadFieldsShortPasswordAndUsedAccount() {
        // Pressing register with every field empty flags the name field.
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals(activity.getString(R.string.err_msg_name), error(R.id.inputLayoutName));
        type(R.id.edt_name, "Ann");
        assertNull(error(R.id.inputLayoutName));
        // A space makes the account unusable and yields the out-of-range message rather than an
        // empty-field one.
        type(R.id.edt_account, "ann x");
        assertEquals(activity.getString(R.string.err_msg_account_out_range), error(R.id.inputLayoutAccount));

        // Five characters fall short, because the password must have at least six.
        signUp("Ann", "ann", "12345", "Vietnam");
        assertEquals(activity.getString(R.string.register_error_atleast_6), text(R.id.txtContent));
        // Closes the error dialog before the next attempt, so getLatestDialog then returns the new
        // one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btNo).performClick();
        FirebaseAuth.getInstance().b("ann@accounts.example", "secret1");
        signUp("Ann", "ann", "secret2", "Vietnam");
        assertEquals(activity.getString(R.string.register_error_another_account), text(R.id.txtContent));
        // None of the refused attempts starts another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingWhileSignUpOrSignInRunsIsSafe() {
        // A refused sign-up, and a sign-in, answered once the screen has gone.
        fill(R.id.edt_name, "Ann", R.id.edt_account, "ann", R.id.edt_password, "12345", R.id.edt_country, "Vietnam");
        activity.findViewById(R.id.btnRegister).performClick();
        // Destroying the screen before idling makes the refused sign-up answer arrive after the
        // screen has gone; the test passes if nothing throws.
        controller.pause().stop().destroy();
        Host.idle();
        // A second fresh screen for the sign-in half. setUp also resets the host, so no stored
        // account exists for this sign-in.
        setUp();
        selectSignInTab();
        fill(R.id.edt_login_account, "ann", R.id.edt_login_password, "secret1");
        activity.findViewById(R.id.btnLogin).performClick();
        controller.pause().stop().destroy();
        Host.idle();

        // A sign-up whose gamer is stored once the screen has gone.
        setUp();
        fill(R.id.edt_name, "Bob", R.id.edt_account, "bob", R.id.edt_password, "secret1", R.id.edt_country, "Laos");
        // Held in a local so the lambda destroys this screen, whatever the field holds when it
        // runs.
        ActivityController<AccountManagerActivity> leaving = controller;
        // Destroys the screen the moment the gamer lands under gamers/, before the register flow
        // hears that its write succeeded.
        Host.whenAGamerIsStored(() -> leaving.pause().stop().destroy());
        activity.findViewById(R.id.btnRegister).performClick();
        Host.idle();
        // The gamer stays stored even though its screen is gone.
        assertEquals("Bob", storedGamer(FirebaseAuth.getInstance().getCurrentUser().getUid()).getName());
    }

    @Test
    public void signInWithAccountOpensStartGameAndWrongPasswordFails() {
        FirebaseAuth.getInstance().b("ann@accounts.example", "secret1");
        // Signing out after the account exists leaves the sign-in form to do the signing in.
        FirebaseAuth.getInstance().signOut();
        selectSignInTab();
        signIn("ann", "wrong12");
        assertEquals(activity.getString(R.string.login_failed_title), text(R.id.txtTitle));

        signIn("ann", "secret1");
        assertEquals("ann@accounts.example", ((App) activity.getApplication()).account.get());
        proceedOpensStartGame(R.string.login_success_title);
    }

    @Test
    public void facebookButtonSignsInWithDeviceAccount() {
        selectSignInTab();
        // With no device account of the Facebook type, the button shows no dialog and signs nobody
        // in.
        activity.findViewById(R.id.btnFacebook).performClick();
        Host.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The account type com.facebook.auth.login is the type the Facebook button picks up from
        // the device.
        addAccount("ann@x.com", "com.facebook.auth.login");
        activity.findViewById(R.id.btnFacebook).performClick();
        Host.idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The stored name is the part of the account before the @.
        assertEquals("ann", storedGamer(uid).getName());
        // The avatar URL is built from the full account name, with 500x500 size parameters.
        assertEquals("https://graph.facebook.com/ann@x.com/picture?width=500&height=500",
                ((App) activity.getApplication()).avatar.get());
        proceedOpensStartGame(R.string.login_success_title);
    }

    @Test
    public void googleButtonStartsSignInAndUsesDeviceAccount() {
        selectSignInTab();
        googleSignIn();
        // With no Google account on the device, the returned result leads to the failure dialog.
        assertEquals(activity.getString(R.string.login_failed_title), text(R.id.txtTitle));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        addAccount("bob@gmail.com", "com.google");
        googleSignIn();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("bob@gmail.com", storedGamer(uid).getAccount());
        // As with Facebook, the name is the part of the account before the @.
        assertEquals("bob", ((App) activity.getApplication()).name.get());
        proceedOpensStartGame(R.string.login_success_title);
    }

    private void googleSignIn() {
        activity.findViewById(R.id.btnGoogle).performClick();
        // The button starts SignInStandInActivity for a result. The test runs that activity and
        // carries its result back itself.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInStandInActivity.class.getName(), request.intent.getComponent().getClassName());
        // Building the sign-in activity runs it far enough to set its result code and result
        // intent.
        Activity google = Robolectric.buildActivity(SignInStandInActivity.class, request.intent).setup().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(google).getResultCode(),
                shadowOf(google).getResultIntent());
        // Lets the auth and database answers triggered by the result arrive.
        Host.idle();
    }

    private void signUp(String name, String account, String password, String country) {
        type(R.id.edt_name, name);
        type(R.id.edt_account, account);
        type(R.id.edt_password, password);
        type(R.id.edt_country, country);
        activity.findViewById(R.id.btnRegister).performClick();
        // Waits for the auth and database answers, so the dialog exists when the caller reads it.
        Host.idle();
    }

    private void signIn(String account, String password) {
        type(R.id.edt_login_account, account);
        type(R.id.edt_login_password, password);
        activity.findViewById(R.id.btnLogin).performClick();
        Host.idle();
    }

    private void selectSignInTab() {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Runs what the tab switch posted before any field of the sign-in form is used.
        Host.idle();
    }

    private void proceedOpensStartGame(int title) {
        assertEquals(activity.getString(title), text(R.id.txtTitle));
        // The yes button of a success dialog moves on to the next screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btYes).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartGameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Types each text into the field before it: id, text, id, text... */
    private void fill(Object... fields) {
        // Arguments alternate id then text. An odd count throws ArrayIndexOutOfBoundsException,
        // and a wrong type throws ClassCastException.
        for (int i = 0; i < fields.length; i += 2) {
            type((Integer) fields[i], (String) fields[i + 1]);
        }
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private CharSequence error(int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        // Converted to String so assertEquals can compare it with a resource string; a cleared
        // error stays null.
        return error == null ? null : error.toString();
    }

    private static String text(int id) {
        // Always reads from the latest dialog, so earlier dialogs are ignored. With no dialog
        // shown, it throws NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private void addAccount(String name, String type) {
        // Adds the account to Robolectric's account store, where the sign-in buttons look for
        // device accounts.
        shadowOf(AccountManager.get(activity)).addAccount(new Account(name, type));
    }

    private static Gamer storedGamer(String uid) {
        // Returns null when nothing is stored for the uid.
        return Host.read("gamers/" + uid, Gamer.class);
    }
}
