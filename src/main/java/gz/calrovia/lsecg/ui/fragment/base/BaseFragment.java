package gz.calrovia.lsecg.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;

/**
 * 主页 Tab 等 Fragment 的基类。
 * 视图创建：createView（默认交给 createContentView），随后 bindContentViews、initViews；
 * 视图建好后 onViewCreated(View)、setupContent、loadData；销毁视图时 onResetState。
 * 显示状态：isReady（视图已建好）、isShown（已加入且未隐藏），用户可见性变化时回调 onUserVisibilityChanged。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /** Log tag of the page. */
    protected String blelogFilePath = getClass().getSimpleName();
    /** The host activity, set while attached. */
    protected Activity instance;
    private boolean ready;
    private boolean visibleToUser;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        instance = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = createView(inflater, container, savedInstanceState);
        if (rootView != null) {
            bindContentViews(rootView);
            initViews(rootView);
        }
        return rootView;
    }

    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected void bindContentViews(View rootView) {
    }

    protected void initViews(View rootView) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ready = true;
        onViewCreated(view);
        setupContent();
        loadData();
    }

    protected void onViewCreated(View view) {
    }

    protected void setupContent() {
    }

    /** The first load of the page data, once the views exist. */
    protected void loadData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ready = false;
        onResetState();
    }

    /** Clears what the page holds for its views, after they are destroyed. */
    protected void onResetState() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        instance = null;
    }

    @Override
    public void onClick(View v) {
    }

    /** The host asks the page to sync its data again, e.g. when the app comes back to the front. */
    public void refreshSync() {
    }

    /** Back pressed while the page shows; true when the page handled it. */
    public boolean handleBackPress() {
        return false;
    }

    /** The views exist. */
    public boolean isReady() {
        return ready;
    }

    /** Added to its activity and not hidden. */
    public boolean isShown() {
        return isAdded() && !isHidden();
    }

    /** Shown, resumed and wanted visible by its pager: the user sees it. */
    public boolean isFragmentVisible() {
        return visibleToUser;
    }

    /** The pages show a white title bar with dark status-bar icons. */
    protected boolean isLightTitleBar() {
        return true;
    }

    /** The logged-in user has a band (device type "04") bound. */
    protected boolean isPedometerBound() {
        return DeviceManager.getInstance().hasDevicesOfType(UserManager.getInstance().getLoginUserId());
    }

    protected String getResString(int id) {
        return getResources().getString(id);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility();
    }

    private void updateVisibility() {
        boolean visible = ready && isShown() && isResumed() && getUserVisibleHint();
        if (visible != visibleToUser) {
            visibleToUser = visible;
            onUserVisibilityChanged(visible);
        }
    }

    /** Called when the page becomes visible to the user or stops being so. */
    public void onUserVisibilityChanged(boolean isVisibleToUser) {
    }
}
