/*
 * Assembles SOAP 1.1 request envelopes as strings for two authentication-service operations. Each
 * method concatenates a fixed template containing literal marker text, then replaces that marker
 * with the one value the caller supplies, escaped first. getLoginInfo in Services takes such a
 * string as its POST body.
 */
package com.garvilio.pass_terminal.network;

public class XMLUtil {
    public static String generateAuthBody(String uac) {
        System.out.println("GenerateAuthBody: " + uac);
        String body = "";
        body += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        body += "\n";
        body += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
        body += "\n";
        body += "<soap:Body>";
        body += "\n";
        body += "<Get_Login_Info xmlns=\"Authentication.Webservices\">";
        body += "\n";
        body += "<UniqueAuthorisationCode>uacVal</UniqueAuthorisationCode>";
        body += "\n";
        body += "<UserName>SERVICE_USERNAME</UserName>";
        body += "\n";
        body += "<Password>SERVICE_PASSWORD</Password>";
        body += "\n";
        body += "</Get_Login_Info>";
        body += "\n";
        body += "</soap:Body>";
        body += "\n";
        body += "</soap:Envelope>";
        // replace swaps every occurrence of the marker, and escaping first stops a value from
        // altering the envelope's structure, e.g. a<b arrives as a&lt;b.
        return body.replace("uacVal", escapeXml(uac));
    }

    public static String generateLogBody(final String log) {
        String body = "";
        body += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        body += "\n";
        body += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
        body += "\n";
        body += "<soap:Body>";
        body += "\n";
        body += "<Log_Transaction xmlns=\"Authentication.Webservices\">";
        body += "\n";
        body += "<TabDelinitedTransaction>TabDelinitedTransactionValue</TabDelinitedTransaction>";
        body += "\n";
        body += "<UserName>SERVICE_USERNAME</UserName>";
        body += "\n";
        body += "<Password>SERVICE_PASSWORD</Password>";
        body += "\n";
        body += "</Log_Transaction>";
        body += "\n";
        body += "</soap:Body>";
        body += "\n";
        body += "</soap:Envelope>";
        // Same substitution as above, applied to the log text.
        return body.replace("TabDelinitedTransactionValue", escapeXml(log));
    }

    // Escapes XML special characters in values inserted into the SOAP envelope
    private static String escapeXml(String value) {
        // A null value passes straight through, and String.replace then throws
        // NullPointerException on the null replacement.
        if (value == null) return null;
        // The ampersand must go first, or the & in the entities added for < and > would be escaped
        // a second time. Quotes stay as they are because the values land in element text, not in
        // attributes.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
