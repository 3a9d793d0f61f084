/*
 * Declares the storage contract for session data, device tokens, biometric and dialog flags,
 * encrypted payloads, and notification and geo-fence values, so callers depend on this interface
 * rather than on SharedPreferences. AppPreferencesHelper is the implementation shown. The methods
 * come in pairs over a single value each: a fetch, check or has reader and a save or update
 * writer.
 */
package org.renrotor.android.data.prefs

interface PreferencesHelper {

    fun fetchUsername(): String?

    fun saveUsername(username: String?)

    fun fetchSsoToken(): String?

    fun saveSsoToken(ssoToken: String?)

    fun fetchRelationshipId(): String?

    fun saveRelationshipId(relationshipId: String?)

    fun fetchURL(): String?

    fun saveURL(url: String?)

    fun checkBiometricEnabled(): Boolean

    fun updateBiometricEnabled(enabled: Boolean)

    fun fetchWebAppDown(): Boolean

    fun updateWebAppDown(enabled: Boolean)

    /**
     * Returns bytes, never null; in AppPreferencesHelper an unset value comes back as an empty
     * array.
     */
    fun fetchEncryptedData(): ByteArray

    fun saveEncryptedData(data: ByteArray)

    fun fetchEncryptedIvData(): ByteArray

    fun saveEncryptedIvData(ivData: ByteArray)

    fun hasEnableBiometricDialogShown(): Boolean

    fun updateEnableBiometricDialogShown(shown: Boolean)

    fun hasBiometricEnrollDialogShown(): Boolean

    fun updateBiometricEnrollDialogShown(shown: Boolean)

    /**
     * Non-null return: AppPreferencesHelper yields an empty string when no hash is stored.
     */
    fun fetchUserHash(): String

    fun saveUserHash(userHash: String?)

    fun saveCorrelationId(correlationId: String?)

    fun fetchCorrelationId(): String

    fun fetchInstanceToken(): String

    fun saveInstanceToken(instanceToken: String?)

    fun fetchMedShelfAlertIds(): Set<String>?

    fun saveMedShelfAlertIds(alertIds: Set<String>?)

    fun saveNotificationData(notificationData: String?)

    fun fetchNotificationData(): String?

    fun saveMessageType(messageType: String?)

    fun fetchMessageType(): String?

    fun saveGcmId(gcmId: String?)

    fun fetchLanguageId(): String?

    fun saveLanguageId(language: String?)

    fun fetchGcmId(): String?

    fun fetchGeoFenceDate(): String?

    fun saveGeoFenceDate(geoDate: String?)

    fun fetchGeoFenceDismissButton(): String?

    fun saveGeoFenceDismissButton(geoDismissDate: String?)
}
