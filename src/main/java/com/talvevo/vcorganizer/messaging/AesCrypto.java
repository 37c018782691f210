/*
 * Encrypts and decrypts strings, byte arrays and whole files with one AES cipher keyed by the MD5
 * digest of a passphrase, and adds static Base64 helpers for strings and files. The constructor
 * fixes the key and IV spec. Each cipher operation calls init on the one shared Cipher before use,
 * so calls on one instance must not overlap. String results travel as Base64 text, file work
 * streams through a CipherInputStream, and getFileChunk decrypts a file from its start to return
 * one 150 KB slice. Caught failures are logged and become null, false or empty results.
 */
package com.talvevo.vcorganizer.messaging;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Base64;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

@TargetApi(8)
public class AesCrypto {
    private Cipher cipher;
    private SecretKey secretKey;
    private IvParameterSpec ivSpec;

    /**
     * Fixed IV bytes shared by all instances and passed to every init call.
     */
    private static byte[] ivBytes = new byte[]{
            0x1F, 0x2F, 0x3F, 0x4F,
            0x5F, 0x6F, 0x7F, 0x0F,
            0x1F, 0x2F, 0x3F, 0x4F,
            0x5F, 0x6F, 0x7F, 0x0F
    };

    /**
     * The passphrase is hashed to an MD5 digest, which is 16 bytes, so the key is 128-bit AES.
     * Both caught exceptions come from Cipher.getInstance, the first step, so when either is
     * logged all three fields stay null.
     */
    public AesCrypto(String key) {
        byte[] digestOfPassword = md5Key(key);
        try {
            cipher = Cipher.getInstance("AES");
            secretKey = new SecretKeySpec(digestOfPassword, "AES");
            ivSpec = new IvParameterSpec(ivBytes);
        } catch (NoSuchAlgorithmException e) {
            Logger.log("No such algorithm AES : " + e.getMessage());
        } catch (NoSuchPaddingException e) {
            Logger.log("No such padding PKCS5: " + e.getMessage());
        }
    }

    /**
     * Hashes the UTF-8 bytes of the passphrase. Any failure, including a null key, is logged and
     * yields null.
     */
    @TargetApi(4)
    private byte[] md5Key(String key) {
        byte[] digestOfPassword = null;

        try {
            MessageDigest md5;
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytesOfMessage = key.getBytes("UTF-8");
            digestOfPassword = md5.digest(bytesOfMessage);
        } catch (Exception e) {
            Logger.log("No such algorithm MD5: " + e.getMessage());
        }

        return digestOfPassword;
    }

    /**
     * Returns the ciphertext as Base64 with Android's DEFAULT flags, which insert line breaks. A
     * null from encryptBytes passes through as null.
     */
    @TargetApi(8)
    public String encryptToBase64(byte[] bytes) {
        byte[] encrypted = encryptBytes(bytes);
        return encrypted == null ? null : Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * Uses the platform default charset, as decrypt does when it rebuilds the String, so a round
     * trip relies on both sides sharing that charset.
     */
    public String encrypt(String value) {
        return encryptToBase64(value.getBytes());
    }

    /**
     * Re-initialises the shared cipher for encryption and processes the whole array in one
     * doFinal. Any of the four caught exceptions gives null.
     */
    public byte[] encryptBytes(byte[] bytesIn) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            return cipher.doFinal(bytesIn);
        } catch (InvalidKeyException e) {
            Logger.log("Invalid key: " + e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            Logger.log("Invalid algorithm: AES:" + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Logger.log("Illegal block size: " + e.getMessage());
        } catch (BadPaddingException e) {
            Logger.log("Bad padding: " + e.getMessage());
        }

        return null;
    }

    public boolean encryptFile(Context context, String userId, long confirmKey, String strInputFile, String strOutputFile) {
        return encryptDecryptFile(context, userId, confirmKey, strInputFile, strOutputFile, true);
    }

    /**
     * A confirmKey of -1 switches off progress broadcasts in the copy loop. The decrypt variant
     * below does the same.
     */
    public boolean encryptFileWithoutProgress(Context context, String strInputFile, String strOutputFile) {
        return encryptDecryptFile(context, null, -1, strInputFile, strOutputFile, true);
    }

    /**
     * Reverses encrypt: the text is Base64-decoded, decrypted with the shared cipher and turned
     * into a String. Only the four caught cipher exceptions become a null return.
     */
    public String decrypt(String encryptedStr) {
        try {
            byte[] encryptedBytes = Base64.decode(encryptedStr, Base64.DEFAULT);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            byte[] decValue = cipher.doFinal(encryptedBytes);

            return new String(decValue);
        } catch (InvalidKeyException e) {
            Logger.log("Invalid key: " + e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            Logger.log("Invalid algorithm: AES:" + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Logger.log("Illegal block size: " + e.getMessage());
        } catch (BadPaddingException e) {
            Logger.log("Bad padding: " + e.getMessage());
        }
        return null;
    }


    public boolean decryptFile(Context context, String userId, long confirmKey, String strInputFile, String strOutputFile) {
        return encryptDecryptFile(context, userId, confirmKey, strInputFile, strOutputFile, false);
    }

    public boolean decryptFileWithoutProgress(Context context, String strInputFile, String strOutputFile) {
        return encryptDecryptFile(context, null, -1, strInputFile, strOutputFile, false);
    }

    /**
     * Shared body of the four file methods. isEncrypted picks the cipher mode, the input is read
     * through a CipherInputStream, and the transformed bytes are written to the output file in
     * 1024-byte pieces. Any exception gives false, and the finally block closes both raw streams
     * quietly.
     */
    private boolean encryptDecryptFile(Context context, String userId, long confirmKey, String strInputFile, String strOutputFile, boolean isEncrypted) {
        boolean result = true;
        FileInputStream inFile = null;
        FileOutputStream outFile = null;
        try {
            Logger.log("EncryptDecryptFile strInputFile:" + strInputFile);
            Logger.log("EncryptDecryptFile strOutputFile:" + strOutputFile);
            Logger.log("EncryptDecryptFile encrypt:" + isEncrypted);

            inFile = new FileInputStream(new File(strInputFile));
            File destFile = new File(strOutputFile);
            // The old output file is deleted and recreated, so earlier contents never mix with the
            // new output.
            if (destFile.exists()) destFile.delete();
            destFile.createNewFile();
            outFile = new FileOutputStream(destFile);

            if (isEncrypted)
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            else cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

            CipherInputStream in = new CipherInputStream(inFile, cipher);
            byte[] ibuf = new byte[1024];
            int len;
            long currentCycle = 0;

            // The first pass always broadcasts, because currentCycle starts at 0. A negative
            // confirmKey skips broadcasting entirely.
            while ((len = in.read(ibuf)) != -1) {
                // report progress at most once per second
                if (confirmKey >= 0 && (currentCycle == 0 || Calendar.getInstance().getTimeInMillis() - currentCycle > 1000)) {
                    currentCycle = Calendar.getInstance().getTimeInMillis();
                    MessageHelper.broadcastDownloadRefresh(context, userId, confirmKey);
                }
                outFile.write(ibuf, 0, len);
            }
            outFile.flush();
            // Closing the cipher stream also closes inFile. The quiet closes in finally cover the
            // error path.
            in.close();
            outFile.close();
        } catch (Exception e) {
            Logger.log("EncryptDecryptFile Error:" + e.getMessage());
            result = false;
        } finally {
            IOUtils.closeQuietly(inFile);
            IOUtils.closeQuietly(outFile);
        }
        return result;
    }

    /**
     * Decodes Base64 and writes the raw bytes to savePath, replacing any existing file. A null or
     * empty value or path, or any error, gives false.
     */
    public static boolean saveBase64ToFile(String value, String savePath) {
        try {
            if (AppUtils.isNullOrEmpty(value)) return false;
            if (AppUtils.isNullOrEmpty(savePath)) return false;

            byte[] data = Base64.decode(value, Base64.DEFAULT);
            BufferedOutputStream oos = new BufferedOutputStream(new FileOutputStream(savePath));

            oos.write(data);
            oos.flush();
            oos.close();
            return true;
        } catch (Exception e) {
            Logger.log("SaveBase64ToFile Error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Null or empty input is returned unchanged, while a decode error gives an empty string.
     */
    public static String fromBase64(String value) {
        try {
            if (AppUtils.isNullOrEmpty(value)) return value;

            byte[] data = Base64.decode(value, Base64.DEFAULT);
            return new String(data);
        } catch (Exception e) {
            Logger.log("FromBase64 Error: " + e.getMessage());
        }

        return "";
    }

    /**
     * Reads the whole file into one array sized by its length and returns it as Base64. An empty
     * path, a missing file or any error gives an empty string.
     */
    public static String fileToBase64(String filePath) {
        try {
            if (AppUtils.isNullOrEmpty(filePath)) return "";
            File filObj = new File(filePath);
            if (!filObj.exists()) return "";
            Logger.log("FileToBase64:" + filePath);
            FileInputStream fis = new FileInputStream(filObj);
            byte[] data = new byte[(int) filObj.length()];
            try {
                fis.read(data);
            } finally {
                fis.close();
            }
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            Logger.log("FileToBase64 Error: " + e.getMessage());
        }
        return "";
    }

    /**
     * A null value gives an empty string rather than null.
     */
    public static String toBase64(String value) {
        try {
            if (value == null) return "";
            return Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            Logger.log("ToBase64 Error: " + e.getMessage());
        }
        return "";
    }


    /**
     * Decrypts inputFile from its beginning and returns plaintext bytes from chunkNo*153600 up to
     * the next 153600, as Base64. The result is empty when nothing lies past that point or an
     * error occurs. Every call decrypts all earlier chunks again, so the work grows with chunkNo.
     */
    public String getFileChunk(Context context, File inputFile, int chunkNo) {
        String outStr = "";
        FileInputStream inFile = null;
        try {
            inFile = new FileInputStream(inputFile);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            CipherInputStream cis = new CipherInputStream(inFile, cipher);
            byte[] outputBuffer = new byte[153600]; // The buffer is 150k
            byte[] resultBuffer = new byte[4096];

            int chunkSize = 153600;
            // A negative chunkNo gives a negative skip, so the skip loop does nothing and chunk 0
            // is returned.
            int skipSize = chunkSize * chunkNo;
            int totalByte = 0;
            int extraByte = 0;
            int byteRead = 0;

            Logger.log("Start Skipping data");
            // decrypted data before the requested chunk is read and dropped
            while (totalByte < skipSize) {
                byteRead = cis.read(resultBuffer);
                if (byteRead != -1) {
                    // The read that crosses the boundary leaves extraByte bytes that belong to the
                    // wanted chunk. Example with full 4096-byte reads and chunkNo 1: skipSize is
                    // 153600, 37 reads reach 151552, and the 38th reaches 155648, so extraByte is
                    // 2048.
                    if (totalByte + byteRead > skipSize) {
                        extraByte = (totalByte + byteRead - skipSize);
                        totalByte = skipSize;
                    } else totalByte += byteRead;
                } else break;
            }
            Logger.log("buffer totalByte (Skip):" + totalByte);
            Logger.log("buffer totalByte (extraByte):" + extraByte);
            Logger.log("Start Reading data");
            if (extraByte > 0) {
                Logger.log("Start copying the previous byte (extraByte):" + extraByte);
                // The surplus sits at the tail of the last read, starting at byteRead - extraByte.
                // In the example that is 2048 bytes from offset 2048, and they become the chunk's
                // first bytes.
                System.arraycopy(resultBuffer, byteRead - extraByte, outputBuffer, 0, extraByte);
            }
            totalByte = extraByte;
            byteRead = 0;
            while (totalByte < chunkSize) {
                byteRead = cis.read(resultBuffer);
                if (byteRead != -1) {
                    // The last read is clamped so the chunk never exceeds 153600 bytes. Bytes past
                    // the clamp are dropped, because each call starts again from the file's
                    // beginning.
                    if (totalByte + byteRead > chunkSize) byteRead = chunkSize - totalByte;
                    System.arraycopy(resultBuffer, 0, outputBuffer, totalByte, byteRead);
                    totalByte += byteRead;
                } else break;
            }
            // Reaching end of file early leaves a short final chunk, and zero bytes leaves outStr
            // empty.
            if (totalByte > 0) {
                outStr = Base64.encodeToString(outputBuffer, 0, totalByte, Base64.DEFAULT);
            }
            Logger.log("GetFileChunk outStr Length:" + outStr.length());
            inFile.close();
            cis.close();
        } catch (Exception e) {
            Logger.log("GetFileChunk2 Error:" + e.getMessage());
        } finally {
            IOUtils.closeQuietly(inFile);
        }
        return outStr;
    }

}
