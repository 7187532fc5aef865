/*
 * Hosts the React Native export-description screen inside a native activity and sets its title.
 * Unless the launching intent sets "showScan" to false, it also turns the option view into a scan
 * icon that opens the barcode scanner.
 */
package com.valrevio.react;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DrawableUtil;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.react.base.ReactNativeBaseActivity;
import com.valrevio.react.base.ReactScreenConfig;

public class YTReactNativeExportDescriptionActivity extends ReactNativeBaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.explain);
        showScanOption();
    }

    @Override
    protected ReactScreenConfig getScreenConfig() {
        return new ReactScreenConfig("ExportDescriptionScreen", "ExportDescriptionScreen",
                "http://static-test.example/ExportDescriptionScreen.zip", getIntent().getExtras());
    }

    private void showScanOption() {
        // A missing extra defaults to true, so callers must pass false explicitly to hide the scan
        // option.
        boolean showScan = getIntent().getBooleanExtra("showScan", true);

        if (showScan) {
            TextView mScan = (TextView)findViewById(R.id.option);
            mScan.setVisibility(View.VISIBLE);
            // The text is cleared so the option shows only the icon set below.
            mScan.setText("");

            DrawableUtil.setDrawables(mScan, R.drawable.ic_scan, 2);
            // mScan is the only view this activity registers for clicks, so onClick needs no view
            // check.
            mScan.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        FeedbackNavigator.toBarcodeScannerActivity(this);
    }
}
