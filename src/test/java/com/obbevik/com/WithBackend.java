package com.obbevik.com;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the test classes that talk to the backend stand-in: one fresh server per class. */
public abstract class WithBackend {

    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppTestSupport.stopServer(server);
    }
}
