/*
 * Action sheet dialog built on BaseDialog from the pop_avater layout, with report, delete and
 * cancel entries. Each tap becomes two flags for OnActionListener. The dialog closes afterwards
 * whether or not a listener is set.
 */
package gz.calrovia.lsecg.ui.view.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.view.dialog.base.BaseDialog;

public class ReportPopView extends BaseDialog {

    private LinearLayout layoutPic;

    private TextView jubaoView;

    private TextView jubaoLineView;

    private TextView delView;

    private TextView cancleView;

    /**
     * report is true only for tv_jubao, and cancle only for tv_cancle. tv_del sends both as false,
     * so a listener recognises delete by both flags being false.
     */
    public interface OnActionListener{
        void onAction(boolean report,boolean cancle);
    }

    private OnActionListener listener;


    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    public ReportPopView(Activity activity) {
        super(activity);

    }

    @Override
    protected void initViews() {
        bindViews();
    }


    @Override
    public int getLayoutId() {
        return R.layout.pop_avater;
    }

    @Override
    public void onClick(View v) {
        if(listener!=null){
            switch (v.getId()){
                case R.id.tv_del:
                    listener.onAction(false,false);
                    break;
                case R.id.tv_jubao:
                    listener.onAction(true,false);
                    break;
                case R.id.tv_cancle:
                    listener.onAction(false,true);
                    break;
            }

        }
        close(false);
    }


    /**
     * layoutPic and jubaoLineView are looked up but get no click handler, so taps on them do
     * nothing here.
     */
    private void bindViews() {
        layoutPic = (LinearLayout) findView(R.id.layout_pic);
        jubaoView = (TextView) findView(R.id.tv_jubao);
        jubaoLineView = (TextView) findView(R.id.tv_jubao_line);
        delView = (TextView) findView(R.id.tv_del);
        cancleView = (TextView) findView(R.id.tv_cancle);

        jubaoView.setOnClickListener(this);
        delView.setOnClickListener(this);
        cancleView.setOnClickListener(this);
    }

}
