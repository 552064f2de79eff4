package com.vallavan.api.annotation.handler;

import com.vallavan.api.annotation.Soong;

import java.util.Set;

import org.reflections.Reflections;

public class ApiAnnotationHandler {

    /**
     * 파라미터로 넘어온 패키지(하위 패키지 포함)에서
     * @Soong 어노테이션이 붙어 있는 클래스를 가져오는 메소드
     */
    public static Set<Class<?>> scanClass(String packageName) {
        // Each call builds a new Reflections scan, so repeated calls rescan.
        return new Reflections(packageName).getTypesAnnotatedWith(Soong.class);
    }
}
