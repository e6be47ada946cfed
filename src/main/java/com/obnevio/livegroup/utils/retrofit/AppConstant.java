/*
 * Holds one shared constant, the base address for the public API.
 */
package com.obnevio.livegroup.utils.retrofit;

public class AppConstant {

    /**
     * The value ends with a trailing slash.
     */
    public static final String BASE_API_URL ="https://api-service.example/public/" ;


}
