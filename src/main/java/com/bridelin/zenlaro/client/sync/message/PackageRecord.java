package com.bridelin.zenlaro.client.sync.message;

import com.bridelin.serial.Serializer;
import com.bridelin.zenlaro.client.question.reply.Reply;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class PackageRecord extends Reply {

    /**
     * Initialize a new <code>PackageRecord</code> with specified attributes
     * 
     * @param count   number of entries serialized in <code>entries</code>
     * @param entries serialized data items
     * @throws IOException if an I/O error occurs
     */
    public PackageRecord(short sequenceNumber, short totalCount, int count, byte[][] pages, byte[] entries,
                         Long changes, byte[] data) throws IOException {
        // sequenceNumber and totalCount are stored as questionNumber and questionCount.
        this.questionNumber = sequenceNumber;
        this.questionCount = totalCount;
        this.count = count;
        // this.pages must already exist and be at least pages.length long; System.arraycopy throws
        // on a null array or an out-of-range copy.
        System.arraycopy(pages , 0, this.pages, 0, pages.length);

        // Sized from count, not from the length of entries.
        this.itemData = new byte[this.count][];

        final ByteArrayInputStream byteInput = new ByteArrayInputStream(entries);
        final DataInputStream dataInput = new DataInputStream(byteInput);

        // Reads exactly count length-prefixed entries from entries; any trailing bytes are
        // ignored.
        for (int i = 0; i < this.count; i++)
            this.itemData[i] = Serializer.readBytes(dataInput);

        this.invalidation = changes;
        this.rawData = data;
    }
}
