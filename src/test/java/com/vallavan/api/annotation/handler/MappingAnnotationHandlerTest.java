/*
 * Checks that MappingAnnotationHandler.process throws a RuntimeException in two cases: when two
 * classes map the same path, or when a @Mapping has no value.
 */
package com.vallavan.api.annotation.handler;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vallavan.api.annotation.Mapping;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class MappingAnnotationHandlerTest {

    static class First {
        @Mapping("/same")
        public void a() {
        }
    }

    static class Second {
        @Mapping("/same")
        public void b() {
        }
    }

    static class NoValue {
        @Mapping
        public void c() {
        }
    }

    @Test
    void duplicateOrEmptyPathIsRejected() {
        assertThrows(RuntimeException.class,
                () -> MappingAnnotationHandler.process(new HashSet<>(Arrays.asList(First.class, Second.class))));
        assertThrows(RuntimeException.class,
                () -> MappingAnnotationHandler.process(new HashSet<>(Arrays.asList(NoValue.class))));
    }
}
