/*
 * Builds and shows a custom-layout alert dialog from options gathered on a chained Builder.
 * Callers set text, colours, icon, typefaces, gravity and click listeners on a Builder and then
 * call show. show hands the builder to the private showDialog, which inflates dialog_alert,
 * applies each option to its view, hides any view whose content is unset, and finally shows the
 * dialog. Colour options are colour resource ids resolved through ContextCompat, and 0 means "keep
 * the layout's colour". An exception thrown while building is caught in show and logged, so it
 * never reaches the caller.
 */
package ixdevex.wadeleteforeveryone.b;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.utils.AppUtils;

public class FancyAlertDialog {
    public static final String TAG = "a";

    /**
     * Reads every option straight from the builder and applies it to the inflated views. The order
     * of setup matters: the window feature must be requested before content is set, and the views
     * only exist after setContentView. Typefaces are applied after text and colours, and the
     * common typeface comes last so it wins.
     */
    private static void showDialog(final Builder builder) {
        final Activity activity = builder.getActivity();
        final Dialog dialog = new Dialog(activity);
        // Android rejects requestWindowFeature once content has been added, so this call has to
        // come before setContentView below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // A transparent window background lets only the card from the layout show. If this
            // step fails, the error is logged and the dialog is still built with the default
            // background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            AppUtils.logEvent("Fancy Alert Dialog", "Error", "Exception: " + e.getMessage());
        }
        // The builder's flag is a plain boolean that starts false. Unless setCancelable(true) was
        // called, back presses and outside touches leave the dialog open.
        dialog.setCancelable(builder.isCancelable());
        dialog.setContentView(R.layout.dialog_alert);
        // These lookups depend on the ids in dialog_alert. An id missing from the layout gives
        // null, and the first call on that view throws into show's catch.
        final CardView cardView = (CardView) dialog.findViewById(R.id.card_view);
        final AppCompatImageView iconImageView = (AppCompatImageView) dialog.findViewById(R.id.image);
        final TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
        final TextView subTitleTextView = (TextView) dialog.findViewById(R.id.sub_title);
        final TextView bodyTextView = (TextView) dialog.findViewById(R.id.body);
        final Button positiveButton = (Button) dialog.findViewById(R.id.position);
        final Button negativeButton = (Button) dialog.findViewById(R.id.negative);
        final Button neutralButton = (Button) dialog.findViewById(R.id.neutral);
        final LinearLayout buttonsPanel = (LinearLayout) dialog.findViewById(R.id.buttons_panel);
        //set title
        if (builder.getTitle() != null) {
            titleTextView.setText(builder.getTitle());
        } else {
            // A null title uses GONE, so the view takes no space. An empty string still keeps the
            // view visible.
            titleTextView.setVisibility(View.GONE);
        }
        //set title color
        if (builder.getTitleColor() != 0) {
            // The builder stores a colour resource id, not an ARGB value. ContextCompat.getColor
            // resolves it against the activity and throws Resources.NotFoundException for an id
            // that is not a colour resource.
            titleTextView.setTextColor(ContextCompat.getColor(activity, builder.getTitleColor()));
        }
        //set subtitle
        if (builder.getSubTitle() != null) {
            subTitleTextView.setText(builder.getSubTitle());
        } else {
            subTitleTextView.setVisibility(View.GONE);
        }
        //set subtitle color
        if (builder.getSubTitleColor() != 0) {
            subTitleTextView.setTextColor(ContextCompat.getColor(activity, builder.getSubTitleColor()));
        }
        //set body
        if (builder.getBody() != null) {
            // Only the body goes through AppUtils.fromHtml; the title and subtitle are set as
            // plain strings.
            bodyTextView.setText(AppUtils.fromHtml(builder.getBody()));
        } else {
            bodyTextView.setVisibility(View.GONE);
        }
        bodyTextView.setText(AppUtils.fromHtml(builder.getBody()));

        //set body color
        if (builder.getBodyColor() != 0) {
            bodyTextView.setTextColor(ContextCompat.getColor(activity, builder.getBodyColor()));
        }

        //set positive text and callback
        if (builder.getPositiveText() != null) {
            // A button is shown only when its text is non-null. With text but no listener, the
            // button is visible but has no click handler, so tapping it neither runs code nor
            // dismisses the dialog.
            positiveButton.setText(builder.getPositiveText());
            if (builder.getPositiveTextColor() != 0) {
                positiveButton.setTextColor(ContextCompat.getColor(activity, builder.getPositiveTextColor()));
            }
            if (builder.getPositiveListener() != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss, so it gets the dialog while it is
                        // still showing. The dialog is dismissed when the callback returns, so a
                        // listener cannot keep it open. The listener is fetched from the builder
                        // at click time, so a listener set on the same builder after show is the
                        // one that runs.
                        builder.getPositiveListener().onClick(v, dialog);
                        dialog.dismiss();
                    }
                });
            }
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        //set negative text and callback
        if (builder.getNegativeText() != null) {
            // Same rule as the positive button: null text hides it, and the colour is a resource
            // id.
            negativeButton.setText(builder.getNegativeText());
            if (builder.getNegativeTextColor() != 0) {
                negativeButton.setTextColor(ContextCompat.getColor(activity, builder.getNegativeTextColor()));
            }
            if (builder.getNegativeListener() != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback runs on click, after show has returned, so an exception
                        // here is outside show's try block.
                        builder.getNegativeListener().onClick(v, dialog);
                        dialog.dismiss();
                    }
                });
            }
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        //set neutral text and callback
        if (builder.getNeutralText() != null) {
            // The neutral button follows the same text, colour and listener rules as the other
            // two.
            neutralButton.setText(builder.getNeutralText());
            if (builder.getNeutralTextColor() != 0) {
                neutralButton.setTextColor(ContextCompat.getColor(activity, builder.getNeutralTextColor()));
            }
            if (builder.getNeutralListener() != null) {
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.getNeutralListener().onClick(v, dialog);
                        dialog.dismiss();
                    }
                });
            }
        } else {
            neutralButton.setVisibility(View.GONE);
        }

        //set icon drawable
        Drawable drawable;
        // A non-zero icon resource id takes precedence over a supplied Drawable. The id is
        // inflated with VectorDrawableCompat against the activity theme, so it must name vector
        // XML. With neither set, the image view is hidden.
        if (builder.getIconResId() != 0) {
            drawable = VectorDrawableCompat.create(activity.getResources(), builder.getIconResId(), activity.getTheme());
            iconImageView.setImageDrawable(drawable);
        } else if (builder.getIconDrawable() != null) {
            drawable = builder.getIconDrawable();
            iconImageView.setImageDrawable(drawable);
        } else {
            iconImageView.setVisibility(View.GONE);
        }

        // set card background color
        if (builder.getCardBackgroundColor() != 0) {
            // The card colour is also a colour resource id, with 0 leaving the layout's card
            // colour in place.
            cardView.setCardBackgroundColor(ContextCompat.getColor(activity, builder.getCardBackgroundColor()));
        }

        //auto hide dialog
        if (builder.isAutoDismiss()) {
            // The delay is in milliseconds. A stored delay of 0 falls back to 10000, which is ten
            // seconds. For example, a delay of 3000 dismisses the dialog three seconds after this
            // point.
            int autoDismissDelay = 10000;
            if (builder.getAutoDismissDelay() != 0) {
                autoDismissDelay = builder.getAutoDismissDelay();
            }
            // new Handler() binds to the calling thread's Looper and throws on a thread without
            // one, so showDialog has to run on a looper thread such as the UI thread. The posted
            // dismiss runs even if a button already closed the dialog.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }, autoDismissDelay);
        }

        //set dialog typeface
        if (builder.getTitleTypeface() != null) {
            titleTextView.setTypeface(builder.getTitleTypeface());
        }
        if (builder.getSubTitleTypeface() != null) {
            subTitleTextView.setTypeface(builder.getSubTitleTypeface());
        }
        if (builder.getBodyTypeface() != null) {
            bodyTextView.setTypeface(builder.getBodyTypeface());
        }
        if (builder.getPositiveTypeface() != null) {
            positiveButton.setTypeface(builder.getPositiveTypeface());
        }
        if (builder.getNegativeTypeface() != null) {
            negativeButton.setTypeface(builder.getNegativeTypeface());
        }
        if (builder.getNeutralTypeface() != null) {
            negativeButton.setTypeface(builder.getNeutralTypeface());
        }
        // Applied after the per-view typefaces, so a common typeface replaces every specific one
        // set above.
        if (builder.getCommonTypeface() != null) {
            titleTextView.setTypeface(builder.getCommonTypeface());
            subTitleTextView.setTypeface(builder.getCommonTypeface());
            bodyTextView.setTypeface(builder.getCommonTypeface());
            positiveButton.setTypeface(builder.getCommonTypeface());
            negativeButton.setTypeface(builder.getCommonTypeface());
            neutralButton.setTypeface(builder.getCommonTypeface());
        }

        // set layout gravity
        if (builder.getLayoutGravity() != null) {
            // Replaces the panel's existing layout params with WRAP_CONTENT in both directions.
            // Because these are LinearLayout params, their gravity positions the panel only when
            // the panel's parent is a LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            switch (builder.getLayoutGravity()) {
                case LEFT:
                    // START and END follow layout direction. In a right-to-left locale, LEFT
                    // therefore puts the panel on the right.
                    params.gravity = Gravity.START;
                    break;
                case RIGHT:
                    params.gravity = Gravity.END;
                    break;
                case CENTER:
                    params.gravity = Gravity.CENTER;
                    break;
            }
            if (buttonsPanel != null) {
                buttonsPanel.setLayoutParams(params);
            }
        }
        //set title gravity
        if (builder.getTitleGravity() != null) {
            // There is no case for TextGravity.CENTER, so CENTER leaves the layout's own gravity
            // unchanged. LEFT and RIGHT map to START and END, which swap sides under right-to-left
            // layout.
            switch (builder.getTitleGravity()) {
                case LEFT:
                    titleTextView.setGravity(Gravity.START);
                    break;
                case RIGHT:
                    titleTextView.setGravity(Gravity.END);
                    break;
            }
        }
        //set subtitle gravity
        if (builder.getSubTitleGravity() != null) {
            // As with the title, only LEFT and RIGHT change the subtitle; CENTER keeps the layout
            // default.
            switch (builder.getSubTitleGravity()) {
                case LEFT:
                    subTitleTextView.setGravity(Gravity.START);
                    break;
                case RIGHT:
                    subTitleTextView.setGravity(Gravity.END);
                    break;
            }
        }
        //set body gravity
        if (builder.getBodyGravity() != null) {
            // As with the title, only LEFT and RIGHT change the body; CENTER keeps the layout
            // default.
            switch (builder.getBodyGravity()) {
                case LEFT:
                    bodyTextView.setGravity(Gravity.START);
                    break;
                case RIGHT:
                    bodyTextView.setGravity(Gravity.END);
                    break;
            }
        }

        //show dialog
        dialog.show();
    }

    /**
     * Called with the clicked view and the owning dialog. The dialog is dismissed after the
     * callback returns.
     */
    public interface PositiveListener {
        public void onClick(View v, Dialog dialog);
    }

    /**
     * Same contract as PositiveListener, for the negative button.
     */
    public interface NegativeListener {
        public void onClick(View v, Dialog dialog);
    }

    /**
     * Same contract as PositiveListener, for the neutral button.
     */
    public interface NeutralListener {
        public void onClick(View v, Dialog dialog);
    }

    /**
     * Placement of the buttons panel. showDialog handles all three values.
     */
    public enum LayoutGravity {
        LEFT,
        RIGHT,
        CENTER
    }

    /**
     * Text alignment for the title, subtitle and body. showDialog acts on LEFT and RIGHT only.
     */
    public enum TextGravity {
        LEFT,
        RIGHT,
        CENTER
    }

    /**
     * Collects options through setters that return this, so calls can be chained before show.
     * Fields left unset keep Java defaults (null, 0 or false), which showDialog reads as "not
     * set". showDialog reads the builder itself rather than a snapshot.
     */
    public static class Builder {
        private Activity activity;
        private boolean autoDismiss;
        private int autoDismissDelay;
        private String title;
        private String subTitle;
        private String body;
        private String positiveText;
        private String negativeText;
        private String neutralText;
        private int positiveTextColor;
        private int negativeTextColor;
        private int neutralTextColor;
        private int titleColor;
        private int subTitleColor;
        private int bodyColor;
        private int cardBackgroundColor;
        private int iconResId;
        private Drawable iconDrawable;
        private PositiveListener positiveListener;
        private NegativeListener negativeListener;
        private NeutralListener neutralListener;
        private Typeface titleTypeface;
        private Typeface subTitleTypeface;
        private Typeface bodyTypeface;
        private Typeface positiveTypeface;
        private Typeface negativeTypeface;
        private Typeface neutralTypeface;
        private Typeface commonTypeface;
        private LayoutGravity layoutGravity;
        private TextGravity titleGravity;
        private TextGravity subTitleGravity;
        private TextGravity bodyGravity;
        private boolean cancelable;


        /**
         * The activity serves as the dialog's context and as the source of resources and theme for
         * colour and icon lookups.
         */
        public Builder(Activity activity) {
            this.activity = activity;
        }

        private String getTitle() {
            return title;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        private TextGravity getTitleGravity() {
            return titleGravity;
        }

        public Builder setTitleGravity(TextGravity titleGravity) {
            this.titleGravity = titleGravity;
            return this;
        }

        private TextGravity getSubTitleGravity() {
            return subTitleGravity;
        }

        public Builder setSubTitleGravity(TextGravity subTitleGravity) {
            this.subTitleGravity = subTitleGravity;
            return this;
        }

        private TextGravity getBodyGravity() {
            return bodyGravity;
        }

        public Builder setBodyGravity(TextGravity bodyGravity) {
            this.bodyGravity = bodyGravity;
            return this;
        }

        private String getSubTitle() {
            return subTitle;
        }

        public Builder setSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        private PositiveListener getPositiveListener() {
            return positiveListener;
        }

        public Builder setPositiveListener(PositiveListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        private NegativeListener getNegativeListener() {
            return negativeListener;
        }

        public Builder setNegativeListener(NegativeListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        private NeutralListener getNeutralListener() {
            return neutralListener;
        }

        public Builder setNeutralListener(NeutralListener neutralListener) {
            this.neutralListener = neutralListener;
            return this;
        }

        public Builder setLayoutGravity(LayoutGravity layoutGravity) {
            this.layoutGravity = layoutGravity;
            return this;
        }

        private LayoutGravity getLayoutGravity() {
            return layoutGravity;
        }

        private Typeface getCommonTypeface() {
            return commonTypeface;
        }

        private Typeface getPositiveTypeface() {
            return positiveTypeface;
        }

        private Typeface getNegativeTypeface() {
            return negativeTypeface;
        }

        private Typeface getNeutralTypeface() {
            return neutralTypeface;
        }

        private Typeface getTitleTypeface() {
            return titleTypeface;
        }

        private Typeface getSubTitleTypeface() {
            return subTitleTypeface;
        }

        private Typeface getBodyTypeface() {
            return bodyTypeface;
        }

        private int getAutoDismissDelay() {
            return autoDismissDelay;
        }

        private boolean isAutoDismiss() {
            return autoDismiss;
        }

        private boolean isCancelable() {
            return cancelable;
        }

        private int getPositiveTextColor() {
            return positiveTextColor;
        }

        private int getCardBackgroundColor() {
            return cardBackgroundColor;
        }

        private int getNegativeTextColor() {
            return negativeTextColor;
        }

        private int getNeutralTextColor() {
            return neutralTextColor;
        }

        private int getTitleColor() {
            return titleColor;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        private int getSubTitleColor() {
            return subTitleColor;
        }

        private int getBodyColor() {
            return bodyColor;
        }

        private int getIconResId() {
            return iconResId;
        }

        private Drawable getIconDrawable() {
            return iconDrawable;
        }

        private String getPositiveText() {
            return positiveText;
        }

        private String getNegativeText() {
            return negativeText;
        }

        private String getNeutralText() {
            return neutralText;
        }

        public Activity getActivity() {
            return activity;
        }

        public Builder setPositiveTextColor(int positiveTextColor) {
            this.positiveTextColor = positiveTextColor;
            return this;
        }

        public Builder setIconDrawable(Drawable iconDrawable) {
            this.iconDrawable = iconDrawable;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        /**
         * Defaults to false when this setter is never called.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setNegativeTextColor(int negativeTextColor) {
            this.negativeTextColor = negativeTextColor;
            return this;
        }

        public String getBody() {
            return body;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setNeutralTextColor(int neutralTextColor) {
            this.neutralTextColor = neutralTextColor;
            return this;
        }

        /**
         * Any exception from building or showing is logged and swallowed, so the caller gets no
         * signal of failure. The success event is logged only after showDialog returns normally.
         */
        public void show() {
            try {
                FancyAlertDialog.showDialog(this);
                AppUtils.logEvent("Fancy Alert Dialog", "Message", "Dialog showed");
            } catch (Exception e) {
                AppUtils.logEvent("Fancy Alert Dialog", "Error", "Dialog showing Exception: " + e.getMessage());
            }
        }

        public Builder setSubTitleColor(int subTitleColor) {
            this.subTitleColor = subTitleColor;
            return this;
        }

        public Builder setNeutralText(String neutralText) {
            this.neutralText = neutralText;
            return this;
        }

        public Builder setBodyColor(int bodyColor) {
            this.bodyColor = bodyColor;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }
    }
}
