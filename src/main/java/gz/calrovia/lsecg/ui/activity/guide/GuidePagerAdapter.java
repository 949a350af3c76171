/*
 * Pager adapter backed by a fixed array holding one GuideLoginFragment made in the constructor;
 * getCount returns the array length.
 */
package gz.calrovia.lsecg.ui.activity.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class GuidePagerAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new Fragment[1];
        fragments[0] = new GuideLoginFragment();
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Indexes the array directly, so a position outside 0 to length-1 throws
        // ArrayIndexOutOfBoundsException.
        return fragments[position];
    }


}
