/*
 * Lists the apps that can handle a share intent in a bottom-sheet grid and launches the one
 * picked, with text chosen for that app. The setters store texts, with the int overloads resolving
 * string resources, and the intent. build asks ShareUtil for the sorted matching apps minus the
 * exclude list and adds one sheet item per entry, using its list index as the item id. show
 * displays the builder that build created, so build must come after setShareIntent and before
 * show. onClick maps the index back to the same list.
 */
package com.obrono.UI.Dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.cocosw.bottomsheet.BottomSheet;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ShareUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareMaterialDialog implements DialogInterface.OnClickListener {

    /**
     * Plain-text MIME type, also the only key that setShareIntent(String) recognises.
     */
    public static final String SHARE_SEND_TEXT = "text/plain";
    private Context mContext;
    private BottomSheet.Builder mBuilder;
    private List<String> mExcludeList= new ArrayList<String>();
    private String mResDefaultText;
    private String mResMailSubject;
    private String mResMailText;
    private String mResTwitterText;
    private String mResTextPrivate;
    private Intent mShareIntent;
    private List<ResolveInfo> mResolveInfoList;
    private FragmentActivity mActivity;

    public ShareMaterialDialog(FragmentActivity fragmentActivity) {
        this.mActivity = fragmentActivity;
        this.mContext = fragmentActivity;
    }

    public static ShareMaterialDialog newInstance(FragmentActivity fragmentActivity) {
        return new ShareMaterialDialog(fragmentActivity);
    }

    public ShareMaterialDialog setResDefaultText(int idRes) {
        setResDefaultText(mContext.getString(idRes));
        return this;
    }

    public ShareMaterialDialog setResDefaultText(String defaultText) {
        this.mResDefaultText = defaultText;
        return this;
    }

    public ShareMaterialDialog setResMailSubject(int idRes) {
        setResMailSubject(mContext.getString(idRes));
        return this;
    }

    public ShareMaterialDialog setResMailSubject(String subject) {
        this.mResMailSubject = subject;
        return this;
    }

    public ShareMaterialDialog setResMailText(int idRes) {
        setResMailText(mContext.getString(idRes));
        return this;
    }

    public ShareMaterialDialog setResMailText(String mailText) {
        this.mResMailText = mailText;
        return this;
    }

    public ShareMaterialDialog setResTwitterText(int idRes) {
        setResTwitterText(mContext.getString(idRes));
        return this;
    }

    public ShareMaterialDialog setResTwitterText(String twitterText) {
        this.mResTwitterText = twitterText;
        return this;
    }

    public ShareMaterialDialog setResTextPrivate(int idRes) {
        setResTextPrivate(mContext.getString(idRes));
        return this;
    }

    public ShareMaterialDialog setResTextPrivate(String resTextPrivate) {
        this.mResTextPrivate = resTextPrivate;
        return this;
    }

    public ShareMaterialDialog setExcludeList(List<String> excludeList){
        this.mExcludeList=excludeList;
        return this;
    }

    public ShareMaterialDialog setShareIntent(String intentText){
        // Any string other than SHARE_SEND_TEXT leaves the share intent null.
        Intent intent=null;
        switch (intentText) {
            case SHARE_SEND_TEXT:
                intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
                break;
        }
        this.mShareIntent = intent;
        return this;
    }

    public ShareMaterialDialog setShareIntent(Intent intent){
        this.mShareIntent = intent;
        return this;
    }

    public ShareMaterialDialog build() {
        mBuilder=new BottomSheet.Builder(mActivity)
                .grid().title(mContext.getString(R.string.dialog_share_title_share_to))
                .limit(R.integer.bs_initial_grid_row);
        PackageManager pm = mContext.getPackageManager();
        mResolveInfoList = ShareUtil.getResolveInfoItemsSorted(mActivity, mShareIntent, mExcludeList);

        for (int i = 0; i < mResolveInfoList.size(); i++) {
            ResolveInfo app = mResolveInfoList.get(i);
            // The item id is the list position, so the which passed to onClick indexes
            // mResolveInfoList directly.
            mBuilder.sheet(i, app.loadIcon(pm), app.loadLabel(pm));
        }

        mBuilder.listener(this);
        return this;
    }

    public void show(){
        mBuilder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final ActivityInfo activity = mResolveInfoList.get(which).activityInfo;
        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
        // Cloning keeps the stored template free of the component and extras set for one pick, so
        // later picks start clean.
        Intent intent = (Intent) mShareIntent.clone();
        // setFlags replaces any flags the template carried with NEW_TASK and RESET_TASK_IF_NEEDED.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setComponent(name);
        // The branches are tested in order, so a class name containing "mail" always gets the
        // subject and mail text, even if it also contains "twitter". Names containing "whatsapp"
        // get mResTextPrivate even when it is empty. "ConversationComposer" needs it to be
        // non-empty, otherwise it falls through to the default text.
        if (activity.name.contains("mail")) {
            intent.putExtra(Intent.EXTRA_SUBJECT, mResMailSubject);
            intent.putExtra(Intent.EXTRA_TEXT, mResMailText);
        } else if ((!GSUtilities.isNullOrEmpty(mResTextPrivate)
                && activity.name.contains("ConversationComposer")) || activity.name.contains("whatsapp")) {
            intent.putExtra(Intent.EXTRA_TEXT, mResTextPrivate);
        }  else if (!GSUtilities.isNullOrEmpty(mResTwitterText) && activity.name.contains("twitter")) {
                intent.putExtra(Intent.EXTRA_TEXT, mResTwitterText);
        }else {
            intent.putExtra(Intent.EXTRA_TEXT, mResDefaultText);
        }
        mActivity.startActivity(intent);
    }
}
