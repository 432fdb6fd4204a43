/*
 * Runs RpcClient against a Thrift server built from the generated stub, started once for the whole
 * class on a free loopback port. One test drives the client directly and checks that closing the
 * transport affects a client created earlier. The other runs the client's main against the same
 * address and then inspects the server's answer to learn whether main's request arrived. Both use
 * the same running server, so any state it keeps lasts across them.
 */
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

import org.apache.thrift.TException;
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
        // Port 0 lets the system pick a free port, and the real one is read back from the bound
        // socket for the clients.
        TServerSocket socket = new TServerSocket(new InetSocketAddress("127.0.0.1", 0));
        port = socket.getServerSocket().getLocalPort();
        server = UnionAccountServer.create(socket);
        // serve blocks until stop is called, so it runs on its own thread and class setup can
        // return.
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
        // The response echoes the requested AppId, 42, with status code 0.
        CreateAppResponse response = createApp(client, 42L);
        assertEquals(response.getAppId(), 42L);
        assertEquals(response.getStatusCode(), 0);
        // A second client from the same RpcClient must also work; closing afterwards must leave
        // the first client's transport shut.
        UnionAccountService.Client second = rpcClient.initClient(UnionAccountService.Client.class);
        assertEquals(createApp(second, 43L).getStatusCode(), 0);

        rpcClient.closeTTransport();
        assertFalse(client.getInputProtocol().getTransport().isOpen());
    }

    @Test
    public void createAppProgramRunsAgainstGivenAddress() throws Exception {
        RpcClient.main(new String[]{"127.0.0.1", Integer.toString(port)});

        // main's AppId is taken now only if its request reached the stand-in
        RpcClient rpcClient = new RpcClient("127.0.0.1", port);
        assertEquals(createApp(rpcClient.initClient(UnionAccountService.Client.class), 10001542L).getStatusCode(), 3);
        rpcClient.closeTTransport();
    }

    private static CreateAppResponse createApp(UnionAccountService.Client client, long appId) throws TException {
        AppInfo appInfo = new AppInfo().setAppCnName("中文名").setAppEnName("English Name").setAppId(appId);
        // Every request carries the same names and an empty Base; only the AppId varies.
        return client.CreateApp(new CreateAppRequest().setAppInfo(appInfo).setBase(new Base()));
    }
}
