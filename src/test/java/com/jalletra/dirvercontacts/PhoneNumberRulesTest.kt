/*
 * Checks the two String phone-number extensions. validatePhoneNumber applies the given region only
 * when the number has no leading plus. formatPhoneNumber returns the E.164 form of a valid number,
 * or the input as it was.
 */
package com.jalletra.dirvercontacts

import com.jalletra.dirvercontacts.extention.formatPhoneNumber
import com.jalletra.dirvercontacts.extention.validatePhoneNumber
import org.junit.Assert.*
import org.junit.Test

class PhoneNumberRulesTest {
    @Test
    fun validationUsesTheRegionOnlyForLocalNumbers() {
        assertFalse("".validatePhoneNumber("US"))
        assertFalse("12345".validatePhoneNumber("US"))
        assertFalse("not a number".validatePhoneNumber("US"))
        assertTrue("(202) 555-0125".validatePhoneNumber("US"))
        // The same ten digits fail under EG but pass with a +1 prefix on the next line, so an
        // explicit country code overrides the region argument.
        assertFalse("2025550125".validatePhoneNumber("EG"))
        assertTrue("+12025550125".validatePhoneNumber("EG"))
        assertTrue("01001234567".validatePhoneNumber("EG"))
    }

    @Test
    fun formattingGivesE164OrTheInputUnchanged() {
        // Empty input gives an empty result instead of throwing.
        assertEquals("", "".formatPhoneNumber("US"))
        assertEquals("+12025550125", "202-555-0125".formatPhoneNumber("US"))
        assertEquals("+201001234567", "01001234567".formatPhoneNumber("EG"))
        assertEquals("+12025550125", "+12025550125".formatPhoneNumber("EG"))
        // Text that does not parse comes back unchanged instead of being emptied.
        assertEquals("not a number", "not a number".formatPhoneNumber("US"))
    }
}
