// Stand-in for the byte-to-char converter that older JDKs shipped and current ones no longer
// have. It decodes with java.nio.charset and keeps the bytes of an unfinished character for the
// next call.
package sun.io;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class ByteToCharConverter {

    private final CharsetDecoder decoder;
    private final ByteBuffer pending = ByteBuffer.allocate(16);

    private ByteToCharConverter(Charset charset) {
        decoder = charset.newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);
    }

    public static ByteToCharConverter getDefault() {
        return new ByteToCharConverter(Charset.defaultCharset());
    }

    public static ByteToCharConverter getConverter(String encoding) throws UnsupportedEncodingException {
        try {
            return new ByteToCharConverter(Charset.forName(encoding));
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(encoding);
        }
    }

    public int getMaxCharsPerByte() {
        return (int)Math.ceil(decoder.maxCharsPerByte());
    }

    /**
     * Decodes in[inStart..inEnd) into out[outStart..outEnd) and returns the number of chars
     * written.
     */
    public int convert(byte[] in, int inStart, int inEnd, char[] out, int outStart, int outEnd) {
        pending.put(in, inStart, inEnd - inStart);
        pending.flip();
        CharBuffer chars = CharBuffer.wrap(out, outStart, outEnd - outStart);
        decoder.decode(pending, chars, false);
        pending.compact();
        return chars.position() - outStart;
    }

    public String toString() {
        return "ByteToCharConverter(" + decoder.charset().name() + ")";
    }
}
