/*
 * Shows a two-page storage screen: a pager holding a store page and an earn-more-space page, two
 * tab buttons that mirror the selected page, and a capacity label. Tab clicks, page swipes,
 * updateView and the initial "StorageOption" argument all go through updatePage, which tracks the
 * shown page in the static CURRENT_POS and refreshes the child pages. Between onStart and onStop a
 * broadcast with action "update_capacity_action" can add to the stored "Capacity" preference and
 * play an animation that flies the added amount toward the capacity label, which then shows the
 * new total and shakes. A special-offer banner is loaded from app files, and whether an offer is
 * present is passed to each page as "IsOffer".
 */
package com.obrono.gcloudbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrono.Entity.CustomViewPager;
import com.obrono.UI.Fragment.StoreFragment;
import com.obrono.Utility.GSUtilities;

import java.io.File;
import java.util.Locale;

public class AddStorageFrag extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final int STORE_POS = 0;
    public static final int EARN_MORE_POS = 1;

    private static final int PAGES_COUNT = 2;

    private static final int DEFAULT_POS = -1;
    /**
     * Static, so it is shared by every instance; it is reset to -1 in onCreateView and onDestroy
     * so the first updatePage call of a new screen never matches it and always styles the tabs.
     */
    public static int CURRENT_POS = DEFAULT_POS;

    public static boolean FORCE_UPDATE = true;

    /**
     * Set to true by ShowSpecialOfferBanner and copied into each page's arguments when the adapter
     * creates it, so only pages created after the banner check see true.
     */
    private boolean IsOffer = false;

    //==============================================================
    //=							View's
    //==============================================================
    private MyPagerAdapter adapter;
    private CustomViewPager viewPager;
    private Button btnTab1, btnTab2;
    private TextView txtCapacity, txtCapacityAnim, txtSocial1;
    /**
     * Hold the newest page instances made by MyPagerAdapter; they stay null until the pager first
     * creates each page, which is why every use checks for null.
     */
    private BaseFragment fragment1, fragment2;
    private ImageView imgAddStorageSpecialOffer;
    //==============================================================
    //=							Animation
    //==============================================================
    private static final long duration = 500, startOffset = 250;
    /**
     * Built on the first capacity animation and reused afterwards, so the label positions it uses
     * are measured only once.
     */
    private AnimationSet animSet;
    private Animation shake;
    private Handler handler = new Handler();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_storage_layout_act, container, false);

        viewPager = (CustomViewPager) rootView.findViewById(R.id.viewPager_storage);
        btnTab1 = (Button) rootView.findViewById(R.id.btnTab1);
        btnTab2 = (Button) rootView.findViewById(R.id.btnTab2);
        txtCapacity = (TextView) rootView.findViewById(R.id.txtCapacity);
        txtCapacityAnim = (TextView) rootView.findViewById(R.id.txtCapacityAnim);
        this.txtSocial1 = (TextView) rootView.findViewById(R.id.txtSocial1);
        this.imgAddStorageSpecialOffer = (ImageView) rootView.findViewById(R.id.imgAddStorageSpecialOffer);

        // With two pages, a limit of 1 keeps both pages alive, so fragment1 and fragment2 can both
        // be refreshed.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageMargin(30);
        viewPager.setOnPageChangeListener(this);

        btnTab1.setText(getString(R.string.store_title).toUpperCase(Locale.getDefault()));

        // Unlimited users get an invite-friends title on the second tab; others get the
        // earn-free-space title.
        if (mContext.mUtility.IsUnlimitedUser())
            btnTab2.setText(getString(R.string.status_activity_invitefriends).toUpperCase());
        else
            btnTab2.setText(getString(R.string.status_activity_earnfreespace_fixed).toUpperCase());

        btnTab1.setOnClickListener(this);
        btnTab2.setOnClickListener(this);

        handleTextSize();

        adapter = new MyPagerAdapter();
        viewPager.setAdapter(adapter);
        // Reset here so the updatePage call in onActivityCreated sees a change and styles the
        // tabs.
        CURRENT_POS = DEFAULT_POS;

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing "StorageOption" key also gives 0, which is STORE_POS.
        int position = STORE_POS;
        Bundle bundle = getArguments();
        if (bundle != null)
            position = bundle.getInt("StorageOption", 0);

        // Runs before updatePage so the shake animation, capacity text and banner are ready when
        // the first page is shown.
        handleOnCreate();
        updatePage(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        handleOnResume();
    }

    @Override
    public void onBackPressed() {
    }

    private void handleTextSize() {
        mContext.mUtility.handleTextSize(mContext, 15, btnTab1, btnTab2);
        mContext.mUtility.handleTextSize(mContext, 22, txtSocial1, txtCapacity);
        mContext.mUtility.handleTextSize(mContext, 45, txtCapacityAnim);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab styling in step when the user swipes between pages.
        updatePage(position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTab1:
                updatePage(STORE_POS);
                break;

            case R.id.btnTab2:
                updatePage(EARN_MORE_POS);
                break;
        }
    }

    /**
     * Chooses the page to show; re-selecting the current page only refreshes that page, while a
     * new page restyles both tabs, refreshes both pages and scrolls the pager. A pos other than 0
     * or 1 is still stored but changes no tab styling.
     */
    private void updatePage(int pos) {
        if (CURRENT_POS == pos) {
            if (CURRENT_POS == STORE_POS) {
                if (fragment1 != null)
                    fragment1.updateView(null);
            }

            if (CURRENT_POS == EARN_MORE_POS) {
                if (fragment2 != null)
                    fragment2.updateView(null);
            }

            return;
        }

        // Stored before setCurrentItem, so the onPageSelected callback it triggers re-enters with
        // the same pos and takes the early return, refreshing the current page once more.
        CURRENT_POS = pos;
        if (pos == STORE_POS) {
            btnTab1.setBackgroundResource(R.drawable.tab_btn_bg_selected);
            btnTab1.setTextColor(getResources().getColor(R.color.textview_color_secondary));

            btnTab2.setBackgroundResource(R.drawable.tab_btn_bg_unselected);
            btnTab2.setTextColor(getResources().getColor(R.color.textview_color_primary));

        } else if (pos == EARN_MORE_POS) {

            btnTab1.setBackgroundResource(R.drawable.tab_btn_bg_unselected);
            btnTab1.setTextColor(getResources().getColor(R.color.textview_color_primary));

            btnTab2.setBackgroundResource(R.drawable.tab_btn_bg_selected);
            btnTab2.setTextColor(getResources().getColor(R.color.textview_color_secondary));

        }

        if (fragment1 != null)
            fragment1.updateView(null);
        if (fragment2 != null)
            fragment2.updateView(null);

        // For example a click on tab 2 from the store page sets CURRENT_POS to 1, styles tab 2 as
        // selected, refreshes both pages and smooth-scrolls to page 1.
        viewPager.setCurrentItem(CURRENT_POS, true);
    }

    private void handleOnCreate() {
        shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
        txtCapacity.setText(getCapacity());
        txtCapacityAnim.setVisibility(View.INVISIBLE);

        ShowSpecialOfferBanner();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ShowSpecialOfferBanner();
    }

    /**
     * When the free-space maximum is reached for a non-unlimited user, the capacity label is
     * hidden and the message shows a fixed "10 GB" at a smaller size; otherwise the label is
     * reloaded from the preference.
     */
    private void handleOnResume() {
        if (mContext.mUtility.IsMaxFreeSpace() && !mContext.mUtility.IsUnlimitedUser()) {
            txtCapacity.setVisibility(View.GONE);
            txtSocial1.setText(getString(R.string.EarnMoreSpace_MaximumCapacity, "10 GB"));
            mContext.mUtility.handleTextSize(mContext, 15, txtSocial1);
        } else {
            txtCapacity.setText(getCapacity());
        }
    }

    /**
     * Reads the stored "Capacity" number (default "0") and formats it with GSUtilities.formatSize;
     * unlimited users see the unlimited title instead. A non-numeric stored value makes
     * Long.parseLong throw.
     */
    private String getCapacity() {
        boolean IsUnlimitedUser = mContext.mUtility.IsUnlimitedUser();

        long i = Long.parseLong(mContext.mSharedPreferences.getPreferences("Capacity", "0"));
        String Capacity = GSUtilities.formatSize(i);

        if (IsUnlimitedUser) {
            Capacity = getString(R.string.unlimited_title);
        }
        return Capacity;
    }


    /**
     * Reads the amount from "extra_extra" (default 0) and whether to add it to the stored total
     * from "change_user_capacity" (default true).
     */
    private BroadcastReceiver updateCapacityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long extra_extra = intent.getLongExtra("extra_extra", 0L);
            boolean change_user_capacity = intent.getBooleanExtra("change_user_capacity", true);
            vUpdateCapacity(extra_extra, change_user_capacity);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        try {
            // From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so it does
            // not receive broadcasts sent by other apps; any registration exception is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(updateCapacityReceiver, new IntentFilter("update_capacity_action"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(updateCapacityReceiver, new IntentFilter("update_capacity_action"));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Pairs with the registration in onStart; the catch absorbs the exception thrown when
            // the receiver was never registered.
            mContext.unregisterReceiver(updateCapacityReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing for unlimited users. With change_user_capacity true, a stored 1000 plus
     * AddCapacity 500 is saved as "1500"; with it false only the animation runs. An amount of zero
     * or less plays no animation and leaves the label as it is until the next resume.
     */
    private void vUpdateCapacity(Long AddCapacity, boolean change_user_capacity) {
        if (!mContext.mUtility.IsUnlimitedUser()) {
            if (change_user_capacity) {
                long l = Long.parseLong(mContext.mSharedPreferences.getPreferences("Capacity", "0"));
                long i = l + AddCapacity;
                mContext.mSharedPreferences.setPreferences("Capacity", String.valueOf(i));
            }

            if (AddCapacity > 0) {
                String sAddCapacity = GSUtilities.formatSize(AddCapacity);
                txtCapacityAnim.setText(sAddCapacity);
                startAnimation();
            }
        }
    }

    private void startAnimation() {
        // Read after vUpdateCapacity has saved the new total, so the label shows the updated
        // amount once the animation ends.
        final long l = Long.parseLong(mContext.mSharedPreferences.getPreferences("Capacity", "0"));
        final String sNewCapacity = GSUtilities.formatSize(l);

        txtCapacityAnim.setVisibility(View.VISIBLE);
        // Stops a shake still running from an earlier update before the next one starts.
        txtCapacity.clearAnimation();

        if (animSet == null) {
            animSet = new AnimationSet(true);
            animSet.setInterpolator(mContext, android.R.anim.accelerate_decelerate_interpolator);

            // Centres of the two labels in their parents' coordinates; the sums are divided as
            // integers before becoming floats.
            float X1 = (txtCapacity.getRight() + txtCapacity.getLeft()) / 2;
            float Y1 = (txtCapacity.getBottom() + txtCapacity.getTop()) / 2;
            float X2 = (txtCapacityAnim.getRight() + txtCapacityAnim.getLeft()) / 2;
            float Y2 = (txtCapacityAnim.getBottom() + txtCapacityAnim.getTop()) / 2;

            // The flying label always moves right by the horizontal gap and up by the vertical
            // gap, whatever the layout; centres (100,200) and (300,500) give moveX 200 and moveY
            // -300.
            float moveX = Math.abs(X2 - X1);
            float moveY = -Math.abs(Y2 - Y1);

            float toXY = 0.35f;
            // Shrinks from 1.5x to 0.35x around the label's own centre.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, toXY, 1.5f, toXY, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(duration);
            scaleAnimation.setStartOffset(startOffset);

            TranslateAnimation translateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, moveX, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, moveY);
            translateAnimation.setDuration(duration);
            translateAnimation.setStartOffset(startOffset);

            // Runs from the start with no offset, fading from 1.0 to 0.1 over 750 ms while the
            // label moves.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
            alphaAnimation.setDuration(duration + duration / 2);

            animSet.addAnimation(scaleAnimation);
            animSet.addAnimation(translateAnimation);
            animSet.addAnimation(alphaAnimation);
        }

        // Resets the reused set so it plays again from the beginning.
        animSet.reset();
        txtCapacityAnim.startAnimation(animSet);

        // After 750 ms, when the set has finished, the flying label is hidden, the captured new
        // total replaces the label text and the label shakes.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                txtCapacityAnim.setVisibility(View.INVISIBLE);
                txtCapacity.setText(sNewCapacity);
                txtCapacity.startAnimation(shake);
            }
        }, duration + duration / 2);
    }


    @Override
    public void updateView(Bundle bundle) {
        int position = STORE_POS;
        if (bundle != null)
            position = bundle.getInt("StorageOption", 0);

        updatePage(position);
    }

    @Override
    public void onDestroy() {
        // Resets the shared statics so the next instance starts with no page selected.
        CURRENT_POS = DEFAULT_POS;
        FORCE_UPDATE = true;

        super.onDestroy();
    }

    /**
     * If an offer is valid and a saved offer exists, picks the landscape, tablet or default banner
     * image from the app's "Special offer Images" folder; a missing file leaves the image
     * unchanged but still sets IsOffer. Exceptions are swallowed, and onConfigurationChanged calls
     * it again so the image matches the new orientation.
     */
    private void ShowSpecialOfferBanner() {
        try {
            if (GSUtilities.IsSpecialOfferValid(mContext) && mContext.mDataStorage.ReadSpecialOffer() != null) {

                this.imgAddStorageSpecialOffer.setBackgroundResource(R.color.Transparent);
                File sdcard;
                if (mContext.mUtility.isLandscape(getActivity()))
                    sdcard = new File(mContext.getFilesDir() + "/Special offer Images/store_banner_land.png");
                else if (mContext.mUtility.bIsTablet())
                    sdcard = new File(mContext.getFilesDir() + "/Special offer Images/store_banner_xlarge.png");
                else
                    sdcard = new File(mContext.getFilesDir() + "/Special offer Images/store_banner.png");

                if (sdcard.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(sdcard.getAbsolutePath());
                    this.imgAddStorageSpecialOffer.setImageBitmap(bitmap);
                }

                this.IsOffer = true;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Built on this fragment's child fragment manager. Each getItem creates a fresh page and
     * replaces fragment1 or fragment2, so refreshes always reach the newest instance. getCount
     * keeps pos at 0 or 1; any other value would leave fragment null.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int pos) {
            BaseFragment fragment = null;

            if (pos == STORE_POS) {
                fragment = fragment1 = new StoreFragment();

            } else if (pos == EARN_MORE_POS) {
                fragment = fragment2 = new EarnMoreSpaceFrag();
            }

            Bundle bundle = new Bundle();
            // The page receives IsOffer as it is at creation time; later banner checks do not
            // reach pages that already exist.
            bundle.putBoolean("IsOffer", IsOffer);

            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getCount() {
            return PAGES_COUNT;
        }
    }

}
