/*
 * Full-screen picker for two scale settings, a speed in mm/s and a gain in mm/mV, each shown as a
 * list of three options with a check mark on the selected row. updateAndShow stores the current
 * values, marks the matching rows and shows the window. Tapping a row updates speed or gain at
 * once, and only the confirm button passes the pair to OnConfirmListener. Cancelling leaves the
 * fields changed, but the next updateAndShow overwrites them.
 */
package gz.calrovia.lsecg.ui.view.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class PdfXyPopView extends BasePopView{
    private TextView cancelView;

    private RecyclerView xRecycler;

    private RecyclerView yRecycler;

    private TextView titleView;

    private TextView sureView;

    // 横轴时间
    public int speed;

    // 纵轴增益
    public int gain;

    private YXZoomAdpager xAdapter;

    private YXZoomAdpager yAdapter;


    /**
     * Receives the chosen values, 1, 2 or 4 for each axis, only when the confirm button is
     * pressed.
     */
    public interface OnConfirmListener {
        void onConfirm(int speed, int gain);
    }

    public OnConfirmListener confirmListener;

    public PdfXyPopView(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.pop_pdf_xy,null);
        bindViews(view);
        return view;
    }

    /**
     * Replaces the base window with a MATCH_PARENT one. This runs from the base constructor after
     * contentView is inflated, so the window fills the screen.
     */
    @Override
    protected void setupWindow() {
        // 宽高设置为全屏
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 获取焦点
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 设置背景
        ColorDrawable cd = new ColorDrawable(0xB0000000);
        popupWindow.setBackgroundDrawable(cd);
    }

    /**
     * Finds the list index whose value equals speed and gain and marks it before setNewData
     * rebinds the rows. If a value matches no option, the adapter keeps its earlier position,
     * which is -1 on first use, so no row is checked. Example: speed 2 and gain 4 check "25.0mm/s"
     * at index 1 and "20.0mm/mV" at index 2.
     */
    private void refreshData() {
        List<PdfOption> speedList = getSpeedOptions();
        List<PdfOption> gainList = getGainOptions();
        for (int i = 0;i<speedList.size();i++){
            if (speed == speedList.get(i).value){
                xAdapter.setSelectedPosition(i);
                break;
            }
        }

        for (int i = 0;i<gainList.size();i++){
            if (gain == gainList.get(i).value){
                yAdapter.setSelectedPosition(i);
                break;
            }
        }
        xAdapter.setNewData(speedList);
        yAdapter.setNewData(gainList);
    }

    /**
     * Use this instead of show so the check marks reflect the passed values; the fields are set
     * first because refreshData reads them.
     */
    public void updateAndShow(int speed,int gain){
        this.speed = speed;
        this.gain = gain;
        refreshData();
        super.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_cancel:
                dismiss();
                break;
            // Reports the current fields, which already hold any row taps made since
            // updateAndShow.
            case R.id.tv_sure:
                if(confirmListener!=null){
                    confirmListener.onConfirm(speed,gain);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }


    public static class PdfOption {
        public int value;
        public String label;

        public PdfOption(int value, String label) {
            this.value = value;
            this.label = label;
        }
    }

    private void bindViews(View view) {
        cancelView = view.findViewById(R.id.tv_cancel);
        titleView = view.findViewById(R.id.tv_title);
        sureView = view.findViewById(R.id.tv_sure);
        xRecycler = view.findViewById(R.id.rv_x);
        yRecycler = view.findViewById(R.id.rv_y);

        xRecycler.setLayoutManager(new LinearLayoutManager(activity));
        yRecycler.setLayoutManager(new LinearLayoutManager(activity));

        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);


        xAdapter = new YXZoomAdpager();
        yAdapter = new YXZoomAdpager();
        xRecycler.setAdapter(xAdapter);
        yRecycler.setAdapter(yAdapter);

        // Each tap copies the row's value into speed (gain in the handler below) and redraws the
        // whole list so the old check mark is cleared.
        xAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PdfOption item = xAdapter.getData().get(position);
                speed = item.value;
                xAdapter.setSelectedPosition(position);
                xAdapter.notifyDataSetChanged();
            }
        });

        yAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PdfOption item = yAdapter.getData().get(position);
                gain = item.value;
                yAdapter.setSelectedPosition(position);
                yAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Values grow with the label: 1, 2 and 4 go with 12.5, 25.0 and 50.0 mm/s, each step doubling
     * both.
     */
    public List<PdfOption> getSpeedOptions() {
        List<PdfOption> options = new ArrayList<>();
        options.add(new PdfOption(1, "12.5mm/s"));
        options.add(new PdfOption(2, "25.0mm/s"));
        options.add(new PdfOption(4, "50.0mm/s"));
        return options;
    }

    public List<PdfOption> getGainOptions() {
        List<PdfOption> options = new ArrayList<>();
        options.add(new PdfOption(1, "5.0mm/mV"));
        options.add(new PdfOption(2, "10.0mm/mV"));
        options.add(new PdfOption(4, "20.0mm/mV"));
        return options;
    }


    /**
     * Single-choice list adapter. selectedPosition is its only selection state, and callers must
     * refresh the list after changing it because setSelectedPosition does not notify.
     */
    public static class YXZoomAdpager extends BaseQuickAdapter<PdfXyPopView.PdfOption, BaseViewHolder> {
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public int selectedPosition = -1;

        public YXZoomAdpager() {
           super(R.layout.list_item_xyzoom);
        }

        @Override
        protected void convert(BaseViewHolder holder, PdfXyPopView.PdfOption item) {
            TextView tv_time = holder.getView(R.id.tv_time);
            ImageView img_check = holder.getView(R.id.img_check);
            tv_time.setText(item.label);
            // Compares the holder's adapter position with selectedPosition, so the marked row is
            // picked by index, not by value.
            if(holder.getAdapterPosition() == selectedPosition){
                img_check.setVisibility(View.VISIBLE);
                tv_time.setTextColor(ResourceHelper.getColorRes(R.color.main_blue));
            }else{
                img_check.setVisibility(View.INVISIBLE);
                tv_time.setTextColor(ResourceHelper.getColorRes(R.color.gray));
            }
        }
    }
}
