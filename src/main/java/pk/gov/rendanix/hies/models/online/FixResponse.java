/*
 * Public-field holder for a fix record: title, description, requirements, conf_fix and db_fix
 * strings, status, delivery_status, version and a creation timestamp.
 */
package pk.gov.rendanix.hies.models.online;

public class FixResponse {
    public String description;
    public String message;
    public String oid;
    public Integer status;
    public Integer version;
    public String title;
    public Integer id;
    public Long ts_created;
    public String requirements;
    public String backtrace;
    public String conf_fix;
    public String db_fix;
    public Integer delivery_status;

}
