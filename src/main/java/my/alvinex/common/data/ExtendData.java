/*
 * Parses the engine's role-data JSON into public fields. parse never throws: malformed input is
 * logged and a default object (type 0, empty strings) is returned. Because the opt methods don't
 * throw, a parse either reads every field or none. Missing keys give 0 or "".
 */
package my.alvinex.common.data;

import org.json.JSONObject;

import my.alvinex.common.utils.Logger;

/**
 * 引擎上报的角色数据，json 格式：
 * {"type":2,"roleId":"","roleName":"","serverId":"","serverName":"","level":"","job":""}
 * type: 2 创建角色，3 进入游戏，7 升级
 */
public final class ExtendData {

    public int type;
    public String roleId = "";
    public String roleName = "";
    public String serverId = "";
    public String serverName = "";
    public String level = "";
    public String job = "";

    public static ExtendData parse(String json) {
        final ExtendData data = new ExtendData();
        try {
            final JSONObject obj = new JSONObject(json);
            data.type = obj.optInt("type");
            data.roleId = obj.optString("roleId");
            data.roleName = obj.optString("roleName");
            data.serverId = obj.optString("serverId");
            data.serverName = obj.optString("serverName");
            data.level = obj.optString("level");
            data.job = obj.optString("job");
        } catch (Exception e) {
            Logger.logException("角色数据解析失败 " + json, e);
        }
        return data;
    }
}
