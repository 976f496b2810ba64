package com.obrono.gcloudbackup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.obrono.UI.Activity.CustomAppCompatActivity;

/**
 * Started by MainActivity on Android 11 and later while the app lacks all-files access. The button
 * opens the system page that grants it; once granted, MainActivity starts again and routes on.
 */
public class GCScopePermissionActivity extends CustomAppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scope_permission);
        findViewById(R.id.btnAllowAccess).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on return from the system page, where the user may have granted access.
        if (Environment.isExternalStorageManager()) {
            startActivity(new Intent(mContext, MainActivity.class));
            finish();
        }
    }
}
