/*
 * Parsed version check. The flags decide whether an update prompt is shown and whether it can be
 * dismissed. The strings fill the prompt and give the download address.
 */
package com.edu.pengclass.bean;

/**
 * 版本信息：newVersion 有新版本，forceUpgrade 强制升级
 */
public class VersionUpdateBean {
    private boolean newVersion;
    private boolean forceUpgrade;
    private String downloadUrl;
    private String info;
    private String version;

    public boolean isNewVersion() {
        return newVersion;
    }

    /**
     * Only meaningful when isNewVersion() is true.
     */
    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getInfo() {
        return info;
    }

    public String getVersion() {
        return version;
    }
}
