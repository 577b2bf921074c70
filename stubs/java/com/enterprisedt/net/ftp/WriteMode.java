// A small stand-in for part of the third-party library edtFTPj 2.x (com.enterprisedt.net.ftp),
// which no registry here serves; written from its callers in this app. Only edtFTPj 1.5.3 is
// available, and FileTransferClient delegates to its FTPClient.
package com.enterprisedt.net.ftp;

/**
 * How a download treats an existing local file. Only OVERWRITE is used here.
 */
public enum WriteMode {
    OVERWRITE
}
