package com.bridelin.zenlaro.client.stub;

// Placeholder class without members.
public final class DefaultEmpty {
}
