/*
 * Displays a store's product list in a RecyclerView, with one row per entry of a map from integer
 * IDs to ContentValues. The constructor and updateData copy the map's keys into a list, and every
 * position is looked up through that list, so row order follows the map's key-set iteration order.
 * getItemViewType sends key 1700 to the earn-more-space header holder, and every other key goes to
 * StoreViewHolder. onBindViewHolder shows keys 2, 1400 and 1600 as category titles, and hands all
 * other keys to hanleView, which picks a layout per ID and styles it through the holder's
 * chainable setters. A tap on the buy button reports the position and ID that were stored on it as
 * tags at bind time.
 */
package com.obrono.UI.Adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aos.aosboxpro.R;
import com.obrono.UI.Activity.EarnMoreSpaceActivity;
import com.obrono.UI.Util.SpannableBuilder;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ListUtil;
import com.obrono.gcloudbackup.BaseActivity;
import com.rey.material.widget.Button;
import com.rey.material.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StoreRecyclerAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; the two
     * methods must agree on them.
     */
    private static final int TYPE_EARN_FREE_SPACE = 0;
    private static final int TYPE_ITEM = 1;
    private static final int FOCUSED_VIEW_COLOR = R.color.background_orange_color;
    private static final int TEXT_BLUE_COLOR = R.color.textview_color_blue;
    private static final int WHITE_VIEW_COLOR = R.color.background_primary_color;
    private static final int GRAY_VIEW_COLOR = R.color.background_gray_light_color;
    /**
     * Not final, because fillPurchasedColor writes both of these before every use, and those
     * writes are shared by all holders; the color values given here are always overwritten before
     * they are read.
     */
    private static int PURCHASED_PROGRESS_COLOR = R.color.background_orange1_color;
    private static int DEFAULT_PROGRESS_COLOR = R.color.orangeTransparent;

    /**
     * Keys read from each row's ContentValues; whoever builds the map must use these same keys.
     */
    public static final String TITLE_KEY = "Title";
    public static final String STORAGE_EXTRA_KEY = "storage_extra_key";
    public static final String STORAGE_KEY = "storage_key";
    public static final String PRICE_KEY = "PriceKey";
    public static final String PRICE_EXTRA_KEY = "PriceExtraKey";
    public static final String SUMMARY_KEY = "Summary";
    public static final String SUMMARY_EXTRA_KEY = "SummaryExtra";
    public static final String STORE_ID_KEY = "StoreID";
    public static final String ICON_KEY = "Icon";
    public static final String PROGRESS_COUNT_KEY = "ProgressCount";
    public static final String OFFER_ICON_KEY = "OfferIcon";

    private LayoutInflater layoutInflater;
    /**
     * Row data and ID from the most recent bind; each onBindViewHolder call overwrites them, so
     * they only hold meaning during that call.
     */
    private ContentValues content;
    private HashMap<Integer, ContentValues> hmContent;
    private int mStoreID;
    private BaseActivity mContext;
    public StoreOnItemClickListener onItemClickLestiner;
    private ForegroundColorSpan spBlueColor;
    private String sBuyTxt;
    private boolean IsOffer;
    private Bitmap mOfferBitmap;
    /**
     * Position-to-key index built from hmContent; it must be rebuilt whenever hmContent is
     * replaced, or positions would point at stale keys.
     */
    private ArrayList<Integer> keys;

    public interface StoreOnItemClickListener {
        void onItemClick(int position, int itemId);
    }

    /**
     * When IsOffer is set, the offer image is decoded once from the app's files directory and
     * shared by all rows. If the file is missing, mOfferBitmap stays null and setImgOffer hides
     * the icon on every row.
     */
    public StoreRecyclerAdapterNew(BaseActivity mContext, StoreOnItemClickListener onItemClickLestiner, HashMap<Integer, ContentValues> hmContent, boolean IsOffer) {
        this.mContext = mContext;
        this.layoutInflater = LayoutInflater.from(mContext);
        this.onItemClickLestiner = onItemClickLestiner;
        this.hmContent = hmContent;
        this.IsOffer = IsOffer;
        this.keys = new ArrayList<>(hmContent.keySet());
        if (this.IsOffer) {
            File offerbitmapFile = new File(this.mContext.getFilesDir() + "/Special offer Images/store_products.png");
            if (offerbitmapFile.exists()) {
                mOfferBitmap = BitmapFactory.decodeFile(offerbitmapFile.getAbsolutePath());
            }
        }
    }

    /**
     * Rebuilds keys together with the map so that getItemViewType and onBindViewHolder index the
     * new data, then redraws the whole list.
     */
    public void updateData(HashMap<Integer, ContentValues> hmContent) {
        this.hmContent = hmContent;
        this.keys = new ArrayList<>(hmContent.keySet());

        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case TYPE_EARN_FREE_SPACE:
                view = layoutInflater.inflate(R.layout.adapter_store_header_listview, parent, false);
                holder = new StoreViewHeaderHolder(view);
                break;
            case TYPE_ITEM:
                view = layoutInflater.inflate(R.layout.adapter_store_container_view, parent, false);
                holder = new StoreViewHolder(view, mContext);
                break;
            default:
                // Only reachable if getItemViewType returns a code with no case here.
                throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // StoreViewHeaderHolder's only behavior is its click listener, which is set up in its
        // constructor.
        if (holder instanceof StoreViewHeaderHolder) {
            // header rows have nothing to bind
        } else {
            StoreViewHolder productHolder = null;
            if (holder instanceof StoreViewHolder) {
                productHolder = (StoreViewHolder) holder;
            }
            if (productHolder == null) {
                return;
            }

            mStoreID = keys.get(position);
            content = hmContent.get(mStoreID);

            // These IDs reuse the product row layout but switch it into header mode, which hides
            // the main content and the divider.
            if (mStoreID == 2 || mStoreID == 1400 || mStoreID == 1600) {
                // category rows only show a header title
                String categoryTitle = content.getAsString(TITLE_KEY);
                productHolder
                        .showHeaderView()
                        .setHeaderTitle(categoryTitle);
            } else {
                hanleView(productHolder, content, mStoreID, position);
            }

        }
    }

    /**
     * Divides by the display's scaledDensity and truncates; for example, 30 px at a scaledDensity
     * of 1.5 gives 20.
     */
    private int pixelsToSp(float px) {
        float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / scaledDensity);
    }

    /**
     * Reads every field of the row up front, resets the recycled holder to its main layout, and
     * then a switch on the store ID chooses how the title, summary and price are built. Whatever
     * is left in price is applied at the end, and the position and ID are tagged onto the buy
     * button for onClick.
     */
    private void hanleView(StoreViewHolder productHolder, ContentValues content, int mStoreID, int position) {
        Spanned productTitlePrice = Html.fromHtml(ListUtil.getStringValue(content, TITLE_KEY));
        String productPrice = ListUtil.getStringValue(content, PRICE_KEY);
        String productExtraPrice = ListUtil.getStringValue(content, PRICE_EXTRA_KEY);
        Spanned productStoragePrice = Html.fromHtml(ListUtil.getStringValue(content, STORAGE_KEY));
        String storageExtraKey = ListUtil.getStringValue(content, STORAGE_EXTRA_KEY);
        String productSummary = ListUtil.getStringValue(content, SUMMARY_KEY);
        String productSummaryExtra = ListUtil.getStringValue(content, SUMMARY_EXTRA_KEY);

        int progress = ListUtil.getIntValue(content, PROGRESS_COUNT_KEY);
        int productIcon = ListUtil.getIntValue(content, ICON_KEY);
        boolean offerIcon = ListUtil.getBooleanValue(content, OFFER_ICON_KEY);

        // The order matters here: showMainView hides the progress bar, and showProgress then shows
        // it again only for IDs 200, 300 and 400. The divider is made visible again because a
        // recycled holder may carry GONE from an earlier row.
        productHolder.showMainView().showProgress(mStoreID, progress).setImageStorage(productIcon).divider.setVisibility(View.VISIBLE);
        // The divider is dropped under the last row only. hmContent.size() equals the item count,
        // so the last position is size minus one.
        if (position == hmContent.size() - 1) {
            productHolder.divider.setVisibility(View.GONE);
        }
        // Reset on every bind; only the branches that call setSummary make the summary visible
        // again.
        productHolder.mTvSummaryStore.setVisibility(View.GONE);
        // Default price: the raw price text with no styling. The case 1000 branch keeps it, and it
        // is also kept if building a split price throws.
        SpannableBuilder price = SpannableBuilder.newInstance(mContext).setText(productPrice);

        SpannableBuilder title = SpannableBuilder.newInstance(mContext)
                .setText(productTitlePrice)
                .setTypeFaceBold();

        switch (mStoreID) {
            case 100:
                //purchased Unlimited
                productHolder.handleUnlimitedPurchased(productTitlePrice, productExtraPrice, productSummaryExtra);
                try {
                    // The price is split at '/' and only the part before it is kept, followed by
                    // the localized Monthly label on a new line; for example, "$4.99/mo" shows
                    // "$4.99" in bold at header size above a small "Monthly". If anything throws,
                    // price is never reassigned.
                    String splitPrice[] = productPrice.split("/");
                    price = SpannableBuilder.newInstance(mContext)
                            .setText(splitPrice[0])
                            .setTypeFace(Typeface.BOLD)
                            .setSize(R.dimen.textview_header_size)
                            .concat()
                            .setText("\n")
                            .concat()
                            .setText(R.string.Monthly)
                            .setSizeSpanSmall()
                            .setTypeFace(Typeface.NORMAL);
                    productHolder.divider.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 200:
            case 300:
            case 400:
                // Storage plans: the title and the storage value are combined in the title view,
                // and the price is shown in bold.
                productHolder
                        .handleStoragePlanes(productTitlePrice, productStoragePrice, storageExtraKey)
                        .setTitlePrice(productStoragePrice);
                price = SpannableBuilder.newInstance(mContext).setText(productPrice).setTypeFaceBold();
                break;
            case 500:
                productHolder.setTitleStore(title.getBuilder());
                productHolder.handleUnlimitedLifetime(productPrice, productExtraPrice, productSummaryExtra);
                price = SpannableBuilder.newInstance(mContext).setText(productPrice).setTypeFaceBold().setSize(R.dimen.textview_header_size);
                // When an extra price exists, the builder strikes through and shrinks the main
                // price segment, then adds the extra price in red on a new line.
                if (!GSUtilities.isNullOrEmpty(productExtraPrice)) {
                    price
                            .setStrike()
                            .setSizeSpanSmall()
                            .concat()
                            .newLine()
                            .setText(productExtraPrice)
                            .setColor(R.color.background_red_color);
                }
                productHolder.divider.setVisibility(View.GONE);
                break;
            case 900: {
                productHolder.setTitleStore(title.getBuilder());
                productHolder.setSummary(productSummary);
                // Same monthly layout as case 100, but without a try block.
                String splitPrice[] = productPrice.split("/");
                price = SpannableBuilder.newInstance(mContext)
                        .setText(splitPrice[0])
                        .setTypeFace(Typeface.BOLD)
                        .setSize(R.dimen.textview_header_size)
                        .concat()
                        .setText("\n")
                        .concat()
                        .setText(R.string.Monthly)
                        .setSizeSpanSmall()
                        .setTypeFace(Typeface.NORMAL);
                break;
            }
            case 1000: {
                productHolder.setTitleStore(title.getBuilder());
                // text between the two '@' markers is shown struck through
                int strikeStart = productSummary.indexOf("@");
                int strikeEnd = productSummary.lastIndexOf("@");
                if (strikeStart != -1 && strikeEnd != -1 && strikeStart < strikeEnd) {
                    SpannableString summary = new SpannableString(productSummary.replace("@", ""));
                    summary.setSpan(new StrikethroughSpan(), strikeStart, strikeEnd - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    productHolder.setSummary(summary);
                }
                break;
            }
            // Same as case 100 except that the bold part keeps its default size and the divider
            // keeps the visibility set earlier.
            case 1300:
            case 1800:
            case 1900:
                //purchased Unlimited
                productHolder.handleUnlimitedPurchased(productTitlePrice, productExtraPrice, productSummaryExtra);
                try {
                    String splitPrice[] = productPrice.split("/");
                    price = SpannableBuilder.newInstance(mContext)
                            .setText(splitPrice[0])
                            .setTypeFace(Typeface.BOLD)
                            .concat()
                            .setText("\n")
                            .concat()
                            .setText(R.string.Monthly)
                            .setSizeSpanSmall()
                            .setTypeFace(Typeface.NORMAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                productHolder.setTitleStore(title.getBuilder());
                productHolder.setTitlePrice(productStoragePrice);
                productHolder.setSummary(productSummary);
                price = SpannableBuilder.newInstance(mContext).setText(productPrice).setTypeFaceBold();
                break;
        }
        // Applied to every non-category row. An empty price hides the price view instead of
        // showing blank text.
        productHolder.setImgOffer(offerIcon).setPriceText(price);
        // These tags are what onClick reads. They must be set on every bind, because the holder
        // and its button are reused for other positions.
        productHolder.mImgBuy.setTag(R.string.imagePosition, position);
        productHolder.mImgBuy.setTag(R.string.item_id, mStoreID);
    }

    /**
     * Holds both layouts of a product row, the main content and a header title, inside one item
     * view, and switches between them by visibility. The setters return the holder so that calls
     * can be chained from hanleView.
     */
    public class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context mContext;
        private final View mMainView;
        private final View mHeaderView;
        private final View mProgressView;
        private final View divider;

        public StoreViewHolder(View view, Context mContext) {
            super(view);
            this.mContext = mContext;

            mMainView = findViewById(R.id.ly_store_main);
            mHeaderView = findViewById(R.id.ly_store_header);
            mProgressView = findViewById(R.id.ly_store_progress);

            mImgStoragePrice = (ImageView) findViewById(R.id.img_storage_price);
            divider = findViewById(R.id.divider_view);
            mTvTitleStore = (TextView) findViewById(R.id.tv_title_store);
            mTvSummaryStore = (TextView) findViewById(R.id.tv_summary_store);
            mTvPrice = (TextView) findViewById(R.id.mTvPriceOut);

            mImgBuy = (Button) findViewById(R.id.btn_buy);
            mImgBuy.setOnClickListener(this);

            mTvHeaderTitle = (TextView) findViewById(R.id.tv_header_title);

            mImgProgress1 = (ImageView) findViewById(R.id.vProgress1);
            mImgProgress2 = (ImageView) findViewById(R.id.vProgress2);
            mImgProgress3 = (ImageView) findViewById(R.id.vProgress3);
            mImgProgress4 = (ImageView) findViewById(R.id.vProgress4);
            mImgProgress5 = (ImageView) findViewById(R.id.vProgress5);
            mImgOfferIcon = (ImageView) findViewById(R.id.img_offer_icon);

        }

        private View findViewById(int id) {
            return itemView.findViewById(id);
        }

        //offer
        private final ImageView mImgOfferIcon;
        private final ImageView mImgStoragePrice;
        private final TextView mTvTitleStore;
        private final TextView mTvSummaryStore;
        private final TextView mTvPrice;
        private final Button mImgBuy;

        private final ImageView mImgProgress1;
        private final ImageView mImgProgress2;
        private final ImageView mImgProgress3;
        private final ImageView mImgProgress4;
        private final ImageView mImgProgress5;

        //header
        private final TextView mTvHeaderTitle;


        /**
         * The icon only shows when the row asks for it and the adapter's shared offer bitmap was
         * loaded.
         */
        public StoreViewHolder setImgOffer(boolean isOffer) {
            if (isOffer && mOfferBitmap != null) {
                mImgOfferIcon.setVisibility(View.VISIBLE);
                mImgOfferIcon.setImageBitmap(mOfferBitmap);
            } else {
                mImgOfferIcon.setVisibility(View.GONE);
            }

            return this;
        }

        /**
         * Despite its name, this loads an HTML string resource and passes it on to setTitlePrice
         * rather than to the header text view.
         */
        public StoreViewHolder setHeaderTitle(int resId) {
            return setTitlePrice(Html.fromHtml(mContext.getString(resId)));
        }

        public StoreViewHolder setHeaderTitle(String headerTitle) {
            mTvHeaderTitle.setText(headerTitle);
            return this;
        }


        public StoreViewHolder setPriceText(SpannableBuilder price) {
            return setPriceText(price.getBuilder());
        }

        public StoreViewHolder setPriceText(String price) {
            return setPriceText((CharSequence) price);
        }


        /**
         * This is the single place where price visibility is decided; both public overloads end up
         * here.
         */
        private StoreViewHolder setPriceText(CharSequence price) {
            if (price.length() == 0) {
                mTvPrice.setVisibility(View.GONE);
            } else {
                mTvPrice.setText(price);
                mTvPrice.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public StoreViewHolder setSummary(int resId) {
            return setSummary(mContext.getString(resId));
        }

        /**
         * Setting a summary always makes the summary view visible again, undoing the GONE reset
         * done in hanleView.
         */
        public StoreViewHolder setSummary(String summary) {
            mTvSummaryStore.setVisibility(View.VISIBLE);
            mTvSummaryStore.setText(summary);
            return this;
        }

        public StoreViewHolder setSummary(CharSequence summary) {
            mTvSummaryStore.setVisibility(View.VISIBLE);
            mTvSummaryStore.setText(summary);
            return this;
        }


        /**
         * Like setHeaderTitle(int), this passes an HTML string resource to setTitlePrice.
         */
        public StoreViewHolder setTitleStore(int resId) {
            return setTitlePrice(Html.fromHtml(mContext.getString(resId)));
        }

        public StoreViewHolder setTitleStore(String title) {
            mTvTitleStore.setText(title);
            return this;
        }

        public StoreViewHolder setTitleStore(Spanned title) {
            mTvTitleStore.setText(title);
            return this;
        }

        public StoreViewHolder setTitlePrice(int resId) {
            return setTitlePrice(Html.fromHtml(mContext.getString(resId)));
        }

        public StoreViewHolder setTitlePrice(Spanned title) {
            return this;
        }

        public StoreViewHolder setTitlePrice(SpannableStringBuilder title) {
            return this;
        }

        public StoreViewHolder setTitleStore(SpannableStringBuilder title) {
            mTvTitleStore.setText(title);
            return this;
        }

        public StoreViewHolder setImageStorage(int imgRes) {
            mImgStoragePrice.setImageResource(imgRes);
            return this;
        }

        public StoreViewHolder showProgressView(boolean isShow) {
            if (isShow) {
                mProgressView.setVisibility(View.VISIBLE);
            } else {
                mProgressView.setVisibility(View.GONE);
            }

            return this;
        }

        /**
         * Puts the row into product mode and hides the progress bar; showProgress may turn the bar
         * back on afterwards.
         */
        public StoreViewHolder showMainView() {
            showProgressView(false);
            return showHideMainViews(true);
        }

        public StoreViewHolder showHeaderView() {
            return showHideMainViews(false);
        }

        private StoreViewHolder hideHeder() {
            mHeaderView.setVisibility(View.GONE);
            return this;
        }

        /**
         * Header mode also hides the divider. Product mode leaves the divider alone, so hanleView
         * sets it explicitly.
         */
        private StoreViewHolder showHideMainViews(boolean isShow) {
            if (isShow) {
                mMainView.setVisibility(View.VISIBLE);
                mHeaderView.setVisibility(View.GONE);
            } else {
                mMainView.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                mHeaderView.setVisibility(View.VISIBLE);
            }
            return this;
        }

        /**
         * Builds a bold black title, and if a description exists, adds it on a new line in red at
         * medium size. The result goes into the title view, and the summary is shown.
         */
        private StoreViewHolder handleUnlimitedPurchased(Spanned premiumTitle, String premiumDescription, String summary) {
            SpannableBuilder descriptionBuilder = SpannableBuilder.newInstance(mContext)
                    .setText(premiumTitle)
                    .setTypeFaceBold()
                    .setColor(android.R.color.black);
            if (!GSUtilities.isNullOrEmpty(premiumDescription)) {
                descriptionBuilder
                        .concat()
                        .newLine()
                        .setText(premiumDescription)
                        .setColor(R.color.background_red_color).setSizeSpanMedium();
            }
            setTitleStore(descriptionBuilder.getBuilder());
            setSummary(summary);
            setImgIcon();

            return this;
        }

        private StoreViewHolder handleUnlimitedLifetime(String initialPrice, String strikeThroughPrice, String summary) {
            setSummary(summary);
            setImgIcon();

            return this;
        }

        /**
         * The title becomes the plan name followed by the bold storage value. When summaryText is
         * present, that value turns blue and is struck through, and the summary text follows in
         * red. Everything is sized for headers, and the separate summary view is hidden.
         */
        private StoreViewHolder handleStoragePlanes(Spanned initialPrice, Spanned strikeThroughPrice, String summaryText) {
            SpannableBuilder initialPriceSB = SpannableBuilder
                    .newInstance(mContext)
                    .setText(initialPrice)
                    .setColor(android.R.color.black)
                    .concat()
                    .space()
                    .setText(strikeThroughPrice)
                    .setTypeFaceBold();
            if (GSUtilities.isNullOrEmpty(summaryText)) {
                initialPriceSB.setColor(android.R.color.black);
            } else {
                initialPriceSB
                        .setColor(R.color.blue)
                        .setStrike()
                        .concat()
                        .space("  ")
                        .setText(summaryText)
                        .setColor(R.color.background_red_color).setSizeSpanMedium();
            }
            initialPriceSB
                    .setSize(R.dimen.textview_header_size);
            setTitleStore(initialPriceSB.getBuilder());
            mTvSummaryStore.setVisibility(View.GONE);
            return this;
        }


        private void setImgIcon() {

        }

        /**
         * IDs 300, 400 and 200 show three, two and five progress segments, and any other ID hides
         * the bar. The buy button is made visible on every call, and it is hidden only when
         * fillPurchasedColor reports that every shown segment is purchased.
         */
        private StoreViewHolder showProgress(int SKU_PROD_ID, int progressCount) {
            View[] viewsOn = new View[]{};
            View[] viewsOff = new View[]{};
            boolean shouldShowProgress = true;
            switch (SKU_PROD_ID) {
                case 300:
                    // Segments that are not used for this plan are hidden explicitly, because a
                    // recycled holder may have shown them for an earlier plan.
                    viewsOff = new View[]{mImgProgress4, mImgProgress5};
                    viewsOn = new View[]{mImgProgress1, mImgProgress2, mImgProgress3};
                    break;
                case 400:
                    viewsOff = new View[]{mImgProgress3, mImgProgress4, mImgProgress5};
                    viewsOn = new View[]{mImgProgress1, mImgProgress2};
                    break;
                case 200:
                    viewsOn = new View[]{mImgProgress1, mImgProgress2, mImgProgress3, mImgProgress4, mImgProgress5};
                    break;
                default:
                    shouldShowProgress = false;
            }
            if (shouldShowProgress) {
                boolean isRightToLeft = ((BaseActivity) mContext).isRightToLeft;
            }
            mImgBuy.setVisibility(View.VISIBLE);
            showProgressView(shouldShowProgress);
            if (!shouldShowProgress) {
                return this;
            }

            UiUtil.showViews(viewsOn);
            UiUtil.hideView(viewsOff);

            boolean fullPurchased = fillPurchasedColor(progressCount, viewsOn);
            if (fullPurchased) {
                mImgBuy.setVisibility(View.INVISIBLE);
            }

            return this;
        }

        /**
         * Returns true only when count is at least the number of views. For example, with three
         * views and a count of 2, indexes 0 and 1 are purchased and index 2 is not, so the result
         * is false. The first and last segments get end-cap drawables, which are mirrored when
         * GSUtilities reports Arabic or Hebrew, and middle segments get plain ones.
         */
        private boolean fillPurchasedColor(int count, View... views) {
            boolean shouldShowBuy = true;
            int index = 0;
            for (View view : views) {
                ImageView progressView = (ImageView) view;
                boolean isPurchased = index < count;
                shouldShowBuy = shouldShowBuy && isPurchased;
                if (index == 0) {
                    if (GSUtilities.isArabicOrHebrewLanguage()) {
                        PURCHASED_PROGRESS_COLOR = R.drawable.frame_right_bg;
                        DEFAULT_PROGRESS_COLOR = R.drawable.frame_right_un;
                    } else {
                        PURCHASED_PROGRESS_COLOR = R.drawable.frame_left_bg;
                        DEFAULT_PROGRESS_COLOR = R.drawable.frame_left_un;
                    }
                } else if (index == views.length - 1) {
                    if (GSUtilities.isArabicOrHebrewLanguage()) {
                        PURCHASED_PROGRESS_COLOR = R.drawable.frame_left_bg;
                        DEFAULT_PROGRESS_COLOR = R.drawable.frame_left_un;
                    } else {
                        PURCHASED_PROGRESS_COLOR = R.drawable.frame_right_bg;
                        DEFAULT_PROGRESS_COLOR = R.drawable.frame_right_un;
                    }
                } else {
                    PURCHASED_PROGRESS_COLOR = R.drawable.frame_gray_bg;
                    DEFAULT_PROGRESS_COLOR = R.drawable.frame_un_bg;
                }
                // Despite the names, these hold drawable resources at this point and are set as
                // the view's background.
                int color = isPurchased ? PURCHASED_PROGRESS_COLOR : DEFAULT_PROGRESS_COLOR;
                progressView.setBackgroundResource(color);
                index++;
            }
            return shouldShowBuy;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_buy) {
                int position = (Integer) v.getTag(R.string.imagePosition);
                int itemId = (Integer) v.getTag(R.string.item_id);
                onItemClickLestiner.onItemClick(position, itemId);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Uses the map's size, which equals the length of keys as long as both are replaced
        // together.
        return hmContent.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Only key 1700 gets the earn-more-space header. Category keys 2, 1400 and 1600 still use
        // TYPE_ITEM and switch into header mode in onBindViewHolder.
        switch (keys.get(position)) {
            case 1700:
                return TYPE_EARN_FREE_SPACE;
            default:
                return TYPE_ITEM;
        }
    }

    /**
     * Has no bind step; its only job is to open EarnMoreSpaceActivity from the adapter's activity
     * when its button is tapped.
     */
    public class StoreViewHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public StoreViewHeaderHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.btn_earn_more_space).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_earn_more_space) {
                EarnMoreSpaceActivity.start(mContext);
            }
        }
    }
}
