package com.ixderio.utils;

/**
 * Raised when the Wi-Fi network or hotspot can't be set up.
 */
public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(Throwable cause) {
        super(cause);
    }
}
