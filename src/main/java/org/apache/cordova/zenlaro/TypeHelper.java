/*
 * Converts between the Hashtable and Vector trees used on the Zenlaro side and the org.json
 * objects used by Cordova. getJSONObject walks a Hashtable, turns Vectors into objects keyed by
 * index, and turns every leaf into a string, with byte arrays going through JsonWriter.encode.
 * getHashtableFromJSON and toZenlaroObject go the other way, rebuilding nested Hashtables with
 * string leaves. A JSONException from a single put is swallowed, so one bad entry does not stop
 * the rest.
 */
package org.apache.cordova.zenlaro;

import com.bridelin.json.JsonWriter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeHelper
{
	public static JSONObject getJSONObject(Hashtable<Object, Object> values)
	{
		JSONObject values_json_object = new JSONObject();

		Enumeration<Object> value_keys = values.keys();
		
		while (value_keys.hasMoreElements())
		{
			// Keys must be Strings; any other key type throws ClassCastException here.
			String value_key = (String)value_keys.nextElement();
			
			Object valueObject = values.get(value_key);

			toJSONObject(values_json_object, value_key, valueObject);
		}

		return values_json_object;
	}

	private static JSONObject getJSONObject(Vector<Object> values)
	{
		JSONObject values_json_object = new JSONObject();

		for(int index = 0; index < values.size(); ++index)
		{
			Object valueObject = values.get(index);

			// Index keys turn a list into an object, e.g. a Vector of "a","b" gives
			// {"0":"a","1":"b"}, so order survives only through the key names.
			toJSONObject(values_json_object, String.valueOf(index), valueObject);
		}

		return values_json_object;
	}
	
	private static void toJSONObject(JSONObject json_object, String value_key, Object valueObject)
	{
		if (valueObject != null && valueObject instanceof Hashtable)
		{
			try
			{
				json_object.put(value_key, getJSONObject((Hashtable<Object, Object>)valueObject));
			}
			catch (JSONException e)
			{
				
			}
		}
		else
			if (valueObject != null && valueObject instanceof Vector)
			{
				try
				{
					json_object.put(value_key, getJSONObject((Vector<Object>)valueObject));
				}
				catch (JSONException e)
				{
					
				}
			}
			else
			{
				try
				{
					// Numbers and booleans also go through toString, so 3 arrives in JavaScript as
					// "3".
					if (valueObject instanceof byte[])
						json_object.put(value_key, JsonWriter.encode((byte[])valueObject));
					else
						json_object.put(value_key, valueObject.toString());
				}
				catch (JSONException e)
				{
					
				}
			}
	}

	public static Hashtable<Object, Object> getHashtableFromJSON(JSONObject args) 
	{
		Hashtable<Object, Object> result = new Hashtable<Object, Object>();

		Iterator<String> keySet = args.keys();
		
		while(keySet.hasNext())
		{
			String key = keySet.next();
			Object next = null;
			
			try
			{
				next = args.get(key);
			}
			catch(JSONException ex)
			{
				
			}
			
			// Explicit JSON nulls are dropped rather than stored, since a Hashtable cannot hold
			// null values.
			if (next != null && next == JSONObject.NULL)
				continue;
					
			if(next != null && next instanceof JSONObject)
				result.put(key, getHashtableFromJSON((JSONObject) next));
			else
				if(next != null)
					result.put(key, next.toString());
		}
		
		return result;
	}

	public static Object toZenlaroObject(Object object)
	{
		Object retval = object;
		
		if (retval != null)
		{
			// JSON null maps to Java null and nested objects map to Hashtables; other values, such
			// as strings or JSONArrays, are returned unchanged.
			if (retval == JSONObject.NULL)
				retval = null;
			else
				if(object instanceof JSONObject)
					retval = getHashtableFromJSON((JSONObject)object);
		}
		
		return retval;
	}
}
