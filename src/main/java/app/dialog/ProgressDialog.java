/*
 * Progress dialog on top of CustomDialogFragment. Setters store their value in fields and, once
 * onCreateDialog has built the views, also push it to them. update() copies max and progress to
 * the bar and renders the progress text, but does nothing while progressBar is null.
 * onCreateDialog builds the layout for the chosen style, hands it to the superclass with
 * setContentView, then applies the stored values and returns the superclass's dialog. onStart
 * applies the stored back-key flag to the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * A CustomDialogFragment with a spinner (style 0) or a horizontal bar (style 1), a message and a
 * progress text made from the format, the progress and the maximum. Values set before the dialog
 * is built are kept and applied when it is.
 */
public class ProgressDialog extends CustomDialogFragment {
    /**
     * 0 is a spinner, 1 a horizontal bar. The style is read only when the dialog is built, so it
     * must be set before then.
     */
    int progressStyle = 0;
    int max = 100;
    int progress = 0;
    boolean indeterminate = false;
    boolean progressCancelable = true;
    /**
     * Formatted with progress, then max: 30 and 100 give "30 / 100". A format whose specifiers
     * cannot take ints throws in update.
     */
    String progressFormat = "%d / %d";
    String progressMessage;
    Drawable icon;
    ProgressBar progressBar;
    TextView messageView;
    TextView progressView;

    public ProgressDialog(FragmentActivity activity) {
        super(activity);
    }

    public ProgressDialog() {
    }

    public void setProgressStyle(int progressStyle) {
        this.progressStyle = progressStyle;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Whether the back key or a touch outside closes the dialog (setCancelable is the button flag).
     */
    public void setProgressCancelable(boolean cancelable) {
        progressCancelable = cancelable;
        // Before the dialog exists the value is only stored; onStart applies it.
        if (getDialog() != null) {
            getDialog().setCancelable(cancelable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the flag even if it was set before the dialog was built.
        getDialog().setCancelable(progressCancelable);
    }

    @Override
    public void setMessage(String message) {
        progressMessage = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setMax(int max) {
        this.max = max;
        update();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        update();
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        // Style 0 is always indeterminate, so the flag reaches only a horizontal bar. Before the
        // views exist it is kept and used in onCreateDialog.
        if (progressBar != null && progressStyle == 1) {
            progressBar.setIndeterminate(indeterminate);
        }
    }

    public void setProgressFormat(String format) {
        progressFormat = format;
        update();
    }

    void update() {
        // Before onCreateDialog there are no views, so the values wait in the fields.
        if (progressBar == null) return;
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        progressView.setText(String.format(progressFormat, progress, max));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When no context was given, the fragment's activity is used.
        if (context == null) {
            context = getActivity();
        }
        int pad = dpToPx(8);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        if (icon != null) {
            ImageView iv = new ImageView(context);
            iv.setImageDrawable(icon);
            row.addView(iv, new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40)));
        }
        if (progressStyle == 1) {
            // Zero width with weight 1 stretches the bar across the row beside the icon.
            progressBar = createProgressBar();
            progressBar.setIndeterminate(indeterminate);
            row.addView(progressBar, new LinearLayout.LayoutParams(0, dpToPx(16), 1));
        } else {
            progressBar = new ProgressBar(context);
            // The spinner ignores the stored indeterminate flag.
            progressBar.setIndeterminate(true);
            row.addView(progressBar, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));
        }
        messageView = new TextView(context);
        messageView.setTextSize(messageTextSize);
        messageView.setPadding(pad, 0, 0, 0);
        messageView.setText(progressMessage);
        // Bar style puts the message above the bar row; spinner style puts it beside the spinner
        // in the same row.
        if (progressStyle == 1) {
            layout.addView(messageView);
            layout.addView(row);
        } else {
            row.addView(messageView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(row);
        }
        progressView = new TextView(context);
        progressView.setGravity(Gravity.END);
        // The progress text is added only in bar style. update still sets its text in spinner
        // style, where it is not shown.
        if (progressStyle == 1) {
            layout.addView(progressView);
        }
        // Styles 2 and 4 get black text, the rest white, matching the colours ItemsAdapter uses.
        if (style == 2 || style == 4) {
            messageView.setTextColor(0xff000000);
            progressView.setTextColor(0xff000000);
        } else {
            messageView.setTextColor(0xffffffff);
            progressView.setTextColor(0xffffffff);
        }
        setContentView(layout);
        // Applies any max, progress and format set before the views existed.
        update();
        // The dialog itself comes from the superclass.
        return super.onCreateDialog(savedInstanceState);
    }
}
