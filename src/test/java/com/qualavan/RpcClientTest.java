package com.qualavan;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;

import com.gen.AppInfo;
import com.gen.Base;
import com.gen.CreateAppRequest;
import com.gen.CreateAppResponse;
import com.gen.UnionAccountService;
import com.gen.stub.UnionAccountServer;

import java.net.InetSocketAddress;

import org.apache.thrift.server.TServer;
import org.apache.thrift.transport.TServerSocket;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class RpcClientTest {
    private TServer server;
    private int port;

    @BeforeClass
    public void startStandIn() throws Exception {
        TServerSocket socket = new TServerSocket(new InetSocketAddress("127.0.0.1", 0));
        port = socket.getServerSocket().getLocalPort();
        server = UnionAccountServer.create(socket);
        new Thread(server::serve).start();
    }

    @AfterClass(alwaysRun = true)
    public void stopStandIn() {
        server.stop();
    }

    @Test
    public void clientCallsServiceAndClosesTransport() throws Exception {
        RpcClient rpcClient = new RpcClient("127.0.0.1", port);
        UnionAccountService.Client client = rpcClient.initClient(UnionAccountService.Client.class);
        AppInfo appInfo = new AppInfo().setAppCnName("中文名").setAppEnName("Demo").setAppId(42L);
        CreateAppResponse response = client.CreateApp(new CreateAppRequest().setAppInfo(appInfo).setBase(new Base()));
        assertEquals(response.getAppId(), 42L);
        assertEquals(response.getStatusCode(), 0);

        rpcClient.closeTTransport();
        assertFalse(client.getInputProtocol().getTransport().isOpen());
    }

    @Test
    public void createAppProgramRunsAgainstGivenAddress() throws Exception {
        RpcClient.main(new String[]{"127.0.0.1", Integer.toString(port)});

        UnionAccountService.Client client = new RpcClient("127.0.0.1", port).initClient(UnionAccountService.Client.class);
        AppInfo appInfo = new AppInfo().setAppCnName("中文名").setAppEnName("English Name").setAppId(10001542L);
        CreateAppResponse response = client.CreateApp(new CreateAppRequest().setAppInfo(appInfo).setBase(new Base()));
        assertEquals(response.getStatusCode(), 3);
    }
}
