/*
 * Keeps a last id and a running amount in a per-user SharedPreferences file named from the
 * logged-in user id. reset zeroes both values, setLastId overwrites the id, and addAmount adds to
 * the stored amount that getAmount reads back (0 when unset).
 */
package gz.calrovia.lsecg.logic.ecg.store;

import android.content.SharedPreferences;

import com.calrovia.foundation.AppContext;

import gz.calrovia.lsecg.application.CalroviaApplication;

public class EcgRealtimePrefs
{

  public static void reset() {
    // Mode 0 is Context.MODE_PRIVATE; both keys go into one editor, so a single apply writes them
    // together.
    SharedPreferences prefs = AppContext.getContext().getSharedPreferences(buildPrefsName(CalroviaApplication.getLoginUserId2()), 0);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putLong("id", 0);
    ed.putInt("amount", 0);
    ed.apply();
  }

  public static void setLastId(long val) {
    SharedPreferences prefs = AppContext.getContext().getSharedPreferences(buildPrefsName(CalroviaApplication.getLoginUserId2()), 0);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putLong("id", val);
    ed.apply();
  }
  public static void addAmount(int val) {
    SharedPreferences prefs = AppContext.getContext().getSharedPreferences(buildPrefsName(CalroviaApplication.getLoginUserId2()), 0);
    // A read followed by a write: with 5 stored, addAmount(3) stores 8. The int sum wraps past
    // Integer.MAX_VALUE.
    int oldVal = prefs.getInt("amount", 0);
    val += oldVal;
    SharedPreferences.Editor ed = prefs.edit();
    ed.putInt("amount", val);
    ed.apply();
  }
  public static int getAmount() {
    SharedPreferences prefs = AppContext.getContext().getSharedPreferences(buildPrefsName(CalroviaApplication.getLoginUserId2()), 0);
    return prefs.getInt("amount", 0);
  }
  private static String buildPrefsName(long userId) {
    // For example, user 42 gives "ecgRealtTime42", a file separate from EcgConfig's.
    return "ecgRealtTime" + userId;
  }


}
