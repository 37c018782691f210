package com.talvevo.vcorganizer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandomSpi;

/**
 * Supplies a SHA1PRNG whose output depends only on the seed it is given, so the same password
 * always derives the same AES key in AesCrypto, on every device and run.
 */
public final class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", "1.0", "SHA1PRNG seeded only by the caller");
        putService(new Service(this, "SecureRandom", "SHA1PRNG", Sha1Prng.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new Sha1Prng();
            }
        });
    }

    /**
     * The state is the SHA-1 of all seed bytes given; each output block is the SHA-1 of the state
     * and a block counter.
     */
    public static final class Sha1Prng extends SecureRandomSpi {
        private byte[] state = new byte[0];
        private long counter;
        private byte[] block = new byte[0];
        private int blockPos;

        private static MessageDigest sha1() {
            try {
                return MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected synchronized void engineSetSeed(byte[] seed) {
            MessageDigest md = sha1();
            md.update(state);
            md.update(seed);
            state = md.digest();
            counter = 0;
            block = new byte[0];
            blockPos = 0;
        }

        @Override
        protected synchronized void engineNextBytes(byte[] bytes) {
            for (int i = 0; i < bytes.length; i++) {
                if (blockPos >= block.length) {
                    MessageDigest md = sha1();
                    md.update(state);
                    for (int s = 56; s >= 0; s -= 8) {
                        md.update((byte) (counter >>> s));
                    }
                    counter++;
                    block = md.digest();
                    blockPos = 0;
                }
                bytes[i] = block[blockPos++];
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            byte[] seed = new byte[numBytes];
            new java.security.SecureRandom().nextBytes(seed);
            return seed;
        }
    }
}
