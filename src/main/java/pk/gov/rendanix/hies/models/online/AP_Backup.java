/*
 * Plain public-field holder for a backup record: status, message and backtrace, ids, a creation
 * timestamp, and two named database JSON payloads.
 */
package pk.gov.rendanix.hies.models.online;

public class AP_Backup {
    public String message;
    public String backtrace;
    public Integer status;
    public String oid;
    public Integer id;
    public String version;
    public Long ts_created;
    public String main_db_name;
    public String main_db_json;
    public String user_db_name;
    public String user_db_json;

}
