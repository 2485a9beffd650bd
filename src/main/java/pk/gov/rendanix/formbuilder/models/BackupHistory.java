package pk.gov.rendanix.formbuilder.models;

public class BackupHistory extends Table {
}
