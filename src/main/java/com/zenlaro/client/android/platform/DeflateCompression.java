/*
 * Serves as a Cipher whose encrypt and decrypt compress and decompress with zlib deflate. Both
 * work on whole byte arrays in memory. Any failure is wrapped in a RuntimeException, so callers
 * get no checked exceptions.
 */
package com.zenlaro.client.android.platform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import com.bridelin.zenlaro.client.context.crypto.Cipher;

public final class DeflateCompression implements Cipher {
	public final int getCompressionId() {
		return 3;
	}

	/**
	 * A block size of 0 tells callers not to pad the input.
	 */
	@Override
	public final int blockSize() {
		// Deflate output needs no block alignment.
		return 0;
	}

	@Override
	public final byte[] encrypt(byte[] bytes) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DeflaterOutputStream def = new DeflaterOutputStream(out);
			def.write(bytes);
			// close() finishes the deflater and writes the remaining data and trailer. Reading out
			// before closing would give a truncated stream.
			def.close();
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException("Error in CompressionSPIDeflate", e);
		}
	}

	@Override
	public final byte[] decrypt(byte[] bytes) {
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			InflaterInputStream inf = new InflaterInputStream(in);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int length;
			// The loop inflates in 8 KB chunks until read returns -1. Corrupt input fails here and
			// is wrapped.
			while ((length = inf.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, length);
			}
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException("Error in CompressionSPIDeflate", e);
		}
	}
}
