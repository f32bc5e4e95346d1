package com.brinofen.langyi.core;

import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.model.nat.SysPacket;

import java.util.ArrayList;

/**
 * Callbacks for contact state changes, version updates, request errors, triggered actions and
 * toast messages.
 */
public interface CoreServiceListener {

    /**
     * 联系人状态变化监听
     *
     * @param event
     */
    public void onContactsStateChanged(ArrayList<ContactState.Entry> event);


    /**
     * 版本更新
     *
     * @param event
     */
    public void onUpdateVersion(SysPacket event);

    /**
     * 网络响应异常，找不到指定的服务
     *
     * @param reason
     * @param url
     */
    public void onRequestError(int reason, String url);

    /**
     * 功能接口触发
     *
     * @param result
     */
    public void onTriggerAction(int result);


    /**
     * Asks the listener to show msg as a toast.
     */
    public void onShowToast(CharSequence msg);
}
