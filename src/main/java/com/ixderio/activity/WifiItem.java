/*
 * Holds one Wi-Fi network row: its label, a lock icon resource for secured networks, and whether
 * it is the current network; toString returns the label.
 */
package com.ixderio.activity;

public class WifiItem  {
    public final String text;
    public final int icon;
    public final boolean isCurrentNetwork;
    public WifiItem(String text, boolean isSecured, boolean isCurrentNetwork) {
        this.text = text;
        // Secured networks get the lock icon. 0 means no icon.
        this.icon = isSecured ? android.R.drawable.ic_lock_lock : 0;
        this.isCurrentNetwork = isCurrentNetwork;
    }
    @Override
    public String toString() {
        return text;
    }
}
