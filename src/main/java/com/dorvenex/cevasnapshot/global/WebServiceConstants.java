/*
 * Defines the SOAP namespace, the two service endpoint addresses and the method names used in
 * request bodies. Each SOAP action is the namespace followed by a method name. The endpoint
 * addresses are read once, when the class first loads.
 */
package com.dorvenex.cevasnapshot.global;

public class WebServiceConstants {

    public static final String WS_NAMESPACE = "http://tempuri.org/";
    // A system property of the same name points an address elsewhere, such as a test server on this machine.
    public static final String WS_URL = System.getProperty("WS_URL", "https://dms.logistics.example/DMS/service.asmx");
    public static final String WS_URL_NEPHTYS = System.getProperty("WS_URL_NEPHTYS", "https://app.corporate.example/Nephthys.WebService/Nephthys.WebService.asmx");

    public static final String WS_METHOD_NAME_LOGIN = "WebLogin";
    public static final String WS_METHOD_NAME_GET_APPLICATION_LIST = "GetApplicationList";
    public static final String WS_METHOD_NAME_INSERT_DOCUMENT = "InsertDocument ";
    public static final String WS_METHOD_NAME_INSERT_SURVEY = "CreateDynamicSurveyMap";

    /**
     * Example: the namespace followed by WebLogin gives the full action string for the login
     * request.
     */
    public static final String WS_SOAP_ACTION_LOGIN = WS_NAMESPACE + WS_METHOD_NAME_LOGIN;
    public static final String WS_SOAP_ACTION_GET_APPLICATION_LIST = WS_NAMESPACE + WS_METHOD_NAME_GET_APPLICATION_LIST;
    /**
     * This action is built from its own literal, not from the method name constant above it.
     */
    public static final String WS_SOAP_ACTION_INSERT_DOCUMENT = WS_NAMESPACE + "InsertDocument";
    public static final String WS_SOAP_ACTION_INSERT_SURVEY = WS_NAMESPACE + WS_METHOD_NAME_INSERT_SURVEY;
}
