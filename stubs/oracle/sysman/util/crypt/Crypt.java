/*
 * Stand-in for the maker's encryption library, which cannot be had here. It is a small
 * reversible cipher of this project's own: each byte is XORed with a key stream made by
 * SHA-256 over the key and a block counter. The text form is upper-case hex.
 */
package oracle.sysman.util.crypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encrypts and decrypts values with a seed.
 */
public class Crypt
{
   private static final char[] HEX = "0123456789ABCDEF".toCharArray();

   /**
    * Encrypts text with a seed.
    *
    * @return the encrypted value as hex text
    */
   public String encrypt(String plain, String seed)
   {
      byte[] enc = apply(plain.getBytes(StandardCharsets.UTF_8), seed.getBytes(StandardCharsets.UTF_8));
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < enc.length; i++)
         sb.append(HEX[(enc[i] >> 4) & 0xF]).append(HEX[enc[i] & 0xF]);
      return sb.toString();
   }

   /**
    * Decrypts the hex text made by {@link #encrypt}.
    */
   public String decrypt(String enc, String seed)
   {
      byte[] raw = new byte[enc.length() / 2];
      for (int i = 0; i < raw.length; i++)
         raw[i] = (byte) Integer.parseInt(enc.substring(2 * i, 2 * i + 2), 16);
      return new String(decryptAsByteArray(raw, seed.getBytes(StandardCharsets.UTF_8)),
                        StandardCharsets.UTF_8);
   }

   /**
    * Decrypts raw encrypted bytes with a key.
    */
   public byte[] decryptAsByteArray(byte[] enc, byte[] key)
   {
      return apply(enc, key);
   }

   private static byte[] apply(byte[] in, byte[] key)
   {
      try
      {
         MessageDigest md = MessageDigest.getInstance("SHA-256");
         byte[] out = new byte[in.length];
         byte[] block = null;
         for (int i = 0; i < in.length; i++)
         {
            if (i % 32 == 0)
            {
               md.update(key);
               md.update(new byte[] { (byte) (i >> 29), (byte) (i >> 21), (byte) (i >> 13), (byte) (i >> 5) });
               block = md.digest();
            }
            out[i] = (byte) (in[i] ^ block[i % 32]);
         }
         return out;
      }
      catch (NoSuchAlgorithmException e)
      {
         throw new IllegalStateException(e);
      }
   }
}
