package pk.gov.rendanix.formbuilder.models;

import com.google.gson.annotations.Expose;

/**
 * A backup of the databases that was made: where it went ("local" or "online") and where it is
 * (the file of a local backup, the server's id of an online one).
 */
public class BackupHistory extends Table {
	@Expose
	public Integer type;        // index in the app's backup types (Manual, Automatic)
	@Expose
	public String location;
	@Expose
	public String path;
}
