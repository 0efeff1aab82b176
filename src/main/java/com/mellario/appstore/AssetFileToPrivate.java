/*
 * Copies plugin APKs and a description file bundled in the app's assets into the app's private
 * files directory. freePluginApkToPluginDir is the entry point and times freeAssetsFolder.
 * freeAssetsFolder creates the repo folder and each plugin folder, then calls copyFile for each
 * item's 1.apk and finally for plugin.description. copyFile streams an asset over any existing
 * file and hands the result to chmodFile, which runs chmod 755.
 */
package com.mellario.appstore;

import android.content.Context;
import android.util.Log;

import com.mellario.plugin.api.util.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetFileToPrivate {

  /**
   * The asset root; asset paths are built under it with the same item folders as under repo, so
   * the assets must mirror the layout written to the files directory.
   */
  private final String ASSETSFOLDER = "pluginApk";
  private final String TCARDFOLDER = "repo";

  /**
   * Each entry is a folder path used under both roots and must hold 1.apk, e.g.
   * pluginApk/com.mellario.opensky.androidho.ui/5/1.apk goes to
   * repo/com.mellario.opensky.androidho.ui/5/1.apk.
   */
  private final String[] pluginItems = {"com.mellario.opensky.androidho.ui/5"};

  /**
   * 解压插件包
   * 
   * @param mContext
   */
  public void freePluginApkToPluginDir(Context mContext) {

    /*
     * 记录初始时间
     */
    long beginTime = System.currentTimeMillis();

    /*
     * 解压到业务要求的目录下。
     */
    try {
      // Copy failures are caught and printed inside freeAssetsFolder, so the elapsed time is
      // logged whether or not the copies succeed.
      freeAssetsFolder(mContext, ASSETSFOLDER, TCARDFOLDER);
    } catch (IOException e) {
      e.printStackTrace();
    }

    /*
     * 记录结束时间
     */
    long endTime = System.currentTimeMillis();

    long escapeTime = TimeUtil.calBetweenTime(beginTime, endTime);

    Log.d("DEBUG", "解压花费的时间为" + escapeTime + " ms");

  }


  /**
   * 释放asset目录下的文件到应用私有目录，assets/assetsPath复制到私有目录下的tcardFolder
   * 
   * @param context
   * @param assetsPath
   * @param tcardFolder
   * @throws IOException
   */
  private void freeAssetsFolder(Context context, String assetsPath, String tcardFolder)
      throws IOException {

    File privateFils = context.getFilesDir();

    Log.d("DEBUG", "privateFils=" + privateFils);

    try {
      // With an empty pluginItems nothing is created or copied, not even plugin.description.
      if (pluginItems.length > 0) {

        /*
         * 创建应用要求的第一级目录repo
         */

        File file = new File(privateFils, tcardFolder);
        // The repo root is created and given mode 755 only when it does not already exist; later
        // runs reuse it as it is.
        if (file != null && !file.exists()) {
          boolean ret = file.mkdirs();
          Log.e("DEBUG", String.format("创建路径%s结果为%s", file.getAbsoluteFile(), ret));
          // Only the repo directory and each copied file go through chmodFile; the per-plugin
          // folders created below do not.
          chmodFile(file);
        }

        for (String item : pluginItems) {
          // For the item com.mellario.opensky.androidho.ui/5 this gives
          // pluginApk/com.mellario.opensky.androidho.ui/5 as the asset path and
          // repo/com.mellario.opensky.androidho.ui/5 under the files directory.
          String tmpSrcPath = assetsPath + "/" + item;
          String tmpDstPath = tcardFolder + "/" + item;

          File tempFile = new File(privateFils, tmpDstPath);
          Log.i("DEBUG", "freefolder:" + tmpSrcPath + ",tempFile:" + tempFile.getAbsolutePath());

          if (!tempFile.exists()) {
            Log.i("DEBUG", "路径" + tempFile.getAbsolutePath() + "不存在，创建");
            // A failed mkdirs is only logged; the copy then cannot open its output file, and the
            // resulting IOException ends the whole loop.
            if (tempFile.mkdirs()) {
              Log.i("DEBUG", "创建路径成功");
            } else {
              Log.e("DEBUG", "创建路径失败，");
            }
          }

          /*
           * 拷贝插件文件
           */
          copyFile(context, privateFils, tmpSrcPath + "/1.apk", tmpDstPath + "/1.apk");
        }

        /*
         * 拷贝插件描述文件
         */
        Log.d("DEBUG", "开始拷贝插件描述文件");
        // Runs only if every APK was copied without an exception, because any copy IOException
        // jumps to the catch below.
        copyFile(context, privateFils, assetsPath + "/plugin.description", tcardFolder
            + "/plugin.description");

      }
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  /**
   * 
   * @param context
   * @param privateFils
   * @param tmpSrcPath
   * @param tmpDstPath
   * @throws IOException
   */
  private void copyFile(Context context, File privateFils, String tmpSrcPath, String tmpDstPath)
      throws IOException {
    // The asset is opened before the old file is touched, so a missing asset throws here and
    // leaves any existing destination file in place.
    InputStream is = context.getAssets().open(tmpSrcPath);

    File tmpDstFile = new File(privateFils, tmpDstPath);
    Log.d("DEBUG", "开始拷贝文件" + tmpDstFile.getAbsolutePath());
    if (tmpDstFile != null && tmpDstFile.exists()) {
      Log.d("DEBUG", "旧文件存在，删除.");
      // The delete result is not checked; a file that survives is still overwritten from the start
      // by FileOutputStream.
      tmpDstFile.delete();
    }

    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(tmpDstFile);
      byte[] buffer = new byte[1024];
      int len = 0;
      // Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte asset is
      // written as 1024, 1024 and 452 bytes.
      while ((len = is.read(buffer)) != -1) {
        fos.write(buffer, 0, len);
      }
    } finally {
      // Both streams are closed even when a read or write throws, and the exception then
      // propagates to freeAssetsFolder.
      is.close();
      if (fos != null) {
        fos.close();
      }
    }

    /*
     * 拷贝成功
     */
    Log.d("DEBUG", "拷贝成功");

    /*
     * 修改插件权限为755
     */
    chmodFile(tmpDstFile);
  }

  /**
   * 修改文件的权限为"755"
   * 
   * @param file 要修改权限的文件
   * @return 是否修改成功
   */
  private boolean chmodFile(File file) {
    boolean ret = false;
    if (file != null && file.exists()) {
      try {
        String command = "chmod 755 " + file.getAbsolutePath();
        Log.d("DEBUG", "command = " + command);
        Runtime runtime = Runtime.getRuntime();
        // exec starts the chmod process without waiting for it, so true means the command was
        // launched, not that the mode changed.
        runtime.exec(command);
        ret = true;
      } catch (IOException e) {
        Log.i("DEBUG", "chmod fail!!!!");
        e.printStackTrace();
      }
    } else {
      // A null or missing file is skipped and reported as false.
      Log.d("DEBUG", "chmodFile file exist not!");
    }
    return ret;
  }

}
