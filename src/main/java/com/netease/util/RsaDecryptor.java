/*
 * Decrypts bytes with an RSA private key that is rebuilt on every call from hex modulus and
 * exponent strings stored in static fields by setKeys, so setKeys must run before decrypt.
 */
package com.netease.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateKeySpec;

import javax.crypto.Cipher;

public class RsaDecryptor
{
  static String modulusHex = null;
  static String exponentHex = null;
  
  public RsaDecryptor() {}
  
  public static void init() {}
  
  public static synchronized void initSynchronized() {}
  
  /**
   * Takes the exponent first and the modulus second, the reverse of buildPrivateKey's order.
   */
  public static void setKeys(String exponent, String modulus)
  {
    modulusHex = modulus;
    exponentHex = exponent;
  }
  
  public static byte[] decrypt(byte[] data)
    throws Exception
  {
    PrivateKey privateKey = buildPrivateKey(modulusHex, exponentHex);
    Cipher cipher = Cipher.getInstance("RSA");
    // Mode 2 is Cipher.DECRYPT_MODE.
    cipher.init(2, privateKey);
    return cipher.doFinal(data);
  }
  
  public static PrivateKey buildPrivateKey(String modulus, String exponent)
    throws Exception
  {
    // Both strings are parsed as base-16 magnitudes.
    BigInteger modulusValue = new BigInteger(modulus, 16);
    BigInteger exponentValue = new BigInteger(exponent, 16);
    RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(modulusValue, exponentValue);
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    return keyFactory.generatePrivate(keySpec);
  }
}
