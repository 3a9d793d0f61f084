package org.renrotor.android.data

import android.graphics.drawable.Drawable
import android.net.Uri
import com.google.gson.Gson
import io.reactivex.Single
import java.io.File
import org.renrotor.android.RenrotorApp
import org.renrotor.android.data.analytics.AnalyticsHelper
import org.renrotor.android.data.model.bridge.DownloadFile
import org.renrotor.android.data.notification.NotificationHelper
import org.renrotor.android.data.prefs.PreferencesHelper
import org.renrotor.android.data.service.ServiceHelper

/**
 * A helper object to communicate with different helper classes. <br>
 * This interface is implemented by class AppDataManager.
 */
interface DataManager {

    /**
     * Returns instance of RenrotorApp class
     */
    val appContext: RenrotorApp

    /**
     * Returns instance of gson
     */
    val gson: Gson

    /**
     * Returns instance of PreferencesHelper class
     */
    val preferencesHelper: PreferencesHelper

    /**
     * Returns instance of ServiceHelper class
     */
    val serviceHelper: ServiceHelper

    /**
     * Returns instance of AnalyticsHelper class
     */
    val analyticsHelper: AnalyticsHelper

    /**
     * Returns instance of NotificationHelper class
     */
    val notificationHelper: NotificationHelper

    /**
     * Sets the current user logged out
     */
    fun setUserAsLoggedOut()

    /**
     * Stored in preferences, not just in memory.
     */
    fun updateUsername(username: String)

    fun updateSsoToken(ssoToken: String)

    fun updateRelationshipId(relationshipId: String)

    fun getResourceString(resourceId: Int): String

    fun getResourceColor(resourceId: Int): Int

    fun getResourceDrawable(resourceId: Int): Drawable?

    fun updatePassword(password: String)

    /**
     * In AppDataManager, an empty string means decryption failed.
     */
    fun decryptedPassword(): String

    /**
     * Emits a file in the app's external Downloads folder. Fails if the name resolves outside that
     * folder.
     */
    fun downloadBase64File(downloadFile: DownloadFile): Single<File>

    /**
     * Emits a MediaStore Downloads uri; needs API 29.
     */
    fun downloadFileToUri(downloadFile: DownloadFile): Single<Uri>
}
