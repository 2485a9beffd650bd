/*
 * Serves as the base activity for per-member questionnaire sections. On create it copies into the
 * view model's filtered list each household member accepted by the subclass's MemberFilter, then
 * loads the top container. The two store methods verify question states, export or update the
 * section model, write it through the view model, persist the form context and rebuild the top
 * spinner. Subclasses supply only the filter; small helpers convert between ValueStore and
 * nullable numbers.
 */
package pk.gov.rendanix.hies.activities;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Future;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.formbuilder.core.ActivitySectionMember;
import pk.gov.rendanix.formbuilder.core.IErrorStatementProvider;
import pk.gov.rendanix.formbuilder.core.IMetaManifest;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.meta.ErrorStatements;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.viewmodels.SectionViewModel;
import pk.gov.rendanix.utils.DateFormatter;

public abstract class MemberSection
		extends ActivitySectionMember {

	/**
	 * Returns true to include a member. It also receives the section view model, so a criterion
	 * can look at other form data.
	 */
	public interface MemberFilter {
		boolean filterCriteria(
				RosterSection member,
				ViewModelSection viewModel);
	}

	/*
	 * Override Methods
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Filter eligible members in the family //
		MemberFilter memberFilter = getMemberFilter();
		// Filtering uses mViewModel, so it follows super.onCreate, and it runs before
		// loadTopContainer.
		filterEligibleMembers(memberFilter);

		// Top container spinner //
		loadTopContainer();
	}

	/**
	 * Appends to the filtered list without clearing it first, so a second call adds the matching
	 * members again.
	 */
	protected void filterEligibleMembers(MemberFilter filter) {
		for (RosterSection member : mViewModel.getHouseholdMembers()) {
			if (filter.filterCriteria(member, getViewModel())) {
				mViewModel.getHouseholdMembersFiltered().add(member);
			}
		}
	}

	@Override
	protected IErrorStatementProvider constructErrorStatementProvider() {
		return ErrorStatements.getInstance();
	}

	@Override
	protected IMetaManifest constructMetaManifest() {
		return MetaManifest.getInstance();
	}

	@Override
	protected ViewModelSection constructViewModel() {
		return new ViewModelProvider(this).get(SectionViewModel.class);
	}

	@Override
	protected void specifyLabelPlaceholders() {
		// The "name" placeholder is set only while a current member exists; otherwise it is left
		// unset.
		RosterSection member = mViewModel.getCurrentMember();
		if (member != null) {
			mLabelProvider.addPlaceholder("name", member.getName());
		}
	}

	@Override
	public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException {
		boolean isSuccess = true;

		if (!mNavigationToolkit.verifyQuestionsStatuses()) {
			throw new InvalidQuestionStateException();
		}

		int visibleCount = mNavigationToolkit.getQuestionsOnlyCount();
		// skip when there are no questions, or only one while the section has not ended
		if (visibleCount != 0 && (mQuestionnaireManager.isSectionEnded() || visibleCount != 1)) {
			SectionHouseholdModel model = mQuestionnaireManager.exportPrimaryModel();

			model.entry_status = section_status;

			// An insert ID of -1 marks a failed insert, which makes the method return false. A
			// failure to persist the form context only shows a toast and leaves the result
			// unchanged.
			long insertID = mViewModel.insertSection(model);

			if (insertID != -1) {
				if (mViewModel.persistFormContext() == -1) {
					mUXToolkit.showToast("Failed to persist form context!");
				}

				refreshTopContainerSpinner();
			}

			if (insertID == -1) {
				isSuccess = false;
			}
		}

		return isSuccess;
	}

	@Override
	public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {
		boolean isSuccess = true;

		if (!mNavigationToolkit.verifyQuestionsStatuses()) {
			throw new InvalidQuestionStateException();
		}

		int visibleCount = mNavigationToolkit.getQuestionsOnlyCount();
		// skip when there are no questions, or only one while the section has not ended
		if (visibleCount != 0 && (mQuestionnaireManager.isSectionEnded() || visibleCount != 1)) {
			// The cast assumes updatePrimaryModel returns a SectionMemberModel for member
			// sections.
			SectionMemberModel model = (SectionMemberModel) mQuestionnaireManager.updatePrimaryModel();

			model.entry_status = section_status;

			Integer mChanges;

			// Checking that the changes are made into the model //
			if (!mViewModel.getResumeModel().isSame(model)) {
				Future<Integer> r = mViewModel.getFormRepository().update(model);
				mChanges = DatabaseUtils.getFutureValue(r);
				// A null result from the update is treated as a failure (-1). A result of 0 skips
				// the refresh but still returns true.
				if (mChanges == null) {
					mChanges = -1;
				}
			} else {
				mChanges = 1;
			}

			// IMPORTANT - changing already edited model instance into viewmodel section list
			if (mChanges > 0) {
				List<SectionModel> sectionEntries = mViewModel.getSectionEntries();

				// The entry with the same aid is replaced in place, so the list order is kept;
				// only the first match is replaced.
				for (int i = 0; i < sectionEntries.size(); i++) {
					if (sectionEntries.get(i).aid.longValue() == model.aid.longValue()) {
						sectionEntries.remove(i);
						sectionEntries.add(i, model);
						break;
					}
				}
				// The form context records this model's serial number, and the resume model is
				// cleared because this edit is finished.
				mViewModel.getFormContext().setSNo(model.sno);
				mViewModel.setResumeModel(null);

				if (mViewModel.persistFormContext() == -1) {
					mUXToolkit.showToast("Failed to persist form context!");
				}

				// Reconstruct the spinner data set //
				refreshTopContainerSpinner();
			}

			if (mChanges == -1) {
				isSuccess = false;
			}
		}

		return isSuccess;
	}

	protected abstract MemberFilter getMemberFilter();

	protected Integer intOrNull(ValueStore valueStore) {
		return valueStore == null ? null : valueStore.toInt();
	}

	protected ValueStore valueStoreOrNull(Integer value) {
		return value == null ? null : new ValueStore(value.intValue());
	}

	protected ValueStore valueStoreOrNull(Double value) {
		return value == null ? null : new ValueStore(value.doubleValue());
	}

	protected ValueStore valueStoreOrNull(ValueStore[] abAnswers, int index) {
		// An index past the end of the array gives null instead of throwing. A negative index
		// still throws.
		return index < abAnswers.length ? abAnswers[index] : null;
	}

	protected Integer intOrNull(ValueStore[] abAnswers, int index) {
		// Returns null when the slot is missing or holds null; otherwise it returns the slot's
		// toInt() value.
		return valueStoreOrNull(abAnswers, index) != null ? abAnswers[index].toInt() : null;
	}

	@Override
	public String getApplicationVersion() {
		// Replaces each "(-)" in the version string with the current four-digit year in
		// parentheses.
		return getString(R.string.app_version)
				.replace("(-)",
						"(" + DateFormatter.calendar.get(Calendar.YEAR) + ")");
	}
}
