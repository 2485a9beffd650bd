package pk.gov.rendanix.hies.models.online;

import java.io.Serializable;

import pk.gov.rendanix.database.annotations.PrimaryKey;

public class BlockBoundary implements Serializable {

    @PrimaryKey(autogenerate = false)
    public String blockCode;
    public String geoJson;
}
