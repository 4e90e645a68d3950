/*
 * Starts the process application: Spring Boot with the Camunda engine, its web apps and REST API.
 * The engine deploys the BPMN models under src/main/resources and finds the four @Named delegates
 * as beans under their class names.
 */
package com.example.workflow;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class Application {

    public static void main(String... args)
    {
        SpringApplication.run(Application.class, args);
    }
}
