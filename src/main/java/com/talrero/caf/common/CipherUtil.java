package com.talrero.caf.common;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing of passwords and reversible encryption of secrets kept in configuration (database and
 * directory passwords).
 * <p>
 * Hashes have the form <code>{PBKDF2}base64(salt + key)</code> (PBKDF2WithHmacSHA256, random
 * salt); older <code>{SHA-256}base64</code> hashes still verify. Encrypted values have the form
 * <code>{AES}base64(iv + ciphertext)</code> (AES-GCM). The AES key is read from the system
 * property <code>com.talrero.cipher.key</code> (base64), else from the key file named by
 * <code>com.talrero.cipher.keyFile</code> (default <code>$server.home/config/cipher.key</code>).
 * When there is no key yet, the first encryption creates the key file; all cluster nodes must
 * share it. Decrypting a value that is not in the encrypted form returns it unchanged.
 */
public class CipherUtil {

    public static final String HASH_PREFIX = "{SHA-256}";
    public static final String PBKDF2_PREFIX = "{PBKDF2}";
    public static final String ENCRYPTED_PREFIX = "{AES}";
    public static final String KEY_PROPERTY = "com.talrero.cipher.key";
    public static final String KEY_FILE_PROPERTY = "com.talrero.cipher.keyFile";

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final int SALT_LENGTH = 16;
    private static final int PBKDF2_ITERATIONS = 600000;
    private static final int PBKDF2_KEY_BITS = 256;

    private static final SecureRandom s_random = new SecureRandom();
    private static SecretKey s_key;

    /**
     * A salted hash with a new random salt, so equal texts give different hashes: check a text
     * against a hash with {@link #hashEquals}, not by comparing hashes.
     */
    public static String hash(String str) throws UnsupportedEncodingException {
        byte[] salt = new byte[SALT_LENGTH];
        s_random.nextBytes(salt);
        return PBKDF2_PREFIX + Base64.getEncoder().encodeToString(pbkdf2(str, salt));
    }

    public static boolean hashEquals(String hash, String str) throws UnsupportedEncodingException {
        if (hash == null || str == null || !isHash(hash))
            return false;
        if (hash.startsWith(HASH_PREFIX))
            return EqualsUtil.areEqualWithConstantTiming(hash, sha256Hash(str));
        byte[] stored = Base64.getDecoder().decode(hash.substring(PBKDF2_PREFIX.length()));
        return stored.length > SALT_LENGTH
            && MessageDigest.isEqual(stored, pbkdf2(str, Arrays.copyOf(stored, SALT_LENGTH)));
    }

    public static boolean isHash(String str) {
        return str != null && (str.startsWith(HASH_PREFIX) && isBase64(str.substring(HASH_PREFIX.length()))
            || str.startsWith(PBKDF2_PREFIX) && isBase64(str.substring(PBKDF2_PREFIX.length())));
    }

    /** The older unsalted form, kept so that stored <code>{SHA-256}</code> hashes still verify. */
    private static String sha256Hash(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
            return HASH_PREFIX + Base64.getEncoder().encodeToString(digest);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }

    /** The salt followed by the PBKDF2 key derived from the text with it. */
    private static byte[] pbkdf2(String str, byte[] salt) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            PBEKeySpec spec = new PBEKeySpec(str.toCharArray(), salt, PBKDF2_ITERATIONS, PBKDF2_KEY_BITS);
            byte[] key = factory.generateSecret(spec).getEncoded();
            byte[] out = Arrays.copyOf(salt, salt.length + key.length);
            System.arraycopy(key, 0, out, salt.length, key.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("PBKDF2WithHmacSHA256 not available", e);
        }
    }

    public static boolean isEncrypted(String str) {
        return str != null && str.startsWith(ENCRYPTED_PREFIX) && isBase64(str.substring(ENCRYPTED_PREFIX.length()));
    }

    public static String encrypt(String str) throws GeneralSecurityException, IOException {
        if (str == null)
            return null;
        byte[] iv = new byte[IV_LENGTH];
        s_random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(true), new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return ENCRYPTED_PREFIX + Base64.getEncoder().encodeToString(out);
    }

    /**
     * The plain text of an encrypted value; other values are returned as they are.
     */
    public static String decrypt(String str) throws GeneralSecurityException, IOException {
        if (!isEncrypted(str))
            return str;
        byte[] in = Base64.getDecoder().decode(str.substring(ENCRYPTED_PREFIX.length()));
        if (in.length <= IV_LENGTH)
            throw new GeneralSecurityException("Encrypted value is too short");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(false), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static boolean isBase64(String s) {
        if (s.isEmpty())
            return false;
        try {
            Base64.getDecoder().decode(s);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static synchronized SecretKey getKey(boolean create) throws GeneralSecurityException, IOException {
        if (s_key != null)
            return s_key;
        String prop = System.getProperty(KEY_PROPERTY);
        if (prop != null && prop.trim().length() > 0) {
            s_key = new SecretKeySpec(Base64.getDecoder().decode(prop.trim()), "AES");
            return s_key;
        }
        File file = getKeyFile();
        if (file.isFile()) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim();
            s_key = new SecretKeySpec(Base64.getDecoder().decode(text), "AES");
            return s_key;
        }
        if (!create)
            throw new GeneralSecurityException("No cipher key: set " + KEY_PROPERTY + " or provide " + file);
        KeyGenerator gen = KeyGenerator.getInstance("AES");
        gen.init(256, s_random);
        SecretKey key = gen.generateKey();
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null)
            dir.mkdirs();
        Files.write(file.toPath(), Base64.getEncoder().encode(key.getEncoded()));
        try {
            Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-------"));
        } catch (UnsupportedOperationException e) {
            // not a POSIX file system
        }
        s_key = key;
        return key;
    }

    private static File getKeyFile() {
        String name = System.getProperty(KEY_FILE_PROPERTY);
        if (name != null && name.trim().length() > 0)
            return new File(name.trim());
        String serverHome = System.getProperty("server.home");
        return serverHome != null ? new File(new File(serverHome, "config"), "cipher.key") : new File("cipher.key");
    }
}
