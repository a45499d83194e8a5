/*
 * Each test marshalls a graph with ViewDataSerializer, unmarshalls the bytes and checks the copy
 * field by field: nested search conditions, a map keyed by value objects, a subclass inside a
 * base-type array and a generic wrapper. The last test shows that a class outside those the
 * serializer reads fails the round trip with IllegalArgumentException.
 */
package com.draredor.data.viewdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draredor.data.db.TypeConverter;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.lang.profile.PiData;
import jennifer.lang.profile.PiSql;

import org.junit.Test;

/**
 * The graphs the services send to and receive from the data server come back whole.
 */
public class ViewDataSerializerTest {

	@Test
	public void sentEventCountSearchComesBack() {
		// as DBSearchServiceImpl.getSessionKeyForEventCount sends it
		EventListSearchCondition list = new EventListSearchCondition(TypeConverter.toList(new short[] { 1001, 1003 }), true,
				TypeConverter.toList(new byte[] { 20, 30 }), false, true, false);
		// Domain 7 maps to the oid set {11, 12}; the time range runs from 1000 to 2000.
		TimeRangeAndOidFilter filter = new TimeRangeAndOidFilter(new TimeRangeViewData(1000L, 2000L), (byte) 1,
				Collections.singletonMap((short) 7, TypeConverter.toSet(new int[] { 11, 12 })));
		@SuppressWarnings("unchecked")
		TimeRangeAndOidSupportingSearchRequest<EventCountSearchCondition> back = (TimeRangeAndOidSupportingSearchRequest<EventCountSearchCondition>) ViewDataSerializer
				.unmarshall(ViewDataSerializer.marshall(new TimeRangeAndOidSupportingSearchRequest<EventCountSearchCondition>(
						new EventCountSearchCondition(list, 5L, true), filter)));

		assertEquals(Arrays.asList((short) 1001, (short) 1003), back.filter.listCondition.errorTypes);
		assertEquals(Arrays.asList((byte) 20, (byte) 30), back.filter.listCondition.levels);
		assertTrue(back.filter.listCondition.sendExternalNotificationFlag && back.filter.checkCountZero);
		assertEquals(5L, back.filter.intervalInMinute);
		assertEquals(2000L, back.timeRangeAndOidFilter.timeRange.endTime);
		// Set equality ignores order, so {12, 11} matches the {11, 12} that was sent.
		assertEquals(TypeConverter.toSet(new int[] { 12, 11 }), back.timeRangeAndOidFilter.domainOidPairs.get((short) 7));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void receivedCountsAndProfileComeBack() {
		// as EventServiceImpl.getAliveEventCountByLevel receives it: looked up by a new key
		AliveEventCountByLevelViewData count = new AliveEventCountByLevelViewData();
		count.warningCount = 3;
		Map<OTypeOidPairViewData, AliveEventCountByLevelViewData> sent = new HashMap<OTypeOidPairViewData, AliveEventCountByLevelViewData>();
		sent.put(new OTypeOidPairViewData((byte) 1, 42), count);
		// The map is read back through a newly built key, so the lookup works only if an
		// unmarshalled OTypeOidPairViewData equals and hashes like a fresh one with the same
		// fields.
		Map<OTypeOidPairViewData, AliveEventCountByLevelViewData> back = (Map<OTypeOidPairViewData, AliveEventCountByLevelViewData>) ViewDataSerializer
				.unmarshall(ViewDataSerializer.marshall(sent));
		assertEquals(3, back.get(new OTypeOidPairViewData((byte) 1, 42)).warningCount);

		// as XViewServiceImpl.getProfile receives it: the kinds keep their type codes
		PiSql sql = new PiSql();
		sql.idx = 1;
		sql.pidx = 0;
		sql.key = 77;
		// The array is declared as PiData but holds a PiSql, so the copy must keep the subclass
		// and not only the base fields.
		PiData[] profile = (PiData[]) ViewDataSerializer.unmarshall(ViewDataSerializer.marshall(new PiData[] { sql }));
		assertEquals(48, profile[0].type);
		assertEquals(77, ((PiSql) profile[0]).key);
		assertEquals(0, profile[0].pidx);

		PartialResponseBySession<List<String>> part = (PartialResponseBySession<List<String>>) ViewDataSerializer
				.unmarshall(ViewDataSerializer.marshall(new PartialResponseBySession<List<String>>(true, 0.5, Arrays.asList("a"))));
		assertTrue(part.hasNext);
		// A delta of 0 asks for exactly 0.5.
		assertEquals(0.5, part.progress, 0);
		assertEquals("a", part.partialData.get(0));
	}

	@Test(expected = IllegalArgumentException.class)
	public void readsNoOtherClasses() {
		// java.io.File is not one of the classes the serializer reads, so the round trip must
		// throw.
		ViewDataSerializer.unmarshall(ViewDataSerializer.marshall(new File("x")));
	}
}
