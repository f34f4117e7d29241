package com.bridelin.crypto.cipher;

import com.bridelin.crypto.engine.BlockEngine;

// the push message cipher
public final class BlockCipher extends BlockEngine {
}
