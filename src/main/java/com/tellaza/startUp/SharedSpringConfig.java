package com.tellaza.startUp;

import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * A {@link Configuration} Annotated class.
 * This class enables and configures the auto-configuration and scanning of spring components.
 * Transaction management is also enabled in this class
 */
@Configuration
@EnableAutoConfiguration
@EntityScan(basePackages = {"com.tellaza"})
@EnableJpaRepositories(basePackages = {"com.tellaza.repository"})
@EnableTransactionManagement
@ComponentScan(basePackages = {"com.tellaza"})
public class SharedSpringConfig {

}
