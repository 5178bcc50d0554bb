/*
 * Answers a proxy's NTLM or Negotiate challenge, and also reads an FLV file header.
 * parseNtlmChallenge takes the first usable NTLM or Negotiate value of 'Proxy-Authenticate' and
 * uses the jcifs NTLMSSP classes to build a reply. With no challenge token the reply is a Type 1
 * message; otherwise it is a Type 3 message built from the decoded Type 2 challenge and the
 * credentials in the proxy settings. The other static methods check header values for NTLM tokens
 * or schemes. read fills version, audio, video and headerData from the stream.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxySettings;
import com.xk72.io.BitInputStream;

import java.io.IOException;
import java.util.Base64;

import jcifs.ntlmssp.NtlmMessage;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

public final class NtlmAuth
{
    /**
     * Set only by read.
     */
    private int version;
    private boolean audio;
    private boolean video;
    private byte[] headerData;

    /**
     * Builds the NTLM message answering the 'Proxy-Authenticate' challenge. Returns null if
     * there is no such header, no NTLM or Negotiate scheme in it, or no username is known
     */
    public static NtlmAuthMessage parseNtlmChallenge(Fields fields, ProxySettings ps) throws IOException
    {
        String scheme = null;
        String challenge = null;

        String[] proxyAuthenticates;
        if ((proxyAuthenticates = fields.getFieldValues("Proxy-Authenticate")) == null) {
            return null;
        }

        // A value counts only when it is exactly the scheme name or the name followed by a space.
        // "NTLMx" is passed over and the loop goes on, while "NTLM abc" yields challenge "abc".
        for (String s : proxyAuthenticates) {
            if (s.startsWith("NTLM")) {
                if (s.length() == 4) {
                    // 'NTLM' only
                    scheme = "NTLM";
                    break;
                }
                else if (s.indexOf(' ') == 4) {
                    // 'NTLM base64'
                    scheme = "NTLM";
                    challenge = s.substring(5).trim();
                    break;
                }
            }
            else if (s.startsWith("Negotiate")) {
                // Same rule for Negotiate: the name is nine characters long, so the token starts
                // at index 10.
                if (s.length() == 9) {
                    // 'Negotiate' only
                    scheme = "Negotiate";
                    break;
                }
                else if (s.indexOf(' ') == 9) {
                    // 'Negotiate base64'
                    scheme = "Negotiate";
                    challenge = s.substring(10).trim();
                    break;
                }
            }
        }

        if (scheme == null) {
            return null;
        }

        Type2Message type2Message = null;
        // java.util.Base64 throws IllegalArgumentException on text that is not valid Base64.
        if (challenge != null) {
            // extract the type2 message from the challenge
            type2Message = new Type2Message(Base64.getDecoder().decode(challenge));
        }

        NtlmMessage output;

        // without a challenge start with a Type 1 message, otherwise answer with a Type 3 message
        if (type2Message == null) {
            output = new Type1Message();
        }
        else {
            String domain = ps.getDomain();
            String username = ps.getUsername();
            String password = ps.getPassword();

            // With no domain configured, a prefix on the username becomes the domain: "CORP\alice"
            // gives domain "CORP" and username "alice". A backslash is looked for first, then a
            // slash; with neither, the domain is left as it was.
            if (username != null && (domain == null || domain.trim().length() == 0)) {
                int n = username.indexOf('\\');
                if (n == -1) {
                    n = username.indexOf('/');
                }
                domain = n != -1 ? username.substring(0, n) : domain;
                username = n != -1 ? username.substring(n + 1) : username;
            }

            // Only the Type 3 path needs a username; a Type 1 message is returned even when no
            // username is configured.
            if (username == null) {
                return null;
            }

            // Uses the jcifs default workstation name and passes 0 as the flags.
            output = new Type3Message(type2Message, password, domain, username, Type3Message.getDefaultWorkstation(), 0);
        }

        // Returns the message together with the scheme the proxy offered.
        return new NtlmAuthMessage(output, scheme);
    }

    public static boolean hasNtlmAuthorization(Fields fields)
    {
        String auth;
        if ((auth = fields.getField("Proxy-Authorization")) != null) {
            return isNtlmToken(auth);
        }
        return false;
    }

    /**
     * A trailing space is required, so a bare "NTLM" or "Negotiate" is not treated as a token.
     */
    private static boolean isNtlmToken(String s)
    {
        if (!s.startsWith("NTLM ") && !s.startsWith("Negotiate ")) {
            return false;
        }
        return true;
    }

    /**
     * Determines if the proxy presented an Authorization header containing an NTLM token
     * as its value
     */
    public static boolean containsNtlmToken(String[] proxyAuthorizations)
    {
        // The array must not be null, since the for-each loop would throw.
        for (String s : proxyAuthorizations) {
            if (isNtlmToken(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether the backend server is requesting NTLM authentication
     */
    public static boolean containsNtlmOrNegotiate(String[] proxyAuthenticates)
    {
        for (String s : proxyAuthenticates) {
            // Unlike parseNtlmChallenge, this accepts any value that starts with either name,
            // "NTLMx" included.
            if (s.startsWith("NTLM") || s.startsWith("Negotiate")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs at least three bytes, and the comparison is case-sensitive.
     */
    public static boolean isFlvSignature(byte[] signature) {
        if (signature[0] == 'F' && signature[1] == 'L' && signature[2] == 'V') {
            return true;
        }
        return false;
    }

    public final void read(BitInputStream _in) throws IOException
    {
        byte[] sig = new byte[3];
        _in.read(sig, 0, sig.length);
        if (!isFlvSignature(sig)) {
            throw new IOException("Not an FLV file");
        }

        version = _in.readUnsignedByte();

        // reserved field - lowest 5 bits are reserved and unusued
        _in.readBits(5);
        audio = _in.readBoolean();
        // reserved field - unused
        _in.readBits(1);
        video = _in.readBoolean();

        // The size field counts the nine bytes already read (3 signature, 1 version, 1 flags, 4
        // size). A size of 9 leaves an empty headerData array, and anything below 9 throws.
        int nFlvHeaderSize = _in.readInt() - 9;
        if (nFlvHeaderSize < 0) {
            throw new IOException("Invalid FLV header size");
        }
        headerData = new byte[nFlvHeaderSize];
        _in.read(headerData, 0, nFlvHeaderSize);
    }

    public final boolean isAudio() {
        return audio;
    }

    public final boolean isVideo() {
        return video;
    }

    public final int getVersion()
    {
        return version;
    }
}
