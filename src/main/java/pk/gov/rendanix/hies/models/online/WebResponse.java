package pk.gov.rendanix.hies.models.online;

/**
 * A plain server answer: status 1 on success, else a message.
 */
public class WebResponse {
    public int status;
    public String message;
}
