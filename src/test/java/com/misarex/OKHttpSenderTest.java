/*
 * Exercises OKHttpSender's static request methods against a local MockWebServer, checking both the
 * returned body and the request the server recorded. Each test gets a fresh server and points the
 * sender's shared host and default headers at it first, so no test depends on settings left by
 * another. Responses are queued before each call and handed out in queue order, and takeRequest
 * returns recorded requests in arrival order.
 */
package com.misarex;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class OKHttpSenderTest {
    private MockWebServer server;
    private String host;

    @BeforeMethod
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        host = "http://" + server.getHostName() + ":" + server.getPort();
        // OKHttpSender holds host and headers statically, so both are reset for every test; the
        // X-Token header is then expected in the GET and JSON POST tests.
        OKHttpSender.initHost(host);
        OKHttpSender.setHeaders(Collections.singletonMap("X-Token", "t1"));
    }

    /**
     * alwaysRun makes the server shut down even when a configuration method before it failed.
     */
    @AfterMethod(alwaysRun = true)
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void getSendsQueryAndHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("got"));
        // JSONObject(true) keeps insertion order, which is what makes the exact path a=1&b=2&q=...
        // predictable.
        JSONObject params = new JSONObject(true).fluentPut("a", 1).fluentPut("b", 2).fluentPut("q", "x y&z");
        assertEquals(OKHttpSender.sendGetRequest("/items", params), "got");
        RecordedRequest request = server.takeRequest();
        assertEquals(request.getMethod(), "GET");
        // In the query the space becomes + and the ampersand %26, and queryParameter decodes both
        // back to x y&z.
        assertEquals(request.getPath(), "/items?a=1&b=2&q=x+y%26z");
        assertEquals(request.getRequestUrl().queryParameter("q"), "x y&z");
        assertEquals(request.getHeader("X-Token"), "t1");
    }

    @Test
    public void postSendsJsonBodies() throws Exception {
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("posted" + i));
        }
        // The replies come back as posted0, posted1 and posted2 only if the calls go out in order;
        // the JSONObject, the JSONArray and the raw String must each be sent as their JSON text.
        assertEquals(OKHttpSender.sendPostRequestWithJSONBody("/json", new JSONObject().fluentPut("k", "v")), "posted0");
        assertEquals(OKHttpSender.sendPostRequestWithJSONBody("/json", JSONArray.parseArray("[1,2]")), "posted1");
        assertEquals(OKHttpSender.sendPostRequestWithJSONBody("/json", "{\"s\":1}"), "posted2");
        RecordedRequest request = server.takeRequest();
        assertEquals(request.getHeader("Content-Type"), "application/json; charset=utf-8");
        assertEquals(request.getHeader("X-Token"), "t1");
        assertEquals(request.getBody().readUtf8(), "{\"k\":\"v\"}");
        assertEquals(server.takeRequest().getBody().readUtf8(), "[1,2]");
        assertEquals(server.takeRequest().getBody().readUtf8(), "{\"s\":1}");
    }

    @Test
    public void formPostsSyncAndAsync() throws Exception {
        server.enqueue(new MockResponse().setBody("form ok"));
        server.enqueue(new MockResponse().setBody("async ok"));
        JSONObject form = new JSONObject(true).fluentPut("a", 1).fluentPut("b", "x y");
        assertEquals(OKHttpSender.sendSyncPostRequestWithFormBody("/form", form), "form ok");
        RecordedRequest request = server.takeRequest();
        assertEquals(request.getHeader("Content-Type"), "application/x-www-form-urlencoded");
        // The form body encodes the space as %20, unlike the + in the GET query.
        assertEquals(request.getBody().readUtf8(), "a=1&b=x%20y");

        assertEquals(OKHttpSender.sendAsyncPostRequestWithFormBody("/async", form), "async ok");
        // The timeout bounds the wait if the asynchronous request never arrives, instead of
        // blocking the test indefinitely.
        RecordedRequest asyncRequest = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(asyncRequest.getPath(), "/async");
        assertEquals(asyncRequest.getBody().readUtf8(), "a=1&b=x%20y");
    }

    @Test
    public void cookieClientSendsCookiesAndAnswersChallenge() throws Exception {
        // The Cookie header checked below must carry token=x=y intact, so a pair is split only at
        // its first equals sign, and the trailing semicolon must be accepted.
        OKHttpSender.initHost(host, "sid=abc; token=x=y;");
        // The 401 with a Basic challenge makes the client retry: the first request carries no
        // Authorization header, and the retry carries the client's configured Basic credentials.
        server.enqueue(new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Basic realm=\"test\""));
        server.enqueue(new MockResponse().setBody("secret"));
        assertEquals(OKHttpSender.sendGetRequest("/private", new JSONObject()), "secret");
        RecordedRequest first = server.takeRequest();
        String cookie = first.getHeader("Cookie");
        assertTrue(cookie.contains("sid=abc") && cookie.contains("token=x=y"), cookie);
        assertNull(first.getHeader("Authorization"));
        assertEquals(server.takeRequest().getHeader("Authorization"), Credentials.basic("user@mail.example", "<PASSWORD>"));
    }

    @Test
    public void ownReadTimeoutEndsSlowCall() {
        // The three-argument initHost sets the client's own timeouts to 1, which the 3-second
        // header delay outlasts. sendGetRequest then returns an empty string instead of throwing,
        // which is why this method declares no exception.
        OKHttpSender.initHost(host, 1, 1);
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(3, TimeUnit.SECONDS));
        assertEquals(OKHttpSender.sendGetRequest("/slow", new JSONObject()), "");
    }
}
