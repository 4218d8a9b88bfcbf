/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS7 padding through the
 * BouncyCastle provider, handing out a shared instance through a lazily loaded holder class. Each
 * encrypt or decrypt call first rebuilds the key and cipher fields from the given key bytes via
 * initCipher, then initialises the cipher with the given IV and runs doFinal. Both are
 * synchronized, so one call's init and doFinal don't interleave with another's on the shared
 * fields, and any failure yields null.
 */
package app.util;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Arrays;

public class AesCipher {
    final String algorithm = "AES";
    final String transformation = "AES/CBC/PKCS7Padding";
    private Key key;
    private Cipher cipher;
    boolean initialized = false;

    public AesCipher() {
    }
    public static AesCipher getInstance() {
        return AesCipher.SingletonHolder.INSTANCE;
    }

    public synchronized byte[] encrypt(byte[] src, byte[] k, byte[] ivArray) {

        initCipher(k);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivArray));
            return cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void initCipher(byte[] k) {
        // Zero-pad the key to a multiple of 16 bytes
        byte[] key1 = k;
        if (key1.length %16 != 0) {
            // Rounds the length up to the next multiple of 16 and zero-fills the tail: a 20-byte
            // key becomes 32 bytes, with bytes 20 to 31 set to zero.
            byte[] tmpKey = new byte[(key1.length/16 + (key1.length%16!=0?1:0)) * 16];
            Arrays.fill(tmpKey, (byte)0);
            System.arraycopy(key1, 0, tmpKey, 0, key1.length);
            key1 = tmpKey;
        }
        Security.addProvider(new BouncyCastleProvider());
        key = new SecretKeySpec(key1, "AES");
        try {
            // If this lookup fails, the exception is only printed and the cipher field keeps its
            // earlier value.
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }catch (NoSuchPaddingException e){
            e.printStackTrace();
        }catch (NoSuchProviderException e){
            e.printStackTrace();
        }
    }
    public synchronized byte[] decrypt(byte[] src, byte[] k, byte[] ivArray) {
        initCipher(k);
        byte[] rawData = null;
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivArray));
            rawData = cipher.doFinal(src);

        } catch (Exception e) {
            // on failure null is returned
        }
        return rawData;
    }

    public void placeholder(String src, String k, String iv){
    }

    private static class SingletonHolder {
        private static AesCipher INSTANCE = new AesCipher();
    }

}
