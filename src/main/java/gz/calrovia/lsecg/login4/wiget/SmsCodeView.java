/*
 * The view lays a transparent number field over a row of boxes. Typed digits go into the field,
 * and after each change the text is copied into the boxes one character per box before the
 * listener is told whether the length has reached count. setDefaultCount fixes count, caps the
 * field's length at it and rebuilds the boxes, so count, the filter and the box count stay in
 * step. The listener is optional, and only the box display runs without one.
 */
package gz.calrovia.lsecg.login4.wiget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import gz.calrovia.lsecg.R;

/**
 * Entry of a verification code: one box per character over a hidden number field. When every box
 * is filled the listener hears onInputComplete; when a character is removed again, onInputIncomplete
 * (with whether anything is left).
 */
public class SmsCodeView extends FrameLayout {
    private final LinearLayout boxes;
    private final EditText input;
    private InputCompleteListener listener;
    /**
     * Default length. The constructor passes it to setDefaultCount, which may replace it.
     */
    private int count = 6;

    public interface InputCompleteListener {
        void onInputComplete();

        void onInputIncomplete(boolean state);
    }

    public SmsCodeView(Context context) {
        this(context, null);
    }

    public SmsCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxes = new LinearLayout(context);
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        addView(boxes, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        input = new EditText(context);
        input.setId(R.id.scv_input);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setTextColor(Color.TRANSPARENT);
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setCursorVisible(false);
        // The field is added after the boxes, so it sits on top in the FrameLayout and takes the
        // taps and focus while its text and cursor stay invisible.
        addView(input, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The boxes are refreshed before the listener check, so they update even when no
                // listener is set.
                showCode(s.toString());
                if (listener == null) return;
                // The LengthFilter keeps the text at most count long, so this is effectively an
                // equality test. With count 6, the sixth digit fires onInputComplete, and deleting
                // one then fires onInputIncomplete(true).
                if (s.length() >= SmsCodeView.this.count) {
                    listener.onInputComplete();
                } else {
                    listener.onInputIncomplete(s.length() > 0);
                }
            }
        });
        // This runs last because it uses both input and boxes. The count passed here is still the
        // field's default of 6.
        setDefaultCount(count);
    }

    /** The number of characters of a code; the boxes are rebuilt and the entry cleared. */
    public void setDefaultCount(int count) {
        this.count = count;
        // This replaces any filters set on the field before.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        boxes.removeAllViews();
        for (int i = 0; i < count; i++) {
            TextView box = new TextView(getContext());
            box.setGravity(Gravity.CENTER);
            box.setTextSize(22);
            box.setTextColor(Color.parseColor("#333333"));
            box.setBackgroundColor(Color.parseColor("#EEEEEE"));
            // A width of 0 with weight 1 splits the row evenly among the boxes.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(6, 6, 6, 6);
            boxes.addView(box, lp);
        }
        // Clearing the text goes through afterTextChanged, which blanks the new boxes. A listener,
        // if set, hears onInputIncomplete(false), or onInputComplete when count is 0.
        input.setText("");
    }

    /**
     * Box i shows character i or nothing. Characters beyond the number of boxes are not shown.
     */
    private void showCode(String code) {
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((TextView) boxes.getChildAt(i)).setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
        }
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    /** The characters entered so far. */
    public String getEditContent() {
        return input.getText().toString();
    }
}
