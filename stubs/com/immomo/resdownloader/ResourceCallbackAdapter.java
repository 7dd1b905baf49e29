// Stand-in for the resource downloader's callback: told when a loadSource pass has finished.
package com.immomo.resdownloader;

public abstract class ResourceCallbackAdapter {
    public void onSuccess() {
    }
}
