/*
 * Checks, in order, whether the device can do fingerprint login, and if every check passes it
 * creates an AES key in the Android keystore, opens an encrypting cipher with that key and hands
 * the cipher, wrapped in a CryptoObject, to FingerprintHandler.startAuth. createKey must run
 * before initCipher because it assigns the keyStore field that initCipher loads, and both use the
 * same key alias. Any exception thrown during onCreate, including the RuntimeExceptions raised by
 * the two helpers, is printed and reported through AppUtil.showMessage on the root layout.
 */
package com.renrinix.passwordsecure.interaction;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import shared.app.lib.ui.FingerprintHandler;
import app.backup.AppUtil;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class LoginFingerPrintActivity extends AppCompatActivity {

    /**
     * Set by initCipher and read by onCreate to build the CryptoObject, so it is only usable after
     * initCipher returns true.
     */
    private Cipher cipher;
    /**
     * Assigned in createKey; initCipher loads and reads it, so createKey has to be called first.
     */
    private KeyStore keyStore;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print);
        try
        {
            // Getting the keyguard manager and fingerprint manager from the android class
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

            // The checks below stop at the first one that fails, so only one error string is
            // shown; for example, hardware present and permission granted but no enrolled
            // fingerprints shows error_bio3.
            final TextView errorText = findViewById(R.id.errorText);

            // Handling different scenarios
            if (!fingerprintManager.isHardwareDetected())
                errorText.setText(getString(R.string.error_bio1));
            else if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
                errorText.setText(getString(R.string.error_bio2));
            else if (!fingerprintManager.hasEnrolledFingerprints())
                errorText.setText(getString(R.string.error_bio3));
            else if (!keyguardManager.isKeyguardSecure())
                errorText.setText(getString(R.string.error_bio4));
            else
            {
                // A key is generated under the alias each time this screen is created, before
                // initCipher reads it back by the same alias.
                createKey();
                // A false result means the key was permanently invalidated; authentication is then
                // not started and nothing further happens on this screen.
                if (initCipher())
                {
                    FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    FingerprintHandler helper = new FingerprintHandler(this);
                    helper.startAuth(fingerprintManager, cryptoObject);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AppUtil.showMessage(findViewById(R.id.rootLayout), getString(R.string.text_biometric_error));
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher()
    {
        try {
            // The transformation is AES, CBC and PKCS7 padding, matching the block mode and
            // padding the key was generated with in createKey; if they differ, the keystore
            // rejects the key at init.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }
        try {
            // The keystore is loaded with a null parameter before any key lookup, because it reads
            // no stream.
            keyStore.load(null);
            // Keystore-held keys are fetched with a null password.
            SecretKey key = (SecretKey) keyStore.getKey("Jordan.PasswordSecure", null);
            // Encrypt mode lets the keystore choose the IV; because the key requires user
            // authentication, the cipher becomes usable only once authentication succeeds.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            // Raised when the key has been invalidated, for example by enrolling new fingerprints
            // or removing the secure lock; the caller treats false as "do not start
            // authentication".
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void createKey()
    {
        try
        {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        KeyGenerator keyGenerator;
        try {
            // The generator is bound to the AndroidKeyStore provider, so the generated key is
            // stored in the keystore under the alias and not returned as raw material.
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
        } catch (NoSuchAlgorithmException |
                NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }

        try
        {
            keyStore.load(null);
            // The key allows encrypt and decrypt, uses CBC with PKCS7 padding and requires user
            // authentication for every use; these settings must agree with the transformation in
            // initCipher.
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder("Jordan.PasswordSecure",
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        }
        catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }
    }

}
