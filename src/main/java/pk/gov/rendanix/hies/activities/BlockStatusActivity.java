/*
 * Builds a per-block progress screen for the enumerator's assignments. init groups every
 * assignment row by its trimmed block code, counting blocks by the status the utils DAO reports
 * and households by their reserved flag and survey form status. updateUI then turns those maps
 * into summary numbers and one expandable card per block. init must run before updateUI, since the
 * cards read only the maps it fills. Each card also has a visibility toggle that archives or
 * restores the block's assignments by rewriting their status column, and toggleDetails expands or
 * collapses a card.
 */
package pk.gov.rendanix.hies.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.formbuilder.core.CustomActivity;
import pk.gov.rendanix.formbuilder.pojos.HouseholdStatus;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S0Model;
import pk.gov.rendanix.utils.StaticUtils;
import pk.gov.rendanix.utils.UXEvent;

public class BlockStatusActivity extends CustomActivity {

    FormRepository repository;
    /**
     * Number of distinct blocks whose determined status is completed (2), synced (3) or pending (0
     * or 1); a block with any other status adds to none of these but still counts in the total
     * taken from bcData.
     */
    int pendingBlockCount, completedBlockCount, syncedBlockCount;
    HashMap<String, Integer> bcHHCount = new HashMap<>(); // Block Code v Household Count
    HashMap<String, Integer> bcCompleteCount = new HashMap<>(); // Block Code v Complete Count
    HashMap<String, Integer> bcPendingCount = new HashMap<>(); // Block Code v Pending Count
    HashMap<String, Integer> bcRefusalCount = new HashMap<>(); // Block Code v Refusal Count
    HashMap<String, Integer> bcNCCount = new HashMap<>(); // Block Code v Non Contact Count
    HashMap<String, Integer> bcReplacedCount = new HashMap<>(); // Block Code v Replaced Count
    HashMap<String, Integer> bcReservedCount = new HashMap<>(); // Block Code v Reserved Count
    HashMap<String, Integer> bcStatus = new HashMap<>(); // Block Code v Block Status
    /**
     * First assignment seen for each trimmed block code; its size is the total block count, and
     * its values supply the code, address and dates shown on each card.
     */
    HashMap<String, PCD_FO> bcData = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_status);
        setActivityTitle("HIES Enumeration: Block Status", "Detailed Information of al assignments");
        repository = FormRepository.getInstance(getApplication());
        init();
        updateUI();
    }

    private void init(){
        pendingBlockCount = 0;
        syncedBlockCount = 0;
        completedBlockCount = 0;
        // Every assignment row is visited once; household counters grow per row, while the block
        // status is fetched once per block, on the first row of that block.
        List<PCD_FO> result = repository.getAssignmentDao().getAllAssignments();
        for (PCD_FO obj : result) {
            // Keys are trimmed so that codes differing only by surrounding spaces fall into one
            // block, e.g. "B12 " and "B12" share one entry and raise its household count to 2.
            if (!bcData.containsKey(obj.getEBCode().trim())) {
                bcData.put(obj.getEBCode().trim(), obj);
                // 2 = completed, 3 = synced, 0 / 1 = pending
                int status = repository.getUtilsDao().determineBlockStatus(obj.getEBCode());
                if (status == 2)
                    completedBlockCount += 1;
                else if (status == 3)
                    syncedBlockCount += 1;
                else if (status == 1 || status == 0)
                    pendingBlockCount += 1;
                bcStatus.put(obj.getEBCode(), status);
                bcHHCount.put(obj.getEBCode().trim(), 1);
            } else {
                bcHHCount.put(obj.getEBCode().trim(), bcHHCount.get(obj.getEBCode().trim()) + 1);
            }

            // status 0 marks a reserved assignment
            if (obj.status == 0) {
                if (bcReservedCount.containsKey(obj.getEBCode().trim()))
                    bcReservedCount.put(obj.getEBCode().trim(), bcReservedCount.get(obj.getEBCode().trim()) + 1);
                else
                    bcReservedCount.put(obj.getEBCode().trim(), 1);
            }

            // Household progress comes from the saved survey form for this row's PCode and HHNo,
            // looked up once per row.
            HouseholdStatus status = repository.getUtilsDao().getHouseholdStatus(obj.PCode, obj.HHNo);

            // A household with no saved form, or one without a form_status, counts as pending.
            if (status == null || status.form_status == null) {
                if (bcPendingCount.containsKey(obj.getEBCode().trim()))
                    bcPendingCount.put(obj.getEBCode().trim(), bcPendingCount.get(obj.getEBCode().trim()) + 1);
                else
                    bcPendingCount.put(obj.getEBCode().trim(), 1);
            } else {
                // form_status 1 counts as complete, 3 as refusal, 4 as non-contact and 5 as
                // replaced; any other value, such as 2, lands in none of these maps, so a block's
                // buckets need not add up to its household count.
                if (status.form_status != null && status.form_status == 1) {
                    if (bcCompleteCount.containsKey(obj.getEBCode().trim()))
                        bcCompleteCount.put(obj.getEBCode().trim(), bcCompleteCount.get(obj.getEBCode().trim()) + 1);
                    else
                        bcCompleteCount.put(obj.getEBCode().trim(), 1);
                }
                if (status.form_status != null && status.form_status == 3) {
                    if (bcRefusalCount.containsKey(obj.getEBCode().trim()))
                        bcRefusalCount.put(obj.getEBCode().trim(), bcRefusalCount.get(obj.getEBCode().trim()) + 1);
                    else
                        bcRefusalCount.put(obj.getEBCode().trim(), 1);
                }
                if (status.form_status != null && status.form_status == 4) {
                    if (bcNCCount.containsKey(obj.getEBCode().trim()))
                        bcNCCount.put(obj.getEBCode().trim(), bcNCCount.get(obj.getEBCode().trim()) + 1);
                    else
                        bcNCCount.put(obj.getEBCode().trim(), 1);
                }

                if (status.form_status != null && status.form_status == 5) {
                    if (bcReplacedCount.containsKey(obj.getEBCode().trim()))
                        bcReplacedCount.put(obj.getEBCode().trim(), bcReplacedCount.get(obj.getEBCode().trim()) + 1);
                    else
                        bcReplacedCount.put(obj.getEBCode().trim(), 1);
                }
            }
        }
    }

    /**
     * A block counts as active when the assignment DAO returns an assignment for its code; the
     * answer sets the starting icon and tag of each card's visibility toggle.
     */
    private boolean isBlockActive(String blockCode) {
        PCD_FO assignment = repository.getAssignmentDao().getAssignmentByBlockCode(blockCode);
        return assignment != null;
    }

    // hides the active (status 1) assignments of the block by setting status 2
    private void archiveBlock(String blockCode){
        // The block code is bound as an argument; reserved rows (status 0) are left untouched, so
        // archiving and restoring only move rows between status 1 and 2.
        repository.getDatabase().getWritableDatabase().execSQL("UPDATE " + PCD_FO.class.getSimpleName() + " SET status = 2 WHERE EBCode = ? AND status = 1", new Object[]{blockCode});
    }

    // restores the hidden (status 2) assignments of the block to active (status 1)
    private void activateBlock(String blockCode){
        FormRepository repository = this.repository;
        String s = "SELECT HHNo FROM " + pk.gov.rendanix.hies.models.PCD_FO.class.getSimpleName() + " WHERE EBCode=? AND status=?";
        String[] ss = new String[]{blockCode, "2"};
        // Blocks until the repository's future delivers the household numbers of this block's
        // hidden rows.
        List<Long> hhs = DatabaseUtils.getFutureValue(repository.selectColMultiAs(Long.class, s, ss));
        // Nothing hidden means nothing to restore; returning here also keeps deleteCharAt below
        // from running on an empty builder, which would throw.
        if(hhs == null || hhs.isEmpty()) return;
        StringBuilder sb = new StringBuilder();
        for (Long hh : hhs){
            sb.append(hh).append(",");
        }
        // Drops the trailing comma, so households 12, 15 and 18 give the list 12,15,18 for the IN
        // clause.
        sb.deleteCharAt(sb.length() - 1);
        this.repository.getDatabase().getWritableDatabase().execSQL("UPDATE " + PCD_FO.class.getSimpleName() + " SET status = 1 WHERE EBCode = ? AND HHNo IN (" + sb + ") AND status = 2", new Object[]{blockCode});
    }

    private void updateUI(){
        // Summary numbers come from the counters init filled; the total is the number of distinct
        // trimmed block codes.
        ViewGroup stats = findViewById(R.id.container_big_numbers);
        ((TextView) stats.findViewById(R.id.tv_completed_blocks)).setText(completedBlockCount + "");
        ((TextView) stats.findViewById(R.id.tv_pending_blocks)).setText(pendingBlockCount + "");
        ((TextView) stats.findViewById(R.id.tv_synced_blocks)).setText(syncedBlockCount + "");
        ((TextView) stats.findViewById(R.id.tv_total_blocks)).setText(bcData.size() + "");

        ViewGroup container = findViewById(R.id.container_block_items);
        // Each block gets its own inflated card; HashMap key order is unspecified, so the cards
        // are not sorted by code.
        for (String bc : bcData.keySet()){
            View blockDetails = getLayoutInflater().inflate(R.layout.item_expandable_block_status, container, false);
            final PCD_FO obj = bcData.get(bc);
            ((TextView) blockDetails.findViewById(R.id.td_pcode)).setText(obj.getPCode());
            ((TextView) blockDetails.findViewById(R.id.td_ebcode)).setText(obj.getEBCode());
            // A block with no entry in a counter map shows 0 for that count.
            String hhCount = bcHHCount.get(obj.getEBCode().trim()) == null ? (String.valueOf(0)) :
                    (String.valueOf(bcHHCount.get(obj.getEBCode().trim())));
            ((TextView) blockDetails.findViewById(R.id.td_total_hh)).setText(hhCount);
            String hhReserved = bcReservedCount.get(obj.getEBCode().trim()) == null ? (String.valueOf(0)) :
                    (String.valueOf(bcReservedCount.get(obj.getEBCode().trim())));
            ((TextView) blockDetails.findViewById(R.id.td_reserved_hh)).setText(hhReserved);
            String hhReplaced = bcReplacedCount.get(obj.getEBCode().trim()) == null ? (String.valueOf(0)) :
                    (String.valueOf(bcReplacedCount.get(obj.getEBCode().trim())));
            ((TextView) blockDetails.findViewById(R.id.td_replaced_hh)).setText(hhReplaced);
            final String pendingCount = bcPendingCount.get(obj.getEBCode().trim()) == null ? (String.valueOf(0)) :
                    (String.valueOf(bcPendingCount.get(obj.getEBCode().trim())));
            ((TextView) blockDetails.findViewById(R.id.td_pending_hh)).setText(pendingCount);
            final String completeCount = bcCompleteCount.get(obj.getEBCode().trim()) == null ? (String.valueOf(0)) :
                    (String.valueOf(bcCompleteCount.get(obj.getEBCode().trim())));
            ((TextView) blockDetails.findViewById(R.id.td_completed_household)).setText(completeCount);
            final String refusalCount = bcRefusalCount.get(obj.getEBCode().trim()) == null ? (String.valueOf(0)) :
                    (String.valueOf(bcRefusalCount.get(obj.getEBCode().trim()) ));
            ((TextView) blockDetails.findViewById(R.id.td_refusals_count)).setText(refusalCount);
            final String ncCount = bcNCCount.get(obj.getEBCode().trim()) == null ? (String.valueOf(0)) :
                    (String.valueOf(bcNCCount.get(obj.getEBCode().trim()) ));
            ((TextView) blockDetails.findViewById(R.id.td_non_contacts_count)).setText(ncCount);

            // Coverage is completed households over all households of the block times 100, e.g. 3
            // of 12 gives 25.0; hhCount is at least 1 for every code in bcData, because init seeds
            // it when the block is first seen, so the divisor is never zero.
            ValueStore prcnt = new ValueStore((float)Integer.valueOf(completeCount) / Integer.valueOf(hhCount) * 100);

            ((TextView) blockDetails.findViewById(R.id.td_coverage_percentage)).setText(prcnt + "%");
            ((TextView) blockDetails.findViewById(R.id.td_address)).setText(obj.getAddress());

            // The status is queried again here instead of read from bcStatus, and it indexes
            // MetaManifest.block_status for the label, so it must lie within that array.
            int status = repository.getUtilsDao().determineBlockStatus(obj.getEBCode());
            ((TextView) blockDetails.findViewById(R.id.th_blockcode)).setText(obj.getEBCode());
            ((TextView) blockDetails.findViewById(R.id.th_deadline)).setText(obj.getDateEnd());
            ((TextView) blockDetails.findViewById(R.id.td_assign_date)).setText(obj.DAssigned + "");
            ((TextView) blockDetails.findViewById(R.id.td_start_date)).setText(obj.DBegin + "");
            ((TextView) blockDetails.findViewById(R.id.td_end_date)).setText(obj.DEnd + "");
            ((TextView) blockDetails.findViewById(R.id.td_status)).setText(MetaManifest.block_status[status]);
            ((TextView) blockDetails.findViewById(R.id.th_completed_hh)).setText(completeCount + "/" + hhCount);
            // The tag holds the toggle state, 1 for an active block and 0 for an archived one; the
            // click handler reads it instead of querying the database again.
            final ImageView visibilityToggle = blockDetails.findViewById(R.id.img_visibility);
            if(!isBlockActive(obj.getEBCode())) {
                visibilityToggle.setImageResource(R.drawable.ic_block_archive);
                visibilityToggle.setTag(0);
            } else {
                visibilityToggle.setTag(1);
            }
            visibilityToggle.setOnClickListener((v) -> {
                if(visibilityToggle.getTag().equals(1)){
                    // Counts this block's saved forms whose form_status is 1 to 4.
                    Long count = repository.getDatabase().getCount(S0Model.class, new String[]{"form_status IN (1, 2, 3, 4) AND EBCode = '" + obj.getEBCode() + "'"});
                    // The block is archived without asking when that count equals the region's
                    // required household count or half of it, e.g. 16 or 8 if the region requires
                    // 16; any other count asks the user first.
                    if(count != null && (count == MetaManifest.getNumberOfHouseholds(obj.getRegion()) || count == MetaManifest.getNumberOfHouseholds(obj.getRegion()) / 2)){
                        archiveBlock(obj.getEBCode());
                        visibilityToggle.setImageResource(R.drawable.ic_block_archive);
                        visibilityToggle.setTag(0);
                    } else {
                        // Cancelling leaves the block, the icon and the tag unchanged.
                        mUXToolkit.confirm("Are you sure to hide this block?", "This block have not been completed yet, it is recommended to enumerate required number of households before hiding it. <br /><b><bigger>Note: </bigger> This setting is not permanent, You can show this back anytime</b>", "Hide", "Cancel", new UXEvent.ConfirmDialogue() {
                            @Override
                            public void onCancel(DialogInterface dialog, int which) {

                            }

                            @Override
                            public void onOK(DialogInterface dialog, int which) {
                                archiveBlock(obj.getEBCode());
                                visibilityToggle.setImageResource(R.drawable.ic_block_archive);
                                visibilityToggle.setTag(0);
                            }
                        });
                    }
                } else {
                    // Restoring needs no confirmation and reactivates only the rows archiveBlock
                    // had hidden.
                    activateBlock(obj.getEBCode());
                    visibilityToggle.setImageResource(R.drawable.ic_block_active);
                    visibilityToggle.setTag(1);
                }
            });
            container.addView(blockDetails);
            // When the logged-in user's selected block contains this code, the card opens by
            // itself; posting to the handler runs the toggle after the card has been added to the
            // container.
            if(CustomApplication.getLoginPayload().getSelectedBlock() != null && CustomApplication.getLoginPayload().getSelectedBlock().contains(obj.getEBCode()))
                StaticUtils.getHandler().post(() -> toggleDetails(blockDetails.findViewById(R.id.header)));
        }
    }

    /**
     * The passed view must be a card's header whose parent holds both the details group and the
     * expand icon; the delayed transition animates the visibility change, and the arrow icon flips
     * to match.
     */
    public void toggleDetails(View view) {
        ViewGroup container = (ViewGroup) view.getParent();
        TransitionManager.beginDelayedTransition(container, new AutoTransition());
        ViewGroup viewGroup = container.findViewById(R.id.details);
        ImageView expand = container.findViewById(R.id.img_expand_icon);
        if (viewGroup.getVisibility() == View.VISIBLE){
            viewGroup.setVisibility(View.GONE);
            expand.setImageResource(R.drawable.ic_arrow_circle_down);
        } else {
            viewGroup.setVisibility(View.VISIBLE);
            expand.setImageResource(R.drawable.ic_arrow_circle_up);
        }
    }
}
