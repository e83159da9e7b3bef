package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager2 tab screen: the fragments are added once, in tab order, before the adapter
 * is set on the pager.
 */
public class TabPagerAdapter extends FragmentStateAdapter {
    public final ArrayList<Fragment> fragments = new ArrayList<>();

    public TabPagerAdapter(@NonNull Fragment host) {
        super(host);
    }

    /**
     * The title is not stored; only the order of calls decides a fragment's page.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The pager asks only for positions below getItemCount, so this stays in range.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
