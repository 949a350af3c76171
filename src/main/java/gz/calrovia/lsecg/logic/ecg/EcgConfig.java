/*
 * Keeps per-user ECG flags and sync times in SharedPreferences and converts ECG samples between
 * byte, list and text forms. Every preference call rebuilds the file name from the currently
 * logged-in user id, so values written for one user are not visible after switching users. The
 * three sync times share readSyncTime and writeSyncTime and read as 0 when unset. Samples are
 * 16-bit signed little-endian values, and bytesToSamples and samplesToBytes reverse each other for
 * values in that range.
 */
package gz.calrovia.lsecg.logic.ecg;

import android.content.Context;

import com.calrovia.ble.tools.HexUtil;
import com.calrovia.foundation.AppContext;

import gz.calrovia.lsecg.application.CalroviaApplication;

import java.util.ArrayList;
import java.util.List;

public class EcgConfig
{
  /**
   * The file name is "EcgCfg" followed by the decimal id; for example, user 42 gives "EcgCfg42".
   */
  private static String buildPrefsName(long userId) {
    return "EcgCfg" + userId;
  }
  /** 标记红点是否显示 */
  public static void setRedDotShown(boolean value) {
    // Mode 0 is Context.MODE_PRIVATE. apply() writes to disk asynchronously, but a read right
    // afterwards already sees the new value in memory.
    AppContext.getContext().getSharedPreferences(buildPrefsName(CalroviaApplication.getLoginUserId2()), 0)
            .edit().putBoolean("ts_ecg_red_dot", value).apply();
  }
  /** 查询红点是否显示 */
  public static boolean isRedDotShown() {
    // Defaults to false when this user has never set the flag.
    return AppContext.getContext()
            .getSharedPreferences(buildPrefsName(CalroviaApplication.getLoginUserId2()), Context.MODE_PRIVATE)
            .getBoolean("ts_ecg_red_dot", false);
  }
  /** 设置首次同步时间 */
  public static void setSyncFirstTime(long time) {
    writeSyncTime("ts_ecg_sync_first", time);
  }
  /** 设置最新同步时间 */
  public static void setSyncNewTime(long time) {
    writeSyncTime("ts_ecg_sync_new", time);
  }
  /** 设置历史同步时间 */
  public static void setSyncHistoryTime(long time) {
    writeSyncTime("ts_ecg_sync_history", time);
  }
  /** 获取首次同步时间 */
  public static long getSyncFirstTime() {
    return readSyncTime("ts_ecg_sync_first");
  }
  /** 获取最新同步时间 */
  public static long getSyncNewTime() {
    return readSyncTime("ts_ecg_sync_new");
  }
  /** 获取历史同步时间 */
  public static long getSyncHistoryTime() {
    return readSyncTime("ts_ecg_sync_history");
  }
  /**
   * Gives 0 when the key was never written for the current user.
   */
  private static long readSyncTime(String prefKey) {
    return AppContext.getContext()
            .getSharedPreferences(buildPrefsName(CalroviaApplication.getLoginUserId2()), Context.MODE_PRIVATE)
            .getLong(prefKey, 0);
  }
  private static void writeSyncTime(String prefKey, long prefValue) {
    AppContext.getContext()
            .getSharedPreferences(buildPrefsName(CalroviaApplication.getLoginUserId2()), Context.MODE_PRIVATE).edit()
            .putLong(prefKey, prefValue).apply();
  }
  /** 字节流格式的ECG数据转换成采样点列表 */
  public static List<Integer> bytesToSamples(byte[] frame) {

    List<Integer> sampleList = new ArrayList<>();

    // Null or one-byte input gives an empty list, not null.
    if (frame == null || frame.length < 2){
      return sampleList;
    }

    // 奇数长度时忽略最后一个字节
    int length = frame.length;
    // For example, 5 bytes are treated as 4, which yields 2 samples.
    if (length%2 != 0){
      length--;
    }

    sampleList = new ArrayList<>(length / 2);
    int j;
    // 低字节在前，高字节在后
    for (int i = 0; i < length; i += 2) {
      // Bytes 0x34, 0x12 give 0x1234 = 4660, and bytes 0x00, 0x80 give -32768. The high byte is a
      // signed Java byte, so the shift already carries its sign, and the 0x8000 branch keeps every
      // result within -32768..32767.
      j = frame[i] & 0xFF | (frame[i+1] << 8);
      if ((j & 0x8000) != 0) {
        j = (j & 0x7FFF) | 0xFFFF8000; // 前面的 FF FF 是加满int后，负数标志
      }
      sampleList.add(j);
    }
    return sampleList;
  }

  public static String samplesToString(List<Integer> samples) {
    if (samples == null) {
      return null;
    }
    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < samples.size(); i++) {
      // Each sample is followed by a comma, including the last: [1, -2] gives "1,-2,", and an
      // empty list gives "".
      buff.append(String.format("%d%s", samples.get(i), ","));
    }
    return buff.toString();
  }


  /** 采样点列表转字节流格式的ECG  ，得到的数据完全和采样点一致 */
  public static byte[] samplesToBytes(List<Integer> samples) {
    if (samples == null) {
      return null;
    }

    // Writes two bytes per sample, low byte first. Only the low 16 bits survive the casts, so
    // 70000 (0x11170) is written as 0x70, 0x11 and reads back as 4464, while -1 becomes 0xFF, 0xFF
    // and reads back as -1.
    byte[] frame = new byte[samples.size() * 2];
    int value;
    int count = 0;
    for (int i = 0; i < samples.size(); i++) {
      value = samples.get(i);
      frame[count++] = (byte) value;
      frame[count++] = (byte) (value >> 8);
    }
    return frame;
  }

  public static List<Integer> hexToSamples(String dataHex) {
    // Hands the whole hex decoding to HexUtil.ecodeEcgData.
    return HexUtil.ecodeEcgData(dataHex);
  }
}
