package com.miroto.eteam.ui.activity

import android.util.Base64
import com.miroto.eteam.util.SecurityHelper
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class EncryptHelper {
    /** Base64 text encrypted with AES/ECB/PKCS5Padding under the given key, back to plain text. */
    fun aesEcbPKCS5Decrypt(key: String, data: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        // The key text's bytes are used directly, so they must be 16, 24 or 32 bytes long, or init
        // throws.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
        return String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)))
    }

    /**
     * Unlike the decrypt above, this uses SecurityHelper's CBC scheme with an MD5-derived key.
     */
    fun pteamaesEncrypt(data: String, key: String): String = SecurityHelper().encryptPteamUSR(data, key)
}
