/*
 * Holds one iterated member record of sixteen boxed integers, each bound by Gson to the JSON key
 * named in its annotation. The class defines no constructor, so it gets the default one and sets
 * no values itself.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.database.annotations.Unique;

@Table(version = 7)
public class S11BModel extends MemberIterativeModel {

	@Unique
	@Expose
	@SerializedName("OcpType")
	public Integer ocpType;

	@Expose
	@SerializedName("IndCode")
	public Integer indCode;


	/**
	 * The a to d suffixes stay lowercase inside the keys. Gson matches keys case-sensitively, so
	 * the JSON must spell S11BQ3a exactly as written.
	 */
	@Expose
	@SerializedName("S11BQ3a")
	public Integer s11bq3a;

	@Expose
	@SerializedName("S11BQ3b")
	public Integer s11bq3b;

	@Expose
	@SerializedName("S11BQ3c")
	public Integer s11bq3c;

	@Expose
	@SerializedName("S11BQ3d")
	public Integer s11bq3d;

	@Expose
	@SerializedName("S11BQ4a")
	public Integer s11bq4a;

	@Expose
	@SerializedName("S11BQ4b")
	public Integer s11bq4b;

	@Expose
	@SerializedName("S11BQ4c")
	public Integer s11bq4c;

	@Expose
	@SerializedName("S11BQ4d")
	public Integer s11bq4d;

	@Expose
	@SerializedName("S11BQ5")
	public Integer s11bq5;

	@Expose
	@SerializedName("S11BQ6")
	public Integer s11bq6;

	@Expose
	@SerializedName("S11BQ7")
	public Integer s11bq7;

	@Expose
	@SerializedName("S11BQ8")
	public Integer s11bq8;

	@Expose
	@SerializedName("S11BQ9")
	public Integer s11bq9;

	@Expose
	@SerializedName("S11BQ10")
	public Integer s11bq10;



}
