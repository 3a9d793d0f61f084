/*
 * Keeps the app's session values, flags and cached identifiers in one private SharedPreferences
 * file, as the PreferencesHelper implementation. Each getter reads its own key from the shared
 * mPrefs instance. Each setter opens an editor, writes one key and calls apply(), so the in-memory
 * value changes at once while the disk write happens in the background. Byte arrays are stored as
 * Base64 text, and the two ByteArray getters decode them again. No call order is needed: a getter
 * on a key never written returns that key's default.
 */
package org.renrotor.android.data.prefs

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

/**
 * The file name chooses the backing store, so two instances built with the same name read and
 * write the same entries.
 */
class AppPreferencesHelper(context: Context, prefFileName: String) : PreferencesHelper {

    private val mPrefs: SharedPreferences = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)

    override fun fetchUsername(): String? = mPrefs.getString(PREF_KEY_USERNAME, null)

    /**
     * Saving null removes the key, because putString with a null value acts as remove, so the next
     * fetch returns the default again; the same holds for every nullable save in this class,
     * including putStringSet.
     */
    override fun saveUsername(username: String?) = mPrefs.edit().putString(PREF_KEY_USERNAME, username).apply()

    override fun fetchSsoToken(): String? = mPrefs.getString(PREF_KEY_SSO_TOKEN, null)

    override fun saveSsoToken(ssoToken: String?) = mPrefs.edit().putString(PREF_KEY_SSO_TOKEN, ssoToken).apply()

    override fun fetchRelationshipId(): String? = mPrefs.getString(PREF_KEY_RELATIONSHIP_ID, null)

    override fun saveRelationshipId(relationshipId: String?) = mPrefs.edit().putString(PREF_KEY_RELATIONSHIP_ID, relationshipId).apply()

    override fun fetchURL(): String? = mPrefs.getString(PREF_KEY_URL, null)

    override fun saveURL(url: String?) = mPrefs.edit().putString(PREF_KEY_URL, url).apply()

    /**
     * Boolean flags default to false, so on a fresh install biometrics read as off until
     * updateBiometricEnabled(true) runs.
     */
    override fun checkBiometricEnabled(): Boolean = mPrefs.getBoolean(PREF_KEY_BIOMETRIC_ENABLED, false)

    override fun updateBiometricEnabled(enabled: Boolean) = mPrefs.edit().putBoolean(PREF_KEY_BIOMETRIC_ENABLED, enabled).apply()

    override fun fetchWebAppDown(): Boolean = mPrefs.getBoolean(PREF_KEY_WEB_APP_DOWN, false)

    override fun updateWebAppDown(enabled: Boolean) = mPrefs.edit().putBoolean(PREF_KEY_WEB_APP_DOWN, enabled).apply()

    override fun fetchEncryptedData(): ByteArray {
        // An absent key falls back to an empty string, which decodes to an array of size zero, so
        // an unset value never comes back as null.
        val data = mPrefs.getString(PREF_KEY_ENCRYPT_DATA, "")
        return Base64.decode(data, Base64.DEFAULT)
    }

    override fun saveEncryptedData(data: ByteArray) {
        // Base64.DEFAULT adds line breaks to the text, and decoding with the same flag accepts
        // them, so save and fetch return the exact bytes.
        mPrefs.edit().putString(PREF_KEY_ENCRYPT_DATA, Base64.encodeToString(data, Base64.DEFAULT)).apply()
    }

    /**
     * The IV sits under its own key, and it is written by a separate apply() from the data, so the
     * two entries are not replaced in one step.
     */
    override fun fetchEncryptedIvData(): ByteArray {
        val ivData = mPrefs.getString(PREF_KEY_ENCRYPTED_IV_DATA, "")
        return Base64.decode(ivData, Base64.DEFAULT)
    }

    override fun saveEncryptedIvData(ivData: ByteArray) {
        mPrefs.edit().putString(PREF_KEY_ENCRYPTED_IV_DATA, Base64.encodeToString(ivData, Base64.DEFAULT)).apply()
    }

    override fun hasEnableBiometricDialogShown(): Boolean = mPrefs.getBoolean(PREF_KEY_ENABLE_BIOMETRIC_DLG_SHOWN, false)

    override fun updateEnableBiometricDialogShown(shown: Boolean) = mPrefs.edit().putBoolean(PREF_KEY_ENABLE_BIOMETRIC_DLG_SHOWN, shown).apply()

    override fun hasBiometricEnrollDialogShown(): Boolean = mPrefs.getBoolean(PREF_KEY_BIOMETRIC_ENROLL_DLG_SHOWN, false)

    override fun updateBiometricEnrollDialogShown(shown: Boolean) = mPrefs.edit().putBoolean(PREF_KEY_BIOMETRIC_ENROLL_DLG_SHOWN, shown).apply()

    override fun fetchUserHash(): String {
        // The empty-string default means getString returns non-null for an unset key, so the !!
        // passes and "" comes back; fetchCorrelationId and fetchInstanceToken follow the same
        // pattern.
        return mPrefs.getString(PREF_KEY_USER_HASH, "")!!
    }

    override fun saveUserHash(userHash: String?) {
        mPrefs.edit().putString(PREF_KEY_USER_HASH, userHash).apply()
    }

    override fun saveCorrelationId(correlationId: String?) {
        mPrefs.edit().putString(PREF_KEY_CORRELATION_ID, correlationId).apply()
    }

    override fun fetchCorrelationId(): String {
        return mPrefs.getString(PREF_KEY_CORRELATION_ID, "")!!
    }

    override fun fetchInstanceToken(): String {
        return mPrefs.getString(PREF_KEY_INSTANCE_TOKEN, "")!!
    }

    override fun saveInstanceToken(instanceToken: String?) {
        mPrefs.edit().putString(PREF_KEY_INSTANCE_TOKEN, instanceToken).apply()
    }

    /**
     * Returns null when nothing is stored, and the set from getStringSet must not be modified in
     * place, so edit a copy and pass it to saveMedShelfAlertIds.
     */
    override fun fetchMedShelfAlertIds(): Set<String>? = mPrefs.getStringSet(PREF_KEY_MED_SHELF_ALERT_IDS, null)

    override fun saveMedShelfAlertIds(alertIds: Set<String>?) = mPrefs.edit().putStringSet(PREF_KEY_MED_SHELF_ALERT_IDS, alertIds).apply()

    override fun saveNotificationData(notificationData: String?) {
        mPrefs.edit().putString(PREF_KEY_PUSH_NOTIFICATION_DATA, notificationData).apply()
    }

    override fun fetchNotificationData(): String? {
        // Unlike fetchUsername and its neighbours, this getter and those for message type,
        // language, GCM id and both geo-fence values default to "", so an unset value reads as
        // empty despite the nullable return type.
        return mPrefs.getString(PREF_KEY_PUSH_NOTIFICATION_DATA, "")
    }

    override fun saveMessageType(messageType: String?) {
        mPrefs.edit().putString(PREF_KEY_MESSAGE_TYPE, messageType).apply()
    }

    override fun fetchMessageType(): String? {
        return mPrefs.getString(PREF_KEY_MESSAGE_TYPE, "")
    }

    override fun saveGcmId(gcmId: String?) {
        mPrefs.edit().putString(PREF_KEY_GCM_ID, gcmId).apply()
    }

    override fun fetchLanguageId(): String? {
        return mPrefs.getString(PREF_KEY_SAVE_LANGUAGE_ID, "")
    }

    override fun saveLanguageId(language: String?) {
        mPrefs.edit().putString(PREF_KEY_SAVE_LANGUAGE_ID, language).apply()
    }

    override fun fetchGcmId(): String? = mPrefs.getString(PREF_KEY_GCM_ID, "")

    override fun fetchGeoFenceDate(): String? {
        return mPrefs.getString(PREF_KEY_GEO_FENCE_DATE, "")
    }

    override fun saveGeoFenceDate(geoDate: String?) {
        mPrefs.edit().putString(PREF_KEY_GEO_FENCE_DATE, geoDate).apply()
    }

    override fun fetchGeoFenceDismissButton(): String? {
        return mPrefs.getString(PREF_KEY_GEO_FENCE_DISMISS_DATE, "")
    }

    override fun saveGeoFenceDismissButton(geoDismissDate: String?) {
        mPrefs.edit().putString(PREF_KEY_GEO_FENCE_DISMISS_DATE, geoDismissDate).apply()
    }

    /**
     * Each key string equals its constant's name, and changing a value here strands entries
     * already written under the old key on existing installs.
     */
    companion object {
        private const val PREF_KEY_USERNAME = "PREF_KEY_USERNAME"
        private const val PREF_KEY_SSO_TOKEN = "PREF_KEY_SSO_TOKEN"
        private const val PREF_KEY_RELATIONSHIP_ID = "PREF_KEY_RELATIONSHIP_ID"
        private const val PREF_KEY_URL = "PREF_KEY_URL"
        private const val PREF_KEY_BIOMETRIC_ENABLED = "PREF_KEY_BIOMETRIC_ENABLED"
        private const val PREF_KEY_WEB_APP_DOWN = "PREF_KEY_WEB_APP_DOWN"
        private const val PREF_KEY_ENCRYPT_DATA = "PREF_KEY_ENCRYPT_DATA"
        private const val PREF_KEY_ENCRYPTED_IV_DATA = "PREF_KEY_ENCRYPTED_IV_DATA"
        private const val PREF_KEY_ENABLE_BIOMETRIC_DLG_SHOWN = "PREF_KEY_ENABLE_BIOMETRIC_DLG_SHOWN"
        private const val PREF_KEY_BIOMETRIC_ENROLL_DLG_SHOWN = "PREF_KEY_BIOMETRIC_ENROLL_DLG_SHOWN"
        private const val PREF_KEY_USER_HASH = "PREF_KEY_USER_HASH"
        private const val PREF_KEY_CORRELATION_ID = "PREF_KEY_CORRELATION_ID"
        private const val PREF_KEY_INSTANCE_TOKEN = "PREF_KEY_INSTANCE_TOKEN"
        private const val PREF_KEY_MED_SHELF_ALERT_IDS = "PREF_KEY_MED_SHELF_ALERT_IDS"
        private const val PREF_KEY_PUSH_NOTIFICATION_DATA = "PREF_KEY_PUSH_NOTIFICATION_DATA"
        private const val PREF_KEY_MESSAGE_TYPE = "PREF_KEY_MESSAGE_TYPE"
        private const val PREF_KEY_GCM_ID = "PREF_KEY_GCM_ID"
        private const val PREF_KEY_SAVE_LANGUAGE_ID = "PREF_KEY_SAVE_LANGUAGE_ID"
        private const val PREF_KEY_GEO_FENCE_DATE = "PREF_KEY_GEO_FENCE_DATE"
        private const val PREF_KEY_GEO_FENCE_DISMISS_DATE = "PREF_KEY_GEO_FENCE_DISMISS_DATE"
    }
}
