package com.talrero.caf.faces.render.xsrf;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.faces.FacesException;
import javax.servlet.http.HttpServletRequest;

/**
 * Stateless tokens: "issue time.HMAC-SHA256(user + issue time)" keyed with a server secret. A
 * token is accepted for the same user while it is younger than the maximum age. The secret is
 * random per process unless given in the system property {@link #SECRET_PROPERTY} (needed when
 * several servers must accept each other's tokens); the maximum age, in milliseconds, comes from
 * {@link #MAX_AGE_PROPERTY} and defaults to 24 hours.
 */
public class SecretBasedAXSRFTVendingMachine implements IAXSRFTVendingMachine
{
    public static final String SECRET_PROPERTY = "caf.axsrft.secret";
    public static final String MAX_AGE_PROPERTY = "caf.axsrft.maxAge";
    public static final long DEFAULT_MAX_AGE = 24L * 60 * 60 * 1000;

    private static final String ALGORITHM = "HmacSHA256";

    /**
     * A random secret differs per process. Tokens issued before a restart, or by another server,
     * fail unless every server sets SECRET_PROPERTY to the same value.
     */
    private final byte[] m_secret;
    private final long m_maxAge;

    public SecretBasedAXSRFTVendingMachine()
    {
        String configured = System.getProperty(SECRET_PROPERTY);
        if (configured != null && !configured.isEmpty())
        {
            m_secret = configured.getBytes(StandardCharsets.UTF_8);
        }
        else
        {
            m_secret = new byte[32];
            new SecureRandom().nextBytes(m_secret);
        }
        // The default applies when the property is missing or does not parse as a number.
        m_maxAge = Long.getLong(MAX_AGE_PROPERTY, DEFAULT_MAX_AGE).longValue();
    }

    /**
     * The user a request's token is bound to.
     */
    protected String getUser(HttpServletRequest request)
    {
        return request != null ? request.getRemoteUser() : null;
    }

    public String produceToken(HttpServletRequest request)
    {
        return produceToken(getUser(request));
    }

    public String produceToken(String userName)
    {
        // The issue time is written in base 36. For example, 1296 ms becomes "100".
        String issued = Long.toString(System.currentTimeMillis(), 36);
        return issued + "." + sign(userName, issued);
    }

    public boolean acceptToken(HttpServletRequest request, String token)
    {
        if (token == null)
            return false;
        int dot = token.indexOf('.');
        // Rejects a token with no dot and a token with an empty time part.
        if (dot <= 0)
            return false;
        String issued = token.substring(0, dot);
        long issuedAt;
        try
        {
            issuedAt = Long.parseLong(issued, 36);
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        // A negative age means a time in the future, such as clock skew between servers, and is
        // rejected. An age of exactly m_maxAge is still accepted.
        long age = System.currentTimeMillis() - issuedAt;
        if (age < 0 || age > m_maxAge)
        {
            AXSRFTUtils.getLogger().debug("AXSRF token expired");
            return false;
        }
        // The signature is recomputed from the request's user and the token's own time, so a token
        // for another user, or one with an altered time, fails.
        return AXSRFTUtils.tokensEqual(token.substring(dot + 1), sign(getUser(request), issued));
    }

    protected String sign(String user, String issued)
    {
        try
        {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(m_secret, ALGORITHM));
            // A null user is signed as an empty name, so a token made without a user matches any
            // request without a remote user.
            mac.update((user == null ? "" : user).getBytes(StandardCharsets.UTF_8));
            // The zero byte marks where the user ends and the time begins within the signed data.
            mac.update((byte)0);
            mac.update(issued.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal());
        }
        catch (GeneralSecurityException e)
        {
            // Rethrown unchecked, since the interface methods declare no checked exceptions.
            throw new FacesException(e);
        }
    }
}
