/*
 * Persists app settings, account state and a cached user profile in the private "data"
 * SharedPreferences file. Setters write keys that getters read back with defaults such as an empty
 * string, false, 0 or 2. Two write styles are mixed. Some methods call apply on a shared editor,
 * which saves in the background. Others call commit on a fresh editor, which writes synchronously.
 * The update helpers tie a force-update flag and a download link to the version string stored
 * under "appVersion".
 */
package tech.belnetro.abrino.sync.general.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.scs_sdk.model.UserProfile;

public class AppPreferences {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    static AppPreferences instance;
    /**
     * Returns instance when it is non-null, otherwise a new object. Either way, reads and writes
     * go to the same "data" file.
     */
    public static AppPreferences getInstance(Context context){
        return instance != null? instance : new AppPreferences(context);
    }


    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // This single editor serves the apply-based setters; any value put through it is saved on
        // the next apply.
        editor = prefs.edit();

    }


    public void setDeviceId(String deviceId) {
        editor.putString("deviceId",deviceId).apply();
    }

    public String getDeviceId() {
        return prefs.getString("deviceId", "");
    }

    public String getUsername() {
        return prefs.getString("username", "");
    }

    public void setRegisterToken(boolean value){
        editor.putBoolean("registerToken",value).apply();
    }

    /**
     * Stores the fetch time in milliseconds and derives isUserAccountGold as true for any state
     * except exactly "BASIC". For example, "BASIC" gives false, while "GOLD" or "basic" give true.
     * A null userState throws at equals, and the timestamp put just before stays pending in the
     * shared editor until a later apply.
     */
    public void setUserState(String userState) {
        editor.putLong("LastGetUserStateDate", Calendar.getInstance().getTimeInMillis());
        editor.putBoolean("isUserAccountGold", !userState.equals("BASIC")).apply();
        editor.putString("state", userState).apply();

    }

    public String getUserState() {
        return prefs.getString("state", "");
    }

    public int getUploadNetworkMode() {
        return prefs.getInt("uplaodNertworkMode", 2);
    }

    public void setKeepFileTime(int keepFileTime) {
        editor.putInt("keepFileTime", keepFileTime).apply();
    }

    public int getKeepFileTime() {
        return prefs.getInt("keepFileTime",0);
    }


    public boolean isRegisterToken() {
        return prefs.getBoolean("registerToken",false);
    }

    /**
     * The version is trimmed before storing, so a stored "2.1" does not match a later check
     * against " 2.1".
     */
    public void saveForceUpdate(boolean forceUpdate, String version) {
        editor.putBoolean("forceUpdate", forceUpdate).apply();
        editor.putString("appVersion", version.trim()).apply();
    }

    /**
     * True only when the flag is set and the stored version equals currentVersion exactly. A flag
     * saved for "2.1" is ignored once the app reports "2.2".
     */
    public boolean isForceUpdateForVersion(String currentVersion) {
        return prefs.getBoolean("forceUpdate", false) && prefs.getString("appVersion","").equals(currentVersion);
    }
    public void setUpdateMessage(String message){
        editor.putString("updateMessage",message).apply();
    }

    /**
     * An empty or absent stored message falls back to a string resource. update_app_message is
     * used for a forced update and new_version_exsist otherwise. The fallback needs
     * MyApplication's instance to exist.
     */
    public String getUpdateMessage(boolean forceUpdate){
        String updateMessage = prefs.getString("updateMessage","");
        if(updateMessage.length() == 0)
            updateMessage = forceUpdate? MyApplication.getInstance().getString(R.string.update_app_message) : MyApplication.getInstance().getString(R.string.new_version_exsist);
        else updateMessage = prefs.getString("updateMessage","");
        return updateMessage;
    }


    /**
     * Writes only when version equals the stored "appVersion", so saveForceUpdate must first store
     * that version. For example, with "3.0" stored, a call with "3.1" writes nothing.
     */
    public void saveDownloadLink(String downloadLink,String version){
        if(prefs.getString("appVersion","").equals(version)){
            editor.putString("downloadLink",downloadLink).apply();
            editor.putString("appVersion",version).apply();
        }
    }

    /**
     * Returns null when the version differs, and "" when it matches but no link has been saved.
     */
    public String getDownloadLink(String version){
        if(prefs.getString("appVersion","").equals(version)){
            return prefs.getString("downloadLink","");
        }
        return null;
    }

    public boolean isPasscodeSet(){
        return prefs.getBoolean("passcodeSet", false);
    }

    public void setPasscode(boolean set, String passCodeValue){
        // commit writes synchronously, so both values are on disk once this method returns.
        prefs.edit().putString("passCodeValue", passCodeValue).commit();
        prefs.edit().putBoolean("passcodeSet", set).commit();
    }

    public String getPassCodeValue(){
        return prefs.getString("passCodeValue", "");
    }

    public void setUserSeeFirstIntroPage(boolean seen) {
        prefs.edit().putBoolean("userSeeFirstIntroPage", seen).commit();
    }

    public boolean isUserSeeFirstIntroPage() {
        return prefs.getBoolean("userSeeFirstIntroPage", false);
    }

    public void setUserSeeInteractiveHelp(boolean value){
        prefs.edit().putBoolean("userSeeInteractiveHelp", value).commit();
    }

    public boolean isUserSeeInteractiveHelp(){
        return prefs.getBoolean("userSeeInteractiveHelp", false);
    }

    public void setAutoUploadPhoto(boolean value){
        prefs.edit().putBoolean("autoUploadPhoto", value).commit();
    }

    public boolean isAutoUploadPhoto(){
        return prefs.getBoolean("autoUploadPhoto", false);
    }

    public void setSendFcmTokenToServer(boolean sendFcmTokenToServer) {
        prefs.edit().putBoolean("sendFcmTokenToServer", sendFcmTokenToServer).commit();
    }

    public boolean isSendFcmTokenToServer() {
        return prefs.getBoolean("sendFcmTokenToServer", false);
    }

    public String getFcmToken(){
        return prefs.getString("fcmToken", "");
    }

    public void setFcmToken(String token){
        prefs.edit().putString("fcmToken", token).commit();
    }

    public void setAutoUploadNetworkMode(int value){
        prefs.edit().putInt("autoUploadNetworkMode", value).commit();
    }

    public int getAutoUploadNetworkMode(){
        return prefs.getInt("autoUploadNetworkMode", 2);
    }

    public void setUserAccountLevel(String userAccountLevel) {
        prefs.edit().putString("userAccountLevel", userAccountLevel).commit();
    }

    public String getUserAccountLevel(){
        return prefs.getString("userAccountLevel","");
    }

    public void setDeviceBlock(boolean value) {
        prefs.edit().putBoolean("deviceBlock", value).commit();
    }

    public boolean isDeviceBlock(){
        return prefs.getBoolean("deviceBlock",false);
    }
    /**
     * Each key gets its own commit. The account level is also copied to "userAccountLevel", which
     * is the key getProfile reads. Any gender other than FEMALE is stored as "MALE".
     */
    public void saveProfile(UserProfile userProfile) {
        prefs.edit().putString("firstName", userProfile.getFirstName()).commit();
        prefs.edit().putString("lastName", userProfile.getLastName()).commit();
        prefs.edit().putString("email", userProfile.getEmail()).commit();
        prefs.edit().putString("accountLevel", userProfile.getAccountLevel()).commit();
        prefs.edit().putLong("startTime", userProfile.getPlanStartDate()).commit();
        prefs.edit().putLong("endTime", userProfile.getPlanEndDate()).commit();
        prefs.edit().putString("planDescription", userProfile.getPlanDescription()).commit();
        prefs.edit().putLong("totalSpace", userProfile.getTotalSpace()).commit();
        prefs.edit().putLong("usedSpace", userProfile.getUsedSpace()).commit();
        prefs.edit().putLong("usedSpace", userProfile.getUsedSpace()).commit();
        prefs.edit().putLong("freeSpace", userProfile.getFreeSpace()).commit();
        prefs.edit().putFloat("usedSpacePrecent", userProfile.getUsedSpacePercent()).commit();
        setUserAccountLevel(userProfile.getAccountLevel());
        String sex = userProfile.getGender().equals(UserProfile.Gender.FEMALE) ? "FEMALE" : "MALE";
        prefs.edit().putString("sex", sex).commit();
    }

    /**
     * Rebuilds a UserProfile from the stored keys, using 0 or "" when a key is absent. A stored
     * sex of "FEMALE" maps to FEMALE, and anything else, including no value, maps to MALE. The
     * username comes from getUsername.
     */
    public UserProfile getProfile(){
        return new UserProfile(
                prefs.getLong("totalSpace", 0),
                prefs.getLong("freeSpace", 0),
                prefs.getLong("usedSpace", 0),
                prefs.getLong("startTime", 0),
                prefs.getLong("endTime", 0),
                prefs.getString("firstName", ""),
                prefs.getString("lastName", ""),
                prefs.getString("planDescription",""),
                getUsername(),
                prefs.getString("sex","").equals("FEMALE") ? UserProfile.Gender.FEMALE : UserProfile.Gender.MALE,
                prefs.getFloat("usedSpacePrecent", 0),
                prefs.getString("email", ""),
                prefs.getString("userAccountLevel", "")
        );

    }

    public boolean isGetProfile(){
        return prefs.getBoolean("isGetProfile",false);
    }
    public void setGetProfile(boolean value){
        prefs.edit().putBoolean("isGetProfile",value).commit();
    }


    public boolean isDefaultFolderAdded(){
        return prefs.getBoolean("isDefaultFolderAdded",false);
    }

    /**
     * A null Boolean throws when it is unboxed for putBoolean.
     */
    public void setDefaultFolderAdded(Boolean value){
        prefs.edit().putBoolean("isDefaultFolderAdded",value).commit();
    }
}
