package com.alleno.ncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.http.HttpException;

import org.junit.After;
import org.junit.Test;

/** The upload as the file storage sees it, from a local server that records the request. */
public class FSClientTest {
	HttpServer server;
	Headers headers;
	byte[] body;
	String path;

	private int serve(final boolean withETag) throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			headers = exchange.getRequestHeaders();
			path = exchange.getRequestURI().getPath();
			InputStream in = exchange.getRequestBody();
			body = in.readAllBytes();
			if (withETag) {
				exchange.getResponseHeaders().add("ETag", "\"tag-1\"");
			}
			exchange.sendResponseHeaders(201, -1);
			exchange.close();
		});
		server.start();
		return server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void uploadSendsTheBodyWithSignedHeadersAndReturnsTheETag() throws Exception {
		int port = serve(true);
		FSClient client = new FSClient("localhost", port, "access", "secret");
		FSMetaData meta = new FSMetaData();
		meta.setMetaData("owner", "user-2");
		byte[] data = "image bytes".getBytes(StandardCharsets.UTF_8);
		FSUploadFileResult result = client.uploadFile(new FSResourceID("rental/photo_1"),
				new FSUploadSourceInfo(new ByteArrayInputStream(data), "image/png", data.length, meta));

		assertEquals("\"tag-1\"", result.getETag());
		assertEquals("/rental/photo_1", path);
		assertEquals("image bytes", new String(body, StandardCharsets.UTF_8));
		assertEquals("image/png", headers.getFirst("Content-Type"));
		assertEquals("localhost:" + port, headers.getFirst("Host"));
		assertEquals("NCloudFileStorage Java API/0.8", headers.getFirst("User-Agent"));
		assertEquals("user-2", headers.getFirst("x-ncloud-meta-owner"));
		FSHttpUtil.getTime(headers.getFirst("Date"));
		String authorization = headers.getFirst("Authorization");
		assertTrue(authorization.startsWith("OAuth "));
		assertTrue(authorization.contains("oauth_consumer_key=\"access\""));
		assertTrue(authorization.contains("oauth_signature="));
	}

	@Test
	public void aReplyWithoutETagThrowsAndThePutFails() throws Exception {
		int port = serve(false);
		File file = File.createTempFile("photo", ".png");
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		FSClient client = new FSClient("localhost", port, "access", "secret");
		try {
			client.uploadFile(new FSResourceID("rental/photo_2"), new FSUploadSourceInfo(file, null));
			fail("no ETag, no result");
		} catch (HttpException expected) {
		}

		SharedNCloudFileManger manager = new SharedNCloudFileManger();
		manager.client = client;
		assertFalse(manager.putImageFile(null, file, "rental", "photo_3"));
		assertEquals("/rental/photo_3", path);
		assertEquals("image/jpeg", headers.getFirst("Content-Type"));
		assertEquals(3, body.length);
	}
}
