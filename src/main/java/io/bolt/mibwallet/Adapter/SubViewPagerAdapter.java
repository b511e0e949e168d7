package io.bolt.mibwallet.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is to define the fragment pager adapters used in the MIBWallet project and obtain and manage the values required within the adapter
 */
public class SubViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * fragments and titles are parallel lists. addFragment appends to both, so index i of each
     * belongs to the same page.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    /**
     * FragmentPagerAdapters that manage fragment pager
     *
     * @param manager This is the fragement manager
     */
    public SubViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0..getCount()-1 throw, because the list is read directly.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Add a fragment with its page title
     *
     * @param fragment The fragment that will be used in the fragement pager adapter
     * @param title    title of value of fragment that will be used in the fragment pager adapter
     */
    public void addFragment(Fragment fragment, String title) {
        // No change notification is sent here. Pages added after the adapter is attached need
        // notifyDataSetChanged from the caller.
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
