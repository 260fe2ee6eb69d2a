/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.utils.strings;

import java.util.Locale;

/** A message pattern with %s placeholders, filled by args. */
public class StringTemplate {

    private final Locale locale;
    private final String pattern;
    private Object[] args = new Object[0];

    private StringTemplate(Locale locale, String pattern) {
        this.locale = locale;
        this.pattern = pattern;
    }

    public static StringTemplate template(String pattern) {
        return new StringTemplate(Locale.ROOT, pattern);
    }

    public static StringTemplate template(Locale locale, String pattern) {
        return new StringTemplate(locale, pattern);
    }

    public StringTemplate args(Object... args) {
        this.args = args;
        return this;
    }

    public String message() {
        return String.format(locale, pattern, args);
    }
}
