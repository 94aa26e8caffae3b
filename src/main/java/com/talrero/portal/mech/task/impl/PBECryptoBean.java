/*
 * Encrypts and decrypts strings with a password-based cipher whose algorithm name is given at
 * construction, producing text that carries its own salt. encrypt draws a fresh 8-byte random
 * salt, derives a key from the password and returns the Base64 salt followed directly by the
 * Base64 ciphertext. decrypt splits that string at character 12 and reverses each step. A round
 * trip works only when both sides share the same password, algorithm and iteration count.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.caf.faces.render.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PBECryptoBean
{
   /**
    * Iteration count given to PBEParameterSpec on both sides; changing it makes earlier ciphertext
    * undecryptable.
    */
   private static int _ITERATIONS = 1000;

   private transient char[] _password = null;
   private String _algorithm = null;

   public PBECryptoBean(char[] password, String pbeAlgorithm)
   {
      this._password = password;
      this._algorithm = pbeAlgorithm;
   }

   public String encrypt(String plaintext) throws Exception
   {
      byte[] salt = new byte[8];
      SecureRandom random = new SecureRandom();
      random.nextBytes(salt);
      PBEKeySpec keySpec = new PBEKeySpec(_password);
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(_algorithm);
      SecretKey key = keyFactory.generateSecret(keySpec);
      PBEParameterSpec paramSpec = new PBEParameterSpec(salt, _ITERATIONS);
      Cipher cipher = Cipher.getInstance(_algorithm, keyFactory.getProvider());
      cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
      // String.getBytes here and new String in decrypt both use the platform default charset, so
      // text round-trips reliably only between JVMs with the same default.
      byte[] ciphertext = cipher.doFinal(plaintext.getBytes());
      String saltString = new String(Base64.encode(salt));
      String ciphertextString = new String(Base64.encode(ciphertext));
      return (saltString + ciphertextString);
   }

   public String decrypt(String text) throws Exception
   {
      // the first 12 characters hold the Base64-encoded 8-byte salt
      if(text.length() < 12)
         throw new RuntimeException("Text cannot be decrypted. Not a valid cipher: '" + text + "'");
      
      // Eight bytes Base64-encode to ceil(8/3)*4 = 12 characters including padding, so everything
      // from index 12 onward is ciphertext.
      String salt = text.substring(0, 12);
      String ciphertext = text.substring(12, text.length());
      byte[] saltArray = Base64.decode(salt.getBytes());
      byte[] ciphertextArray = Base64.decode(ciphertext.getBytes());
      PBEKeySpec keySpec = new PBEKeySpec(_password);
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(_algorithm);
      SecretKey key = keyFactory.generateSecret(keySpec);
      PBEParameterSpec paramSpec = new PBEParameterSpec(saltArray, _ITERATIONS);
      Cipher cipher = Cipher.getInstance(_algorithm, keyFactory.getProvider());
      cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
      byte[] plaintextArray = cipher.doFinal(ciphertextArray);
      return (new String(plaintextArray));
   }
 }
