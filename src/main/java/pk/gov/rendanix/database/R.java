package pk.gov.rendanix.database;

public final class R {

    private R(){}
}
