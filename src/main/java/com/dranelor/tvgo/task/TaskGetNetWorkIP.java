/*
 * Works out the network operator from an IP lookup page and stores a numeric code for it in shared
 * preferences. execute() only queues a GET request through DataLoader, with this task as the
 * callback, and returns null straight away. The response arrives later in notifyMessage, which
 * decodes the raw bytes as UTF-8, parses them as JSON and reads the "city" field. It then picks a
 * code by keyword. Errors are ignored, so a failed lookup leaves any earlier stored code in place.
 */
package com.dranelor.tvgo.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranelor.tvgo.constants.Const;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.executor.TaskBasic;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.SharedPreferenceUtil;

import java.util.HashMap;

public class TaskGetNetWorkIP extends TaskBasic<Void> implements DataCallback {

    @Override
    public Void execute() {
        ResponseData data = new ResponseData();
        data.path = "https://www.ip.cn/";
        data.header = new HashMap<>();
        data.header.put("User-Agent", "curl/7.64.1");
        data.type = InfoType.GET_REQUEST.toString();
        // With analysis off, the response body is expected as a raw byte array, which
        // notifyMessage casts directly.
        data.isAnalyze = false;
        DataLoader.getInstance().loadData(this, data);
        return null;
    }

    @Override
    public void preExecute(ResponseData request) {

    }

    @Override
    public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
        String result = new String((byte[]) response.data, "UTF-8");
        LogUtil.d(TAG, "Location:" + result);
        if (!TextUtils.isEmpty(result)) {
            JSONObject json = JSON.parseObject(result);
            String info = json.getString("city");
            if (!TextUtils.isEmpty(info)) {
                // The code starts at 5 and stays there when no keyword matches. For example, a
                // city text containing none of the three keywords stores 5. The values follow the
                // list documented on Const.Default_Network_Type.
                int type = Const.Default_Network_Type;
                // The first matching keyword wins, so a text containing several keywords gets the
                // code of the earliest check.
                if (info.contains("移动"))
                    type = 3;
                else if (info.contains("电信"))
                    type = 2;
                else if (info.contains("联通"))
                    type = 4;
                SharedPreferenceUtil.getInstance().setInt(Const.NET_WORK_TYPE, type);
                LogUtil.d(TAG, "city:" + info);
            }
        }
    }

    @Override
    public void notifyError(ResponseData request, ResponseData response, Exception e) {

    }


}
