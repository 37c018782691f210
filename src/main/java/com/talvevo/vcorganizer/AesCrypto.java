/*
 * Encrypts text with AES under a 128-bit key derived from a seed string and carries the ciphertext
 * as uppercase hex. Both directions pass the seed's bytes to generateKey, which seeds a SHA1PRNG
 * and lets an AES KeyGenerator draw the key from it, so a round trip relies on that giving equal
 * key bytes for equal seeds. The Cipher is requested by the bare name "AES", which leaves mode and
 * padding to the provider's defaults.
 */
package com.talvevo.vcorganizer;

import android.os.Build;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /**
     * Read once when the class loads; generateKey uses it to take SHA1PRNG from the default
     * providers below SDK 17, or from a CryptoProvider instance from 17 on.
     */
    private static int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Null returns null and empty text returns itself, both before the seed is touched. Text and
     * seed become bytes in the platform default charset.
     */
    public static String encrypt(String seed, String cleartext) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if(cleartext==null)
            return null;
        if(cleartext.length()==0)
            return cleartext;
        byte[] rawKey = generateKey(seed.getBytes());
        byte[] result = encryptBytes(rawKey, cleartext.getBytes());
        return bytesToHex(result);
    }

    /**
     * Negative bytes sign-extend under >>, so the mask is needed: (byte)0xA5 is -91, -91>>4 is -6,
     * and -6&0x0f is 10, which gives 'A'; b&0x0f is 5, so the output is "A5".
     */
    private static void appendHexByte(StringBuffer strBuf, byte b) {
        strBuf.append("0123456789ABCDEF".charAt(b>>4&0x0f)).append("0123456789ABCDEF".charAt(b&0x0f));  
    }  
    
    /**
     * An odd final character is dropped. byteValue keeps the low 8 bits, so "FF" parses to 255 and
     * is stored as -1.
     */
    public static byte[] hexToBytes(String hex){
    	int size = hex.length()/2;
    	byte[] result = new byte[size];
    	for(int i=0;i<size;i++)
    		result[i] = Integer.valueOf(hex.substring(i*2,i*2+2), 16).byteValue();
    	return result;
    }

    public static byte[] generateKey(byte[] seed) throws NoSuchAlgorithmException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr;        
        if(sdkVersion < 17)
        {
            sr = SecureRandom.getInstance("SHA1PRNG");
        }
        else
        {
            sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
        }
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }

    private static byte[] encryptBytes(byte[] raw, byte[] clear) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] _ret = cipher.doFinal(clear);
        return _ret;
    }

    public static String decrypt(String seed, String encrypted) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if(encrypted==null)
            return null;
        if(encrypted.length()==0)
            return encrypted;
        byte[] rawKey = generateKey(seed.getBytes());
        byte[] enc = hexToBytes(encrypted);
        byte[] result = decryptBytes(rawKey, enc);
        return new String(result);
    }

    /**
     * Null yields an empty string rather than null.
     */
    public static String bytesToHex(byte[] data) {  
        if (data == null) {  
            return "";
        }
        int len = data.length;  
        StringBuffer strBuf = new StringBuffer(len * 2);  
        for (int i = 0; i < len; i++) {  
        	appendHexByte(strBuf, data[i]);  
        }  
        return strBuf.toString();  
    }  

    private static byte[] decryptBytes(byte[] raw, byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] _ret = cipher.doFinal(encrypted);
        return _ret;
    }

}
