/*
 * Holds a cookie name and value and extracts them from request Cookie header fields. Both setters
 * run validate, so every stored name and value is free of ';' and control characters, and a name
 * is also free of '='.
 */
package com.xk72.proxy.lib.cookies;

import com.xk72.charles.unsafe.MultiResolutionImages;
import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.List;

public class Cookie
{

    private String name;
    private String value;

    public Cookie(String name, String value)
    {
        setName(name);
        setValue(value);
    }

    /**
     * Null passes; otherwise the first forbidden character throws IllegalCookieValueException with
     * its index, e.g. "a;b" fails at position 1. '=' is allowed in values.
     */
    public static void validate(String value, boolean isName)
    {
        if (value == null)
            return;
        for (int i = 0; i < value.length(); ++i)
        {
            char c = value.charAt(i);
            if (isName && c == '=')
                throw new IllegalCookieValueException(value, "Value contains an equals at position " + i);
            if (c == ';')
                throw new IllegalCookieValueException(value, "Value contains a semi-colon at position " + i);
            if (Character.isISOControl(c))
                throw new IllegalCookieValueException(value, "Value contains a CTL char at position " + i);
        }
    }

    /**
     * fields must be non-null. Each Cookie header value may hold several pairs; all are flattened
     * into one list in header order, and an absent header gives an empty list.
     */
    public static List<Cookie> parseHeader(Fields fields)
    {
        List<Cookie> cookies = new ArrayList<Cookie>();
        String[] cookieFields;
        if ((cookieFields = fields.getFieldValues("Cookie")) != null)
        {
            for (String cookieField : cookieFields)
                cookies.addAll(parsePairs(cookieField));
        }
        return cookies;
    }

    /**
     * Each pair read from the parsed jar becomes a Cookie, so an invalid name or value throws from
     * the constructor.
     */
    private static List<Cookie> parsePairs(String cookieField)
    {
        MultiResolutionImages jar = MultiResolutionImages.parseCookies(cookieField);
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (int i = 0, cookieCount = jar.size();i < cookieCount; ++i)
        {
            CookiePair pair = jar.getCookieAt(i);
            cookies.add(new Cookie(pair.getName(), pair.getValue()));
        }
        return cookies;
    }

    public final String getName()
    {
        return name;
    }

    public final void setName(String name)
    {
        validate(name, true);
        this.name = name;
    }

    public final String getValue()
    {
        return value;
    }

    public final void setValue(String value)
    {
        validate(value, false);
        this.value = value;
    }

    /**
     * Returns the name alone, without the value.
     */
    @Override
    public String toString() {
       return name;
    }
}
