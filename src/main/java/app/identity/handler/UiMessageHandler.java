/*
 * Routes Android Handler messages to one of several screens or helpers, chosen by the kind fixed
 * at construction, which also decides the type that target is cast to. Kinds 0 to 7 drive the
 * face-capture, card-scan, result, guide, final-verify and loading activities, kind 8 drives a
 * request dispatcher, and any other kind treats messages as replies to pending IPC requests. Each
 * branch reads msg.what, arg1, arg2 and obj, then resizes views, shows alerts, navigates or exits
 * through the target's own methods. Screens share flow state through the AppState.INSTANCE
 * singleton: product code, document type, page counts and OCR results. In the card-scan kinds a
 * success message (1012) posts the page-advance message (1005) 300 ms later on the same scan
 * handler, so the two always run as one sequence.
 */
package app.identity.handler;

import actions.FaceErrorAction;

import app.identity.util.TaggedHolder;
import app.tasks.OcrActivity;
import app.tasks.OcrResultAlertAction;
import app.tasks.ProScanAlertAction;
import app.tasks.ProScanFailAction;
import app.tasks.ProScanNetworkAction;
import app.tasks.ProScanRetryAction;
import app.tasks.ResultProAlertAction;
import app.tasks.ScanAlertAction;
import app.tasks.ScanFailAction;
import app.tasks.ScanHolder;
import app.tasks.ScanRetryAction;

import callbacks.IndexedCallback;

import logging.DebugLog;
import common.IpcException;

import dispatch.DispatchRequest;
import dispatch.RequestDispatcher;

import engine.FaceEngine;
import engine.ScanRestartCallback;

import ipc.IpcConnection;
import ipc.IpcRequest;

import listeners.IndexedListener;

import navigation.NavigationUtils;

import scan.OcrType;

import state.AppState;
import state.SdkConfig;

import ui.FaceTheme;

import worker.DelayedRunnable;
import worker.WorkerHandlers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.idv.identity.face.ui.ToygerActivity;
import com.idv.identity.face.ui.widget.CircleHoleView;
import com.idv.identity.face.ui.widget.EllipseHoleView;
import com.idv.identity.ocr.ui.CardScanActivity;
import com.idv.identity.ocr.ui.CardScanProActivity;
import com.idv.identity.ocr.ui.GlobalPassportIDCardResultActivity;
import com.idv.identity.ocr.ui.HKGoThroughIDCardResultActivity;
import com.idv.identity.ocr.ui.HKIDCardResultActivity;
import com.idv.identity.ocr.ui.IDCardResultProActivity;
import com.idv.identity.ocr.ui.MacaoIDCardResultActivity;
import com.idv.identity.ocr.ui.MainlandIDCardResultActivity;
import com.idv.identity.ocr.ui.TaiwanIDCardResultActivity;
import com.idv.identity.platform.CardGuideActivity;
import com.idv.identity.platform.FinalVerifyActivity;
import com.idv.identity.platform.IdentityAlertOverlay;
import com.idv.identity.platform.SystemLoadingActivity;
import com.idv.identity.platform.api.IdentityOcrInfo;
import com.idv.identity.platform.log.RecordLevel;
import com.idv.identity.platform.log.RecordService;
import com.idv.identity.platform.model.NfcConfigRes;

import java.lang.reflect.Method;

/**
 * One instance serves one target object. handleMessage switches on kind before anything else and
 * casts target without checking, so a target whose type does not match its kind fails with a
 * ClassCastException on the first message.
 */
public final class UiMessageHandler implements Handler.Callback {
    /**
     * Picks the branch of handleMessage: 0 ToygerActivity, 1 OcrActivity, 2 CardScanActivity, 3
     * CardScanProActivity, 4 IDCardResultProActivity, 5 CardGuideActivity, 6 FinalVerifyActivity,
     * 7 SystemLoadingActivity, 8 RequestDispatcher, and any other value an IpcConnection.
     */
    public final int kind;

    /**
     * The object each branch acts on; it is fixed for the instance's lifetime and its runtime type
     * must match kind.
     */
    public final Object target;

    public UiMessageHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Return values follow Handler.Callback: true stops the Handler's own handleMessage, false
     * lets it run as well. Kinds 1, 2, 3, 4 and 6 always return false. Kinds 0, 5 and 7 and the
     * IPC path always return true. Kind 8 returns true only for what 1.
     */
    @Override
    public final boolean handleMessage(android.os.Message msg) {
        // Kinds 0 to 8 each return from inside their case, so only a kind outside 0 to 8 reaches
        // the IPC reply code after this switch.
        switch (kind) {
            case 0: {
                // handler is the activity's UI handler. Below, it posts the kind 5 runnable and
                // the tips timeout.
                ToygerActivity toygerActivity = (ToygerActivity) target;
                Handler handler = toygerActivity.uiHandler;
                int what = msg.what;
                // 901 carries the camera preview size, width in arg1 and height in arg2. It sizes
                // the capture frame and, from it, the hole views, animation area, shade image and
                // tips position.
                if (what == 901) {
                    // Stored as doubles so the aspect-ratio divisions below run in floating point
                    // instead of truncating integer division.
                    double previewWidth = msg.arg1;
                    double previewHeight = msg.arg2;
                    DebugLog.debug("surfaceChanged, w=" + previewWidth + " h=" + previewHeight);
                    // Nothing is resized until the camera view exists, so a 901 that arrives
                    // earlier changes nothing.
                    if (null != toygerActivity.cameraView) {
                        // A preview whose width equals its height also takes this portrait branch.
                        if (previewWidth <= previewHeight) {
                            // portrait preview: size the frame from the screen width
                            Log.i("ToygerActivity", "onPortUIInit  previewWidth:" + previewWidth + "  previewHeight: " + previewHeight);
                            // The container whose measured size scales the frame. If it is not
                            // found, only the camera background is changed.
                            View layout = toygerActivity.findViewById(2131296645);
                            if (layout != null) {
                                int width = layout.getWidth();
                                layout.getHeight();
                                FrameLayout frame_layout = (FrameLayout) toygerActivity.findViewById(2131296709);
                                ViewGroup.LayoutParams frame_layout_params = frame_layout.getLayoutParams();
                                // 0.6600000262260437 is the float 0.66 widened to double. The
                                // frame gets 66% of the container width, truncated to int.
                                frame_layout_params.width = (int) (width * 0.6600000262260437);
                                // A taller-than-wide preview keeps its aspect ratio. For example,
                                // a container width of 1000 gives a frame width of 660, and a
                                // 480x640 preview then gives a height of 660 / 480 * 640 = 880.
                                if (previewWidth < previewHeight) {
                                    frame_layout_params.height = (int) (frame_layout_params.width / (previewWidth * 1.0) * previewHeight);
                                } else {
                                    // Reached only when width equals height. The formula then
                                    // reduces to frame width / 0.66, about the container width:
                                    // 660 / (480 * 0.66) * 480 = 1000.
                                    frame_layout_params.height = (int) (frame_layout_params.width / (previewWidth * 0.6600000262260437) * previewHeight);
                                }
                                // The color comes from the current FaceTheme. The same lookup
                                // colors the hole views, so frame and masks match.
                                frame_layout.setBackgroundColor(FaceTheme.current.getFaceBGColor(2131099749));
                                frame_layout.setLayoutParams(frame_layout_params);

                                // Looked up again on every 901 and stored on the activity. 915
                                // later recolors the view through this field.
                                toygerActivity.ellipseHoleView = (EllipseHoleView) toygerActivity.findViewById(2131296380);
                                if (null != toygerActivity.ellipseHoleView) {
                                    ViewGroup.LayoutParams lp_sv_holer = toygerActivity.ellipseHoleView.getLayoutParams();
                                    // The hole view takes the whole frame size, and its opening is
                                    // then set inside it.
                                    lp_sv_holer.width = frame_layout_params.width;
                                    lp_sv_holer.height = frame_layout_params.height;
                                    toygerActivity.ellipseHoleView.setLayoutParams(lp_sv_holer);
                                    float big_circle_scale_p = 0.7f;
                                    // The ellipse opening is 70% of the frame in each direction,
                                    // e.g. 462 x 616 for a 660 x 880 frame.
                                    toygerActivity.ellipseHoleView.holeCircleWidth = frame_layout_params.width * big_circle_scale_p;
                                    toygerActivity.ellipseHoleView.holeCircleHeight = frame_layout_params.height * big_circle_scale_p;
                                    toygerActivity.ellipseHoleView.mBgColor = FaceTheme.current.getFaceBGColor(2131099749);
                                    toygerActivity.ellipseHoleView.invalidate();
                                    toygerActivity.ellipseHoleView.invalidate();
                                }
                                toygerActivity.circleHoleView = (CircleHoleView) toygerActivity.findViewById(2131296715);
                                if (null != toygerActivity.circleHoleView) {
                                    ViewGroup.LayoutParams lp_sv_holer = toygerActivity.circleHoleView.getLayoutParams();
                                    lp_sv_holer.width = frame_layout_params.width;
                                    lp_sv_holer.height = frame_layout_params.height;
                                    toygerActivity.circleHoleView.setLayoutParams(lp_sv_holer);
                                    // The circle's diameter is the full frame width, written to
                                    // both height and width, so the circle spans the frame edge to
                                    // edge horizontally.
                                    toygerActivity.circleHoleView.holeCircleHeight = toygerActivity.circleHoleView.holeCircleWidth = frame_layout_params.width;
                                    toygerActivity.circleHoleView.mBgColor = FaceTheme.current.getFaceBGColor(2131099749);
                                    toygerActivity.circleHoleView.invalidate();
                                    toygerActivity.circleHoleView.invalidate();
                                }
                                // The animation area becomes a square whose side is the frame
                                // width.
                                View ll_animal_root = toygerActivity.getAnimationRoot();
                                if (ll_animal_root != null) {
                                    ViewGroup.LayoutParams lp_sv_holer = ll_animal_root.getLayoutParams();
                                    lp_sv_holer.width = frame_layout_params.width;
                                    lp_sv_holer.height = frame_layout_params.width;
                                    ll_animal_root.setLayoutParams(lp_sv_holer);
                                }
                                ViewGroup.MarginLayoutParams layoutParams = null;
                                View tv_initial_tips = toygerActivity.getTipsView();
                                if (tv_initial_tips != null && tv_initial_tips.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                                    layoutParams = (ViewGroup.MarginLayoutParams) tv_initial_tips.getLayoutParams();
                                    // Moves the tips text below the frame. The top margin is the
                                    // frame height plus 190 pixels, e.g. 880 + 190 = 1070. Start
                                    // and end margins are kept and the bottom margin becomes 0.
                                    layoutParams.setMargins(layoutParams.getMarginStart(), frame_layout_params.height + 190, layoutParams.getMarginEnd(), 0);
                                    tv_initial_tips.setLayoutParams(layoutParams);
                                }

                                // The shade image is also a square whose side is the frame width.
                                ImageView shade = (ImageView) toygerActivity.findViewById(2131296384);
                                if (shade != null) {
                                    ViewGroup.LayoutParams lp_shade = shade.getLayoutParams();
                                    lp_shade.width = frame_layout_params.width;
                                    lp_shade.height = frame_layout_params.width;
                                    shade.setLayoutParams(lp_shade);
                                }
                            }

                            // Made transparent so the preview shows through behind the hole views.
                            // This happens even when the container was not found.
                            if (toygerActivity.cameraView != null) {
                                toygerActivity.cameraView.setBackgroundColor(Color.TRANSPARENT);
                            }
                        } else {
                            // landscape preview: size the frame from the screen height
                            View layout = toygerActivity.findViewById(2131296645);
                            // This is the same container as in the portrait branch, but here its
                            // height, not its width, drives the frame size.
                            if (layout != null) {
                                int height = layout.getHeight();
                                // A header dimension from resources, in pixels, subtracted so that
                                // the frame is sized from the space left below it.
                                double headerHeight = toygerActivity.getResources().getDimension(2131165301);

                                FrameLayout frame_layout = (FrameLayout) toygerActivity.findViewById(2131296709);
                                ViewGroup.LayoutParams frame_layout_params = frame_layout.getLayoutParams();
                                // The frame height is 66% of the height left under the header, and
                                // the width follows the preview ratio. For example, container 1080
                                // and header 120 give (1080 - 120) * 0.66 = 633, and a 1280x720
                                // preview then gives a width of 633 / 720 * 1280 = 1125.
                                frame_layout_params.height = (int) ((height - headerHeight) * 0.6600000262260437);
                                // Dividing by previewHeight * 1.0 keeps the division in floating
                                // point until the final int cast.
                                frame_layout_params.width = (int) (frame_layout_params.height / (previewHeight * 1.0) * previewWidth);
                                frame_layout.setLayoutParams(frame_layout_params);
                                frame_layout.setBackgroundColor(FaceTheme.current.getFaceBGColor(2131099749));

                                // Both hole-view fields are replaced by fresh lookups, whatever an
                                // earlier portrait 901 stored in them.
                                toygerActivity.circleHoleView = (CircleHoleView) toygerActivity.findViewById(2131296715);

                                toygerActivity.ellipseHoleView = (EllipseHoleView) toygerActivity.findViewById(2131296380);
                                if (null != toygerActivity.ellipseHoleView) {
                                    ViewGroup.LayoutParams lp_sv_holer = toygerActivity.ellipseHoleView.getLayoutParams();
                                    lp_sv_holer.width = frame_layout_params.width;
                                    lp_sv_holer.height = frame_layout_params.height;
                                    toygerActivity.ellipseHoleView.setLayoutParams(lp_sv_holer);
                                    float bigCircleScaleP = 0.7f;
                                    // As in portrait, the ellipse opening is 70% of each side of
                                    // the frame.
                                    toygerActivity.ellipseHoleView.holeCircleWidth = frame_layout_params.width * bigCircleScaleP;
                                    toygerActivity.ellipseHoleView.holeCircleHeight = frame_layout_params.height * bigCircleScaleP;
                                    toygerActivity.ellipseHoleView.mBgColor = FaceTheme.current.getFaceBGColor(2131099749);
                                    toygerActivity.ellipseHoleView.invalidate();
                                    toygerActivity.ellipseHoleView.invalidate();
                                }
                                if (null != toygerActivity.circleHoleView) {
                                    ViewGroup.LayoutParams lp_sv_holer = toygerActivity.circleHoleView.getLayoutParams();
                                    lp_sv_holer.width = frame_layout_params.width;
                                    lp_sv_holer.height = frame_layout_params.height;
                                    toygerActivity.circleHoleView.setLayoutParams(lp_sv_holer);
                                    // In landscape the circle's diameter is the frame height,
                                    // written to both of its dimensions.
                                    toygerActivity.circleHoleView.holeCircleHeight = toygerActivity.circleHoleView.holeCircleWidth = frame_layout_params.height;
                                    toygerActivity.circleHoleView.invalidate();
                                }

                                ImageView shade = (ImageView) toygerActivity.findViewById(2131296384);
                                if (shade != null) {
                                    ViewGroup.LayoutParams lp_shade = shade.getLayoutParams();
                                    // The shade becomes a square whose side is the frame height.
                                    lp_shade.height = lp_shade.width = frame_layout_params.height;
                                    shade.setLayoutParams(lp_shade);
                                }

                                ViewGroup.MarginLayoutParams layoutParams = null;
                                View tv_initial_tips = toygerActivity.getTipsView();

                                if (tv_initial_tips != null && tv_initial_tips.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                                    layoutParams = (ViewGroup.MarginLayoutParams) tv_initial_tips.getLayoutParams();
                                    // The top margin is set back to 0, so an offset left by an
                                    // earlier portrait 901 does not remain.
                                    layoutParams.setMargins(layoutParams.getMarginStart(), 0, layoutParams.getMarginEnd(), 0);
                                    tv_initial_tips.setLayoutParams(layoutParams);
                                }

                                View ll_animal_root = toygerActivity.getAnimationRoot();
                                if (ll_animal_root != null) {
                                    ViewGroup.LayoutParams lp_sv_holer = ll_animal_root.getLayoutParams();
                                    // The animation area becomes a square whose side is the frame
                                    // height.
                                    lp_sv_holer.height = lp_sv_holer.width = frame_layout_params.height;
                                    ll_animal_root.setLayoutParams(lp_sv_holer);
                                }

                                DebugLog.debug("屏幕宽度=>" + height + " 预览宽度=>" + frame_layout_params.height);
                            }
                            if (toygerActivity.cameraView != null) {
                                toygerActivity.cameraView.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    }

                } else if (what == 902) {
                    // 902 means face collection has finished. The UI-side work (ToygerRunnable
                    // kind 5) goes to the UI handler, and the follow-up (kind 6) goes to the
                    // worker handler.
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "faceScan", "status", "face collect completed");
                    handler.post(new ToygerRunnable(toygerActivity, 5));
                    ToygerRunnable runnable = new ToygerRunnable(toygerActivity, 6);
                    Handler workerHandler = WorkerHandlers.getHandler();
                    if (workerHandler != null) {
                        // removeCallbacks before postDelayed keeps only one timeout task pending.
                        // Each 902 pushes that task back to 10 * 60 * 1000 = 600000 ms from now.
                        DelayedRunnable timeoutTask = WorkerHandlers.timeoutTask;
                        workerHandler.removeCallbacks(timeoutTask);
                        workerHandler.postDelayed(timeoutTask, 10 * 60 * 1000);
                    }
                    // The handler is fetched again rather than reused. If there is no worker
                    // handler, the kind 6 runnable runs right here, on the thread handling this
                    // message.
                    workerHandler = WorkerHandlers.getHandler();
                    if (workerHandler != null) {
                        workerHandler.post(runnable);
                    } else {
                        runnable.run();
                    }
                } else if (what == 1001) {
                    // obj must be a String or null, because any other type throws a
                    // ClassCastException here.
                    String code = (String) msg.obj;
                    toygerActivity.exitWithCode(code);
                } else if (what == 1002 || what == 1003) {
                    // 1002 and 1003 end in the same scan completion.
                    ToygerActivity.completeScan(toygerActivity);
                } else if (what == 904) {
                    // 904 reports a detection status in arg1, which picks the tip shown to the
                    // user.
                    boolean statusOne = msg.arg1 == 1;
                    // Status 1 starts the tips timeout only once per activity. tipsTimerStarted
                    // stays true afterwards, so later status-1 messages do not post it again. The
                    // timeout runs 10 * 1000 = 10000 ms after the first one.
                    if (statusOne && !toygerActivity.tipsTimerStarted) {
                        toygerActivity.tipsTimerStarted = true;
                        handler.postDelayed(toygerActivity.tipsTimeoutRunnable, 10 * 1000);
                    }
                    // While challenge mode is on, status 12 changes no text. Every other status is
                    // handled in both modes.
                    if (!(msg.arg1 == 12 && AppState.INSTANCE.isChallengeMode())) {
                        // pick the tip text for the reported detection status
                        String tips = "";
                        // Statuses 5 and 6 share one string. Any status outside 1 to 12 leaves
                        // tips empty.
                        switch (msg.arg1) {
                            case 1:
                                tips = toygerActivity.getString(2131689590);
                                break;
                            case 2:
                                tips = toygerActivity.getString(2131689582);
                                break;
                            case 3:
                                tips = toygerActivity.getString(2131689581);
                                break;
                            case 4:
                                tips = toygerActivity.getString(2131689586);
                                break;
                            case 5:
                            case 6:
                                tips = toygerActivity.getString(2131689577);
                                break;
                            case 7:
                                tips = toygerActivity.getString(2131689588);
                                break;
                            case 8:
                                tips = toygerActivity.getString(2131689575);
                                break;
                            case 9:
                                tips = toygerActivity.getString(2131689578);
                                break;
                            case 10:
                                tips = toygerActivity.getString(2131689576);
                                break;
                            case 11:
                                tips = toygerActivity.getString(2131689580);
                                break;
                            case 12:
                                tips = toygerActivity.getString(2131689591);
                                break;
                        }

                        // In challenge mode the tip goes to a separate text view; otherwise it
                        // goes to the activity's tips view.
                        TextView textview = null;
                        if (AppState.INSTANCE.isChallengeMode()) {
                            textview = (TextView) toygerActivity.findViewById(2131296729);
                        } else {
                            textview = toygerActivity.getTipsView();
                        }
                        if (textview != null) {
                            // An empty tip leaves the previous text in place instead of clearing
                            // it.
                            if (!TextUtils.isEmpty(tips)) {
                                textview.setText(tips);
                            }
                        }
                    }
                } else if (what == 915) {
                    // 915 carries a color int in arg1. That color is applied to the background and
                    // to the mask color of both hole views.
                    int color = msg.arg1;
                    toygerActivity.backgroundView.setBackgroundColor(color);
                    // Both hole-view fields are used without a null check. They must already hold
                    // views, as set by an earlier 901 that found them.
                    toygerActivity.circleHoleView.mBgColor = color;
                    toygerActivity.circleHoleView.invalidate();
                    toygerActivity.ellipseHoleView.mBgColor = color;
                    toygerActivity.ellipseHoleView.invalidate();
                } else if (what == 903) {
                    // 903 reports a fatal error. A null or empty code is replaced with
                    // CODE_SYSTEM_EXC.
                    String code = (String) msg.obj;
                    if (TextUtils.isEmpty(code)) {
                        code = "CODE_SYSTEM_EXC";
                    }
                    // The preview and the engine are stopped first, whether or not an alert
                    // follows.
                    toygerActivity.stopPreview();
                    FaceEngine.getInstance().setStopped(true);
                    // The FaceErrorAction built here receives the same code. If showRetryAlert
                    // returns false, the activity exits with the code at once.
                    boolean flag = toygerActivity.showRetryAlert(code, new FaceErrorAction(toygerActivity, code, 2));
                    if (!flag) {
                        toygerActivity.exitWithCode(code);
                    }
                } else if (what == 1004) {
                    // 1004 shows the overlay built into the layout with title, message, confirm
                    // and cancel text. Clicks reach ToygerClickAction kind 1 through
                    // IndexedCallback kind 6.
                    String title = toygerActivity.getString(2131689613);
                    String content = toygerActivity.getString(2131689656);
                    String sure = toygerActivity.getString(2131689658);
                    String cancel = toygerActivity.getString(2131689655);
                    ToygerClickAction listener = new ToygerClickAction(toygerActivity, 1);
                    IdentityAlertOverlay alertOverlay = (IdentityAlertOverlay) toygerActivity.findViewById(2131296416);
                    // If the layout has no overlay, nothing is shown and the message still counts
                    // as consumed.
                    if (alertOverlay != null) {
                        alertOverlay.setTitleText(title);
                        alertOverlay.setMessageText(content);
                        // A non-null cancel string selects the two-button layout; otherwise only
                        // the confirm button is used.
                        if (cancel != null) {
                            alertOverlay.setCancelText(cancel);
                            alertOverlay.setButtonType(true);
                        } else {
                            alertOverlay.setButtonType(false);
                        }
                        alertOverlay.setConfirmText(sure);
                        alertOverlay.setVisibility(View.VISIBLE);
                        alertOverlay.setCommAlertOverlayListener(new IndexedCallback(listener, 6));
                    }
                } else if (what == 911) {
                    // 911 and 912 both pass arg1 to handleCameraStatus, and 910 restarts the scan.
                    int duplicateStatus = msg.arg1;
                    toygerActivity.handleCameraStatus(duplicateStatus);
                } else if (what == 910) {
                    toygerActivity.restartScan();
                } else if (what == 912) {
                    int cameraInitResult = msg.arg1;
                    toygerActivity.handleCameraStatus(cameraInitResult);
                } else if (what == 913) {
                    // 913 marks initialization as failed, stops the loading animation and shows
                    // the failure text in the animation area.
                    toygerActivity.initFailed = true;
                    if (null != toygerActivity.loadingAnimator) {
                        toygerActivity.loadingAnimator.stop();
                    }
                    LinearLayout ll_aninal_root = (LinearLayout) toygerActivity.findViewById(2131296716);
                    // The tips view is looked up on first use and cached on the activity. The
                    // setText below needs that lookup to have found it.
                    if (null == toygerActivity.animationTipsView) {
                        toygerActivity.animationTipsView = (TextView) toygerActivity.findViewById(2131296667);
                    }
                    toygerActivity.animationTipsView.setText(2131689812);
                    if (null != ll_aninal_root) {
                        // The animation area is made visible, if it is not already, before
                        // showAnimation(true) runs.
                        if (ll_aninal_root.getVisibility() != View.VISIBLE) {
                            ll_aninal_root.setVisibility(View.VISIBLE);
                        }
                    }
                    toygerActivity.showAnimation(true);
                    boolean st_need_show = FaceEngine.getInstance().needShow;
                } else if (what == 914) {
                    // 914 passes ToygerRunnable kind 1 to runOnUiThread, which runs it immediately
                    // when this code is already on the UI thread.
                    toygerActivity.runOnUiThread(new ToygerRunnable(toygerActivity, 1));
                }
                // Every what value, recognized or not, counts as consumed for kind 0.
                return true;
            }
            case 1: {
                // Kind 1 drives an OCR result page that keeps a retry budget in retryCount.
                final OcrActivity context = (OcrActivity) target;

                // The budget is checked before msg itself. Once retryCount is 0 or less, every
                // message, even null, only shows the over-time alert with no cancel button. With
                // retryCount 1, a single 1002 or 1003 brings it to 0, and the next message shows
                // this alert.
                if (context.retryCount <= 0) {
                    context.showAlert(context.getResources().getString(2131689673),
                            "", context.getResources().getString(2131689657), null,
                            "ocr_over_time_code", new IndexedCallback(context, 13));
                    return false;
                }

                // Reached only while retries remain.
                if (null == msg) {
                    return false;
                }
                // 1000 is the time limit. It exits the activity with CODE_OCR_SDK_MAX_TIME_OUT.
                if (1000 == msg.what) {
                    OcrActivity.exitWithCode(context, "CODE_OCR_SDK_MAX_TIME_OUT");
                } else if (1001 == msg.what) {
                    String code = (String) msg.obj;
                    // Any queued 1000 is removed first, so the time-limit exit does not follow the
                    // reported error.
                    context.handler.removeMessages(1000);
                    // The code is recorded in AppState as the flow result and also shown on the
                    // page.
                    AppState.INSTANCE.reportResult(code);
                    context.showErrorCode(code);
                } else if (1002 == msg.what) {
                    // 1002 is a network error. It uses up one retry and offers confirm and cancel
                    // through OcrResultAlertAction kind 0.
                    context.retryCount = context.retryCount - 1;
                    context.showAlert(context.getResources().getString(2131689665),
                            context.getResources().getString(2131689656),
                            context.getResources().getString(2131689658), context.getResources().getString(2131689655),
                            "ORC_RES_PAGE_NET_ERROR_CODE", new OcrResultAlertAction(context, 0));
                } else if (1003 == msg.what) {
                    // 1003 is a timeout. It uses up one retry and shows a single-button alert
                    // handled by IndexedListener kind 12.
                    context.retryCount = context.retryCount - 1;
                    context.showAlert(
                            context.getResources().getString(2131689618), context.getResources().getString(2131689794),
                            context.getResources().getString(2131689658), null,
                            "ocr_out_time_code",
                            new IndexedListener(context, 12));
                }
                return false;
            }
            case 2: {
                // Kind 2 drives the standard card-scan page.
                final CardScanActivity context = (CardScanActivity) target;
                // Unlike kinds 1 and 4, this test is strictly below 0, so retryCount 0 still lets
                // messages through. The loading state is hidden before the over-time alert
                // appears.
                if (context.retryCount < 0) {
                    context.setLoading(false);
                    context.showAlert(context.getResources().getString(2131689663),
                            context.getResources().getString(2131689659), context.getResources().getString(2131689657), null,
                            "ocr_over_time_code", new ScanAlertAction(context, 1));
                    return false;
                }

                switch (msg.what) {
                    case 1005:
                        // 1005 advances to the next page. It arrives 300 ms after a 1012 success.
                        context.pageIndex++;
                        String productCode = AppState.INSTANCE.productCode;
                        int proPageCount = AppState.INSTANCE.proPageCount;
                        // For eKYC_PRO the scan ends when pageIndex reaches proPageCount. For
                        // other products it ends when pageIndex passes the last index of ocrPages.
                        // With two OCR pages, the first 1005 moves 0 to 1 and restarts the scan,
                        // and the second moves 1 to 2 and ends it.
                        if (("eKYC_PRO".equals(productCode))
                                ? context.pageIndex >= proPageCount
                                : (context.pageIndex > AppState.INSTANCE.ocrPages.size() - 1)) {
                            // If the activity is already finishing, it neither merges results nor
                            // navigates.
                            if (!context.isFinishing()) {
                                // The front and back results are merged into AppState.ocrInfo
                                // before any result or NFC screen opens.
                                takeReading();
                                String docType = AppState.INSTANCE.docType;

                                // With a null document type nothing opens, and this branch does
                                // not finish the activity.
                                if (docType != null) {
                                    String param = AppState.INSTANCE.productCode;
                                    NfcConfigRes nfcConfigRes = AppState.INSTANCE.nfcConfig;

                                    // The order of checks: eKYC_PRO always goes to result pages.
                                    // Next, document type 01000000 goes to NFC reading under
                                    // ID_NFC, or under eKYC when an NFC config exists and the
                                    // device has NFC. Everything else goes to a per-document
                                    // result page.
                                    if ("eKYC_PRO".equals(param)) {
                                        if (SdkConfig.resultPagesEnabled) {
                                            // Whether result pages are enabled decides between the
                                            // pro result page and the default one.
                                            context.openResultPage(IDCardResultProActivity.class);
                                        } else {
                                            context.openDefaultResultPage();
                                        }
                                        context.finishWithStatus("success");
                                    } else if ("01000000".equals(docType) && "ID_NFC".equals(param)) {
                                        // Under ID_NFC this document type opens the NFC reader
                                        // without checking the device feature.
                                        NavigationUtils.startNfcReader(context);
                                        context.finishWithStatus("success");
                                    } else if ("01000000".equals(docType) && "eKYC".equals(param) && nfcConfigRes != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
                                        NavigationUtils.startNfcReader(context);
                                        context.finishWithStatus("success");

                                    } else {
                                        // With result pages disabled, the default result page
                                        // serves every document type.
                                        if (SdkConfig.resultPagesEnabled) {
                                            // result page by document type
                                            if ("00000006".equals(docType) || "00000008".equals(docType)) {
                                                context.openResultPage(HKIDCardResultActivity.class);
                                            } else if ("00000007".equals(docType) || "00000009".equals(docType)) {
                                                context.openResultPage(HKGoThroughIDCardResultActivity.class);
                                            } else if ("01000000".equals(docType)) {
                                                context.openResultPage(GlobalPassportIDCardResultActivity.class);
                                            } else if ("000000011".equals(docType)) {
                                                context.openResultPage(MacaoIDCardResultActivity.class);
                                            } else if ("000000012".equals(docType)) {
                                                context.openResultPage(TaiwanIDCardResultActivity.class);
                                            } else if ("00000001".equals(docType)) {
                                                context.openResultPage(MainlandIDCardResultActivity.class);
                                            }
                                        } else {
                                            context.openDefaultResultPage();
                                        }
                                        // Reached for every document type, including one that
                                        // matched none of the pages above and so opened nothing.
                                        context.finishWithStatus("success");
                                    }
                                }
                            }

                        } else {
                            // Otherwise the next page starts fresh: scanDone is cleared,
                            // retryCount returns to SdkConfig.maxRetryCount, scan state is reset
                            // and the timeout restarted, all before scanning resumes.
                            context.scanDone.set(false);
                            context.retryCount = SdkConfig.maxRetryCount;
                            context.resetScan();
                            context.startTimeout();
                            // Without a scan view the state is still reset, but no scan starts.
                            if (null != context.scanView) {
                                context.scanView.startScan(new ScanRestartCallback(context, 1));
                            }
                        }
                        break;
                    case 1007:
                        // 1007 passes the whole message to the camera error handler. 1008 and 1009
                        // differ only in the flag they pass.
                        context.handleCameraError(msg);
                        break;
                    case 1008:
                        context.handleCameraFailure(true);
                        break;
                    case 1009:
                        context.handleCameraFailure(false);
                        break;
                    case 1010:
                        // 1010 is a network error and, unlike the other error alerts here, does
                        // not use up a retry.
                        context.setLoading(false);
                        context.showAlert(context.getResources().getString(2131689665),
                                context.getResources().getString(2131689656),
                                context.getResources().getString(2131689658), context.getResources().getString(2131689655),
                                "ocr_network_error_code", new ScanHolder(context));
                        break;
                    case 1011:
                        // 1011, 1015, 1016 and 1017 each use up one retry. Once retryCount drops
                        // below 0, the next message shows the over-time alert instead.
                        context.retryCount = context.retryCount - 1;
                        context.setLoading(false);
                        context.showAlert(context.getResources().getString(2131689661),
                                context.getResources().getString(2131689659), context.getResources().getString(2131689658), context.getResources().getString(2131689655),
                                "ocr_failed_code", new ScanFailAction(context, 1));
                        break;
                    case 1012:
                        // 1012 is a successful read. The 1005 it schedules and the 1013 it cancels
                        // both live on scanHandler.
                        Handler handler = context.scanHandler;
                        context.setLoading(false);

                        ImageView iv_scanMask = (ImageView) context.findViewById(2131296452);


                        if (null != iv_scanMask) {
                            iv_scanMask.setImageResource(2131230874);
                            iv_scanMask.setVisibility(View.VISIBLE);
                        }
                        TextView tv_front = (TextView) context.findViewById(2131296444);
                        if (null != tv_front) {
                            // Front and back photo types set the same string. Other OCR types keep
                            // the current text.
                            if (OcrType.OT_PHOTO_FRONT == context.ocrType) {
                                tv_front.setText(2131689808);
                            } else if (OcrType.OT_PHOTO_BACK == context.ocrType) {
                                tv_front.setText(2131689808);
                            }
                        }

                        // The hint and message views are hidden but keep their layout space,
                        // because INVISIBLE is used rather than GONE.
                        View hintView = context.findViewById(2131296457);
                        if (hintView != null) {
                            hintView.setVisibility(View.INVISIBLE);
                        }
                        View msgView = (TextView) context.findViewById(2131296459);
                        if (msgView != null) {
                            msgView.setVisibility(View.INVISIBLE);
                        }
                        // Removes any queued 1013, so the time-limit exit does not fire after a
                        // successful read.
                        handler.removeMessages(1013);
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "ocrSuccess", "status", "success",
                                "ocrType", String.valueOf(context.ocrType));
                        // 1005 runs 300 ms later. Until then the page shows the success mask set
                        // above.
                        handler.sendEmptyMessageDelayed(1005, 300);
                        break;
                    case 1013:
                        // 1013 is the time limit. It is logged as an error and exits the page with
                        // CODE_OCR_SDK_MAX_TIME_OUT.
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "sdkMaxTimeout", "status", "error");
                        context.exitWithCode("CODE_OCR_SDK_MAX_TIME_OUT");
                        break;
                    case 1015:
                        context.retryCount = context.retryCount - 1;
                        context.setLoading(false);
                        context.showAlert(context.getResources().getString(2131689675),
                                context.getResources().getString(2131689676),
                                context.getResources().getString(2131689658), context.getResources().getString(2131689655),
                                "OCR_TYPE_ERROR_CODE", new ScanRetryAction(context, 1));
                        break;
                    case 1016:
                        context.retryCount = context.retryCount - 1;
                        context.showAlert(context.getResources().getString(2131689618),
                                context.getResources().getString(2131689659), context.getResources().getString(2131689658), null,
                                "ocr_out_time_code", new ScanAlertAction(context, 2));
                        break;
                    case 1017:
                        context.retryCount = context.retryCount - 1;
                        context.setLoading(false);
                        context.showAlert(context.getResources().getString(2131689659),
                                "", context.getResources().getString(2131689658), context.getResources().getString(2131689655),
                                "ocr_msg_error_code", new ScanRetryAction(context, 2));
                        break;
                }
                return false;
            }
            case 3: {
                // Kind 3 drives the pro card-scan page. It follows the same message numbers as
                // kind 2, with its own alert actions.
                final CardScanProActivity context = (CardScanProActivity) target;
                if (context.retryCount < 0) {
                    context.setLoading(false);
                    context.showAlert(context.getResources().getString(2131689663),
                            context.getResources().getString(2131689659), context.getResources().getString(2131689657), null,
                            "ocr_over_time_code", new ProScanAlertAction(context, 1));
                    return false;
                }

                switch (msg.what) {
                    case 1005:
                        context.pageIndex++;
                        String productCode = AppState.INSTANCE.productCode;
                        int proPageCount = AppState.INSTANCE.proPageCount;

                        // Only eKYC_PRO can end the scan here. For any other product code, every
                        // 1005 resets and restarts the scan.
                        if ("eKYC_PRO".equals(productCode) && context.pageIndex >= proPageCount) {
                            // The product code is checked again, so the pro result page opens only
                            // for eKYC_PRO and only while the activity is not finishing.
                            if (!context.isFinishing() && "eKYC_PRO".equals(AppState.INSTANCE.productCode)) {
                                takeReading();
                                Intent intent = new Intent(context, IDCardResultProActivity.class);
                                // The result page receives what is left of a 120000 ms budget
                                // measured from startTime. For example, 45000 ms elapsed leaves
                                // 75000 ms; past the budget the value is negative.
                                long time = 120000 - (System.currentTimeMillis() - context.startTime);
                                intent.putExtra("sdkMaxTimeout", time);
                                context.startActivity(intent);
                                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "navigateResultPage", "status", "success");
                                context.finishWithStatus("success");
                            }

                        } else {
                            context.scanDone.set(false);
                            context.retryCount = SdkConfig.maxRetryCount;
                            context.resetScan();
                            context.startTimeout();
                            // Unlike kind 2, the scan view is used here without a null check.
                            context.scanView.startScan(new ScanRestartCallback(context, 2));
                        }
                        break;
                    case 1007:
                        context.handleCameraError(msg);
                        break;
                    case 1008:
                        context.handleCameraFailure(true);
                        break;
                    case 1009:
                        context.handleCameraFailure(false);
                        break;
                    case 1010:
                        // As in kind 2, a network error does not change retryCount.
                        context.setLoading(false);
                        context.showAlert(context.getResources().getString(2131689665),
                                context.getResources().getString(2131689656),
                                context.getResources().getString(2131689658), context.getResources().getString(2131689655),
                                "ocr_network_error_code", new ProScanNetworkAction(context, 1));
                        break;
                    case 1011:
                        // Failure, type-error, timeout and message-error alerts each use up one
                        // retry.
                        context.retryCount = context.retryCount - 1;
                        context.setLoading(false);
                        context.showAlert(context.getResources().getString(2131689661),
                                context.getResources().getString(2131689659), context.getResources().getString(2131689658), context.getResources().getString(2131689655),
                                "ocr_failed_code", new ProScanFailAction(context, 1));
                        break;
                    case 1012:
                        Handler handler = context.scanHandler;
                        context.setLoading(false);

                        ImageView iv_scanMask = (ImageView) context.findViewById(2131296452);


                        if (null != iv_scanMask) {
                            iv_scanMask.setImageResource(2131230874);
                            iv_scanMask.setVisibility(View.VISIBLE);
                        }
                        TextView tv_front = (TextView) context.findViewById(2131296444);
                        if (null != tv_front) {
                            if (OcrType.OT_PHOTO_FRONT == context.ocrType) {
                                tv_front.setText(2131689808);
                            } else if (OcrType.OT_PHOTO_BACK == context.ocrType) {
                                tv_front.setText(2131689808);
                            }
                        }

                        View hintView = context.findViewById(2131296457);
                        if (hintView != null) {
                            hintView.setVisibility(View.INVISIBLE);
                        }
                        View msgView = (TextView) context.findViewById(2131296459);
                        if (msgView != null) {
                            msgView.setVisibility(View.INVISIBLE);
                        }

                        // Scanning is switched off before the next page is scheduled; kind 2 has
                        // no such step.
                        context.setScanning(false);

                        handler.removeMessages(1013);
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "ocrSuccess", "status", "success",
                                "ocrType", String.valueOf(context.ocrType));
                        handler.sendEmptyMessageDelayed(1005, 300);
                        break;
                    case 1013:
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "sdkMaxTimeout", "status", "error");
                        context.exitWithCode("CODE_OCR_SDK_MAX_TIME_OUT");
                        break;
                    case 1015:
                        context.retryCount = context.retryCount - 1;
                        context.setLoading(false);
                        context.showAlert(context.getResources().getString(2131689675),
                                context.getResources().getString(2131689676),
                                context.getResources().getString(2131689658), context.getResources().getString(2131689655),
                                "OCR_TYPE_ERROR_CODE", new ProScanRetryAction(context, 1));
                        break;
                    case 1016:
                        context.retryCount = context.retryCount - 1;
                        context.showAlert(context.getResources().getString(2131689618),
                                context.getResources().getString(2131689659), context.getResources().getString(2131689658), null,
                                "ocr_out_time_code", new ProScanAlertAction(context, 2));
                        break;
                    case 1017:
                        context.retryCount = context.retryCount - 1;
                        context.setLoading(false);
                        context.showAlert(context.getResources().getString(2131689659),
                                "", context.getResources().getString(2131689658), context.getResources().getString(2131689655),
                                "ocr_msg_error_code", new ProScanRetryAction(context, 2));
                        break;
                }
                return false;
            }
            case 4: {
                // Kind 4 gives the pro result page the same retry-budget handling as kind 1.
                final IDCardResultProActivity context = (IDCardResultProActivity) target;
                // Checked before msg, so at 0 or below every message only shows the over-time
                // alert.
                if (context.retryCount <= 0) {
                    context.showAlert(context.getResources().getString(2131689673), "",
                            context.getResources().getString(2131689657), null,
                            "ocr_over_time_code", new ResultProAlertAction(context, 0));
                    return false;
                }

                if (null == msg) {
                    return false;
                }

                if (1000 == msg.what) {
                    IDCardResultProActivity.exitWithCode(context, "CODE_OCR_SDK_MAX_TIME_OUT");
                } else if (1001 == msg.what) {
                    String code = (String) msg.obj;
                    // Any queued 1000 is removed before the error code is reported and shown.
                    context.handler.removeMessages(1000);
                    AppState.INSTANCE.reportResult(code);
                    context.showErrorCode(code);
                } else if (1002 == msg.what) {
                    // 1002 and 1003 each use up one retry. 1002 offers confirm and cancel; 1003
                    // offers confirm only.
                    context.retryCount = context.retryCount - 1;
                    context.showAlert(
                            context.getResources().getString(2131689665),
                            context.getResources().getString(2131689656),
                            context.getResources().getString(2131689658), context.getResources().getString(2131689655),
                            "ORC_RES_PAGE_NET_ERROR_CODE",
                            new IndexedListener(context, 13));
                } else if (1003 == msg.what) {
                    context.retryCount = context.retryCount - 1;
                    context.showAlert(
                            context.getResources().getString(2131689618), context.getResources().getString(2131689794),
                            context.getResources().getString(2131689658), null,
                            "ocr_out_time_code",
                            new IndexedCallback(context, 14));
                }
                return false;
            }
            case 5: {
                // Kind 5 acts only on 1001, exiting with the String code from obj. Every message
                // still counts as consumed.
                if (1001 == msg.what) {
                    String code = (String) msg.obj;
                    CardGuideActivity activity = (CardGuideActivity) target;
                    activity.exitWithCode(code);
                }
                return true;
            }
            case 6: {
                // Kind 6 drives the final verification page.
                final FinalVerifyActivity context = (FinalVerifyActivity) target;
                if (msg == null) {
                    return false;
                }

                // 1001 records the code from obj as the flow result and closes the page.
                if (1001 == msg.what) {
                    String code = (String) msg.obj;
                    AppState.INSTANCE.reportResult(code);
                    context.finish();
                } else if (1003 == msg.what) {
                    // 1003 and 1002 both end verification, passing true and false respectively.
                    FinalVerifyActivity.onVerifyFinished(context, true);
                } else if (1002 == msg.what) {
                    FinalVerifyActivity.onVerifyFinished(context, false);
                } else if (1004 == msg.what) {
                    // 1004 shows the same confirm-and-cancel overlay as kind 0. Clicks go through
                    // IndexedCallback kind 17 wrapped in TaggedHolder kind 15.
                    String title = context.getString(2131689613);
                    String content = context.getString(2131689656);
                    String sure = context.getString(2131689658);
                    String cancel = context.getString(2131689655);
                    IndexedCallback listener = new IndexedCallback(context, 17);
                    IdentityAlertOverlay alertOverlay = (IdentityAlertOverlay) context.findViewById(2131296416);
                    if (alertOverlay != null) {
                        alertOverlay.setTitleText(title);
                        alertOverlay.setMessageText(content);
                        if (cancel != null) {
                            alertOverlay.setCancelText(cancel);
                            alertOverlay.setButtonType(true);
                        } else {
                            alertOverlay.setButtonType(false);
                        }
                        alertOverlay.setConfirmText(sure);
                        alertOverlay.setVisibility(View.VISIBLE);
                        alertOverlay.setCommAlertOverlayListener(new TaggedHolder(listener, 15));
                    }
                }
                return false;
            }
            case 7: {
                // The loading-page logic for kind 7 lives in handleSystemMessage, which returns
                // true on every path.
                return handleSystemMessage(msg);
            }
            case 8: {
                // Kind 8: what 1 dispatches the DispatchRequest in obj and counts as consumed.
                // what 2 hands that request to the dispatcher's queue for a retry and does not
                // count as consumed, and neither does any other what.
                RequestDispatcher dispatcher = (RequestDispatcher) target;
                boolean consumed;
                switch (msg.what) {
                    case 1:
                        dispatcher.dispatch((DispatchRequest) msg.obj);
                        consumed = true;
                        break;
                    case 2: {
                        DispatchRequest req = (DispatchRequest) msg.obj;
                        dispatcher.queue.retry(req);
                        consumed = false;
                        break;
                    }
                    default:
                        consumed = false;
                        break;
                }
                return consumed;
            }
        }

        // response from the messenger IPC service
        int requestId = msg.arg1;
        Log.isLoggable("MessengerIpcClient", 3);
        // The reply's arg1 is the request id used to find the waiting request.
        IpcConnection client = (IpcConnection) target;
        IpcRequest request;
        // Lookup, removal and releaseIfIdle happen under the client's monitor, so they are atomic
        // against any other code locking the same client. Because the entry is removed here, each
        // request is completed at most once.
        synchronized (client) {
            request = (IpcRequest) client.pendingRequests.get(requestId);
            if (request == null) {
                // A reply whose id has no pending entry, for example a second reply to the same
                // id, is logged and consumed.
                Log.w("MessengerIpcClient", "Received response for unknown request: " + requestId);
                return true;
            }
            client.pendingRequests.remove(requestId);
            // Called after the removal, so it sees the pending table without this request.
            client.releaseIfIdle();
        }

        // From here on only the request itself is touched, so this work runs outside the lock.
        Bundle data = msg.getData();
        // The unsupported flag fails the request, whatever its kind.
        if (data.getBoolean("unsupported", false)) {
            request.fail(new IpcException("Not supported by GmsCore", null));
            return true;
        }

        // Kind 0 is a one-way request. Success means only that the ack flag is set, and the result
        // is null.
        switch (request.kind) {
            case 0: {
                boolean ack = data.getBoolean("ack", false);
                if (ack) {
                    if (Log.isLoggable("MessengerIpcClient", 3)) {
                        request.toString();
                    }
                    request.result.setResult(null);
                } else {
                    // A missing or false ack fails the request.
                    request.fail(new IpcException("Invalid response to one way request", null));
                }
                break;
            }
            default:
                // Other kinds return the nested data bundle. A reply without one completes with
                // Bundle.EMPTY rather than null.
                Bundle payload = data.getBundle("data");
                if (payload == null) {
                    payload = Bundle.EMPTY;
                }
                if (Log.isLoggable("MessengerIpcClient", 3)) {
                    request.toString();
                    String.valueOf(payload);
                }
                request.result.setResult(payload);
                break;
        }
        return true;
    }

    /**
     * Handles the loading page for kind 7. 1001 closes it with a result code. 1002 starts the next
     * module for AppState.productCode and closes it. Any other message is ignored, and every path
     * returns true.
     */
    private boolean handleSystemMessage(android.os.Message msg) {
        final SystemLoadingActivity ctx = (SystemLoadingActivity) target;

        // As with kind 0's 903, a null or empty code is replaced with CODE_SYSTEM_EXC.
        if (1001 == msg.what) {
            String code = (String) msg.obj;
            if (TextUtils.isEmpty(code)) {
                code = "CODE_SYSTEM_EXC";
            }
            ctx.finish();
            // Time spent on the loading page in milliseconds, as text. For example, 350 ms elapsed
            // gives "350ms".
            String eventCode = (System.currentTimeMillis() - ctx.startTime) + "ms";
            RecordService.getInstance().recordEventPage(RecordLevel.LOG_INFO, "LOADING_EXIT", "LOADING", eventCode, code);
            AppState.INSTANCE.reportResult(code);
            return true;
        } else if (1002 == msg.what) {
            // moveSuccess stays false unless a branch reports that it started the next screen. A
            // product code matching no branch also leaves it false.
            boolean moveSuccess = false;
            final AppState bean = AppState.INSTANCE;
            final NfcConfigRes nfcConfigRes = bean.nfcConfig;
            // switchType "1" sends ID_NFC, eKYC and eKYC_PRO to the card guide. For ID_OCR it is
            // passed to startOcr as a flag.
            String swithType = bean.switchType;
            final String productCode = bean.productCode;

            // A missing product code exits with CODE_PARAM_EXCEPTION and returns early, skipping
            // the shared logging and the finish call at the end.
            if (productCode == null) {
                ctx.exitWithCode("CODE_PARAM_EXCEPTION");
                return true;
            } else if ("FACE_IDU".equals(productCode)
                    || "FACE_LIVENESS".equals(productCode)
                    || "FACE_LIVENESS_PRO".equals(productCode)
                    || "FACE_VERIFY".equals(productCode)
                    || "eKYC_NDI".equals(productCode)) {

                // Face products start through reflection. A static start(Context, boolean) is
                // looked up on the face API class and called with true.
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "START_INIT", "NavigationUtils", "startFace");
                // the face module is optional and is started by reflection
                try {
                    ClassLoader loader = ctx.getClassLoader();
                    Class<?> kclass = loader.loadClass("com.idv.identity.face.IdentityFaceApi");
                    Method method = kclass.getDeclaredMethod("start", new Class[]{Context.class, boolean.class});
                    // The Boolean result is unboxed here. A null return throws inside the try and
                    // is handled like any other failure.
                    moveSuccess = (Boolean) method.invoke(null, ctx, Boolean.TRUE);
                } catch (Exception e) {
                    e.printStackTrace();
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "START_INIT",
                            "action", "startFace", "status", "catchException", "exception", e.toString());
                }
            } else if ("ID_OCR".equals(productCode)) {
                moveSuccess = NavigationUtils.startOcr(ctx, "1".equals(swithType));
            } else if ("ID_NFC".equals(productCode)) {
                // ID_NFC requires the NFC hardware feature. Without it the page exits with
                // CODE_NFC_UNSUPPORTED and skips the shared ending.
                boolean isSupport = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
                if (!isSupport) {
                    RecordService.getInstance()
                            .recordEvent(RecordLevel.LOG_ERROR, "START_CKYC", "docType", "01000000", "warning", "CODE_NFC_UNSUPPORTED");
                    ctx.exitWithCode("CODE_NFC_UNSUPPORTED");
                    ctx.finish();
                    return true;
                }
                // Opening the card guide counts as success without checking any result. The NFC
                // flow, by contrast, reports its own success.
                if ("1".equals(swithType)) {
                    moveSuccess = true;
                    NavigationUtils.startCardGuide(ctx);
                } else {
                    moveSuccess = ctx.startNfcFlow(nfcConfigRes);
                }
            } else if ("eKYC".equals(productCode)) {
                if ("1".equals(swithType)) {
                    moveSuccess = true;
                    NavigationUtils.startCardGuide(ctx);
                } else {
                    // For eKYC without switchType "1", document type 01000000 with an NFC config
                    // uses NFC when the device supports it and OCR when not. Every other document
                    // type uses OCR.
                    String docType = bean.docType;
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "START_CKYC", "docType", docType);
                    if ("01000000".equals(docType) && nfcConfigRes != null) {
                        boolean isSupport = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);

                        RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "START_CKYC", "docType", docType, "FEATURE_NFC", String.valueOf(isSupport));
                        if (!isSupport) {
                            moveSuccess = NavigationUtils.startOcr(ctx, "1".equals(bean.switchType));
                        } else {
                            moveSuccess = ctx.startNfcFlow(nfcConfigRes);
                        }
                    } else {
                        moveSuccess = NavigationUtils.startOcr(ctx, "1".equals(bean.switchType));
                    }
                }
            } else if ("eKYC_PRO".equals(productCode)) {
                // eKYC_PRO opens the card guide for switchType "1"; otherwise it starts OCR with
                // the flag false.
                if ("1".equals(swithType)) {
                    moveSuccess = true;
                    NavigationUtils.startCardGuide(ctx);
                } else {
                    moveSuccess = NavigationUtils.startOcr(ctx, false);
                }
            }
            // Measured here for both outcomes, but only the success path writes it to the
            // LOADING_EXIT event.
            String eventCode = (System.currentTimeMillis() - ctx.startTime) + "ms";
            // A failed start is logged with the product code and exits with
            // CODE_CLIENT_MODULE_NOT_EXIST.
            if (!moveSuccess) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "START_INIT", "action", "initSDK", "status", "error", "productCode", productCode, "errMsg", "CODE_CLIENT_MODULE_NOT_EXIST");
                ctx.exitWithCode("CODE_CLIENT_MODULE_NOT_EXIST");
            } else {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "START_INIT", "action", "initSDK", "status", "success", "productCode", productCode);
                RecordService.getInstance().recordEventPage(RecordLevel.LOG_INFO, "LOADING_EXIT", "LOADING", eventCode, "SUCCESS");
            }
            // The loading page closes after both success and failure.
            ctx.finish();
            return true;
        }
        // Messages other than 1001 and 1002 do nothing but still count as consumed.
        return true;
    }

    // What the scan pages read goes to the result page (kinds 2 and 3, 1005).
    // carry the dates of the second result over to the first one
    private static void takeReading() {
        // The copy runs only when the full chain, info, ocrResult and inner ocrResult, is non-null
        // for both front and back. Otherwise the front result is stored unchanged.
        IdentityOcrInfo backInfo = AppState.INSTANCE.backOcrInfo;
        IdentityOcrInfo frontInfo = AppState.INSTANCE.frontOcrInfo;
        if (backInfo != null && backInfo.ocrResult != null && backInfo.ocrResult.ocrResult != null && frontInfo != null && frontInfo.ocrResult != null && frontInfo.ocrResult.ocrResult != null) {
            // originOfIssue is copied along with the two dates. The back values replace the front
            // ones even when they are null.
            frontInfo.ocrResult.ocrResult.expiryDate = backInfo.ocrResult.ocrResult.expiryDate;
            frontInfo.ocrResult.ocrResult.originOfIssue = backInfo.ocrResult.ocrResult.originOfIssue;
            frontInfo.ocrResult.ocrResult.issueDate = backInfo.ocrResult.ocrResult.issueDate;
        }
        // AppState.ocrInfo always becomes the front result, which may be null. That is the same
        // object modified above, not a copy.
        AppState.INSTANCE.ocrInfo = frontInfo;
    }
}
