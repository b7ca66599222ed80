/*
 * Plain holder of role data passed to AccountManager.reportGameEvent; every field, level included,
 * is a public string with no checks.
 */
package com.xy.xypay.bean;

/**
 * 游戏角色数据上报。data_type: "2" 创建角色，"3" 进入游戏，"7" 升级，"9"/"8" 随后的补充上报。
 */
public class GameEventData {
    public String role_id;
    public String role_name;
    public String server_id;
    public String server_name;
    public String level;
    public String job;
    public String data_type;
}
