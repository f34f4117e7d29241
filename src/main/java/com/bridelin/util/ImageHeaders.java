package com.bridelin.util;

import com.bridelin.serial.Serializer;

import java.io.ByteArrayInputStream;

/**
 * Inspection and helper methods for image format headers.
 *
 * Currently checks for PNG, JPG, GIF and PCX headers.
 * Current limitations: no PSD, no TIF
 *
 */
public final class ImageHeaders {

    /** PCX has five possible versions. 0, 2, 3, 4, 5. */
    private static final byte[] pcxVersions = { 0, 2, 3, 4, 5 };
    /** PCX has four possible bit depths. 1, 2, 4, 8. */
    private static final byte[] pcxBitDepths = { 1, 2, 4, 8 };

    /**
     * Returns a byte representing the image type, based on the attached extension.
     * 0 is PNG, 1 is GIF, 2 is JPG, 3 is PCX. -1 is any / unknown.
     */
    public static final byte typeFromExtension(final String fileExt) {
        // Only the bare extension matches, case ignored; "jpeg", ".png" and blank input all give
        // -1.
        byte type = -1;
        if (!StringUtils2.isBlank(fileExt)) {
            if (fileExt.equalsIgnoreCase("png")) { 
                type = 0; 
            }
            else if (fileExt.equalsIgnoreCase("gif")) {
                type = 1; 
            }
            else if (fileExt.equalsIgnoreCase("jpg")) {
                type = 2; 
            }
            else if (fileExt.equalsIgnoreCase("pcx")) {
                type = 3;
            }
        }
        return type;
    }

    /**
     * Returns a byte representing the image type, based on the data header.
     * 0 is PNG, 1 is GIF, 2 is JPG. -1 is any / unknown, PCX included.
     */
    public static byte typeFromHeader(final byte[] dataHeader) {
        byte type = -1;
        // Headers shorter than 20 bytes give -1 even when the first bytes match, and any exception
        // while reading also leaves -1.
        if ((dataHeader != null) && (dataHeader.length >= 20)) {
            try {
                // The switch keys on the first two bytes read as one signed short, so the PNG and
                // JPG cases are negative values.
                int shrt = (int) Serializer.bytesToShort(dataHeader);
                switch (shrt) {
                    case 18249: // GIF
                        type = 1;
                        break;
                    case -30384: // PNG
                        type = 0;
                        break;
                    case -40: // JPG
                        type = 2;
                        break;
                    // PCX is not recognised from the first two bytes.
                }
            } catch (Exception e) {}
        }
        return type;
    }

    /**
     * Reads the image size from the header for a supported image type.
     * Valid image types are PNG, GIF, JPG and PCX. Any other image data type,
     * or a header with invalid dimensions, will return null.
     */
    public static ImageLimits readImageSize(final byte[] dataHeader) {
        ImageLimits limits = null;
        // Every format needs at least 20 bytes, and PCX more than 128; shorter input gives null.
        if ((dataHeader != null) && (dataHeader.length >= 20)) {
            try {
                switch (Serializer.bytesToShort(dataHeader)) {
                    // GIF keeps width and height as little-endian 16-bit values at offsets 6 and
                    // 8; bytes 0x40, 0x01 give 320.
                    case 18249:
                        // This will be a GIF image.
                        int w = ((((int) dataHeader[6]) & 0xFF) | ((((int) dataHeader[7]) & 0xFF) << 8));
                        int h = ((((int) dataHeader[8]) & 0xFF) | ((((int) dataHeader[9]) & 0xFF) << 8));
                        limits = (h > 0 && w > 0) ? new ImageLimits(w, h, dataHeader.length) : null;
                        break;
                    case -30384: 
                        // The first two bytes alone do not settle PNG, so the full eight-byte
                        // signature must match before width (offset 16) and height (offset 20) are
                        // read.
                        if ((dataHeader[0] == -119) && (dataHeader[1] == 0x50) && (dataHeader[2] == 0x4e) &&
                            (dataHeader[3] == 0x47) && (dataHeader[4] == 0xd) && (dataHeader[5] == 0xa) &&
                            (dataHeader[6] == 0x1a) && (dataHeader[7] == 0xa)) 
                        {
                            w = Serializer.bytesToIntAt(dataHeader, 16);
                            h = Serializer.bytesToIntAt(dataHeader, 20);
                            limits = (h > 0 && w > 0) ? new ImageLimits(w, h, dataHeader.length) : null; 
                       } else {
                            limits = null; 
                       } 
                       break;
                    case -40:
                        limits = readJpegSize(dataHeader);
                        break;
                    default:
                        // Check for a PCX header: manufacturer byte, version, encoding and bit depth.
                        boolean validVersion = false;
                        boolean validBitDepth = false;
                        // PCX is only tried when no other signature matched. Bytes 0, 2 and 64
                        // must hold the fixed values, then byte 1 must be a listed version and
                        // byte 3 a listed bit depth.
                        if ((dataHeader.length > 128) && (dataHeader[0] == 10) && (dataHeader[64] == 0) && (dataHeader[2] == 1)) {
                            for (int i = 0; i < pcxVersions.length; i++) {
                                if (dataHeader[1] == pcxVersions[i]) {
                                    validVersion = true;
                                    break;
                                }
                            }
                            for (int j = 0; j < pcxBitDepths.length; j++) {
                                if (dataHeader[3] == pcxBitDepths[j]) {
                                    validBitDepth = true;
                                    break;
                                }
                            }
                        }
                        boolean isPcx = (validVersion && validBitDepth); // PCX
                        if (isPcx) { // PCX stores inclusive bounds.
                            // The size is the high bound minus the low bound plus one.
                            short pcxLowX = (short) (((dataHeader[5] & 0xFF) << 8) | (dataHeader[4] & 0xFF));
                            short pcxLowY = (short) (((dataHeader[7] & 0xFF) << 8) | (dataHeader[6] & 0xFF));
                            short pcxHighX = (short) (((dataHeader[9] & 0xFF) << 8) | (dataHeader[8] & 0xFF));
                            short pcxHighY = (short) (((dataHeader[11] & 0xFF) << 8) | (dataHeader[10] & 0xFF));
                            // Bounds are little-endian shorts; low 0 and high 639 give a width of
                            // 640. The result is cast back to short.
                            short pcxWidth = (short) (pcxHighX - pcxLowX + 1f);
                            short pcxHeight = (short) (pcxHighY - pcxLowY + 1f);
                            limits = new ImageLimits(pcxWidth, pcxHeight, dataHeader.length);
                        } else {
                            // This is not a valid PCX file, or it's been garbled in the header.
                            limits = null;
                        }
                } // End header switch.
            } catch (Exception e) {}
        }
        return limits;
    } // readImageSize
    
  /**
   * Helper method for reading back information on a JPG image.
   */
   private static ImageLimits readJpegSize(final byte[] jpgData) throws Exception {
       ImageLimits limits = null;
       int width = -1;
       int height = -1;
       int marker = 0;
       int segmentId = 0;
       int length = 0;
       ByteArrayInputStream jpegStream = new ByteArrayInputStream(jpgData);
       try {
           jpegStream.skip(2L); // Skip the start-of-image marker
           marker=jpegStream.read(); // Each segment starts with 0xFF
           // read() returns -1 at the end of the data, which ends the loop with null when no frame
           // segment was found.
           while (marker == 0xFF) {
           segmentId = jpegStream.read(); // read segment id
           // The segment length counts its own two bytes, hence the skip of length minus 2 below.
           length = (jpegStream.read() << 8) | jpegStream.read(); // read segment length
           if ((segmentId == 0xC0) || (segmentId == 0xC2)) { // start of frame marker
               // The one skipped byte is the sample precision; height comes before width.
               jpegStream.skip(1);
               height = (jpegStream.read() << 8) | jpegStream.read();
               width = (jpegStream.read() << 8) | jpegStream.read();
               if ((width > 0) && (height > 0)) {
                   limits = new ImageLimits(width, height, jpgData.length);
                   break;
               } else {
                   // A zero dimension throws into the catch below, so the method returns null
                   // rather than a partial size.
                   throw new Exception();
               }
           } else {
               jpegStream.skip(length - 2);
           }
           marker = jpegStream.read();
        }
        jpegStream.close();
       } catch (Exception exc) {
          jpegStream.close();
       }
    return limits;
  } // JPEG Size

} // ImageHeaders
