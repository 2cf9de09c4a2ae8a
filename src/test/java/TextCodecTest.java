/*
 * Checks that splitOnBar and splitOnCaret cut a string at '|' or '^' and keep only the non-empty
 * pieces, and that UrlEncoder.encode form-encodes text as UTF-8 bytes.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/** The splitters that read saved players and server replies, and the encoder of request values. */
class TextCodecTest {
	@Test
	void splitOnBarDropsEmptyTokens() {
		assertArrayEquals(new String[] { "Ann Lee", "ann@example.com" }, DressupDolls2.splitOnBar("Ann Lee|ann@example.com"));
		// Leading, trailing and doubled bars give no empty strings, so "|a||b|" yields just two
		// tokens.
		assertArrayEquals(new String[] { "a", "b" }, DressupDolls2.splitOnBar("|a||b|"));
		assertArrayEquals(new String[] { "-1", "0" }, DressupDolls2.splitOnBar("-1|0"));
		assertArrayEquals(new String[0], DressupDolls2.splitOnBar(""));
		assertArrayEquals(new String[0], DressupDolls2.splitOnBar("|"));
	}

	@Test
	void splitOnCaretReadsARecordsFields() {
		// The bar inside "0|1" survives, so a record's last field can hold a bar-joined list for
		// splitOnBar.
		assertArrayEquals(new String[] { "7", "Ann Lee", "10", "0|1" }, DressupDolls2.splitOnCaret("7^Ann Lee^10^0|1"));
		assertArrayEquals(new String[] { "a", "b" }, DressupDolls2.splitOnCaret("^a^^b^"));
		assertArrayEquals(new String[0], DressupDolls2.splitOnCaret(""));
	}

	@Test
	void urlEncoderFormEncodesValues() {
		assertEquals("Ann+Lee", UrlEncoder.encode("Ann Lee"));
		assertEquals("ann%40example.com", UrlEncoder.encode("ann@example.com"));
		assertEquals("-1%7C0%7C12", UrlEncoder.encode("-1|0|12"));
		// The é becomes two escaped bytes, C3 and A9, which are its UTF-8 form.
		assertEquals("Ren%C3%A9e", UrlEncoder.encode("Renée"));
		assertEquals("%F0%9F%98%80", UrlEncoder.encode("\uD83D\uDE00"), "a surrogate pair is one character");
		String plain = "a-b_c.d*9";
		// assertSame checks identity: letters, digits and "-_.*" pass through unchanged, and
		// encode must then return its argument itself.
		assertSame(plain, UrlEncoder.encode(plain), "nothing to encode gives the string itself");
	}
}
