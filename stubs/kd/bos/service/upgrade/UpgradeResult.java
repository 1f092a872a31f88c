package kd.bos.service.upgrade;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：升级结果，升级工具读回日志、错误与是否成功。
 */
public class UpgradeResult {

    private String el;

    private String log;

    private String errorInfo;

    private boolean success = true;

    public void setEl(String el) {
        this.el = el;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
