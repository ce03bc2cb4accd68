/*
 * Payload that Gson serializes in launchUnicomApp. It has no getters, so the field names become
 * the JSON keys, and renaming a field changes the launched URL.
 */
package com.tools.unicomsdk.entity;

public class LaunchUnicomAppBean {
    private String openType;
    private String title;
    private String openUrl;
    private String actCode;

    public LaunchUnicomAppBean(String openType, String title, String openUrl, String actCode) {
        this.openType = openType;
        this.title = title;
        this.openUrl = openUrl;
        this.actCode = actCode;
    }
}
