/*
 * Supported languages, each with a lowercase code and native name.
 */
package lu.lanlenia.domain.model

enum class Language(
    val code: String,
    val nativeName: String,
) {
    EN("en", "English"),
    FR("fr", "Français"),
    DE("de", "Deutsch"),
    LB("lb", "Lëtzebuergesch");

    companion object {
        /**
         * Matching ignores case, so "DE" yields DE; unrecognised codes fall back to EN.
         */
        fun fromCode(code: String): Language = entries.firstOrNull { it.code == code.lowercase() } ?: EN
    }
}
