/*
 * Declares an interface with no members, so implementing it only adds a type.
 */
package com.zenlaro.client.android.activities.listeners;

public interface Marker2 {
}
