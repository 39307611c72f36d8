// Stand-in for the code scanner's log events.
package sdk;

public enum ScannerEvent {
    SCANNER_AUTO_ZOOM,
    SCANNER_AUTO_ZOOM_AUTO_RESET
}
