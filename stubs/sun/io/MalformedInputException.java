package sun.io;

import java.io.CharConversionException;

/**
 * Stand-in for the JDK's old sun.io.MalformedInputException (gone since JDK 8): thrown by the
 * stand-in CharToByteConverter.convertAll when the input holds malformed characters.
 */
public class MalformedInputException extends CharConversionException {
	private static final long serialVersionUID = 1L;
}
