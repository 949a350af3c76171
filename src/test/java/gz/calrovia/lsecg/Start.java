package gz.calrovia.lsecg;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: starts the program. Makes the Application from the manifest, starts the launcher screen
 * (or the activity named by -Dactivity: full name, ".ui.activity.main.MainActivityNew" or a simple name
 * under gz.calrovia.lsecg) and prints its view tree:  mvn -B -q test -Dtest=Start [-Dactivity=...]
 * Surefire's default includes skip this class in a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", ".ui.activity.main.LaunchActivity");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (name.startsWith(".")) name = pkg + name;
        else if (!name.contains(".")) name = pkg + "." + name;
        Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + name + " (application " + a.getApplication().getClass().getName() + ")");
        dump(a.getWindow().getDecorView(), "");
    }

    static void dump(View v, String indent) {
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            s.append(" id=");
            try { s.append(v.getResources().getResourceEntryName(v.getId())); }
            catch (Resources.NotFoundException e) { s.append(v.getId()); }
        }
        if (v instanceof TextView) s.append(" text=\"").append(((TextView) v).getText()).append('"');
        if (v.getVisibility() != View.VISIBLE) s.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
