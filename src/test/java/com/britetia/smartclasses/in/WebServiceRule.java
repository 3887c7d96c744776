package com.britetia.smartclasses.in;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.junit.rules.ExternalResource;

import webservice.WebServiceStub;

/**
 * Runs the web-service stand-in for each test on the port that the app's service URL names
 * (stub.port in pom.xml), holding one account from the start.
 */
public class WebServiceRule extends ExternalResource {
    public final WebServiceStub stub = new WebServiceStub("live.example");
    private HttpServer server;

    public WebServiceRule(String email, String password) {
        stub.addAccount(email, password);
    }

    @Override
    protected void before() throws IOException {
        server = stub.start(Integer.getInteger("stub.port"));
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }
}
