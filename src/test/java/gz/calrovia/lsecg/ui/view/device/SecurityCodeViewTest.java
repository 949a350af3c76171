package gz.calrovia.lsecg.ui.view.device;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The pairing code screen: the code is complete when as many digits as the band asked for are in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the part alone, without the app's start
public class SecurityCodeViewTest {

    @Test
    public void completesOnceTheSetNumberOfDigitsIsTyped() {
        SecurityCodeView codeView = new SecurityCodeView(RuntimeEnvironment.getApplication());
        final int[] completed = {0};
        codeView.setInputCompleteListener(new SecurityCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                completed[0]++;
            }

            @Override
            public void onInputChanged(boolean hasInputContent) {
            }
        });
        codeView.setDefaultCount(4);
        EditText input = (EditText) codeView.getChildAt(1);

        input.append("12");
        input.append("3");
        assertEquals(0, completed[0]);
        input.append("4");
        assertEquals(1, completed[0]);
        assertEquals("1234", codeView.getEditContent());

        // No more digits than asked for are taken.
        input.append("5");
        assertEquals("1234", codeView.getEditContent());

        codeView.clearInput();
        assertEquals("", codeView.getEditContent());
    }
}
