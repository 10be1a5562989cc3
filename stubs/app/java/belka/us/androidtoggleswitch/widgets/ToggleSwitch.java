/*
 * Stand-in for belka.us.androidtoggleswitch.widgets.ToggleSwitch (Lorenzo Rigato's
 * AndroidToggleSwitch), which no registry here serves: a two-position switch drawn as a horizontal
 * LinearLayout holding two TextViews. Their labels come from the layout attributes
 * app:textToggleLeft and app:textToggleRight (declared by the app as the declare-styleable
 * ToggleSwitch; read here by name so this class needs no R). One position is checked at a time,
 * position 0 at first. A tap on a label, or setCheckedTogglePosition, checks that position and
 * tells the listener, as the library does. setEnabled(false) stops taps.
 */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private static final int ACTIVE_BG_COLOR = Color.parseColor("#3F8FE0");
    private static final int ACTIVE_TEXT_COLOR = Color.WHITE;
    private static final int INACTIVE_BG_COLOR = Color.parseColor("#E6E6E6");
    private static final int INACTIVE_TEXT_COLOR = Color.parseColor("#555555");

    private final TextView[] toggles = new TextView[2];
    private int checkedPosition = 0;
    private OnToggleSwitchChangeListener onToggleSwitchChangeListener;

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        String[] labels = {
                readLabel(attrs, "textToggleLeft"),
                readLabel(attrs, "textToggleRight")
        };
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        for (int i = 0; i < toggles.length; i++) {
            final int position = i;
            TextView toggle = new TextView(context);
            toggle.setText(labels[i]);
            toggle.setGravity(Gravity.CENTER);
            toggle.setPadding(padding * 2, padding, padding * 2, padding);
            toggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnabled() && isClickable()) {
                        setCheckedTogglePosition(position);
                    }
                }
            });
            addView(toggle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            toggles[i] = toggle;
        }
        setClickable(true);
        showChecked();
    }

    /**
     * The label as the layout writes it (the app's layouts give literal labels).
     */
    private static String readLabel(AttributeSet attrs, String name) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeValue(i);
            }
        }
        return "";
    }

    public int getCheckedTogglePosition() {
        return checkedPosition;
    }

    public void setCheckedTogglePosition(int position) {
        checkedPosition = position;
        showChecked();
        if (onToggleSwitchChangeListener != null) {
            onToggleSwitchChangeListener.onToggleSwitchChangeListener(position, true);
        }
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.onToggleSwitchChangeListener = listener;
    }

    private void showChecked() {
        for (int i = 0; i < toggles.length; i++) {
            boolean checked = i == checkedPosition;
            toggles[i].setBackgroundColor(checked ? ACTIVE_BG_COLOR : INACTIVE_BG_COLOR);
            toggles[i].setTextColor(checked ? ACTIVE_TEXT_COLOR : INACTIVE_TEXT_COLOR);
        }
    }
}
