/*
 * Sends up to 50 unsent logs in one upload request. It stops early when there is no network, no
 * valid device identity, or when ReportInterval says the back-off has not passed; otherwise it
 * marks the batch as being sent and passes the rows to LogReportCallback.
 */
package com.fenvolin.lib.analysis;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.fenvolin.net.RequestSender;

class LogReportTask implements Runnable{
    final UserLogStore manager;

    LogReportTask(UserLogStore manager){
        this.manager = manager ;
    }

    @Override
    public void run() {

        UserLogStore.logger.debug("start to report user log");

        if(!EnvUtil.isNetworkAvailable(UserLogStore.appContext)){
            return ;// 网络不稳定不进行请求
        }

        DeviceIdentity guid = IdentityManager.getIdentity(UserLogStore.appContext);
        if(guid == null || !guid.isValid())
            return ;

        //检查间隔是否满足
        if(!ReportInterval.isReportDue()){
            UserLogStore.logger.debug("Two reporting interval is too short");
            return ;
        }

        List<UserLog> logs = manager.queryLogs(50);
        if(logs == null || logs.size() == 0){
            UserLogStore.logger.debug("There is not user log to report");
            return ;
        }

        // Setting status 1 first keeps the next report run, which queries only status 0, from
        // sending the same rows again.
        boolean ret = manager.updateReportStatus(logs, 1) ;
        if(!ret){
            UserLogStore.logger.debug("update user log report status error");
            return ;
        }

        UserLogStore.logger.debug("start to report user log, size: " + logs.size());

        //请求数据
        Map<String, String> params = new IdentityHashMap<String, String>() ;
        for(int i=0 ; i< logs.size(); i++){
            params.put(new String("content"), logs.get(i).getContentWithDate());
        }

        AnalysisRequest request = new AnalysisRequest(UserLogStore.appContext, UrlConfig.Endpoints.UPLOAD_URL);
        request.addQueryParams(params);
        RequestSender.executeAsync(request, new LogReportCallback(this, logs));
    }
}
