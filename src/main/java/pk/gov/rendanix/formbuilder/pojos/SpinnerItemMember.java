package pk.gov.rendanix.formbuilder.pojos;

import pk.gov.rendanix.formbuilder.models.SectionMemberModel;

/**
 * A spinner entry is either name-only (model null) or backed by a member model.
 */
public class SpinnerItemMember {

	protected final SectionMemberModel mModel;
	protected String mName;
	protected Integer mStatus;
	protected LabelMaker mLabelMaker = null;
	
	/**
	 * Item without a model, shown with a fixed name
	 * 
	 * @param name Text shown in spinner for this item
	 */
	public SpinnerItemMember(String name){
		// mStatus stays null for name-only items.
		mName = name;
		mModel = null;
	}
	/**
	 * Item for a member model, status taken from the model's entry_status
	 * 
	 * @param model
	 */
	public SpinnerItemMember(SectionMemberModel model){
		// model must be non-null; its entry_status is read right away.
		mStatus = model.entry_status;
		mModel = model;
	}
	
	/**
	 * Item for a member model, status taken from the model's entry_status
	 * 
	 * @param model
	 * @param labelMaker Label generator
	 */

	public SpinnerItemMember(SectionMemberModel model, LabelMaker labelMaker){
		// labelMaker may be null, and then the sno-based default label is used.
		if(mLabelMaker == null) 
			mLabelMaker = labelMaker;
		mStatus = model.entry_status;
		mModel = model;
	}
	
	/**
	 * Use this constructor if the member status is to be set manually
	 * instead of taken from the model.
	 * 
	 * @param model Model member bearing full information
	 * @param labelMaker Label maker
	 * @param entry_status Member status entry_status, set manually
	 */
	public SpinnerItemMember(SectionMemberModel model, LabelMaker labelMaker, Integer entry_status){
		if(mLabelMaker == null) 
			mLabelMaker = labelMaker;
		// This status may differ from the model's own entry_status.
		mStatus = entry_status;
		mModel = model;
	}
	
	/**
	 * Order matters: name-only items return their name, a label maker overrides the default, and
	 * otherwise sno is padded, so 7 gives "Member 07" and 12 gives "Member 12".
	 */
	protected String makeSpinnerLabel(){

		if(mModel == null){
			return mName;
		}
		
		if(mLabelMaker != null){
			return mLabelMaker.makeLabel(mModel);
		}

		Object obj = mModel.sno;
		String qno = (mModel.sno < 10 ? "0" + obj : obj).toString();
		return "Member " + qno;
	}
	
	@Override
	public String toString(){
		return makeSpinnerLabel();
	}
	
	public SectionMemberModel getModel(){
		return mModel;
	}
	
	public Integer getStatus(){
		return mStatus;
	}
	
	public interface LabelMaker {
		/**
		 * @param row Data row
		 * @return string to be shown in spinner, against a row from database
		 */
		public String makeLabel(SectionMemberModel row);
	}
}
