/*
 * Starts an embedded Jetty server with the webapp from src/main/webapp and classes from
 * target/classes, then sends real HTTP requests to the example controllers. It checks the JSON
 * bodies, the headers and the 500 responses. One server serves every test: start runs once before
 * them and stop once after. The last test instead calls init directly with an empty config.
 */
package com.vallavan.api.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Scanner;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ApiServletTest {
    private static Server server;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the first connector
        // after start.
        server = new Server(0);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/api");
        webapp.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration(),
                new MetaInfConfiguration(), new AnnotationConfiguration()});
        webapp.setParentLoaderPriority(true);
        // Uses the build output as WEB-INF/classes so the main classes are found without packaging
        // a WAR.
        webapp.getMetaData().setWebInfClassesDirs(Collections.singletonList(Resource.newResource("target/classes")));
        server.setHandler(webapp);
        server.start();
        // The URL is the context path /api followed by a second /api segment.
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/api/api";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    private static HttpURLConnection get(String path) throws Exception {
        return (HttpURLConnection) new URL(base + path).openConnection();
    }

    private static String body(HttpURLConnection con, int code) throws Exception {
        assertEquals(code, con.getResponseCode());
        // A non-200 response has its body on the error stream, not the input stream.
        try (InputStream in = code == 200 ? con.getInputStream() : con.getErrorStream()) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static String json(HttpURLConnection con) throws Exception {
        String body = body(con, 200);
        assertEquals("application/json;charset=utf-8", con.getContentType());
        // Whitespace is stripped before comparing, so formatting does not matter, but the space
        // inside the greeting is dropped too.
        return body.replaceAll("\\s", "");
    }

    @Test
    void examplesAnswerJson() throws Exception {
        // Expects the Date from hello to be written as a yyyy-MM-dd string.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("{\"today\":\"" + today + "\",\"nothing\":null}", json(get("/hello")));
        assertEquals("{\"a\":[\"1\"],\"b\":[\"2\",\"3\"]}", json(get("/echo?a=1&b=2&b=3")));

        HttpURLConnection status = get("/status");
        assertEquals("\"ok\"", json(status));
        assertEquals("ok", status.getHeaderField("X-Api-Status"));

        HttpURLConnection greet = get("/greet?name=Kim");
        assertEquals("\"안녕하세요,Kim님!\"", json(greet));
        assertEquals("Kim", greet.getHeaderField("X-Greeted"));
    }

    @Test
    void unmappedUriAndThrowingMethodAnswer500() throws Exception {
        // An unmapped path is expected to give 500 with the requested path in brackets in the
        // body.
        assertTrue(body(get("/nothing"), 500).contains("[/nothing]"));
        assertTrue(body(get("/fail"), 500).contains("FailingController"));
    }

    @Test
    void initWithoutPackageFails() {
        // Every method on this proxy returns null, so the config has no init parameters.
        ServletConfig config = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ServletConfig.class}, (proxy, method, args) -> null);
        ServletException e = assertThrows(ServletException.class, () -> new ApiServlet().init(config));
        assertTrue(e.getMessage().contains("web.xml 파일 설정을 확인해주세요."));
    }
}
