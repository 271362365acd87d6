package com.garvilio.pass_terminal.network;

public class XMLUtil {
    public static String generateAuthBody(String uac) {
        System.out.println("GenerateAuthBody: " + uac);
        String resp = "";
        resp += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        resp += "\n";
        resp += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
        resp += "\n";
        resp += "<soap:Body>";
        resp += "\n";
        resp += "<Get_Login_Info xmlns=\"Authentication.Webservices\">";
        resp += "\n";
        resp += "<UniqueAuthorisationCode>uacVal</UniqueAuthorisationCode>";
        resp += "\n";
        resp += "<UserName>SERVICE_USERNAME</UserName>";
        resp += "\n";
        resp += "<Password>SERVICE_PASSWORD</Password>";
        resp += "\n";
        resp += "</Get_Login_Info>";
        resp += "\n";
        resp += "</soap:Body>";
        resp += "\n";
        resp += "</soap:Envelope>";
        return resp.replace("uacVal", escapeXml(uac));
    }

    public static String generateLogBody(final String log) {
        String resp = "";
        resp += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        resp += "\n";
        resp += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
        resp += "\n";
        resp += "<soap:Body>";
        resp += "\n";
        resp += "<Log_Transaction xmlns=\"Authentication.Webservices\">";
        resp += "\n";
        resp += "<TabDelinitedTransaction>TabDelinitedTransactionValue</TabDelinitedTransaction>";
        resp += "\n";
        resp += "<UserName>SERVICE_USERNAME</UserName>";
        resp += "\n";
        resp += "<Password>SERVICE_PASSWORD</Password>";
        resp += "\n";
        resp += "</Log_Transaction>";
        resp += "\n";
        resp += "</soap:Body>";
        resp += "\n";
        resp += "</soap:Envelope>";
        return resp.replace("TabDelinitedTransactionValue", escapeXml(log));
    }

    // Escapes XML special characters in values inserted into the SOAP envelope
    private static String escapeXml(String value) {
        if (value == null) return null;
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
