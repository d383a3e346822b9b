package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Loads the public key (X.509 encoded, file KEY_FILE) the configuration and license files are
 * ciphered with. No key ships with the app, so loading fails with an IOException.
 */
class KeysManager {
    static final String KEY_FILE = "public.key";

    /**
     * @param path the directory holding the key file
     */
    static PublicKey LoadPublicKey(String path, String algorithm)
            throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
        InputStream in = new FileInputStream(path + "/" + KEY_FILE);
        return toKey(in, algorithm);
    }

    /**
     * Reads the key from the assets, named after the app like the other configuration files.
     */
    static PublicKey LoadPublicKey(Context context, String algorithm)
            throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
        InputStream in = context.getAssets().open(ConstantsDecoder.APP_NAME + KEY_FILE);
        return toKey(in, algorithm);
    }

    private static PublicKey toKey(InputStream in, String algorithm)
            throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(bytes.toByteArray()));
    }
}
