/*
 * Inflates the login guide page with its image and a language button. A tap on the button reports
 * an event, switches the app language and re-wraps the host activity's context. The fragment tags
 * its container with itself.
 */
package gz.calrovia.lsecg.ui.activity.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.AppLocaleUtil;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.utils.ResourceHelper2;

public class GuideLoginFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.guide_viewpage_login, container, false);
        ImageView myImage = (ImageView) rootView.findViewById(R.id.guide_login);
        ResourceHelper2.setImageResourceSafe(myImage, R.mipmap.img_guide_login);

        rootView.findViewById(R.id.tv_change_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDeviceSyncEnabled picks the event: true reports the en_us button, false
                // reports the zh_cn button.
                if(CalroviaApplication.isDeviceSyncEnabled()) {
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport("app_language_en_us_button");
                } else {
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport("app_language_zh_cn_button");
                }
                AppLocaleUtil.switchLanguage();
                AppLocaleUtil.wrapContext(GuideLoginFragment.this.getActivity());
            }
        });


        // Tags the container with this fragment so code holding the container can reach it through
        // getTag.
        container.setTag(this);
        return rootView;
    }

}
