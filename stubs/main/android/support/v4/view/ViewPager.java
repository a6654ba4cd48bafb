/*
 * Stand-in for the Android support library's ViewPager: shows one page of a FragmentPagerAdapter
 * at a time, in this view, and moves between pages by setCurrentItem (no swiping).
 */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    private FragmentPagerAdapter mAdapter;
    private int mCurrentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        mAdapter = adapter;
        setCurrentItem(0);
    }

    /**
     * No clamping to the adapter's range, unlike the library's ViewPager.
     */
    public void setCurrentItem(int item) {
        mCurrentItem = item;
        mAdapter.getFragmentManager().beginTransaction().replace(getId(), mAdapter.getItem(item)).commit();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }
}
