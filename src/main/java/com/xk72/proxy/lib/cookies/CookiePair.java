/*
 * Represents one name=value piece of a cookie header, with the value optional; Cookie.validate
 * checks the name and value on construction and the value again in setValue.
 */
package com.xk72.proxy.lib.cookies;

public final class CookiePair
{

    private String name;
    private String value;

    /**
     * Leaves name and value null, without validation.
     */
    public CookiePair()
    {
    }

    public CookiePair(String name, String value)
    {
        Cookie.validate(name, true);
        this.name = name;
        setValue(value);
    }

    /**
     * A missing value prints as "null", unlike appendTo, which then writes just the name.
     */
    @Override
    public final String toString()
    {
        return name + "=" + value;
    }

    public final void appendTo(StringBuffer sb)
    {
        sb.append(name);
        if (value != null)
        {
            sb.append('=');
            sb.append(value);
        }
    }

    public final String getName()
    {
        return name;
    }

    public final String getValue()
    {
        return value;
    }

    public final void setValue(String value)
    {
        Cookie.validate(value, false);
        this.value = value;
    }

    /**
     * Splits buffer[start, end) at the first '=' and trims both sides, so " a = b=c " gives name
     * "a" and value "b=c". Without '=' the whole range is the name and the value is null.
     */
    public static CookiePair parse(char[] buffer, int start, int end)
    {
        String name = null, value = null;

        int equals = -1;
        for (int i = start; i < end; ++i)
            if (buffer[i] == '=')
            {
                equals = i;
                break;
            }

        if (equals != -1)
        {
            name = new String(buffer, start, equals - start).trim();
            value = new String(buffer, equals + 1, end - (equals + 1)).trim();
        }
        else
            name = new String(buffer, start, end - start).trim();

        return new CookiePair(name, value);
    }

}
