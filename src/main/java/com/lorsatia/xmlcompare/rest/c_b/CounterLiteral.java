package com.lorsatia.xmlcompare.rest.c_b;

import org.glassfish.hk2.api.AnnotationLiteral;

public class CounterLiteral extends AnnotationLiteral<c_b> implements c_b {
    public static int count = 0;

    private CounterLiteral() {}

    public static c_b create() {
        return new CounterLiteral();
    }

}
