package com.caldelia.sdk.security

import android.content.Context
import android.util.Base64

/**
 * A [ValueStore] kept in private preferences, each value encrypted with AES-GCM under the product's
 * Android Keystore key. File and entry names are digests, and each value is bound to its scope and
 * key, so a value copied under another name fails to decrypt.
 */
class SecureValues(
    context: Context,
    private val scope: DataScope,
    private val cipher: AesGcm = AesGcm(AndroidKeys("caldelia.values.${scope.product}")::key),
) : ValueStore {
    private val preferences = context.applicationContext
        .getSharedPreferences("caldelia.values." + digestName("${scope.product}/${scope.name}"), Context.MODE_PRIVATE)

    private fun context(key: String) = "${scope.product}/${scope.name}/$key".toByteArray(Charsets.UTF_8)

    @Synchronized
    override fun get(key: String): String? = preferences.getString(digestName(key), null)?.let {
        String(cipher.decrypt(Base64.decode(it, Base64.NO_WRAP), context(key)), Charsets.UTF_8)
    }

    @Synchronized
    override fun put(key: String, value: String?) {
        val editor = preferences.edit()
        if (value == null) editor.remove(digestName(key))
        else editor.putString(digestName(key), Base64.encodeToString(cipher.encrypt(value.toByteArray(Charsets.UTF_8), context(key)), Base64.NO_WRAP))
        check(editor.commit())
    }
}
