package de.belrinor.xaverplayer4android.jusaktuell.feedview;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;

/**
 * Hosts the pager with the three filter pages for the product given by the "PRODUCT_ID" argument.
 */
public class FeedPagerFragment extends Fragment {

    private static final String TAG = FeedPagerFragment.class.getSimpleName();

    public ViewPager viewPager;

    public String productId;

    /**
     * A new adapter recreates all pages and their cursors; the current page index is restored
     * afterwards.
     */
    public final void refreshAdapter() {
        int currentPosition = viewPager.getCurrentItem();
        viewPager.setAdapter(new FeedPagerAdapter((MainActivity) getActivity(), productId));
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter needs the activity, so it is created here rather than in onCreateView.
        refreshAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        viewPager = (ViewPager) layoutInflater.inflate(R.layout.feed_view_pager, viewGroup, false);
        productId = getArguments().getString("PRODUCT_ID");
        return viewPager;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the value back to 0 when the fragment is shown again after onStop.
        ((MainActivity) getActivity()).getSupportActionBar().setElevation(0f);
    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity activity = (MainActivity) getActivity();

        // Reverts the value set to 0 in the FeedPagerAdapter constructor back to 24 when the
        // fragment stops.
        activity.getSupportActionBar().setElevation(24f);
    }
}
