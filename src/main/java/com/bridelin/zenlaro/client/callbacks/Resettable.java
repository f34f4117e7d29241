/*
 * One-method contract; each implementer defines what reset does to its state.
 */
package com.bridelin.zenlaro.client.callbacks;

public interface Resettable
{
    void reset();
}
