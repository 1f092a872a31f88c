/*
 * Ignores org and bill, numbering each entity from an in-memory counter rather than from
 * configured code rules.
 */
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：编码规则服务，每个实体一个流水号。
 */
public class CodeRuleServiceHelper {

    private static final Map<String, Integer> SEQUENCES = new HashMap<>();

    public static synchronized String getNumber(String entityName, DynamicObject dataEntity, String orgId) {
        int seq = SEQUENCES.merge(entityName, 1, Integer::sum);
        return String.format("%s-%05d", entityName.toUpperCase(), seq);
    }
}
