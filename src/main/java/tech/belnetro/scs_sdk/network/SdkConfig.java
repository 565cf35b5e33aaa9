package tech.belnetro.scs_sdk.network;

import tech.belnetro.scs_sdk.AppResources;

/**
 * This class defines no equals or hashCode, so a map keyed by it compares identity. SyncRequester
 * does its own key and host match.
 */
public class SdkConfig {

    private String appKey;
    private String appVersion;
    private boolean enabled;
    private String bucket;
    private String host;
    private int iconRes;
    private int colorRes;

    /**
     * Defaults: enabled, bucket "syncs", the default host, and the Abrino logo and colour.
     */
    private SdkConfig() {
        this.enabled = true;
        bucket = "syncs";
        host = "storage.example" ;
        iconRes = AppResources.Drawable.ic_logo_abrino_flat ;
        colorRes = AppResources.Colors.colorAbrino ;
    }

    public SdkConfig(String appKey) {
        this();
        setAppKey(appKey);
    }

    /**
     * 100 × 2^20 = 104,857,600 bytes, which is 100 MiB.
     */
    public static final long MAX_UPLOAD_SIZE =
            ((long) (100.0 * Math.pow(2.0, 20.0)));

    /**
     * @return the appVersion
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * @param appVersion the appVersion to set
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param appKey the appKey to set
     */
    private void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * @param host the host to set
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * @param resourceId the icon to set
     */
    public void setIcon(int resourceId) {
        this.iconRes = resourceId;
    }

    /**
     * @param resourceId the color to set
     */
    public void setColor(int resourceId) {
        this.colorRes = resourceId;
    }

    /**
     * @return the appKey
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * @return the icon resource
     */
    public int getIcon() {
        return iconRes;
    }

    /**
     * @return the color resource
     */
    public int getColor() {
        return colorRes;
    }

}
