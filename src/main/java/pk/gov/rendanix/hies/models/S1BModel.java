/*
 * Holds one member-level record of mostly boxed integers plus two strings, with Gson binding each
 * field to the JSON key in its annotation. The constructor calls super() and then sets oid from
 * CustomApplication.getUsername(), so that value overrides whatever the superclass constructor
 * left.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 6)
public class S1BModel extends SectionMemberModel {

	public S1BModel(){
		super();
		oid = CustomApplication.getUsername();
	}

	@Expose
	@SerializedName("S1BQ1")
	public Integer s1bq1;

	@Expose
	@SerializedName("S1BQ2")
	public Integer s1bq2;

	/**
	 * This key differs from S1BQ2 only by the leading double underscore, so the two are separate
	 * JSON keys holding separate values. Changing either annotation string stops Gson from reading
	 * JSON written under the old key.
	 */
	@Expose
	@SerializedName("__S1BQ2")
	public Integer __s1bq2;

	@Expose
	@SerializedName("S1BQ3")
	public Integer s1bq3;

	/**
	 * This is one of only two String fields. It stays null when its key is absent from the JSON.
	 */
	@Expose
	@SerializedName("S1BQ3_desc")
	public String s1bq3_desc;

	@Expose
	@SerializedName("S1BQ4")
	public Integer s1bq4;

	@Expose
	@SerializedName("S1BQ4_desc")
	public String s1bq4_desc;

	@Expose
	@SerializedName("S1BQ5")
	public Integer s1bq5;

	@Expose
	@SerializedName("S1BQ6")
	public Integer s1bq6;

	@Expose
	@SerializedName("S1BQ7")
	public Integer s1bq7;

	@Expose
	@SerializedName("S1BQ8")
	public Integer s1bq8;

	@Expose
	@SerializedName("S1BQ9")
	public Integer s1bq9;

	@Expose
	@SerializedName("S1BQ91")
	public Integer s1bq91;

	@Expose
	@SerializedName("S1BQ10")
	public Integer s1bq10;

	@Expose
	@SerializedName("S1BQ11")
	public Integer s1bq11;

	@Expose
	@SerializedName("S1BQ12")
	public Integer s1bq12;

	@Expose
	@SerializedName("S1BQ13")
	public Integer s1bq13;

	@Expose
	@SerializedName("S1BQ14")
	public Integer s1bq14;

	@Expose
	@SerializedName("S1BQ151")
	public Integer s1bq151;

	/**
	 * S1BQ1510 to S1BQ1512 follow S1BQ151 in string order, not numeric order, and come before
	 * S1BQ152.
	 */
	@Expose
	@SerializedName("S1BQ1510")
	public Integer s1bq1510;

	@Expose
	@SerializedName("S1BQ1511")
	public Integer s1bq1511;

	@Expose
	@SerializedName("S1BQ1512")
	public Integer s1bq1512;

	@Expose
	@SerializedName("__S1BQ1512")
	public Integer __s1bq1512;

	@Expose
	@SerializedName("S1BQ152")
	public Integer s1bq152;

	@Expose
	@SerializedName("S1BQ153")
	public Integer s1bq153;

	@Expose
	@SerializedName("S1BQ154")
	public Integer s1bq154;

	@Expose
	@SerializedName("S1BQ155")
	public Integer s1bq155;

	@Expose
	@SerializedName("S1BQ156")
	public Integer s1bq156;

	@Expose
	@SerializedName("S1BQ157")
	public Integer s1bq157;

	@Expose
	@SerializedName("S1BQ158")
	public Integer s1bq158;

	@Expose
	@SerializedName("S1BQ159")
	public Integer s1bq159;

	@Expose
	@SerializedName("S1BQ16")
	public Integer s1bq16;



}
