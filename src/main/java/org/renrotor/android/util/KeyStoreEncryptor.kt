/*
 * Encrypts text with AES-GCM using the Android Keystore key under an alias, creating that key
 * first if none exists. Each call lets the cipher choose a fresh IV and exposes it through iv. The
 * caller must read iv after every encryptText call and store it with the ciphertext so
 * KeyStoreDecryptor can decrypt it.
 */
package org.renrotor.android.util

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.nio.charset.Charset
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

class KeyStoreEncryptor {

    /**
     * Reading this before the first encryptText call throws, and each call replaces the previous
     * value.
     */
    lateinit var iv: ByteArray
        private set

    fun encryptText(alias: String, textToEncrypt: String): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is supplied here, so the cipher generates its own for this encryption.
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(alias))
        iv = cipher.iv
        return cipher.doFinal(textToEncrypt.toByteArray(Charset.forName("UTF-8")))
    }

    /**
     * Reuses the key that the alias holds, so earlier ciphertext stays readable; generates one
     * under the alias only when it holds none.
     */
    private fun getSecretKey(alias: String): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getEntry(alias, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }
        val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")

        // The key is limited to GCM with no padding, which matches the "AES/GCM/NoPadding"
        // transformation used for both encryption and decryption.
        val keyGenParams = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .build()

        keyGenerator.init(keyGenParams)
        return keyGenerator.generateKey()
    }
}
