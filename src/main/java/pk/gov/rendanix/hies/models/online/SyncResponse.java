package pk.gov.rendanix.hies.models.online;

import java.util.Map;

/**
 * The server's answer to an upload: status 1 on success, and per table the [aid, sid] pairs of
 * the stored rows.
 */
public class SyncResponse {
    public int status;
    public String message;
    public String backtrace;
    public Map<String, int[][]> ids;
}
