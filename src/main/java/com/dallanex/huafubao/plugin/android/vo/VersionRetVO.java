package com.dallanex.huafubao.plugin.android.vo;

import com.google.gson.annotations.Expose;

public class VersionRetVO {
    
    /**
     * Compare retCode with this value: "1" means an update is available, "0" means none.
     */
    public final static String UPDATE_CODE="1";
    //服务端版本
    @Expose
    public String version="1.0";
    //更新时返回链接
    @Expose
    public String URL;
    //更新描述
    @Expose
    public String updateInfo;
    //返回码 0:无需更新;1:可更新;
    @Expose
    public String retCode;
    /*
    {
    “version”: {版本序列（例3.0.0.1）},
    “URL”: “{下载链接}”,
    “updateInfo”：“{更新说明}”
    “retCode”: “0/1” //0:无需更新;1:可更新;
    }
    */
}
