/*
 * Keeps the connection tab's login field in step with the stored login whenever any setting
 * changes.
 */
package com.talvevo.vcorganizer.messaging;

/**
 * Shows changed account settings on the connection tab while it is enabled.
 */
class ConnectionTabListener implements ConnectionListener {
    final ConnectionTabFragment fragment;
    private boolean enabled = true;

    ConnectionTabListener(ConnectionTabFragment fragment) {
        this.fragment = fragment;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onSettingsChanged(boolean accountChanged) {
        // Skips while disabled or before the tab has its login field; accountChanged is not
        // checked.
        if (!enabled || fragment.loginText == null)
            return;
        fragment.loginText.setText(fragment.accountManager.getLogin());
    }
}
