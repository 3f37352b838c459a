/*
 * Builds the app's custom dialogs: a gamer profile card, plus several variants of the shared
 * dialog_alert layout whose two buttons, btNo and btYes, are relabelled and rewired for each use.
 * Every builder repeats the same window setup and returns the dialog without calling show(), so
 * the caller must show it. Button handlers call small private helpers that dismiss the dialog and
 * report through DialogListener or its nested ResultListener and ProceedListener. Whether a
 * listener may be null differs per builder and is noted on each.
 */
package com.zenrario.duy.youreye.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.adapters.GamerNodeAdapter;
import com.zenrario.duy.youreye.models.GamerNode;
import com.zenrario.duy.youreye.utils.AppUtils;
import com.zenrario.duy.youreye.utils.imaging.ImageLoader;
import com.google.firebase.auth.FirebaseUser;

public class DialogFactory {
    private static final String TAG = "b";

    /**
     * Fills a profile card from the gamer in gamerNode and offers an invite button that hands the
     * node back through invitationListener. The gamer must have a non-null country, since its name
     * is read directly.
     */
    public static Dialog showGamerInfoDialog(Context context, String myUid, GamerNode gamerNode, GamerNodeAdapter.OnItemClickListener invitationListener) {
        Dialog dialog = new Dialog(context);
        // No title bar and a transparent window background, so only the layout's own shape shows.
        // With both cancel flags off, the back key and outside touches cannot close the dialog, so
        // only its buttons can.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert_gamer_info);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView name = (TextView) dialog.findViewById(R.id.txtName);
        TextView country = (TextView) dialog.findViewById(R.id.txtCountry);
        TextView score = (TextView) dialog.findViewById(R.id.txtScore);
        TextView failedCount = (TextView) dialog.findViewById(R.id.txtFailedCount);
        ImageView avatarView  = (ImageView) dialog.findViewById(R.id.img_account);
        ImageLoader.load(context, gamerNode.getGamer().getAvatar(), avatarView);

        // String.valueOf turns a null name into the text "null" instead of throwing.
        name.setText(String.valueOf(gamerNode.getGamer().getName()));
        country.setText(String.valueOf(gamerNode.getGamer().getCountry().getName()));
        score.setText(String.valueOf(gamerNode.getGamer().getScore()));
        failedCount.setText(String.valueOf(gamerNode.getGamer().getFailedCount()));

        Button btn = (Button) dialog.findViewById(R.id.btGamerInfoQuit);
        btn.setOnClickListener(view -> dismiss(dialog, view));

        Button btInvite = (Button) dialog.findViewById(R.id.btGamerInvite);

        // Hide the invite button on the user's own info.
        btInvite.setVisibility(TextUtils.isEmpty(myUid) || !gamerNode.getUid().equalsIgnoreCase(myUid) ? Button.VISIBLE : Button.GONE);

        // Touch listener.
        btInvite.setOnClickListener(view -> {
            // invitationListener must be non-null whenever the button is shown, because the helper
            // calls it without a check.
            dismissAndInvite(invitationListener, gamerNode, dialog, view);
        });
        return dialog;
    }

    /**
     * For creating and show prompt dialog to user.
     */
    public static Dialog showAlertDialog(Context context, String title, String message, String buttonText, DialogListener.ResultListener listener) {
        // Single-button warning: btNo is hidden, and btYes dismisses the dialog and reports
        // onUserResult(null). listener may be null here, since the helper checks it.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


         ImageView ivIcon  = (ImageView) dialog.findViewById(R.id.ivIcon);
         TextView tvTitle = (TextView) dialog.findViewById(R.id.txtTitle);
         TextView tvMessage = (TextView) dialog.findViewById(R.id.txtContent);
         Button btNo = (Button) dialog.findViewById(R.id.btNo);
         Button btYes = (Button) dialog.findViewById(R.id.btYes);

        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_small));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_micro));
        tvTitle.setTextColor(context.getResources().getColor(R.color.arrow_spinner_error));

        ivIcon.setBackgroundResource(R.drawable.warning);
        tvTitle.setText(title);
        tvMessage.setText(message);
        btYes.setText(buttonText);

        btYes.setOnClickListener(v -> dismissAndNotify(dialog, listener, v));
        btNo.setVisibility(Button.GONE);
        // btNo is hidden, so this handler takes effect only if a caller makes the button visible
        // again.
        btNo.setOnClickListener(view -> dismissDialog(dialog, view));
        return dialog;
    }

    /**
     * Two-choice dialog: btNo shows leftText and calls onDismissClicked, and btYes shows rightText
     * and calls onAcceptClicked, each after dismissing. listener must be non-null, because both
     * clicks call it without a check.
     */
    public static Dialog showConfirmDialog(Context context, String title, String message,
                                           String leftText, String rightText, final DialogListener listener){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Find views.
        ImageView ivIcon = (ImageView) dialog.findViewById(R.id.ivIcon);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.txtContent);
        tvTitle.setText(title);
        tvMessage.setText(message);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_huge));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_medium));

        // Cancel action.
        Button btNo = (Button) dialog.findViewById(R.id.btNo);
        btNo.setText(leftText);

        // Touch listener.
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close current dialog.
                dialog.dismiss();
                listener.onDismissClicked();
            }

        });

        // Accept action.
        Button btYes = (Button) dialog.findViewById(R.id.btYes);
        btYes.setText(rightText);
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close current dialog.
                dialog.dismiss();
                listener.onAcceptClicked();

            }
        });

        return dialog;
    }

    /**
     * Both buttons need a non-null listener. btNo reports onRetry, and btYes reports onUserResult
     * with the user passed in here, captured when the dialog is built, not read at click time.
     */
    public static Dialog showUserDialog(Context context, String title, String message,
                                        String retryText, String proceedText, FirebaseUser user,
                                        DialogListener.ResultListener listener){
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.txtContent);
        Button btNo = (Button) dialog.findViewById(R.id.btNo);
        Button btYes = (Button) dialog.findViewById(R.id.btYes);

        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_small));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_micro));
        tvMessage.setText(message);
        tvTitle.setText(title);
        btNo.setText(retryText);

        btNo.setOnClickListener(view -> dismissAndClose(dialog, listener, view));

        btYes.setText(proceedText);
        btYes.setOnClickListener(v -> dismissAndNotifyUser(dialog, listener, user, v));
        return dialog;
    }

    /**
     * role selects success or failure styling. On success only the proceed button stays; on
     * failure the edit button also shows and leads to onRetry. resultListener must be non-null,
     * while proceedListener may be null.
     */
    public static Dialog showResultDialog(Context context, String title, String message,
                                          boolean role, FirebaseUser user,
                                          DialogListener.ResultListener resultListener,
                                          DialogListener.ResultListener.ProceedListener proceedListener){

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        ImageView ivIcon = (ImageView) dialog.findViewById(R.id.ivIcon);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.txtContent);
        Button btOkay = (Button) dialog.findViewById(R.id.btNo);
        Button btProceed = (Button) dialog.findViewById(R.id.btYes);

        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_small));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_micro));

        // For role true, as after a successful sign-up, the title is green with the success icon,
        // and only the proceed button remains.
        if (role) {
            // Success.
            btOkay.setVisibility(Button.GONE);
            tvTitle.setTextColor(context.getResources().getColor(R.color.green_light));
            ivIcon.setBackgroundResource(R.drawable.ic_successful);

        } else {
            // Failed.
            btOkay.setVisibility(Button.VISIBLE);
            tvTitle.setTextColor(context.getResources().getColor(R.color.arrow_spinner_error));
            ivIcon.setBackgroundResource(R.drawable.warning);

        }
        tvTitle.setText(title);
        tvMessage.setText(message);

        // Cancel action.
        btOkay.setText(context.getResources().getString(R.string.signup_button_edit));

        // Touch listener.
        btOkay.setOnClickListener(view -> dismissAndReset(dialog, resultListener, view));

        // Accept action.
        btProceed.setText(context.getResources().getString(R.string.signup_button_play));

        // Accept action.
        btProceed.setOnClickListener(view -> dismissAndProceedLogin(proceedListener, role, dialog, resultListener, user, view));
        return dialog;
    }

    /**
     * Handler for the quit button; the View parameter only matches the click-listener lambda
     * shape.
     */
    private static void dismiss(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Behaves the same as dismissAndClose: both dismiss the dialog and then call onRetry.
     */
    private static void dismissAndReset(Dialog dialog, DialogListener.ResultListener listener, View view) {
        dialog.dismiss();
        listener.onRetry();
    }

    private static void dismissAndClose(Dialog dialog, DialogListener.ResultListener listener, View view) {
        dialog.dismiss();
        listener.onRetry();
    }

    /**
     * Unlike the other helpers, this one calls the listener before dismissing.
     */
    private static void dismissAndInvite(GamerNodeAdapter.OnItemClickListener invitationListener, GamerNode gamerNode, Dialog dialog, View view) {
        invitationListener.onItemClick(gamerNode);
        dialog.dismiss();
    }

    /**
     * A null listener is allowed, and the result carries no user.
     */
    private static void dismissAndNotify(Dialog dialog, DialogListener.ResultListener listener, View v) {
        dialog.dismiss();
        if (listener != null) listener.onUserResult(null);
    }

    private static void dismissAndNotifyUser(Dialog dialog, DialogListener.ResultListener listener, FirebaseUser user, View v) {
        // Close current dialog.
        dialog.dismiss();
        listener.onUserResult(user);
    }

    /**
     * onProceed runs only on success (role true) with a listener present, and before the dismiss.
     * onUserResult then runs in every case, so for role false with proceedListener set, only
     * onUserResult fires.
     */
    private static void dismissAndProceedLogin(DialogListener.ResultListener.ProceedListener proceedListener, boolean role, Dialog dialog, DialogListener.ResultListener listener, FirebaseUser user, View view) {
        // Proceed action.
        if (proceedListener != null && role) proceedListener.onProceed();

        // Close current dialog.
        dialog.dismiss();
        listener.onUserResult(user);
    }

    /**
     * Same two-button shape as showConfirmDialog, but wired to onCancelClicked and
     * onConfirmClicked. listener must be non-null.
     */
    public static Dialog showSimpleDialog(Context context, String title, String message,
                                          String leftText, String rightText, DialogListener listener){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Find views.
        TextView tvTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.txtContent);
        tvMessage.setText(message);
        tvTitle.setText(title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_small));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_micro));

        // Cancel action.
        Button btNo = (Button) dialog.findViewById(R.id.btNo);
        btNo.setText(leftText);

        // Touch listener.
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close current dialog.
                dialog.dismiss();
                listener.onCancelClicked();

            }
        });

        // Accept action.
        Button btYes = (Button) dialog.findViewById(R.id.btYes);
        btYes.setText(rightText);
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close current dialog.
                dialog.dismiss();
                listener.onConfirmClicked();

            }
        });

        return dialog;
    }

    /**
     * The title and message come from string resources, not from arguments; role picks the success
     * set or the failure set.
     */
    public static Dialog showLoginResultDialog(Context context, String noText, String yesText,
                                               boolean role, FirebaseUser user, DialogListener.ResultListener listener,
                                               DialogListener.ResultListener.ProceedListener proceedListener){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Find views.
        ImageView ivIcon = (ImageView) dialog.findViewById(R.id.ivIcon);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.txtContent);
        Button btNo = (Button) dialog.findViewById(R.id.btNo);
        Button btYes = (Button) dialog.findViewById(R.id.btYes);

        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_small));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_micro));

        if (role) {
            // Success.
            btNo.setVisibility(Button.GONE);
            tvTitle.setText(context.getResources().getString(R.string.login_success_title));
            tvTitle.setTextColor(context.getResources().getColor(R.color.green_light));

            tvMessage.setText(context.getResources().getString(R.string.login_success_message));
            ivIcon.setBackgroundResource(R.drawable.ic_successful);
        } else {
            // Failed.
            btNo.setVisibility(Button.VISIBLE);
            tvTitle.setText(context.getResources().getString(R.string.login_failed_title));
            tvTitle.setTextColor(context.getResources().getColor(R.color.arrow_spinner_error));
            ivIcon.setBackgroundResource(R.drawable.warning);
            // On failure, the message separates a lost connection from other failures by checking
            // AppUtils.isNetworkConnected when the dialog is built.
            tvMessage.setText(!AppUtils.isNetworkConnected(context) ?
                    context.getResources().getString(R.string.error_network_disconnect) :
                    context.getResources().getString(R.string.login_failed_message));
        }

        // Cancel action.
        btNo.setText(noText);

        // Retry action.
        btNo.setOnClickListener(view -> dismissAndRetry(dialog, listener, view));

        // Accept action.
        btYes.setText(yesText);

        // Proceed action.
        btYes.setOnClickListener(view -> dismissAndProceedLogin(proceedListener, role, dialog, listener, user, view));

        return dialog;
    }

    /**
     * Dismisses first, so the dialog is already closed when the listener runs.
     */
    private static void dismissAndRetry(Dialog dialog, DialogListener.ResultListener listener, View v) {
        // Close current dialog.
        dialog.dismiss();
        listener.onRetry();
    }
}
