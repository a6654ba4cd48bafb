/*
 * Stand-in for the Android support library's FragmentPagerAdapter: a fixed set of pages, each a
 * fragment, for the pager view in android.support.v4.view.ViewPager.
 */
package android.support.v4.app;

/**
 * Unlike the support library's, this adapter does not extend PagerAdapter.
 */
public abstract class FragmentPagerAdapter {

    private final FragmentManager mFragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();
}
