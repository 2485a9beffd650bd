/*
 * Holds one member-level record for the S2C keys, all as boxed integers, with Gson reading and
 * writing each field under the key in its SerializedName. The constructor runs super() and then
 * sets oid from CustomApplication.getUsername(), so each instance built through it carries that
 * username before any JSON is applied. Fields are listed in the string order of their keys. Most
 * keys are grouped by a shared prefix followed by item digits, such as S2CQ10 followed by 1 to 16.
 * Only two double-underscore keys exist, and they are placed after the rest.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 7)
public class S2CModel extends SectionMemberModel {

	/**
	 * Java requires super() to come first. Because the assignment follows it, the superclass
	 * cannot leave its own oid in place.
	 */
	public S2CModel(){
		super();
		oid = CustomApplication.getUsername();
	}

	/**
	 * Boxed Integer lets a key missing from the JSON leave the field null, so a missing key can be
	 * told apart from a stored 0.
	 */
	@Expose
	@SerializedName("S2CQ1")
	public Integer s2cq1;

	@Expose
	@SerializedName("S2CQ101")
	public Integer s2cq101;

	/**
	 * S2CQ1010 to S2CQ1016 come right after S2CQ101 in string order. The S2CQ10 group runs on to
	 * S2CQ109, sixteen items in all.
	 */
	@Expose
	@SerializedName("S2CQ1010")
	public Integer s2cq1010;

	@Expose
	@SerializedName("S2CQ1011")
	public Integer s2cq1011;

	@Expose
	@SerializedName("S2CQ1012")
	public Integer s2cq1012;

	@Expose
	@SerializedName("S2CQ1013")
	public Integer s2cq1013;

	@Expose
	@SerializedName("S2CQ1014")
	public Integer s2cq1014;

	@Expose
	@SerializedName("S2CQ1015")
	public Integer s2cq1015;

	@Expose
	@SerializedName("S2CQ1016")
	public Integer s2cq1016;

	@Expose
	@SerializedName("S2CQ102")
	public Integer s2cq102;

	@Expose
	@SerializedName("S2CQ103")
	public Integer s2cq103;

	@Expose
	@SerializedName("S2CQ104")
	public Integer s2cq104;

	@Expose
	@SerializedName("S2CQ105")
	public Integer s2cq105;

	@Expose
	@SerializedName("S2CQ106")
	public Integer s2cq106;

	@Expose
	@SerializedName("S2CQ107")
	public Integer s2cq107;

	@Expose
	@SerializedName("S2CQ108")
	public Integer s2cq108;

	@Expose
	@SerializedName("S2CQ109")
	public Integer s2cq109;

	/**
	 * The S2CQ11 group starts with S2CQ111 and runs to S2CQ118. There is no bare S2CQ11 key.
	 */
	@Expose
	@SerializedName("S2CQ111")
	public Integer s2cq111;

	@Expose
	@SerializedName("S2CQ112")
	public Integer s2cq112;

	@Expose
	@SerializedName("S2CQ113")
	public Integer s2cq113;

	@Expose
	@SerializedName("S2CQ114")
	public Integer s2cq114;

	@Expose
	@SerializedName("S2CQ115")
	public Integer s2cq115;

	@Expose
	@SerializedName("S2CQ116")
	public Integer s2cq116;

	@Expose
	@SerializedName("S2CQ117")
	public Integer s2cq117;

	@Expose
	@SerializedName("S2CQ118")
	public Integer s2cq118;

	/**
	 * The S2CQ12 group has three items, and S2CQ13 has seven, from S2CQ131 to S2CQ137.
	 */
	@Expose
	@SerializedName("S2CQ121")
	public Integer s2cq121;

	@Expose
	@SerializedName("S2CQ122")
	public Integer s2cq122;

	@Expose
	@SerializedName("S2CQ123")
	public Integer s2cq123;

	@Expose
	@SerializedName("S2CQ131")
	public Integer s2cq131;

	@Expose
	@SerializedName("S2CQ132")
	public Integer s2cq132;

	@Expose
	@SerializedName("S2CQ133")
	public Integer s2cq133;

	@Expose
	@SerializedName("S2CQ134")
	public Integer s2cq134;

	@Expose
	@SerializedName("S2CQ135")
	public Integer s2cq135;

	@Expose
	@SerializedName("S2CQ136")
	public Integer s2cq136;

	@Expose
	@SerializedName("S2CQ137")
	public Integer s2cq137;

	@Expose
	@SerializedName("S2CQ141")
	public Integer s2cq141;

	/**
	 * S2CQ1410 is item 10 of the S2CQ14 group and sorts between S2CQ141 and S2CQ142. It also has a
	 * double-underscore twin at the end of the class.
	 */
	@Expose
	@SerializedName("S2CQ1410")
	public Integer s2cq1410;

	@Expose
	@SerializedName("S2CQ142")
	public Integer s2cq142;

	@Expose
	@SerializedName("S2CQ143")
	public Integer s2cq143;

	@Expose
	@SerializedName("S2CQ144")
	public Integer s2cq144;

	@Expose
	@SerializedName("S2CQ145")
	public Integer s2cq145;

	@Expose
	@SerializedName("S2CQ146")
	public Integer s2cq146;

	@Expose
	@SerializedName("S2CQ147")
	public Integer s2cq147;

	@Expose
	@SerializedName("S2CQ148")
	public Integer s2cq148;

	@Expose
	@SerializedName("S2CQ149")
	public Integer s2cq149;

	/**
	 * Keys without item digits, such as S2CQ15, S2CQ2, S2CQ3, S2CQ5 and S2CQ8, each map straight
	 * to one field.
	 */
	@Expose
	@SerializedName("S2CQ15")
	public Integer s2cq15;

	@Expose
	@SerializedName("S2CQ2")
	public Integer s2cq2;

	@Expose
	@SerializedName("S2CQ3")
	public Integer s2cq3;

	@Expose
	@SerializedName("S2CQ41")
	public Integer s2cq41;

	/**
	 * String order puts S2CQ410 and S2CQ411 before S2CQ42, giving the S2CQ4 group eleven items.
	 */
	@Expose
	@SerializedName("S2CQ410")
	public Integer s2cq410;

	@Expose
	@SerializedName("S2CQ411")
	public Integer s2cq411;

	@Expose
	@SerializedName("S2CQ42")
	public Integer s2cq42;

	@Expose
	@SerializedName("S2CQ43")
	public Integer s2cq43;

	@Expose
	@SerializedName("S2CQ44")
	public Integer s2cq44;

	@Expose
	@SerializedName("S2CQ45")
	public Integer s2cq45;

	@Expose
	@SerializedName("S2CQ46")
	public Integer s2cq46;

	@Expose
	@SerializedName("S2CQ47")
	public Integer s2cq47;

	@Expose
	@SerializedName("S2CQ48")
	public Integer s2cq48;

	@Expose
	@SerializedName("S2CQ49")
	public Integer s2cq49;

	@Expose
	@SerializedName("S2CQ5")
	public Integer s2cq5;

	/**
	 * The S2CQ6 group has eight items and the S2CQ7 group has seven.
	 */
	@Expose
	@SerializedName("S2CQ61")
	public Integer s2cq61;

	@Expose
	@SerializedName("S2CQ62")
	public Integer s2cq62;

	@Expose
	@SerializedName("S2CQ63")
	public Integer s2cq63;

	@Expose
	@SerializedName("S2CQ64")
	public Integer s2cq64;

	@Expose
	@SerializedName("S2CQ65")
	public Integer s2cq65;

	@Expose
	@SerializedName("S2CQ66")
	public Integer s2cq66;

	@Expose
	@SerializedName("S2CQ67")
	public Integer s2cq67;

	@Expose
	@SerializedName("S2CQ68")
	public Integer s2cq68;

	@Expose
	@SerializedName("S2CQ71")
	public Integer s2cq71;

	@Expose
	@SerializedName("S2CQ72")
	public Integer s2cq72;

	@Expose
	@SerializedName("S2CQ73")
	public Integer s2cq73;

	@Expose
	@SerializedName("S2CQ74")
	public Integer s2cq74;

	@Expose
	@SerializedName("S2CQ75")
	public Integer s2cq75;

	@Expose
	@SerializedName("S2CQ76")
	public Integer s2cq76;

	@Expose
	@SerializedName("S2CQ77")
	public Integer s2cq77;

	@Expose
	@SerializedName("S2CQ8")
	public Integer s2cq8;

	@Expose
	@SerializedName("S2CQ91")
	public Integer s2cq91;

	/**
	 * The S2CQ9 group is the largest, with 27 items: S2CQ91, then S2CQ910 to S2CQ919, S2CQ92,
	 * S2CQ920 to S2CQ927, and S2CQ93 to S2CQ99.
	 */
	@Expose
	@SerializedName("S2CQ910")
	public Integer s2cq910;

	@Expose
	@SerializedName("S2CQ911")
	public Integer s2cq911;

	@Expose
	@SerializedName("S2CQ912")
	public Integer s2cq912;

	@Expose
	@SerializedName("S2CQ913")
	public Integer s2cq913;

	@Expose
	@SerializedName("S2CQ914")
	public Integer s2cq914;

	@Expose
	@SerializedName("S2CQ915")
	public Integer s2cq915;

	@Expose
	@SerializedName("S2CQ916")
	public Integer s2cq916;

	@Expose
	@SerializedName("S2CQ917")
	public Integer s2cq917;

	@Expose
	@SerializedName("S2CQ918")
	public Integer s2cq918;

	@Expose
	@SerializedName("S2CQ919")
	public Integer s2cq919;

	@Expose
	@SerializedName("S2CQ92")
	public Integer s2cq92;

	@Expose
	@SerializedName("S2CQ920")
	public Integer s2cq920;

	@Expose
	@SerializedName("S2CQ921")
	public Integer s2cq921;

	@Expose
	@SerializedName("S2CQ922")
	public Integer s2cq922;

	@Expose
	@SerializedName("S2CQ923")
	public Integer s2cq923;

	@Expose
	@SerializedName("S2CQ924")
	public Integer s2cq924;

	@Expose
	@SerializedName("S2CQ925")
	public Integer s2cq925;

	@Expose
	@SerializedName("S2CQ926")
	public Integer s2cq926;

	@Expose
	@SerializedName("S2CQ927")
	public Integer s2cq927;

	@Expose
	@SerializedName("S2CQ93")
	public Integer s2cq93;

	@Expose
	@SerializedName("S2CQ94")
	public Integer s2cq94;

	@Expose
	@SerializedName("S2CQ95")
	public Integer s2cq95;

	@Expose
	@SerializedName("S2CQ96")
	public Integer s2cq96;

	@Expose
	@SerializedName("S2CQ97")
	public Integer s2cq97;

	@Expose
	@SerializedName("S2CQ98")
	public Integer s2cq98;

	@Expose
	@SerializedName("S2CQ99")
	public Integer s2cq99;


	/**
	 * These two keys differ from S2CQ1410 and S2CQ927 only by the leading double underscore, so
	 * Gson treats them as separate keys with their own values.
	 */
	@Expose
	@SerializedName("__S2CQ1410")
	public Integer __s2cq1410;

	@Expose
	@SerializedName("__S2CQ927")
	public Integer __s2cq927;



}
