package com.bridelin.util;

/**
 * All fields are final, so an instance never changes once built.
 */
public final class ImageLimits
{
	public final int width;
	public final int height;
	public final int fileSize;
	public final byte quality;
	
	public ImageLimits(int width, int height, int fileSize) { this(width, height, fileSize, (byte)0); }
	// The quality argument is ignored; quality is always -128.
	private ImageLimits(int width, int height, int fileSize, byte quality)
	{
		this.width = width;
		this.height = height;
		this.fileSize = fileSize;
		this.quality = -128;
	}
	
	public final int getWidth() { return width; }
	public final int getHeight() { return height; }
	/**
	 * The product is an int, so it wraps past Integer.MAX_VALUE, as with 50000 by 50000.
	 */
	public final int getArea() { return width*height; }
	// The pixel limit as an int and the file size limit as a long.
	public final int getIntValue() { return getArea(); }
	public final long getLongValue() { return fileSize; }
	
	// A limit of -1 in otherLimits means that dimension is not checked.
	public final boolean exceeds(ImageLimits otherLimits)
	{
		// A value equal to its limit does not exceed it, and quality is never compared.
		return
		(
		    (otherLimits.width!=-1 && this.width>otherLimits.width)
		    || (otherLimits.height!=-1 && this.height>otherLimits.height)
		    || (otherLimits.fileSize!=-1 && this.fileSize>otherLimits.fileSize)
        );
	}
	
	@Override
	public final String toString()
	{
		return "Width: "+this.width+", height: "+this.height+", filesize: "+this.fileSize+", quality: "+this.quality;
	}
}
