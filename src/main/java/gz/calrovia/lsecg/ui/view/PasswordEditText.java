package gz.calrovia.lsecg.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 密码输入框：隐藏输入内容，默认用等宽字体显示
 */
public class PasswordEditText extends EditText {

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setMonospace(true);
    }

    /**
     * Monospace keeps the password dots evenly spaced; false goes back to the default face.
     */
    public void setMonospace(boolean monospace) {
        setTypeface(monospace ? Typeface.MONOSPACE : Typeface.DEFAULT);
    }
}
