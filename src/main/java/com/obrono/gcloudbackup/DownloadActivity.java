package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.obrono.GService.DownloadService;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.PermissionsUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Asks where the restore list written by the caller goes (its original places or Downloads) and
 * for the permissions the restore needs, then hands it to DownloadService.
 */
public class DownloadActivity extends BaseActivity implements View.OnClickListener {

	private static final String EXTRA_TO_ORIGINAL = "ToOriginal";
	private static final String EXTRA_PERMISSIONS = "PermissionsMap";

	private String sDeviceId;
	private String sWhere;
	private PermissionsUtil.GPermissions[] mPermissions;

	public static void start(Context context, String sDeviceId, HashMap<PermissionsUtil.GPermissions, Boolean> permissionsMap) {
		start(context, sDeviceId, false, permissionsMap);
	}

	/**
	 * bToOriginal restores to the original places without asking. A null map stands for every
	 * permission a restore of exported data can need.
	 */
	public static void start(Context context, String sDeviceId, boolean bToOriginal, HashMap<PermissionsUtil.GPermissions, Boolean> permissionsMap) {
		Intent intent = new Intent(context, DownloadActivity.class);
		intent.putExtra("DEVICE_ID", sDeviceId);
		intent.putExtra(EXTRA_TO_ORIGINAL, bToOriginal);
		intent.putExtra(EXTRA_PERMISSIONS, permissionsMap);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		setUpToolbar();
		setBackForToolbar();
		setToolbarTitle(R.string.where_download_title);

		sDeviceId = getIntent().getStringExtra("DEVICE_ID");
		// Without a device to restore from (the restore notifications open this screen bare) there is nothing to do.
		if (sDeviceId == null) {
			finish();
			return;
		}
		mPermissions = getNeededPermissions((HashMap<PermissionsUtil.GPermissions, Boolean>) getIntent().getSerializableExtra(EXTRA_PERMISSIONS));

		findViewById(R.id.btn_download_original).setOnClickListener(this);
		findViewById(R.id.btn_download_downloads).setOnClickListener(this);

		if (getIntent().getBooleanExtra(EXTRA_TO_ORIGINAL, false)) {
			findViewById(R.id.ly_download_where).setVisibility(View.GONE);
			vSetWhere("ORIGINAL");
		}
	}

	private PermissionsUtil.GPermissions[] getNeededPermissions(HashMap<PermissionsUtil.GPermissions, Boolean> permissionsMap) {
		if (permissionsMap == null) {
			return new PermissionsUtil.GPermissions[] { PermissionsUtil.GPermissions.STORAGE_PERMISSION,
					PermissionsUtil.GPermissions.CONTACTS_PERMISSION, PermissionsUtil.GPermissions.CALL_LOG_PERMISSION,
					PermissionsUtil.GPermissions.CALENDAR_PERMISSION, PermissionsUtil.GPermissions.GET_ACCOUNTS,
					PermissionsUtil.GPermissions.SMS_PERMISSION };
		}
		ArrayList<PermissionsUtil.GPermissions> alPermissions = new ArrayList<PermissionsUtil.GPermissions>();
		for (PermissionsUtil.GPermissions permission : permissionsMap.keySet()) {
			if (Boolean.TRUE.equals(permissionsMap.get(permission)))
				alPermissions.add(permission);
		}
		return alPermissions.toArray(new PermissionsUtil.GPermissions[alPermissions.size()]);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_download_original:
				vSetWhere("ORIGINAL");
				break;
			case R.id.btn_download_downloads:
				vSetWhere("DOWNLOADS");
				break;
		}
	}

	/**
	 * The restore starts at once when every needed permission is held, otherwise after the
	 * permission answer.
	 */
	private void vSetWhere(String where) {
		sWhere = where;
		if (permissionsUtil.checkListPermissionIfDenied(mPermissions)) {
			permissionsUtil.requestPermissionAfterCheck(mPermissions);
		} else {
			vStartDownloadService();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != PermissionsUtil.RequestCode || sWhere == null)
			return;
		// Without the permissions the restore cannot write its files, so nothing starts.
		if (permissionsUtil.checkListPermissionIfDenied(mPermissions)) {
			showToast(R.string.permissions_denied);
			finish();
		} else {
			vStartDownloadService();
		}
	}

	private void vStartDownloadService() {
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.putExtra("DEVICE_ID", sDeviceId);
		intent.putExtra("WHERE", sWhere);
		// The restore list the caller wrote is used as it is, not rebuilt by date.
		intent.putExtra("RestorationType", Enumeration.RestorationType.NONE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}
		finish();
	}
}
