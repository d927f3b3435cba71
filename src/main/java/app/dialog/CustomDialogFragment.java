/*
 * Builds and shows a themed dialog whose whole layout is assembled in code inside a
 * DialogFragment. Callers construct it with an activity, where init sets up the themed context,
 * the button drawables and a timestamped fragment tag. They then record the title, message,
 * content, buttons, icons and listeners through the setters and call show, showWithKeyboard or
 * showFullscreen. showInternal adds the fragment under its tag, and the FragmentManager then calls
 * onCreate, onCreateDialog or onCreateView, onActivityCreated and onStart. createContentView turns
 * the recorded fields into views only at that point, so layout setters must run before showing.
 * Touch, click and item listeners in this package read fields such as activity, pressedDrawable
 * and borderDrawable directly.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class CustomDialogFragment extends DialogFragment {
    /**
     * Theme for each style index: 1 and 2 are Holo dark and light, 3 and 4 are Material dark and
     * light. Index 0 holds 0, so style 0 passes no theme resource. The style checks below test
     * these indexes: 1 or 2 means Holo, and 2 or 4 means a light theme.
     */
    public static int[] themes = {0, android.R.style.Theme_Holo, android.R.style.Theme_Holo_Light,
            android.R.style.Theme_Material, android.R.style.Theme_Material_Light,
    };
    /**
     * Window animation for fullscreen dialogs that have none of their own; 0 means none. It is
     * read in onActivityCreated.
     */
    static public int fullscreenAnimation = 0;
    /**
     * Style index given to new instances; 3 selects Material.
     */
    static public int defaultTheme = 3;

    /**
     * Left icon used in place of an unset one. It applies only to fullscreen dialogs, because
     * showInternal marks unset icons as -1 otherwise.
     */
    private static int defaultIcon = 0;
    private int rightIconResource;
    DialogInterface.OnClickListener leftIconListener;
    View.OnClickListener contentClickListener;
    TextView titleView;
    DialogInterface.OnClickListener rightButtonListener;
    DialogInterface.OnClickListener leftButtonListener;
    DialogInterface.OnClickListener rightIconListener;
    DialogInterface.OnCancelListener cancelListener;
    DialogInterface.OnDismissListener dismissListener;
    DialogInterface.OnShowListener showListener;
    String middleButtonText;
    int backgroundColor;
    DialogInterface.OnClickListener middleButtonListener;
    Context context;
    String title;
    String message;
    String leftButtonText;
    String rightButtonText;
    ShapeDrawable borderDrawable;
    ShapeDrawable pressedDrawable;
    Button leftButton;
    /**
     * Index into themes; an instance built with the no-argument constructor keeps this default.
     */
    int style = defaultTheme;
    int animation = 0;
    View contentView;
    boolean fullscreen = false;
    /**
     * Fragment tag. init replaces it with a timestamped one, so only a fragment built without init
     * uses this value.
     */
    String tag = "MyDialogFragment";
    int dividerColor = 0xffaaaaff;
    int dividerHeight = 1;
    ListView listView;
    int titleTextSize = 25;
    int messageTextSize = 18;
    int buttonTextSize = 17;
    int checkBoxTextSize = 18;
    int radioTextSize = 18;
    Button middleButton = null;
    Button rightButton = null;
    FragmentActivity activity;
    /**
     * Counts calls to the button setters, not distinct buttons. addButtons only checks whether it
     * is zero, and createContentView uses it to pick the message padding and whether content is
     * wrapped in a ScrollView.
     */
    int buttonCount = 0;
    /**
     * 0 means unset and falls back to defaultIcon, -1 means no icon, and a positive value is a
     * drawable resource.
     */
    private int leftIconResource = 0;
    private int iconPadding = 0;
    private ImageButton titleIcon = null;
    /**
     * Read in onStart to decide whether a touch outside the dialog cancels it.
     */
    boolean cancelable = true;

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Forwards cancellation, for example by the back key or a touch outside when cancelable,
        // to the registered listener if there is one.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public CustomDialogFragment(FragmentActivity activity, String title) {
        // The assignment sets the field to defaultTheme and passes the same value on to init.
        init(activity, title, style = defaultTheme);
    }

    public CustomDialogFragment(FragmentActivity activity) {
        init(activity, null, style = defaultTheme);
    }

    /** A dialog without title in the given slot of themes. */
    public CustomDialogFragment(FragmentActivity activity, int style) {
        init(activity, null, style);
    }

    /**
     * Used by the FragmentManager when it recreates the fragment; onCreateView and onCreateDialog
     * then take the activity and context from the fragment.
     */
    public CustomDialogFragment() {
    }

    /**
     * Clears the views built for the last showing, so the dialog can be shown again.
     */
    public void reset() {
        // Button texts, listeners and buttonCount stay as they are, so the next showing rebuilds
        // the same buttons.
        listView = null;
        titleView = null;
        leftButton = null;
        middleButton = null;
        rightButton = null;
    }

    /**
     * As show(), with the soft keyboard open for the dialog's text fields.
     */
    public Dialog showWithKeyboard() {
        // Read in onActivityCreated, where it opens the keyboard in the dialog window.
        keyboard = true;
        return showInternal(false);
    }

    boolean keyboard = false;

    /**
     * Dismisses the dialog if it was shown; does nothing otherwise.
     */
    public void close() {
        // isAdded skips fragments that were never added or were already removed. Allowing state
        // loss lets this run after the activity has saved its state.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    public static void setDefaultIcon(int defaultIcon) {
        // Shared by all instances; it is read whenever a fullscreen dialog's content is built.
        CustomDialogFragment.defaultIcon = defaultIcon;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No separate title bar, because createContentView draws its own title row; themes[style]
        // supplies the theme.
        setStyle(STYLE_NO_TITLE, themes[style]);
    }

    public View inflateContentView(int id) {
        // Inflates with the themed wrapper, so the layout gets the dialog theme; the wrapper
        // exists only after init. The result replaces any earlier content view, including a list.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentView = inflater.inflate(id, null);
        return contentView;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A fragment recreated without init takes the host activity here.
        if (activity == null)
            activity = getActivity();

        // Keeps the soft keyboard hidden in the host activity's window; the dialog's own window
        // mode is set in onActivityCreated.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // In fullscreen mode the layout becomes the fragment's view inside the plain dialog from
        // onCreateDialog. Otherwise the AlertDialog already holds the layout, and null is
        // returned.
        if (fullscreen) {
            return createContentView();
        } else return null;
    }

    public View setContentView(View view) {
        this.contentView = view;
        return view;
    }

    public void hideKeyboard() {
        // getDialog() is dereferenced without a null check, so this must only be called while the
        // fragment has a dialog.
        View v = getDialog().getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }


    /**
     * Returns null when there is no content view or no view with that id. A box that is found gets
     * the platform check drawable on styles 1 and 2.
     */
    public CheckBox findCheckBox(int id) {
        CheckBox c = null;
        if (contentView != null) {
            c = contentView.findViewById(id);
            if (c != null) {
                applyCheckBoxStyle(c);
            }
        }
        return c;
    }

    /**
     * Same lookup as findCheckBox, applying the radio drawable instead.
     */
    public RadioButton findRadioButton(int id) {
        RadioButton c = null;
        if (contentView != null) {
            c = contentView.findViewById(id);
            if (c != null) {
                applyRadioStyle(c);
            }
        }
        return c;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow();
        // Applied each time the fragment starts, so the last setCancelable call made before then
        // is the one that counts.
        getDialog().setCanceledOnTouchOutside(cancelable);

    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    /**
     * Must run before showing, since it supplies activity and context, which showInternal,
     * createContentView and every create helper use.
     */
    void init(FragmentActivity activity, String title, int style) {

        this.activity = activity;

        this.title = title;
        this.style = style;
        // Every view is built with this wrapper, so each takes the chosen theme's attributes.
        context = new ContextThemeWrapper(activity, themes[this.style]);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();

        // 2-pixel grey outline for raised buttons on the Holo styles, lighter on Holo Light.
        // ButtonTouchListener swaps it with pressedDrawable on press and release.
        borderDrawable = new ShapeDrawable(new RectShape());
        if (this.style == 2) {
            borderDrawable.getPaint().setColor(0xff707070);
        } else borderDrawable.getPaint().setColor(0xff555555);
        borderDrawable.getPaint().setStyle(Paint.Style.STROKE);
        borderDrawable.getPaint().setStrokeWidth(2.0f);

        pressedDrawable = new ShapeDrawable(new RectShape());
        pressedDrawable.getPaint().setColor(0xff0077cc);
        pressedDrawable.getPaint().setStyle(Paint.Style.FILL);

        // Instances created in different milliseconds get different tags, so showInternal replaces
        // only a fragment under this same tag.
        tag = String.format("Diag-%d", System.currentTimeMillis());
    }

    public boolean isDialogShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    public Button createButton(String text, boolean flat) {
        Button button = new Button(context);
        button.setSingleLine(true);
        button.setText(text);

        // Flat buttons drop padding and background and use 1.4 times the text size; for example,
        // 17 gives 23.8.
        if (flat) {
            button.setPadding(0, 0, 0, 0);
            button.setBackground(null);
            button.setTextSize(buttonTextSize * 1.4f);
            button.setTextColor(0xffa0a0a0);
        } else {
            button.setTextSize(buttonTextSize);
            // On the Material styles the theme's own button background stays.
            if (style == 2 || style == 1) {
                button.setBackground(borderDrawable);
            }
        }
        // The touch listener handles the press colours and reports user interaction to the
        // activity.
        button.setOnTouchListener(new ButtonTouchListener(this, flat));
        return button;
    }

    public CheckBox createCheckBox() {
        CheckBox rc = new CheckBox(context);
        applyCheckBoxStyle(rc);
        rc.setTextSize(checkBoxTextSize);
        return rc;
    }

    public EditText createEditText() {
        EditText et = new EditText(context);

        return et;
    }

    public ListView createListView() {
        ListView listView = new ListView(context);

        listView.setDivider(new ColorDrawable(dividerColor));
        listView.setDividerHeight(dividerHeight);

        // An empty footer makes the ListView draw a divider under the last item as well.
        View footer = new View(context);
        listView.addFooterView(footer);

        return listView;
    }

    public ProgressBar createProgressBar() {
        // The progress drawable is a red rounded rectangle clipped from the left, so the filled
        // width follows the progress level. The background is transparent with a 1-pixel black
        // outline and the same 8 dp corners.
        ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

        GradientDrawable progressBg = new GradientDrawable();
        progressBg.setColor(0xffaa0000);
        progressBg.setCornerRadius(dpToPx(8));

        ClipDrawable clipDrawable = new ClipDrawable(progressBg, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        pb.setProgressDrawable(clipDrawable);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x00000000);
        bg.setCornerRadius(dpToPx(8));
        bg.setStroke(1, Color.BLACK);
        pb.setBackground(bg);

        return pb;
    }

    public RadioButton createRadioButton() {
        RadioButton rb = new RadioButton(context);
        rb.setTextSize(radioTextSize);
        // 2 dp above and 7 dp below space out stacked radio buttons.
        rb.setPadding(dpToPx(0), dpToPx(2), dpToPx(0), dpToPx(7));
        applyRadioStyle(rb);
        return rb;
    }

    public SeekBar createSeekBar() {
        SeekBar sb = new SeekBar(context);
        return sb;
    }

    /** The colour of the dialog's texts: dark on the light styles (2 and 4), light on the others. */
    public int getTextColor() {
        return style == 2 || style == 4 ? 0xff000000 : 0xffffffff;
    }

    public TextView createTextView() {
        TextView tv = new TextView(context);
        return tv;
    }

    int dpToPx(float dp) {
        // densityDpi/160 is the dp scale, and adding 0.5 before truncating rounds the result. For
        // example, 480 dpi and 8 dp give 24.5, cast to 24; 240 dpi and 1 dp give 2.
        double result = (context.getResources().getDisplayMetrics().densityDpi / 160.0f * dp) + 0.5;
        return (int) result;
    }

    public void setListView(ListAdapter listAdapter, final DialogInterface.OnClickListener listener) {
        // The list becomes the content view, so createContentView adds it directly rather than
        // inside a ScrollView. ItemClickListener receives the caller's listener.
        listView = createListView();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new ItemClickListener(this, listener));

        contentView = listView;
    }

    private View createContentView() {
        LinearLayout outer = new LinearLayout(context);

        // One dp in pixels, rounded once and then multiplied for every size below. At 240 dpi it
        // is 2, so the 48 dp icons become 96 pixels.
        final int dpToPixel = dpToPx(1);

        // For an unset icon, fullscreen dialogs fall back to defaultIcon. Other dialogs already
        // hold -1 from showInternal and show no icon.
        if (leftIconResource == 0) {
            leftIconResource = defaultIcon;
        }

        if (leftIconResource > 0) {
            ImageButton iv = new ImageButton(context);
            iv.setContentDescription("Example Logo");

            iv.setImageResource(leftIconResource);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setBackgroundColor(0);

            iv.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            // The left icon's click goes to DialogActionListener with kind 4; the right icon uses
            // 0 and the left, middle and right buttons use 1 to 3.
            iv.setOnClickListener(new DialogActionListener(this, 4));

            final LinearLayout.LayoutParams layoutParamsIV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParamsIV.leftMargin = dpToPixel * 2;
            layoutParamsIV.topMargin = dpToPixel * 2;
            layoutParamsIV.height = 48 * dpToPixel;
            layoutParamsIV.width = 48 * dpToPixel;
            outer.addView(iv, layoutParamsIV);
            titleIcon = iv;
        }

        if (title != null) {
            titleView = new TextView(context);

            titleView.setTextColor(0xff0077cc);
            titleView.setTextSize(titleTextSize);
            // Without a left icon the title gets more left padding, 8 dp instead of 6.
            if (titleIcon == null) {
                titleView.setPadding(dpToPixel * 8, 0, dpToPixel * 4, 0);
            } else {
                titleView.setPadding(dpToPixel * 6, 0, dpToPixel * 4, dpToPixel * 3);
            }
            titleView.setGravity(Gravity.CENTER_VERTICAL);

            titleView.setText(title);

            // Touches on the title only report user interaction; the optional click listener below
            // handles taps.
            titleView.setOnTouchListener(new ActivityTouchListener(this));

            if (contentClickListener != null) {
                titleView.setOnClickListener(contentClickListener);
            }

            // Weight 1 lets the title take the width left between the icons.
            final LinearLayout.LayoutParams layoutParamsTV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            outer.addView(titleView, layoutParamsTV);
        }

        if (rightIconResource != 0) {
            ImageButton iv = new ImageButton(context);
            iv.setContentDescription("Title Button Image");

            iv.setImageResource(rightIconResource);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setBackgroundColor(0);

            iv.setOnClickListener(new DialogActionListener(this, 0));

            final LinearLayout.LayoutParams layoutParamsIV2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParamsIV2.topMargin = dpToPixel * 2;
            outer.addView(iv, layoutParamsIV2);
        }

        LinearLayout ll = new LinearLayout(context);

        ll.setOrientation(LinearLayout.VERTICAL);
        // An explicit background colour wins. Otherwise the layout is white for the light styles 2
        // and 4 and black for the others.
        if (backgroundColor != 0) {
            ll.setBackgroundColor(backgroundColor);
        } else if (style == 2 || style == 4) {
            ll.setBackgroundColor(0xffffffff);
        } else ll.setBackgroundColor(0xff000000);
        // The header row is added only when a title exists, so icons without a title are never
        // shown.
        if (this.titleView != null) {
            ll.addView(outer);
            outer.setMinimumHeight(dpToPixel * 52);
        }

        // Blue separator, added even without a title. Its height is set after addView because only
        // then do its layout params exist. At 2 pixels per dp it is 3 pixels high.
        View v = new View(context);
        v.setBackgroundColor(0xff0077cc);
        ll.addView(v);
        v.getLayoutParams().height = (int) (1.5f * dpToPixel);
        if (message != null) {
            TextView tv = new TextView(context);
            tv.setTextColor(getTextColor());
            tv.setTextSize(messageTextSize);
            // A message that stands alone gets 10 dp of bottom padding; otherwise it gets 4 dp
            // before the content or buttons.
            if (this.contentView == null && buttonCount == 0) {
                tv.setPadding(dpToPixel * 8, 5 * dpToPixel, dpToPixel * 8, 10 * dpToPixel);
            } else tv.setPadding(dpToPixel * 8, 5 * dpToPixel, dpToPixel * 8, dpToPixel * 4);

            tv.setText(message);

            final LinearLayout.LayoutParams layoutParamsTV2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsTV2.bottomMargin = 0;
            ll.addView(tv, layoutParamsTV2);
        }
        if (contentView != null) {
            // With buttons present, non-list content scrolls inside a ScrollView so the button row
            // stays on screen; a ListView scrolls by itself and is added directly. Weight 1 gives
            // the content whatever height is left over.
            if (buttonCount > 0 && listView == null) {
                ScrollView sv = new ScrollView(context);

                sv.addView(contentView);

                ll.addView(sv);
                LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) sv.getLayoutParams();
                lp3.weight = 1;
            } else {
                ll.addView(contentView);
                LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                lp3.weight = 1;
            }
        }

        addButtons(ll);

        return ll;
    }

    private void addButtons(LinearLayout ll) {
        // With no button setter called, no button row is added.
        if (buttonCount == 0) return;

        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);

        // Buttons are placed left, middle, right in that order. Each has weight 1, so the buttons
        // present split the width equally.
        if (leftButtonText != null) {
            leftButton = createButton(leftButtonText, false);
            leftButton.setOnClickListener(new DialogActionListener(this, 1));
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // A one-pixel negative margin makes each button overlap its neighbour's edge.
            lp3.leftMargin = -1;
            buttonRow.addView(leftButton, lp3);
        }

        if (middleButtonText != null) {
            middleButton = createButton(middleButtonText, false);
            middleButton.setOnClickListener(new DialogActionListener(this, 2));
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lp3.leftMargin = -1;
            buttonRow.addView(middleButton, lp3);
        }

        if (rightButtonText != null) {
            rightButton = createButton(rightButtonText, false);
            rightButton.setOnClickListener(new DialogActionListener(this, 3));
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lp3.leftMargin = -1;
            buttonRow.addView(rightButton, lp3);
        }

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This margin is in pixels, not dp.
        lp2.topMargin = 10;
        lp2.bottomMargin = 0;
        ll.addView(buttonRow, lp2);
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }

    /** false: the buttons leave the dialog open and a touch outside it does not close it. */
    public void setCancelable(boolean cancelable) {

        // Overrides DialogFragment.setCancelable without calling it, so only this field changes.
        this.cancelable = cancelable;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void applyCheckBoxStyle(CheckBox rc) {
        if (style == 2 || style == 1) {
            // Looks up the platform's btn_check drawable by name, so the Holo styles 1 and 2 get
            // the platform check box while other styles keep the theme's.
            int resourceId = context.getResources().getIdentifier("btn_check", "drawable", "android");
            rc.setButtonDrawable(resourceId);
        }

    }

    public void applyRadioStyle(RadioButton rb) {
        if (style == 2 || style == 1) {
            // Same lookup as applyCheckBoxStyle, using btn_radio.
            int resourceId = context.getResources().getIdentifier("btn_radio", "drawable", "android");
            rb.setButtonDrawable(resourceId);
        }

    }

    public void setButtonTextSize(int size) {
        buttonTextSize = size;
    }

    public void setItems(final CharSequence[] names, final DialogInterface.OnClickListener listener) {
        // Each name becomes a row using the platform layout simple_list_item_1.
        final ItemsAdapter itemsDataAdapter = new ItemsAdapter(this, context, android.R.layout.simple_list_item_1, names);
        setListView(itemsDataAdapter, listener);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageTextSize(int size) {
        messageTextSize = size;
    }

    public void setLeftButton(String text, DialogInterface.OnClickListener listener) {
        leftButtonText = text;

        leftButtonListener = listener;
        // Every call counts, even one that only replaces an earlier text; the middle and right
        // setters do the same.
        buttonCount++;

    }

    public void setMiddleButton(String text, DialogInterface.OnClickListener listener) {
        middleButtonText = text;

        middleButtonListener = listener;
        buttonCount++;

    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public Context getContext() {
        // Returns the themed wrapper from init, or the activity after onCreateDialog's fallback.
        // Unlike the base method, it is null before either has happened.
        return context;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        showListener = listener;
    }


    public void setTitleClickListener(View.OnClickListener listener) {
        contentClickListener = listener;
    }

    public void setRightButton(String text, DialogInterface.OnClickListener listener) {
        rightButtonText = text;

        rightButtonListener = listener;
        buttonCount++;

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRightIcon(int resourceId, DialogInterface.OnClickListener listener) {
        // 0 means no right icon.
        rightIconResource = resourceId;
        rightIconListener = listener;
    }


    public void setLeftIcon(int resourceId, DialogInterface.OnClickListener listener) {
        leftIconResource = resourceId;
        leftIconListener = listener;
    }


    public void setIconPadding(int i) {
        iconPadding = i;
    }

    public void setTitleTextSize(int size) {
        titleTextSize = size;
    }

    public Dialog show() {
        return showInternal(false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Dereferences getDialog() without a null check; this assumes a dialog exists when dismissal
        // happens.
        View v = getDialog().getCurrentFocus();
        // Hides the keyboard while the focused view still exists, then notifies the listener, then
        // lets DialogFragment remove the fragment.
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment recreated by the system has no context from init, so it falls back to getActivity();
        // with none it returns no dialog.
        if (context == null) {
            context = getActivity();

            if (context == null) {
                return null;
            }
        }
        // In fullscreen mode this returns a plain dialog with the theme set in onCreate; its
        // content comes from onCreateView.
        if (fullscreen) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.setOnShowListener(showListener);
            return dialog;
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // In the normal mode the layout is built here and handed to the AlertDialog.
            View contentView = createContentView();

            builder.setView(contentView);

            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(showListener);
            // No dimming behind the dialog, a window that requests full size and a transparent
            // window background, so only the layout's own background is visible.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            Window w = dialog.getWindow();
            WindowManager.LayoutParams params = w.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            return dialog;
        }

    }

    public Dialog showInternal(boolean fullscreen) {
        Dialog dialog = null;

        // Returns null without showing anything for a finishing activity. activity must already be
        // set, so an instance made with the no-argument constructor cannot be shown this way.
        if (activity.isFinishing())
            return dialog;

        this.fullscreen = fullscreen;

        // Marks an unset left icon as -1 so non-fullscreen dialogs skip defaultIcon.
        if (!fullscreen && leftIconResource == 0) {
            leftIconResource = -1;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A fragment already under this tag is removed in the same transaction, so a repeated show
        // replaces it.
        Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.add(this, tag);

        // Allowing state loss lets show run after the activity has saved its state. The commit is
        // carried out later, not within this call.
        fragmentTransaction.commitAllowingStateLoss();

        // Because the commit runs later, the dialog usually does not exist yet, and this can
        // return null.
        dialog = getDialog();

        return dialog;
    }

    public Dialog showFullscreen() {
        return showInternal(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window w = getDialog().getWindow();
        // Opens the keyboard only for showWithKeyboard.
        w.setSoftInputMode(keyboard ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // An animation set on the instance wins; otherwise fullscreen dialogs use the static
        // fullscreenAnimation.
        if (animation != 0) {
            w.getAttributes().windowAnimations = animation;
        } else if (fullscreen && fullscreenAnimation != 0)
            w.getAttributes().windowAnimations = fullscreenAnimation;
    }

}
