/*
 * Holds one result built by DecodeManager.decode: the raw bytes, a Latin-1 text view of them, the
 * symbology name, the decode time truncated to a whole number, the corner bounds, and seven native
 * id and flag values unpacked when present.
 */
package com.honeywell.barcode;

/**
 * Collects the decoded result and provides it to the developer. 
 */
public final class DecodeResult 
{
	public byte[] data = null;
	public String text = "";
	private String symbology = "";
	private Integer length = 0;
	private Long decodeTimeMs = 0L;
	public BarcodeBounds bounds = null;
	
	public long symbolId = 0;
	private long checkStatus = 0;
	
	public int flagsA = 0;
	private int flagsB = 0;
	private char flagC = 0;
	public char flagD = 0;
	public char flagE = 0;

	public DecodeResult(byte[] data, int length, String symbology, double decodeTimeMs, BarcodeBounds bounds, long[] symIds)
	{
		this.data = data;
		// The text is built from the whole data array before length is assigned, so it does not
		// depend on length.
		this.text = toText();
		this.length = length;
		this.symbology = symbology;
		// The cast truncates, for example 12.9 becomes 12.
		this.decodeTimeMs = (long)decodeTimeMs;
		this.bounds = bounds;
		// Only a seven-element array is unpacked; any other length leaves the id and all flags at
		// 0.
		if(symIds.length == 7)
		{
			this.symbolId = symIds[0];
			this.checkStatus = symIds[1];
			this.flagsA = (int)symIds[2];
			this.flagsB = (int)symIds[3];
			this.flagC = (char)symIds[4];
			this.flagD = (char)symIds[5];
			this.flagE = (char)symIds[6];
		}
	}
	
	private String toText()
	{
		String ret = "";

		try
		{

			// ISO-8859-1 maps each byte to exactly one char, so text.length() equals data.length;
			// null data throws, and text stays "".
			ret = new String(this.data, "ISO-8859-1");

		}
		catch (Exception e)
		{
			// do nothing
		}

		return(ret);
	}

}
