/*
 * Shows icon categories as pages of a ViewPager with tabs, along with a row of recent icons.
 * onCreate reads the starting iconIndex from the arguments; onCreateView sizes the scroll view and
 * pager, opens the last visited tab and wires the buttons and the recent row. Each page is an
 * IconPickerFragment built by IconPagerAdapter with its category type; a pick stores the index and
 * dismisses, and onDismiss then calls the IconDismissListener. updateVisibility replaces the
 * recent row with an unlock prompt and buy button on the premium and portrait pages when
 * AppPreferences.buyFullIcon is not set.
 */
package info.selmevia.timetable;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Icon picker with paged categories (recent, all, premium, portrait) and a row of recent icons.
 * Pages 3 and 4 are locked until AppPreferences.buyFullIcon is set.
 */
public class IconPickerDialog extends DialogFragment {

  /**
   * Called from onDismiss on every dismissal, including cancel.
   */
  IconDismissListener listener;
  private IconPagerAdapter pagerAdapter;
  private ViewPager viewPager;
  private IconPickerViewNew recentPicker;
  private View rootView;
  Context context = null;
  private Button buyButton;
  private Button resetButton;
  private Button cancelButton;

  private LinearLayout recentLayout;
  private LinearLayout unlockLayout;
  TextView unlockMessage;
  private TabLayout tabLayout;
    /**
     * Chosen icon; -1 until the arguments or a pick set it.
     */
    protected int iconIndex = -1;
    private NestedScrollView scrollView;
  /**
   * Type of the page most recently built by getItem; starts as TYPE_ALL and is passed to
   * updateVisibility at the end of onCreateView.
   */
  private int pageType = TYPE_ALL;
  /**
   * Page types for pager positions 0 to 3, in tab order.
   */
  private final static int TYPE_RECENT = 1;
  private final static int TYPE_ALL = 2;

  private final static int TYPE_PREMIUM = 3;
  private final static int TYPE_PORTRAIT = 4;

  public void setDismissListener(IconDismissListener listener) {

    this.listener = listener;
  }

    @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getActivity();

    // get arguments passed in from Builder
    Bundle args = getArguments();
    if (args != null) {

      getArguments().getInt("title_id");
      getArguments().getInt("columns");
      getArguments().getInt("size");
      // Bundle.getInt returns 0 when the key is missing, so arguments without icon_index set
      // iconIndex to 0, not -1.
      iconIndex = getArguments().getInt("icon_index");
    }

    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);


  }


  /**
   * Shows the recent row or the unlock prompt for page, one of the TYPE_ constants. Example:
   * without the purchase, TYPE_PREMIUM shows the prompt and buy button and hides the recent row
   * and reset button, while TYPE_ALL shows the recent row and reset button. Cancel is visible in
   * every case.
   */
  void updateVisibility(int page) {
    if (AppPreferences.buyFullIcon) {
      if (context != null) {
        unlockMessage.setVisibility(View.GONE);
        if (AppPreferences.isJapaneseLocale)
          unlockMessage.setVisibility(View.GONE);
      }
      else
        unlockMessage.setVisibility(View.GONE);
      recentLayout.setVisibility(View.VISIBLE);
      unlockLayout.setVisibility(View.GONE);

    } else {
      if (context != null) {

        // The locked-page text is set on every page, but it is only made visible on the premium
        // and portrait pages.
        String strMessage = context.getString(R.string.this_page_icon_locked);
        unlockMessage.setText(strMessage);

      }
      if (page == TYPE_PREMIUM || page == TYPE_PORTRAIT) {

        unlockMessage.setVisibility(View.VISIBLE);
        recentLayout.setVisibility(View.GONE);
        unlockLayout.setVisibility(View.VISIBLE);
      } else {
        unlockMessage.setVisibility(View.GONE);
        recentLayout.setVisibility(View.VISIBLE);
        unlockLayout.setVisibility(View.GONE);
      }
    }
    if (AppPreferences.buyFullIcon) {
      buyButton.setVisibility(View.GONE);
      resetButton.setVisibility(View.VISIBLE);
      cancelButton.setVisibility(View.VISIBLE);
    }
    else if (page == TYPE_RECENT || page == TYPE_ALL) {
        buyButton.setVisibility(View.GONE);
      resetButton.setVisibility(View.VISIBLE);
      cancelButton.setVisibility(View.VISIBLE);
    } else {
      buyButton.setVisibility(View.VISIBLE);
      resetButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
    }
  }

  public IconPickerDialog() {
    // Empty constructor required for DialogFragment
  }

  @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    try {
      // Window setup failures are only logged, so the dialog still opens.
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      // Disabled animation for the dialog
      getDialog().getWindow().setWindowAnimations(R.style.DialogNoAnimation);
    } catch (Exception e) {
      e.printStackTrace();
    }

    FragmentActivity activity = getActivity();
    rootView = inflater.inflate(
         R.layout.icon_picker_view_pager_dialog, null);

    if (rootView != null) {
      try {
              if (context != null)
              {
                // Takes the smaller of screen width and height in dp so the width suits either
                // orientation; e.g. 411 wide and 891 high keeps 411.
                int width = TimetableUtils.getScreenWidthDp(context);
                int height = context.getResources().getConfiguration().screenHeightDp;
                if (height < width) width = height;



                // Resize the NestedScrollView programmatically
                scrollView = rootView.findViewById(R.id.nestedScrollView);
                scrollView.setMinimumWidth((int)TimetableUtils.dpToPx(context, width));
                float defaultHeightDp = 270;
                int defaultHeight = (int) TimetableUtils.dpToPx(context, defaultHeightDp);
                // The pager is 270 dp high in portrait and 228 dp in landscape, passed through
                // TimetableUtils.dpToPx.
                int viewpagerHeight = (int) (TimetableUtils.isPortrait(context)? (TimetableUtils.dpToPx(context, 270)):
                                TimetableUtils.dpToPx(context, 228));

                viewPager = rootView.findViewById(R.id.viewpager);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                layoutParams.height = viewpagerHeight;
                viewPager.setMinimumHeight(viewpagerHeight );
              }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
    if (activity != null) {
      viewPager = rootView.findViewById(R.id.viewpager);
      // loadCategories must run before the adapter is set, since getCount reads categoryNames.
      pagerAdapter = new IconPagerAdapter(getChildFragmentManager());
      pagerAdapter.loadCategories(activity);
      viewPager.setAdapter(pagerAdapter);
            if (viewPager != null) {
              try {
                  // Reopens the last visited tab when it is 0 to 3, otherwise tab 1, the all-icons
                  // page; e.g. a stored 7 opens tab 1.
                  int lastIndex = AppPreferences.lastVisitIconTabIndex;
                  if (lastIndex >= 0 && lastIndex < 4)
                  {
                      viewPager.setCurrentItem(lastIndex);

                  }
                  else {
                      viewPager.setCurrentItem(1); // go to "all" tab index = 1
                  }
              } catch (Exception e) {
                e.printStackTrace();
                if (viewPager != null)
                viewPager.setCurrentItem(1);
              }
            }
      viewPager.setOnPageChangeListener(new PageChangeListener(this));
      tabLayout = rootView.findViewById(R.id.tabLayout);
      // Tab titles come from the adapter's getPageTitle.
      tabLayout.setupWithViewPager(viewPager);
    }
    recentLayout = rootView.findViewById(R.id.recentLayout);
    unlockLayout = rootView.findViewById(R.id.unlockLayout);
      unlockMessage = rootView.findViewById(R.id.tvUnlockMessage);
    buyButton = rootView.findViewById(R.id.btnBuy);
      resetButton = rootView.findViewById(R.id.btnReset);
      cancelButton = rootView.findViewById(R.id.btnCancel);

      buyButton.setOnClickListener(new BuyClickListener(this));
      resetButton.setOnClickListener(new ClearIconClickListener(this));
      cancelButton.setOnClickListener(new DismissClickListener(this));
    if (activity != null) {
      recentPicker = rootView.findViewById(R.id.recentPickerView);
      recentPicker.initView(activity, 5, 0, 0);
      recentPicker.setIconSelectedListener(new PickerResultListener(this));

      recentPicker.setPickerClickListener(new EmptyPickerListener(this));
    }



    // Runs after all views are found; pageType is still TYPE_ALL unless getItem has already run.
    updateVisibility(pageType);
    return rootView;
  }

    /**
     * A pick sets iconIndex before calling dismiss, so it is already updated when the listener
     * runs.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null)
            listener.onIconChanged();
    }

    public interface IconDismissListener {
        void onIconChanged();
    }

  /**
   * Creates a new IconPickerFragment for each position and names the tabs from the iconCategoryArr
   * resource array.
   */
  public class IconPagerAdapter extends FragmentPagerAdapter {
    private String[] categoryNames;

    public IconPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Must be called before the adapter is attached; until then categoryNames is null.
     */
    public void loadCategories(Context context) {
      categoryNames = context.getResources().getStringArray(R.array.iconCategoryArr);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      try {
        ((ViewPager) container).removeView((View)object);
      } catch (Exception ex)
      {
          ex.printStackTrace();
      }
    }

    @Override
    public Fragment getItem(int position) {
      IconPickerFragment iconPickerFragment = new IconPickerFragment();
      Bundle bundle = new Bundle();
      // Positions past 3 keep TYPE_RECENT; e.g. position 2 gives TYPE_PREMIUM. This also
      // overwrites the dialog's pageType field.
      pageType = TYPE_RECENT;
      if (position == 0) pageType = TYPE_RECENT;
      if (position == 1) pageType = TYPE_ALL;
      if (position == 2) pageType = TYPE_PREMIUM;
      if (position == 3) pageType = TYPE_PORTRAIT;

      int type = pageType;
      bundle.putInt("type", type);
      iconPickerFragment.setArguments(bundle);
      // A pick closes the whole dialog, which then notifies the dismiss listener.
      iconPickerFragment.setPickListener(new IconPickerFragment.PickListener() {
        @Override
        public void onIconPicked(int iconIndex) {
          IconPickerDialog.this.iconIndex = iconIndex;
          dismiss();
        }
      });

        // A tap on a locked icon opens the purchase screen, as the buy button does.
        iconPickerFragment.setDismissListener(new IconPickerFragment.DismissListener() {
          @Override
          public void unlock() {
            if (context != null) {
              TimetableUtils.startUpgradeActivity(context);
            }
          }
        });

      return iconPickerFragment;
    }

    @Override
    public int getCount() {
      return categoryNames.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      try {
        return categoryNames[position];
      } catch (Resources.NotFoundException e) {
        e.printStackTrace();
      }
      return "";
    }
  }
}
