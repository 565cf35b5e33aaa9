package tech.belnetro.abrino.sync.general.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;

/**
 * Storage roots and app version. A remote path "/webdav/a/b" has its local copy at
 * SDCARD_PATH + "a/b".
 */
public class AppInfoProvider {

    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    /**
     * Remote folders of the photo, music and video sections, without a trailing slash. Their
     * names are app strings, read through MyApplication when this class loads.
     */
    public static final String IMAGE_ROOT_PATH = "/webdav/syncs/" + MyApplication.getInstance().getString(R.string.photos);
    public static final String MUSIC_ROOT_PATH = "/webdav/syncs/" + MyApplication.getInstance().getString(R.string.musics);
    public static final String VIDEO_ROOT_PATH = "/webdav/syncs/" + MyApplication.getInstance().getString(R.string.videos);

    /**
     * Remote folders of the default auto-upload folders, with a trailing slash so a file name can
     * be appended.
     */
    public static final String DCIM_IMAGE = IMAGE_ROOT_PATH + "/DCIM/";
    public static final String DCIM_VIDEO = VIDEO_ROOT_PATH + "/DCIM/";
    public static final String MUSIC = MUSIC_ROOT_PATH + "/";

    /**
     * Local copy of DCIM_IMAGE, so an uploaded camera picture already counts as downloaded.
     */
    public static final String LOCAL_DCIM_IMAGE = DCIM_IMAGE.replace("/webdav/", SDCARD_PATH);

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
