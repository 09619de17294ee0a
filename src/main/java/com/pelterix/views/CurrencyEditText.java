/*
 * Edits a money amount kept as a long count of the currency's smallest unit, shown formatted for a
 * locale taken from the saved session or, without one, from the device configuration.
 * CurrencyTextWatcher rewrites the text after each change: it strips formatting, stores the digits
 * as rawValue, and writes back that value divided by the currency scale. The locale is set before
 * attributes are read and before the watcher is created, because the default hint and the watcher
 * both read it. getAmount and setAmount convert between rawValue and a decimal amount.
 */
package com.pelterix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.os.ConfigurationCompat;

import app.core.LoginPrefs;

import com.pelterix.common.types.Session;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class CurrencyEditText extends AppCompatEditText {

    private Locale locale;
    private boolean defaultHintEnabled = true;

    private boolean allowNegativeValues = false;

    /**
     * Amount in the smallest unit, such as cents for a two-decimal currency; written by the
     * watcher and by setAmount.
     */
    private long rawValue = 0;


    /**
     * Hint from XML, kept so setLocale can restore it instead of the currency symbol.
     */
    private String userHint = null;

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        Session snapshot=LoginPrefs.getInstance(context).getLoginResponse();
        locale = (snapshot!=null)?snapshot.getLocale(context): ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);

        readAttributes(context, attrs);

        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        addTextChangedListener(new CurrencyTextWatcher(this));
        // Formats zero and sets it as the text, which runs the watcher once and leaves rawValue at
        // 0.
        resetText();
    }

    /**
     * A hint from XML wins and turns the default off; otherwise the currency symbol becomes the
     * hint when the attribute allows it.
     */
    private void configureHint(boolean defaultHintEnabled) {
        if (hasHint()) {
            setDefaultHintEnabled(false);
            userHint = getHint().toString();
        } else {
            setDefaultHintEnabled(defaultHintEnabled);
            if (getDefaultHintEnabled()) {
                setHint(getDefaultHintValue());
            } else {
                Log.i(this.getClass().getSimpleName(), "configureHint: Default Hint disabled; ignoring request.");
            }
        }
    }

    private String getDefaultHintValue() {
        return Currency.getInstance(locale).getSymbol();
    }

    private boolean hasHint() {
        return getHint() != null && !getHint().equals("");
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray aa = context.obtainStyledAttributes(
                attrs,
                Styleables.CurrencyEditText
        );


        configureHint(aa.getBoolean(Styleables.CurrencyEditText_defaultHintEnabled, true));
        setAllowNegativeValues(aa.getBoolean(Styleables.CurrencyEditText_allowNegativeValues, false));

        aa.recycle();
    }

    public boolean isAllowNegativeValues() {
        return allowNegativeValues;
    }

    /**
     * Example: 1234 in a two-decimal currency formats as 12.34 with the locale's symbol and
     * separators.
     */
    public String formatValue(long v) {
        return CurrencyFormatter.formatAmount(String.valueOf(v), this.locale);
    }

    /**
     * Divides by the currency's scale: a rawValue of 1234 gives 12.34 in a two-decimal currency.
     */
    public double getAmount() {
        return rawValue / currencyScale();
    }

    /**
     * 10 raised to the currency's fraction digits: 100 for two decimals, 1 for a currency without
     * decimals.
     */
    private double currencyScale() {
        return Math.pow(10, Currency.getInstance(locale).getDefaultFractionDigits());
    }

    public boolean getDefaultHintEnabled() {
        return this.defaultHintEnabled;
    }

    public Locale getLocale() {
        return locale;
    }

    public long getRawValue() {
        return this.rawValue;
    }

    public void resetText() {
        setText(formatValue(initialValue));
    }

    public void setAllowNegativeValues(boolean allowNegativeValues) {
        this.allowNegativeValues = allowNegativeValues;
    }

    public void setAmount(double val) {
        // Rounds to the nearest smallest unit: 0.29 gives 29. setText then runs the watcher, which
        // derives rawValue again from the formatted text.
        rawValue = Math.round(val * currencyScale());
        setText(formatValue(rawValue));
    }

    public void setDefaultHintEnabled(boolean defaultHintEnabled) {
        this.defaultHintEnabled = defaultHintEnabled;
    }

    /**
     * Changes the locale for later formatting and restores the matching hint; the current text is
     * not reformatted until the next edit.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;

        String hint = null;
        if (userHint != null) {
            hint = userHint;
        } else if (defaultHintEnabled) {
            hint = getDefaultHintValue();
        }
        if (hint == null) {
            return;
        }

        setHint(hint);
    }

    /**
     * The watcher stores parsed digits here directly, without setting text.
     */
    protected void setValueInLowestDenom(Long val) {
        this.rawValue = val;
    }

    /**
     * Value that resetText formats into the field.
     */
    private final long initialValue = 0;

    public static class CurrencyFormatter {



        /**
         * Takes the amount in smallest units as text. A lone "-" is returned as is, so a negative
         * can be started. Empty input, or 15 or more characters, throws IllegalArgumentException,
         * which the watcher catches. Otherwise "1234" with scale 100 becomes 12.34 and is
         * formatted with the locale's currency format.
         */
        public static String formatAmount(String rawAmount, Locale locale) {
            if(rawAmount.equals("-")){
                return rawAmount;
            }

            int currencyScale = (int) Math.pow(10, Currency.getInstance(locale).getDefaultFractionDigits());
            String formatAmount = "";
            DecimalFormat localeFmt = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);

            if (rawAmount.equals("") || (rawAmount.length() >= 15) || rawAmount.equals("-")) {
                throw new IllegalArgumentException("Invalid amount of digits found (either zero or too many) in argument val");
            } else {
                formatAmount = localeFmt.format(((double) Double.valueOf(rawAmount)) / currencyScale);
            }

            return formatAmount;
        }


    }

    /*
     * TextWatcher attached to this EditText. Calling setText() from
     * afterTextChanged() triggers this watcher again even though the data
     * hasn't changed, so every second call is ignored.
     */
    public class CurrencyTextWatcher implements TextWatcher {
        final int maxLength = 15;
        final int fractionDigits = 2;
        final double scale;
        private String lastText;
        private DecimalFormat currencyFormat;
        private boolean ignoreChange;
        private CurrencyEditText editText;

        public CurrencyTextWatcher(CurrencyEditText editText) {
            this.editText = editText;

            this.lastText = "";
            this.ignoreChange = false; // set to true when needed

            this.currencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(editText.getLocale());
            // 100 for a two-decimal currency; the formatting itself goes through
            // CurrencyFormatter, which reads the current locale on every call.
            this.scale = (int) Math.pow(10, Currency.getInstance(this.editText.getLocale()).getDefaultFractionDigits());
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!ignoreChange) {
                ignoreChange = true;

                String text = s.toString();

                // Strip the currency formatting to get back to the basic value
                // in lowest denomination. i.e. strip '.', ',', ...
                text = text.replaceAll((editText.isAllowNegativeValues()) ? "[^0-9/-]" : "[^0-9]", "");

                // Store the value only when it is non-empty, not a lone '-'
                // and shorter than maxLength
                if (text.equals("")) {
                    // Do nothing
                } else if (text.length() >= 15 || text.equals("-")) {
                    // Do nothing
                } else {
                    // Example: typing 5 after "$12.34" leaves the digits "12345", stored as 12345
                    // and shown as "$123.45".
                    editText.setValueInLowestDenom(Long.valueOf(text));
                }

                // Invalid input reverts to the previous text
                String formatted = "";
                try {
                    formatted = CurrencyFormatter.formatAmount(text, editText.getLocale());
                } catch (IllegalArgumentException e) {
                    // An empty field is rejected here as well, so deleting every character puts
                    // the previous text back and leaves rawValue unchanged.
                    formatted = lastText;
                }

                editText.setText(formatted);
                lastText = formatted;

                int cursorPos = editText.getText().length();

                // When the currency symbol follows the digits, place the
                // cursor before it
                if ((formatted.length() > 0)
                        && Character.isDigit(formatted.charAt(0))) {
                    // Example: "12,34 €" has length 7, so the cursor goes to 5, right after the
                    // digits, which assumes a two-character suffix.
                    cursorPos -= 2;
                }

                editText.setSelection(cursorPos);

            } else {
                ignoreChange = false; // reset for next time
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Do nothing
        }
    }
}
