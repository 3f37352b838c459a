/*
 * Callbacks for DialogFactory buttons: the four top-level methods serve the two-button dialogs,
 * and ResultListener carries user results and retries.
 */
package com.zenrario.duy.youreye.dialogs;

import com.google.firebase.auth.FirebaseUser;

public interface DialogListener {
    interface ResultListener {
        interface ProceedListener {
            void onProceed();
        }
        void onUserResult(FirebaseUser firebaseUser);
        void onRetry();
    }
    void onConfirmClicked();
    void onCancelClicked();
    void onDismissClicked();
    void onAcceptClicked();
}
