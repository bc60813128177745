/*
 * Stand-in for the resource-update server (R.string.web_server_root_resource_update and
 * ..._part, QIIConfig.QII_MANIFEST_URL / QII_PATCH_URL / QII_PATCH_URL_PART): the real server
 * cannot be had. A small HTTP server on 127.0.0.1 that answers GET <path> with the file
 * <folder>/<path> of the folder it is given (the query string is not part of the path), 404 when
 * there is no such file. Put update/<package>/release/manifest.xml, .../update.zip and the
 * partial patch there.
 * Run: java -cp <test classes> com.wellebex.server.ResourceUpdateStandIn <port> <folder>
 */
package com.wellebex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ResourceUpdateStandIn {

    public static final String DEFAULT_DATA = "stubs/server/resource";

    private final File folder;
    private final HttpServer server;

    public ResourceUpdateStandIn(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Base URL with a trailing slash, e.g. http://127.0.0.1:8080/ */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath());
        boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        if (!"GET".equals(exchange.getRequestMethod()) || !inside || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    public static void main(String[] args) throws IOException {
        ResourceUpdateStandIn standIn = new ResourceUpdateStandIn(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("resource update stand-in on " + standIn.getUrl() + " serving " + args[1]);
    }
}
