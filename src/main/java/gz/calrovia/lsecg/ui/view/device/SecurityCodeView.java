/*
 * Shows a row of digit boxes under a transparent number EditText that has no cursor. Each text
 * change copies the text into the boxes, one character per box. It then tells the listener whether
 * any text exists and, when the length equals the digit count, that input is complete.
 * setDefaultCount rebuilds the boxes, caps the EditText at the same length and clears it, which
 * keeps the boxes and the limit in step.
 */
package gz.calrovia.lsecg.ui.view.device;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 配对码输入框：一排数字格，背后是一个透明的数字输入框；输满设定的位数后回调 onInputComplete
 */
public class SecurityCodeView extends RelativeLayout implements TextWatcher {

    public interface InputCompleteListener {
        void onInputComplete();

        void onInputChanged(boolean hasInputContent);
    }

    private final LinearLayout boxLayout;
    private final EditText editText;
    private int count;
    private InputCompleteListener listener;

    public SecurityCodeView(Context context) {
        this(context, null);
    }

    public SecurityCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxLayout = new LinearLayout(context);
        boxLayout.setOrientation(LinearLayout.HORIZONTAL);
        boxLayout.setId(generateViewId());
        addView(boxLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.addTextChangedListener(this);
        // Height 0 with top and bottom rules makes the invisible EditText cover exactly the box
        // row, so a tap on a box lands on it.
        LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        editParams.addRule(ALIGN_TOP, boxLayout.getId());
        editParams.addRule(ALIGN_BOTTOM, boxLayout.getId());
        addView(editText, editParams);
        // Builds six boxes by default. This also runs afterTextChanged on empty text before any
        // listener can be set, which blanks the boxes.
        setDefaultCount(6);
    }

    /**
     * Sets the number of digits; the boxes are rebuilt and the input cleared.
     */
    public void setDefaultCount(int count) {
        this.count = count;
        boxLayout.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // Each box is 40dp high. Widths share the row equally through weight 1: six boxes split
        // the row into six equal slots, each minus its 4dp side margins.
        int size = (int) (40 * density);
        int margin = (int) (4 * density);
        for (int i = 0; i < count; i++) {
            TextView box = new TextView(getContext());
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setTextColor(Color.parseColor("#414141"));
            GradientDrawable border = new GradientDrawable();
            border.setStroke((int) density, Color.parseColor("#B0B0B0"));
            box.setBackground(border);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, size, 1);
            params.setMargins(margin, 0, margin, 0);
            boxLayout.addView(box, params);
        }
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        clearInput();
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    public String getEditContent() {
        return editText.getText().toString();
    }

    public void clearInput() {
        editText.setText("");
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Forwards focus to the hidden EditText, the only part that takes input.
        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Box i shows character i of the text, or is blank past its end. For example, "12" with
        // six boxes fills boxes 0 and 1 and blanks 2 to 5.
        for (int i = 0; i < boxLayout.getChildCount(); i++) {
            ((TextView) boxLayout.getChildAt(i)).setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
        }
        if (listener == null) {
            return;
        }
        listener.onInputChanged(s.length() > 0);
        // Fires on every change that leaves the length equal to count, so deleting and retyping
        // the last digit fires again. A count of zero never completes.
        if (count > 0 && s.length() == count) {
            listener.onInputComplete();
        }
    }
}
