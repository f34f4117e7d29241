// Stand-in for the scanner SDK's result listener type, as kept by a scan view.
package com.honeywell.c;

public interface d {
}
