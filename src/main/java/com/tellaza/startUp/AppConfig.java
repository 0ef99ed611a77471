package com.tellaza.startUp;

import org.springframework.stereotype.Component;

/**
 * Configuration class to define application level
 * fields and properties
 * <p>
 * In this case the number of methods allowed
 */
@Component
public final class AppConfig {

    /**
     * The limit is static, so it is read through getNUMBEROFMETHODS without needing the Spring
     * bean.
     */
    private static final int NUMBEROFMETHODSALLOWED = 10;

    /**
     * @return number of methods allowed
     */
    public static int getNUMBEROFMETHODS() {
        return NUMBEROFMETHODSALLOWED;
    }

}
