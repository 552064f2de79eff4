/*
 * Example @Soong controller whose @Mapping methods take different parameters: none, the request,
 * the response, or both. Each returns either a map or a string.
 */
package com.vallavan.api.example;

import com.vallavan.api.annotation.Mapping;
import com.vallavan.api.annotation.Soong;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ApiServlet 이 호출하는 방식마다 하나씩 있는 예제 컨트롤러
 */
@Soong
public class HelloController {

    @Mapping("/hello")
    public Map<String, Object> hello() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("today", new Date());
        // The null entry is kept on purpose, and the servlet test expects it written as
        // "nothing":null.
        map.put("nothing", null);
        return map;
    }

    @Mapping("/echo")
    public Map<String, String[]> echo(HttpServletRequest req) {
        // Returns the parameter map as is, so repeated names become arrays, e.g. a=1&b=2&b=3 gives
        // a:["1"] and b:["2","3"].
        return req.getParameterMap();
    }

    @Mapping("/status")
    public String status(HttpServletResponse res) {
        res.setHeader("X-Api-Status", "ok");
        return "ok";
    }

    @Mapping("/greet")
    public String greet(HttpServletRequest req, HttpServletResponse res) {
        String name = req.getParameter("name");
        res.setHeader("X-Greeted", name);
        return "안녕하세요, " + name + "님!";
    }
}
