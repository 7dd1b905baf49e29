// Stand-in for the resource downloader's model manager: model files live in a local folder, and
// "downloading" copies named files from a second folder that stands in for the download server.
// Both folders are settings (setModelDir, setDownloadDir); by default they are mmcv_models and
// mmcv_download in the app's files folder.
package com.immomo.resdownloader.manager;

import com.immomo.resdownloader.ResourceCallbackAdapter;
import com.mm.mmutil.app.AppContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ModelResourceManager {
    private static final ModelResourceManager INSTANCE = new ModelResourceManager();

    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private volatile File modelDir;
    private volatile File downloadDir;

    public static ModelResourceManager getInstance() {
        return INSTANCE;
    }

    public void setModelDir(File dir) {
        modelDir = dir;
    }

    public void setDownloadDir(File dir) {
        downloadDir = dir;
    }

    /** The local file for a model name; it may not exist yet. */
    public File getResource(String name) {
        File dir = modelDir != null ? modelDir : new File(AppContext.getContext().getFilesDir(), "mmcv_models");
        return new File(dir, name);
    }

    /** The local file, downloaded first when it is missing; null when it can't be had. */
    public File getResourceThenLoad(String name) {
        File file = getResource(name);
        if (!file.exists()) {
            download(name);
        }
        return file.exists() ? file : null;
    }

    /** Downloads the missing names in the background, then tells the callback; it checks the files. */
    public void loadSource(ResourceCallbackAdapter callback, String[] names) {
        loader.execute(() -> {
            for (String name : names) {
                getResourceThenLoad(name);
            }
            callback.onSuccess();
        });
    }

    private synchronized void download(String name) {
        File dir = downloadDir != null ? downloadDir : new File(AppContext.getContext().getFilesDir(), "mmcv_download");
        File source = new File(dir, name);
        File target = getResource(name);
        if (!source.isFile() || target.exists()) {
            return;
        }
        try {
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath());
        } catch (IOException e) {
            android.util.Log.e("resdownloader", "download failed: " + name, e);
        }
    }
}
