/*
 * Builds a path-to-method table from a set of classes. For each class it collects the methods
 * declared with @Mapping, reads each annotation's value as the path, and records class name,
 * method and path in a MethodInfo keyed by that path. One map is shared across all classes, so a
 * path used twice anywhere aborts with a RuntimeException, as does an empty path.
 */
package com.vallavan.api.annotation.handler;

import com.vallavan.api.annotation.Mapping;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class MappingAnnotationHandler {
private static final Logger log = Logger.getLogger(MappingAnnotationHandler.class.getName());

    @SuppressWarnings("rawtypes")
    public static Map<String, MethodInfo> process(Set<Class<?>> classSet) {

        // Mapping 경로별 Method 정보를 담아두기 위한 Map
        Map<String, MethodInfo> mappingMethodMap = new HashMap<String, MethodInfo>();

        // Because the same map collects entries from every class, the duplicate check below also
        // catches a path repeated in two different classes.
        classSet.forEach(c -> {
            String className = c.getName();


            // HashSet 으로 MethodInfo 리스트 만들기
            // Method : Method 정보, Path : Mapping Value 정보
            getMappingMethodWithClass(c).stream().forEach(method -> {
                String path = getPath(method);
                // Empty paths never enter the map, so this check only fires for real repeats;
                // which of the two methods gets reported depends on set iteration order.
                if (mappingMethodMap.containsKey(path)) {
                    throw new RuntimeException("중복된 Mapping 입니다! " + c.getTypeName() + "에 있는 [" + method.getName() + "] 메소드를 확인해주세요!  ");
                }
                // A @Mapping written without a value yields "", which is rejected here instead of
                // being registered.
                if (path != null && !path.equals("")) {
                    // Map에 저장
                    MethodInfo methodInfo = new MethodInfo();
                    methodInfo.setClassName(className);
                    methodInfo.setMethod(method);
                    methodInfo.setPath(path);
                    mappingMethodMap.put(path, methodInfo);
                }
                else {
                    throw new RuntimeException("Mapping 어노테이션에 값을 입력하지 않았습니다! " + c.getTypeName() + "에 있는 [" + method.getName() + "] 메소드를 확인해주세요!  ");
                }
            });
        });

        // Empty when no class declares an annotated method.
        return mappingMethodMap;
    }

    /**
     * 파라미터로 넘어온 Type 클래스에서 @Mapping 어노테이션이
     * 붙어 있는 메소드를 가져오는 메소드
     */
    @SuppressWarnings("rawtypes")
    private static Set<Method> getMappingMethodWithClass(Class c) {
        Set<Method> set = new HashSet<Method>();
        // getDeclaredMethods includes private methods but not inherited ones, so only methods
        // written in the class itself are mapped.
        Method[] methods = c.getDeclaredMethods();

        Arrays.stream(methods)
              .filter(m -> m.isAnnotationPresent(Mapping.class))
              .forEach(m -> set.add(m));

        return set;
    }

    /**
     * 메소드에 붙은 @Mapping 어노테이션의 값(경로)을 가져오는 메소드
     */
    private static String getPath(Method m) {
        Mapping requestMappingAnnotation = m.getAnnotation(Mapping.class);
        // Returns "" when the annotation was written without a value, because of its default.
        return requestMappingAnnotation.value();
    }
}
