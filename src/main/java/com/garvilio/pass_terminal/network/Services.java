/*
 * Retrofit interface for the terminal's remote calls: six JSON GET routines and one SOAP POST.
 * Each JSON call sends username and hash as query parameters, plus its own extra ones, and hands
 * the parsed response to a Callback asynchronously. Instances come from RestManager.getService or
 * getXmlService. The SOAP method's path resolves only against the XML adapter's base.
 */
package com.garvilio.pass_terminal.network;

import com.garvilio.pass_terminal.network.data.DiscountsResponse;
import com.garvilio.pass_terminal.network.data.TransactionCancelResponse;
import com.garvilio.pass_terminal.network.data.TransactionRecordByUserIdResponse;
import com.garvilio.pass_terminal.network.data.TransactionRecordResponse;
import com.garvilio.pass_terminal.network.data.UsercheckResponse;
import com.garvilio.pass_terminal.network.data.transaction_pay.TransactionPayResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface Services {

    @GET(ApiConstants.URL_ROUTINE_DISCOUNTS)
    void discounts(
            @Query("username") String username,
            @Query("hash") String hash,
            Callback<DiscountsResponse> cb);

    @GET(ApiConstants.URL_ROUTINE_TRANSACTION_CANCEL)
    void transactionCancel(
            @Query("username") String username,
            @Query("transactionid") String trsId,
            @Query("hash") String hash,
            @Query("isrecord") String isRecord,
            Callback<TransactionCancelResponse> cb);

    /**
     * Identifies the customer by card ID. transactionRecordByUserId below takes the same
     * parameters but sends a user ID in its place.
     */
    @GET(ApiConstants.URL_ROUTINE_TRANSACTION_RECORD)
    void transactionRecord(
            @Query("username") String username,
            @Query("hash") String hash,
            @Query("cardid") String cardId,
            @Query("price") String price,
            @Query("discountid") int discountID,
            @Query("transactionid") String transactionId,
            Callback<TransactionRecordResponse> cb);

    @GET(ApiConstants.URL_ROUTINE_TRANSACTION_RECORD_BY_USERID)
    void transactionRecordByUserId(
            @Query("username") String username,
            @Query("hash") String hash,
            @Query("userid") String userId,
            @Query("price") String price,
            @Query("discountid") int discountID,
            @Query("transactionid") String transactionId,
            Callback<TransactionRecordByUserIdResponse> cb);

    /**
     * Despite its name it calls the transaction_pay routine, and it sends the PIN in the query
     * string next to the card ID.
     */
    @GET(ApiConstants.URL_ROUTINE_TRANSACTION_PAY)
    void transactionVoucher(
            @Query("username") String username,
            @Query("hash") String hash,
            @Query("cardid") String cardId,
            @Query("pin") String pin,
            @Query("price") String price,
            @Query("discountid") int discountID,
            @Query("transactionid") String transactionId,
            Callback<TransactionPayResponse> cb);

    @GET(ApiConstants.URL_ROUTINE_USERCHECK)
    void usercheck(
            @Query("username") String username,
            @Query("hash") String hash,
            Callback<UsercheckResponse> cb);


    // XML Services
    @POST(ApiConstants.URL_LIFT_RS_GET_LOGIN_INFO)
    void getLoginInfo(@Body String xmlBody, Callback<String> cb);


}
