package com.gen.stub;

import com.gen.AppInfo;
import com.gen.CreateAppRequest;
import com.gen.CreateAppResponse;
import com.gen.UnionAccountService;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the outside UnionAccountService, which can't be had here: it serves CreateApp over
 * TBinaryProtocol on a TServerSocket and keeps the created apps in memory, keyed by AppId.
 */
public class UnionAccountServer implements UnionAccountService.Iface {
    private static final Logger LOGGER = LoggerFactory.getLogger(UnionAccountServer.class);

    private final Map<Long, AppInfo> apps = new ConcurrentHashMap<>();

    @Override
    public CreateAppResponse CreateApp(CreateAppRequest req) {
        CreateAppResponse response = new CreateAppResponse();
        AppInfo appInfo = req.getAppInfo();
        if (appInfo == null) {
            return response.setStatusCode(1).setStatusMessage("AppInfo is missing");
        }
        response.setAppId(appInfo.getAppId());
        if (isEmpty(appInfo.getAppCnName()) || isEmpty(appInfo.getAppEnName())) {
            return response.setStatusCode(2).setStatusMessage("AppCnName and AppEnName must not be empty");
        }
        if (apps.putIfAbsent(appInfo.getAppId(), appInfo) != null) {
            return response.setStatusCode(3).setStatusMessage("AppId " + appInfo.getAppId() + " already exists");
        }
        LOGGER.info("created app {}", appInfo);
        return response.setStatusCode(0).setStatusMessage("created");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** A server on the given socket, not yet serving. */
    public static TServer create(TServerSocket socket) {
        return new TThreadPoolServer(new TThreadPoolServer.Args(socket)
                .processor(new UnionAccountService.Processor<>(new UnionAccountServer())));
    }

    /** Serves on 127.0.0.1 at the port of the first argument (9496 by default) until stopped. */
    public static void main(String[] args) throws TTransportException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9496;
        TServer server = create(new TServerSocket(new InetSocketAddress("127.0.0.1", port)));
        LOGGER.info("UnionAccountService stand-in listening on 127.0.0.1:{}", port);
        server.serve();
    }
}
