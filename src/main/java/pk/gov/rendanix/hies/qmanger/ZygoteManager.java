/*
 * Fills an S0Model through the parent's fillModel, then overwrites its identity and location
 * fields from the view model's assignment and login payload. exportPrimaryModel does this on a new
 * model; updatePrimaryModel does it on the resume model. Because initData runs after fillModel,
 * the assignment values override any form values in the same fields.
 */
package pk.gov.rendanix.hies.qmanger;

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S0Model;
import pk.gov.rendanix.utils.SystemUtils;

public class ZygoteManager extends QuestionnaireManager<S0Model> {

    public ZygoteManager(ActivitySection context) {
        super(context);
    }

    /**
     * getAssignment() must not return null, because its fields are read here without a check.
     */
    private void initData(S0Model sModel) {

        // filling identity and location fields of the model from the assignment
        PCD_FO assignment = getContext().getViewModel().getAssignment();

        sModel.enumerator = getContext().getViewModel().getLoginPayload().getUserName();
        sModel.pcode = assignment.getPCode();
        sModel.ebcode = assignment.getEBCode();
        sModel.hhno = assignment.getHHNo();
        sModel.region = assignment.getRegion();
        sModel.province = assignment.getProvince();
        sModel.district = assignment.getDistrict();
        sModel.tehsil = assignment.getTehseel();
        sModel.mouza = assignment.getVIL_MAUZA_DEH_MC_TC();
        sModel.locality = assignment.getLocality();
    }

    @Override
    public S0Model exportPrimaryModel() {
        S0Model sModel = super.fillModel(new S0Model());
        initData(sModel);
        return sModel;
    }

    @Override
    public S0Model updatePrimaryModel() {
        // Stays null when there is nothing to resume, and the caller receives that null.
        S0Model sModel = null;
        if (getContext().getViewModel().getResumeModel() != null) {
            S0Model rModel = (S0Model) getContext().getViewModel().getResumeModel();
            sModel = super.fillModel(rModel);
            initData(sModel);
            // Only the update path stamps ts_updated, using the current Unix time from
            // SystemUtils.
            sModel.ts_updated = SystemUtils.getUnixTs();
        }
        return sModel;
    }
}
