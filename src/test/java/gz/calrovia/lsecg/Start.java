package gz.calrovia.lsecg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import gz.calrovia.lsecg.ui.activity.base.PermissionActivity;

/**
 * Not a test: starts the program. Makes the Application from the manifest, starts the launcher screen
 * (or the activity named by -Dactivity: full name, ".ui.activity.main.MainActivityNew" or a simple name
 * under gz.calrovia.lsecg), lets it run for a moment and prints its view tree and the dialogs it shows.
 * Then it follows the screen that one starts, the way the program goes on, up to -Dhops screens
 * (default 4):  mvn -B -q test -Dtest=Start [-Dactivity=...] [-Dhops=N] [-Dpermissions=deny]
 * The user grants the runtime permissions unless -Dpermissions=deny, which shows the permission gate.
 * Surefire's default includes skip this class in a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", ".ui.activity.main.LaunchActivity");
        int hops = Integer.parseInt(System.getProperty("hops", "4"));
        if (!"deny".equals(System.getProperty("permissions"))) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionActivity.REQUIRED_PERMISSIONS);
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (name.startsWith(".")) name = pkg + name;
        else if (!name.contains(".")) name = pkg + "." + name;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        for (int hop = 0; hop < hops && intent != null; hop++) {
            intent = show(intent);
        }
    }

    /** Runs the screen of intent, prints it and returns the intent of the screen it starts, if any. */
    static Intent show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("== " + type.getName() + " (application " + a.getApplication().getClass().getName() + ")"
                + (a.isFinishing() ? " finishing" : ""));
        dump(a.getWindow().getDecorView(), "");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && owner(d.getContext()) == a) {
                System.out.println("-- dialog " + d.getClass().getName());
                dump(d.getWindow().getDecorView(), "  ");
            }
        }
        Intent next = shadowOf(a).getNextStartedActivity();
        // Only the program's own screens are followed; a system screen (such as the permission
        // request) is just named.
        while (next != null && next.getComponent() == null) {
            System.out.println("-> " + next.getAction());
            next = shadowOf(a).getNextStartedActivity();
        }
        return next;
    }

    static Activity owner(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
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
