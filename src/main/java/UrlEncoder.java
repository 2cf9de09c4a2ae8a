/*
 * Encodes a string for a URL query value. Letters, digits, space and - _ . * pass through, with
 * space turned into +. Every other character is written through an OutputStreamWriter in the
 * device charset and emitted as %XX per byte in uppercase hex. The charset comes from the
 * microedition.encoding property in the static block, falling back to UTF-8.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class UrlEncoder
	{
	    /** URL encoder for query string values */
	
	    private static boolean safeChars[];
	    /**
	     * Empty only until the static block below runs, which sets it to the device encoding or
	     * UTF-8.
	     */
	    private static String charset = "";
	
	    private UrlEncoder()
	    {
	    }
	
	    public static String encode(String string)
	    {
	        return encodeWith(string, charset);
	    	
	    }
	
	    /**
	     * Returns the input itself when nothing needed changing, for example "abc"; any space or
	     * escaped character makes it return the built buffer instead.
	     */
	    private static String encodeWith(String string, String charset)
	    {
	        boolean encoded = false;
	        boolean lastNormal = false;
	
	        StringBuffer result = new StringBuffer(string.length());
	        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream(10);
	
	        OutputStreamWriter outputStreamWriter = null;
	
	        try
	        {
	            outputStreamWriter = new OutputStreamWriter(arrayOutputStream,
	                    charset);
	        }
	        catch (UnsupportedEncodingException uee)
	        {
	            try
	            {
	                // this should NEVER happen!
	                outputStreamWriter = new OutputStreamWriter(
	                        arrayOutputStream, UrlEncoder.charset);
	            }
	            catch (UnsupportedEncodingException uee2)
	            {
	                // this can only happen if the default charset is unknown
	                // (lets fail silently)
	            }
	        }
	
	        for (int i = 0; i < string.length(); i++)
	        {
	            char c = string.charAt(i);
	
	            // normal character
	            if (c < 256 && safeChars[c])
	            {
	                // Space is the only safe character that is rewritten, so "a b" becomes "a+b"
	                // and counts as encoded.
	                if (c == ' ')
	                {
	                    c = '+';
	                    encoded = true;
	                }
	                result.append(c);
	                lastNormal = true;
	
	            }
	            else
	            {
	                // write and flush
	                try
	                {
	
	                    // After a run of safe characters, a fresh writer is made over the same
	                    // byte buffer before the next unsafe character is encoded.
	                    if (lastNormal)
	                    {
	                        outputStreamWriter = new OutputStreamWriter(
	                                arrayOutputStream, charset);
	
	                        lastNormal = false;
	                    }
	
	                    if (outputStreamWriter != null)
	                    {
	                        outputStreamWriter.write(c);
	                    }
	
	                    // A high surrogate followed by a low one is written as a pair so the
	                    // charset encodes the whole code point, and i++ skips the low half.
	                    if (c >= 0xD800 && c <= 0xDBFF
	                            && i + 1 < string.length())
	                    {
	                        int d = string.charAt(i + 1);
	
	                        if (d >= 0xDC00 && d <= 0xDFFF)
	                        {
	                            // write and skip
	                            outputStreamWriter.write(d);
	                            i++;
	                        }
	                    }
	
	                    outputStreamWriter.flush();
	                }
	                catch (IOException ioe)
	                {
	                    // If writing fails, the bytes are discarded and this character is left out
	                    // of the result.
	                    arrayOutputStream.reset();
	                    continue;
	                }
	
	                byte[] bytes = arrayOutputStream.toByteArray();
	
	                for (int j = 0; j < bytes.length; j++)
	                {
	                    result.append('%');
	                    // The high nibble: byte 0xC3 is -61, shifting by 4 gives -4, and masking
	                    // with 0xF gives 12, the digit c.
	                    char ch = toHexDigit(bytes[j] >> 4 & 0xF, 16);
	
	                    // toHexDigit gives lowercase letters and subtracting 32 makes them
	                    // uppercase, so '&' becomes %26 and byte 0xC3 becomes %C3.
	                    result
	                            .append((isLetter(ch) ? (char) (ch - 32)
	                                    : ch));
	
	                    ch = toHexDigit(bytes[j] & 0xF, 16);
	                    result
	                            .append((isLetter(ch) ? (char) (ch - 32)
	                                    : ch));
	                }
	
	                arrayOutputStream.reset();
	                encoded = true;
	            }
	        }
	        return encoded ? result.toString() : string;
	    }
	
	    private static boolean isLetter(char c)
	    {
	        return (c >= 97 && c <= 122 || c >= 65 && c <= 90);
	    }
	
	    /**
	     * Maps 0-9 to '0'-'9' and 10 upward to lowercase letters from 'a'; a digit outside 0 to
	     * radix-1 yields the NUL character.
	     */
	    private static char toHexDigit(int digit, int radix)
	    {
	        if (digit >= radix || digit < 0)
	        {
	            return '\0';
	        }
	        else if (digit < 10)
	        {
	            return (char) (digit + 48);
	        }
	        else
	        {
	            return (char) (digit + 97 - 10);
	        }
	
	
	    }
	
	    static
	    {
	
	        safeChars = new boolean[256];
	
	        for (int i = 97; i <= 122; i++)
	        {
	            safeChars[i] = true;
	        }
	        for (int i = 65; i <= 90; i++)
	        {
	            safeChars[i] = true;
	        }
	        for (int i = 48; i <= 57; i++)
	        {
	            safeChars[i] = true;
	        }
	        safeChars[32] = true;
	        safeChars[45] = true;
	        safeChars[95] = true;
	        safeChars[46] = true;
	        safeChars[42] = true;
	
	        // A missing or blank property falls back to UTF-8.
	        if ((charset = System.getProperty("microedition.encoding")) == null
	                || charset.trim().length() == 0)
	        {
	            charset = "UTF-8";
	        }
	    }
	
	}
