/*
 * Holds one household-level record of boxed doubles, each mapped by Gson to the JSON key given in
 * its annotation. The constructor runs the superclass constructor first and then sets oid to the
 * current username from CustomApplication, so every instance made through it starts with that
 * value. Using Double rather than double lets a key missing from the JSON leave the field null
 * instead of reading as 0.0.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 3)
public class S12Model extends SectionHouseholdModel {

	/**
	 * Order matters here: oid is assigned after super(), so this value replaces anything the
	 * superclass constructor put there. Gson calls a no-argument constructor when one exists, so a
	 * deserialized instance gets the username first and then any oid the JSON carries, if that
	 * field is mapped.
	 */
	public S12Model(){
		super();
		oid = CustomApplication.getUsername();
	}


	@Expose
	@SerializedName("S12P13")
	public Double s12p13;

	@Expose
	@SerializedName("S12P14")
	public Double s12p14;

	@Expose
	@SerializedName("S12P15")
	public Double s12p15;

	@Expose
	@SerializedName("S12P16")
	public Double s12p16;

	@Expose
	@SerializedName("S12P17")
	public Double s12p17;

	@Expose
	@SerializedName("S12P18")
	public Double s12p18;

	@Expose
	@SerializedName("S12P19")
	public Double s12p19;

	/**
	 * The key ends in an uppercase X while the field name is lowercase. Gson binds by the
	 * annotation string, not by the field name.
	 */
	@Expose
	@SerializedName("S12P1X")
	public Double s12p1x;

	@Expose
	@SerializedName("S12P2A")
	public Double s12p2a;

	@Expose
	@SerializedName("S12P2B")
	public Double s12p2b;

	@Expose
	@SerializedName("S12P2C")
	public Double s12p2c;

	@Expose
	@SerializedName("S12P2D")
	public Double s12p2d;

	@Expose
	@SerializedName("S12P2Z")
	public Double s12p2z;

	@Expose
	@SerializedName("S12P31")
	public Double s12p31;

	@Expose
	@SerializedName("S12P32")
	public Double s12p32;

	@Expose
	@SerializedName("S12P33")
	public Double s12p33;

	@Expose
	@SerializedName("S12P41")
	public Double s12p41;

	/**
	 * Keys sort as strings, so S12P410 through S12P419 sit between S12P41 and S12P42. Declaration
	 * order has no effect on how Gson binds keys.
	 */
	@Expose
	@SerializedName("S12P410")
	public Double s12p410;

	@Expose
	@SerializedName("S12P411")
	public Double s12p411;

	@Expose
	@SerializedName("S12P412")
	public Double s12p412;

	@Expose
	@SerializedName("S12P413")
	public Double s12p413;

	@Expose
	@SerializedName("S12P414")
	public Double s12p414;

	@Expose
	@SerializedName("S12P415")
	public Double s12p415;

	@Expose
	@SerializedName("S12P416")
	public Double s12p416;

	@Expose
	@SerializedName("S12P417")
	public Double s12p417;

	@Expose
	@SerializedName("S12P418")
	public Double s12p418;

	@Expose
	@SerializedName("S12P419")
	public Double s12p419;

	@Expose
	@SerializedName("S12P42")
	public Double s12p42;

	@Expose
	@SerializedName("S12P420")
	public Double s12p420;

	@Expose
	@SerializedName("S12P421")
	public Double s12p421;

	@Expose
	@SerializedName("S12P422")
	public Double s12p422;

	@Expose
	@SerializedName("S12P423")
	public Double s12p423;

	@Expose
	@SerializedName("S12P424")
	public Double s12p424;

	@Expose
	@SerializedName("S12P425")
	public Double s12p425;

	@Expose
	@SerializedName("S12P43")
	public Double s12p43;

	@Expose
	@SerializedName("S12P44")
	public Double s12p44;

	@Expose
	@SerializedName("S12P45")
	public Double s12p45;

	@Expose
	@SerializedName("S12P46")
	public Double s12p46;

	@Expose
	@SerializedName("S12P47")
	public Double s12p47;

	@Expose
	@SerializedName("S12P48")
	public Double s12p48;

	@Expose
	@SerializedName("S12P49")
	public Double s12p49;

	@Expose
	@SerializedName("S12P4E")
	public Double s12p4e;

	@Expose
	@SerializedName("S12P4Y")
	public Double s12p4y;

	@Expose
	@SerializedName("S12P51")
	public Double s12p51;

	@Expose
	@SerializedName("S12P52")
	public Double s12p52;

	@Expose
	@SerializedName("S12P53")
	public Double s12p53;



}
