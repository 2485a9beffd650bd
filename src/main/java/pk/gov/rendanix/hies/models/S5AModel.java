/*
 * Holds one household's answers for a block of questionnaire items as nullable Integer fields.
 * Gson binds each field to the JSON key named in its SerializedName annotation, and the base type
 * SectionHouseholdModel handles storage. Boxed Integer keeps an unanswered item as null instead of
 * zero. Several keys appear twice, once with a double-underscore prefix; these are independent
 * fields, and nothing here copies one to the other.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.CustomApplication;

/**
 * Table sets version 5 for this model; the database annotations package reads the value, not
 * anything in this class.
 */
@Table(version = 5)
public class S5AModel extends SectionHouseholdModel {

    /**
     * SerializedName fixes the JSON key, so the Java field can be renamed, but the string must
     * match the key in the JSON being read or written.
     */
    @SerializedName("S5AQ1")
    @Expose
    public Integer s5aq1;

    @SerializedName("S5AQ2")
    @Expose
    public Integer s5aq2;

    /**
     * __S5AQ3 and S5AQ3 are two distinct JSON keys. Gson fills each only from its own key, so a
     * payload carrying one leaves the other null.
     */
    @SerializedName("__S5AQ3")
    @Expose
    public Integer __s5aq3;

    @SerializedName("S5AQ3")
    @Expose
    public Integer s5aq3;

    @SerializedName("S5AQ4")
    @Expose
    public Integer s5aq4;

    @SerializedName("__S5AQ5")
    @Expose
    public Integer __s5aq5;

    @SerializedName("S5AQ5")
    @Expose
    public Integer s5aq5;

    @SerializedName("__S5AQ6")
    @Expose
    public Integer __s5aq6;

    @SerializedName("S5AQ6")
    @Expose
    public Integer s5aq6;

    @SerializedName("__S5AQ7")
    @Expose
    public Integer __s5aq7;

    @SerializedName("S5AQ7")
    @Expose
    public Integer s5aq7;

    @SerializedName("__S5AQ8")
    @Expose
    public Integer __s5aq8;

    @SerializedName("S5AQ8")
    @Expose
    public Integer s5aq8;

    @SerializedName("__S5AQ9")
    @Expose
    public Integer __s5aq9;

    @SerializedName("S5AQ9")
    @Expose
    public Integer s5aq9;

    @SerializedName("__S5AQ10")
    @Expose
    public Integer __s5aq10;

    @SerializedName("S5AQ10")
    @Expose
    public Integer s5aq10;

    /**
     * Items 111 to 119 each have an a and a b Integer field. Gson matches keys case-sensitively,
     * so the lowercase suffix is part of the key.
     */
    @SerializedName("S5AQ111a")
    @Expose
    public Integer s5aq111a;

    @SerializedName("S5AQ111b")
    @Expose
    public Integer s5aq111b;

    @SerializedName("S5AQ112a")
    @Expose
    public Integer s5aq112a;

    @SerializedName("S5AQ112b")
    @Expose
    public Integer s5aq112b;

    @SerializedName("S5AQ113a")
    @Expose
    public Integer s5aq113a;

    @SerializedName("S5AQ113b")
    @Expose
    public Integer s5aq113b;

    @SerializedName("S5AQ114a")
    @Expose
    public Integer s5aq114a;

    @SerializedName("S5AQ114b")
    @Expose
    public Integer s5aq114b;

    @SerializedName("S5AQ115a")
    @Expose
    public Integer s5aq115a;

    @SerializedName("S5AQ115b")
    @Expose
    public Integer s5aq115b;

    @SerializedName("S5AQ116a")
    @Expose
    public Integer s5aq116a;

    @SerializedName("S5AQ116b")
    @Expose
    public Integer s5aq116b;

    @SerializedName("S5AQ117a")
    @Expose
    public Integer s5aq117a;

    @SerializedName("S5AQ117b")
    @Expose
    public Integer s5aq117b;

    @SerializedName("S5AQ118a")
    @Expose
    public Integer s5aq118a;

    @SerializedName("S5AQ118b")
    @Expose
    public Integer s5aq118b;

    @SerializedName("S5AQ119a")
    @Expose
    public Integer s5aq119a;

    @SerializedName("S5AQ119b")
    @Expose
    public Integer s5aq119b;

    /**
     * These keys follow the pattern 11b plus a digit, so S5AQ11b1 and S5AQ111b are unrelated
     * fields despite the similar spelling.
     */
    @SerializedName("S5AQ11b1")
    @Expose
    public Integer s5aq11b1;

    @SerializedName("S5AQ11b2")
    @Expose
    public Integer s5aq11b2;

    @SerializedName("S5AQ11b3")
    @Expose
    public Integer s5aq11b3;

    @SerializedName("S5AQ11b4")
    @Expose
    public Integer s5aq11b4;

    @SerializedName("S5AQ121a")
    @Expose
    public Integer s5aq121a;

    @SerializedName("S5AQ121b")
    @Expose
    public Integer s5aq121b;

    @SerializedName("S5AQ122a")
    @Expose
    public Integer s5aq122a;

    @SerializedName("S5AQ122b")
    @Expose
    public Integer s5aq122b;

    @SerializedName("S5AQ123a")
    @Expose
    public Integer s5aq123a;

    @SerializedName("S5AQ123b")
    @Expose
    public Integer s5aq123b;

    /**
     * The S5AQ1310 pair is declared between S5AQ131 and S5AQ132. Gson matches by key, not
     * position, so this order does not affect parsing.
     */
    @SerializedName("S5AQ131")
    @Expose
    public Integer s5aq131;

    @SerializedName("__S5AQ1310")
    @Expose
    public Integer __s5aq1310;

    @SerializedName("S5AQ1310")
    @Expose
    public Integer s5aq1310;

    @SerializedName("S5AQ132")
    @Expose
    public Integer s5aq132;

    @SerializedName("S5AQ133")
    @Expose
    public Integer s5aq133;

    @SerializedName("S5AQ134")
    @Expose
    public Integer s5aq134;

    @SerializedName("S5AQ135")
    @Expose
    public Integer s5aq135;

    @SerializedName("S5AQ136")
    @Expose
    public Integer s5aq136;

    @SerializedName("S5AQ137")
    @Expose
    public Integer s5aq137;

    @SerializedName("S5AQ138")
    @Expose
    public Integer s5aq138;

    @SerializedName("S5AQ139")
    @Expose
    public Integer s5aq139;

    @SerializedName("S5AQ14")
    @Expose
    public Integer s5aq14;

    @SerializedName("S5AQ15a")
    @Expose
    public Integer s5aq15a;

    @SerializedName("S5AQ15b")
    @Expose
    public Integer s5aq15b;

    /**
     * Items 161 to 163 each hold three values, under the suffixes a, b and c.
     */
    @SerializedName("S5AQ161a")
    @Expose
    public Integer s5aq161a;

    @SerializedName("S5AQ161b")
    @Expose
    public Integer s5aq161b;

    @SerializedName("S5AQ161c")
    @Expose
    public Integer s5aq161c;

    @SerializedName("S5AQ162a")
    @Expose
    public Integer s5aq162a;

    @SerializedName("S5AQ162b")
    @Expose
    public Integer s5aq162b;

    @SerializedName("S5AQ162c")
    @Expose
    public Integer s5aq162c;

    @SerializedName("S5AQ163a")
    @Expose
    public Integer s5aq163a;

    @SerializedName("S5AQ163b")
    @Expose
    public Integer s5aq163b;

    @SerializedName("S5AQ163c")
    @Expose
    public Integer s5aq163c;

    /**
     * Gson uses a class's no-argument constructor when one exists, so objects parsed from JSON
     * also get oid set here before their fields are filled.
     */
    public S5AModel() {
        super();
        // This runs after super(), so the username replaces any oid the base constructor set.
        oid = CustomApplication.getUsername();
    }
}
