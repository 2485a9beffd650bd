/*
 * Holds one member-level record of boxed integers for the S2A and S2B keys, each bound by Gson
 * through its annotated name. The constructor sets oid to the current username after super() has
 * run.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 4)
public class S2ABModel extends SectionMemberModel {

	public S2ABModel(){
		super();
		oid = CustomApplication.getUsername();
	}

	@Expose
	@SerializedName("S2AQ1")
	public Integer s2aq1;

	@Expose
	@SerializedName("S2AQ2")
	public Integer s2aq2;

	@Expose
	@SerializedName("S2AQ3")
	public Integer s2aq3;

	@Expose
	@SerializedName("S2BQ1")
	public Integer s2bq1;

	/**
	 * S2BQ10 and S2BQ11 appear before S2BQ2 because the fields follow the string order of the
	 * keys. Gson binds by key, so reordering the fields changes nothing.
	 */
	@Expose
	@SerializedName("S2BQ10")
	public Integer s2bq10;

	@Expose
	@SerializedName("S2BQ11")
	public Integer s2bq11;

	@Expose
	@SerializedName("S2BQ2")
	public Integer s2bq2;

	@Expose
	@SerializedName("S2BQ3")
	public Integer s2bq3;

	@Expose
	@SerializedName("S2BQ4")
	public Integer s2bq4;

	@Expose
	@SerializedName("S2BQ5")
	public Integer s2bq5;

	@Expose
	@SerializedName("S2BQ6")
	public Integer s2bq6;

	@Expose
	@SerializedName("S2BQ7")
	public Integer s2bq7;

	@Expose
	@SerializedName("S2BQ8")
	public Integer s2bq8;

	@Expose
	@SerializedName("S2BQ9")
	public Integer s2bq9;


	/**
	 * Each double-underscore key is distinct from its plain counterpart, so the two can hold
	 * different values. No underscored key exists for S2BQ1, S2BQ9 or S2BQ11.
	 */
	@Expose
	@SerializedName("__S2BQ2")
	public Integer __s2bq2;

	@Expose
	@SerializedName("__S2BQ3")
	public Integer __s2bq3;

	@Expose
	@SerializedName("__S2BQ4")
	public Integer __s2bq4;

	@Expose
	@SerializedName("__S2BQ5")
	public Integer __s2bq5;

	@Expose
	@SerializedName("__S2BQ6")
	public Integer __s2bq6;

	@Expose
	@SerializedName("__S2BQ7")
	public Integer __s2bq7;

	@Expose
	@SerializedName("__S2BQ8")
	public Integer __s2bq8;

	@Expose
	@SerializedName("__S2BQ10")
	public Integer __s2bq10;


}
