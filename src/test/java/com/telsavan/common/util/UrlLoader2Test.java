package com.telsavan.common.util;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

public class UrlLoader2Test {

    /** The credentials of a fetch, such as the registration's, reach no other connection of the JVM. */
    @Test(timeout = 60000)
    public void credentialsGoToTheirOwnFetchAlone() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/register", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        }).setAuthenticator(new BasicAuthenticator("registration") {
            @Override
            public boolean checkCredentials(String user, String password) {
                return "student".equals(user) && "Campus-2015".equals(password);
            }
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/register";
            assertEquals(200L, UrlLoader2.fetchURL(url, "student", "Campus-2015").getStatusCode());
            HttpURLConnection other = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(401, other.getResponseCode());
        } finally {
            server.stop(0);
        }
    }
}
