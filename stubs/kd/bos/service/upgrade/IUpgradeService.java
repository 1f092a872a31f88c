package kd.bos.service.upgrade;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：升级工具调用的升级插件接口。
 */
public interface IUpgradeService {

    UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
