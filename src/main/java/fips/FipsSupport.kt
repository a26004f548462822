package fips

object FipsSupport {
    /** FIPS-only mode: off at start. */
    @Volatile
    @JvmStatic
    var fipsOnly = false

    /** Compatibility 1 is an algorithm that FIPS does not approve: it is refused in FIPS-only mode. */
    @JvmStatic
    fun isCompatible(compatibility: Int) = compatibility != 1 || !fipsOnly

    /** Compatibility 2 is approved only with the BoringCrypto module, so FIPS-only mode needs that module. */
    @JvmStatic
    fun isCompatibleWithModule(compatibility: Int) = compatibility != 2 || !fipsOnly || isBoringSslFipsBuild()

    private fun isBoringSslFipsBuild() = try {
        Class.forName("org.conscrypt.Conscrypt").getMethod("isBoringSslFIPSBuild").invoke(null) as Boolean
    } catch (e: ReflectiveOperationException) {
        false
    }
}
