/*
 * Starts ToygerActivity from the given context with a plain Intent and always returns true.
 */
package com.idv.identity.face;

import android.content.Context;
import android.content.Intent;

import com.idv.identity.face.ui.ToygerActivity;

public final class IdentityFaceApi {
    public static boolean start(Context context, boolean flag) {
        context.startActivity(new Intent(context, ToygerActivity.class));
        return true;
    }
}
