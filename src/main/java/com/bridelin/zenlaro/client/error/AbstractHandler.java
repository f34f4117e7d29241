/*
 * Abstract class that declares no members, so it adds nothing to Object.
 */
package com.bridelin.zenlaro.client.error;

public abstract class AbstractHandler
{

}
