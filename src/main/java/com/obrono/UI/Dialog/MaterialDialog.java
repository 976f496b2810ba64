/*
 * Collects dialog settings through chained setters, then build() passes them to the inherited
 * dialog builder and wraps that builder in a DialogFragment, and show() adds the fragment to the
 * activity's support FragmentManager. Calls must go setters, then build(), then show(); calling
 * show() without build() only logs a warning. If the fragment transaction throws, a plain platform
 * AlertDialog is shown instead, using the same title, message and button texts. Button clicks
 * arrive through the onPositive/NegativeActionClicked overrides, which may toast a message and
 * then forward to the MaterialDialogCallBack. Static helpers assemble the app-not-found, progress
 * and info dialogs.
 */
package com.obrono.UI.Dialog;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aos.aosboxpro.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.TextView;

public class MaterialDialog extends com.obrono.UI.CustomView.CustomSimpleDialog.Builder {
	/**
	 * String resource ids for button labels, meant for setPositiveAction(int) and
	 * setNegativeAction(int), which resolve them through the context.
	 */
	public static final int BUTTON_RETRY = R.string.general_Retry;
	public static final int BUTTON_SEND = R.string.General_Send;
	public static final int BUTTON_SKIP = R.string.general_Skip;
	public static final int BUTTON_OK = R.string.general_OK;
	public static final int BUTTON_CANCEL = R.string.general_Cancel;
	public static final int BUTTON_YES = R.string.general_yes;
	public static final int BUTTON_NO = R.string.general_no;
	public static final int BUTTON_SAVE = R.string.general_save;
	public static final int BUTTON_HELP = R.string.help_title;
	public static final int BUTTON_SUBMIT = R.string.Submit;


	// Init value
	protected Context mContext;
	/**
	 * Sentinel for mCustomViewId; build() calls contentView only when a real layout id has
	 * replaced it.
	 */
	private static final int LAYOUT_NOT_SET = -1;
	private int mStyle = R.style.SimpleDialogLight;
	/**
	 * Zero means no icon; onBuildDone sets the left-icon feature only for a non-zero id.
	 */
	private int mIcon = 0;
	private int mCustomViewId = LAYOUT_NOT_SET;
	protected String mMessage;
	private String mTitle;
	private String mPositiveAction;
	private String mNegativeAction;
	private String mPositiveMessageDisplay;
	private String mNegativeMessageDisplay;
	/**
	 * When false, onBuildDone sizes that dimension WRAP_CONTENT; when true, MATCH_PARENT.
	 */
	private boolean mFillWidth;
	private boolean mFillHeight;
	/**
	 * Applied in three places: the built dialog, the DialogFragment and the fallback AlertDialog.
	 */
	private boolean isCancelable = true;
	private boolean isCanceledOnTouchOutside = true;

	// Callback
	private MaterialDialogCallBack mMaterialDialogCallBack;
	/**
	 * Set only together with a custom view; invoked at the end of onBuildDone, after size and icon
	 * are applied, so it can reach views inside the inflated layout.
	 */
	private MaterialDialogBuildDone mMaterialDialogBuildDone;

	public static interface MaterialDialogCallBack {
		public void onPositiveActionClicked();

		public void onNegativeActionClicked();
	}

	public static interface MaterialDialogBuildDone {
		public void onMaterialDialogBuildDone(Dialog dialog);
	}

	/**
	 * No-op implementation so callers can override just one action; it is an inner class, so
	 * creating one needs an enclosing MaterialDialog instance.
	 */
	public class SimpleMaterialDialogCallBack implements MaterialDialogCallBack {
		@Override
		public void onPositiveActionClicked() {
		}

		@Override
		public void onNegativeActionClicked() {
		}
	}

	// Activity
	protected FragmentActivity mActivity;
	private DialogFragment mFragment;

	public static MaterialDialog newInstance(FragmentActivity context) {
		return new MaterialDialog(context);
	}

	public static MaterialDialog newInstance(Context context) {
		// The cast throws ClassCastException when the context is not a FragmentActivity; the
		// fragment-based show() depends on having one.
		return new MaterialDialog((FragmentActivity) context);
	}

	public MaterialDialog(FragmentActivity context) {
		this.mActivity = context;
		this.mContext = context;
	}

	public MaterialDialog(Context context) {
		this((FragmentActivity) context);
	}

	public MaterialDialog setStyle(int style) {
		mStyle = style;
		return this;
	}

	public MaterialDialog setTitle(int resId) {
		return setTitle(mContext.getString(resId));
	}

	public MaterialDialog setTitle(String title) {
		mTitle = title;
		return this;
	}

	public MaterialDialog setIcon(int mIcon) {
		this.mIcon = mIcon;
		return this;
	}

	public MaterialDialog setCustomView(int resId) {
		return setCustomView(resId, null);
	}

	public MaterialDialog setCustomView(int resId, MaterialDialogBuildDone buildDoneListener) {
		mCustomViewId = resId;
		mMaterialDialogBuildDone = buildDoneListener;
		return this;
	}

	public MaterialDialog setMessage(int resId) {
		return setMessage(mContext.getString(resId));
	}

	public MaterialDialog setMessage(String message) {
		mMessage = message;
		return this;
	}

	public MaterialDialog setPositiveAction(int resId) {
		// A resource id of 0 means "no button": the label stays unset and build() adds no positive
		// action.
		if (resId == 0) {
			return this;
		}
		return setPositiveAction(mContext.getString(resId));
	}

	public MaterialDialog setPositiveAction(String title) {
		mPositiveAction = title;
		return this;
	}

	public MaterialDialog setNegativeAction(int resId) {
		// Same rule as the positive action: 0 leaves the negative button out.
		if (resId == 0) {
			return this;
		}
		return setNegativeAction(mContext.getString(resId));
	}

	public MaterialDialog setNegativeAction(String title) {
		mNegativeAction = title;
		return this;
	}

	public MaterialDialog setCallBack(MaterialDialogCallBack callBack) {
		mMaterialDialogCallBack = callBack;
		return this;
	}

	/**
	 * Text toasted when the positive button is pressed; an empty or unset value shows no toast.
	 */
	public MaterialDialog setPositiveMessageDisplay(int resId) {
		return setPositiveMessageDisplay(mContext.getString(resId));
	}

	public MaterialDialog setPositiveMessageDisplay(String message) {
		mPositiveMessageDisplay = message;
		return this;
	}

	public MaterialDialog setNegativeMessageDisplay(int resId) {
		return setNegativeMessageDisplay(mContext.getString(resId));
	}

	public MaterialDialog setNegativeMessageDisplay(String message) {
		mNegativeMessageDisplay = message;
		return this;
	}

	public MaterialDialog fillWidth() {
		mFillWidth = true;
		return this;
	}

	public MaterialDialog setfillWidth(boolean fillWidth) {
		mFillWidth = fillWidth;
		return this;
	}

	public MaterialDialog fillHeight() {
		mFillHeight = true;
		return this;
	}

	public MaterialDialog setCancelable(boolean cancelable) {
		isCancelable = cancelable;
		return this;
	}

	public MaterialDialog setCanceledOnTouchOutside(boolean cancelable) {
		isCanceledOnTouchOutside = cancelable;
		return this;
	}

	@Override
	protected void onBuildDone(Dialog dialog) {
		// The parent's handling runs first, then this class applies cancel rules, icon, size and
		// finally the build-done listener.
		super.onBuildDone(dialog);
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

		if (mIcon != 0)
			dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, mIcon);

		dialog.layoutParams(mFillWidth ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT, mFillHeight ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT);
		if (mMaterialDialogBuildDone != null)
			mMaterialDialogBuildDone.onMaterialDialogBuildDone(dialog);
	}

	public View findViewById(int id) {
		// Reads from the inherited mDialog; valid only once the dialog has been built and created.
		return mDialog.findViewById(id);
	}

	public String getString(int id) {
		return mContext.getString(id);
	}
	public String getString(int id, Object ... formatArgs) {
		return mContext.getString(id, formatArgs);
	}

	@Override
	public void onPositiveActionClicked(DialogFragment fragment) {
		// After the parent handles the click, an optional toast is shown, then the caller's
		// callback runs; with no callback set, only the parent behaviour and toast remain.
		super.onPositiveActionClicked(fragment);
		if (!TextUtils.isEmpty(mPositiveMessageDisplay))
			Toast.makeText(mContext, mPositiveMessageDisplay, Toast.LENGTH_SHORT).show();
		if (mMaterialDialogCallBack != null) {
			mMaterialDialogCallBack.onPositiveActionClicked();
		}
	}

	@Override
	public void onNegativeActionClicked(DialogFragment fragment) {
		super.onNegativeActionClicked(fragment);
		if (!TextUtils.isEmpty(mNegativeMessageDisplay))
			Toast.makeText(mContext, mNegativeMessageDisplay, Toast.LENGTH_SHORT).show();
		if (mMaterialDialogCallBack != null) {
			mMaterialDialogCallBack.onNegativeActionClicked();
		}
	}

	/**
	 * Turns the stored fields into builder calls and creates mFragment; only non-empty texts and a
	 * set layout id are passed on, so unset parts are left out of the dialog.
	 */
	public MaterialDialog build() {
		Log.d("DELETE_DIALOG_DEBUG", "===== BUILD START =====");
		Log.d("DELETE_DIALOG_DEBUG", "mActivity: " + (mActivity != null ? mActivity.getClass().getSimpleName() : "null"));
		Log.d("DELETE_DIALOG_DEBUG", "mTitle: " + mTitle);
		Log.d("DELETE_DIALOG_DEBUG", "mMessage: " + mMessage);
		Log.d("DELETE_DIALOG_DEBUG", "mPositiveAction: " + mPositiveAction);
		Log.d("DELETE_DIALOG_DEBUG", "mNegativeAction: " + mNegativeAction);

		try {
			style(mStyle);
			Log.d("DELETE_DIALOG_DEBUG", "Style set");

			if (!TextUtils.isEmpty(mMessage)) {
				message(mMessage);
				Log.d("DELETE_DIALOG_DEBUG", "Message set");
			}

			if (mCustomViewId != LAYOUT_NOT_SET) {
				contentView(mCustomViewId);
				Log.d("DELETE_DIALOG_DEBUG", "Custom view set");
			}

			if (!TextUtils.isEmpty(mTitle)) {
				title(mTitle);
				Log.d("DELETE_DIALOG_DEBUG", "Title set");
			}

			if (!TextUtils.isEmpty(mPositiveAction)) {
				positiveAction(mPositiveAction);
				Log.d("DELETE_DIALOG_DEBUG", "Positive action set");
			}

			if (!TextUtils.isEmpty(mNegativeAction)) {
				negativeAction(mNegativeAction);
				Log.d("DELETE_DIALOG_DEBUG", "Negative action set");
			}

			Log.d("DELETE_DIALOG_DEBUG", "Creating DialogFragment...");
			// The builder itself is handed to the fragment, which is how the click overrides and
			// onBuildDone get invoked for this instance.
			mFragment = DialogFragment.newInstance(this);
			Log.d("DELETE_DIALOG_DEBUG", "DialogFragment created: " + (mFragment != null ? "SUCCESS" : "NULL"));

			if (mFragment != null) {
				// The fragment keeps its own cancelable flag, so it is set here as well as on the
				// dialog in onBuildDone.
				mFragment.setCancelable(isCancelable);
				Log.d("DELETE_DIALOG_DEBUG", "Cancelable set to: " + isCancelable);
			}
		} catch (Exception e) {
			Log.e("DELETE_DIALOG_DEBUG", "EXCEPTION in build(): " + e.getMessage(), e);
			e.printStackTrace();
			// Exceptions are only logged here and then rethrown to the caller unchanged.
			throw e;
		}

		Log.d("DELETE_DIALOG_DEBUG", "===== BUILD END =====");
		return this;
	}

	public MaterialDialog show() {
		return show(null);
	}

	/**
	 * The tag is the fragment tag used in the transaction; the no-argument show() passes null.
	 */
	public MaterialDialog show(String tag) {
		Log.d("DELETE_DIALOG_DEBUG", "===== SHOW START =====");
		Log.d("DELETE_DIALOG_DEBUG", "Tag: " + tag);
		Log.d("DELETE_DIALOG_DEBUG", "Android SDK: " + Build.VERSION.SDK_INT);

		try {
			Log.d("DELETE_DIALOG_DEBUG", "Checking activity state...");
			Log.d("DELETE_DIALOG_DEBUG", "mActivity == null: " + (mActivity == null));

			// No dialog is shown for a missing, finishing or destroyed activity; each case just
			// logs and returns this.
			if (mActivity == null) {
				Log.e("DELETE_DIALOG_DEBUG", "Cannot show dialog: Activity is null");
				return this;
			}

			Log.d("DELETE_DIALOG_DEBUG", "mActivity.isFinishing(): " + mActivity.isFinishing());
			if (mActivity.isFinishing()) {
				Log.e("DELETE_DIALOG_DEBUG", "Cannot show dialog: Activity is finishing");
				return this;
			}
			Log.d("DELETE_DIALOG_DEBUG", "mActivity.isDestroyed(): " + mActivity.isDestroyed());
			if (mActivity.isDestroyed()) {
				Log.e("DELETE_DIALOG_DEBUG", "Cannot show dialog: Activity is destroyed");
				return this;
			}

			Log.d("DELETE_DIALOG_DEBUG", "mFragment: " + (mFragment != null ? "NOT NULL" : "NULL"));
			if (mFragment != null) {
				Log.d("DELETE_DIALOG_DEBUG", "mFragment.isAdded(): " + mFragment.isAdded());
			}

			// Adds the fragment only once: a null fragment (build() not called) or one already
			// added falls to the warning branch.
			if (mFragment != null && !mFragment.isAdded()) {
				Log.d("DELETE_DIALOG_DEBUG", "Getting FragmentManager...");
				FragmentManager fm = mActivity.getSupportFragmentManager();
				Log.d("DELETE_DIALOG_DEBUG", "FragmentManager: " + (fm != null ? "NOT NULL" : "NULL"));

				if (fm != null) {
					Log.d("DELETE_DIALOG_DEBUG", "FragmentManager.isDestroyed(): " + fm.isDestroyed());
				}

				if (fm != null) {
					Log.d("DELETE_DIALOG_DEBUG", "Creating FragmentTransaction...");
					FragmentTransaction transaction = fm.beginTransaction();
					Log.d("DELETE_DIALOG_DEBUG", "FragmentTransaction created: " + (transaction != null ? "SUCCESS" : "NULL"));

					Log.d("DELETE_DIALOG_DEBUG", "Adding fragment with tag: " + tag);
					transaction.add(mFragment, tag);
					Log.d("DELETE_DIALOG_DEBUG", "Fragment added to transaction");

					Log.d("DELETE_DIALOG_DEBUG", "Committing transaction...");
					// commitAllowingStateLoss does not throw when the activity has already saved
					// its state, so a dialog can still be requested late in the lifecycle.
					transaction.commitAllowingStateLoss();
					Log.d("DELETE_DIALOG_DEBUG", "✓✓✓ Dialog fragment transaction committed successfully ✓✓✓");
				}
			} else {
				Log.w("DELETE_DIALOG_DEBUG", "Fragment is " + (mFragment != null ? "already added" : "NULL"));
			}
		} catch (IllegalStateException e) {
			Log.e("DELETE_DIALOG_DEBUG", "!!!!! IllegalStateException when showing dialog: " + e.getMessage(), e);
			e.printStackTrace();
			Log.d("DELETE_DIALOG_DEBUG", "Attempting fallback AlertDialog...");
			showFallbackDialog();
		} catch (Exception e) {
			Log.e("DELETE_DIALOG_DEBUG", "!!!!! Exception when showing dialog: " + e.getMessage(), e);
			e.printStackTrace();
			Log.d("DELETE_DIALOG_DEBUG", "Attempting fallback AlertDialog...");
			showFallbackDialog();
		}

		Log.d("DELETE_DIALOG_DEBUG", "===== SHOW END =====");
		return this;
	}

	/**
	 * Fallback method to show a simple AlertDialog when fragment dialog fails
	 */
	private void showFallbackDialog() {
		try {
			Log.d("DELETE_DIALOG_DEBUG", "===== FALLBACK DIALOG START =====");
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mActivity);

			if (!TextUtils.isEmpty(mTitle)) {
				builder.setTitle(mTitle);
				Log.d("DELETE_DIALOG_DEBUG", "Fallback title set: " + mTitle);
			}

			if (!TextUtils.isEmpty(mMessage)) {
				builder.setMessage(mMessage);
				Log.d("DELETE_DIALOG_DEBUG", "Fallback message set: " + mMessage);
			}

			if (!TextUtils.isEmpty(mPositiveAction)) {
				// The fallback buttons call the callback directly, skipping the
				// onPositive/NegativeActionClicked overrides and their toasts.
				builder.setPositiveButton(mPositiveAction, (dialog, which) -> {
					Log.d("DELETE_DIALOG_DEBUG", "Fallback positive button clicked");
					if (mMaterialDialogCallBack != null) {
						mMaterialDialogCallBack.onPositiveActionClicked();
					}
				});
				Log.d("DELETE_DIALOG_DEBUG", "Fallback positive button set");
			}

			if (!TextUtils.isEmpty(mNegativeAction)) {
				builder.setNegativeButton(mNegativeAction, (dialog, which) -> {
					Log.d("DELETE_DIALOG_DEBUG", "Fallback negative button clicked");
					if (mMaterialDialogCallBack != null) {
						mMaterialDialogCallBack.onNegativeActionClicked();
					}
				});
				Log.d("DELETE_DIALOG_DEBUG", "Fallback negative button set");
			}

			builder.setCancelable(isCancelable);

			android.app.AlertDialog dialog = builder.create();
			dialog.show();
			Log.d("DELETE_DIALOG_DEBUG", "✓✓✓ Fallback AlertDialog shown successfully ✓✓✓");

		} catch (Exception e) {
			Log.e("DELETE_DIALOG_DEBUG", "!!!!! Failed to show fallback dialog: " + e.getMessage(), e);
			e.printStackTrace();
		}
	}

	public boolean isShowing()
	{
		// Returns false before any dialog exists.
		if (mDialog != null)
			return mDialog.isShowing();
		return false;
	}

	/**
	 * Does nothing when build() was never called; exceptions thrown by the fragment's dismiss are
	 * printed and swallowed.
	 */
	public MaterialDialog dismiss() {
		try {
			if (mFragment != null) {
				mFragment.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	public static void showAppNotFoundForBrowser(FragmentActivity context) {
		showAppNotFound(context, R.string.error_BrowserAppError);
	}

	public static void showAppNotFoundForSharing(FragmentActivity context) {
		showAppNotFound(context, R.string.error_SharingAppError);
	}

	public static void showAppNotFound(FragmentActivity context, int appErrorRsd) {
		// The app-specific error string is substituted into the format string of the generic
		// message, for example the browser error for showAppNotFoundForBrowser.
		String message = String.format(context.getString(R.string.error_AppNotFound_Msg), context.getString(appErrorRsd));
		MaterialDialog.newInstance(context).fillWidth().setTitle(R.string.error_AppNotFound_Title).
			setMessage(message).
			setPositiveAction(R.string.general_OK).
			build().show();
	}

	/**
	 * getProgressDialog has already called build(), so this only adds the show() step.
	 */
	public static MaterialDialog showProgressDialog(FragmentActivity context) {
		return getProgressDialog(context).show();
	}

	public static MaterialDialog getProgressDialog(Context context) {
		return getProgressDialog((FragmentActivity) context);
	}

	public static MaterialDialog getProgressDialog(FragmentActivity context) {
		return getProgressDialog(context, R.string.dataSelection_RestartServiceWait);
	}

	/**
	 * Builds a full-width progress dialog that the user cannot cancel, and returns it built but
	 * not shown. resTitle is written into the layout's message view once the dialog is built.
	 */
	public static MaterialDialog getProgressDialog(FragmentActivity context, final int resTitle) {
		MaterialDialog materialDialog = MaterialDialog.newInstance(context).fillWidth().setCancelable(false).setCanceledOnTouchOutside(false);
		materialDialog.setCustomView(R.layout.custom_progress_dialog_layout, new MaterialDialogBuildDone() {
			@Override
			public void onMaterialDialogBuildDone(Dialog dialog) {
				TextView message = (TextView) dialog.findViewById(android.R.id.message);
				// Allows long texts to wrap onto several lines instead of staying on one line.
				message.setSingleLine(false);
				message.setText(resTitle);
			}
		});
		materialDialog.build();
		return materialDialog;
	}

	/**
	 * Shows a simple info dialog with title and message
	 *
	 * @param context Activity context
	 * @param titleResId String resource ID for title
	 * @param messageResId String resource ID for message
	 * @return The created MaterialDialog instance
	 */
	public static MaterialDialog showInfoDialog(FragmentActivity context, int titleResId, int messageResId) {
		// Uses the resource-id setters and a single OK button, then builds and shows in one chain.
		return MaterialDialog.newInstance(context)
				.setTitle(titleResId)
				.setMessage(messageResId)
				.setPositiveAction(R.string.general_OK)
				.build()
				.show();
	}

	/**
	 * Shows a simple info dialog with title and message
	 *
	 * @param context Activity context
	 * @param title Title text
	 * @param message Message text
	 * @return The created MaterialDialog instance
	 */
	public static MaterialDialog showInfoDialog(FragmentActivity context, String title, String message) {
		// Empty title or message strings are left out by build(), so a dialog with only a message
		// is possible.
		return MaterialDialog.newInstance(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveAction(R.string.general_OK)
				.build()
				.show();
	}
}
