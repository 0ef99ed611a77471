/*
 * Lets code outside Spring reach the ApplicationContext. Spring calls setApplicationContext on the
 * bean, which stores the context in a static field. Because of that, any instance, even one made
 * with new, returns it, and until then every instance returns null.
 */
package com.tellaza.core;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ContextProvider implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    public ApplicationContext getApplicationContext() {
	return applicationContext;
    }

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
	// Writing the static field rather than an instance field is what lets instances created
	// elsewhere with new see the context.
	ContextProvider.applicationContext = applicationContext;
    }
}
