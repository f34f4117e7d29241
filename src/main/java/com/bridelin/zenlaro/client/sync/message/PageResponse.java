package com.bridelin.zenlaro.client.sync.message;

import com.bridelin.serial.Serializer;
import com.bridelin.zenlaro.client.question.reply.Question;
import com.bridelin.util.ByteContainer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * @see Question
 */
public final class PageResponse extends Question {

    /**
     * Initialize a new <code>PageResponse</code>
     */
    public PageResponse() {
    }

    /**
     * Initialize a new <code>PageResponse</code> with specified attributes
     * 
     * @param questionNumber question identifier
     * @param answerCount    number of entries in <code>answerDefSet</code>
     * @param answerDefSet   serialized answer definitions
     * @param data           raw data content
     * @throws IOException if an I/O error occurs
     */
    public PageResponse(final short questionNumber, final int answerCount, final byte[] answerDefSet,
                        final byte[] data) throws IOException {
        this.questionNumber = questionNumber;
        this.answerCount = answerCount;
        // The array is sized from answerCount; a negative count throws NegativeArraySizeException,
        // and zero leaves it empty with nothing read.
        this.answerDefs = new ByteContainer[this.answerCount];

        // answerDefSet must hold at least answerCount length-prefixed entries; any bytes after
        // them are never read.
        final ByteArrayInputStream byteInput = new ByteArrayInputStream(answerDefSet);
        final DataInputStream dataInput = new DataInputStream(byteInput);

        // Each entry is read in stream order, so entry i lands in answerDefs[i].
        for (int i = 0; i < this.answerCount; i++)
            this.answerDefs[i] = new ByteContainer(Serializer.readBytes(dataInput));

        this.data = data;
    }
}
