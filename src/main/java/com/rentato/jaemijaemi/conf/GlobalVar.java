/*
 * Holds app-wide constants: the backend API endpoint that DetailActivity queries, and INTRO_TIME.
 */
package com.rentato.jaemijaemi.conf;

public class GlobalVar {


    public static final String APTAP_API_PATH = "http://backend.example/api/service.php";

    public static final int INTRO_TIME = 2000;
}
