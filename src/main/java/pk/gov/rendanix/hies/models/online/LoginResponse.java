/*
 * Serializable holder for a user's account details: identity and employee fields, role, a training
 * flag, apk and db version codes, last login and a token. It has no default constructor, so in
 * code it is built only through the sixteen-argument constructor.
 */
package pk.gov.rendanix.hies.models.online;

import java.io.Serializable;

public class LoginResponse implements Serializable {
    public Integer id;
    public String userId;
    public String userPno;
    public String pwd;
    public String empName;
    public String desig;
    public Integer foId;
    public String deviceId;
    public String lastLogin;
    public String verCodeApk;
    public String verCodeDb;
    public String gender;
    public Integer roleId;
    public Boolean isTraind;
    public Integer fo;
    public String token;

    /**
     * Assigns every argument to the field of the same name; foId and fo are separate Integer
     * fields, and both are kept.
     */
    public LoginResponse(Integer id, String userId, String userPno, String pwd, String empName,
                         String desig, Integer foId, String deviceId, String lastLogin,
                         String verCodeApk, String verCodeDb, String gender, Integer roleId,
                         Boolean isTraind, Integer fo, String token) {
        this.id = id;
        this.userId = userId;
        this.userPno = userPno;
        this.pwd = pwd;
        this.empName = empName;
        this.desig = desig;
        this.foId = foId;
        this.deviceId = deviceId;
        this.lastLogin = lastLogin;
        this.verCodeApk = verCodeApk;
        this.verCodeDb = verCodeDb;
        this.gender = gender;
        this.roleId = roleId;
        this.isTraind = isTraind;
        this.fo = fo;
        this.token = token;
    }

}
