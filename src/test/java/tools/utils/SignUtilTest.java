/*
 * Fixes SignUtil's outputs: signGen hashes its arguments in sorted order, signGenForMOpenApi signs
 * sorted key=value pairs with an appended key, and nonce and timestamp keep fixed shapes.
 */
package tools.utils;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.testng.annotations.Test;

public class SignUtilTest {

	@Test
	public void signGenSortsValuesBeforeHashing() throws Exception {
		// Sorting "21b", "1611030012" and "1" as strings gives "1", "1611030012", "21b", whose
		// concatenation is hashed, so both call orders must match.
		String expected = DigestUtils.sha1Hex("1161103001221b");
		assertEquals(SignUtil.signGen("21b", "1611030012", "1"), expected);
		assertEquals(SignUtil.signGen("1", "21b", "1611030012"), expected);
	}

	@Test
	public void signGenForMOpenApiSignsSortedPairs() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("user_id", "1234");
		params.put("app", "demo");
		params.put("sign", "old");
		params.put("empty", "");
		// The sign entry and the empty value are dropped, the remaining pairs are sorted by key
		// and joined with "&", then KEY is appended.
		assertEquals(SignUtil.signGenForMOpenApi("KEY", "MD5", params), DigestUtils.md5Hex("app=demo&user_id=1234KEY"));
		assertEquals(SignUtil.signGenForMOpenApi("KEY", "SHA", params), DigestUtils.sha1Hex("app=demo&user_id=1234KEY"));
		// An algorithm other than MD5 or SHA yields an empty string.
		assertEquals(SignUtil.signGenForMOpenApi("KEY", "SHA-256", params), "");
	}

	@Test
	public void nonceAndTimestamp() {
		// A nonce is six digits with a nonzero first digit.
		assertTrue(SignUtil.getNonce().matches("[1-9]\\d{5}"));
		long seconds = System.currentTimeMillis() / 1000;
		// The timestamp is in seconds, and one second of slack covers a tick between the two
		// reads.
		assertTrue(Math.abs(Long.parseLong(SignUtil.getTimestamp()) - seconds) <= 1);
	}
}
