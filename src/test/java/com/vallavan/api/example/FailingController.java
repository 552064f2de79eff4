package com.vallavan.api.example;

import com.vallavan.api.annotation.Mapping;
import com.vallavan.api.annotation.Soong;

/**
 * 테스트 전용: 메소드가 예외를 던지면 500 으로 응답하는지 확인
 */
@Soong
public class FailingController {

    @Mapping("/fail")
    public Object fail() {
        // The servlet answers 500 with a body naming this class.
        throw new IllegalStateException("fail");
    }
}
