/*
 * Joins NumericReader and NamedRecord without adding methods.
 */
package com.bridelin.zenlaro.client.data.view;

public interface NumericRecord extends NumericReader, NamedRecord
{
}
