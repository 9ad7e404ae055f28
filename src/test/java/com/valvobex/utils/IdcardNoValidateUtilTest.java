package com.valvobex.utils;

import static com.valvobex.utils.IdcardNoValidateUtil.is18ByteIdCardComplex;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnolix.zw.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdcardNoValidateUtilTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void acceptsEighteenCharactersWithTheirCheckCharacter() {
        assertTrue(is18ByteIdCardComplex("110101199003070038"));
        assertTrue(is18ByteIdCardComplex("11010119900307002X"));
        assertTrue(is18ByteIdCardComplex("71000019900307002X"));
        assertFalse(is18ByteIdCardComplex("110101199003070039"));
        assertFalse(is18ByteIdCardComplex("110101199003070020"));
        assertFalse(is18ByteIdCardComplex("11010119900307003"));
        assertFalse(is18ByteIdCardComplex("1101011990030700380"));
        assertFalse(is18ByteIdCardComplex("1101011990030700A8"));
        assertFalse(is18ByteIdCardComplex(null));
    }

    @Test
    public void refusesUnknownProvincesAndImpossibleOrFutureBirthDates() {
        assertFalse(is18ByteIdCardComplex("990101199003070023"));
        assertFalse(is18ByteIdCardComplex("110101199002300022"));
        assertFalse(is18ByteIdCardComplex("110101198902290013"));
        assertTrue(is18ByteIdCardComplex("110101198802290016"));
        assertFalse(is18ByteIdCardComplex("110101299901010019"));
    }
}
