package sun.io;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Stand-in for the JDK's old sun.io.CharToByteConverter (gone since JDK 8), with the members the
 * project calls (ReqOperator): getConverter(encoding) and convertAll(chars), done with
 * java.nio.charset. As the old class, malformed input throws MalformedInputException and
 * characters the encoding lacks become its replacement byte.
 */
public class CharToByteConverter {
	private final Charset charset;

	private CharToByteConverter(Charset charset) {
		this.charset = charset;
	}

	public static CharToByteConverter getConverter(String encoding) throws UnsupportedEncodingException {
		try {
			return new CharToByteConverter(Charset.forName(encoding));
		} catch (IllegalArgumentException e) {
			throw new UnsupportedEncodingException(encoding);
		}
	}

	public byte[] convertAll(char[] input) throws MalformedInputException {
		CharsetEncoder enc = charset.newEncoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		try {
			ByteBuffer bb = enc.encode(CharBuffer.wrap(input));
			byte[] b = new byte[bb.remaining()];
			bb.get(b);
			return b;
		} catch (CharacterCodingException e) {
			throw new MalformedInputException();
		}
	}
}
