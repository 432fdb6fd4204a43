/*
 * Reaches a Thrift service over a plain socket with the binary protocol. An RpcClient holds one
 * socket for a host and port; initClient opens it on first use and builds a generated client on it
 * through reflection, and closeTTransport closes it for every client made from that instance. main
 * is a standalone run that calls CreateApp once on its own socket and does not use these instance
 * methods.
 */
package com.qualavan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.gen.AppInfo;
import com.gen.Base;
import com.gen.CreateAppRequest;
import com.gen.CreateAppResponse;
import com.gen.UnionAccountService;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>初始化Thrift RPC接口客户端</p>
 *
 */
@SuppressWarnings("all")
public class RpcClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(RpcClient.class);

    /**
     * One socket per RpcClient, shared by every client that initClient returns, so calls through
     * those clients should not overlap.
     */
    private TTransport transport;
    private String host = "";
    private int port = 0;

    public RpcClient(String host, int port) throws TTransportException {
        this.host = host;
        this.port = port;
        // Creating the TSocket only records the address; the connection is made later, in
        // initClient.
        transport = new TSocket(host, port);
        LOGGER.info("设置RPC接口请求目标地址：Ip={}, Port={}", host, port);
    }

    /**
     * Opens the shared transport unless it is already open, then builds the client through its
     * public (TProtocol) constructor, which Thrift-generated clients have. Binary protocol must
     * match the server's protocol.
     */
    public <T extends TServiceClient> T  initClient(Class<T> tClass) throws TTransportException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        if (!transport.isOpen()) {
            transport.open();
            LOGGER.info("TTransport打开。");
        }
        TProtocol protocol = new TBinaryProtocol(transport);
        Constructor<T> constructor = tClass.getConstructor(TProtocol.class);
        return constructor.newInstance(protocol);
    }

    public void closeTTransport() {
        transport.close();
        // Reads isOpen again after close, so the log shows the real state.
        String status = transport.isOpen() ? "开启" : "关闭";
        LOGGER.info("RpcClient({},{})的TTransport的状态={}", host, port, status);
    }

    public static void main(String[] args) throws TTransportException {
        // 目标地址可由参数 host port 指定，未指定时使用默认地址
        String host = args.length > 1 ? args[0] : "10.225.119.87";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 9496;
        TTransport transport = new TSocket (host, port);
        try {
            // A failed open is only printed; the run goes on, and the CreateApp call below then
            // fails with a TException.
            transport.open();
        } catch (TTransportException e) {
            e.printStackTrace();
        }
        TProtocol protocol = new TBinaryProtocol(transport);
        UnionAccountService.Client client = new UnionAccountService.Client(protocol);
        LOGGER.info("请求方法==>CreateApp");
        // 通过JSON创建入参对象
        LOGGER.info("通过JSON创建入参对象。");
        String req = "{\n    \"AppInfo\": {\n        \"AppCnName\": \"中文名\",\n        \"AppEnName\": \"English Name\",\n        \"AppId\": 10001542,\n        \"ProductId\": 348,\n        \"SiteId\": 50030393,\n        \"UserId\": 45507\n    },\n    \"Base\": {\n        \"Extra\": {\n            \"env\": \"\"\n        }\n    }\n}";
        LOGGER.info("请求参数==>{}", req);
        // This parsed request is only logged, to compare fastjson's field mapping with the
        // setter-built request; it is not sent.
        CreateAppRequest createAppRequest_old = JSON.parseObject(req, CreateAppRequest.class);
        LOGGER.info(JSON.toJSONString(createAppRequest_old));
        LOGGER.info("===上面是Fastjson转Object====下嘛是JavaBean Setter===");

        // 通过JavaBean Setter创建入参对象
        AppInfo appInfo = new AppInfo();
        appInfo.setAppCnName("中文名");
        appInfo.setAppEnName("English Name");
        appInfo.setAppId(10001542L);
        appInfo.setProductId(348L);
        appInfo.setSiteId(50030393L);
        appInfo.setUserId(45507L);
        // Base is sent with no fields set, unlike the JSON version, which carries an Extra map.
        Base base = new Base();

        CreateAppRequest createAppRequest = new CreateAppRequest();
        createAppRequest.setAppInfo(appInfo);
        createAppRequest.setBase(base);
        LOGGER.info(JSON.toJSONString(createAppRequest));

        CreateAppResponse createAppResponse = null;
        try {
            createAppResponse = client.CreateApp(createAppRequest);
        } catch (TException e) {
            LOGGER.error(e.getMessage(), e);
        }
        // assert only runs with -ea; without it, a null response from a failed call reaches
        // toString() below and throws NullPointerException.
        assert createAppResponse != null;
        LOGGER.info("返回结果{}.toString()==>为: {}", "createAppResponse", createAppResponse.toString());
        LOGGER.info("返回结果{} Fastjson美化输出==>为: {}", "createAppResponse", JSON.toJSONString(createAppResponse, SerializerFeature.PrettyFormat));
        transport.close();
    }
}
