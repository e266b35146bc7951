package com.lorsatia.xmlcompare.rest.c_b;

import org.glassfish.hk2.api.AnnotationLiteral;

public class CounterLiteral extends AnnotationLiteral<ConfigurationParameter> implements ConfigurationParameter {
    public static int count = 0;

    private CounterLiteral() {}

    public static ConfigurationParameter create() {
        return new CounterLiteral();
    }

}
