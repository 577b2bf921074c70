// A small stand-in for part of the third-party library edtFTPj 2.x (com.enterprisedt.net.ftp),
// which no registry here serves; written from its callers in this app. Only edtFTPj 1.5.3 is
// available, and this delegates to its FTPClient.
package com.enterprisedt.net.ftp;

import java.io.IOException;

/**
 * The 2.x client API the app calls, on top of the 1.5.3 FTPClient. Unlike FTPClient, connect
 * also logs in, and transfers are binary.
 */
public class FileTransferClient {
    private final FTPClient mClient = new FTPClient();
    private final AdvancedFTPSettings mAdvancedSettings = new AdvancedFTPSettings(mClient);
    private String mUserName;
    private String mPassword;

    public void setRemoteHost(String remoteHost) throws IOException, FTPException {
        mClient.setRemoteHost(remoteHost);
    }

    public void setRemotePort(int remotePort) throws FTPException {
        mClient.setRemotePort(remotePort);
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public AdvancedFTPSettings getAdvancedFTPSettings() {
        return mAdvancedSettings;
    }

    /**
     * Connects and logs in. FTPClient transfers in ASCII by default, which would corrupt the APK
     * and SQLite files, so the type is set to binary.
     */
    public void connect() throws IOException, FTPException {
        mClient.connect();
        mClient.login(mUserName, mPassword);
        mClient.setType(FTPTransferType.BINARY);
    }

    public String[] directoryNameList() throws IOException, FTPException {
        return mClient.dir();
    }

    /**
     * Overwrites the local file if it exists.
     */
    public void downloadFile(String localFileName, String remoteFileName) throws IOException, FTPException {
        mClient.get(localFileName, remoteFileName);
    }

    /**
     * FTPClient.get always overwrites, which is the only mode used here.
     */
    public void downloadFile(String localFileName, String remoteFileName, WriteMode writeMode) throws IOException, FTPException {
        mClient.get(localFileName, remoteFileName);
    }

    public void uploadFile(String localFileName, String remoteFileName) throws IOException, FTPException {
        mClient.put(localFileName, remoteFileName);
    }

    public void disconnect() throws IOException, FTPException {
        mClient.quit();
    }
}
