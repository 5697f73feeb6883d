/*
 * Shows and dismisses dialog fragments on an activity, finding each by a fixed tag ("loading",
 * "authenticating", "error") in the support fragment manager. Every public method accepts a null
 * activity and returns at once for it. Each posts its fragment work to the UI thread through
 * AppManager and checks isActive again there, so nothing is shown on or dismissed from an inactive
 * activity. The progress dialogs stay up until dismissFragmentAsync is called with the same tag.
 */
package flipboard.service;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

import dialogs.ConfirmDialogFragment;
import dialogs.DialogActionListener;
import dialogs.ProgressDialogFragment;
import dialogs.MessageDialog;

import flipboard.activities.BaseActivity;

import res.StringRes;

public class DialogHelper {
    /**
     * Must run on the UI thread; the posted error-dialog runnable calls it.
     */
    static void dismissFragment(BaseActivity activity, String tagName) {
        DialogFragment prevFragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tagName);
        if (prevFragment != null) {
            prevFragment.dismiss();
        }
    }

    /**
     * Callers pass the tag used when showing, such as "loading", to remove that dialog.
     */
    public static void dismissFragmentAsync(final BaseActivity activity, final String tagName) {
        if (activity == null) {
            return;
        }
        AppManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isActive()) {
                    DialogFragment prevFragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tagName);
                    if (prevFragment != null) {
                        prevFragment.dismiss();
                    }
                }
            }
        });
    }

    private static boolean isFragmentShowing(BaseActivity activity, String tagName) {
        // False for a null or inactive activity, and also when no fragment carries the tag; in
        // those cases callers go on to post a show.
        return activity != null && activity.isActive() && activity.getSupportFragmentManager().findFragmentByTag(tagName) != null;
    }

    public static void showAuthenticatingDialog(final BaseActivity activity) {
        if (activity != null) {
            // Skips posting when a dialog with this tag is already attached, so repeated calls do
            // not stack copies.
            boolean isShowing = isFragmentShowing(activity, "authenticating");
            if (!isShowing) {
                AppManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isActive()) {
                            MessageDialog loadingDialog = new ProgressDialogFragment();
                            loadingDialog.setMessage(StringRes.authenticatingMessage);
                            loadingDialog.show(activity.getSupportFragmentManager(), "authenticating");
                        }
                    }
                });
            }
        }
    }

    public static void showErrorDialog(final BaseActivity activity, final String dialogTitle, final String dialogText, final boolean finishActivity) {
        if (activity == null) {
            return;
        }
        AppManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isActive()) {
                    // Removes any earlier error dialog first, so only the newest message is on
                    // screen.
                    DialogHelper.dismissFragment(activity, "error");
                    ConfirmDialogFragment newFragment = new ConfirmDialogFragment();
                    newFragment.setTitleText(dialogTitle);
                    newFragment.setMessage(dialogText);
                    newFragment.setPositiveButton(StringRes.okButton);
                    newFragment.setListener(new DialogActionListener() {
                        @Override
                        public void onDismiss(DialogFragment dialog) {
                            super.onDismiss(dialog);
                            if (finishActivity) {
                                Activity hostActivity = dialog.getActivity();
                                if (hostActivity != null) {
                                    hostActivity.finish();
                                }
                            }
                        }
                    });
                    newFragment.show(activity.getSupportFragmentManager(), "error");
                }
            }
        });
    }

    public static void showLoadingDialog(final BaseActivity activity) {
        if (activity != null) {
            boolean isShowing = isFragmentShowing(activity, "loading");
            if (!isShowing) {
                AppManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialog loadingDialog = new ProgressDialogFragment();
                        if (activity.isActive()) {
                            // The user cannot dismiss it, so it stays until
                            // dismissFragmentAsync(activity, "loading") is called.
                            loadingDialog.setDismissible(false);
                            loadingDialog.setMessage(StringRes.loadingMessage);
                            loadingDialog.show(activity.getSupportFragmentManager(), "loading");
                        }
                    }
                });
            }
        }
    }
}
