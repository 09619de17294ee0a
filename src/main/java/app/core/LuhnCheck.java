/*
 * Checks a number with the Luhn sum, accepting only values whose decimal form is exactly 15
 * characters long.
 */
package app.core;

public class LuhnCheck {

    public static boolean isValid(long cardNumber) {
        String numberString = Long.toString(cardNumber);
        if (numberString.length() != 15) {
            return false;
        }

        int sum = 0;
        // i counts down from 15 while digits are read from the right, so every second digit from
        // the right is doubled; a doubled 7 gives 14, counted as 5.
        for (int i = numberString.length(); i >= 1; i--) {
            int digit = (int) (cardNumber % 10);
            if (i % 2 == 0) {
                digit *= 2;
            }
            sum += digitSum(digit);
            cardNumber = cardNumber / 10;
        }
        return sum % 10 == 0;
    }

    private static int digitSum(int number) {
        int sum = 0;
        while (number > 0) {
            sum += number % 10;
            number = number / 10;
        }
        return sum;
    }
}
