package com.vallavan.api.servlet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vallavan.api.annotation.handler.ApiAnnotationHandler;
import com.vallavan.api.annotation.handler.MappingAnnotationHandler;
import com.vallavan.api.annotation.handler.MethodInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "ApiServlet", urlPatterns = "/api/*")
public class ApiServlet extends HttpServlet {
    private static final Logger log = Logger.getLogger(ApiServlet.class.getName());
    private static final String RESOURCE_FILE_NAME = "soong";

    /**
     * Keyed by fully qualified class name, the same string MethodInfo stores as className, which
     * is how service finds the instance to invoke on.
     */
    private Map<String, Object> controllerObjectMap;
    private Map<String, MethodInfo> mappingMethodMap;

    public ApiServlet() {
        super();
        controllerObjectMap = new HashMap<>();
        mappingMethodMap  = new HashMap<>();
    }

    @Override
	public void init() throws ServletException {
		log.info("API SERVLET : [init]");

		try {
            // 초기 설정파일의 package 스캔 설정
            String packageName = getServletConfig().getInitParameter("package");

            // Without this parameter there is nothing to scan, so init fails.
            if(packageName == null){
                throw new ServletException("web.xml 파일 설정을 확인해주세요.");
            }

            // 설정된 패키지를 스캔해서 classSet 생성
            Set<Class<?>> classSet = ApiAnnotationHandler.scanClass(packageName);

            // Class 인스턴스 만들고 HashMap으로 관리
            for (Class<?> c : classSet) {
                // Needs an accessible no-argument constructor; any failure here is wrapped at the
                // catch below and aborts init.
                Object o = c.newInstance();
                controllerObjectMap.put(c.getName(), o);
                log.info("Package Scan [" + c.getName() + "]");
            }

            // 메소드를 분석해서 MethodMap 으로 관리하기
            mappingMethodMap = MappingAnnotationHandler.process(classSet);

        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        // Only affects body decoding if set before any parameter or body is read.
        req.setCharacterEncoding("utf-8");

        final String contextPath = req.getContextPath();
        // Example: context "/app" and URI "/app/api/users" become "/api/users" after the context
        // cut, then "/users" after the prefix removal.
        String uri = URLDecoder.decode(req.getRequestURI());

        if (!contextPath.equals("/"))
            uri = uri.substring(contextPath.length());
        // Anchored, so only a leading /api is removed; a bare "/api" becomes "", which never
        // matches because empty paths are rejected at registration.
        uri = uri.replaceFirst("^/api", "");

        // An unmapped path surfaces as a ServletException, not as a written response.
        if (!mappingMethodMap.containsKey(uri)) {
            throw new ServletException("요청 URI [" + uri + "]와 매핑되는 메소드가 없숭니다.");
        }

        MethodInfo methodInfo = mappingMethodMap.get(uri);

        try {

            // 메소드가 받는 파라미터의 갯수에 따라 호출 방식 결정
            Object result = null;
            switch(methodInfo.getMethod().getParameterCount()) {
                case 0 :
                    // 만약 파라미터가 없었다면(0개) [객체].[메소드]() 로 실행 시켜준다.
                    result = methodInfo.getMethod().invoke(controllerObjectMap.get(methodInfo.getClassName()));
                    break;
                case 1 :
                    // 만약 파라미터의 갯수가 하나라면,
                    // 해당 파라미터의 타입을 조사해서
                    // 알맞는 파라미터를 집어넣어 준다
                    Class[] parameters = methodInfo.getMethod().getParameterTypes();
                    // Any single parameter whose type name does not contain HttpServletRequest
                    // receives the response object.
                    if (parameters[0].getTypeName().contains("HttpServletRequest")) {
                        result = methodInfo.getMethod().invoke(controllerObjectMap.get(methodInfo.getClassName()), req);
                    } else {
                        result = methodInfo.getMethod().invoke(controllerObjectMap.get(methodInfo.getClassName()), res);
                    }
                    break;
                case 2 :
                    // Two-parameter methods get request first, then response.
                    result = methodInfo.getMethod().invoke(controllerObjectMap.get(methodInfo.getClassName()), req, res);
                    break;
                // Methods with more than two parameters are not invoked; result stays null and is
                // written as the JSON literal null.
                default :
                    break;
            }

            // 결과를 JSON 으로 응답
            res.setContentType("application/json;charset=utf-8");
            PrintWriter out = res.getWriter();
            GsonBuilder builder = new GsonBuilder();
            // Output is indented, dates use the year-month-day pattern and null fields are written
            // explicitly.
            builder.setPrettyPrinting().setDateFormat("yyyy-MM-dd").serializeNulls();
            Gson gson = builder.create();
            out.print(gson.toJson(result));

        } catch (Exception e) {
            // Covers reflection failures, exceptions thrown inside the controller method (wrapped
            // by invoke) and JSON writing errors, adding the class and method name.
            throw new ServletException("이런! "
                    + methodInfo.getClassName()
                    + "의 메소드 ["
                    + methodInfo.getMethod().getName()
                    + "] 수행중 오류가 발생했어요!", e);
        }
    }
}
