/*
 * Holds nfcMode from the init answer, read through getNfcMode.
 */
package com.idv.identity.platform.model;

public final class NfcConfigRes {
    public String nfcMode;

    public String getNfcMode() {
        return nfcMode;
    }
}
