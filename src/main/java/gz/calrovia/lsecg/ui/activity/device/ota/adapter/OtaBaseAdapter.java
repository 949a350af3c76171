package gz.calrovia.lsecg.ui.activity.device.ota.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * 设备列表适配器的基类：持有构建它的 context。
 */
public abstract class OtaBaseAdapter extends BaseAdapter {

    protected Context context;

    public OtaBaseAdapter(Context context) {
        this.context = context;
    }
}
