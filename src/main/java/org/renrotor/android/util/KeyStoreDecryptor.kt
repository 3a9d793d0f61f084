/*
 * Decrypts AES-GCM ciphertext with a secret key held in the Android Keystore under an alias. The
 * keystore is loaded once at construction. The caller must pass the IV that was produced when the
 * data was encrypted, and gets the plaintext back as UTF-8 text.
 */
package org.renrotor.android.util

import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class KeyStoreDecryptor {

    private lateinit var keyStore: KeyStore

    init {
        initKeyStore()
    }

    private fun initKeyStore() {
        keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
    }

    fun decryptData(alias: String, encryptedData: ByteArray, encryptionIv: ByteArray): String {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // 128 is the GCM tag length in bits. A wrong IV or altered ciphertext makes doFinal throw
        // instead of returning text.
        val spec = GCMParameterSpec(128, encryptionIv)
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(alias), spec)
        val decryption = cipher.doFinal(encryptedData)
        return String(decryption, Charsets.UTF_8)
    }

    private fun getSecretKey(alias: String): SecretKey {
        // A missing alias, or an entry that is not a secret key, ends in IllegalStateException.
        val entry = keyStore.getEntry(alias, null) as? KeyStore.SecretKeyEntry
            ?: throw IllegalStateException("Key entry with alias $alias not found in keystore")
        return entry.secretKey
    }
}
