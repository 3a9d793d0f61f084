/*
 * Registers a security provider named AndroidKeyStore that serves a KeyStore type and an AES
 * KeyGenerator, both backed by one in-memory map. Generator takes the alias from its init
 * parameters, makes a random key and files it in the map. Store reads, lists and deletes entries
 * in that same map. install must run before keys are used, and it empties the map each time it is
 * called.
 */
package org.renrotor.android

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * The device's "AndroidKeyStore", which Robolectric does not have: AES keys generated under an
 * alias and kept in memory, for the app's KeyStoreEncryptor and KeyStoreDecryptor.
 */
object TestKeyStore {
    /**
     * Generator and Store both reach this map through the enclosing object. It lasts as long as
     * the JVM, so keys carry over between tests until install clears them.
     */
    private val keys = HashMap<String, SecretKey>()

    fun install() {
        // The provider is registered only when none by that name exists, so later calls just clear
        // the keys. Position 1 makes it the most preferred provider, so an AES key generator asked
        // for without naming a provider also comes from Generator.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.insertProviderAt(object : Provider("AndroidKeyStore", "1.0", "test key store") {
                init {
                    // The provider creates these classes by name through their no-argument
                    // constructors, so both must stay public and keep such a constructor.
                    put("KeyStore.AndroidKeyStore", Store::class.java.name)
                    put("KeyGenerator.AES", Generator::class.java.name)
                }
            }, 1)
        }
        keys.clear()
    }

    class Generator : KeyGeneratorSpi() {
        private var alias: String? = null
        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // The alias is read through a method looked up by name, so any parameter type with
            // getKeystoreAlias works, such as Android's KeyGenParameterSpec. A null spec fails at
            // params!!.
            alias = params!!.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        /**
         * Each call makes a fresh 32-byte key and replaces any key already stored under the alias.
         * Calling it before the parameter-spec init fails at alias!!.
         */
        override fun engineGenerateKey(): SecretKey {
            val key = SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "AES")
            keys[alias!!] = key
            return key
        }
    }

    class Store : KeyStoreSpi() {
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            keys[alias]?.let { KeyStore.SecretKeyEntry(it) }
        /**
         * Certificate lookups find nothing and the set, store and load calls do nothing, so keys
         * only enter through Generator.
         */
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        override fun engineGetCreationDate(alias: String?): Date? = null
        override fun engineSetKeyEntry(alias: String?, key: Key?, password: CharArray?, chain: Array<out Certificate>?) {}
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) {}
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) {}
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String?) = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }
}
