package obvalin.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import obvalin.fragment.PayTmHistoryFragment;
import obvalin.fragment.PayTmMethodsFragment;

/**
 * Pager with exactly two fixed tabs: history at index 0 and methods at index 1.
 */
public class PayTmPayoutAdapter extends FragmentPagerAdapter {
    private final String[] tabTitles;
    private final ArrayList<Fragment> mFragmentList = new ArrayList<>();

    /**
     * user constructor
     *
     * @param tabTitles tabl titles
     * @param fm        fragmentManager
     */
    public PayTmPayoutAdapter(String[] tabTitles, FragmentManager fm) {
        super(fm);
        this.tabTitles = tabTitles;
        // The fragment order must match the order of tabTitles, because getPageTitle reads
        // tabTitles at the same position. tabTitles needs at least two entries.
        mFragmentList.add(0, PayTmHistoryFragment.newInstance());
        mFragmentList.add(1, PayTmMethodsFragment.newInstance());

    }

    /**
     * @param position position of tab
     * @return returns fragment
     */
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    /**
     * Deliberately ignores data set change notifications
     */
    @Override
    public void notifyDataSetChanged() {
    }

    /**
     * @param position position of tab
     * @return returns title of tab
     */
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    /**
     * @return number of tabs
     */
    @Override
    public int getCount() {
        // The tab count comes from the fragment list, not from the titles array.
        return mFragmentList.size();
    }
}
