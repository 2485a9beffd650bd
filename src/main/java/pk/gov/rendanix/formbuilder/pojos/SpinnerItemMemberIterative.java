package pk.gov.rendanix.formbuilder.pojos;

import pk.gov.rendanix.formbuilder.models.SectionMemberIterativeModel;

public class SpinnerItemMemberIterative extends SpinnerItemMember {
	/**
	 * For spinners that are iterative
	 * 
	 * @param model
	 */
	public SpinnerItemMemberIterative(SectionMemberIterativeModel model) {
		super(model);
	}

	/**
	 * For spinners that are iterative
	 * 
	 * @param model
	 * @param labelMaker Label generator
	 */
	public SpinnerItemMemberIterative(SectionMemberIterativeModel model,
			LabelMaker labelMaker) {
		super(model, labelMaker);
	}

	/**
	 * Use this constructor if the member status is to be set manually
	 * instead of taken from the model.
	 * 
	 * @param model Model member bearing full information
	 * @param labelMaker Label maker
	 * @param entry_status Member status entry_status, set manually
	 */
	public SpinnerItemMemberIterative(
			SectionMemberIterativeModel model,
			LabelMaker labelMaker, Integer entry_status) {
		super(model, labelMaker, entry_status);
	}

	public SpinnerItemMemberIterative(String mName) {
		super(mName);
	}

	/**
	 * Same precedence as the base class, but the default label uses the iteration as well, so
	 * iteration 3 of sno 5 gives "Iteration #03@5".
	 */
	@Override
	protected String makeSpinnerLabel(){
		
		if(mModel == null){
			return mName;
		}
		
		if(mLabelMaker != null){
			return mLabelMaker.makeLabel(mModel);
		}
		
		SectionMemberIterativeModel model = (SectionMemberIterativeModel) mModel;
		
		StringBuilder spinnerEntry = new StringBuilder();

		spinnerEntry.append("Iteration #");
		// Pads single digits so labels line up and sort: 9 becomes "09", 10 stays "10".
		if(model.getIterationNumber() < 10){
			spinnerEntry.append("0").append(model.getIterationNumber());
		}
		else{
			spinnerEntry.append(model.getIterationNumber().toString());
		}

		spinnerEntry.append("@").append(model.sno);

		return spinnerEntry.toString();
	}
	
	@Override
	public String toString(){
		// Gives the same result as the base toString, because makeSpinnerLabel already returns
		// mName when there is no model.
		if(mModel != null)
			return makeSpinnerLabel();
		return mName;
	}
	
	/**
	 * The constructors only take SectionMemberIterativeModel, so the cast holds for model-backed
	 * items; name-only items return null.
	 */
	@Override
	public SectionMemberIterativeModel getModel(){
		return (SectionMemberIterativeModel)mModel;
	}
}
