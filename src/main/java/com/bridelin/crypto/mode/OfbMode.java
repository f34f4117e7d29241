/*
 * Output-feedback mode: the cipher, set up once with the IV, repeatedly encrypts a state seeded
 * from a double hash of the key, and the output is the input XORed with those blocks. The state is
 * reseeded on every call, so apply with the same key both encrypts and decrypts. state, nextState
 * and hasher are shared between calls, so an instance serves one caller at a time.
 */
package com.bridelin.crypto.mode;

import com.bridelin.crypto.cipher.BlockCipherEngine;
import com.bridelin.crypto.digest.SizedHash;

public final class OfbMode extends CipherMode {
		
		private byte[] state;
		private byte[] nextState;
		
		private final BlockCipherEngine cipher;
		private final SizedHash hasher;
		private final int blockSize;
		
		public OfbMode(BlockCipherEngine cipher, byte[] iv) {
			super(iv);
			this.cipher = cipher;
			this.cipher.init(iv);
			this.blockSize = cipher.getBlockSize();
			hasher = new SizedHash(blockSize);
			state = new byte[blockSize];
			nextState = new byte[blockSize];
		}
		
		private byte[] hash(byte[] b) {
			hasher.update(b);
			return hasher.digest();
		}
		
		@Override
		public final boolean isPassThrough() {
			return false;
		}
		
		@Override
		public final byte[] apply(byte[] input, byte[] key) throws IllegalArgumentException {
			if (input == null)
				return null;
			final byte[] output = new byte[input.length];
			// The key is hashed twice with the block-sized hasher to make the starting state,
			// which must be exactly one block long.
			final byte[] iv = hash(hash(key));

			if (iv.length != blockSize)
				throw new IllegalArgumentException();

			final int length = input.length;
			if (length != output.length)
				throw new IllegalArgumentException();
			System.arraycopy(iv, 0, state, 0, blockSize);
			int i = 0;
			// With blockSize 16 and 20 input bytes the loop runs twice, and the second pass uses
			// only 4 bytes of its keystream block.
			for(int block = 0; block < length; block += blockSize) {
					// the encrypted state is the keystream block and the next state
					cipher.processBlock(state, nextState);
					for(int j = 0; j < blockSize && i < length; i++,j++)
						output[i] = (byte)(nextState[j] ^ input[i]);
					// The swap reuses both buffers, so the block just produced becomes the input
					// of the next encryption.
					byte temp[] = state;
					state = nextState;
					nextState = temp;
				}
			return output;
		}
	}
