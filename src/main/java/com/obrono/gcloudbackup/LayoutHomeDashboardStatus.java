/*
 * Drives the home dashboard's storage panel. A central arc shows used storage against total cloud
 * storage. Two smaller arcs show what share of the used space each of two chosen categories takes.
 * The constructor finds the views, loads both chart choices from preferences and registers a
 * layout listener. Once the container has a width, that listener sizes the arcs and fills them
 * through setCLoudValue and getSubChart. A chooser dialog updates the leftCliked and rightCliked
 * fields on each click, greying the same category in the other chart; OK saves both choices and
 * redraws. setUploadingData switches the panel to a list of uploads backed by an adapter that is
 * built on first use.
 */
package com.obrono.gcloudbackup;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.Adapter.AdapterStatusDataUploading;
import com.obrono.Entity.DataUploading;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Activity.StatisticsActivity;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ListUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.rey.material.app.Dialog;
import com.rey.material.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for both the status panel and the chart menu; onClick tells them
 * apart by view id.
 */
public class LayoutHomeDashboardStatus implements View.OnClickListener {

    private DashboardContainerActivity mContext;

    protected View mRootView;

    private RecyclerView mRvDataUploading;

    /**
     * Holds the last list given to setUploadingData; the adapter receives it when created or on
     * each later call.
     */
    private List<DataUploading> mDataUploadingList;

    private AdapterStatusDataUploading mAdapterStatusDataUploading;

    /**
     * Central arc for overall cloud usage; the Left and Right arcs below show the two chosen
     * categories.
     */
    private ArcProgress mArcProgressCloud;
    private ArcProgress mArcProgressCloudLeft;
    private ArcProgress mArcProgressCloudRight;
    private TextView mTvCloudCapacity;

    private View mlyStatusView;

    private View menuCharts;

    /**
     * Category indices as decoded by getSubChart, one per small chart. Dialog clicks overwrite
     * them at once, before OK writes them to preferences.
     */
    private int leftCliked, rightCliked;
    /**
     * Preference keys under which the two chart choices persist.
     */
    private static String LeftKey ="LEFTCHART",RightKey = "RIGHTCHART";

    private boolean isProtratTablet;

    /**
     * The activity's mSharedPreferences, mDataStorage and inflater are all read later. setUpViews
     * runs at once, so rootView must already contain every id it looks up.
     */
    public LayoutHomeDashboardStatus(DashboardContainerActivity context, View rootView) {
        mContext = context;
        this.mRootView = rootView;
        setUpViews();
    }

    private void setUpViews() {
        mlyStatusView = mRootView.findViewById(R.id.ly_status);
        menuCharts = mRootView.findViewById(R.id.menu_charts);
        mArcProgressCloud = (ArcProgress) mRootView.findViewById(R.id.arc_progress_cloud);
        mArcProgressCloudLeft = (ArcProgress) mRootView.findViewById(R.id.arc_progress_cloud_max);
        mArcProgressCloudRight = (ArcProgress) mRootView.findViewById(R.id.arc_progress_cloud_max2);
        mTvCloudCapacity = (TextView) mRootView.findViewById(R.id.tv_cloud_capacity);
        mRvDataUploading = (RecyclerView) mRootView.findViewById(R.id.rc_data_uploading);

        // Defaults 0 and 1 put Photos on the left chart and Video on the right when nothing has
        // been saved.
        leftCliked = mContext.mSharedPreferences.getPreferences(LeftKey, 0);
        rightCliked = mContext.mSharedPreferences.getPreferences(RightKey, 1);

        mlyStatusView.setOnClickListener(this);
        menuCharts.setOnClickListener(this);

        // Filling the charts waits for layout, because child widths are needed to size the arcs.
        goDrawandListen();
    }

    public void goDrawandListen(){

        final LinearLayout linearLayout = (LinearLayout)mRootView.findViewById(R.id.lin_container);

        // The listener stays registered across layout passes until it removes itself before the
        // sizing code.
        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Set once the container has been narrowed, so a later pass falls through to sizing
            // even if it still reports a width above 900.
            private boolean bNarrowed;

            @Override
            public void onGlobalLayout() {
                isProtratTablet = false;

                int iParentWidth = linearLayout.getWidth();
                int iParentheight = linearLayout.getHeight();

                // A zero or tiny width means the view is not measured yet; returning keeps the
                // listener for a later pass.
                if (iParentWidth == 0 || iParentWidth < 20) {
                    return ;
                }

                // On a wide tablet the container is first shrunk and centred; e.g. a width of 1200
                // becomes 720. The return leaves the listener in place, so the next pass sizes the
                // charts from the new width.
                if (mContext.bIsTablet && iParentWidth > 900 && !bNarrowed)
                {
                    bNarrowed = true;

                    double iLeftChartWidth = iParentWidth *0.6 ;

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)iLeftChartWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    linearLayout.setGravity(Gravity.CENTER);
                    linearLayout.setLayoutParams(layoutParams);

                    return ;

                }


                // Removed before any setLayoutParams call, since those start a new layout pass
                // that would otherwise run this code again.
                linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The container needs at least two children: child 0 gives the small-chart size,
                // child 1 the cloud-arc size.
                int leftChartWidth = linearLayout.getChildAt(0).getWidth();
                int rightChartWidth = linearLayout.getChildAt(1).getWidth();

                // Below 500 px the cloud arc takes 80% of child 1's width, otherwise 90%; e.g. a
                // 300 px child gives 240 or 270. Both small arcs are square at child 0's width and
                // share one params object.
                if (iParentWidth <500)
                {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(leftChartWidth, leftChartWidth);
                    RelativeLayout.LayoutParams layoutParamsRightCHart = new RelativeLayout.LayoutParams((int) (rightChartWidth *0.8), (int) (rightChartWidth *0.8));
                    layoutParamsRightCHart.addRule(RelativeLayout.CENTER_IN_PARENT);

                    mArcProgressCloudLeft.setLayoutParams(layoutParams);
                    mArcProgressCloudRight.setLayoutParams(layoutParams);
                    mArcProgressCloud.setLayoutParams(layoutParamsRightCHart);

                    setCLoudValue();
                }
                else
                {

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(leftChartWidth, leftChartWidth);
                    RelativeLayout.LayoutParams layoutParamsRightCHart = new RelativeLayout.LayoutParams((int) (rightChartWidth *0.9), (int) (rightChartWidth *0.9));
                    layoutParamsRightCHart.addRule(RelativeLayout.CENTER_IN_PARENT);

                    mArcProgressCloudLeft.setLayoutParams(layoutParams);
                    mArcProgressCloudRight.setLayoutParams(layoutParams);
                    mArcProgressCloud.setLayoutParams(layoutParamsRightCHart);

                    setCLoudValue();

                }

            }
        });
    }

    /**
     * Runs after the arcs are sized and can be called again to refresh from stored values. Showing
     * the status layout is wrapped so that a failure there still lets the numbers be filled.
     */
    public void setCLoudValue() {

        // Set here directly because showStatusLayout does not pass menuCharts to UiUtil.showView.
        menuCharts.setVisibility(View.VISIBLE);
        String cloudCapacity;

        try {
            showStatusLayout();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        double usedSpace = SharedPrefUtil.getUsedSpace(mContext);
        double totalStorage = SharedPrefUtil.getTotalStorage(mContext);
        // A total of 0 is shown as unlimited: a full arc with white text, the filler view, and the
        // used size over the unlimited title.
        if (totalStorage == 0) {
            mArcProgressCloud.setProgress(100);
            mArcProgressCloud.setTextColor(Color.parseColor("#ffffff"));
            mRootView.findViewById(R.id.fhs_UnlimitedTextFiller).setVisibility(View.VISIBLE);
            cloudCapacity = GSUtilities.formatSize(usedSpace, true) + "/ " + mContext.getString(R.string.unlimited_title);
            mTvCloudCapacity.setText(cloudCapacity);
        } else {
            // The integer cast truncates the percentage: 2.5 GB of 10 GB gives 25, and 1 GB of 3
            // GB gives 33.
            mArcProgressCloud.setProgress((int) ((usedSpace * 100) / totalStorage));
            cloudCapacity = GSUtilities.formatSize(usedSpace, true)+ " / " + GSUtilities.formatSize(totalStorage, true);
            mTvCloudCapacity.setText(cloudCapacity);
        }

        // Redraws both small charts from the current field values, which dialog clicks may already
        // have changed.
        getSubChart(leftCliked, rightCliked);
    }


    /**
     * Each argument is a category index. The first fills the left arc and labels, and every later
     * one fills the right arc, so with more than two arguments the last valid one ends up on the
     * right. Indices outside 0 to 6 are skipped, leaving that chart as it was.
     */
    public void getSubChart(int... prefs) {

        Enumeration.FolderType folderType;
        String sKeyWord = "" ;

        float iLoopCount = prefs.length;

        for (int i = 0; i < iLoopCount; i++) {

            switch (prefs[i]) {
                case 0:
                    folderType = Enumeration.FolderType.Photos;
                    sKeyWord = "PhotosSize";
                    break;
                case 1:
                    folderType = Enumeration.FolderType.Video;
                    sKeyWord = "VideosSize";
                    break;
                case 2:
                    folderType = Enumeration.FolderType.Music;
                    sKeyWord = "MusicSize";
                    break;
                case 3:
                    folderType = Enumeration.FolderType.Documents;
                    sKeyWord = "FilesSize";
                    break;
                case 4:
                    folderType = Enumeration.FolderType.SMS;
                    sKeyWord = "MessagesSize";
                    break;
                case 5:
                    folderType = Enumeration.FolderType.Contacts;
                    sKeyWord = "ContactsSize";
                    break;
                case 6:
                    folderType = Enumeration.FolderType.CallLog;
                    sKeyWord = "CallLogSize";
                    break;
                default:
                    folderType = null;
            }


            if (folderType != null) {
                // The share is measured against used space, not total storage: 2 GB of photos with
                // 8 GB used gives 25 even on a 100 GB plan.
                float sumFreeSpace = (float) SharedPrefUtil.getUsedSpace(mContext);

                // Raw byte count for the category, read from the stored size map under the keyword
                // chosen above.
                float fSize = getCategorySize(sKeyWord);

                float iprogress = (fSize * 100) / sumFreeSpace ;

                String sUnits[] = {"BYTE", "KB", "MB", "GB", "TB","PB"};
                int Units = 0;

                // Scales down by 1024 per unit step. For example, 3,145,728 bytes becomes 3072 KB
                // and then 3 MB, leaving Units at 2 and the label "MB".
                while( fSize >= 1024 && Units < sUnits.length){
                    Units++;
                    fSize /= 1024;
                }

                // The cast truncates toward zero, so a share of 0.7 already becomes 0. The
                // adjustment below checks the untruncated share for that case.
                int myAra = (int)iprogress;

                // a non-zero share below one percent is still shown as one
                if (myAra < 1 && (myAra != 0 || iprogress > 0))
                    myAra = 1;

                // Position in the argument list, not the category, decides which chart is filled.
                if (i == 0) {

                    mArcProgressCloudLeft.setProgress(myAra);
                    TextView txtValue = (TextView) mRootView.findViewById(R.id.left_chart_value);
                    TextView txtTitle = (TextView) mRootView.findViewById(R.id.left_chart_name);
                    txtValue.setText(GSUtilities.formatSizeNumber(fSize) + " " + sUnits[Units]);
                    // CallLog gets an empty title from this lookup and the "other" color from the
                    // next one.
                    txtTitle.setText(getCategoryNameByFolderType(folderType));
                    mArcProgressCloudLeft.setFinishedStrokeColor(getCategoryProgressColorByFolderType(folderType));
                } else {
                    mArcProgressCloudRight.setProgress(myAra);
                    TextView txtValue = (TextView) mRootView.findViewById(R.id.right_chart_value);
                    TextView txtTitle = (TextView) mRootView.findViewById(R.id.right_chart_name);
                    txtValue.setText(GSUtilities.formatSizeNumber(fSize) + " " + sUnits[Units]);
                    txtTitle.setText(getCategoryNameByFolderType(folderType));
                    mArcProgressCloudRight.setFinishedStrokeColor(getCategoryProgressColorByFolderType(folderType));
                }
            }
        }
    }

    /**
     * Returns an empty string for CallLog or any type without its own case.
     */
    private String getCategoryNameByFolderType(Enumeration.FolderType folderType) {
        String categoryName = "";
        switch (folderType) {
            case Photos:
                categoryName = mContext.getString(R.string.setting_Photo);
                break;
            case Video:
                categoryName = mContext.getString(R.string.setting_Movie);
                break;
            case Music:
                categoryName = mContext.getString(R.string.setting_Music);
                break;
            case Documents:
                categoryName = mContext.getString(R.string.setting_Doc);
                break;
            case SMS:
                categoryName = mContext.getString(R.string.setting_SMS);
                break;
            case Contacts:
                categoryName = mContext.getString(R.string.setting_AddressBook);
                break;
            default:
                break;
        }
        return categoryName;
    }

    /**
     * Returns the resolved color value itself, used as the arc's finished stroke. CallLog and any
     * type without its own case fall back to category_Other.
     */
    private int getCategoryProgressColorByFolderType(Enumeration.FolderType folderType) {
        int resourceId = 0;
        switch (folderType) {
            case Photos:
                resourceId = mContext.getResources().getColor(R.color.category_Photos);
                break;
            case Video:
                resourceId = mContext.getResources().getColor(R.color.category_Videos);
                break;
            case Music:
                resourceId = mContext.getResources().getColor(R.color.category_Music);
                break;
            case Documents:
                resourceId = mContext.getResources().getColor(R.color.category_Documents);
                break;
            case SMS:
                resourceId = mContext.getResources().getColor(R.color.category_Messages);
                break;
            case Contacts:
                resourceId = mContext.getResources().getColor(R.color.category_Contacts);
                break;
            default:
                resourceId = mContext.getResources().getColor(R.color.category_Other);
                break;
        }
        return resourceId;
    }

    /**
     * Reads the whole size map on every call. An empty map yields 0; otherwise a non-empty map
     * must hold the key with a numeric string for Float.parseFloat.
     */
    private float getCategorySize(String key) {
        HashMap<String, String> stringStringHashMap = mContext.mDataStorage.openDBConnection().ReadCategoriesSizesHash();
        return (stringStringHashMap.size() == 0) ? 0: (Float.parseFloat(stringStringHashMap.get(key)));
    }

    private float setCountFiles(Enumeration.FolderType folderType) {
        return ((Integer) ListUtil.getIntegerValue(mContext.mDataStorage.openDBConnection().oDBHandler.getUploadedFilesCount(), folderType.ordinal()));
    }

    /**
     * The first call builds the adapter from the list and then passes the folder type to it.
     */
    public void setUploadingData(List<DataUploading> dataUploadingList, Enumeration.FolderType folderType) {
        showDataUploadingLayout();
        mDataUploadingList = dataUploadingList;
        if (mAdapterStatusDataUploading == null) {
            createUploadingDataAdapter();
            mAdapterStatusDataUploading.setFolderTypeSelected(folderType);
        } else {
            // Later calls reuse the adapter and refresh it in place; only here is
            // notifyDataSetChanged needed, since a fresh setAdapter binds the items itself.
            mAdapterStatusDataUploading.setDataUploadingList(mDataUploadingList);
            mAdapterStatusDataUploading.setFolderTypeSelected(folderType);
            mAdapterStatusDataUploading.notifyDataSetChanged();
        }
    }

    /**
     * Fixed size tells RecyclerView that changes to the adapter's content do not change the list's
     * own size.
     */
    private void createUploadingDataAdapter() {
        mAdapterStatusDataUploading = new AdapterStatusDataUploading(mContext);
        mAdapterStatusDataUploading.setDataUploadingList(mDataUploadingList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRvDataUploading.setHasFixedSize(true);
        mRvDataUploading.setLayoutManager(linearLayoutManager);
        mRvDataUploading.setAdapter(mAdapterStatusDataUploading);
    }

    private void showStatusLayout() {
        UiUtil.showView(mlyStatusView, mRvDataUploading);
    }

    public void showDataUploadingLayout() {
        UiUtil.showView(mRvDataUploading, mlyStatusView, menuCharts);
    }

    /**
     * Clicks from any other view id are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_status:
                StatisticsActivity.start(mContext);
                break;
            case R.id.menu_charts:
                showDialogChooser();
                break;
        }
    }

    private Dialog dialog;

    /**
     * Builds a new dialog on each open. The menu layout has one column per chart, each with two
     * rows. Row 0 items get indices 0 to 2 and row 1 items get 3 to 5, matching getSubChart's
     * numbering; e.g. row 1, item 2 becomes 5, which is Contacts.
     */
    private void showDialogChooser() {

         dialog = new Dialog(mContext);
         // Rereads the saved choices, so picks clicked in a dialog that was closed without OK are
         // replaced before this one marks anything.
         leftCliked = mContext.mSharedPreferences.getPreferences(LeftKey, 0);
         rightCliked = mContext.mSharedPreferences.getPreferences(RightKey, 1);

        View contentView = mContext.inflater.inflate(R.layout.menu_chart_view, null);
        dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout linLeftChart = (LinearLayout) contentView.findViewById(R.id.lin_left_chart);
        LinearLayout linRightChart = (LinearLayout) contentView.findViewById(R.id.lin_right_chart);


        // Left-column items report chart 0.
        for(int i = 0 ; i < 2 ; i++){
            LinearLayout linearLayout = (LinearLayout)linLeftChart.getChildAt(i);
            for(int j = 0 ; j < linearLayout.getChildCount() ; j++)
            {
                int indexc;
                if (i == 1)
                    indexc = j + 3;
                else
                    indexc = j;
                setViewListener((LinearLayout) linearLayout.getChildAt(j), 0, indexc , linLeftChart, linRightChart);
            }
        }

        // Right-column items report chart 1.
        for(int i = 0 ; i < 2 ; i++){
            LinearLayout linearLayout = (LinearLayout)linRightChart.getChildAt(i);
            for(int j = 0 ; j < linearLayout.getChildCount() ; j++)
            {
                int indexc;
                if (i == 1)
                    indexc = j + 3;
                else
                    indexc = j;
                setViewListener((LinearLayout) linearLayout.getChildAt(j), 1, indexc , linLeftChart, linRightChart);
            }
        }

        dialog.setContentView(contentView);

        dialog.positiveAction(mContext.getString(R.string.general_OK));
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Persists both picks and redraws only the small charts; the cloud arc is
                // untouched.
                mContext.mSharedPreferences.setPreferences(LeftKey, leftCliked);
                mContext.mSharedPreferences.setPreferences(RightKey, rightCliked);
                getSubChart(leftCliked, rightCliked);
                dialog.dismiss();
            }
        });

        dialog.show();
        // Marks the saved picks after show. The left call greys its match in the right column
        // first, and the right call then skips that grey item, so both marks survive.
        handleChartsDialog(0, leftCliked ,linLeftChart, linRightChart);
        handleChartsDialog(1, rightCliked ,linLeftChart, linRightChart);
    }

    /**
     * chartNum 0 is the left chart and 1 the right; clickerIndex is the 0 to 5 category index
     * rebuilt from row and position.
     */
    private void setViewListener(LinearLayout linearLayout , final int chartNum , final int clickerIndex , final LinearLayout linLeft , final LinearLayout linRight){
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                handleChartsDialog(chartNum , clickerIndex , linLeft , linRight);

            }
        });
    }

    private void clearOtherFocus(LinearLayout linLeft , final LinearLayout linRight , int iClicked , int mainclick , boolean b ,  LinearLayout linRightChart){

        for(int i = 0 ; i < linRight.getChildCount() ; i++){

            if (i == iClicked){
                continue;
            }

            LinearLayout linearLayout = (LinearLayout)linRight.getChildAt(i);
            ((ImageView)linearLayout.getChildAt(0)).setColorFilter(mContext.getResources().getColor(R.color.textview_hint));

            TextView textView = (TextView)linearLayout.getChildAt(1);
            textView.setTextColor(mContext.getResources().getColor(R.color.textview_hint));
            linearLayout.setBackgroundColor(Color.WHITE);
            ((ImageView)linearLayout.getChildAt(0)).setImageResource(getImageNormal(mainclick, i));
        }


        if(b){
            grayOtherChart(linRightChart, mainclick, iClicked, linLeft);
        }

        if(b){
            if(mainclick == 0)
                clearOtherFocus(linLeft , (LinearLayout)linLeft.getChildAt(1) , 20 , 1, false,null);
            else
                clearOtherFocus(linLeft , (LinearLayout)linLeft.getChildAt(0) , 20 , 0, false,null);
        }
    }

    private void grayOtherChart(LinearLayout linearLayout_chart, int column, int i , LinearLayout linLeft) {
        LinearLayout linearLayout = (LinearLayout) linearLayout_chart.getChildAt(column);
        LinearLayout linItem = (LinearLayout) linearLayout.getChildAt(i);

        ImageView imageView = (ImageView) linItem.getChildAt(0);
        TextView textView = (TextView) linItem.getChildAt(1);

        int mColor = mContext.getResources().getColor(R.color.border_unselected_color);

        linItem.setBackgroundColor(mContext.getResources().getColor(R.color.gray_dialog_charts));
        imageView.setColorFilter(mColor);
        textView.setTextColor(mColor);
        linItem.setOnClickListener(null);
        clearListenertoDefault(linearLayout_chart,column,i,  linLeft);
    }

    private void clearListenertoDefault(LinearLayout linearLayout_chart, int column, int i , LinearLayout linLeft) {

        for(int k = 0 ; k < 2 ; k++){
            LinearLayout linearLayout = (LinearLayout)linearLayout_chart.getChildAt(k);
            for(int j = 0 ; j < linearLayout.getChildCount() ; j++)
            {

            }
        }

    }

    /**
     * Records the pick for one chart, then finds the item at the same row and position in both
     * columns. For example, a left pick of 4 lands on row 1, position 1: that item is highlighted
     * on the left and the matching right item is greyed, so the two charts are not offered the
     * same category.
     */
    private void handleChartsDialog(int mainCLick , int internalClick , LinearLayout linLeft , LinearLayout linRight){

        LinearLayout linGreen , linGray;
        int index = 0 , linIndex = 0;

        // The field changes at once; only OK saves it to preferences.
        if(mainCLick == 0){

            leftCliked = internalClick;

            if(internalClick >= 3 ){
                index = internalClick - 3;
                linGreen = (LinearLayout) ((LinearLayout) linLeft.getChildAt(1)).getChildAt(index);
                linGray = (LinearLayout) ((LinearLayout) linRight.getChildAt(1)).getChildAt(index);
                linIndex = 1;
            }else{
                linGreen = (LinearLayout) ((LinearLayout) linLeft.getChildAt(0)).getChildAt(internalClick);
                linGray = (LinearLayout) ((LinearLayout) linRight.getChildAt(0)).getChildAt(internalClick);
                index = internalClick;
            }


        }else{

            rightCliked = internalClick;

            if(internalClick >= 3 ){
                index = internalClick - 3;
                linGreen = (LinearLayout) ((LinearLayout) linRight.getChildAt(1)).getChildAt(index);
                linGray = (LinearLayout) ((LinearLayout) linLeft.getChildAt(1)).getChildAt(index);
                linIndex = 1;
            }else{
                linGreen = (LinearLayout) ((LinearLayout) linRight.getChildAt(0)).getChildAt(internalClick);
                linGray = (LinearLayout) ((LinearLayout) linLeft.getChildAt(0)).getChildAt(internalClick);
                index = internalClick;
            }
        }

        // Tags must be set before the reset below, which reads GREEN and GRAY to decide what to
        // leave alone.
        handleColorViews(linGreen , linGray);

        setOtherViewsToDefault(linGreen , linGray , index , linIndex ,linLeft , linRight);

    }

    /**
     * The green item gets a tick icon on the accent color. The grey item loses its click listener,
     * so that category can't be picked for the other chart until a reset frees it.
     */
    private void handleColorViews(LinearLayout linGreen , LinearLayout linGray){
        ///LAYOUT THAT MUST BE GREEN GOES HERE
        linGreen.setTag("GREEN");
        ImageView imageView = ((ImageView) linGreen.getChildAt(0));
        ((TextView) linGreen.getChildAt(1)).setTextColor(Color.WHITE);

        imageView.setColorFilter(Color.WHITE);
        imageView.setImageResource(R.drawable.ic_done);

        linGreen.setBackgroundColor(GSUtilities.getThemeAccentColor(mContext));


        //LAYOUT THAT MUST BE GRAY GOES HERE

        linGray.setTag("GRAY");
        ImageView imageViewgray = ((ImageView) linGray.getChildAt(0));
        TextView txtView = ((TextView) linGray.getChildAt(1));
        int mColp = mContext.getResources().getColor(R.color.border_unselected_color);
        linGray.setBackgroundColor(mContext.getResources().getColor(R.color.gray_dialog_charts));

        imageViewgray.setColorFilter(mColp);
        txtView.setTextColor(mColp);
        linGray.setOnClickListener(null);
    }

    /**
     * Each item's parent is a row and the row's parent is a column, so both calls receive a whole
     * chart column.
     */
    private void setOtherViewsToDefault(LinearLayout linGreen , LinearLayout linGray , int index , int linIndex , LinearLayout linLeft,LinearLayout linRight ){
        removeOtherGreen((LinearLayout) linGreen.getParent().getParent(),index,linIndex);
        removeOtherGray((LinearLayout) linGray.getParent().getParent(),index,linIndex,linLeft,linRight);
    }

    /**
     * Resets the other chart's column while keeping its own pick. Trace: the left chart holds
     * Photos and the right holds Video, so right Photos is GRAY. When left picks Music, right
     * Music turns GRAY. Here right Photos, no longer GREEN, is reset and gets a listener back,
     * right Video (GREEN) is kept, and right Music is skipped by position.
     */
    private void removeOtherGray(LinearLayout parent, int index, int linIndex,LinearLayout linLeft,LinearLayout linRight) {

        for (int i = 0; i < 2; i++) {
            LinearLayout linearLayout = (LinearLayout) parent.getChildAt(i);
            for (int j = 0; j < linearLayout.getChildCount(); j++) {

                // Skips the item just greyed by handleColorViews.
                if (i == linIndex && index == j)
                    continue;

                LinearLayout linearLayout_One = (LinearLayout) linearLayout.getChildAt(j);

                // A GREEN item here is this column's own selection and stays as it is. Every other
                // item is tagged NO, restored to white with its normal icon, and given a listener
                // again, so a previously greyed category becomes clickable.
                if(linearLayout_One.getTag() != null && linearLayout_One.getTag().equals("GREEN"))
                    continue;
                else
                    linearLayout_One.setTag("NO");

                ImageView imageView = ((ImageView) linearLayout_One.getChildAt(0));
                TextView txtView = (TextView) linearLayout_One.getChildAt(1);
                int color = mContext.getResources().getColor(R.color.textview_hint);
                txtView.setTextColor(color);
                imageView.setColorFilter(color);
                linearLayout_One.setBackgroundColor(Color.WHITE);
                imageView.setImageResource(getImageNormal(i, j));
                // Rebuilds the 0 to 5 index the same way showDialogChooser does.
                int clickerIndex;
                if (i == 1)
                    clickerIndex = j + 3;
                else
                    clickerIndex = j;

                int chartNum;
                // The chart number comes from the column's position in its parent view: position 1
                // gives 0, any other position gives 1. This depends on the order of columns in
                // menu_chart_view.
                if(((LinearLayout)parent.getParent()).indexOfChild(parent) == 1)
                    chartNum = 0;
                else
                    chartNum = 1;

                setViewListener(linearLayout_One,chartNum, clickerIndex, linLeft,linRight);
            }

        }

    }

    /**
     * This works like removeOtherGray but skips "GRAY" items and attaches no listeners. A greyed
     * item from the other chart stays unclickable.
     */
    private void removeOtherGreen(LinearLayout parent, int index, int linIndex) {
        for (int i = 0; i < 2; i++) {
            LinearLayout linearLayout = (LinearLayout) parent.getChildAt(i);
            for (int j = 0; j < linearLayout.getChildCount(); j++) {

                if (i == linIndex && index == j)
                    continue;

                LinearLayout linearLayout_One = (LinearLayout) linearLayout.getChildAt(j);
                // A GRAY item is the category taken by the other chart and stays grey and
                // unclickable. The previous pick of this column, tagged GREEN, is reset like any
                // other item and keeps its listener, since only greying removes listeners.
                if(linearLayout_One.getTag() != null && linearLayout_One.getTag().equals("GRAY"))
                    continue;
                else
                    linearLayout_One.setTag("NO");

                ImageView imageView = ((ImageView) linearLayout_One.getChildAt(0));
                TextView txtView = (TextView) linearLayout_One.getChildAt(1);
                int color = mContext.getResources().getColor(R.color.textview_hint);
                txtView.setTextColor(color);
                imageView.setColorFilter(color);
                linearLayout_One.setBackgroundColor(Color.WHITE);
                imageView.setImageResource(getImageNormal(i, j));
            }

        }
    }

    /**
     * Gives the plain icon for a menu item by row and position, so a reset item loses the tick
     * icon. Row 0 maps to camera, video and music, and any other row maps to docs, messages and
     * contacts. A position beyond 2 returns 0.
     */
    private int getImageNormal(int i, int j) {
        int iImage = 0;
        switch (i) {
            case 0: {
                switch (j) {
                    case 0:
                        iImage = R.drawable.ic_camera;
                        break;
                    case 1:
                        iImage = R.drawable.ic_video;
                        break;
                    case 2:
                        iImage = R.drawable.ic_music;
                        break;
                }
            }
            break;
            default: {
                switch (j) {
                    case 0:
                        iImage = R.drawable.ic_docs;
                        break;
                    case 1:
                        iImage = R.drawable.ic_msgs;
                        break;
                    case 2:
                        iImage = R.drawable.ic_contacts;
                        break;
                }
            }
            break;
        }
        return iImage;
    }

}
