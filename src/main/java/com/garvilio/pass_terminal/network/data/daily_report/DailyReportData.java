/*
 * Pairs a record count with a summed total for one category.
 */
package com.garvilio.pass_terminal.network.data.daily_report;

public class DailyReportData {

    public int numberOfRecords;
    public int total;

    public DailyReportData() {

    }
}
