/*
 * Holds one path-to-method binding: the class name, the reflected method and the path, each filled
 * through setters after the object is created.
 */
package com.vallavan.api.annotation.handler;

import java.lang.reflect.Method;

/**
 * Mapping 경로 하나에 연결된 클래스 이름과 메소드 정보
 */
public class MethodInfo {
    private String className;
    /**
     * Reflected method that is bound to the path.
     */
    private Method method;
    private String path;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
