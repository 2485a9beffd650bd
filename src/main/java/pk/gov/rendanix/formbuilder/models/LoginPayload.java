/*
 * Holds a signed-in user's name, token, expiry, app version, mode and selected block. expire()
 * zeroes the expiry, and the id accessors read and write the inherited aid field.
 */
package pk.gov.rendanix.formbuilder.models;

import pk.gov.rendanix.database.annotations.NotNull;
import pk.gov.rendanix.database.annotations.Unique;

@pk.gov.rendanix.database.annotations.Table(version = 3)
public class LoginPayload extends pk.gov.rendanix.formbuilder.models.Table {
	@NotNull @Unique
	public String userName;
	@NotNull
	public String fullName;
	public String designation;
	@NotNull
	public int gender;
	@NotNull
	public long expiry;
	@NotNull @Unique
	public String token;
	public Integer appVersion;
	public Integer mode;
	
	public String selectedBlock;
	
	public LoginPayload(){
		
	}
	
	public LoginPayload(String userName, 
			String fullName, 
			String designation, 
			int gender, 
			long expiry, 
			String token,
			int version,
			int mode){
		this.userName = userName;
		this.fullName = fullName;
		this.designation = designation;
		this.gender = gender;
		this.expiry = expiry;
		this.token = token;
		// The int version argument is stored in appVersion.
		this.appVersion = version;
		this.mode = mode;
	}
	
	/**
	 * Mode 0 counts as debug. Mode is an Integer, so calling this while it is unset, as after the
	 * no-argument constructor, throws on unboxing.
	 */
	public boolean isDebugMode(){
		return this.mode == 0; 
	}
	
	public Long getId(){
		return aid;
	}

	public void setId(Long id){
		aid = id;
	}
	
	public String getUserName() {
		return userName;
	}

	public String getFullName() {
		return fullName;
	}
	
	public long getExpiry() {
		return expiry;
	}
	
	/**
	 * Only the expiry changes; the token and the other fields keep their values.
	 */
	public void expire(){
		expiry = 0L;
	}
	
	public  String getToken(){
		return token;
	}
	
	public void setToken(String token){
		this.token = token;
	}
	
	public String getSelectedBlock(){
		return selectedBlock;	
	}
	
	public void setSelectedBlock(String selectedBlock){
		this.selectedBlock = selectedBlock;
	}
	
}
