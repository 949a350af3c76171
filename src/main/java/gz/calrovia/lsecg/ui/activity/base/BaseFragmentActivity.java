package gz.calrovia.lsecg.ui.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.ui.fragment.base.BaseFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 承载多个 BaseFragment 的页面基类：showFragment 在 getContentLayoutId() 指定的容器里显示一个
 * Fragment 并隐藏其余的，首次显示时才加入。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    protected Context mContext;

    /** Id of the container view that holds the fragments. */
    protected abstract int getContentLayoutId();

    /** Views get the app font that CalligraphyConfig names. */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        CalroviaApplication.getInstance().addActivity(this);
    }

    /** The app counts as in front while one of its screens is resumed. */
    @Override
    protected void onResume() {
        super.onResume();
        CalroviaApplication.onAppResumed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CalroviaApplication.scheduleBackgroundCheck();
    }

    @Override
    protected void onDestroy() {
        CalroviaApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Shows fragment in the container and hides every other added fragment. The transaction may
     * run after the state is saved, since the tabs are rebuilt on the next create anyway.
     */
    protected void showFragment(BaseFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (manager.getFragments() != null) {
            for (Fragment added : manager.getFragments()) {
                if (added != fragment && added.getId() == getContentLayoutId() && !added.isHidden()) {
                    transaction.hide(added);
                }
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(getContentLayoutId(), fragment);
        }
        transaction.commitAllowingStateLoss();
    }
}
