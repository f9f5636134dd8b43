/*
 * Checks Version ordering: parts compare as numbers, so 1.10.0 ranks above 1.9.2, missing parts
 * count as zero, so 2.0 equals 2.0.0, and text such as "1.0 (beta)" throws
 * IllegalArgumentException.
 */
package com.miviza.lodge_at_headwaters

import com.miviza.lodge_at_headwaters.help.Version

import org.junit.Assert.assertEquals
import org.junit.Test

class VersionTest {

    @Test
    fun partsCompareAsNumbersAndMissingPartsAsZero() {
        assertEquals(1, Version("1.10.0").compareTo(Version("1.9.2")))
        assertEquals(-1, Version("1.0").compareTo(Version("1.0.1")))
        assertEquals(0, Version("2.0").compareTo(Version("2.0.0")))
    }

    @Test(expected = IllegalArgumentException::class)
    fun aVersionThatIsNotNumbersAndDotsThrows() {
        Version("1.0 (beta)")
    }
}
