package com.talrero.caf.faces.render.xsrf;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared helpers of the token machines.
 */
public class AXSRFTUtils
{
    /**
     * One logger, named after the package, is shared by all token machines, so one logging
     * category controls all their output.
     */
    private static final Logger logger = LoggerFactory.getLogger("com.talrero.caf.faces.render.xsrf");

    public static Logger getLogger()
    {
        return logger;
    }

    /**
     * Compares two tokens in time independent of where they differ.
     */
    public static boolean tokensEqual(String a, String b)
    {
        // A missing token never matches, not even another missing one.
        if (a == null || b == null)
            return false;
        return MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
    }
}
