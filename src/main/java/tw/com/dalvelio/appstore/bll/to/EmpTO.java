/*
 * Copies nine string fields out of a JSON object in the constructor and exposes them through
 * getters; nothing changes them afterwards.
 */
package tw.com.dalvelio.appstore.bll.to;

import org.json.JSONObject;

/**
 * The logged-in employee, read from the server's login "data" or the stored "login" preferences;
 * a missing key leaves its field null.
 */
public class EmpTO {
    private final String empid, empname, ext, deptno, deptname, email, refreshToken, apiToken, accountinfo;

    public EmpTO(JSONObject json) {
        empid = get(json, "empid");
        empname = get(json, "empname");
        ext = get(json, "ext");
        deptno = get(json, "deptno");
        deptname = get(json, "deptname");
        email = get(json, "email");
        refreshToken = get(json, "refreshToken");
        apiToken = get(json, "apiToken");
        accountinfo = get(json, "accountinfo");
    }

    /**
     * isNull is true both for an absent key and for JSON null, giving null; otherwise optString
     * returns the value as text, so a number 1002 becomes "1002".
     */
    private static String get(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getEmpid() { return empid; }
    public String getEmpname() { return empname; }
    public String getExt() { return ext; }
    public String getDeptno() { return deptno; }
    public String getDeptname() { return deptname; }
    public String getEmail() { return email; }
    public String getRefreshToken() { return refreshToken; }
    public String getApiToken() { return apiToken; }
    public String getAccountinfo() { return accountinfo; }
}
