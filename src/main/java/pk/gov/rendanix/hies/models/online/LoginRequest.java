/*
 * Login payload of credentials, device id and a location fix; the four coordinates are primitive
 * doubles, so they are never null.
 */
package pk.gov.rendanix.hies.models.online;

public class LoginRequest {
    public String nic;
    public String pwd;
    public String deviceId;
    public double longitude;
    public double latitude;
    public double altitude;
    public double accuracy;

    /**
     * The username argument is stored as nic and the password as pwd; longitude comes before
     * latitude in the argument order.
     */
    public LoginRequest(String username, String password, String deviceID, double longitude, double latitude,
                        double altitude, double accuracy) {
        this.nic = username;
        this.pwd = password;
        this.deviceId = deviceID;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
    }
}
