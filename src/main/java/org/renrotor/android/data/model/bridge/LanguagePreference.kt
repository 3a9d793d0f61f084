package org.renrotor.android.data.model.bridge

/**
 * languageId is "0" for English and "1" for Spanish.
 */
class LanguagePreference(
        val languageId: String
)
