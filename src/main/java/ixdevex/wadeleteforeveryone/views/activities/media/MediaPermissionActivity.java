/*
 * Gates entry into the app on two grants, notification listener access and external storage read
 * and write, and shows each one's state with an icon and an enable button. onCreate binds the
 * views, attaches the listeners and reads both states. The two refresh methods store the grant
 * flags and keep the continue button's tint in step through setContinueEnabled. Settings screens
 * opened with request codes 101 and 102 come back through onActivityResult, which re-reads the
 * matching state. Continue checks both flags, marks setup as done, and opens the contacts or
 * messages screen depending on a stored setting.
 */
package ixdevex.wadeleteforeveryone.views.activities.media;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ixdevex.wadeleteforeveryone.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.views.activities.WAContactsActivity;
import ixdevex.wadeleteforeveryone.views.activities.WAMessagesActivity;

import java.util.List;

public class MediaPermissionActivity extends AppCompatActivity {

  /**
   * Holds the application context set in onCreate; it is used for resources, toasts and AppUtils
   * calls, while dialogs, Dexter and intents use the activity field.
   */
  Context context;
  Activity activity;
  /**
   * Passed as the first argument of every AppUtils.logEvent call in this class.
   */
  String tag = MediaPermissionActivity.class.getSimpleName();

  boolean continueEnabled = false;
  /**
   * Both grant flags are written only by the refresh methods and keep the value from the last
   * refresh until the next one.
   */
  boolean notificationAccessGranted = false;
  boolean storagePermissionGranted = false;

  Button continueButton;
  CardView autoDownloadCard;
  ScrollView scrollView;
  Button enableNotificationAccessButton;
  AppCompatImageView notificationAccessStatusIcon;
  AppCompatImageView storagePermissionStatusIcon;
  Button enableStoragePermissionButton;
  Button updateWhatsAppSettingsButton;

  /**
   * Only changes the look: the button stays clickable when disabled, and its click handler
   * re-checks the grant flags itself. Passing true clears the filter so the original background
   * shows; passing false paints button_disabled over the background with SRC_IN, which keeps the
   * background's shape through its alpha.
   */
  private void setContinueEnabled(boolean canEnable) {
    this.continueEnabled = canEnable;
    if (canEnable) {
      // Enable button
      continueButton.getBackground().setColorFilter(null);
    } else {
      // Disable button
      continueButton.getBackground()
          .setColorFilter(
              context.getResources().getColor(R.color.button_disabled), PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Must run after setContentView and before setClickListeners and the refresh methods, since
   * those use these fields and would throw on null views.
   */
  private void initViews() {
    continueButton = (Button) findViewById(R.id.continue_button);
    notificationAccessStatusIcon =
        (AppCompatImageView) findViewById(R.id.notification_access_permission_status_icon);
    storagePermissionStatusIcon =
        (AppCompatImageView) findViewById(R.id.storage_permission_status_icon);

    enableNotificationAccessButton = (Button) findViewById(R.id.enable_notification_access);
    enableStoragePermissionButton = (Button) findViewById(R.id.enable_storage_permission_button);

    autoDownloadCard = (CardView) findViewById(R.id.auto_download_top);

    updateWhatsAppSettingsButton = (Button) findViewById(R.id.update_whatsapp_settings);

    scrollView = (ScrollView) findViewById(R.id.scroll_view_root);
  }

  private void setClickListeners() {
    enableNotificationAccessButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Request code 101 is matched in onActivityResult, which re-reads notification access
            // when the user returns from the system screen.
            startActivityForResult(
                new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 101);

            AppUtils.logEvent(tag, "Clicked", "Notification Access Permission");
          }
        });

    enableStoragePermissionButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Requests both storage permissions in one prompt, and the combined outcome arrives in
            // onPermissionsChecked.
            Dexter.withActivity(activity)
                .withPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(
                    new MultiplePermissionsListener() {
                      @Override
                      public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted or not
                        if (report.areAllPermissionsGranted()) {
                          // Both branches re-read the state through AppUtils rather than the
                          // report, so the icon, button and flag follow what the system currently
                          // reports.
                          refreshStoragePermissionStatus();
                          scrollToBottom();
                          AppUtils.logEvent(tag, "Message", "Permission Granted");
                        } else {
                          refreshStoragePermissionStatus();
                          Toast.makeText(
                                  context,
                                  context
                                      .getResources()
                                      .getString(R.string.enable_store_permission_to_continue),
                                  Toast.LENGTH_SHORT)
                              .show();
                          AppUtils.logEvent(tag, "Message", "Permission Denied");
                        }

                        // check if any permission is permanently denied by user
                        if (report.isAnyPermissionPermanentlyDenied()) {
                          showStoragePermanentlyDeniedDialog();
                          AppUtils.logEvent(tag, "Message", "Permission Permanently Denied");
                        }
                      }

                      @Override
                      public void onPermissionRationaleShouldBeShown(
                          List<PermissionRequest> permissions, PermissionToken token) {
                        // continue the permission request
                        token.continuePermissionRequest();
                      }
                    })
                .onSameThread()
                .check();

            AppUtils.logEvent(tag, "Clicked", "Storage Permission");
          }
        });

    autoDownloadCard.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            showWhatsAppSettingsBottomSheet();
          }
        });

    updateWhatsAppSettingsButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            showWhatsAppSettingsBottomSheet();
          }
        });

    continueButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Uses the two grant flags, not continueEnabled, so a tap on the greyed button still
            // lands here and gets the toast.
            if (storagePermissionGranted && notificationAccessGranted) {
              // All permissions granted
              AppUtils.setPermissionSetupDone(context, true);
              AppUtils.setPermissionSetupDone(context, true);

              Intent intent;
              // With group chat names enabled the user goes to the contacts screen; otherwise to
              // the messages screen, which is told through the extra that it was opened from this
              // startup flow.
              if (AppUtils.isGroupChatNamesEnabled(context)) {
                // Go to contacts activity
                intent = new Intent(activity, WAContactsActivity.class);
              } else {
                // Otherwise go to messages activity
                intent = new Intent(activity, WAMessagesActivity.class);
                intent.putExtra("incoming_source", "incoming_source_splash_screen");
              }

              startActivity(intent);
              // Finishing removes this screen from the back stack, so pressing back from the next
              // screen does not return here.
              finish();
              AppUtils.logEvent(tag, "Clicked", "Continue");
            } else {
              // Some permissions are not granted. Tell user about those permissions
              Toast.makeText(context, R.string.enable_both_permissions_to_continue, Toast.LENGTH_LONG)
                  .show();
              AppUtils.logEvent(tag, "Error", "Continue");
            }
          }
        });
  }

  // Refresh the notification access permission status
  private void refreshNotificationAccessStatus() {
    notificationAccessGranted = AppUtils.isNotificationAccessEnabled(context);
    // In the granted case the combined state is recomputed, and in the other case it is forced
    // false. For example, if notification access is granted but storage is not, the call passes
    // true && false, so the button is tinted as disabled.
    if (notificationAccessGranted) {
      notificationAccessStatusIcon.setImageDrawable(
          AppCompatResources.getDrawable(context, R.drawable.ic_status_available_green));
      enableNotificationAccessButton.setVisibility(View.GONE);
      setContinueEnabled(notificationAccessGranted && storagePermissionGranted);
      AppUtils.logEvent(tag, "Message", "Notification Access Permission Granted");
    } else {
      notificationAccessStatusIcon.setImageDrawable(
          AppCompatResources.getDrawable(context, R.drawable.ic_status_not_available));
      enableNotificationAccessButton.setVisibility(View.VISIBLE);
      setContinueEnabled(false);
      AppUtils.logEvent(tag, "Message", "Notification Access Permission Not Granted");
    }
  }

  // Refresh the storage permission status
  private void refreshStoragePermissionStatus() {
    storagePermissionGranted = AppUtils.isStoragePermissionGranted(context);
    if (storagePermissionGranted) {
      storagePermissionStatusIcon.setImageDrawable(
          AppCompatResources.getDrawable(context, R.drawable.ic_status_available_green));
      enableStoragePermissionButton.setVisibility(View.GONE);
      setContinueEnabled(notificationAccessGranted && storagePermissionGranted);
      AppUtils.logEvent(tag, "Message", "Storage Permission Granted");
    } else {
      storagePermissionStatusIcon.setImageDrawable(
          AppCompatResources.getDrawable(context, R.drawable.ic_status_not_available));
      enableStoragePermissionButton.setVisibility(View.VISIBLE);
      setContinueEnabled(false);
      AppUtils.logEvent(tag, "Message", "Storage Permission Not Granted");
    }
  }

  /**
   * Shown once the system will no longer display the storage prompt, which leaves the app details
   * screen as the only place to grant it.
   */
  private void showStoragePermanentlyDeniedDialog() {
    AlertDialog.Builder storageDeniedBuilder = new AlertDialog.Builder(activity);
    storageDeniedBuilder.setTitle(context.getResources().getString(R.string.storage_permission_required));
    storageDeniedBuilder.setMessage(R.string.store_permission_permanently_denied);

    storageDeniedBuilder.setPositiveButton(
        R.string.go_to_settings,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Closes the dialog before leaving for settings so it is not still showing when the
            // user comes back.
            dialog.cancel();
            openAppSettings();
            AppUtils.logEvent(tag, "Message", "Storage Permission Popup - Open Settings");
          }
        });

    storageDeniedBuilder.setNegativeButton(
        context.getResources().getText(R.string.cancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            Toast.makeText(
                    context,
                    context.getResources().getString(R.string.enable_store_permission_to_continue),
                    Toast.LENGTH_SHORT)
                .show();
            AppUtils.logEvent(tag, "Message", "Storage Permission Popup - No");
          }
        });

    storageDeniedBuilder.show();
    AppUtils.logEvent(tag, "Message", "Storage Permission Popup showed");
  }

  // navigating user to app settings
  private void openAppSettings() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // Builds a package: URI that tells the details screen which app to open, here named by a fixed
    // package string.
    Uri uri = Uri.fromParts("package", "com.ixdevex.wadeleteforeveryone", null);
    intent.setData(uri);
    // Request code 102 makes onActivityResult re-read the storage state when the user returns from
    // the settings screen.
    startActivityForResult(intent, 102);
  }

  /**
   * Targets an activity in another app by explicit component. If that app is missing,
   * ActivityNotFoundException is caught; any other failure is caught by the second clause. Both
   * show the same toast, and the click is logged in every case.
   */
  private void openWhatsAppSettings() {
    Intent whatsapp = new Intent();
    whatsapp.setClassName("com.whatsapp", "com.whatsapp.SettingsDataUsage");
    try {
      startActivity(whatsapp);
    } catch (ActivityNotFoundException anfe) {
      Toast.makeText(
              context, R.string.can_not_open_whatsapp_settings, Toast.LENGTH_LONG)
          .show();
      AppUtils.logEvent(tag, "Error", "WhatsApp Settings - Activity not found");
    } catch (Exception e) {
      Toast.makeText(
              context, R.string.can_not_open_whatsapp_settings, Toast.LENGTH_LONG)
          .show();
      AppUtils.logEvent(tag, "Error", "WhatsApp Settings " + e.getMessage());
    }
    AppUtils.logEvent(tag, "Clicked", "WhatsApp Settings");
  }

  private void scrollToBottom() {
    // Posting defers the scroll until after pending layout, so fullScroll sees the content height
    // after visibility changes made just before.
    scrollView.post(
        new Runnable() {
          @Override
          public void run() {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            AppUtils.logEvent(tag, "Message", "Scrolled to bottom");
          }
        });
  }

  private void showWhatsAppSettingsBottomSheet() {
    // Inflated with a null parent because the dialog becomes the view's container in
    // setContentView.
    View view = getLayoutInflater().inflate(R.layout.dialog_whatsapp_settings, null);

    final BottomSheetDialog bottomSheetDialog =
        new BottomSheetDialog(this);
    bottomSheetDialog.setContentView(view);

    ImageView image = (ImageView) view.findViewById(R.id.auto_download_image);
    Button button = (Button) view.findViewById(R.id.auto_download_button);

    image.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            openWhatsAppSettings();
            // The dismiss is guarded so a sheet that has already been closed is not dismissed
            // again.
            if (bottomSheetDialog.isShowing()) bottomSheetDialog.dismiss();
          }
        });

    button.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            openWhatsAppSettings();
            if (bottomSheetDialog.isShowing()) bottomSheetDialog.dismiss();
          }
        });

    // The sheet must be shown first: the design_bottom_sheet frame is looked up from the dialog
    // afterwards, and BottomSheetBehavior.from needs it to already be in place.
    bottomSheetDialog.show();

    try {
      // Expand the bottom sheet
      BottomSheetBehavior bottomSheetBehavior =
          BottomSheetBehavior.from((FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet));
      // Expanding opens the whole sheet at once instead of leaving tall content partly collapsed;
      // if the lookup or cast fails, the error is only logged and the sheet stays in its default
      // state.
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    } catch (Exception ex) {
      AppUtils.logEvent(tag, "Error", "Can not expand bottomsheet");
    }
    AppUtils.logEvent(tag, "Message", "WhatsApp Settings Bottom sheet");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The result code and data are not used, since the settings screens return no useful result;
    // each case re-reads the real state. Any other request code is ignored.
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case 101:
        refreshNotificationAccessStatus();
        AppUtils.logEvent(tag, "Message", "Notification Access Permission Result");
        break;

      case 102:
        refreshStoragePermissionStatus();
        AppUtils.logEvent(tag, "Clicked", "Storage Permission Result");
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_media_permission);

    try {
      // getSupportActionBar can return null when the theme has no action bar, and the catch then
      // absorbs the resulting exception.
      getSupportActionBar().hide();
    } catch (Exception ex) {
      // ignore
    }

    // Assigning activity and context
    activity = this;
    context = getApplicationContext();

    initViews();
    setClickListeners();

    // On a fresh screen the notification refresh runs while storagePermissionGranted still holds
    // its default false. The storage refresh and the following call therefore recompute the
    // combined state once both flags hold current values.
    refreshNotificationAccessStatus();
    refreshStoragePermissionStatus();
    setContinueEnabled(notificationAccessGranted && storagePermissionGranted);
    AppUtils.logEvent(tag, "Message", "Activity opened");
  }
}
