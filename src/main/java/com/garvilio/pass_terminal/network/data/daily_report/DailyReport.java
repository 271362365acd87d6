/*
 * Daily purchase and voucher figures, each as totals and cancellations, plus a daily sum.
 */
package com.garvilio.pass_terminal.network.data.daily_report;

public class DailyReport {

    public DailyReportData canceledPurchaseData;
    public DailyReportData totalPurchaseData;
    public DailyReportData canceledVoucherData;
    public DailyReportData totalVoucherData;
    public int dailySum;
}
