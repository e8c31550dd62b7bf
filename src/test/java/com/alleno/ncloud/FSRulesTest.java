package com.alleno.ncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FSRulesTest {

	private static void refused(String resourceId) {
		try {
			new FSResourceID(resourceId);
			fail(resourceId);
		} catch (FSClientException expected) {
		}
	}

	private static void refusedMeta(String key, String value) {
		try {
			new FSMetaData().setMetaData(key, value);
			fail(key + "=" + value);
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void resourceIdsCheckTheirContainerAndPath() throws Exception {
		refused("ab/photo");
		refused("1box/photo");
		refused("bo$x/photo");
		refused("box/a?b");
		refused("box/dir/a*b");
		FSResourceID id = new FSResourceID(" a.b_c-9/dir/photo.png ");
		assertEquals("a.b_c-9", id.getContainerName());
		assertEquals("dir/photo.png", id.getPath());

		FSResourceID folder = new FSResourceID("box/dir/");
		assertEquals("dir", folder.getPath());
		assertEquals("box/dir", folder.toString());
		assertEquals("box", new FSResourceID("box").toString());
		assertEquals("box/dir/photo", new FSResourceID(folder, "photo").toString());
		try {
			new FSResourceID(folder, "a/b");
			fail();
		} catch (FSClientException expected) {
		}
	}

	@Test
	public void metaDataChecksItsItemsAndWritesSortedXml() {
		refusedMeta("a b", "1");
		refusedMeta("key", "<tag>");
		refusedMeta("key", "0123456789012345678901234567890");
		FSMetaData meta = new FSMetaData();
		meta.setMetaData("owner", "user-2");
		meta.setMetaData("album", "trip/2014_a");
		meta.setMetaData("owner", "user-3");
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<metaData>\n"
				+ "<item key=\"album\" value=\"trip/2014_a\" />\n"
				+ "<item key=\"owner\" value=\"user-3\" />\n</metaData>\n", meta.toXMLString());
	}

	@Test
	public void queriesPutTheTypeFirstAndEncodeThePairs() throws Exception {
		assertEquals("", new FSUriQuery().getQueryString());
		assertEquals("list", new FSUriQuery(FSUriQuery.TYPE_LIST).getQueryString());
		FSUriQuery query = new FSUriQuery(FSUriQuery.TYPE_LIST);
		query.putPart(FSUriQuery.QUERY_LIST_SIZE, "10");
		assertEquals("list&list-size=10", query.getQueryString());

		FSUriQuery encoded = new FSUriQuery();
		encoded.putPart(FSUriQuery.QUERY_LIST_MARKER, "a b/ç");
		assertEquals("list-marker=a+b%2F%C3%A7", encoded.getQueryString());
		encoded.deletePart(FSUriQuery.QUERY_LIST_MARKER);
		assertEquals("", encoded.getQueryString());
	}

	@Test
	public void httpDatesParseAndBadOnesAreRefused() throws Exception {
		assertEquals(784111777000L, FSHttpUtil.getTime("Sun, 06 Nov 1994 08:49:37 GMT"));
		assertEquals(FSHttpUtil.getTime(FSHttpUtil.getDateGen().getCurrentDate()) / 1000, System.currentTimeMillis() / 1000, 2);
		try {
			FSHttpUtil.getTime("yesterday");
			fail();
		} catch (FSClientException expected) {
		}
	}
}
