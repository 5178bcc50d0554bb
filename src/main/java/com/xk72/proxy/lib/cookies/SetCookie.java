/*
 * Represents one Set-Cookie header: the first pair is the cookie's name and value, and every later
 * pair is kept in the jar as an attribute. Typed getters and setters read and edit the attributes
 * in that jar, with flag attributes such as Secure stored as pairs with a null value. format and
 * toString rebuild the header by placing the name/value pair before the attributes.
 */
package com.xk72.proxy.lib.cookies;

import com.xk72.charles.unsafe.MultiResolutionImages;
import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.List;

public class SetCookie extends Cookie
{

    /**
     * Holds attribute pairs only; the cookie's own pair is removed at parse time and re-added
     * first when formatting.
     */
    private final MultiResolutionImages jar;

    public SetCookie(String name, String value, MultiResolutionImages jar)
    {
        super(name, value);
        this.jar = jar;
    }

    /**
     * Produces one SetCookie per Set-Cookie header value, in order; fields must be non-null, and
     * an absent header gives an empty list.
     */
    public static List<SetCookie> parseSetCookies(Fields fields)
    {
        List<SetCookie> setCookies = new ArrayList<SetCookie>();
        String[] setCookieFields;
        if ((setCookieFields = fields.getFieldValues("Set-Cookie")) != null)
        {
            for (String setCookieField : setCookieFields)
                setCookies.add(parsePairs(setCookieField));
        }
        return setCookies;
    }

    /**
     * The jar's first pair is taken as the cookie and removed, so everything left in the jar is
     * treated as attributes.
     */
    public static SetCookie parsePairs(String setCookieField)
    {
        MultiResolutionImages jar = MultiResolutionImages.parseCookies(setCookieField);
        CookiePair pair = jar.getCookieAt(0);
        jar.removeCookie(pair);
        return new SetCookie(pair.getName(), pair.getValue(), jar);
    }

    /**
     * Builds a fresh jar so the cookie's own jar is not modified: the name/value pair goes in
     * first, then its attribute pairs.
     */
    public static String format(SetCookie cookie)
    {
        MultiResolutionImages jar = new MultiResolutionImages();
        jar.addCookie(new CookiePair(cookie.getName(), cookie.getValue()));
        jar.addAll(cookie.jar);
        return com.xk72.charles.unsafe.MultiResolutionImages.formatCookies(jar);
    }

    @Override
    public String toString()
    {
        return format(this);
    }

    /**
     * Returns null when the attribute is absent, and also when it is present as a flag with no
     * value.
     */
    private String getAttribute(String attribute)
    {
        String value = null;
        if (!jar.isEmpty())
        {
            CookiePair pair;
            if ((pair = jar.findCookie(attribute)) != null)
                value = pair.getValue();
        }
        return value;
    }

    /**
     * A non-null value updates or adds the pair, while null removes it, so setDomain(null) deletes
     * the Domain attribute.
     */
    private void setAttribute(String attribute, String value)
    {
        CookiePair pair = jar.findCookie(attribute);
        if (value != null) // create
        {
            if (pair != null)
                pair.setValue(value);
            else
                jar.addCookie(new CookiePair(attribute, value));
        }
        else // delete
        {
            if (pair != null)
                jar.removeCookie(pair);
        }
    }

    /**
     * Presence alone counts, so Secure or HttpOnly reads true whether or not the pair carries a
     * value.
     */
    private boolean hasAttribute(String attribute)
    {
        boolean value = false;
        if (!jar.isEmpty())
        {
            if (jar.findCookie(attribute) != null)
                value = true;
        }
        return value;
    }

    /**
     * true stores the attribute with a null value, clearing any value it already had; false
     * removes it.
     */
    private void setFlag(String attribute, boolean flag)
    {
        CookiePair pair = jar.findCookie(attribute);
        if (flag) // create
        {
            if (pair != null)
                pair.setValue(null);
            else
                jar.addCookie(new CookiePair(attribute, null));
        }
        else // delete
        {
            if (pair != null)
                jar.removeCookie(pair);
        }
    }

    public final String getDomain()
    {
        return getAttribute("Domain");
    }

    public final void setDomain(String domain)
    {
        setAttribute("Domain", domain);
    }

    public final String getPath()
    {
        return getAttribute("Path");
    }

    public final void setPath(String path)
    {
        setAttribute("Path", path);
    }

    public final String getComment()
    {
        return getAttribute("Comment");
    }

    public final void setComment(String comment)
    {
        setAttribute("Comment", comment);
    }

    /**
     * Max-Age and Expires are kept as unparsed strings.
     */
    public final String getMaxAge()
    {
        return getAttribute("Max-Age");
    }

    public final void setMaxAge(String maxAge)
    {
        setAttribute("Max-Age", maxAge);
    }

    public final String getExpires()
    {
        return getAttribute("Expires");
    }

    public final void setExpires(String expires)
    {
        setAttribute("Expires", expires);
    }

    public final boolean isSecure()
    {
        return hasAttribute("Secure");
    }

    public final void setSecure(boolean secure)
    {
        setFlag("Secure", secure);
    }

    public final boolean isHttpOnly()
    {
        return hasAttribute("HttpOnly");
    }

    public final void setHttpOnly(boolean httpOnly)
    {
        setFlag("HttpOnly", httpOnly);
    }

    /**
     * Collects the pairs whose names, compared case-insensitively, are not among the seven known
     * attributes; returns null, not an empty jar, when there are none.
     */
    public final MultiResolutionImages getExtraAttributes()
    {
        MultiResolutionImages extras = null;
        for (int i = 0; i < jar.size(); ++i)
        {
            CookiePair pair = jar.getCookieAt(i);
            if (!(
                    pair.getName().equalsIgnoreCase("Expires") ||
                    pair.getName().equalsIgnoreCase("Max-Age") ||
                    pair.getName().equalsIgnoreCase("Domain") ||
                    pair.getName().equalsIgnoreCase("Path") ||
                    pair.getName().equalsIgnoreCase("Secure") ||
                    pair.getName().equalsIgnoreCase("HttpOnly") ||
                    pair.getName().equalsIgnoreCase("Comment")
                    ))
            {
                if (extras == null)
                    extras = new MultiResolutionImages();
                extras.addCookie(pair);
            }
        }
        return extras;
    }

}
