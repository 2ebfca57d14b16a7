/*
 * Drives SettingsActivity under Robolectric with the bundled settings data and checks each row
 * type's texts, switch tags, visibility and taps. start() builds the activity and expands every
 * group. row() then searches only the list's laid-out children, which is why the tall screen
 * qualifier is used, and item() maps a row view back to its RowItem. opened() consumes the next
 * started intent, so each link tap must be read right after it. Stored values persist across
 * start() calls within one test through the shared preferences.
 */
package ui.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import about.AboutState;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fgcos.mcp.consent.Utils.URLSpanWithoutUnderline;

import fonts.FontHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import prefs.Preferences;

import spans.SpanUtils;

/** Each test starts the app as a launcher does, with every group expanded on a tall screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp-xhdpi")
public class SettingsActivityTest {
    /**
     * Rebuilt by start(), which one test calls a second time to mimic a restart.
     */
    SettingsActivity activity;
    ExpandableListView list;

    @Before
    public void start() {
        // setup() takes the activity through create, start, resume and visible, so the list is
        // attached and laid out.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        list = activity.list;
        // Groups start collapsed; expanding each one puts its child rows into the list where row()
        // can find them.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) list.expandGroup(g);
        // Expanding schedules layout on the main looper, and idling runs it before any test looks
        // at the children.
        idle();
    }

    static void idle() {
        // Runs all queued main-looper tasks now, so layout and clicks posted by earlier steps have
        // finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The nth shown row of rowType. */
    View row(int rowType, int nth) {
        // Only rows that are currently laid out are children, so a row below the screen edge would
        // never match.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // nth counts down on each match. With nth 1, the first match turns it to 0 and is
            // skipped, and the second match is returned.
            if (item(v).rowType == rowType && nth-- == 0) return v;
        }
        throw new AssertionError("no row of type " + rowType);
    }

    RowItem item(View v) {
        // getPositionForView gives the flat position, and getItemAtPosition gives the group or
        // child object there, which the cast requires to be a RowItem.
        return (RowItem) list.getItemAtPosition(list.getPositionForView(v));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    boolean shows(View v, int drawableId) {
        // Drawables loaded from one resource share a ConstantState, so equal states mean the view
        // shows that resource. An ImageView is judged by its drawable, any other view by its
        // background.
        return v.getContext().getDrawable(drawableId).getConstantState()
                == (v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getConstantState();
    }

    String opened() {
        // getNextStartedActivity removes the intent it returns, so each call sees each tap's
        // intent exactly once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void startShowsEveryRowTypeOfTheData() {
        // The list must use the activity's own adapter; the data must give five groups and at
        // least one row of every type from 1 to 11.
        assertSame(activity.adapter, list.getExpandableListAdapter());
        assertEquals(5, activity.adapter.getGroupCount());
        for (int type = 1; type <= 11; type++) assertNotNull(row(type, 0));
    }

    @Test
    public void headerShowsSubtitle() {
        View v = row(1, 0);
        // The text under that id must equal the RowItem's subtitle field, not a fixed string.
        assertEquals(item(v).subtitle, text(v, 2131231014));
    }

    @Test
    public void groupTitleFollowsExpandedStateAndTapToggles() {
        View v = row(2, 0);
        assertEquals("General", text(v, 2131230997));
        // At first, with the group expanded, the icon and the row background each show a
        // particular drawable.
        assertTrue(shows(v.findViewById(2131230996), 2131165337));
        assertTrue(shows(v, 2131165346));
        // Clicking the row through the list collapses group 1.
        list.performItemClick(v, list.getPositionForView(v), 0);
        idle();
        assertFalse(list.isGroupExpanded(1));
        // The row is looked up again after idling, since the list may rebind or replace its views;
        // both drawables must now have changed.
        v = row(2, 0);
        assertTrue(shows(v.findViewById(2131230996), 2131165336));
        assertTrue(shows(v, 2131165347));
    }

    @Test
    public void sectionTitleTakesHeaderTypeface() {
        TextView title = row(3, 0).findViewById(2131231001);
        assertEquals("Purposes", title.getText().toString());
        // The typeface is compared by identity with the object onCreate stored in FontHolder, so
        // the row must use that exact Typeface.
        assertSame(FontHolder.headerTypeface, title.getTypeface());
    }

    @Test
    public void toggleGroupBindsSwitchAndTapToggles() {
        View v = row(4, 0);
        assertEquals(View.VISIBLE, shown(v, 2131231058));
        // The switch is tagged with binding 12 as a Long, the type onToggleChanged casts its tag
        // to.
        assertEquals(12L, v.findViewById(2131231058).getTag());
        // Tapping the row itself, not the switch, must collapse group 3, and a second tap must
        // expand it again.
        v.performClick();
        assertFalse(list.isGroupExpanded(3));
        v.performClick();
        assertTrue(list.isGroupExpanded(3));
    }

    @Test
    public void descriptionShowsOptionsAndCount() {
        View v = row(5, 0);
        assertEquals("Used by 412 partners", text(v, 2131231056));
        // The tap must open a list dialog whose first entry is Cookies, which is the RowItem-tag
        // branch of open().
        v.findViewById(2131231054).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cookies", dialog.getListView().getAdapter().getItem(0));
        // Collapsing first shows that a tap on the count text expands group 4 again, as open()
        // does for an Integer tag.
        list.collapseGroup(4);
        v.findViewById(2131231056).performClick();
        assertTrue(list.isGroupExpanded(4));
    }

    @Test
    public void consentRowBindsBothSwitchesAndLegitimateInterestLink() {
        View v = row(6, 0);
        assertEquals("Select basic ads", text(v, 2131231052));
        assertEquals("380 partners ask for consent", text(v, 2131231047));
        // The two switches carry separate bindings, 13 and 14, so each one stores its state under
        // its own key.
        assertEquals(13L, v.findViewById(2131231046).getTag());
        assertEquals(14L, v.findViewById(2131231049).getTag());
        assertEquals("95 partners claim legitimate interest (?)", text(v, 2131231050));
        assertEquals("Details", text(v, 2131231048));
        assertEquals("View partners", text(v, 2131231053));
    }

    @Test
    public void singleSwitchRowBindsItsState() {
        View v = row(7, 0);
        assertEquals("Remember my choices", text(v, 2131231009));
        assertEquals(11L, v.findViewById(2131231008).getTag());
        // Binding 11 has nothing stored at the start of a run, so StateMapper reads its default
        // "N" and the switch is off.
        assertFalse(((SwitchCompat) v.findViewById(2131231008)).isChecked());
    }

    @Test
    public void linkRowOpensItsValue() {
        // A tap on the whole row must start an ACTION_VIEW intent for the row's URL.
        row(8, 0).performClick();
        assertEquals("https://app-maker.example/privacy", opened());
    }

    @Test
    public void vendorRowListsMaskedNamesAndTagsButtons() {
        View v = row(9, 0);
        assertEquals("Features: Link devices", text(v, 2131231032));
        assertEquals("Purposes: Store information on a device | Measure ad performance",
                text(v, 2131231031));
        assertEquals("Legitimate interests: Improve services", text(v, 2131231026));
        // The rating list ends with a link whose URL is built from the vendor id 7.
        assertEquals("Ratings: IP addresses | Browsing data  more", text(v, 2131231025));
        Spanned options = (Spanned) ((TextView) v.findViewById(2131231025)).getText();
        assertEquals("https://app-maker.example/mcp/7",
                options.getSpans(0, options.length(), URLSpanWithoutUnderline.class)[0].getURL());
        assertTrue(text(v, 2131231030).contains("«Example Ads Ltd»"));
        assertEquals("Store information on a device | Select basic ads", text(v, 2131231027));
        // The vendor's switch carries binding 17.
        assertEquals(17L, v.findViewById(2131231028).getTag());
        // Each button must open its own page for vendor 7, and each intent is read right after its
        // tap.
        v.findViewById(2131231022).performClick();
        assertEquals("https://app-maker.example/partners/7", opened());
        v.findViewById(2131231020).performClick();
        assertEquals("https://app-maker.example/partners/7/privacy", opened());
        v.findViewById(2131231021).performClick();
        assertEquals("https://app-maker.example/partners/7/more", opened());
    }

    @Test
    public void spacerHeightIsDpTimesDensity() {
        // At xhdpi the density is 2, so the asserted height of 32 pixels corresponds to a 16 dp
        // spacer.
        assertEquals(32, row(10, 0).findViewById(2131230998).getLayoutParams().height);
    }

    @Test
    public void singleButtonRowShowsOnlyItsButton() {
        View v = row(11, 0);
        // Every id that the adapter lists for this row type must be GONE, leaving only the button.
        for (int id : SettingsListAdapter.SINGLE_BUTTON_HIDDEN_IDS) assertEquals(View.GONE, shown(v, id));
        assertEquals("Learn more", text(v, 2131231021));
        v.findViewById(2131231021).performClick();
        assertEquals("https://app-maker.example/partners", opened());
    }

    @Test
    public void switchChangeIsStoredAndShownAfterRestart() {
        ((SwitchCompat) row(7, 0).findViewById(2131231008)).setChecked(true);
        // isChecked reads the store directly, so the switch listener must already have written
        // through it; apply() makes the value visible at once.
        assertTrue(activity.config.bindings.isChecked(11));
        // A second start() builds a new activity, and its switch must read back the stored "Y".
        start();
        assertTrue(((SwitchCompat) row(7, 0).findViewById(2131231008)).isChecked());
    }

    @Test
    public void actionCodesRouteToTheirCallbacks() {
        StringBuilder calls = new StringBuilder();
        ActionCallbacks recorder = new ActionCallbacks() {
            public void onToggleChanged(android.widget.CompoundButton b, boolean c) {}
            public void onPrimaryClick(View v) { calls.append('p'); }
            public void onSecondaryClick(View v) { calls.append('s'); }
            public void onInfoClick(View v) { calls.append('i'); }
        };
        // The codes must route to primary, secondary and info callbacks as "psisissii": 0 goes to
        // primary; 1, 3, 5 and 6 go to secondary; 2, 4, 7 and the unknown 99 go to info. A null
        // view is passed, so the routing must not dereference it.
        for (int action : new int[] {0, 1, 2, 3, 4, 5, 6, 7, 99})
            new ActionClickListener(recorder, action).onClick(null);
        assertEquals("psisissii", calls.toString());
    }

    @Test
    public void personalisedAdsSwitchStoresInverseOnceAndIsReadBack() {
        SwitchCompat ads = activity.findViewById(R.id.personalized_ads);
        Preferences preferences = Preferences.getInstance(activity);
        // Nothing is stored under "cNPA" yet, so onFinishInflate reads "N" and shows the switch
        // checked.
        assertTrue(ads.isChecked());
        // Unchecking must both set the shared flag and store "Y".
        ads.setChecked(false);
        assertTrue(AboutState.nonPersonalizedAds);
        assertEquals("Y", preferences.getString("cNPA", null));
        // The "-" marker shows whether a second false, which is already the current state, writes
        // again; the test requires that it does not.
        preferences.putString("cNPA", "-");
        new CheckChangeListener(5, ads.getParent()).onCheckedChanged(ads, false);
        assertEquals("-", preferences.getString("cNPA", null));
        preferences.putString("cNPA", "Y");
        // A freshly inflated page runs onFinishInflate, which must read the stored "Y" and show
        // the switch unchecked.
        View page = activity.getLayoutInflater().inflate(R.layout.about_page, null);
        assertFalse(((SwitchCompat) page.findViewById(R.id.personalized_ads)).isChecked());
    }

    @Test
    public void rowLinksOpenWithoutUnderline() {
        TextView li = row(6, 0).findViewById(2131231050);
        // Both texts must carry a LinkMovementMethod, or taps would never reach their spans.
        assertTrue(li.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan link = ((Spanned) li.getText()).getSpans(0, li.length(), URLSpan.class)[0];
        TextView options = row(9, 0).findViewById(2131231025);
        assertTrue(options.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan more = ((Spanned) options.getText()).getSpans(0, options.length(), URLSpan.class)[0];
        // Each paint starts underlined, so a span passes only if its updateDrawState actively
        // turns the underline off.
        for (URLSpan span : new URLSpan[] {link, more}) {
            TextPaint paint = new TextPaint();
            paint.setUnderlineText(true);
            span.updateDrawState(paint);
            assertFalse(paint.isUnderlineText());
        }
        // URLSpan.onClick starts an ACTION_VIEW intent from the view's context, so the activity
        // records it.
        link.onClick(li);
        assertEquals("https://app-maker.example/mcp_legitimate_interest", opened());
    }

    @Test
    public void labeledListSelectsByBitAndIsNullWhenNoneSelected() {
        // Mask 0b101 selects entries 0 and 2 of regularFonts, joined with " | " after the title.
        assertEquals("T: Store information on a device | Measure ad performance",
                SpanUtils.buildLabeledList("T", 0b101, activity.config.regularFonts).toString());
        // Mask 0 selects nothing, so the result is null.
        assertNull(SpanUtils.buildLabeledList("T", 0, activity.config.regularFonts));
        // Bit 3 lies beyond the table, which must therefore have at most three entries, so nothing
        // is selected and the result is null.
        assertNull(SpanUtils.buildLabeledList("T", 0b1000, activity.config.regularFonts));
    }

    @Test
    public void hidingRules() {
        // A null convert view makes the adapter build a fresh row. A switchState of 0 must hide
        // the switch as INVISIBLE, which keeps its space in the layout.
        View toggle = activity.adapter.buildItemView(null, RowItem.toggleRow(0, "No switch"), 3, false);
        assertEquals(View.INVISIBLE, shown(toggle, 2131231058));
        // The second rows of types 5, 6 and 9 come from data entries whose optional parts are
        // empty, so those views must be GONE.
        View description = row(5, 1);
        assertEquals(View.GONE, shown(description, 2131231054));
        assertEquals(View.GONE, shown(description, 2131231056));
        View consent = row(6, 1);
        assertEquals(View.GONE, shown(consent, 2131231049));
        assertEquals(View.GONE, shown(consent, 2131231050));
        View vendor = row(9, 1);
        // These vendor lists select nothing in the data and must be GONE, while the purposes list
        // stays VISIBLE.
        for (int id : new int[] {2131231032, 2131231026, 2131231025, 2131231020})
            assertEquals(View.GONE, shown(vendor, id));
        for (int id : SettingsListAdapter.SPECIAL_FEATURE_IDS) assertEquals(View.GONE, shown(vendor, id));
        assertEquals(View.VISIBLE, shown(vendor, 2131231031));
    }
}
