/*
 * Defaults: 20 frames, 15 fps, a 30000 ms timeout, read by ToygerSession through the service's
 * config.
 */
package com.idv.identity.base.algorithm;

/**
 * Settings of a face capture.
 */
public class IdentityAlgConfig {
    public boolean videoEnabled = true;
    public int frameCount = 20;
    public int frameRate = 15;
    public long timeoutMs = 30000;
}
