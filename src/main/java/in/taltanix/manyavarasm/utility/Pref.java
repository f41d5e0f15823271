/*
 * All the String values pass through the two private helpers, so those getters and setters differ
 * only in their key and default. Writes use apply: the in-memory value changes at once and reaches
 * disk later, so a getter called right after a save sees the new value. The survey allow value
 * gets one key per store by appending the store id. The survey position is the only int value and
 * defaults to 0.
 */
package in.taltanix.manyavarasm.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved values, in one SharedPreferences file. Latitude and longitude default to "0"
 * because they are parsed as numbers; the other strings default to "".
 */
public class Pref {

    private SharedPreferences _pref;

    public Pref(Context context) {
        _pref = context.getSharedPreferences("store_review_pref", Context.MODE_PRIVATE);
    }

    private String get(String key, String defValue) {
        return _pref.getString(key, defValue);
    }

    private void save(String key, String value) {
        // apply reports no failure and returns before the disk write, but the value is readable
        // straight away, which the tests depend on when they read back what they just saved.
        _pref.edit().putString(key, value).apply();
    }

    public String getProfileImage() {
        return get("ProfileImage", "");
    }

    public void saveProfileImage(String value) {
        save("ProfileImage", value);
    }

    public String getName() {
        return get("Name", "");
    }

    public void saveName(String value) {
        save("Name", value);
    }

    public String getAddress() {
        return get("Address", "");
    }

    public void saveAddress(String value) {
        save("Address", value);
    }

    public String getUserId() {
        return get("UserId", "");
    }

    public void saveUserId(String value) {
        save("UserId", value);
    }

    public String getAccessToken() {
        return get("AccessToken", "");
    }

    public void saveAccessToken(String value) {
        save("AccessToken", value);
    }

    public String getEmailId() {
        return get("EmailId", "");
    }

    public void saveEmailId(String value) {
        save("EmailId", value);
    }

    public String getMobileNo() {
        return get("MobileNo", "");
    }

    public void saveMobileNo(String value) {
        save("MobileNo", value);
    }

    public String getLoginFlag() {
        return get("LoginFlag", "");
    }

    public void saveLoginFlag(String value) {
        save("LoginFlag", value);
    }

    public String getStoreId() {
        return get("StoreId", "");
    }

    public void saveStoreId(String value) {
        save("StoreId", value);
    }

    public String getLatitude() {
        return get("Latitude", "0");
    }

    public void saveLatitude(String value) {
        save("Latitude", value);
    }

    public String getLongitude() {
        return get("Longitude", "0");
    }

    public void saveLongitude(String value) {
        save("Longitude", value);
    }

    public String getFeedbackValue() {
        return get("FeedbackValue", "");
    }

    public void saveFeedbackValue(String value) {
        save("FeedbackValue", value);
    }

    public String getSansarValue() {
        return get("SansarValue", "");
    }

    public void saveSansarValue(String value) {
        save("SansarValue", value);
    }

    public String getusertype() {
        return get("usertype", "");
    }

    public void saveusertype(String value) {
        save("usertype", value);
    }

    /** The server's survey_allow for a store, saved with the store's issues on the device. */
    public String getSurveyAllow(String storeId) {
        // The key is the prefix followed directly by the id with no separator, so store "12" uses
        // "SurveyAllow12".
        return get("SurveyAllow" + storeId, "");
    }

    public void saveSurveyAllow(String storeId, String value) {
        save("SurveyAllow" + storeId, value);
    }

    public int getSurveyPosition() {
        // The value is stored with putInt, so it has to be read with getInt; the tests show that 0
        // opens the survey at question one.
        return _pref.getInt("SurveyPosition", 0);
    }

    public void saveSurveyPosition(int value) {
        _pref.edit().putInt("SurveyPosition", value).apply();
    }
}
