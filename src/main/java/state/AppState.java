/*
 * Mutable singleton shared by every page of a flow. It holds the flow's settings, the OCR results
 * and file names, and the captured face images and videos with their upload keys. Nothing in this
 * class synchronizes access or resets the fields, so a new flow overwrites only the fields it
 * sets.
 */
package state;

import android.graphics.Bitmap;

import com.idv.identity.platform.api.IdentityOcrInfo;
import com.idv.identity.platform.config.OSSConfig;
import com.idv.identity.platform.model.NfcConfigRes;

import java.util.ArrayList;
import java.util.List;

/**
 * The one state of a verification flow. productCode names the flow ("FACE_*", "ID_OCR", "ID_NFC",
 * "eKYC", "eKYC_PRO").
 */
public final class AppState {
    public static final AppState INSTANCE = new AppState();

    public String productCode;
    public String docType;
    public String switchType;
    public NfcConfigRes nfcConfig;
    public OSSConfig ossConfig;
    public boolean challengeMode;
    // the flow's final code, kept by reportResult
    public String resultCode;

    public int proPageCount;
    public List ocrPages = new ArrayList();
    public IdentityOcrInfo frontOcrInfo;
    public IdentityOcrInfo backOcrInfo;
    public IdentityOcrInfo ocrInfo;
    public String primaryFileName;
    public String secondaryFileName;
    public String extraFileName;
    public boolean extraUploaded;

    public int captureMode;
    public Bitmap faceImage;
    public Bitmap farFaceImage;
    public Bitmap nearFaceImage;
    public Bitmap backupFaceImage;
    /**
     * OssUploadCallback sets an image's key to null when that image's upload fails.
     */
    public String faceImageKey;
    public String farFaceImageKey;
    public String nearFaceImageKey;
    public String backupFaceImageKey;
    public String verifyVideoPath;
    public String photinusVideoPath;
    public String verifyVideoKey;
    public String photinusVideoKey;

    public boolean isChallengeMode() {
        return challengeMode;
    }

    /**
     * Only records the code; nobody is notified.
     */
    public void reportResult(String code) {
        resultCode = code;
    }
}
