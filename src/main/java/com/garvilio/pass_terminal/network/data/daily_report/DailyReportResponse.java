/*
 * Wraps the daily report payload so it arrives alongside the shared status flags.
 */
package com.garvilio.pass_terminal.network.data.daily_report;

import com.garvilio.pass_terminal.network.data.BaseResponse;

public class DailyReportResponse extends BaseResponse {

    public DailyReport dailyReport;

    @Override
    public String parseMessage() {
        return null;
    }
}
