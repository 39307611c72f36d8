/*
 * RecordService logs LOG_ERROR at Log.ERROR and every other level at Log.INFO.
 */
package com.idv.identity.platform.log;

public enum RecordLevel {
    LOG_INFO,
    LOG_ERROR
}
