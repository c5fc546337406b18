/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS7 padding, using the cipher from
 * the provider registered as "BC". Both methods read the same 32-byte key on every call, and
 * setPassword writes into that key. Both return null for null or empty input, and also for any
 * checked cryptographic failure after printing its stack trace.
 */
package nav.sdk;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
   // Placeholder key; supply the real 32-byte AES key.
   private byte[] key = new byte[32];

   /**
    * Copies at most 32 bytes of the password's default-charset encoding into the start of the key
    * and drops any further bytes. Key bytes past a shorter password keep their earlier values, and
    * a null or empty password leaves the key unchanged.
    */
   public final void setPassword(String password) {
      if(password != null && password.length() > 0) {
         for(int i = 0; i < password.getBytes().length && i < this.key.length; ++i) {
            this.key[i] = password.getBytes()[i];
         }
      }

   }

   public final byte[] encrypt(byte[] data) {
      if(data != null && data.length > 0) {
         SecretKeySpec secretKeySpec = new SecretKeySpec(this.key, "AES");

         try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // getOutputSize rounds up to whole 16-byte blocks with room for padding, so 20 input
            // bytes give a 32-byte result. Exactly 16 bytes also give 32, since a full block still
            // gains a padding block.
            byte[] cipherText = new byte[cipher.getOutputSize(data.length)];
            int ctLength = cipher.update(data, 0, data.length, cipherText, 0);
            cipher.doFinal(cipherText, ctLength);
            return cipherText;
         } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
         } catch (InvalidKeyException e) {
            e.printStackTrace();
         } catch (ShortBufferException e) {
            e.printStackTrace();
         } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
         } catch (BadPaddingException e) {
            e.printStackTrace();
         } catch (NoSuchProviderException e) {
            e.printStackTrace();
         } catch (NoSuchPaddingException e) {
            e.printStackTrace();
         }

         return null;
      } else {
         return null;
      }
   }

   public final byte[] decrypt(byte[] eData) {
      if(eData != null && eData.length > 0) {
         SecretKeySpec secretKeySpec = new SecretKeySpec(this.key, "AES");

         try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // The plaintext length is unknown until doFinal strips the padding, so the buffer is
            // sized for the largest case. The length counted by update plus doFinal then trims it:
            // a 32-byte ciphertext of a 20-byte message returns 20 bytes.
            byte[] plainText = new byte[cipher.getOutputSize(eData.length)];
            int ptLength = cipher.update(eData, 0, eData.length, plainText, 0);
            ptLength += cipher.doFinal(plainText, ptLength);
            byte[] ptData = new byte[ptLength];
            System.arraycopy(plainText, 0, ptData, 0, ptLength);
            return ptData;
         } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
         } catch (NoSuchProviderException e) {
            e.printStackTrace();
         } catch (InvalidKeyException e) {
            e.printStackTrace();
         } catch (ShortBufferException e) {
            e.printStackTrace();
         } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
         } catch (BadPaddingException e) {
            e.printStackTrace();
         } catch (NoSuchPaddingException e) {
            e.printStackTrace();
         }

         return null;
      } else {
         return null;
      }
   }
}
