/*
 * Exercises MainActivity around the game: the profile from the gamer's node, saving a score at
 * game end, screenshot saving and sharing, the share link, avatar upload, the side panel with its
 * tips, logout and the guest prompt. Data is seeded and the screen launched with LeaderboardTest's
 * helpers. Host.idleFor advances time so that animations and the timed round finish, 21000 ms
 * being enough to reach the end dialog. Results are read back by path through Host and from the
 * newest dialog.
 */
package com.zenrario.duy.youreye.activities;

import static com.zenrario.duy.youreye.Host.read;
import static com.zenrario.duy.youreye.activities.LeaderboardTest.board;
import static com.zenrario.duy.youreye.activities.LeaderboardTest.gamer;
import static com.zenrario.duy.youreye.activities.LeaderboardTest.launch;
import static com.zenrario.duy.youreye.activities.LeaderboardTest.put;
import static com.zenrario.duy.youreye.activities.LeaderboardTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.zenrario.duy.youreye.Host;
import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.models.Gamer;
import com.zenrario.duy.youreye.utils.custom_views.ColorToggleView;
import com.zenrario.duy.youreye.utils.imaging.ImageUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The screen around the game in MainActivity: profile, saved score, sharing, avatar, panel, logout. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void showsOwnProfileFromTheDatabase() {
        // Ann has a best score of 5 and 1 failure.
        Gamer ann = gamer("Ann", 5, 1);
        ann.setAvatar("file:///ann.png");
        put("gamers/u1", ann);
        put("tops/b", gamer("Bob", 9, 0));
        MainActivity a = launch("u1");

        assertEquals("5", ((TextView) a.findViewById(R.id.tv_best_score)).getText().toString());
        assertEquals("Ann", ((TextView) a.findViewById(R.id.tv_info_account)).getText().toString());
        assertEquals(5, a.getApp().bestScore.get());
        assertEquals("file:///ann.png", a.getApp().avatar.get());
        // Launching marks the gamer as online in their own node.
        assertEquals(Boolean.TRUE, read("gamers/u1/online"));
        // Ann is absent from tops but still ranks below Bob's 9.
        assertEquals(List.of("Bob 9", "Ann 5"), board(a));
        // A tap on the best score flips it over to the avatar.
        a.findViewById(R.id.tv_best_score).performClick();
        // 400 ms lets the flip animation end, leaving the avatar visible and the score invisible.
        Host.idleFor(400);
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_account).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_best_score).getVisibility());
    }

    @Test
    public void gameEndSavesATopScoreAndSaysSo() {
        Gamer ann = gamer("Ann", 0, 0);
        ann.setAvatar("file:///ann.png");
        // The invitation and the avatar are there to prove that saving the score leaves the rest
        // of the node alone.
        ann.getInviteList().put("b", gamer("Bob", 3, 0));
        put("gamers/u1", ann);
        put("tops/b", gamer("Bob", 3, 0));
        MainActivity a = launch("u1");
        // The loop touches the single chosen tile once, so the round scores 1.
        a.playClicked(null);
        ViewGroup grid = a.findViewById(R.id.grid_layout);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ColorToggleView) grid.getChildAt(i)).isChosen()) {
                grid.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                break;
            }
        }
        // After 21 s the round is over and the end dialog is shown.
        Host.idleFor(21000);

        // 1 beats the stored 0, and tops holds only Bob, so Ann's entry is written to tops as
        // well.
        assertEquals(1L, read("gamers/u1/score"));
        assertEquals(1L, read("tops/u1/score"));
        // Only the score changes: the avatar and the invitations stay.
        assertEquals("file:///ann.png", read("gamers/u1/avatar"));
        assertEquals("file:///ann.png", read("tops/u1/avatar"));
        assertEquals("Bob", read("gamers/u1/inviteList/b/name"));
        assertEquals("Your score: 1", dialogText(R.id.txtTitle));
        assertEquals(a.getString(R.string.end_game_message_win), dialogText(R.id.txtContent));
    }

    @Test
    public void aWeakGameKeepsTheBestAndSaysLost() {
        // The round below gets no touches, so it scores 0, below Ann's 5.
        put("gamers/u1", gamer("Ann", 5, 0));
        put("tops/b", gamer("Bob", 9, 0));
        put("tops/c", gamer("Cid", 2, 0));
        MainActivity a = launch("u1");
        a.playClicked(null);
        Host.idleFor(21000);

        assertEquals(5L, read("gamers/u1/score"));
        assertEquals(a.getString(R.string.end_game_message_lost), dialogText(R.id.txtContent));

        // The same when the player's own entry is the weakest listed.
        Host.ref("tops/c").removeValue();
        Host.idle();
        // With Cid gone, Ann's 5 is the lowest entry listed; a 0 round still leaves her stored
        // best and her tops entry at 5.
        a.playAgain(null);
        Host.idleFor(21000);
        assertEquals(5L, read("gamers/u1/score"));
        assertEquals(5L, read("tops/u1/score"));
        assertEquals(a.getString(R.string.end_game_message_lost), dialogText(R.id.txtContent));
    }

    @Test
    public void screenShotIsSavedScannedAndSharedByTheDialog() {
        // A current token is set, so the screenshot is shared straight away.
        AccessToken.setCurrentAccessToken(new AccessToken("ann@x.com", Set.of()));
        MainActivity a = launch("");
        a.findViewById(R.id.tvScreenShot).performClick();
        Host.idle();

        // The first broadcast asks the media scanner for the saved file, which must not be empty.
        Intent scan = shadowOf(a.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);
        ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Success", shown.getTitle());
        assertTrue(shown.getMessage().toString().startsWith("Posted successfully, post id: facebook_post_"));
    }

    @Test
    public void aScreenShotThatCannotBeSavedIsSharedUnscannedAndSavesKeepEarlierOnes() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("ann@x.com", Set.of()));
        MainActivity a = launch("");
        // A plain file where the folder should be makes the save fail. The shot is still shared,
        // but no scan is broadcast.
        File folder = new File(Environment.getExternalStorageDirectory(), "YOUR EYE");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a file where the folder should be
        a.screenShot(null);
        Host.idle();
        assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().isEmpty());
        assertEquals("Success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        assertTrue(folder.delete());
        // After the blocker is removed, 500 saves of one bitmap leave 500 files, so no save
        // replaces an earlier one.
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 500; i++) {
            ImageUtils.saveBitmap(picture);
        }
        assertEquals(500, folder.list().length);
    }

    @Test
    public void withoutATokenScreenShotAsksToPublishThenSharesDirectly() {
        // An account exists but no token, so the first shot shows no alert dialog.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@x.com", "com.facebook.auth.login"));
        MainActivity a = launch("");
        a.screenShot(null);
        Host.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(AccessToken.a().f().contains("publish_actions"));

        // The second shot shares and reports success.
        a.screenShot(null);
        Host.idle();
        assertEquals("Success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void shareAppSendsTheStoreLink() {
        MainActivity a = launch("");
        a.shareApp(null);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The shared text ends with the store path for the app's package id.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.zenrario.duy.youreye"));
    }

    @Test
    public void uploadedAvatarIsStoredEverywhere() throws Exception {
        put("gamers/u1", gamer("Ann", 5, 1));
        ActivityController<MainActivity> controller = start("u1");
        MainActivity a = controller.get();
        // Clicking the avatar starts a picker for a result, which is answered with a 9-byte file.
        a.findViewById(R.id.img_info_account).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        File picked = File.createTempFile("face", ".png");
        Files.write(picked.toPath(), new byte[9]);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Host.idle();

        // The stored URL is a file URL ending in images/u1 and holds the same 9 bytes. Both nodes
        // store it, and the dialog shown meanwhile is closed.
        String url = a.getApp().avatar.get();
        assertTrue(url.startsWith("file:") && url.endsWith("images/u1"));
        assertEquals(9, new File(Uri.parse(url).getPath()).length());
        assertEquals(url, read("gamers/u1/avatar"));
        assertEquals(url, read("tops/u1/avatar"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Once the screen is gone, a change to the top list reaches nothing of it.
        controller.pause().stop().destroy();
        // No assertion follows: the test passes when this write reaches the destroyed screen's
        // listeners without an exception.
        put("tops/b", gamer("Bob", 9, 0));
        Host.idle();
    }

    @Test
    public void sideInfoSlidesInWithItsTipAndOut() {
        MainActivity a = launch("");
        assertEquals("Your best score. Beat it!", tip(a));
        View panel = a.findViewById(R.id.layout_left_side_info);
        a.showInfo(null);
        // 500 ms lets the slide-in finish.
        Host.idleFor(500);
        // The avatar tip waits for a layout pass after the slide-in; the host makes none by itself.
        panel.requestLayout();
        Host.idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Tap your picture to change it.", tip(a));
        // Hiding takes effect at once, with no idle.
        a.hideSideInfo(null);
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void logoutSignsOutClearsAndOpensHome() {
        // A user is signed in so that logout has someone to sign out.
        FirebaseAuth.getInstance().b("ann@x.com", "secret1");
        put("gamers/u1", gamer("Ann", 5, 1));
        MainActivity a = launch("u1");
        a.logout(null);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Logout empties the uid held by App.
        assertEquals("", a.getApp().uid.get());
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void guestIsAskedToRegister() {
        MainActivity a = launch("");
        // An empty uid means a guest, so the register prompt is visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_recommend_register).getVisibility());
        a.registerAccount(null);
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The newest tip overlay's text. */
    private static String tip(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // The newest tip overlay is the last child added to the content frame.
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return ((TextView) overlay.getChildAt(0)).getText().toString();
    }
}
