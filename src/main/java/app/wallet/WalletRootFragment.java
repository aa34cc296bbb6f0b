/*
 * Hosts the wallet's three tabs in a pager with a tab strip and a back button. RootViews, built in
 * onCreateView, finds the views, creates a WalletPagerAdapter on the child fragment manager and
 * links the tab strip to the pager. The adapter creates a new fragment for each page it is asked
 * for. The page-change and bottom-bar tab callbacks are implemented with empty bodies.
 */
package app.wallet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.dialog.BottomBarController;
import app.util.AppUtils;

import com.fenleto.liveplus.ui.NonScrollableViewPager;
import com.golive.android.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class WalletRootFragment extends Fragment implements ViewPager.OnPageChangeListener, BottomBarController.TabListener {

  public RootViews views;


  /**
   * Supplies the pages; getCount is the number of titles, so positions run from 0 to 2.
   */
  public class WalletPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    /**
     * Resolved once, when the adapter is created; the order has to match the cases in getItem.
     */
    public String[] tabTitles = {
        AppUtils.getStringSafe(R.string.str_coins),
        AppUtils.getStringSafe(R.string.str_tools),
        AppUtils.getStringSafe(R.string.str_transaction)
    };

    public WalletPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public int getCount() {
      return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {

      // The coins and gifts pages get empty lists here, before they are shown.
      switch (position) {

        case 0: {
          WalletCoinsFragment result = new WalletCoinsFragment();
          result.coins = new ArrayList<>();
          return result;


        }
        case 1: {

          return  new WalletFragment();
        }
        case 2: {
          ReceivedGiftsFragment result = new ReceivedGiftsFragment();
          result.gifts = new ArrayList<>();
          return result;

        }
      }

      return null;
    }
  }


  @Override
  public void onPageSelected(int position) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    views = new RootViews(inflater.inflate(R.layout.wallet_root_fragment, container, false));
    // ToolsBackListener receives the holder, which carries this fragment in its fragment field.
    views.backButton.setOnClickListener(new ToolsBackListener(views));

    return views.root;
  }

  @Override
  public void onTabSelected(BottomBarController.Tab prevTab) {
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }


  /**
   * Built inside onCreateView, where getChildFragmentManager is already available to it.
   */
  public class RootViews {
    public final WalletRootFragment fragment = WalletRootFragment.this;
    public final View root;
    public final NonScrollableViewPager viewPager;
    public final TabLayout tabLayout;
    public WalletPagerAdapter tabsAdapter;
    public final View backButton;




    public RootViews(View v){

      root = v;
      viewPager = root.findViewById(R.id.viewPager);
      tabLayout = root.findViewById(R.id.tabLayout);
      backButton = root.findViewById(R.id.icBack);

      viewPager.setPagingEnabled(true);

      // Linking runs before setAdapter; the TabLayout picks up the adapter when it is set and
      // makes one tab per page title.
      tabLayout.setupWithViewPager(viewPager);
      tabsAdapter = new WalletPagerAdapter(getChildFragmentManager());
      viewPager.setAdapter(tabsAdapter);
      viewPager.addOnPageChangeListener(WalletRootFragment.this);
      // Keeps one page on each side alive, so while the first tab is shown the second is already
      // created.
      viewPager.setOffscreenPageLimit(1);
      viewPager.setCurrentItem(0);




    }


  }

}
