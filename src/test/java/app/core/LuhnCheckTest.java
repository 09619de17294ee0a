/*
 * Checks LuhnCheck with a valid fifteen-digit number, that number with a wrong last digit, and a
 * number that is too short.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LuhnCheckTest {

    @Test
    public void acceptsOnlyFifteenDigitsWithTheirCheckDigit() {
        // Doubling every second digit from the right and summing the digits gives 60, a multiple
        // of 10; a last digit of 9 gives 61.
        assertTrue(LuhnCheck.isValid(490154203237518L));
        assertFalse(LuhnCheck.isValid(490154203237519L));
        assertFalse(LuhnCheck.isValid(4901542032375L));
    }
}
