/*
 * Holds the guide page with a kind 5 message handler. The start button picks the next page from
 * productCode, and back travels through the handler as message 1001 rather than closing the page
 * directly.
 */
package com.idv.identity.platform;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.identity.handler.UiMessageHandler;
import app.identity.util.TaggedHolder;
import app.tasks.R;

import guide.GuideHolder;
import navigation.NavigationUtils;
import state.AppState;

/**
 * Shows how to hold the card, then starts the NFC reader (ID_NFC) or the scan. Close and back end
 * the flow with CODE_USER_BACK.
 */
public class CardGuideActivity extends Activity {
    public Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identity_card_guide);
        handler = new Handler(Looper.getMainLooper(), new UiMessageHandler(this, 5));
        findViewById(R.id.identity_guide_start).setOnClickListener(v -> {
            if ("ID_NFC".equals(AppState.INSTANCE.productCode)) {
                NavigationUtils.startNfcReader(this);
            } else {
                NavigationUtils.startOcr(this, false);
            }
            // finish() after either start removes the guide from the back stack.
            finish();
        });
        findViewById(R.id.identity_guide_close).setOnClickListener(v -> new TaggedHolder(new GuideHolder(this), 15).onAction());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() isn't called, so the page stays until the handler acts on 1001.
        handler.obtainMessage(1001, "CODE_USER_BACK").sendToTarget();
    }

    public void exitWithCode(String code) {
        AppState.INSTANCE.reportResult(code);
        finish();
    }

    public static void close(CardGuideActivity activity) {
        // The result code is reported before the page finishes.
        activity.exitWithCode("CODE_USER_BACK");
    }
}
