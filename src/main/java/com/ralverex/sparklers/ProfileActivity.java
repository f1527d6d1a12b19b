/*
 * Builds a profile screen: onCreate wires a two-tab pager through the nested SectionsPagerAdapter,
 * then fills the header from the user that AccountUtils holds. The activity registers on the
 * shared bus, keeps a runnable for OnProfileUpdateEvent that re-reads the user and redraws the
 * header, and forwards those bus events to the inherited handleEvent. mUser is shared by the
 * header and the edit button, so it must be set before either is used, and onDestroy undoes the
 * bus registration.
 */
package com.ralverex.sparklers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralverex.sparklers.communication.event.Event;
import com.ralverex.sparklers.communication.event.EventRunnable;
import com.ralverex.sparklers.communication.event.OnProfileUpdateEvent;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.fragment.BaseFragment;
import com.ralverex.sparklers.fragment.ProfileFragment;
import com.ralverex.sparklers.fragment.ReviewFragment;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.BusProvider;
import com.ralverex.sparklers.utils.DialogUtils;
import com.ralverex.sparklers.utils.FileUtils;
import com.ralverex.sparklers.utils.GlideUtils;
import com.ralverex.sparklers.utils.IntentBuilder;
import com.ralverex.sparklers.utils.StringUtils;
import com.ralverex.sparklers.widgets.CollapsingAvatarToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the signed-in user's header (image, phone, name) above a pager with a Profile tab and a
 * Reviews tab, and refreshes the header on OnProfileUpdateEvent.
 */
public class ProfileActivity extends BaseActivity {

    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    private static final int USER_OPTIONS_ANIMATION_DELAY = 300;
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Current user, read by the header and the edit button; it is replaced, not edited, on each
     * profile update.
     */
    private User mUser;
    private RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        initViewPager();

        // Must come before setupHeaderData, which reads mUser for the image, phone and name.
        mUser = AccountUtils.getUser();
        setupHeaderData();

        ratingBar = (RatingBar)findViewById(R.id.ratingBar);
        ratingBar.setVisibility(View.GONE);

        CollapsingAvatarToolbar collapsingAvatarToolbar = (CollapsingAvatarToolbar) findViewById(R.id.collapsingAvatarToolbar);
        // Re-reads the user from AccountUtils instead of using the event, so the header shows
        // whatever user is stored at that moment.
        addEventRunnable(OnProfileUpdateEvent.class, new EventRunnable() {
            @Override
            public void run(Event event) {
                mUser = AccountUtils.getUser();
                setupHeaderData();
            }
        });
        // Makes onEvent reachable for bus posts; paired with the unregister call in onDestroy.
        BusProvider.getInstance().register(this);

        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inactive users get the block dialog and return early, so the edit screen opens
                // only for an active account.
                if(!mUser.isActive()){
                    DialogUtils.showBlockUserDialog(ProfileActivity.this);
                    return;
                }

                startActivity(IntentBuilder.buildEditProfileFragmentIntent(ProfileActivity.this));
            }
        });
    }

    /**
     * Bus entry point for profile updates; it only hands the event to the inherited handleEvent.
     */
    public void onEvent(OnProfileUpdateEvent event) {
        handleEvent(event);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the register call in onCreate so no bus events reach this instance after
        // destruction.
        BusProvider.getInstance().unregister(this);

        // Both deletions run on every destroy of this activity, including one caused by a
        // configuration change.
        FileUtils.deleteImageCopies(ProfileActivity.this);
        FileUtils.deleteAllFiles(ProfileActivity.this);
    }

    private void initViewPager() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        TabLayout tab = (TabLayout) findViewById(R.id.tabs);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        viewPager.setLayoutParams(lp);

        // The order of the two addFragmentInfo calls fixes tab positions: Profile is 0 and Reviews
        // is 1, and these also become their "_index" arguments.
        String title = Application.string(R.string.profile);
        adapter.addFragmentInfo(ProfileFragment.class.getName(), title, null);
        title = Application.string(R.string.reviews);
        adapter.addFragmentInfo(ReviewFragment.class.getName(), title, null);

        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's count and getPageTitle, so the
        // adapter is set first.
        tab.setupWithViewPager(viewPager);
    }

    private void setupHeaderData() {
        final Drawable drawable = ResourcesCompat.getDrawable(Application.resources(), R.drawable.ic_person_black, null);
        // ic_person_black is passed as the fallback drawable for the circular avatar.
        GlideUtils.setCircleImage(this, ((ImageView)findViewById(R.id.userImage)), mUser.getImage(), drawable);

        TextView name = (TextView)findViewById(R.id.name);
        TextView phoneNumber = ((TextView)findViewById(R.id.phoneNumber));
        // Prefixes a plus sign to the stored number, e.g. a phoneNumber of "15551234567" shows as
        // "+15551234567".
        phoneNumber.setText(String.format("+%s", mUser.phoneNumber));
        name.setText(StringUtils.getFullName(mUser.firstName, mUser.lastName));
    }

    /**
     * No drawer is used here: no current fragment, menu resource 0, no item listener, and drawer()
     * returns false while toolbar() returns true.
     */
    @Override
    protected BaseFragment getCurrentFragment() {
        return null;
    }

    @Override
    public int drawerMenuRes() {
        return 0;
    }

    @Override
    public NavigationView.OnNavigationItemSelectedListener drawerMenuItemClickListener() {
        return null;
    }

    @Override
    public boolean toolbar() {
        return true;
    }

    @Override
    public boolean drawer() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps an ordered list of FragmentInfo and creates each page's fragment from its stored class
     * name and arguments when the pager asks for that position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final Context mContext;
        private List<FragmentInfo> mFragmentInfoList;

        public SectionsPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
            mFragmentInfoList = new ArrayList<>();
        }

        public void addFragmentInfo(String fragmentClassName, String title, Bundle args) {
            addFragmentInfo(fragmentClassName, title, 0, args);
        }

        /**
         * Appends to the end of the list and records that position under "_index" in args; null
         * args get a fresh Bundle, while a supplied Bundle is changed in place. The shorter
         * overload passes icon 0.
         */
        public void addFragmentInfo(String fragmentClassName, String title, int icon, Bundle args) {
            if(args == null) {
                args = new Bundle();
            }

            args.putInt("_index", mFragmentInfoList.size());
            mFragmentInfoList.add(new FragmentInfo(fragmentClassName, title, icon, args));
        }

        @Override
        public Fragment getItem(int position) {
            FragmentInfo info = getFragmentInfo(position);
            // Fragment.instantiate creates the class by name, so it must name a Fragment subclass
            // with a public no-argument constructor; FragmentPagerAdapter calls getItem only when
            // the manager holds no fragment for that position yet.
            return Fragment.instantiate(mContext, info.fragmentName, info.args);
        }

        public FragmentInfo getFragmentInfo(int position) {
            return mFragmentInfoList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentInfoList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentInfoList.get(position).title;
        }

        /**
         * Returns the first position whose class name equals the given one, or -1 for a null,
         * empty or unknown name; e.g. ReviewFragment's name gives 1 here.
         */
        public int getTabIndex(String fragmentClassName) {
            if (TextUtils.isEmpty(fragmentClassName)) {
                return -1;
            }

            int index = -1;
            for (int i=0; i<mFragmentInfoList.size(); i++) {
                if (mFragmentInfoList.get(i).fragmentName.equals(fragmentClassName)) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        /**
         * Holder for one page; its args already carry "_index" when built through addFragmentInfo.
         */
        public class FragmentInfo {
            int icon;
            Bundle args;
            String title;
            String fragmentName;

            public FragmentInfo(String fragmentName, String title, int icon, Bundle args) {
                this.title = title;
                this.fragmentName = fragmentName;
                this.icon = icon;
                this.args = args;
            }
        }
    }
}
