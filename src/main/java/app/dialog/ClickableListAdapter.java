/*
 * Popup menu built on ListPopupWindow whose rows come from four parallel lists (label, icon,
 * colour, action), kept in step by addColoredItem. The inner RowAdapter reads those lists by
 * position to build each row, either inflated from the layout given to setLayout or built in code.
 * The item click listener maps the clicked position to its action code and passes it to
 * onItemSelected, which is empty here for a subclass to override. Items, layout and selection are
 * read when rows are built, and showAt applies offsets and an optional animation before opening
 * the popup.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Popup menu under an anchor view: rows of icon (0 for none), label and colour, each with an
 * action code. A chosen row calls onItemSelected with the row's view, its position and its
 * action; the subclass decides whether the menu closes.
 */
public class ClickableListAdapter extends ListPopupWindow {
    final Context context;
    /**
     * Parallel lists: index i of each belongs to row i. Rows are added only through
     * addColoredItem, which appends to all four.
     */
    final ArrayList<String> labels = new ArrayList<>();
    final ArrayList<Integer> icons = new ArrayList<>();
    final ArrayList<Integer> colors = new ArrayList<>();
    final ArrayList<Integer> actions = new ArrayList<>();
    /**
     * -1 matches no position, so by default no row is highlighted.
     */
    int selectedItem = -1;
    /**
     * 0 means rows are built in code instead of inflated.
     */
    int rowLayout = 0;

    public ClickableListAdapter(Context context) {
        super(context);
        this.context = context;
        setBackgroundDrawable(new ColorDrawable(0xff202020));
        setAdapter(new RowAdapter());
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the parallel lists for the action at this position; the view passed on
                // is the clicked row.
                onItemSelected(view, position, actions.get(position));
            }
        });
    }

    public void onItemSelected(View anchor, int position, int action) {
    }

    public void addItem(String label, int iconRes, int action) {
        // Plain items are drawn in opaque white.
        addColoredItem(label, iconRes, 0xffffffff, action);
    }

    public void addColoredItem(String label, int iconRes, int color, int action) {
        labels.add(label);
        icons.add(iconRes);
        colors.add(color);
        actions.add(action);
    }

    public void setMenuGravity(int gravity) {
        setDropDownGravity(gravity);
    }

    /**
     * The row shown highlighted when the menu opens.
     */
    public void setSelectedItem(int position) {
        selectedItem = position;
    }

    /**
     * A row layout holding a TextView android:id/text1 and optionally an ImageView android:id/icon.
     */
    public void setLayout(int layoutRes) {
        rowLayout = layoutRes;
    }

    /**
     * Opens the menu at the given offsets from the anchor, with the window animation style given.
     */
    public void showAt(int xOffset, int yOffset, int animationStyle) {
        setHorizontalOffset(xOffset);
        setVerticalOffset(yOffset);
        // 0 leaves the window's current animation style in place.
        if (animationStyle != 0) {
            setAnimationStyle(animationStyle);
        }
        show();
    }

    class RowAdapter extends BaseAdapter {
        public int getCount() {
            return labels.size();
        }

        public Object getItem(int position) {
            return labels.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // 10 dp in pixels, e.g. 20 px at density 2.0. This also gives the code-built icon a 3
            // × pad square, 60 px in that case.
            int pad = (int) (context.getResources().getDisplayMetrics().density * 10);
            LinearLayout row;
            TextView text;
            ImageView icon;
            // Each call builds a new row; convertView is not used.
            if (rowLayout != 0) {
                row = (LinearLayout) LayoutInflater.from(context).inflate(rowLayout, parent, false);
                text = row.findViewById(android.R.id.text1);
                // icon is null when the inflated layout has no android:id/icon, which the null
                // check below allows. The layout must have android:id/text1, since text is used
                // unchecked.
                icon = row.findViewById(android.R.id.icon);
            } else {
                row = new LinearLayout(context);
                row.setPadding(pad, pad, pad, pad);
                icon = new ImageView(context);
                row.addView(icon, new LinearLayout.LayoutParams(3 * pad, 3 * pad));
                text = new TextView(context);
                text.setPadding(pad, 0, 0, 0);
                text.setTextSize(18);
                row.addView(text);
            }
            text.setText(labels.get(position));
            text.setTextColor(colors.get(position));
            // An icon value of 0 hides the ImageView, so it takes no space in the row.
            if (icon != null) {
                if (icons.get(position) != 0) {
                    icon.setImageResource(icons.get(position));
                } else icon.setVisibility(View.GONE);
            }
            // The row at selectedItem gets the blue highlight; 0 gives every other row a
            // transparent background.
            row.setBackgroundColor(position == selectedItem ? 0xff0077cc : 0);
            return row;
        }
    }
}
