package com.valvobex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Checks mainland resident ID numbers (GB 11643).
 */
public class IdcardNoValidateUtil {

    private static final List<String> PROVINCE_CODES = Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
            "71", "81", "82", "91");
    /**
     * Weight i is 2^(17-i) mod 11: the first is 2^17 = 131072, and 131072 mod 11 = 7.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11: remainder 0 gives '1' and remainder 2 gives 'X'.
     */
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 18 characters: a known province code, a real birth date (yyyyMMdd at 6-13) not in the future,
     * and the check character, 0-9 or X, that the first 17 digits give.
     */
    public static boolean is18ByteIdCardComplex(String idCard) {
        // Only an upper-case X is accepted; a lower-case x fails here.
        if (idCard == null || !idCard.matches("\\d{17}[0-9X]")) {
            return false;
        }
        if (!PROVINCE_CODES.contains(idCard.substring(0, 2))) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing, so 20230230 is rejected instead of rolling over to March.
        format.setLenient(false);
        try {
            Date birth = format.parse(idCard.substring(6, 14));
            // Compared with the current moment, so a birth date of today passes.
            if (birth.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == idCard.charAt(17);
    }
}
