// A small stand-in for part of the third-party library edtFTPj 2.x (com.enterprisedt.net.ftp),
// which no registry here serves; written from its callers in this app. Only edtFTPj 1.5.3 is
// available, and this delegates to its FTPClient.
package com.enterprisedt.net.ftp;

/**
 * Advanced settings of a FileTransferClient, passed straight to its FTPClient.
 */
public class AdvancedFTPSettings {
    private final FTPClient mClient;

    AdvancedFTPSettings(FTPClient client) {
        mClient = client;
    }

    public void setConnectMode(FTPConnectMode mode) {
        mClient.setConnectMode(mode);
    }
}
