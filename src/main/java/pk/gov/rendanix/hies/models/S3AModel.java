/*
 * Holds one member-level record for the S3A keys as boxed integers, each bound by Gson to the key
 * in its annotation. The constructor sets oid from CustomApplication.getUsername() after super()
 * runs.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 2)
public class S3AModel extends SectionMemberModel {

	public S3AModel(){
		super();
		oid = CustomApplication.getUsername();
	}

	@Expose
	@SerializedName("S3AQ1")
	public Integer s3aq1;

	/**
	 * S3AQ10 to S3AQ17 sit between S3AQ1 and S3AQ2 because the fields follow the string order of
	 * the keys.
	 */
	@Expose
	@SerializedName("S3AQ10")
	public Integer s3aq10;

	@Expose
	@SerializedName("S3AQ11")
	public Integer s3aq11;

	@Expose
	@SerializedName("S3AQ12")
	public Integer s3aq12;

	@Expose
	@SerializedName("S3AQ13")
	public Integer s3aq13;

	@Expose
	@SerializedName("S3AQ14")
	public Integer s3aq14;

	@Expose
	@SerializedName("S3AQ15")
	public Integer s3aq15;

	@Expose
	@SerializedName("S3AQ16")
	public Integer s3aq16;

	/**
	 * Three keys share the S3AQ17 stem and end in a lowercase l, s or w. Gson matches keys
	 * case-sensitively, so S3AQ17L would not bind to this field.
	 */
	@Expose
	@SerializedName("S3AQ17l")
	public Integer s3aq17l;

	@Expose
	@SerializedName("S3AQ17s")
	public Integer s3aq17s;

	@Expose
	@SerializedName("S3AQ17w")
	public Integer s3aq17w;

	@Expose
	@SerializedName("S3AQ2")
	public Integer s3aq2;

	@Expose
	@SerializedName("S3AQ3")
	public Integer s3aq3;

	@Expose
	@SerializedName("S3AQ4")
	public Integer s3aq4;

	@Expose
	@SerializedName("S3AQ5")
	public Integer s3aq5;

	@Expose
	@SerializedName("S3AQ6")
	public Integer s3aq6;

	@Expose
	@SerializedName("S3AQ7")
	public Integer s3aq7;

	@Expose
	@SerializedName("S3AQ8")
	public Integer s3aq8;

	@Expose
	@SerializedName("S3AQ9")
	public Integer s3aq9;


	/**
	 * Five double-underscore keys sit beside S3AQ11, S3AQ13, S3AQ6, S3AQ7 and S3AQ8 as distinct
	 * JSON entries.
	 */
	@Expose
	@SerializedName("__S3AQ11")
	public Integer __s3aq11;

	@Expose
	@SerializedName("__S3AQ13")
	public Integer __s3aq13;

	@Expose
	@SerializedName("__S3AQ6")
	public Integer __s3aq6;

	@Expose
	@SerializedName("__S3AQ7")
	public Integer __s3aq7;

	@Expose
	@SerializedName("__S3AQ8")
	public Integer __s3aq8;



}
