package gz.calrovia.lsecg.ui.activity.device.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import gz.calrovia.lsecg.R;

/**
 * 闹钟标签选择：列出预置标签（R.array.device_alarm_tags），当前标签高亮，点击一个标签回调它并关闭。
 */
public class TagSelectDialog {

    public interface OnTagClickListener {
        void onClick(String tag);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout tagLayout;
    private OnTagClickListener listener;
    private String selectedTag;

    public TagSelectDialog(Context context) {
        this.context = context;
    }

    public TagSelectDialog builder() {
        tagLayout = new LinearLayout(context);
        tagLayout.setOrientation(LinearLayout.VERTICAL);
        tagLayout.setBackgroundColor(Color.WHITE);
        dialog = new Dialog(context);
        dialog.setContentView(tagLayout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public TagSelectDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public TagSelectDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public TagSelectDialog setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void setSelectedTag(String tag) {
        this.selectedTag = tag;
    }

    public void show() {
        tagLayout.removeAllViews();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (final String tag : context.getResources().getStringArray(R.array.device_alarm_tags)) {
            TextView row = new TextView(context);
            row.setText(tag);
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            boolean selected = tag.equals(selectedTag);
            row.setTextColor(selected ? Color.WHITE : Color.parseColor("#414141"));
            row.setBackgroundColor(selected ? Color.parseColor("#2FB5E8") : Color.WHITE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTag = tag;
                    if (listener != null) {
                        listener.onClick(tag);
                    }
                    dialog.dismiss();
                }
            });
            tagLayout.addView(row);
        }
        dialog.show();
    }
}
