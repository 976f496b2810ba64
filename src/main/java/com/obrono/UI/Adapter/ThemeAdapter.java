/*
 * Shows one colored circle per ThemeItem constant in a RecyclerView and reports taps on any theme
 * other than the active one. onBindViewHolder stores each item on its circle view as a tag under
 * the img_theme id. The holder's click handler reads that tag back, compares the item's theme with
 * ThemeUtil.sThemeId and forwards it to the listener given through setOnItemClickListener. The
 * same comparison decides whether the check mark is shown on a row.
 */
package com.obrono.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aos.aosboxpro.R;
import com.obrono.UI.Dialog.ThemeItem;
import com.obrono.Utility.ThemeUtil;
import com.obrono.customview.CircleImageView;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Fixed to every enum constant in declaration order, so adapter position n is the nth
     * constant.
     */
    private ThemeItem[] mItems = ThemeItem.values();
    /**
     * Used as the key for View.setTag(int, Object), which needs a resource id as key, and
     * img_theme is one.
     */
    private int TAGS_ITEM = R.id.img_theme;

    public ThemeAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_theme, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ThemeItem item = mItems[position];
        holder.imgTheme.setTag(TAGS_ITEM, item);

        // getPrimaryColor yields a color resource id, which is resolved here to the actual color
        // value.
        int color = mContext.getResources().getColor(item.getPrimaryColor());
        holder.imgTheme.setColor(color);
        // Both branches are needed because recycled holders may still show the check mark from an
        // earlier binding.
        if (item.getTheme() == ThemeUtil.sThemeId) {
            holder.mImgChecked.setVisibility(View.VISIBLE);
        } else {
            holder.mImgChecked.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.length;
    }

    public interface OnItemClickListener {
        void OnItemClickListener(ThemeItem themeItem);
        void onItemClick(ThemeItem themeItem);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView imgTheme;
        ImageView mImgChecked;

        ViewHolder(View itemView) {
            super(itemView);
            imgTheme = (CircleImageView) itemView.findViewById(R.id.img_theme);
            mImgChecked = (ImageView) itemView.findViewById(R.id.img_theme_checked);
            // Only the circle receives clicks, which is why onClick tests for the img_theme id.
            imgTheme.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.img_theme) {
                ThemeItem themeItem = (ThemeItem) v.getTag(TAGS_ITEM);
                // A tap on the theme that is already active is ignored and the listener is not
                // called.
                if (themeItem.getTheme() == ThemeUtil.sThemeId)
                    return;
                mOnItemClickListener.onItemClick(themeItem);
            }
        }
    }
}
