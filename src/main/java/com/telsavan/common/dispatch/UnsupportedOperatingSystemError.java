package com.telsavan.common.dispatch;

/**
 * Represents an error showing that the OS is unsupported.
 */
public class UnsupportedOperatingSystemError extends ErrorRequest {
    /**
     * Main constructor.
     * @param detailText the detailed text of the error
     */
    public UnsupportedOperatingSystemError(String detailText) {
        // A null or empty detail falls back to the default message. No skip or retry button is
        // offered.
        super("Unsupported Operating System", detailText != null && detailText.length() > 0 
                ? detailText : "Your operating system is not supported.", false, false);
    }
    
    @Override
    public String toString() {
        return "[UnsupportedOperatingSystemError]";
    }
}
