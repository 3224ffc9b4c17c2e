/*
 * Holds mutable static connection defaults: three timeouts of 30000 and the GET request method.
 */
package com.rentato.config;

public class LibraryConfig {

    public static int CONNECTION_READ_TIMEOUT = 30000;
    public static int CONNECTION_TIMEOUT = 30000;
    public static int FILE_CONNECTION_TIMEOUT = 30000;
    public static String CONNECTION_METHOD = "GET";
}
