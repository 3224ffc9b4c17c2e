package com.rentato.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.rentato.config.LibraryConfig;
import com.rentato.util.bean.TaskResultData;
import com.rentato.util.bean.TaskSequenceData;
import com.rentato.util.bean.WebApiResultData;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebApiTest {
	private static final byte[] FILE = {1, 2, 3, (byte) 0xff};
	private final Map<String, String> bodies = new HashMap<>();
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		bodies.put("/object", "{\"count\": \"2\", \"total\": 7, \"rate\": 1.5, \"skip\": {\"a\": \"b\"},"
				+ " \"items\": [{\"id\": 1, \"name\": \"a\"}, {\"id\": 2, \"name\": \"b\"}]}");
		bodies.put("/array", "[{\"name\": \"first\"}, {\"name\": \"second\"}]");
		bodies.put("/xml", "<?xml version=\"1.0\"?><rss><channel lang=\"ko\"><title>News</title>"
				+ "<item><title>A</title></item><item><title>B</title></item></channel></rss>");
		bodies.put("/badjson", "not json");
		bodies.put("/badxml", "<a><b></a>");

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = bodies.containsKey(path) ? bodies.get(path).getBytes(StandardCharsets.UTF_8) : null;
			if (path.equals("/file")) {
				body = FILE;
			} else if (path.equals("/echo")) {
				body = ("{\"method\": \"" + exchange.getRequestMethod() + "\", \"query\": \"" + exchange.getRequestURI().getRawQuery()
						+ "\", \"body\": \"" + requestBody + "\"}").getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/slow")) {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					return;
				}
				body = "{}".getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Runs the sequences in one task, as the screens do; [0] the completed result, [1] the failed one. */
	private static TaskResultData[] run(TaskSequenceData... sequences) throws InterruptedException {
		TaskResultData[] outcome = new TaskResultData[2];
		WebApi webApi = new WebApi();
		webApi.setWebApiListener(new WebApi.WebApiListener() {
			@Override
			public void onCompleteWebApi(TaskResultData result) {
				outcome[0] = result;
			}

			@Override
			public void onErrorWebApi(TaskResultData result) {
				outcome[1] = result;
			}
		});
		for (TaskSequenceData sequence : sequences) {
			webApi.addTaskSequenceData(sequence);
		}
		webApi.startTask();
		MainLooper.runUntil(() -> outcome[0] != null || outcome[1] != null);
		return outcome;
	}

	private String errorOf(String url, int resultType) throws InterruptedException {
		TaskResultData[] outcome = run(new TaskSequenceData(url, new ArrayList<>(), new WebApiResultData(0, resultType)));
		assertNull(outcome[0]);
		return outcome[1].statusMessage;
	}

	@Test
	public void jsonObjectAndFirstObjectOfArrayFillTheirResultData() throws Exception {
		WebApiResultData object = new WebApiResultData();
		WebApiResultData array = new WebApiResultData();
		TaskResultData result = run(new TaskSequenceData("object", base + "/object", null, object),
				new TaskSequenceData("array", base + "/array", null, array))[0];

		assertEquals("array", result.sequenceName);
		assertEquals("2", object.getString("count"));
		assertEquals(7, object.getInt("total"));
		assertEquals(1.5, object.getDouble("rate"), 0);
		assertNull("nested objects are skipped", object.arrResultData.get("skip"));
		assertEquals("2", object.getArrayList("items").get(1).get("id"));
		assertEquals("first", array.getString("name"));
	}

	@Test
	public void xmlKeysFollowTheTreeAndItemsComeUnderArrTagName() throws Exception {
		WebApiResultData xml = new WebApiResultData(0, WebApiResultData.RESULT_TYPE_XML);
		xml.rootTagName = "rss";
		xml.arrTagName = "item";
		assertNotNull(run(new TaskSequenceData(base + "/xml", null, xml))[0]);

		assertEquals("attribute values join the key", "News", xml.arrResultData.get("channelko.title"));
		assertEquals(2, xml.getArrayList("item").size());
		assertEquals("B", xml.getArrayList("item").get(1).get("title"));
	}

	@Test
	public void fileResultHoldsTheBytes() throws Exception {
		WebApiResultData file = new WebApiResultData(0, WebApiResultData.RESULT_TYPE_FILE);
		assertNotNull(run(new TaskSequenceData(base + "/file", new ArrayList<>(), file))[0]);
		assertArrayEquals(FILE, file.arrByteData);
	}

	@Test
	public void paramsGoAsQueryUnderGetAndAsBodyUnderPost() throws Exception {
		ArrayList<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("a", "1"));
		params.add(new BasicNameValuePair("b", "x y"));

		WebApiResultData get = new WebApiResultData();
		run(new TaskSequenceData(base + "/echo", params, get));
		assertEquals("GET", get.getString("method"));
		assertEquals("a=1&b=x+y", get.getString("query"));

		LibraryConfig.CONNECTION_METHOD = "POST";
		try {
			WebApiResultData post = new WebApiResultData();
			run(new TaskSequenceData(base + "/echo", params, post));
			assertEquals("POST", post.getString("method"));
			assertEquals("null", post.getString("query"));
			assertEquals("a=1&b=x+y", post.getString("body"));
		} finally {
			LibraryConfig.CONNECTION_METHOD = "GET";
		}
	}

	@Test
	public void failuresReachOnErrorWebApi() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		assertEquals(TaskResultData.ERR_API_NOT_FOUND, errorOf("http://127.0.0.1:" + closedPort + "/object", 0));
		assertEquals(TaskResultData.ERR_API_NOT_FOUND, errorOf(base + "/missing", 0));
		assertEquals(TaskResultData.ERR_API_NOT_FOUND, errorOf(base + "/missing", WebApiResultData.RESULT_TYPE_FILE));
		assertEquals(TaskResultData.ERR_PARSE_JSON, errorOf(base + "/badjson", 0));
		assertEquals(TaskResultData.ERR_PARSE_XML, errorOf(base + "/badxml", WebApiResultData.RESULT_TYPE_XML));
		assertEquals("an empty sequence list", TaskResultData.RESULT_RESULT_OBJECT_NULL, run()[1].statusMessage);

		int readTimeout = LibraryConfig.CONNECTION_READ_TIMEOUT;
		LibraryConfig.CONNECTION_READ_TIMEOUT = 300;
		try {
			assertEquals(TaskResultData.ERR_API_NOT_RESPONSE, errorOf(base + "/slow", 0));
		} finally {
			LibraryConfig.CONNECTION_READ_TIMEOUT = readTimeout;
		}
	}
}
