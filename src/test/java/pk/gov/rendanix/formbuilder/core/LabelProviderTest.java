/*
 * Checks that section 9A, built from its map inside a test host activity, takes its answer options
 * and item codes from the packaged English label set. The host overrides only the label provider.
 * The map is handed over through TestSectionActivity's static hook before the activity is built.
 * The test then walks the first item's view to collect radio button texts and reads its item code.
 */
package pk.gov.rendanix.formbuilder.core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.models.FormContext;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.maps.S9AMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class LabelProviderTest {

    /**
     * The test section host, reading the label set of section 9A.
     */
    public static class S9AHost extends TestSectionActivity {
        @Override
        protected LabelProvider constructLabelProvider() {
            return new LabelProvider(this, "9A", Locale.ENGLISH);
        }
    }

    /**
     * Depth-first walk of the view tree, so texts are gathered in layout order, nested groups
     * included.
     */
    private static void radioButtons(View view, List<String> texts) {
        if (view instanceof RadioButton)
            texts.add(((RadioButton) view).getText().toString());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                radioButtons(((ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void sectionTakesItsOptionsAndItemCodesFromTheShippedLabelSet() {
        // Set before the activity is built, since the activity builds its questionnaire from this
        // map.
        TestSectionActivity.sMap = (context, builder) -> new S9AMap(builder);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), S9AHost.class);
        intent.putExtra("form_section_context", new FormContext("P1", 1, 0, 1, null));
        // setup() takes the activity through create, start and resume, so the questions exist when
        // it returns.
        ActivitySection section = Robolectric.buildActivity(S9AHost.class, intent).setup().get();

        // The first askable of s9aq1 is its first item, a group input.
        GroupInput item = (GroupInput) section.getQuestionnaireManager().getQuestion("s9aq1").getAdapter().getAskables()[0];
        List<String> options = new ArrayList<>();
        radioButtons(item.getView(), options);
        // the item's options, then those of its nested s9aq12a
        assertEquals(List.of("1", "2", "1", "2"), options);
        // The first item's code, taken from its extra at position 0.
        assertEquals(906, item.getExtra(0).toInt());
    }
}
