package gz.calrovia.lsecg.ui.view.dialog.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The notice dialog of the main screen: it covers the page until closed, and its closing is
 * reported with the cancel flag (the main screen restores its status bar on a confirm).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the part alone, without the app's start
public class BaseDialogTest {

    static class TextDialog extends BaseDialog {
        TextDialog(Activity activity) {
            super(activity);
        }

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initViews() {
            assertNotNull(findView(android.R.id.text1));
        }
    }

    @Test
    public void closeRemovesTheDialogAndReportsTheCancelFlag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextDialog dialog = new TextDialog(activity);
        final Object[] dismissed = new Object[2];
        dialog.setDismissListener(new DialogDismissListener() {
            @Override
            public void onDialogDismiss(BaseDialog d, boolean cancel) {
                dismissed[0] = d;
                dismissed[1] = cancel;
            }
        });

        dialog.showGuide();
        dialog.showGuide();
        assertSame(activity.getWindow().getDecorView(), dialog.getDialog().getParent());

        dialog.close(false);
        assertNull(dialog.getDialog().getParent());
        assertSame(dialog, dismissed[0]);
        assertEquals(false, dismissed[1]);
    }
}
