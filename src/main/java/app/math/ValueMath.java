package app.math;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;
import java.util.Map;

public class ValueMath {

    /**
     * Divides the price by one plus the sum of the given tax rates
     * @param price      - price including the taxes
     * @param taxSources - tax rates to take out of the price
     * @return the price rounded to 2 digits after decimal point, or the price as is when there are no rates
     */
    public static Double normalize(Double price, Hashtable<Integer, Double> taxSources) {
        // Map keys are ignored; only the rates are summed. Example: price 115.0 with rates 0.05
        // and 0.10 gives 115 / 1.15 = 100.00.
        if (taxSources == null || taxSources.isEmpty())
            return price;

        double percentage = 0;
        for (Map.Entry<Integer, Double> e : taxSources.entrySet()) {
            percentage += e.getValue();
        }

        return ratio(price, percentage);
    }

    /**
     * Divides the value by one plus the given rate
     *
     * @param value      - value to divide
     * @param percentage - rate as a fraction
     * @return result rounded to 2 digits after decimal point
     */
    private static double ratio(Double value, Double percentage) {
        percentage = value / (percentage + 1);
        return roundToCents(percentage);
    }

    /**
     * Converts value to rounded cents
     *
     * @param value - some value
     * @return {@link Double} value of rounded to 2 digits after decimal point
     */
    public static Double roundToCents(Double value) {
        // BigDecimal(double) keeps the exact binary value, so 2.675, stored slightly below itself,
        // rounds to 2.67.
        return value == 0.0 ? 0.0 : new BigDecimal(value)
                .setScale(2, RoundingMode.HALF_UP)
                .doubleValue();
    }
}
