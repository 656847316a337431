package com.melvirex;

import android.app.Activity;
import android.content.Context;

import com.melvirex.callback.PushCallBack;
import com.melvirex.common.BasePush;
import com.melvirex.common.MessageListener;
import com.melvirex.common.PushCommon;
import com.melvirex.common.ReceiveResult;
import com.melvirex.ralsavel.XGPush;

import java.util.Map;

public class PushUtils {
    private static PushUtils push = null;


    private BasePush basePush;

    private boolean init = false;

    private PushCallBack pushCallBack = null;

    private Context context;

    private MessageListener messageListener;

    public static PushUtils getInstance(){
        if(push == null){
            push = new PushUtils();
        }
        return push;
    }


    /**
     * 设置参数
     */
    public void setProperties(Map<Object,Object> parm) {
        basePush.setProperties(parm);
    }


    /**
     * 使用此方法进行初始化
     * @param choose 1 为信鸽推送
     * @return
     */
    public PushUtils init(Context context, int choose, String appId, String appKey, PushCallBack pushCallBack) {
        switch (choose) {
            case PushCommon.XG_TAG:
                basePush = new XGPush(appId, appKey, context);
                break;
            default:
                throw new IllegalStateException("please use PushCommon ");
        }
        this.context = context;
        this.pushCallBack = pushCallBack;
        return push;
    }


    /**
     * 使用此方法进行初始化
     * @param choose 1 为信鸽推送
     * @return
     */
    public PushUtils init(Context context, int choose, String appId, String appKey) {
        return init(context, choose, appId, appKey, null);
    }

    public void register(){
        basePush.register(pushCallBack);
    }

    public MessageListener getMessageListener() {
        return messageListener;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public ReceiveResult getResult(Activity context) {
        return basePush.getResult(context);
    }

    public void stop(Activity cls){
        basePush.onstop(cls);
    }

}
