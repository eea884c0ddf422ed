// Stand-in for com.google.firebase.storage.StorageReference (firebase-storage is not served): one
// file on an http(s) host.
package com.google.firebase.storage;

import java.io.File;
import java.net.URL;

public class StorageReference {
    private final URL url;

    StorageReference(URL url) {
        this.url = url;
    }

    /** Starts downloading this file into destinationFile at once. */
    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(url, destinationFile);
    }
}
