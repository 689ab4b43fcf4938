package com.caldelia.englishopenjob.data

import android.content.Context
import com.caldelia.sdk.security.CompatibleSessionStore

/**
 * The app's session store: the sdk's CompatibleSessionStore for this product, migrating once from
 * the preferences and Keystore key of earlier versions.
 */
class EncryptedSessionStore(context: Context) :
    CompatibleSessionStore(context, "englishopenjob", "englishopenjob.session", "englishopenjob.session")
