package com.miroto.eteam.util

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Hashing and the app's AES text encryption: the AES key is the MD5 digest of the given key text,
 * the output is Base64 of a random IV followed by the AES/CBC ciphertext.
 */
class SecurityHelper {
    /** MD5 of the UTF-8 text as lower-case hex. */
    fun encryptMd5(data: String): String =
        MessageDigest.getInstance("MD5").digest(data.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * A fresh random IV on each call, so equal inputs encrypt differently.
     */
    fun encrypteTeam(data: String, key: String): String = Base64.encodeToString(aes(data, key), Base64.NO_WRAP)

    /** Undoes encrypteTeam. */
    fun decrypteTeam(data: String?, key: String): String {
        // Expects the 16-byte IV first, then the ciphertext, in standard Base64. The URL-safe text
        // from encryptPteamUSR needs URL_SAFE to decode.
        val bytes = Base64.decode(data, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, secret(key), IvParameterSpec(bytes, 0, 16))
        return String(cipher.doFinal(bytes, 16, bytes.size - 16))
    }

    /** As encrypteTeam, in URL-safe Base64, for values sent in forms and query strings. */
    fun encryptPteamUSR(data: String?, key: String): String =
        Base64.encodeToString(aes(data ?: "", key), Base64.NO_WRAP or Base64.URL_SAFE)

    fun base64Encode(data: String): String = Base64.encodeToString(data.toByteArray(), Base64.NO_WRAP)

    /**
     * MD5 gives 16 bytes, so the AES key is always 128-bit whatever the key text's length.
     */
    private fun secret(key: String) = SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.toByteArray()), "AES")

    private fun aes(data: String, key: String): ByteArray {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secret(key), IvParameterSpec(iv))
        // The result is the 16-byte IV, then whole 16-byte blocks; 5 bytes of text gives 16 + 16 =
        // 32 bytes.
        return iv + cipher.doFinal(data.toByteArray())
    }
}
