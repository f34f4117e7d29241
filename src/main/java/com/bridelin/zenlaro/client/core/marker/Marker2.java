/*
 * Empty interface with no members; implementing it adds no behavior.
 */
package com.bridelin.zenlaro.client.core.marker;

public interface Marker2 {
}
