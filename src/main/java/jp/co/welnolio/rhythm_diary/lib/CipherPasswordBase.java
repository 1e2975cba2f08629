/*
 * Encrypts and decrypts whole files with a password using PBEWithMD5AndDES. The key is derived
 * from the password together with the salt and iteration count held in fields. cryptFile reads the
 * entire file into memory, encrypts it with one doFinal, optionally writes the ciphertext and
 * returns it. decryptFile reads a ciphertext file and passes the bytes to decryptData, which
 * writes the plaintext. Encryption and decryption must use the same salt and count, so changing
 * either field makes earlier output unreadable.
 */
package jp.co.welnolio.rhythm_diary.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class CipherPasswordBase {

    SecretKeyFactory keyFac;
    SecretKey pbeKey;
    PBEKeySpec pbeKeySpec;
    PBEParameterSpec pbeParamSpec;
    Cipher pbeCipher;
    byte[] salt = {
            0, 0, 0, 0,
            0, 0, 0, 0 };
    /**
     * The iteration count for key derivation. It must match between encryption and decryption.
     */
    int count = 8192;


    public static void main(String[] args) throws Exception {
        CipherPasswordBase cp = new CipherPasswordBase();
        cp.decryptFile(null, null, null);
    }

    public byte[] cryptFile(String fileName, String fileCryptName, String password) throws Exception
    {
        // The cipher objects are kept in instance fields, so one instance must not encrypt on two
        // threads at the same time.
        pbeParamSpec = new PBEParameterSpec(salt, count);
        pbeKeySpec = new PBEKeySpec(password.toCharArray());
        keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
        pbeKey = keyFac.generateSecret(pbeKeySpec);
        pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
        pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);

        // A missing file reports a length of 0 here, but opening it below throws
        // FileNotFoundException. The int cast limits files to under 2 GiB.
        long size = new File(fileName).length();

        byte[] html = new byte[(int) size];

        FileInputStream fis = new FileInputStream(fileName);
        fis.read(html, 0, (int) size);
        fis.close();

        // DES works on 8-byte blocks and the standard PBE padding always adds 1 to 8 bytes. For
        // example, 13 bytes become 16 and 16 bytes become 24.
        byte[] cipherText = pbeCipher.doFinal(html);
        // With a null output name, the ciphertext is only returned and nothing is written.
        if (fileCryptName != null)
        {
            FileOutputStream fos = new FileOutputStream(fileCryptName);
            fos.write(cipherText);
            fos.close();
        }
        return cipherText;
    }


    public void decryptFile(String fileCryptName, String outputFile, String password) throws Exception
    {

        long size = new File(fileCryptName).length();

        byte[] cipherBytes = new byte[(int) size];
        FileInputStream fis = new FileInputStream(fileCryptName);
        fis.read(cipherBytes, 0, (int) size);
        fis.close();
        decryptData(cipherBytes, outputFile, password);
    }

    public void decryptData(byte[] cipherBytes, String outputFile, String password) throws Exception
    {
        // These locals leave the fields set by cryptFile untouched, so decryption does not depend
        // on an earlier encryption call.
        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, count);
        PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray());
        SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
        SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
        Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
        pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, pbeParamSpec);

        // A wrong password usually makes doFinal throw a padding exception. Because the output
        // file is opened only after this line, nothing is created in that case.
        byte[] cipherText = pbeCipher.doFinal(cipherBytes);
        FileOutputStream fos = new FileOutputStream(outputFile);
        fos.write(cipherText);
        fos.close();

    }
}
