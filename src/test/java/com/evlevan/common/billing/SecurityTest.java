/*
 * Checks Security.verifyPurchase with a freshly generated 2048-bit RSA key pair. The public half
 * is passed as unwrapped Base64 of its encoded form. The signature is SHA1withRSA over the UTF-8
 * bytes of a small purchase JSON, Base64-encoded the same way.
 */
package com.evlevan.common.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** A purchase passes only with a signature made by the key's private half over the exact data. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void rejectsABadSignature() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"productId\":\"com.evlevan.livepad.reverb\",\"purchaseState\":0}";

        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(publicKey, data, signature));
        // Changing the product name in the data breaks the match with the unchanged signature.
        assertFalse(Security.verifyPurchase(publicKey, data.replace("reverb", "flanger"), signature));
        // A 256-byte signature, the size a 2048-bit key yields, that the private key never made
        // must fail as well.
        assertFalse(Security.verifyPurchase(publicKey, data, Base64.encodeToString(new byte[256], Base64.NO_WRAP)));
    }
}
