package com.obrono.UI.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aos.aosboxpro.R;
import com.obrono.Adapter.NotificationListAdapter;
import com.obrono.Entity.NotificationCenterItems;
import com.obrono.GService.NotificationFeedService;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.NotificationFeedActivity;
import com.obrono.interfaces.OnRecyclerItemListener;

import java.util.List;

/**
 * The stored notifications, newest first. Opening one marks it read and shows it in full.
 */
public class NotificationFeedFragment extends BaseFragment implements OnRecyclerItemListener {

    private RecyclerView mRvNotifications;
    private NotificationListAdapter mAdapter;
    private List<NotificationCenterItems> mNotifications;
    private DataBaseHandler oDBHandler;
    // NotificationFeedService tells when its fetch has ended.
    private final BroadcastReceiver mFetchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            vLoadNotifications();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_notification_feed, container, false);

        oDBHandler = new DataBaseHandler(mContext);
        oDBHandler.openDBConnection();

        mRvNotifications = (RecyclerView) findViewById(R.id.rv_notifications);
        mRvNotifications.setLayoutManager(new LinearLayoutManager(mContext));
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        vLoadNotifications();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mFetchReceiver, new IntentFilter(NotificationFeedService.TAG));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mFetchReceiver);
        super.onPause();
    }

    private void vLoadNotifications() {
        mNotifications = oDBHandler.selectNotification();
        // The adapter reverses the list in place, so positions index mNotifications newest first.
        mAdapter = new NotificationListAdapter(mNotifications, mContext, this);
        mRvNotifications.setAdapter(mAdapter);
        findViewById(R.id.tv_no_notifications).setVisibility(mNotifications.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClicked(View view) {
        int position = mRvNotifications.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION)
            return;
        NotificationCenterItems item = mNotifications.get(position);
        item.setReadState("1");
        oDBHandler.updateNotification(item);
        mAdapter.notifyItemChanged(position);

        // FullNotificationFrag needs a non-null image URL and action; "" means none.
        String sImageUrl = "1".equals(item.getHasImage()) ? item.getImgUrl() : "";
        String sAction = item.getAction() == null ? "" : item.getAction();
        ((NotificationFeedActivity) getActivity()).replaceFragment(
                FullNotificationFrag.newInstance(item.getTitle(), item.getContent(), sImageUrl, sAction, item.getActionData()), true);
    }
}
