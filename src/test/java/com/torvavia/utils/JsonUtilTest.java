/*
 * Checks JsonUtil.parseJsonFinal, which is expected to turn a reply into nested HashMaps and Lists
 * with every scalar kept as its text. Integers, decimals and booleans come back as their written
 * form, keys with a JSON null are left out, and text that is not JSON gives an empty map rather
 * than an exception.
 */
package com.torvavia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** The reply parsing that every screen reads its data through. */
public class JsonUtilTest {

	@Test
	@SuppressWarnings("unchecked")
	public void parseJsonFinalKeepsScalarsAsStringsAndNestsObjectsAndLists() {
		HashMap<String, Object> reply = JsonUtil.parseJsonFinal("{\"status\":0,\"data\":{\"order\":"
				+ "[{\"order_id\":7,\"price\":12.5,\"name\":\"王\"}],\"content\":[\"a\",\"b\"],"
				+ "\"account\":{\"praise\":3,\"paid\":false,\"order_no\":20260350420001}},\"ok\":true,"
				+ "\"server_ms\":1765601345000,\"none\":null}");
		assertEquals("0", reply.get("status"));
		assertEquals("true", reply.get("ok"));
		// The value is too large for an int, yet it must come back with exactly the digits sent.
		assertEquals("1765601345000", reply.get("server_ms"));
		assertFalse(reply.containsKey("none"));
		HashMap<String, Object> data = (HashMap<String, Object>) reply.get("data");
		HashMap<String, Object> row = ((List<HashMap<String, Object>>) data.get("order")).get(0);
		assertEquals("7", row.get("order_id"));
		assertEquals("12.5", row.get("price"));
		assertEquals("王", row.get("name"));
		// An array of strings becomes a plain list of strings, whereas an array of objects becomes
		// a list of maps.
		assertEquals(List.of("a", "b"), data.get("content"));
		HashMap<String, Object> account = (HashMap<String, Object>) data.get("account");
		assertEquals("3", account.get("praise"));
		assertEquals("false", account.get("paid"));
		// Fourteen digits must survive unchanged, with no rounding and no exponent form.
		assertEquals("20260350420001", account.get("order_no"));
	}

	@Test
	public void parseJsonFinalGivesAnEmptyMapForTextThatIsNotJson() {
		assertTrue(JsonUtil.parseJsonFinal("<html>502</html>").isEmpty());
	}
}
