/*
 * Only public mutable fields and no logic. Other code writes the screen size, address and key, and
 * fills the app-init group from the server's reply.
 */
package com.nd.overseas.core;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

/**
 * 运行期配置：屏幕尺寸、接口地址、会话密钥，以及应用初始化(AppInit)返回的服务器设置。
 */
public class SdkConfig {
    public int screenWidth;
    public int screenHeight;
    // 接口地址，首次使用时从 ServerAddress 读取
    public String baseUrl;
    // 会话密钥，随应用初始化以 RSA 加密发给服务器
    public byte[] cachedKey;

    // 应用初始化返回
    public String serverTime;
    public String appName;
    public String protocolUrl;
    public boolean initialized;
    public boolean analyFlag;
    public List<ThirdLoginInfo> thirdPlatformList;
}
