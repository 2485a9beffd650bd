/*
 * Holds a male and a female string; the no-argument constructor leaves both null.
 */
package pk.gov.rendanix.hies.models.online;

public class Assignee {

    public String male;
    public String female;

    public Assignee() {
    }

    public Assignee(String male, String female) {
        this.male = male;
        this.female = female;
    }
}
