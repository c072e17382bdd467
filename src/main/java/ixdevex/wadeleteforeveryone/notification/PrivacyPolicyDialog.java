/*
 * Builds and shows the privacy policy dialog each time show is called, logging one Viewing event
 * per call and one click event when the close button is pressed.
 */
package ixdevex.wadeleteforeveryone.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.b.FancyAlertDialog;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

/**
 * Shows the privacy policy text in a cancelable dialog with a single close button.
 */
public class PrivacyPolicyDialog {

    /**
     * Strings come from the context; the dialog is attached to the activity.
     */
    public void show(Context context, Activity activity) {
        Resources resources = context.getResources();
        // A new dialog is built on every call, so calling show twice puts up two dialogs.
        new FancyAlertDialog.Builder(activity)
                .setTitle(resources.getString(R.string.privacy_policy))
                .setBody(resources.getString(R.string.privacy_policy_text))
                .setPositiveText(resources.getString(R.string.close))
                .setPositiveTextColor(R.color.colorPrimaryDark)
                // Without a listener the button would not dismiss the dialog.
                .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                        AppUtils.logEvent("Privacy Policy Dialog", "Clicked", "Close");
                    }
                })
                .setTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                .setBodyGravity(FancyAlertDialog.TextGravity.CENTER)
                .setCancelable(true)
                .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER)
                .show();

        // Logged after show() is called, so it records the dialog being requested even if the user
        // closes it at once.
        AppUtils.logEvent("Privacy Policy Dialog", "Viewing", "Privacy Policy");
    }
}
