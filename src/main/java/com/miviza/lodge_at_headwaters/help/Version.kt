package com.miviza.lodge_at_headwaters.help

/**
 * A dotted version number such as "1.10.2". Parts compare numerically and missing parts count as
 * 0, so "1.10" is newer than "1.9.2" and "1.0" equals "1.0.0".
 */
class Version(version: String) : Comparable<Version> {

    private val mParts: List<Int>

    init {
        if (!version.matches(Regex("[0-9]+(\\.[0-9]+)*"))) {
            throw IllegalArgumentException("Invalid version format: $version")
        }
        mParts = version.split(".").map { it.toInt() }
    }

    override fun compareTo(other: Version): Int {
        for (index in 0 until maxOf(mParts.size, other.mParts.size)) {
            val part = mParts.getOrElse(index) { 0 }
            val otherPart = other.mParts.getOrElse(index) { 0 }
            if (part != otherPart) {
                return if (part > otherPart) 1 else -1
            }
        }
        return 0
    }
}
