/*
 * Implements DataManager: it exposes the injected helpers and adds logout reset, preference
 * updates, resource lookups, password storage and two ways of saving Base64 downloads. The
 * password path pairs two methods: updatePassword encrypts under a fixed keystore alias and stores
 * the ciphertext and its IV in preferences, and decryptedPassword reads that pair back and
 * decrypts it under the same alias, so the alias and both stored values must stay in step. Both
 * download methods return a Single that decodes and writes only when subscribed, on the caller's
 * chosen scheduler, and reports failure through onError.
 */
package org.renrotor.android.data

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import androidx.appcompat.content.res.AppCompatResources
import com.google.gson.Gson
import io.reactivex.Single
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SignatureException
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import org.renrotor.android.RenrotorApp
import org.renrotor.android.data.analytics.AnalyticsHelper
import org.renrotor.android.data.model.bridge.DownloadFile
import org.renrotor.android.data.notification.NotificationHelper
import org.renrotor.android.data.prefs.PreferencesHelper
import org.renrotor.android.data.service.ServiceHelper
import org.renrotor.android.util.KeyStoreDecryptor
import org.renrotor.android.util.KeyStoreEncryptor

/**
 * Data Manager. All data operations will be handled by this class. <br>
 * The class implements DataManager interface.
 */
class AppDataManager(private val mContext: Context,
                     override val preferencesHelper: PreferencesHelper,
                     override val serviceHelper: ServiceHelper,
                     override val analyticsHelper: AnalyticsHelper,
                     override val notificationHelper: NotificationHelper,
                     override val gson: Gson) : DataManager {

    /**
     * TAG labels every log line, and the three prefixes tell which keystore step failed.
     */
    companion object {
        private const val TAG = "AppDataManager"
        private const val initException = "Exception while init decryptor: "
        private const val encryptionException = "Exception while encryption: "
        private const val decryptionException = "Exception while decryption: "
    }

    /**
     * The application class must be RenrotorApp, or this cast throws while the manager is being
     * built.
     */
    override val appContext: RenrotorApp = mContext.applicationContext as RenrotorApp

    // Keystore-backed encryption of the saved password
    private val encryptor: KeyStoreEncryptor = KeyStoreEncryptor()
    /**
     * Stays null if KeyStoreDecryptor() throws one of the four exceptions caught in init; any
     * other exception escapes and the manager is not built.
     */
    private var decryptor: KeyStoreDecryptor? = null

    /**
     * Only the decryptor is guarded; appContext and encryptor above are initialised first, without
     * a try.
     */
    init {
        try {
            decryptor = KeyStoreDecryptor()
        } catch (e: CertificateException) {
            Log.e(TAG, initException + e.message)
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, initException + e.message)
        } catch (e: KeyStoreException) {
            Log.e(TAG, initException + e.message)
        } catch (e: IOException) {
            Log.e(TAG, initException + e.message)
        }
    }

    /**
     * Clears only the in-memory state on the shared RenrotorApp; the username, token, relationship
     * id and encrypted password stored in preferences are left as they are.
     */
    override fun setUserAsLoggedOut() {
        appContext.authenticatedUser = null
        appContext.isEnableNotificationDlgShown = false
    }

    override fun updateUsername(username: String) {
        preferencesHelper.saveUsername(username)
    }

    override fun updateSsoToken(ssoToken: String) {
        preferencesHelper.saveSsoToken(ssoToken)
    }

    override fun updateRelationshipId(relationshipId: String) {
        preferencesHelper.saveRelationshipId(relationshipId)
    }

    /**
     * Resources are resolved against the injected context. Context.getColor(int) needs API 23, and
     * AppCompatResources below also inflates vector drawables on older platforms.
     */
    override fun getResourceString(resourceId: Int) = mContext.getString(resourceId)

    override fun getResourceColor(resourceId: Int) = mContext.getColor(resourceId)

    override fun getResourceDrawable(resourceId: Int) = AppCompatResources.getDrawable(mContext, resourceId)

    override fun updatePassword(password: String) {
        try {
            // encryptor.iv is read after encryptText and saved beside the ciphertext, since
            // decryptedPassword needs both. If encryptText throws a listed exception, neither save
            // runs and the previously stored pair stays; exceptions not listed propagate to the
            // caller.
            val data = encryptor.encryptText("Renrotor@DEWIL", password)
            preferencesHelper.saveEncryptedData(data)
            preferencesHelper.saveEncryptedIvData(encryptor.iv)
        } catch (e: UnrecoverableEntryException) {
            Log.e(TAG, encryptionException + e.message)
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, encryptionException + e.message)
        } catch (e: NoSuchProviderException) {
            Log.e(TAG, encryptionException + e.message)
        } catch (e: KeyStoreException) {
            Log.e(TAG, encryptionException + e.message)
        } catch (e: IOException) {
            Log.e(TAG, encryptionException + e.message)
        } catch (e: NoSuchPaddingException) {
            Log.e(TAG, encryptionException + e.message)
        } catch (e: InvalidKeyException) {
            Log.e(TAG, encryptionException + e.message)
        } catch (e: InvalidAlgorithmParameterException) {
            Log.e(TAG, encryptionException + e.message)
        } catch (e: SignatureException) {
            Log.e(TAG, encryptionException + e.message)
        } catch (e: IllegalBlockSizeException) {
            Log.e(TAG, encryptionException + e.message)
        } catch (e: BadPaddingException) {
            Log.e(TAG, encryptionException + e.message)
        }
    }

    /**
     * Returns an empty string on any listed failure, or when the keystore could not be set up,
     * so callers cannot tell a failure from an empty password.
     */
    override fun decryptedPassword(): String {
        try {
            val data = preferencesHelper.fetchEncryptedData()
            val ivData = preferencesHelper.fetchEncryptedIvData()
            // Both preference reads above run even when decryptor is null. The return inside let
            // leaves decryptedPassword directly with the plaintext; when decryptor is null the
            // block is skipped and execution falls through to the final return.
            decryptor?.let { return it.decryptData("Renrotor@DEWIL", data, ivData) }
        } catch (e: UnrecoverableEntryException) {
            Log.e(TAG, decryptionException + e.message)
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, decryptionException + e.message)
        } catch (e: KeyStoreException) {
            Log.e(TAG, decryptionException + e.message)
        } catch (e: NoSuchPaddingException) {
            Log.e(TAG, decryptionException + e.message)
        } catch (e: IOException) {
            Log.e(TAG, decryptionException + e.message)
        } catch (e: InvalidKeyException) {
            Log.e(TAG, decryptionException + e.message)
        } catch (e: IllegalBlockSizeException) {
            Log.e(TAG, decryptionException + e.message)
        } catch (e: BadPaddingException) {
            Log.e(TAG, decryptionException + e.message)
        } catch (e: InvalidAlgorithmParameterException) {
            Log.e(TAG, decryptionException + e.message)
        }
        return ""
    }

    override fun downloadBase64File(downloadFile: DownloadFile): Single<File> {
        return Single.create { emitter ->
            val path = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            val name = downloadFile.fileName
            val fileType = downloadFile.fileType
            // For fileName report and fileType pdf the target is report.pdf directly inside the
            // app's external Downloads directory; the name is used as given, so separators or ..
            // in it change where it resolves.
            val fileName = "$path/$name.$fileType"
            val file = File(fileName)
            // Bad input throws outside the try, and Single.create passes it to onError.
            val decodedBytes = Base64.decode(downloadFile.encodedString, Base64.DEFAULT)
            try {
                val basePath = File("$path").canonicalPath
                // Canonical paths resolve .. and symlinks before the comparison. A name of
                // ../notes with type txt resolves to the parent directory, fails the check and
                // ends in onError. Appending File.separator stops a sibling such as Download2 from
                // passing just because it shares the prefix Download.
                if (!file.canonicalPath.startsWith(basePath + File.separator)) {
                    throw IOException("Invalid file name: $name.$fileType")
                }
                // Append is false, so an existing file with the same name is overwritten; use
                // closes the stream even when write throws, and that IOException reaches onError
                // below.
                FileOutputStream(file, false).use { os ->
                    os.write(decodedBytes)
                    os.flush()
                }
                emitter.onSuccess(file)
            } catch (e: IOException) {
                Log.e(TAG, "downloadBase64File: ", e)
                emitter.onError(e)
            }
        }
    }

    /**
     * Stores through MediaStore rather than a file path; MediaStore.Downloads and RELATIVE_PATH
     * exist only from API 29, so callers must check the SDK level.
     */
    override fun downloadFileToUri(downloadFile: DownloadFile): Single<Uri> {
        return Single.create { emitter ->
            val resolver = mContext.contentResolver
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, downloadFile.fileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, downloadFile.mimeType)
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)

            // insert returns null when the provider cannot create the row, and that case is
            // reported as the uri null error.
            val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            val decodedBytes = Base64.decode(downloadFile.encodedString, Base64.DEFAULT)
            if (uri != null) {
                val outputStream = resolver.openOutputStream(uri)
                if (outputStream != null) {
                    // A write failure here is not caught locally; Single.create catches it and
                    // delivers it to onError.
                    outputStream.use {
                        it.write(decodedBytes)
                        it.flush()
                    }
                    // Called only after use has closed the stream, so the content is fully written
                    // by the time subscribers receive the uri.
                    emitter.onSuccess(uri)
                } else {
                    emitter.onError(Throwable("outputstream null"))
                }
            } else {
                emitter.onError(Throwable("uri null"))
            }
        }
    }
}
