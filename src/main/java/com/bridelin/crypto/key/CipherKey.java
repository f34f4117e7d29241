package com.bridelin.crypto.key;

public final class CipherKey extends com.bridelin.crypto.cipher.CipherKey {
}
