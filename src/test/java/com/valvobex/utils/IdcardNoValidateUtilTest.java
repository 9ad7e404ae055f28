package com.valvobex.utils;

import static com.valvobex.utils.IdcardNoValidateUtil.is18ByteIdCardComplex;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdcardNoValidateUtilTest {

    /** The rules beyond the name, length and check-character cases RealNameTest makes through the dialog. */
    @Test
    public void takesAnXCheckAndRefusesUnknownProvincesAndImpossibleOrFutureBirthDates() {
        // A check character X is accepted.
        assertTrue(is18ByteIdCardComplex("11010119900307002X"));
        // An unknown province code is refused.
        assertFalse(is18ByteIdCardComplex("990101199003070023"));
        // 30 February is refused.
        assertFalse(is18ByteIdCardComplex("110101199002300022"));
        // A birth year in the future is refused.
        assertFalse(is18ByteIdCardComplex("110101299901010019"));
    }
}
