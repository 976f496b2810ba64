/*
 * Binds a list of notification items to RecyclerView rows, each showing an icon, a title and a
 * content line. The constructor reverses the given list in place and keeps it, so the caller's own
 * list is reordered and rows appear in the opposite of its original order. Each bind styles the
 * row by the item's read state. The icon comes either from a type-to-drawable mapping or from a
 * remote image loaded through ImageLoaderUtil. Each row's view has this adapter as its click
 * listener, and clicks are forwarded to the supplied OnRecyclerItemListener.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aos.aosboxpro.R;
import com.obrono.Entity.NotificationCenterItems;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.ImageLoaderUtil;
import com.obrono.interfaces.OnRecyclerItemListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder>  implements View.OnClickListener {
    private static final String TAG ="NotificationCenterAdapter";
    /**
     * Holds the caller's list object itself, which the constructor reverses; row positions index
     * into this reversed order.
     */
    private List<NotificationCenterItems> mList;
    private OnRecyclerItemListener mRecyclerItemListener;
    private Context mContext;
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoader mImageLoader;
    @Override
    public void onClick(View view) {
        mRecyclerItemListener.onItemClicked(view);
    }

    public NotificationListAdapter(List<NotificationCenterItems> list, Context context, OnRecyclerItemListener onRecyclerItemListener) {

        mContext = context;
        UiUtil.getDrawableColor(mContext, R.color.myAccentColor);
        mDisplayImageOptions = ImageLoaderUtil.getDefaultDisplayImageOptions();
        mList= list;
        // Reverses the passed list rather than a copy: items [a, b, c] become [c, b, a], so
        // position 0 binds c.
        Collections.reverse(mList);
        mRecyclerItemListener = onRecyclerItemListener;
        mContext = context;

        mImageLoader = new G9Utility(mContext).getImageLoader();
    }

    @Override
    public NotificationListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
        return new NotificationListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NotificationListAdapter.ViewHolder viewHolder, int position) {
        // A null list skips binding, and a recycled row keeps whatever it showed before.
        if (mList == null) {
            return;
        }
        try{
            NotificationCenterItems item = mList.get(position);

            String postType = item.getType();
            String postTitle = item.getTitle();
            String postContent = item.getContent();
            item.getAction();
            String readState= item.getReadState();
            viewHolder.getNotificationImage().getWidth();
            viewHolder.getNotificationImage().getHeight();
            // Only the exact string "1" counts as having an image; "0" or "true" falls back to the
            // type icon.
            boolean appHasImage = item.getHasImage().equals("1");
            String imgUrl =   item.getImgUrl();
            // Clears a tint that an earlier failed image load may have left on this recycled view.
            viewHolder.getNotificationImage().clearColorFilter();
            if(!appHasImage) {
                viewHolder.getNotificationImage().setImageResource(getTypeImage(postType));
            }
            viewHolder.getPostTitle().setText(postTitle );
            viewHolder.getPostContent().setText(postContent);

            // "0" marks the item as unread: dark text, bold title and a fully opaque icon. Any
            // other value, such as "1", is treated as read: light text, normal title, the type
            // icon forced back in and the icon at half opacity.
            if(readState.equals("0")) {
                viewHolder.getPostTitle().setTextColor(Color.DKGRAY);
                viewHolder.getPostContent().setTextColor(Color.DKGRAY);
                viewHolder.getPostTitle().setTypeface(viewHolder.getPostTitle().getTypeface(), Typeface.BOLD);
                viewHolder.getPostContent().setTypeface(Typeface.create(viewHolder.getPostContent().getTypeface(), Typeface.NORMAL));
                viewHolder.getNotificationImage().setAlpha(1f);
            }else {
                viewHolder.getPostTitle().setTextColor(Color.LTGRAY);
                viewHolder.getPostContent().setTextColor(Color.LTGRAY);
                viewHolder.getPostTitle().setTypeface(Typeface.create(viewHolder.getPostTitle().getTypeface(), Typeface.NORMAL));
                viewHolder.getPostContent().setTypeface(Typeface.create(viewHolder.getPostContent().getTypeface(), Typeface.NORMAL));
                viewHolder.getNotificationImage().setImageResource(getTypeImage(postType));
                viewHolder.getNotificationImage().setAlpha(0.5f);
            }

            // The remote image is requested after the read-state styling, so for a read item the
            // type icon set above shows until the load completes and replaces it.
            if(appHasImage) {
                ImageLoaderUtil.setImage(mContext, viewHolder.getNotificationImage(), imgUrl, mDisplayImageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        viewHolder.getNotificationImage().setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        viewHolder.getNotificationImage().setImageResource(R.drawable.ic_information_notification);
                        viewHolder.getNotificationImage().setColorFilter(Color.parseColor("#006600"));
                    }
                });
            }
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Maps a one-letter type code to an icon; an unknown code such as "X" gets the same
     * information icon as "R", and a null type throws from the switch.
     */
    private int getTypeImage(String type) {
        int typeImage = 0;
        switch (type) {
            case "E":
                typeImage = R.drawable.ic_event_notification;
                break;
            case "R":
                typeImage = R.drawable.ic_information_notification;
                break;
            case "I":
                typeImage = R.drawable.ic_important_notification;
                break;
            case "O":
                typeImage = R.drawable.ic_user_notification;
                break;
            default:
                typeImage = R.drawable.ic_information_notification;
                break;
        }
        return typeImage;
    }

    private int getImageTintColor(String type) {
        int typeColor = Color.parseColor("#006600");
        switch (type) {
            case "E":
                typeColor = Color.parseColor("#006600");
                break;
            case "R":
                typeColor = Color.parseColor("#006600");
                break;
            case "I":
                typeColor = Color.parseColor("#006600");
                break;
            case "O":
                typeColor = Color.parseColor("#006600");
                break;
            default:
                break;
        }
        return typeColor;
    }

    /**
     * Caches the three child views of a row; the field named postType holds the icon ImageView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView postType;
        private final TextView postTitle;
        private final TextView postContent;

        public ViewHolder(View itemView) {
            super(itemView);
            postType =  itemView.findViewById(R.id.iv_notificationItemIcon);
            postTitle =  itemView.findViewById(R.id.postTitle);
            postContent = itemView.findViewById(R.id.postContent);

            // Registered once per created row, so the listener stays in place across rebinds.
            itemView.setOnClickListener(NotificationListAdapter.this);
        }

        public ImageView getNotificationImage(){
            return postType;
        }
        public TextView getPostTitle(){
            return postTitle;
        }
        public TextView getPostContent(){
            return postContent;
        }
    }



}
