package com.xk72.common.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Used to reduce the amount of RegEx patterns that need
 * to be created.
 *
 */
public final class RegexUtils {

    /**
     * Access-ordered map, so reads refresh an entry; once it holds more than 8096 entries, the
     * least recently used one is dropped on insert.
     */
    private final static Map<PatternKey, Pattern> patternCache = Collections.synchronizedMap(new LinkedHashMap<PatternKey, Pattern>(1365, .75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(final Map.Entry<PatternKey, Pattern> eldest) {
                if(size() > 8096) {
                    return true;
                }
                return false;
            }
        });

    public static Pattern compile(final String pattern) {
        return compile(pattern, 0);
    }

    public static Pattern compile(final String pattern, final int flags) {
        final PatternKey key = new PatternKey(pattern, flags);

        // The lookup and the insert are separate calls, so two threads can both compile the same
        // key; the later put replaces the earlier entry.
        Pattern p = patternCache.get(key);
        if(p == null) {
            p = Pattern.compile(pattern, flags);
            patternCache.put(key, p);
        }
        return p;
    }

    @SuppressWarnings("fallthrough")
    public static String toRegex(final String glob) {
        final char[] cc = glob.toCharArray();
        final StringBuffer sb = new StringBuffer(2 * cc.length);
        boolean incharclass = false;

        for(int i = 0; i < cc.length; i++)
            switch(cc[i]) {
                case '?':
                    if(incharclass) sb.append('?');
                    else sb.append('.');
                    break;
                case '*':
                    if(incharclass) sb.append('*');
                    else sb.append(".*");
                    break;
                case '[': {
                    incharclass = true;
                    sb.append(cc[i]);
                    // A ] right after [ is kept as a class member, so []a] stays []a]; a leading !
                    // or ^ becomes ^, so [!a] becomes [^a].
                    if(i + 1 < cc.length) switch(cc[i + 1]) {
                        // Make sure we don't have an empty character class
                        case ']':
                            sb.append(']');
                            i++;
                            break;
                        // We might as well catch negation here
                        case '!':
                        case '^':
                            sb.append('^');
                            i++;
                            break;
                    }
                }
                    break;
                case ']':
                    incharclass = false;
                    sb.append(cc[i]);
                    break;
                case '\\':
                    // Turn the next char into a literal
                    sb.append('\\');
                    // A trailing backslash becomes an escaped backslash. Before * ? [ or ] it
                    // escapes that character. Otherwise it emits a literal backslash, and the
                    // following character is handled on the next pass.
                    if(i == cc.length - 1) sb.append('\\');
                    else if("*?[]".indexOf(cc[i + 1]) >= 0) sb.append(cc[++i]);
                    else sb.append('\\');
                    break;
                default:
                    // Characters inside a bracket class are copied without escaping, so [.] stays
                    // [.].
                    if(!incharclass && "'*?+[]()|^$.{}\\".indexOf(cc[i]) >= 0) sb.append('\\');
                    sb.append(cc[i]);
                    break;
            }

        return sb.toString();
    }

}
