/*
 * Checks a host against a fixed allow-list, ignoring case, and accepts an exact match or any
 * subdomain.
 */
package jp.torlalor.sp.diary_free

object WebAllowedDomains {
    @JvmStatic
    val allowedHosts: Set<String> = setOf(
        "diary.sample.example",
        "woman-diary.sample.example"
    )

    @JvmStatic
    fun isAllowedHost(host: String?): Boolean {
        if (host.isNullOrEmpty()) return false

        val normalizedHost = host.lowercase()
        // For example, "Sub.Diary.sample.example" matches via the dot suffix, but
        // "xdiary.sample.example" does not.
        return allowedHosts.any { allowedHost ->
            normalizedHost == allowedHost || normalizedHost.endsWith(".$allowedHost")
        }
    }
}
