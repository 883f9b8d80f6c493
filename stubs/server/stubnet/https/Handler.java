package stubnet.https;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stands in for the JDK's https handler under -Djava.protocol.handler.pkgs=stubnet: opens
 * https://HOST/PATH?Q as http://127.0.0.1:<stub.port>/HOST/PATH?Q on the stub server (no TLS).
 */
public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return new URL("http://127.0.0.1:" + System.getProperty("stub.port", "18089") + "/" + u.getHost() + u.getFile()).openConnection();
    }

    @Override
    protected URLConnection openConnection(URL u, Proxy p) throws IOException {
        return openConnection(u);
    }

    @Override
    protected int getDefaultPort() {
        return 443;
    }
}
