/*
 * Public-field holder for an issue record: type, subject, section, description, contact,
 * enum_gender, ebcode, hhno, status and db_json. All ids in it, including id, are Strings.
 */
package pk.gov.rendanix.hies.models.online;

public class IssueResponse {
    public String description;
    public String type;//Problem/Query
    public String enum_gender;
    public String id;
    public String message;
    public String contact;
    public String version;
    public String oid;
    public String db_json;
    public String backtrace;
    public Integer status;
    public String section;
    public String subject;
    public String ebcode;
    public String hhno;

}
