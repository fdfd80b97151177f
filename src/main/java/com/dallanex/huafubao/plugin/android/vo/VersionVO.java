/*
 * Gson body for a version-check request whose defaults already name the client and ask for a type
 * 0 update check, so only versionCode needs setting.
 */
package com.dallanex.huafubao.plugin.android.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionVO {
    
    /**
     * Not serialized itself; it only supplies the clientName default.
     */
    public final static String CLIENT_NAME="RemoteBilling";
    /**
     * Sent as clientName; it equals CLIENT_NAME unless reassigned.
     */
    @Expose
    @SerializedName("clientName")
    public String clientName=CLIENT_NAME;  
    //当前版本
    @Expose
    @SerializedName("versionCode")
    public String versionCode="";  
    //类型 0：检查更新 1：客户端检查更新时检测服务端有没有关了检测更新
    @Expose
    @SerializedName("type")
    public String type="0";
    
    /*
    {
     “clientName”: “RemoteBilling”,
     “versionCode”: “3.0.0.1” //当前版本
     “type”："0" //类型 0：检查更新 
     }
     */
}
