/*
 * Drives HomeActivity through each way into the game and checks what each one leaves behind. Every
 * test starts from a reset Host and a fully set-up screen. Clicks go through tap, which idles Host
 * so that queued callbacks have run before the newest dialog is read. Paths that succeed end in
 * proceedToMain, which checks that the result dialog opens MainActivity and finishes the home
 * screen. Stored gamers are read back from the gamers path under the signed-in uid and compared
 * with the values held by App.
 */
package com.zenrario.duy.youreye.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.zenrario.duy.youreye.App;
import com.zenrario.duy.youreye.Host;
import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.models.Gamer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The home screen: Facebook login, the Login and Register dialogs, Skip, music and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Kept so that tests can drive the lifecycle (pause, resume, destroy) after setup. One test
     * replaces it with a second home screen.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private App app;

    @Before
    public void setUp() {
        // Resetting before the activity is built means the new screen sees no data, user or
        // listener left over from an earlier test.
        Host.reset();
        // setup() runs create, start and resume, so the views, the music and the banner are live
        // when a test body begins.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // The App instance holds the account, name, avatar and uid that the tests compare with the
        // stored gamer.
        app = (App) home.getApplication();
    }

    @Test
    public void facebookLoginSavesGamerAndOpensMain() {
        // An account of the Facebook type is registered on the shadow AccountManager before the
        // tap. Without it the same tap shows the error alert, as the next test checks.
        shadowOf(AccountManager.get(home)).addAccount(new Account("ann@x.com", "com.facebook.auth.login"));
        tap(home.findViewById(R.id.layout_facebook));

        // tap has already idled, so the newest dialog is the result of the login.
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.login_success_title), text(result, R.id.txtTitle));
        // The uid comes from whoever is signed in after the tap, so the gamer node checked below
        // must sit under that uid.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The expected avatar URL carries the account name and a 500 by 500 size.
        String picture = "https://graph.facebook.com/ann@x.com/picture?width=500&height=500";
        Gamer gamer = gamer(uid);
        assertEquals("ann@x.com", gamer.getAccount());
        // The stored name is the part of the account before the @ sign.
        assertEquals("ann", gamer.getName());
        assertEquals(picture, gamer.getAvatar());
        // The four App values must match the stored gamer, the uid included.
        assertEquals("ann@x.com", app.account.get());
        assertEquals("ann", app.name.get());
        assertEquals(picture, app.avatar.get());
        assertEquals(uid, app.uid.get());
        proceedToMain(result);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void facebookLoginWithoutAccountShowsError() {
        // No account is registered in this test, so the Facebook tap fails.
        tap(home.findViewById(R.id.layout_facebook));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.error_title_dialog), text(alert, R.id.txtTitle));
        // The text is as large as the dimension says, on a dense screen too.
        assertEquals(home.getResources().getDimension(R.dimen.font_size_small),
                ((TextView) alert.findViewById(R.id.txtTitle)).getTextSize(), 0.5f);
        assertEquals(home.getString(R.string.error_login_fb), text(alert, R.id.txtContent));
        // Yes only closes the alert: nothing is started and nobody is signed in.
        tap(alert.findViewById(R.id.btYes));
        assertFalse(alert.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Offline, the alert says so.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the same tap shows the disconnect message instead of the
        // Facebook error.
        tap(home.findViewById(R.id.layout_facebook));
        assertEquals(home.getString(R.string.error_network_disconnect), text(ShadowDialog.getLatestDialog(), R.id.txtContent));
    }

    @Test
    public void skipAsksThenPlaysAsGuest() {
        // Skip first asks for confirmation, and No must close the dialog without starting
        // anything.
        tap(home.findViewById(R.id.layout_skip));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.signup_skip_dialog_title), text(confirm, R.id.txtTitle));
        tap(confirm.findViewById(R.id.btNo));
        assertFalse(confirm.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The second Skip is confirmed, so the game opens as a guest and the App account stays
        // empty.
        tap(home.findViewById(R.id.layout_skip));
        proceedToMain(ShadowDialog.getLatestDialog());
        assertEquals("", app.account.get());
    }

    @Test
    public void musicPlaysWhileShownAndAdBannerIsPresent() throws Exception {
        // mediaPlayer is private and read by reflection, so renaming that field breaks this test.
        Field field = HomeActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer music = (MediaPlayer) field.get(home);
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        assertTrue(home.findViewById(R.id.adView) instanceof AdView);
        assertTrue(home.findViewById(R.id.adView).isShown());
        // Pausing must release the player, not just stop it: the shadow reaches END, which in
        // MediaPlayer's state model follows release().
        controller.pause();
        assertFalse(music.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        // A released player cannot play again, so the field is read anew; it must now hold a new
        // player that is playing.
        controller.resume();
        assertTrue(((MediaPlayer) field.get(home)).isPlaying());
    }

    @Test
    public void loginSignsInAndOpensMain() {
        FirebaseAuth.getInstance().b("ann@mail.example", "secret1");
        DialogFragment login = open(R.id.layout_login);
        // Only "ann" is typed, yet the App ends up with the full mail account, so the short name
        // gets the mail suffix before sign-in.
        type(login, R.id.edt_login_account, "ann");
        type(login, R.id.edt_login_password, "secret1");
        // tap idles, so sign-in and the write of the gamer finish before the result dialog is
        // read.
        tap(login.getView().findViewById(R.id.btnLogin));

        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.login_success_title), text(result, R.id.txtTitle));
        assertEquals("ann@mail.example", app.account.get());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), app.uid.get());
        proceedToMain(result);
        // The login dialog fragment is removed once the game opens.
        assertFalse(login.isAdded());
    }

    @Test
    public void leavingWhileLoginOrRegisterRunsIsSafe() {
        FirebaseAuth.getInstance().b("ann@mail.example", "secret1");
        DialogFragment login = open(R.id.layout_login);
        type(login, R.id.edt_login_account, "ann");
        type(login, R.id.edt_login_password, "secret1");
        // performClick without idling leaves the sign-in pending. The idle after destroy then
        // delivers its result to a dead screen.
        login.getView().findViewById(R.id.btnLogin).performClick();
        controller.pause().stop().destroy();
        Host.idle();
        assertFalse(login.isAdded());

        // A fresh home screen for the register case, since the first one is destroyed.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        DialogFragment register = open(R.id.layout_register);
        type(register, R.id.edt_name, "Bob");
        type(register, R.id.edt_account, "bob");
        type(register, R.id.edt_password, "secret1");
        // A final copy is needed because the lambda cannot capture the reassigned field.
        ActivityController<HomeActivity> leaving = controller;
        // The lambda tears the screen down during registration. The gamer must still be stored
        // with its name, and the dialog must be gone.
        Host.whenAGamerIsStored(() -> leaving.pause().stop().destroy());
        tap(register.getView().findViewById(R.id.btnRegister));
        assertEquals("Bob", gamer(FirebaseAuth.getInstance().getCurrentUser().getUid()).getName());
        assertFalse(register.isAdded());
    }

    @Test
    public void loginChecksFieldsAndRefusesWrongPasswordOrUnknownAccount() {
        FirebaseAuth.getInstance().b("ann@mail.example", "secret1");
        DialogFragment login = open(R.id.layout_login);
        View button = login.getView().findViewById(R.id.btnLogin);
        // Leaving the account empty while giving a password yields the account-required error.
        type(login, R.id.edt_login_password, "secret1");
        tap(button);
        assertEquals(home.getString(R.string.err_msg_account), error(login, R.id.inputLayoutLoginAccount));
        // "ann x" is refused with the out-of-range message, while "ann" passes this check below.
        type(login, R.id.edt_login_account, "ann x");
        tap(button);
        assertEquals(home.getString(R.string.err_msg_account_out_range), error(login, R.id.inputLayoutLoginAccount));
        type(login, R.id.edt_login_account, "ann");
        // A single-space password fails the password check. No new dialog opens: the latest dialog
        // is still the login one.
        type(login, R.id.edt_login_password, " ");
        tap(button);
        assertEquals(home.getString(R.string.err_msg_password), error(login, R.id.inputLayoutLoginPassword));
        assertSame(login.getDialog(), ShadowDialog.getLatestDialog());

        // A wrong password for a known account and an unknown account get the same failed dialog.
        // Its No button returns to the login dialog, which is still showing.
        for (String[] attempt : new String[][] {{"ann", "wrong1"}, {"bob", "secret1"}}) {
            type(login, R.id.edt_login_account, attempt[0]);
            type(login, R.id.edt_login_password, attempt[1]);
            tap(button);
            Dialog result = ShadowDialog.getLatestDialog();
            assertEquals(home.getString(R.string.login_failed_title), text(result, R.id.txtTitle));
            assertEquals(home.getString(R.string.login_failed_message), text(result, R.id.txtContent));
            tap(result.findViewById(R.id.btNo));
            assertTrue(login.getDialog().isShowing());
        }
        // After every refusal the App holds no account and no activity was started.
        assertEquals("", app.account.get());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void registerSavesGamerAndOpensMain() {
        DialogFragment register = open(R.id.layout_register);
        type(register, R.id.edt_name, "Ann");
        type(register, R.id.edt_account, "ann");
        type(register, R.id.edt_password, "secret1");
        tap(register.getView().findViewById(R.id.btnRegister));

        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.register_success_title), text(result, R.id.txtTitle));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Gamer gamer = gamer(uid);
        // The short account typed as "ann" is stored with the mail suffix appended.
        assertEquals("ann@mail.example", gamer.getAccount());
        assertEquals("Ann", gamer.getName());
        assertEquals("ann@mail.example", app.account.get());
        assertEquals("Ann", app.name.get());
        assertEquals(uid, app.uid.get());
        proceedToMain(result);
        assertFalse(register.isAdded());
    }

    @Test
    public void registerChecksFieldsAndRefusesShortPasswordOrUsedAccount() {
        // This account exists beforehand, so the last attempt below collides with it.
        FirebaseAuth.getInstance().b("bob@mail.example", "secret1");
        DialogFragment register = open(R.id.layout_register);
        View button = register.getView().findViewById(R.id.btnRegister);
        // Fields are checked as they are typed.
        type(register, R.id.edt_account, "bob x");
        // The out-of-range error appears without a tap, because setText fires the field's text
        // watchers right away.
        assertEquals(home.getString(R.string.err_msg_account_out_range), error(register, R.id.inputLayoutAccount));
        type(register, R.id.edt_account, "ann");
        // With the name still empty, the name error comes first and shows only in the form; no
        // dialog opens.
        type(register, R.id.edt_password, "abc");
        tap(button);
        assertEquals(home.getString(R.string.err_msg_name), error(register, R.id.inputLayoutName));
        assertSame(register.getDialog(), ShadowDialog.getLatestDialog());

        // Once a name is given, the three-letter password is refused in a result dialog with the
        // at-least-six message, not in the form.
        type(register, R.id.edt_name, "Ann");
        tap(button);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.register_error_title), text(result, R.id.txtTitle));
        assertEquals(home.getString(R.string.register_error_atleast_6), text(result, R.id.txtContent));
        tap(result.findViewById(R.id.btNo));

        // Registering the account that already exists gives the another-account message. Nothing
        // is stored under the current user's uid, and the App account stays empty.
        type(register, R.id.edt_account, "bob");
        type(register, R.id.edt_password, "secret1");
        tap(button);
        assertEquals(home.getString(R.string.register_error_another_account),
                text(ShadowDialog.getLatestDialog(), R.id.txtContent));
        assertNull(gamer(FirebaseAuth.getInstance().getCurrentUser().getUid()));
        assertEquals("", app.account.get());
    }

    /**
     * Every click is followed by an idle, so whatever the click queued on Host has run before the
     * caller asserts.
     */
    private static void tap(View view) {
        view.performClick();
        Host.idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * EditText.setText calls text watchers synchronously, which the register form's live checks
     * depend on.
     */
    private static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    /**
     * Returns null when no error is shown, so an assertion reports a mismatch instead of a
     * NullPointerException.
     */
    private static String error(Fragment fragment, int id) {
        CharSequence error = ((TextInputLayout) fragment.getView().findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Takes the newest fragment as the dialog the button just opened; this holds as long as each
     * open adds exactly one fragment at the end.
     */
    private DialogFragment open(int button) {
        tap(home.findViewById(button));
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        return (DialogFragment) fragments.get(fragments.size() - 1);
    }

    /** The result dialog's proceed button opens MainActivity and closes the home screen. */
    private void proceedToMain(Dialog result) {
        tap(result.findViewById(R.id.btYes));
        assertFalse(result.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /**
     * Returns null when nothing is stored at the path, which the register test relies on.
     */
    private static Gamer gamer(String uid) {
        return Host.read("gamers/" + uid, Gamer.class);
    }
}
