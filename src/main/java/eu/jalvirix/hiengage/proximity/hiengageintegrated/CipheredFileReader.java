/*
 * Decrypts files with RSA, using a public key from KeysManager, and returns the plaintext as a
 * String, or null on failure. The two overloads differ in where the key and the ciphertext come
 * from. One takes a directory path and reads path/FILE_NAME, and the other takes a Context and
 * opens FILE_NAME from the app's private files. Both read the file in BLOCK_SIZE chunks and
 * decrypt each chunk with its own doFinal call.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class CipheredFileReader{
    /**
     * This is the number of bytes read per chunk, and each chunk is passed whole to one doFinal
     * call as a single RSA ciphertext block.
     */
    private static final int BLOCK_SIZE=512;
    static String deChipherFile(String path,String FILE_NAME){
        try {
            // loading the public key
            PublicKey pubKey = KeysManager.LoadPublicKey(path, "RSA");
            //create the cypher
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // A null key skips all reading and falls through to return null.
            if (pubKey != null) {
                cipher.init(Cipher.DECRYPT_MODE, pubKey);

                //read the ciphered file
                String ciphertextFile=path+"/"+FILE_NAME;
                //Read the cipher text from a file
                FileInputStream fis = new FileInputStream(ciphertextFile);
                try {
                // The buffer is sized to the file's available byte count, which is enough because
                // the plaintext of an RSA block is shorter than the block.
                ByteBuffer bb=ByteBuffer.allocate(fis.available());
                byte content[] = new byte[BLOCK_SIZE];
                int tot=0,i;

                while ((i = fis.read(content)) != -1) {
                    byte clearblock[]=cipher.doFinal(content);
                    //Convert from byte[] to ByteBuffer
                    bb.put(clearblock);
                    // tot counts ciphertext bytes read, not plaintext bytes, and sets how many
                    // bytes are copied out below.
                    tot+=i;
                }
                //convert from ByteBuffer to byte[] and then to String
                byte finalbuf[]=new byte[tot];
                for(int k=0;k<tot;k++)
                finalbuf[k]=bb.get(k);
                // The bytes are decoded with the platform default charset.
                String clearFile=new String(finalbuf);
                System.out.println(clearFile);
                return clearFile;
                } finally {
                    fis.close();
                }

            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        // This is reached on a null key or after any caught exception.
        return null;
    }

    /**
     * It decrypts the same way as the path overload, but the key and the file come from the
     * Context, and caught exceptions are dropped without logging.
     */
    static String deChipherFile(Context context, String FILE_NAME){
        try {
            // loading the public key
            PublicKey pubKey = KeysManager.LoadPublicKey(context, "RSA");
            //create the cypher
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            if (pubKey != null) {
                cipher.init(Cipher.DECRYPT_MODE, pubKey);

                //read the ciphered file
                //Read the cipher text from a file
                FileInputStream fis = context.openFileInput(FILE_NAME);
                try {

                ByteBuffer bb=ByteBuffer.allocate(fis.available());
                byte content[] = new byte[BLOCK_SIZE];
                int tot=0,i;
                while ((i = fis.read(content)) != -1) {
                    byte clearblock[]=cipher.doFinal(content);
                    //Convert from byte[] to ByteBuffer
                    bb.put(clearblock);
                    tot+=i;
                }

                //convert from ByteBuffer to byte[] and then to String
                byte finalbuf[]=new byte[tot];
                for(int k=0;k<tot;k++)
                    finalbuf[k]=bb.get(k);
                String clearFile=new String(finalbuf);
                return clearFile;
                } finally {
                    fis.close();
                }
            }
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | IOException
                | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
        }

        return null;
    }



}
