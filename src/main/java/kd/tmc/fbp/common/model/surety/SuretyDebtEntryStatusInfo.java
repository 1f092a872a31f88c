/*
 * Carries a debt bill's ID, entity identifier and business status for a status update. The entity
 * identifier and status form the same kind of pair that SuretyBillHelper.getActDebtBizStatus reads
 * to decide between settled and guaranteeing.
 */
package kd.tmc.fbp.common.model.surety;

/**
 * 债务单据状态变更传参
 */
public class SuretyDebtEntryStatusInfo {

    // 债务单据ID
    private Long id;

    // 债务单据实体标识
    private String entityName;

    // 债务单据业务状态
    private String bizStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getBizStatus() {
        return bizStatus;
    }

    public void setBizStatus(String bizStatus) {
        this.bizStatus = bizStatus;
    }
}
