/*
 * Round-trips a nested value through its byte form: a TMAP holding a TABLE with a property, a
 * TLIST, a TYPE_MAP, long bytes and a boolean. TypeUtil reads the value back from an offset, and
 * it is compared byte for byte and then field by field. The second test checks the getters of TMAP
 * and TableHelper, which return 0, null or false for missing keys or other types instead of
 * throwing.
 */
package jennifer.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class TypeBytesTest {

	private static TMAP sample() {
		TABLE table = new TABLE(new String[] { "oid", "name", "rate" });
		table.add(new TYPE[] { new INT(7), new STRING("한글 agent"), new DOUBLE(0.5) });
		// A null string sits beside a non-ASCII string in the other row, so both cases must
		// survive encoding.
		table.add(new TYPE[] { new INT(3), new STRING(null), new DOUBLE(1.5) });
		table.setProperty("total", new LONG(2L));
		TLIST list = new TLIST();
		list.add(new FLOATS(new float[] { 1.5f, 2f }));
		TMAP inner = new TMAP();
		inner.put("names", new STRINGS(new String[] { "a", null }));
		list.add(inner);
		TYPE_MAP texts = new TYPE_MAP();
		texts.put(new INT(42), new LONG_STRING("select 1"));
		TMAP map = new TMAP();
		map.put("table", table);
		map.put("list", list);
		map.put("texts", texts);
		map.put("blob", new LONG_BYTES(new byte[] { 1, -2 }));
		map.put("on", new BOOL(true));
		return map;
	}

	@Test
	public void nestedMapSurvivesItsBytes() {
		byte[] one = sample().toBytes();
		// Three leading bytes make decoding start at offset 3, which checks that next honours the
		// start position.
		byte[] buf = new byte[one.length + 3];
		System.arraycopy(one, 0, buf, 3, one.length);

		TMAP back = (TMAP) TypeUtil.next(buf, 3);
		// Encoding the decoded value again must give identical bytes, which fails if any entry is
		// lost or reordered.
		assertArrayEquals(one, back.toBytes());
		TABLE table = (TABLE) back.get("table");
		assertEquals(2, table.size());
		assertEquals("rate", table.getHead(2));
		assertEquals("한글 agent", ((STRING) table.get(0, 1)).value);
		assertNull(((STRING) table.get(1, 1)).value);
		assertEquals(new LONG(2L), table.getProperty("total"));
		TLIST list = (TLIST) back.get("list");
		assertEquals(2f, ((FLOATS) list.get(0)).get(1), 0f);
		assertArrayEquals(new String[] { "a", null }, ((STRINGS) ((TMAP) list.get(1)).get("names")).value);
		assertEquals("select 1", ((TYPE_MAP) back.get("texts")).stringValue(new INT(42)));
		assertTrue(back.boolValue("on"));

		// Values written one after another read back in turn.
		byte[] two = Arrays.copyOf(one, one.length + 9);
		// The 9 bytes of the LONG exactly fill the padding added to two. Reading yields the map,
		// then the LONG, and then hasNext is false.
		System.arraycopy(new LONG(9L).toBytes(), 0, two, one.length, 9);
		TypeUtil in = new TypeUtil(two);
		assertTrue(in.next() instanceof TMAP);
		assertEquals(new LONG(9L), in.next());
		assertFalse(in.hasNext());
	}

	@Test
	public void gettersOfMissingKeysAndOtherTypes() {
		TMAP map = new TMAP();
		map.put("count", new LONG(5L));
		map.put("name", new STRING("12"));
		assertEquals(0, map.intValue("missing"));
		assertNull(map.stringValue("missing"));
		assertFalse(map.boolValue("missing"));
		assertEquals(5, map.intValue("count"));
		assertEquals("5", map.stringValue("count"));
		// A STRING holding digits still reads as 0 through longValue, so text is not parsed as a
		// number.
		assertEquals(0L, map.longValue("name"));

		TABLE table = (TABLE) sample().get("table");
		TableHelper helper = new TableHelper(table);
		assertEquals(-1, helper.getColumnIndex("missing"));
		assertNull(helper.get(0, "missing"));
		assertEquals(0, helper.intValue(0, "missing"));
		assertEquals(7L, helper.longValue(0, "oid"));
		// The rate 1.5, read as an int, gives 1: the fraction is dropped.
		assertEquals(1, helper.intValue(1, "rate"));

		// Sorting on column 0 orders the rows by oid, moving 3 first. The helper created before
		// the sort reads the new order.
		table.sort(new int[] { 0 });
		assertEquals(3, helper.intValue(0, "oid"));
	}
}
