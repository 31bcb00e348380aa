/*
 * Collects shared string constants used as lookup keys, covering selection flags, network and
 * language types, connection state, company and contact data, cleaning counters and account
 * fields. As interface fields, every one is implicitly public, static and final.
 */
package com.telrerel.model.domain;

/**
 * Description : 全局名称统一声明
 */

public interface Name {

    String ISSELECTCHECKBOX = "isselectcheckbox";
    String ISSELECTPEOPLECHECKBOX = "isselectpeoplecheckbox";
    String NET_TYPE = "net_type";
    String LANGUAGE_TYPE = "language_type";
    /**
     * The value is upper case, unlike its neighbours, so anything stored under this key must use
     * exactly this text.
     */
    String CONNECT_STATE = "CONNECT_STATE";
    String SYSTEM_ID = "system_Id";
    String COMPANY = "company";
    String LASTTIME = "lasttime";
    String NEXTTIME = "nexttime";
    String WAYCONTACTS = "waycontacts";
    String TOILETSNUMBER = "toiletsnumber";
    String ALLCLEANING = "allcleaning";
    String SINGLEPOINTCLEANING = "singlepointcleaning";
    String SERIALNUMBER = "serialnumber";
    String STARTCLEAN = "startClean";// 开始洗手
    String CLEANCOUNT = "cleancount";// 洗手计数

    //用户权限
    String REMAINING = "remaining";//权限时间（或人次）
    String OVERDUE_DATE = "overdueDate";//到期日期
    String ACCOUNT_STATE = "account_state";//账户状态
    /**
     * GUEST and ADMIN hold role names rather than storage keys.
     */
    String GUEST="guest";
    String ADMIN = "admin";
}
