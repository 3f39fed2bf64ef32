/*
 * Contract the application object must implement. GameApp casts the application context to it to
 * reach the shared GameApp, the package manager, the app name and file streams named by key.
 */
package com.welrevik.blotslib;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public interface GameHost {
    GameApp getGameApp();

    void initActivity(Activity activity);

    PackageManager getPackageManager();

    FileOutputStream openOutput(String name) throws FileNotFoundException;

    FileInputStream openInput(String name) throws FileNotFoundException;

    void clearFile(String name);

    String getAppName();
}
