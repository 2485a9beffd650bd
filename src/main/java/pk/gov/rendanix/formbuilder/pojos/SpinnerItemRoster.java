/*
 * Spinner item for roster members. With no model it shows the fixed name, and with a label maker
 * it uses that. Otherwise it builds the label from the member id and name.
 */
package pk.gov.rendanix.formbuilder.pojos;

import pk.gov.rendanix.formbuilder.models.RosterSection;

public class SpinnerItemRoster extends SpinnerItemMember {

	public SpinnerItemRoster(RosterSection model) {
		super(model);
	}

	public SpinnerItemRoster(RosterSection model, LabelMaker labelMaker) {
		super(model, labelMaker);
	}

	public SpinnerItemRoster(RosterSection model, LabelMaker labelMaker, Integer entry_status) {
		super(model, labelMaker, entry_status);
	}

	public SpinnerItemRoster(String mName) {
		super(mName);
	}

	@Override
	protected String makeSpinnerLabel(){
		if(mModel == null){
			return mName;
		}
		if(mLabelMaker != null){
			return mLabelMaker.makeLabel(mModel);
		}
		
		RosterSection model = (RosterSection) mModel;
		StringBuilder spinnerEntry = new StringBuilder();
		// Ids below 10 get a leading zero, so id 7 gives "07. " then the name, and id 12 gives
		// "12. ".
		if(model.getMemberId() < 10){
			spinnerEntry.append("0").append(model.getMemberId());
		}
		else{
			spinnerEntry.append(model.getMemberId().toString());
		}
		return spinnerEntry.append(". ").append(model.getName()).toString();
	}
	
	/**
	 * The cast holds because each constructor takes either a RosterSection or no model, and a null
	 * model casts to null.
	 */
	public RosterSection getModel(){
		return (RosterSection)mModel;
	}
	
}
