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
   * Note the order: the first argument is the exponent, the second the modulus.
   */
  public static void setKeys(String paramString1, String paramString2)
  {
    modulusHex = paramString2;
    exponentHex = paramString1;
  }
  
  public static byte[] decrypt(byte[] paramArrayOfByte)
    throws Exception
  {
    // Both keys must have been set through setKeys; they are hex strings parsed base 16.
    PrivateKey localPrivateKey = buildPrivateKey(modulusHex, exponentHex);
    Cipher localCipher = Cipher.getInstance("RSA");
    // Mode 2 is Cipher.DECRYPT_MODE.
    localCipher.init(2, localPrivateKey);
    return localCipher.doFinal(paramArrayOfByte);
  }
  
  public static PrivateKey buildPrivateKey(String paramString1, String paramString2)
    throws Exception
  {
    BigInteger localModulus = new BigInteger(paramString1, 16);
    BigInteger localExponent = new BigInteger(paramString2, 16);
    RSAPrivateKeySpec localKeySpec = new RSAPrivateKeySpec(localModulus, localExponent);
    KeyFactory localKeyFactory = KeyFactory.getInstance("RSA");
    return localKeyFactory.generatePrivate(localKeySpec);
  }
}
