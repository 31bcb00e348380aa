/*
 * Holds one fault report, with the fault content, the machine id, when it happened and a remark,
 * all given together through the single constructor.
 */
package com.telrerel.model.domain;

public class AddAlarmRecordBean {
    /**
     * 故障内容
     **/
    private String alarmContent;

    /** 机器ID **/
    private String clientId;

    /** 故障发生时间 **/
    private String occurrenceTime;

    private String remark;

    public AddAlarmRecordBean(String alarmContent, String clientId, String occurrenceTime, String remark) {
        this.alarmContent = alarmContent;
        this.clientId = clientId;
        this.occurrenceTime = occurrenceTime;
        this.remark = remark;
    }
}
