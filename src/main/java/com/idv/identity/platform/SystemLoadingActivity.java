package com.idv.identity.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.identity.handler.UiMessageHandler;

import com.idv.identity.platform.model.NfcConfigRes;

import navigation.NavigationUtils;
import state.AppState;

/**
 * The launcher: takes the flow from the Intent extras and routes to its first screen (1002).
 */
public class SystemLoadingActivity extends Activity {
    public long startTime;
    public Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        Intent intent = getIntent();
        AppState.INSTANCE.productCode = intent.getStringExtra("productCode");
        AppState.INSTANCE.docType = intent.getStringExtra("docType");
        AppState.INSTANCE.switchType = intent.getStringExtra("switchType");
        handler = new Handler(Looper.getMainLooper(), new UiMessageHandler(this, 7));
        handler.sendEmptyMessage(1002);
    }

    public void exitWithCode(String code) {
        AppState.INSTANCE.reportResult(code);
        finish();
    }

    public void handleInitError(String code) {
        handler.obtainMessage(1001, code).sendToTarget();
    }

    public boolean startNfcFlow(NfcConfigRes config) {
        NavigationUtils.startNfcReader(this);
        return true;
    }
}
