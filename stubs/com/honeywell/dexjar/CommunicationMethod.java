// Stand-in for the DEX library's link types.
package com.honeywell.dexjar;

public enum CommunicationMethod {
    BTLE, RS232
}
