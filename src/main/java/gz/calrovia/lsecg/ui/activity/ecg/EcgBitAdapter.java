/*
 * Binds EcgBit items into list_item_ecgbit rows. Each row shows the item's start and end times as
 * HH:mm:ss joined by "~", and its serial number after a "序号：" prefix.
 */
package gz.calrovia.lsecg.ui.activity.ecg;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.ecg.module.EcgBit;
import gz.calrovia.lsecg.utils.TimeFormatUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EcgBitAdapter extends BaseQuickAdapter {
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item in the list must be an EcgBit; any other type fails at this cast.
        EcgBit bit = (EcgBit) item;
        bindBit(helper, bit);
    }

    public EcgBitAdapter(@Nullable List data) {
        super(R.layout.list_item_ecgbit, data);
    }

    protected void bindBit(BaseViewHolder helper, EcgBit bit) {
        // The formatter comes from TimeFormatUtils by pattern and is reused for both times in the
        // row.
        SimpleDateFormat formatter = TimeFormatUtils.getSharedFormat("HH:mm:ss");
        String start = formatter.format(new Date(bit.getStartTime()));
        String end = formatter.format(new Date(bit.getEndTime()));
        helper.setText(R.id.tv_time, start + "~" + end);
        helper.setText(R.id.tv_serial, "序号：" + bit.getBitSerialNo());
    }
}
