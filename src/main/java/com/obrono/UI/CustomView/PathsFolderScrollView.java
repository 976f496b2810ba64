/*
 * Keeps an ordered list of folder names and renders it as a clickable breadcrumb row inside a
 * horizontal scroll container that belongs to the host activity. The caller sets the click
 * callback, calls build() to find the container views and hide the row, and then calls add or
 * removeLatestPath. Each change rebuilds every crumb from the list and scrolls to the right end. A
 * tap reports the crumb's position in the list.
 */
package com.obrono.UI.CustomView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Utility.GSUtilities;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Paths folder view scrolled
 *
 * <br>
 * For rest part check {@link PathsFolderScrollView.OnPathClicked}
 */
public class PathsFolderScrollView {
    private Context mContext;
    /**
     * Callback interface for Activities that use this view
     */
    private OnPathClicked mOnPathClicked;

    private LinearLayout mLyFolders;
    private HorizontalScrollView mLyScrollFolders;
    /**
     * Positions in this list are the indexes passed to onPathClicked; getPathList returns this
     * same list, so changes made through it are only drawn on the next add or removeLatestPath.
     */
    private List<String> mPaths;

    public static PathsFolderScrollView newInstance(Context context) {
        return new PathsFolderScrollView(context);
    }

    public PathsFolderScrollView(Context context) {
        this.mContext = context;
        mPaths = new ArrayList<>();
    }

    public PathsFolderScrollView setOnPathClicked(OnPathClicked pathClicked) {
        this.mOnPathClicked = pathClicked;
        return this;
    }

    public List<String> getPathList() {
        return mPaths;
    }


    public PathsFolderScrollView build() {
        // The context must be a FragmentActivity whose layout contains both ids; otherwise the
        // cast throws, or the scroll view is null and the next line throws.
        FragmentActivity mActivity = (FragmentActivity) mContext;
        mLyFolders = (LinearLayout) mActivity.findViewById(R.id.ly_paths_folders);
        mLyScrollFolders = (HorizontalScrollView) mActivity.findViewById(R.id.ly_scroll_paths_folders);
        // The row stays hidden until the first non-empty path is added.
        mLyScrollFolders.setVisibility(View.GONE);
        return this;
    }

    public PathsFolderScrollView add(String s) {
        // Null or empty names are ignored and trigger no redraw.
        if (TextUtils.isEmpty(s))
            return this;
        // Outside the AOS flavor the stored and displayed label is the capitalized form.
        s = (GSUtilities.isAOSFlavor()) ? s : GSUtilities.capitalizeFirstLetter(s);
        mPaths.add(s);
        draw();
        return this;

    }

    public PathsFolderScrollView removeLatestPath() {
        if (mPaths == null || mPaths.isEmpty())
            return this;
        mPaths.remove(mPaths.size() - 1);
        draw();
        return this;
    }

    private PathsFolderScrollView scroll() {
        // Posted with a 100 ms delay so fullScroll runs after the rebuilt crumbs have had a chance
        // to be laid out.
        mLyScrollFolders.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLyScrollFolders.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100L);

        return this;
    }

    /**
     * Static views inflate and click callbacks handled
     */
    private void draw() {
        // All crumbs are discarded and recreated on every change, so each view id and click index
        // always matches its current list position.
        mLyFolders.removeAllViews();
        if(mPaths == null || mPaths.isEmpty()){
            mLyScrollFolders.setVisibility(View.GONE);
            return;
        }
        mLyScrollFolders.setVisibility(View.VISIBLE);

        TextView textView;
        View pathView;

        for (int i = 0; i < mPaths.size(); i++) {
            pathView = LayoutInflater.from(mContext).inflate(R.layout.adapter_path_folder_hor, null);
            String path = mPaths.get(i);
            // The loop index is copied to a final local for the click listener; with paths A, B,
            // C, tapping B reports 1.
            final int finalI = i;
            pathView.setId(i);
            textView = (TextView) pathView.findViewById(R.id.tv_folder_path);

            textView.setText(path);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is not null-checked, so setOnPathClicked must be called before
                    // any crumb is tapped.
                    mOnPathClicked.onPathClicked(finalI);
                }
            });

            // A crumb whose displayed text exactly equals the Apps_Data string gets no click
            // listener.
            if (textView.getText().toString().equals(mContext.getString(R.string.Apps_Data))) {
                textView.setOnClickListener(null);
            }
            // The last crumb hides its arrow, so arrows appear only between crumbs.
            if (i == mPaths.size() - 1) {
                pathView.findViewById(R.id.img_folder_arrow).setVisibility(View.GONE);
            }
            mLyFolders.addView(pathView);
        }
        scroll();
    }


    /**
     * Callback triggered when path clicked, get back the index of paths timeline
     */
    public interface OnPathClicked {
        void onPathClicked(int i);
    }
}
