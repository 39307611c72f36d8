/*
 * Runs once at launch. The Intent's productCode, docType and switchType go into AppState, then
 * requestInit posts productCode and docType to /init. A good answer fills the upload config,
 * nfcMode, the page list and proPageCount, then message 1002 lets the kind 7 handler route. Any
 * other answer goes to the init failure wrapper with its start time. Missing extras stay null in
 * AppState.
 */
package com.idv.identity.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.identity.handler.UiMessageHandler;
import app.media.reader.DelegatingWrapper;

import com.idv.identity.platform.config.OSSConfig;
import com.idv.identity.platform.model.NfcConfigRes;

import navigation.NavigationUtils;
import state.AppState;
import state.ServerClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The launcher: takes the flow from the Intent extras, asks the server for its config and routes to
 * its first screen (1002).
 */
public class SystemLoadingActivity extends Activity {
    public long startTime;
    public Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        Intent intent = getIntent();
        // The extras are stored before requestInit, which sends productCode and docType.
        AppState.INSTANCE.productCode = intent.getStringExtra("productCode");
        AppState.INSTANCE.docType = intent.getStringExtra("docType");
        AppState.INSTANCE.switchType = intent.getStringExtra("switchType");
        // Created before requestInit, whose callback sends 1002 through it.
        handler = new Handler(Looper.getMainLooper(), new UiMessageHandler(this, 7));
        requestInit();
    }

    // The init request: its answer gives the flow's upload config and pages, then 1002 routes.
    public void requestInit() {
        AppState state = AppState.INSTANCE;
        long requestStart = System.currentTimeMillis();
        ServerClient.post("/init", (answer, code, error) -> {
            if (!"OK".equals(code)) {
                // The message comes from the answer's message field when there is no exception,
                // and from the exception's text otherwise.
                new DelegatingWrapper(this, requestStart, 6).onInitServerError(code, error == null ? answer.optString("message") : error.toString());
                return;
            }
            JSONObject oss = answer.optJSONObject("ossConfig");
            // A fresh OSSConfig replaces any earlier one; only the endpoint, bucket and prefix are
            // filled here.
            state.ossConfig = new OSSConfig();
            state.ossConfig.OssEndPoint = oss.optString("OssEndPoint");
            state.ossConfig.BucketName = oss.optString("BucketName");
            state.ossConfig.FileNamePrefix = oss.optString("FileNamePrefix");
            state.nfcConfig = new NfcConfigRes();
            state.nfcConfig.nfcMode = answer.optString("nfcMode");
            JSONArray pages = answer.optJSONArray("ocrPages");
            // A new list each time, so pages from an earlier init don't carry over.
            state.ocrPages = new ArrayList();
            for (int i = 0; i < pages.length(); i++) {
                state.ocrPages.add(pages.optString(i));
            }
            // optInt yields 0 when proPageCount is absent.
            state.proPageCount = answer.optInt("proPageCount");
            handler.sendEmptyMessage(1002);
        }, "productCode", state.productCode, "docType", state.docType);
    }

    public void exitWithCode(String code) {
        AppState.INSTANCE.reportResult(code);
        finish();
    }

    public void handleInitError(String code) {
        // Routes the code through the handler as 1001 instead of exiting directly.
        handler.obtainMessage(1001, code).sendToTarget();
    }

    // The NFC flow scans the document's page first; the scan then routes to the reader.
    public boolean startNfcFlow(NfcConfigRes config) {
        return NavigationUtils.startOcr(this, false);
    }
}
