/*
 * Endpoint bases and request paths for two back ends: a SOAP service reached by posting XML, and a
 * JSON service whose routines are all chosen by the action query parameter.
 */
package com.garvilio.pass_terminal.network;

public class ApiConstants {
    // XML Services
    public static final String URL_LIFT_RS_BASE = "http://auth.example";
    /**
     * The REST adapter joins each relative path to its matching base; the op parameter names the
     * SOAP operation.
     */
    public static final String URL_LIFT_RS_GET_LOGIN_INFO = "/Authentication.WEB.Service.asmx?op=Get_Login_Info";
    public static final String URL_LIFT_RS_SEND_LOGS = "/Authentication.WEB.Service.asmx?op=Log_Transaction";

    // JSON Services
    public static final String URL_BASE_API = "http://api.example";
    /**
     * All JSON routines share one script and differ only in the action value, and Services appends
     * further query parameters after it.
     */
    public static final String URL_ROUTINE_DISCOUNTS = "/service/scmaService.php?action=discounts";
    public static final String URL_ROUTINE_TRANSACTION_CANCEL = "/service/scmaService.php?action=transaction_cancel";
    public static final String URL_ROUTINE_TRANSACTION_RECORD = "/service/scmaService.php?action=transaction_record";
    public static final String URL_ROUTINE_TRANSACTION_PAY = "/service/scmaService.php?action=transaction_pay";
    public static final String URL_ROUTINE_TRANSACTION_RECORD_BY_USERID = "/service/scmaService.php?action=transaction_record_by_userid";
    public static final String URL_ROUTINE_USERCHECK = "/service/scmaService.php?action=usercheck";

}
