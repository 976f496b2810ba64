package com.obrono.UI.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aos.aosboxpro.R;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.StatisticsCharts;
import com.obrono.gcloudbackup.BaseActivity;

import java.util.HashMap;

/**
 * Backup statistics: the cloud space each category takes, as a pie chart around the used and
 * total space.
 */
public class StatisticsActivity extends BaseActivity {

    /**
     * Keys of the stored category sizes (bytes) and their names, in the chart's order.
     */
    private static final String[] CATEGORY_SIZE_KEYS = {"PhotosSize", "VideosSize", "MusicSize", "FilesSize", "MessagesSize", "ContactsSize", "CallLogSize"};
    private static final int[] CATEGORY_NAMES = {R.string.setting_Photo, R.string.setting_Movie, R.string.setting_Music, R.string.setting_Doc,
            R.string.setting_SMS, R.string.setting_AddressBook, R.string.setting_CallLog};

    public static void start(Context context) {
        context.startActivity(new Intent(context, StatisticsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        setUpToolbar();
        setBackForToolbar();
        setToolbarTitle(R.string.statistics_title);

        HashMap<String, String> hmCategoriesSizes = mDataStorage.openDBConnection().ReadCategoriesSizesHash();
        float[] values = new float[CATEGORY_SIZE_KEYS.length];
        String[] names = new String[CATEGORY_SIZE_KEYS.length];
        for (int i = 0; i < CATEGORY_SIZE_KEYS.length; i++) {
            String sSize = hmCategoriesSizes.get(CATEGORY_SIZE_KEYS[i]);
            // A category the server did not report counts as empty, and the chart leaves it out.
            values[i] = GSUtilities.isNullOrEmpty(sSize) ? 0 : Float.parseFloat(sSize);
            names[i] = getString(CATEGORY_NAMES[i]);
        }

        double totalStorage = SharedPrefUtil.getTotalStorage(mContext);
        // A total of zero is unlimited space.
        String sTotal = totalStorage == 0 ? getString(R.string.unlimited_title) : GSUtilities.formatSize(totalStorage, true);
        String sUsage = GSUtilities.formatSize(SharedPrefUtil.getUsedSpace(mContext), true) + " / " + sTotal;

        FrameLayout lyChart = (FrameLayout) findViewById(R.id.ly_statistics_chart);
        lyChart.addView(StatisticsCharts.newInstance(mContext)
                        .initDefault()
                        .setCenterText(sUsage)
                        .setValues(values)
                        .setValues(names)
                        .getChartView(),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
