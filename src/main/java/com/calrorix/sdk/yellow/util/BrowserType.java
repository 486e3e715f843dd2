/*
 * Integer codes naming the ways a web page can be opened, from in-app webviews to the system
 * browser.
 */
package com.calrorix.sdk.yellow.util;

public interface BrowserType
{
    /**
     * 模仿拉起的webview
     */
    int PREVIEW_SCROLL = 0x0001;

    /**
     * 全屏网页
     */
    int FULL_WEBVIEW = 0x0002;

    /**
     * 本地浏览器
     */
    int SYSTEM = 0x0003;

    /**
     * jsbridge加两个自定义标题的webview
     */
    int JSBRIDGE_WEBVIEW = 0x0004;
}
