/*
 * Wraps one static OkHttp client for GET, JSON POST and form POST calls against a base URL. One of
 * the initHost overloads must run first: it stores the base URL that every request puts in front
 * of its sub-URI, and it builds the client, so a request sent before that throws a
 * NullPointerException on the client. setHeaders stores one header set that every later request
 * copies. Each send method builds a Request, runs it and returns the response body as text, or an
 * empty string when the call throws IOException; the async form variant waits on a latch so it can
 * still return a String. Because host, client and headers are static, each call to initHost or
 * setHeaders replaces them for all callers.
 */
package com.misarex;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>OKHttp简单封装工具类</p>
 *
 */
public class OKHttpSender {
    private static final Logger LOGGER = LoggerFactory.getLogger(OKHttpSender.class);
    /**
     * Null until an initHost overload runs, and replaced whole by each later call, so settings
     * from an earlier overload, such as the cookie jar, do not carry over.
     */
    private static OkHttpClient okHttpClient = null;
    private static String host = "";
    /**
     * Null until setHeaders runs. GET applies it only when it holds at least one header; the POST
     * methods apply it whenever it is non-null.
     */
    private static Headers headers;

    /**
     * Content type of both JSON POST variants; an empty body is still sent with this type.
     */
    public static final MediaType JSON_2 = MediaType.parse("application/json; charset=utf-8");

    private static final String REQUEST_URL_LOG_STYLE = "请求URL：{}";
    private static final String RESPONSE_LOG_STYLE = "******** {} ********";
    private static final String RESPONSE_LOG_TITLE = "HTTP Response";

    private OKHttpSender() {
    }

    public static void initHost(String requestHost) {
        host = requestHost;

        if (host.startsWith("https")) {
            LOGGER.info("是Https请求");
            okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
        } else {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * Like the one-argument overload but with caller-chosen connect and read timeouts in seconds
     * and no scheme check; the write timeout keeps OkHttp's default.
     */
    public static void initHost(String requestHost, long connectTimeoutInSecond, long readTimeoutInSecond) {
        host = requestHost;
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutInSecond, TimeUnit.SECONDS)
                .readTimeout(readTimeoutInSecond, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Builds a client that answers authentication challenges with fixed Basic credentials and
     * sends the cookies parsed from originCookies with every request.
     */
    public static void initHost(String requestHost, String originCookies) {
        host = requestHost;
        okHttpClient = new OkHttpClient.Builder()
                .authenticator(new Authenticator() {
                    // OkHttp calls this on a 401 response; the returned request repeats the
                    // original one with an Authorization header added. It never returns null, so
                    // repeated 401s keep being retried until OkHttp's own follow-up limit stops
                    // them.
                    public Request authenticate(Route route, Response response) throws IOException {
                        // OKHttp实现Http Basic方式的身份验证
                        String credential = Credentials.basic("user@mail.example", "<PASSWORD>");
                        return response.request().newBuilder()
                                .header("Authorization", credential)
                                .build();
                    }
                })
                .cookieJar(new CookieJar() {
                    // Only logs the cookie names; nothing is stored, so cookies set by the server
                    // are not sent back on later requests.
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        LOGGER.info("cookies url: " + url.toString());
                        for (Cookie cookie : cookies) {
                            LOGGER.info("cookies: " + cookie.name());
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        LOGGER.info("url.host={}", url.host());
                        LOGGER.info("url={}", url.url().toString());
                        // originCookies is parsed again on every request, so a malformed string
                        // fails here, at request time, rather than in initHost.
                        List<Cookie> cookies = new ArrayList<>();

                        Map<String, String> cookieMap = getCookieMap(originCookies);
                        for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
                            LOGGER.info("从cookieMap获取当前Cookie：{}", entry.getKey());
                            // Each cookie is host-only for the host being requested, so the same
                            // name=value pairs go to whichever host the call targets.
                            Cookie cookie = new Cookie.Builder()
                                    .hostOnlyDomain(url.host())
                                    .name(entry.getKey())  // Key
                                    .value(entry.getValue()) // Value
                                    .build();
                            cookies.add(cookie);
                        }

                        return cookies;
                    }
                })
                .build();
    }

    /**
     * Splits on ';' and then on the first '=' only, so "a=1; t=x=y" yields a→1 and t→x=y, and a
     * repeated name keeps its last value. A segment with no '=' (including an empty input or a
     * trailing "; ") leaves currPair with one element, and currPair[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> getCookieMap(String originCookie) {
        // 解析形如 "name1=value1; name2=value2" 的Cookie字符串
        String[] pairGroup = originCookie.split(";");
        Map<String, String> cookieMap = new HashMap<>();
        for (String pair : pairGroup) {
            String[] currPair = pair.split("=", 2);
            cookieMap.put(currPair[0].trim(), currPair[1].trim());
        }
        LOGGER.info("解析Cookies并存入cookieMap");
        return cookieMap;
    }

    /**
     * Replaces the header set used by every later request; it does not merge with the previous
     * one.
     */
    public static void setHeaders(Map<String, String> headersMap) {
        headers = Headers.of(headersMap);
        LOGGER.info("headers={}", headers.toString());
    }

    /**
     * Appends every JSON entry to host + subUri as a query parameter and returns the body of a
     * synchronous GET. Only values are URL-encoded and keys go in as they are: {"q":"a b","n":1}
     * gives subUri?q=a+b&n=1, in the JSONObject's key order. With no entries the URL still ends in
     * a bare '?'; a null parameter object throws NullPointerException at keySet().
     */
    public static String sendGetRequest(String subUri, JSONObject reqParamJSONObject) {
        StringBuilder urlBuilder = new StringBuilder(host);
        StringBuilder paramBuilder = new StringBuilder("?");
        StringBuilder responseBuilder = new StringBuilder();

        // 拼装URL
        Set<String> keySet = reqParamJSONObject.keySet();
        Iterator<String> iterator = keySet.iterator();
        int size = reqParamJSONObject.size();
        // size is read once and the separator is skipped after the last key only, so parameters
        // are joined by '&' with none trailing.
        for (int i = 0; i < size; i++) {
            String currKey = iterator.next();
            // 参数值按UTF-8做URL编码，空格、&、=等字符不会拆开参数
            String currValue = String.valueOf(reqParamJSONObject.get(currKey));
            try {
                currValue = URLEncoder.encode(currValue, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LOGGER.error(e.getMessage(), e);
            }
            paramBuilder.append(currKey).append('=').append(currValue);
            if (i != size - 1) {
                paramBuilder.append("&");
            }
        }
        String url = urlBuilder.append(subUri).append(paramBuilder).toString();
        LOGGER.info(REQUEST_URL_LOG_STYLE, url);

        // 拼装Request请求
        Request.Builder requestBuilder = new Request.Builder();
        Request okHttp3Request = null;

        requestBuilder = requestBuilder.url(url);
        if (headers != null && headers.size() > 0) {
            requestBuilder = requestBuilder.headers(headers);
            LOGGER.info("设置Headers完成。");
        }

        okHttp3Request = requestBuilder.build();
        LOGGER.info("Headers={}", headers);

        // 发送Http Get请求
        try {
            // execute blocks the caller until the response arrives. HTTP error statuses do not
            // throw, so a 404 or 500 body is returned like any other.
            Response okHttpResponse = okHttpClient.newCall(okHttp3Request).execute();
            LOGGER.info(RESPONSE_LOG_STYLE, RESPONSE_LOG_TITLE);
            String responseInfo = okHttpResponse.toString();
            LOGGER.info(responseInfo);
            // string() reads the whole body into memory as text. Only IOException is caught, so a
            // network failure makes the method return an empty string.
            responseBuilder.append(okHttpResponse.body().string());
        } catch (IOException e) {
            LOGGER.error("Exception happened during sending GetRequest.", e);
        }

        LOGGER.info(responseBuilder.toString());
        return responseBuilder.toString();
    }

    /**
     * Serializes the JSONObject with fastjson and posts it; a null object sends an empty body
     * rather than "{}". An argument typed as JSONObject, or a bare null, resolves to this overload
     * rather than to the Object one.
     */
    public static String sendPostRequestWithJSONBody(String subUri, JSONObject reqBodyJSONObject) {
        StringBuilder urlBuilder = new StringBuilder(host);
        StringBuilder responseBuilder = new StringBuilder();
        String jsonString = reqBodyJSONObject == null ? "" : reqBodyJSONObject.toJSONString();
        RequestBody jsonBody = RequestBody.create(JSON_2, jsonString);

        // 拼装URL
        String url = urlBuilder.append(subUri).toString();
        LOGGER.info(REQUEST_URL_LOG_STYLE, url);

        // 拼装Request请求
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            requestBuilder.headers(headers);
        }

        Request okHttp3Request = requestBuilder.url(url).post(jsonBody).build();

        // 发送Http Post请求
        try {
            Response okHttpResponse = okHttpClient.newCall(okHttp3Request).execute();
            LOGGER.info(RESPONSE_LOG_STYLE, RESPONSE_LOG_TITLE);
            String responseInfo = okHttpResponse.toString();
            LOGGER.info(responseInfo);
            responseBuilder.append(okHttpResponse.body().string());
        } catch (IOException e) {
            LOGGER.error("Exception happened during sending PostRequestWithJSONBody.", e);
        }

        return responseBuilder.toString();
    }

    /**
     * Posts the entries as a URL-encoded form through enqueue and blocks until the callback ends,
     * so the caller sees the same result as with the synchronous variant. A null entry value
     * throws NullPointerException at toString() before any request is built.
     */
    public static String sendAsyncPostRequestWithFormBody(String subUri, JSONObject reqFormJSONObject) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        // 拼装表单
        for (Map.Entry<String, Object> entry : reqFormJSONObject.entrySet()) {
            formBodyBuilder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = formBodyBuilder.build();

        // 拼装URL
        StringBuilder urlBuilder = new StringBuilder(host);
        String url = urlBuilder.append(subUri).toString();
        LOGGER.info(REQUEST_URL_LOG_STYLE, url);

        // 拼装Request请求
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            requestBuilder.headers(headers);
        }

        Request okHttp3Request = requestBuilder.url(url).post(body).build();

        // 异步发送Http表单Post请求
        Call call = okHttpClient.newCall(okHttp3Request);
        // Written on the OkHttp worker thread and read after await; the countDown/await pair makes
        // the append visible to the calling thread.
        StringBuilder responseBuilder = new StringBuilder();

        CountDownLatch latch = new CountDownLatch(1);

        // enqueue returns at once. The callbacks run later on an OkHttp worker thread, and the
        // latch holds the return until one of them has finished.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LOGGER.error(call.toString(), e);
                // Counts down without appending anything, so the caller gets an empty string.
                latch.countDown();
            }

            @Override
            public void onResponse(Call call, Response okHttpResponse) throws IOException {
                LOGGER.info(RESPONSE_LOG_STYLE, RESPONSE_LOG_TITLE);
                try {
                    responseBuilder.append(okHttpResponse.body().string());
                } finally {
                    latch.countDown();
                }
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns at once with whatever has been appended so
            // far, usually nothing.
            Thread.currentThread().interrupt();
        }
        return responseBuilder.toString();
    }

    /**
     * Accepts any object: JSONObject and JSONArray are serialized by fastjson, and anything else
     * is sent as its toString() text, so a plain Java bean is not turned into JSON here. Null
     * sends an empty body.
     */
    public static String sendPostRequestWithJSONBody(String subUri, Object reqBodyObject) {
        StringBuilder urlBuilder = new StringBuilder(host);
        StringBuilder responseBuilder = new StringBuilder();
        String jsonString = "";
        if (reqBodyObject != null) {
            if (reqBodyObject instanceof JSONObject || reqBodyObject instanceof JSONArray) {
                jsonString = JSON.toJSONString(reqBodyObject);
            } else {
                jsonString = reqBodyObject.toString();
            }
        }
        RequestBody jsonBody = RequestBody.create(JSON_2, jsonString);

        // 拼装URL
        String url = urlBuilder.append(subUri).toString();
        LOGGER.info(REQUEST_URL_LOG_STYLE, url);

        // 拼装Request请求
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            requestBuilder.headers(headers);
        }

        Request okHttp3Request = requestBuilder.url(url).post(jsonBody).build();

        // 发送Http Post请求
        try {
            Response okHttpResponse = okHttpClient.newCall(okHttp3Request).execute();
            LOGGER.info(RESPONSE_LOG_STYLE, RESPONSE_LOG_TITLE);
            String responseInfo = okHttpResponse.toString();
            LOGGER.info(responseInfo);
            responseBuilder.append(okHttpResponse.body().string());
        } catch (IOException e) {
            LOGGER.error("Exception happened during sending PostRequestWithJSONBody.", e);
        }

        return responseBuilder.toString();
    }


    /**
     * Same form encoding as the async variant, but run with execute on the caller's thread;
     * returns the body, or an empty string on IOException.
     */
    public static String sendSyncPostRequestWithFormBody(String subUri, JSONObject reqFormJSONObject) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        // 拼装表单
        for (Map.Entry<String, Object> entry : reqFormJSONObject.entrySet()) {
            formBodyBuilder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = formBodyBuilder.build();

        // 拼装URL
        StringBuilder urlBuilder = new StringBuilder(host);
        String url = urlBuilder.append(subUri).toString();
        LOGGER.info(REQUEST_URL_LOG_STYLE, url);

        // 拼装Request请求
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            requestBuilder.headers(headers);
        }
        Request okHttp3Request = requestBuilder.url(url).post(body).build();

        // 发送Http Post请求
        StringBuilder responseBuilder = new StringBuilder();
        try {
            Response okHttpResponse = okHttpClient.newCall(okHttp3Request).execute();
            LOGGER.info(RESPONSE_LOG_STYLE, RESPONSE_LOG_TITLE);
            String responseInfo = okHttpResponse.toString();
            LOGGER.info(responseInfo);
            responseBuilder.append(okHttpResponse.body().string());
        } catch (IOException e) {
            LOGGER.error("Exception happened during sending PostRequestWithJSONBody.", e);
        }

        return responseBuilder.toString();
    }
}
