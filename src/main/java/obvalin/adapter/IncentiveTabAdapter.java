/*
 * Supplies a two-page pager with an incentive page titled "Plan Today" and a history page titled
 * "History", keeping the fragment list and title list in step by index. instantiateItem swaps in
 * whichever fragment the pager actually attaches, which may be one the FragmentManager restored.
 * This lets notifyDataSetChanged(IncentiveData) push new data to the fragments on screen.
 */
package obvalin.adapter;

import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import obvalin.fragment.incentive.IncentiveFragment;
import obvalin.fragment.incentive.IncentiveHistoryFragment;
import obvalin.model.incentive.IncentiveData;

public class IncentiveTabAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public IncentiveTabAdapter(FragmentManager fm) {
        super(fm);

        mFragmentList.add(0, new IncentiveFragment());
        mFragmentTitleList.add("Plan Today");
        mFragmentList.add(1, new IncentiveHistoryFragment());
        mFragmentTitleList.add("History");
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may hand back a restored fragment instead of calling getItem, so the list
        // entry is replaced to make refreshData reach the instance actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragmentList.set(position, fragment);
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Each fragment is checked against both types and gets the data if it matches either one. A
     * page that has not been instantiated yet still receives the call on the fragment created in
     * the constructor.
     */
    public void notifyDataSetChanged(IncentiveData data) {
        for (Fragment fragment : mFragmentList) {
            if(fragment instanceof IncentiveFragment) {
                ((IncentiveFragment) fragment).refreshData(data);
            }
            if(fragment instanceof IncentiveHistoryFragment) {
                ((IncentiveHistoryFragment) fragment).refreshData(data);
            }
        }
    }

}
