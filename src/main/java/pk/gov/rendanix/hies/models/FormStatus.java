/*
 * Per-household record with one Float slot for each questionnaire section, s0 through s12,
 * including lettered subsections. Unlike the other models here it has no @Table annotation, and
 * none of its fields carries @Expose or @SerializedName. The constructor stamps oid from
 * CustomApplication.getUsername().
 */
package pk.gov.rendanix.hies.models;

import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.CustomApplication;

public class FormStatus extends SectionHouseholdModel {

    /**
     * Every slot is a boxed Float that defaults to null, so a section that was never assigned can
     * be told apart from 0.0f.
     */
    public Float s0;

    public Float s1a;
    public Float s1b;
    public Float s2ab;
    public Float s2c;
    public Float s3a;
    public Float s3b;
    public Float s3c;
    public Float s3d;
    public Float s4a;
    public Float s4b;
    public Float s4c;
    public Float s4d;
    public Float s4e;
    public Float s5a;
    public Float s5b;
    public Float s5c;
    public Float s5d;
    public Float s6a;
    public Float s6b;
    public Float s6c;
    public Float s6d;
    public Float s6e;
    public Float s7;
    public Float s8;
    public Float s9a;
    public Float s9b;
    public Float s10a;
    public Float s10b;
    public Float s10c;
    public Float s11a;
    public Float s11b;
    public Float s12;


    public FormStatus() {
        oid = CustomApplication.getUsername();
    }
}
