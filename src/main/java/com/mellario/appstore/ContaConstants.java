/*
 * Holds preference keys, manifest meta-data flag names and a static cache for the prompt text
 * shown during manual update checks. getBooleanMetaDate reads boolean flags from the application's
 * manifest meta-data. QueryAskContent loads the prompt text from a file in the files directory, or
 * falls back to a string resource. The confirmation methods compare the cached content version
 * with the version that ConfirmUserAsk stores in the default SharedPreferences.
 */
package com.mellario.appstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.android.mpgame.gksc.R;
import com.mellario.appstore.baseapi.application.BaseConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class ContaConstants extends BaseConstants {

    //用来配置不用弹出游戏快捷方式提示对话框
    public static final String SHORTCUT_MYGAMES = "shortcut_mygames";
    public static final String SHORTCUT_ASK = "shortcut_ask";
    public static final String MEMORY_CLEAR_TIME = "memory_clear_time";
    public static final String PARAM_CONFIG = "INSTALL";

    //MetaDate配置控制参数。
    public static String DISABLE_APP_UPDATE_NOTIFY = "DISABLE_APP_UPDATE_NOTIFY"; //是否不允许程序更新通知
    public static String DISABLE_PUSH = "DISABLE_PUSH";//是否不允许推送    
    public static String DISABLE_MYGAME_SHUTCUT = "DISABLE_MYGAME_SHUTCUT";//是否不允许建游戏快捷方式
    public static String DISABLE_LOGO_SHUTCUT = "DISABLE_LOGO_SHUTCUT";//是否不允许建快捷方式
    public static String DISABLE_GXB = "DISABLE_GXB";//是否不允许使用干信宝接口
        
    //存放ASK版本号和是否提示用户的Key
    public static String ASK_MANUAL_CHECK_VER = "askmanualcheckver";//用户已确认的提示内容版本号的存放
    /**
     * This is the value read back when ASK_MANUAL_CHECK_VER was never saved. It differs from the
     * initial content version 0, so both confirm checks return false until ConfirmUserAsk has run.
     */
    public static Long ASK_MANUAL_CHECK_INVALID_VER = -1L; //手动检测版本升级过程的无效版本号定义
    public static String ASK_CONTENT_VER = "askcontentver";//手动检测版本升级过程提示的版本号
    public static String NO_TIP_ASK_MANUAL_CHECK = "notipaskmanualcheck";//是否需不提示手动检测版本升级过程的存放
    public static String ASK_CONTRNT_LOCAL_FILE = "AskContentLocalCache.txt";//用户询问时,文本内容存放本地文件的名称
    
    //运行时待用到的变量    
    private static Long mAskContentVer = 0L; //提示内容的版本号
    /**
     * Together with mAskContentVer, this is a static cache shared by all callers in the process.
     * QueryAskContent replaces the text and, on fallback, resets the version to 0.
     */
    private static String mAskContent = null;//提示内容的缓存
    
    public static  boolean getBooleanMetaDate(Context context,String attr){
        boolean bret = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // getBoolean yields false for a missing key. A missing package or an absent metaData
            // bundle throws, and the exception is swallowed, so every failure also reads as false.
            bret = appInfo.metaData.getBoolean(attr);
        } catch (Exception x) {
        }
       return bret;
    }
   
    public static  boolean isDisableGxb(Context context){
        return getBooleanMetaDate(context,DISABLE_GXB);
    }
    
    //是否用户手工检测程序时以及同意坚持不提示
    public static boolean isUserManualConfirm(Context context){
        
          SharedPreferences mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);  
          Long checkVer = mDefaultPreferences.getLong(ASK_MANUAL_CHECK_VER, ASK_MANUAL_CHECK_INVALID_VER);  
          // Defaults to true when nothing has been saved, but then the stored version is -1, so
          // the result is still false.
          boolean bNotip = mDefaultPreferences.getBoolean(NO_TIP_ASK_MANUAL_CHECK, true);  
          // For example, after ConfirmUserAsk(false) the stored version is 0 and the flag is
          // false, so this returns false while isUserManualConfirmSure returns true.
          boolean  bVerEqual = mAskContentVer.equals(checkVer);//上次确认了新版本，接下来还是刚刚获取到的版本，是否还需要弹出提示询问。
          return bNotip && bVerEqual;
    }
    
    //用户是否已确认过当前版本的提示内容
    public static boolean isUserManualConfirmSure(Context context){
          SharedPreferences mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);  
          Long checkVer = mDefaultPreferences.getLong(ASK_MANUAL_CHECK_VER, ASK_MANUAL_CHECK_INVALID_VER);  
          // Unlike isUserManualConfirm, this ignores the no-tip flag and checks only that the
          // stored version equals the cached one.
          boolean  bVerEqual = mAskContentVer.equals(checkVer);//上次确认了新版本，接下来还是刚刚获取到的版本，是否还需要弹出提示询问。
          return bVerEqual;
    }
    

    
    //用户选中ASKbox时触发
    public static void ConfirmUserAsk(boolean bChecked,Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);        
        if(sp!=null){
            SharedPreferences.Editor edit = sp.edit();  
            // Records the version the user saw. A later change to mAskContentVer makes both
            // confirm checks false again until the user confirms anew.
            edit.putLong(ASK_MANUAL_CHECK_VER, mAskContentVer);
            edit.putBoolean(NO_TIP_ASK_MANUAL_CHECK, bChecked);
            // commit writes synchronously, and its success result is ignored.
            edit.commit();  
        }      
    }

   //初始化ASK的Content，本地文件不存在或读取失败时置空
   private static void InitCacheAskContent(Context context){
        String sPath = context.getFilesDir().getPath();
        
        try {
            File file = new File(sPath+"/"+ASK_CONTRNT_LOCAL_FILE);
            // When the file is absent, control falls through and clears the cache.
            if(file.exists()){
                 FileInputStream inStream = new FileInputStream(file);
                 try {
                     int lenght = inStream.available();
                     byte[] buffer = new byte[lenght];
                     inStream.read(buffer);
                     // The bytes are decoded as UTF-8 into the shared cache.
                     mAskContent = EncodingUtils.getString(buffer, "utf-8");
                 } finally {
                     if(inStream!=null)
                         inStream.close();
                 }
                 // Returning here keeps the loaded text. Only the missing-file path and the
                 // IOException path reach the null reset below.
                 return;
            }
        } catch (IOException e) {
            e.printStackTrace();            
        }
        mAskContent = null;
    }    
   
   
   public static  String QueryAskContent(Context context){
       // The file is reread on every call, so the cached text is always replaced and changes to
       // the file show up on the next query.
       InitCacheAskContent(context);
       //若为空则使用默认的资源文本
       if(mAskContent==null || mAskContent.length() <=0){
           // Empty or absent file content falls back to the bundled string resource and resets the
           // version to 0, the value it starts with.
           mAskContent   = context.getResources().getString(R.string.netnotecontent);
           mAskContentVer = 0L;
       }
       return mAskContent;
   }

}
