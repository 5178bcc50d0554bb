/*
 * Classifies MIME types as textual, XML, JSON/JavaScript or binary. It pulls the media type and
 * charset parameter out of a header set's Content-Type field, and converts between body bytes and
 * strings. Charset detection works in tiers: an explicit charset parameter wins, then a byte-order
 * mark, then an HTML meta tag or XML declaration found in the body, and finally UTF-8 for any
 * textual type. Decoding and encoding fall back to ISO-8859-1 when no charset name is given. The
 * shared MimeTypes table maps file names to types for guessMimeType and mimeTypeForFileName.
 */
package com.xk72.proxy.lib;

import com.xk72.common.util.RegexUtils;
import com.xk72.proxy.Fields;
import com.xk72.util.MimeTypes;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.regex.Matcher;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Static helper methods to intelligently handle various details, such as
 * determining charsets for char->byte conversion.
 */
public final class BodyUtils
{
    
    /**
     * Shared file-name-to-type table, obtained once when the class loads; used by guessMimeType
     * and mimeTypeForFileName.
     */
    private static MimeTypes mimeTypes = MimeTypes.getDefault();

    /**
     * Besides the two exact types, any type containing "/xml" or "+xml" counts, so "image/svg+xml"
     * returns true; null returns false.
     */
    public static boolean isXml(String mimeType)
    {
        if (mimeType != null)
            return mimeType.equals("text/xml") ||
                    mimeType.equals("application/xml") ||
                    mimeType.indexOf("/xml") != -1 ||
                    mimeType.indexOf("+xml") != -1;
        return false;
    }

    /**
     * Matches exact JSON types plus structured suffixes, so "application/vnd.api+json" passes
     * through endsWith("+json"); null returns false.
     */
    public static boolean isJson(String mimeType)
    {
        if (mimeType != null)
            return mimeType.equals("text/json") ||
                    mimeType.equals("application/json") ||
                    mimeType.equals("application/x-json") ||
                    mimeType.startsWith("application/json+") ||
                    mimeType.endsWith("+json");
        return false;
    }

    /**
     * JSON counts as JavaScript here, so isTextual accepts every JSON type through this check.
     */
    public static boolean isJavaScript(String mimeType)
    {
        if (isJson(mimeType))
            return true;
        if (mimeType != null)
            return mimeType.equals("application/x-javascript") ||
                    mimeType.equals("application/javascript") ||
                    mimeType.equals("text/javascript");
        return false;
    }

    public static boolean isTextual(String mimeType)
    {
        if (mimeType == null)
            return false;

        if (mimeType.startsWith("text/"))
            return true;

        if (isXml(mimeType))
            return true;

        if (isJavaScript(mimeType))
            return true;

        return false;
    }
    
    /**
     * Only the listed media prefixes and the flash and archive types count; null and any unlisted
     * type return false.
     */
    public static boolean isBinary(String mimeType) {
        if (mimeType == null) {
            return false;
        } else if (mimeType.startsWith("image/")
                || mimeType.startsWith("video/")
                || mimeType.startsWith("audio/")
                || mimeType.startsWith("font/")) {
            return true;
        } else if (mimeType.startsWith("application/x-shockwave-flash")) {
            return true;
        } else if (mimeType.startsWith("application/x-gzip")
                || mimeType.startsWith("application/zip")
                || mimeType.startsWith("application/x-apple-diskimage")) {
            return true;
        }
        return false;
    }

    public static String getContentType(Fields fields)
    {
        return getContentType(fields, null);
    }

    /**
     * The default is returned only when fields itself is null; if fields exists but lacks
     * Content-Type, the result is whatever getField returns for it.
     */
    public static String getContentType(Fields fields, String defaultValue)
    {
        if (fields != null)
            return fields.getField("Content-Type");
        return defaultValue;
    }

    /**
     * Drops everything from the first ';' and trims, e.g. " text/html; charset=utf-8" becomes
     * "text/html"; null passes through as null.
     */
    private static String stripParameters(String mimeType)
    {
        if (mimeType != null)
        {
            int semi;
            if ((semi = mimeType.indexOf(";")) != -1)
                mimeType = mimeType.substring(0, semi);
            // may as well also chop whitespace
            return mimeType.trim();
        }
        return null;
    }

    public static String getMimeType(Fields fields)
    {
        return stripParameters(getContentType(fields, null));
    }

    /**
     * Prefers the header's media type unless it is the generic "application/octet-stream" or
     * "text/plain". For a response with a file name, the extension lookup comes next, but if it
     * only yields octet-stream the generic header type is kept. Trace: response, header
     * "text/plain", lookup gives "application/octet-stream", result "text/plain". Requests never
     * consult the file name and return the generic type or null.
     */
    public static String guessMimeType(Fields fields, boolean isRequest, String fileName)
    {
    	String type = stripParameters(getContentType(fields, null));
    	if (type != null)
    	{
    		if (!(type != null && (type.equals("application/octet-stream") || type.equals("text/plain")))) // don't accept useless binary or generic unknown types
    			return type;
    	}

    	if (!isRequest && fileName != null)
    	{
    		String fileType = mimeTypes.getMimeType(fileName);
    		if (fileType.equals("application/octet-stream") && type != null)
    			return type;
    		return fileType;
    	}

    	return type;
    }

    /**
     * Finds the first ';'-prefixed charset parameter and takes its value lazily up to the next ';'
     * or the end, with the pattern trimming surrounding whitespace. Example: "text/html; charset =
     * \"UTF-8\" ; q=1" captures "\"UTF-8\"", and the enclosing quotes are then removed to give
     * UTF-8. Null input or no parameter returns null.
     */
    public static String parseCharset(String contentType)
    {
        if (contentType != null)
        {
            Matcher matcher = RegexUtils.compile(";\\s*charset\\s*=\\s*(.*?)\\s*(;|$)").matcher(contentType);
            if (matcher.find())
            {
                String charset = matcher.group(1);
                if (charset.startsWith("\"") && charset.endsWith("\"")) // could be more subtle than this
                    charset = charset.substring(1, charset.length() - 1);
                return charset;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the parsed charset parameter, or default_ when the type is null or carries none.
     */
    public static String getCharsetOrDefault(String contentType, String default_)
    {
        String charset;
        if ((charset = parseCharset(contentType)) != null)
            return charset;
        return default_;
    }
    
    public static String getCharset(Fields fields)
    {
        return parseCharset(getContentType(fields, null));
    }

    /**
     * Returns a charset name, or null only when no tier matched and the type is not textual. Names
     * found in HTML or XML bodies come back lowercased, because the body is lowercased before
     * searching.
     */
    public static String detectCharset2(Fields fields, byte[] data)
    {
    	String contentType = getContentType(fields, null);
    	
        String charset = parseCharset(contentType);
        if (charset != null)
            return charset;

        // Byte-order marks are checked only when at least four bytes are present, so a two- or
        // three-byte body with a mark falls through to the later tiers.
        if (data.length >= 4)
        {
            // simple endian checks
            if (data[0] == 0x00 && data[1] == 0x00 && data[2] == (byte)0xFE && data[3] == (byte)0xFF)
                return "UTF-32BE";
            // UTF-32LE must be tested before UTF-16LE: a body starting FF FE 00 00 also starts
            // with the UTF-16LE mark FF FE and would otherwise be reported as UTF-16LE.
            if (data[0] == (byte)0xFF && data[1] == (byte)0xFE && data[2] == 0x00 && data[3] == 0x00)
                return "UTF-32LE";
            if (data[0] == (byte)0xEF && data[1] == (byte)0xBB && data[2] == (byte)0xBF)
                return "UTF-8";
            if (data[0] == (byte)0xFE && data[1] == (byte)0xFF)
                return "UTF-16BE";
            if (data[0] == (byte)0xFF && data[1] == (byte)0xFE)
                return "UTF-16LE";
        }

        String mimeType = stripParameters(contentType);
        if ("text/html".equals(mimeType))
        {
            // The body is decoded with the platform default charset only to search for ASCII
            // markup; lowercasing lets the searches and the a-z test below ignore case.
            String body = new String(data).toLowerCase();
            int metaStart = body.indexOf("<meta");
            // Each <meta tag is examined in turn until one mentioning content-type yields a
            // non-empty charset.
            while (metaStart != -1)
            {
                int metaEnd = body.indexOf(">", metaStart);
                if (metaEnd != -1)
                {
                    // The slice excludes the closing '>', so the charset scan stops at the end of
                    // the tag at the latest.
                    String metaContent = body.substring(metaStart, metaEnd);
                    if (metaContent.indexOf("content-type") != -1)
                    {
                        int charsetPrefix = metaContent.indexOf("charset=");
                        if (charsetPrefix != -1)
                        {
                            charsetPrefix += "charset=".length();
                            StringBuffer sb = new StringBuffer();
                            // Collects characters until the first one outside a-z, 0-9, '-', '.',
                            // ':' or '_'. Example: content="text/html; charset=utf-8"> yields
                            // "utf-8", stopping at the quote.
                            while (charsetPrefix < metaContent.length())
                            {
                                char c = metaContent.charAt(charsetPrefix++);
                                if (!(
                                        (c >= 'a' && c <= 'z') || 
                                        (c >= '0' && c <= '9') || 
                                        c == '-' || c == '.' || c == ':' || c == '_'))
                                    break;
                                sb.append(c);
                            }
                            if (sb.length() > 0)
                                return sb.toString();
                        }
                    }
                }
                // Searching from metaStart + 1 moves past the current tag, including one with no
                // closing '>', so the loop always advances.
                metaStart = body.indexOf("<meta", metaStart + 1);
            }
        }
        else if (isXml(mimeType))
        {
            // Only the first <?xml declaration is examined, and only a double-quoted encoding
            // value is recognised; a single-quoted one falls through to the UTF-8 default for
            // textual types.
            String body = new String(data).toLowerCase();
            int metaStart = body.indexOf("<?xml");
            if (metaStart != -1)
            {
                int metaEnd = body.indexOf(">", metaStart);
                if (metaEnd != -1)
                {
                    String metaContent = body.substring(metaStart, metaEnd);
                    int encoding1;
                    if ((encoding1 = metaContent.indexOf("encoding=\"")) != -1)
                    {
                        int encoding2;
                        if ((encoding2 = metaContent.indexOf("\"", encoding1 + "encoding=\"".length())) != -1)
                            return metaContent.substring(encoding1 + "encoding=\"".length(), encoding2);
                    }
                }
            }
        }

        // UTF-8 is the best guess for anything that is textual (default has a slim chance of working!)
        if (BodyUtils.isTextual(mimeType))
            return "UTF-8";

        return null;
    }

    /**
     * Returns decoded text, not a charset name: the whole array is decoded with the detected
     * charset.
     */
    public static String detectCharset(Fields fields, byte[] data)
    {
        return detectCharset(fields, data, data.length);
    }

    /**
     * When fields is null no detection runs and decode falls back to ISO-8859-1; otherwise
     * detection scans the whole array even though only the first length bytes are decoded.
     */
    public static String detectCharset(Fields fields, byte[] data, int length)
    {
        return decode(fields != null ? detectCharset2(fields, data) : null, data, 0, length);
    }

    public static String decode(String charsetName, byte[] data)
    {
        return decode(charsetName, data, 0, data.length);
    }

    /**
     * Null, unsupported or illegal names all decode as ISO-8859-1. Charset.decode replaces
     * malformed input instead of throwing.
     */
    public static String decode(String charsetName, byte[] data, int start, int length)
    {
        Charset charset;
        try
        {
            if (charsetName != null)
                charset = Charset.forName(charsetName);
            else
                charset = Charset.forName("ISO-8859-1");
        }
        catch (UnsupportedCharsetException e)
        {
            charset = Charset.forName("ISO-8859-1");
        }
        catch (IllegalCharsetNameException e)
        {
            charset = Charset.forName("ISO-8859-1");
        }
        String result = charset.decode(ByteBuffer.wrap(data, start, length)).toString();
        
        // A leading U+FEFF is dropped only when charsetName starts with "UTF" in any case, so
        // "utf-8" text with a BOM comes back without it.
        if (charsetName != null && charsetName.toUpperCase().startsWith("UTF"))
            if (result.length() > 0 && result.charAt(0) == 0xfeff) // remove BOM
                result = result.substring(1);
        
        return result;
    }

    /**
     * A null name encodes as ISO-8859-1, mirroring decode; an unsupported name falls back to the
     * platform default charset instead of throwing.
     */
    public static byte[] encode(String charsetName, String content)
    {
        try
        {
            if (charsetName != null)
                return content.getBytes(charsetName);
            else
                return content.getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException e)
        {
            return content.getBytes();
        }
    }

    /**
     * Delegates to the shared table; the annotation allows a null result.
     */
    public static @Nullable String mimeTypeForFileName(@NonNull String fileName)
    {
        return mimeTypes.getMimeType(fileName);
    }

}
