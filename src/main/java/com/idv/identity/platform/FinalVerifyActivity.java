/*
 * Starts verification as soon as the page is created and turns its pass or fail into a reported
 * result code before finishing.
 */
package com.idv.identity.platform;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.dispatch.TaskDispatcher;
import app.identity.handler.UiMessageHandler;
import app.tasks.R;

import state.AppState;

/**
 * Uploads the captured images and videos (TaskDispatcher case 14) and ends the flow.
 */
public class FinalVerifyActivity extends Activity {
    public Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identity_final_verify);
        // Created before startVerify, so the handler exists by the time verification runs.
        handler = new Handler(Looper.getMainLooper(), new UiMessageHandler(this, 6));
        startVerify();
    }

    public void startVerify() {
        // run() is called directly, so the dispatcher's work begins on the calling thread, inside
        // onCreate.
        new TaskDispatcher(this, 14).run();
    }

    public static void finishWithCode(FinalVerifyActivity activity, String code) {
        // The code is reported before finish(); for example, passed true reports
        // CODE_VERIFY_SUCCESS.
        AppState.INSTANCE.reportResult(code);
        activity.finish();
    }

    public static void onVerifyFinished(FinalVerifyActivity activity, boolean passed) {
        finishWithCode(activity, passed ? "CODE_VERIFY_SUCCESS" : "CODE_VERIFY_FAIL");
    }
}
