package com.talrero.rtl.util;

import com.talrero.portal.PortalException;

import java.io.UnsupportedEncodingException;

/**
 * CipherUtil.java - hashing and encrypting/decrypting of strings.
 * <p>
 * All operations delegate to com.talrero.caf.common.CipherUtil.
 **/
public final class CipherUtil {
    /**
     * Hash a string
     */
    public static synchronized String hash(String str)
            throws UnsupportedEncodingException {
        // Synchronized on this class, so concurrent hash, encrypt and decrypt calls run one at a
        // time.
        return com.talrero.caf.common.CipherUtil.hash(str);
    }

    /**
     * Determine if a hash equals a given string's hash.
     */
    public static synchronized boolean hashEquals(String hash, String str)
            throws UnsupportedEncodingException {
        return com.talrero.caf.common.CipherUtil.hashEquals(hash, str);
    }

    /**
     * Determine if given string is hash.
     */
    public static boolean isHash(String str) {
        return com.talrero.caf.common.CipherUtil.isHash(str);
    }
    
    /**
     * Encrypts a string
     * 
     **/
    public static synchronized String encrypt(String str) throws PortalException {
        // Any failure from the delegate is wrapped so callers only handle PortalException.
        try {
            return com.talrero.caf.common.CipherUtil.encrypt(str);
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }
    
    /**
     * Determine if given string is encrypted.
     */
    public static boolean isEncrypted(String str) {
        return com.talrero.caf.common.CipherUtil.isEncrypted(str);
    }
    
    /**
     * Decrypts a string
     * 
     **/
    public static synchronized String decrypt(String str) throws PortalException {
        // Any failure from the delegate is wrapped so callers only handle PortalException.
        try {
            return com.talrero.caf.common.CipherUtil.decrypt(str);
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }
    
    /**
     * Prints the encrypted form of the first argument; fails without one.
     */
    public static void main(String[] argv) throws Exception {
        System.out.println(com.talrero.caf.common.CipherUtil.encrypt(argv[0]));
    }
}
