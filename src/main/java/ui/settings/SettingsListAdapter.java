/*
 * Turns RowItem models into row views for a two-level expandable settings list. groups holds the
 * top-level rows, and children holds a parallel list per group. getGroupView and getChildView both
 * call buildItemView, which picks a layout by rowType and also reports rowType as the view type,
 * so recycled views always match their row. Clicks go through ActionClickListener and switch
 * changes through CheckChangeListener to the shared ActionCallbacks, while checked states come
 * from the Config's StateMapper. Fonts from FontHolder and linkMovement are applied only when a
 * view is first inflated.
 */
package ui.settings;

import model.Config;
import model.Stats;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import com.fgcos.mcp.consent.Utils.URLSpanWithoutUnderline;

import fonts.FontHolder;

import links.LinkMovement;

import localization.Localizer;

import mapping.StateMapper;

import options.Option;

import spans.SpanUtils;

import util.Strings;

import java.util.ArrayList;
import java.util.Locale;

public final class SettingsListAdapter extends BaseExpandableListAdapter {

    public final ActionCallbacks callbacks;
    public final ExpandableListView listView;
    public final LayoutInflater inflater;
    /**
     * Answers whether the binding value stored on a switch is checked; read by bindSwitch on every
     * bind.
     */
    public final StateMapper bindings;
    /**
     * One RowItem per group; children holds, at the same index, that group's ArrayList of child
     * RowItems, or null when it has none.
     */
    public final ArrayList groups;
    public final ArrayList children;
    public final Stats[] regularFonts;
    public final Stats[] boldFonts;
    public final Stats[] italicFonts;
    public final Option[] optionDefs;
    /**
     * Pixels per dp, densityDpi / 160; for example, 480 dpi gives 3.0, used to size type 10
     * spacers.
     */
    public final float density;
    /**
     * Used only when a type 6 or type 9 row is first inflated, so it must be set before those rows
     * are created; recycled views keep whatever movement method they got then.
     */
    public LinkMovement linkMovement = null;

    public SettingsListAdapter(Context context, ActionCallbacks callbacks,
                               ExpandableListView listView, Config config,
                               ArrayList groups, ArrayList children) {
        this.callbacks   = callbacks;
        this.listView    = listView;
        this.density     = context.getResources().getDisplayMetrics().densityDpi / 160.0f;
        this.inflater    = LayoutInflater.from(context);
        this.regularFonts = config.regularFonts;
        this.boldFonts    = config.boldFonts;
        this.italicFonts  = config.italicFonts;
        this.optionDefs   = config.optionDefs;
        this.bindings     = config.bindings;
        this.groups       = groups;
        this.children     = children;
    }

    // ── view id groups ────────────────────────────────────────────────────────

    public static final int[] STYLE_HEADER_TEXT = {2131231014};
    /**
     * Each STYLE_ array lists text views in one row layout that applyStyle gives the main
     * typeface; every id must exist in that layout and be a TextView, since applyStyle casts each
     * one.
     */
    public static final int[] STYLE_TOGGLE_ROW  = {2131231059};
    public static final int[] STYLE_GROUP_TITLE = {2131230997};
    public static final int[] STYLE_CHECK_ROW   = {2131231052, 2131231051, 2131231047, 2131231050};
    public static final int[] STYLE_SINGLE_TOGGLE = {2131231009};
    public static final int[] STYLE_LINK_ROW    = {2131231003};
    public static final int[] STYLE_DIALOG_ROW  = {2131231055, 2131231054, 2131231056};
    public static final int[] STYLE_FOOTER      = {
        2131231032, 2131231031, 2131231026, 2131231030,
        2131231029, 2131231027, 2131231025};
    /**
     * Footer views of a type 9 row that are shown or hidden together by its specialMask.
     */
    public static final int[] SPECIAL_FEATURE_IDS = {2131231030, 2131231029, 2131231028, 2131231027};
    /**
     * Views of the footer layout hidden once when a type 11 row is first inflated, leaving only
     * the one button that row uses.
     */
    public static final int[] SINGLE_BUTTON_HIDDEN_IDS = {
        2131231031, 2131231032, 2131231026, 2131231030,
        2131231029, 2131231028, 2131231027, 2131231025,
        2131231022, 2131231020};

    /**
     * Reuses convertView when given; otherwise inflates a new view with no parent.
     */
    private View inflate(View convertView, int layoutId) {
        return convertView == null ? inflater.inflate(layoutId, null) : convertView;
    }

    /**
     * Does nothing while FontHolder.mainTypeface is null, and callers run it only on first
     * inflate, so views created before the font loads keep their layout font.
     */
    public static void applyStyle(View view, int[] ids) {
        if (FontHolder.mainTypeface == null) return;
        for (int id : ids)
            ((TextView) view.findViewById(id)).setTypeface(FontHolder.mainTypeface);
    }

    /**
     * Highlights only when both this row and the group row at position are checked; for a group
     * row, both checks read the same item.
     */
    public final void applyRowBackground(View view, RowItem item, int position) {
        view.setBackgroundResource(
                item.checked && ((RowItem) groups.get(position)).checked
                        ? 2131165347 : 2131165346);
    }

    /**
     * Fills in the view for one row. A convertView of the same type is reused. expanded is the
     * expanded state for groups and always false for children.
     */
    public final View buildItemView(View convertView, RowItem item, int groupPosition, boolean expanded) {
        // getGroupType and getChildType both return rowType, so any convertView passed in was
        // built for the same rowType. That is why listeners, fonts and fixed texts are set only
        // when convertView is null, while per-item data is rebound on every call.
        View view;
        // Each case maps one rowType to a layout; an unknown type, including 0 from a fresh
        // RowItem, returns null.
        switch (item.rowType) {
            case 1: {
                view = inflate(convertView, 2131427375);
                if (convertView == null) applyStyle(view, STYLE_HEADER_TEXT);
                ((TextView) view.findViewById(2131231014)).setText(item.subtitle);
                break;
            }
            case 2: {
                view = inflate(convertView, 2131427369);
                if (convertView == null) applyStyle(view, STYLE_GROUP_TITLE);
                // A checked group is highlighted only while collapsed, read from the list's live
                // expansion state rather than from expanded.
                view.setBackgroundResource(
                        item.checked && !listView.isGroupExpanded(groupPosition)
                                ? 2131165347 : 2131165346);
                ((ImageView) view.findViewById(2131230996))
                        .setImageResource(expanded ? 2131165337 : 2131165336);
                ((TextView) view.findViewById(2131230997)).setText(item.title);
                break;
            }
            case 3: {
                view = inflate(convertView, 2131427370);
                if (convertView == null && FontHolder.headerTypeface != null)
                    ((TextView) view.findViewById(2131231001)).setTypeface(FontHolder.headerTypeface);
                ((TextView) view.findViewById(2131231001)).setText(item.title);
                break;
            }
            case 4: {
                view = inflate(convertView, 2131427383);
                if (convertView == null) {
                    applyStyle(view, STYLE_TOGGLE_ROW);
                    // The row click goes to onPrimaryClick through action 0, and the switch goes
                    // to onToggleChanged through kind 1.
                    view.setOnClickListener(
                            new ActionClickListener(callbacks, 0));
                    ((SwitchCompat) view.findViewById(2131231058))
                            .setOnCheckedChangeListener(new CheckChangeListener(1, callbacks));
                }
                // Refreshed on every bind because a recycled row may now stand for a different
                // group.
                view.setTag(groupPosition);
                view.setBackgroundResource(
                        item.checked && !listView.isGroupExpanded(groupPosition)
                                ? 2131165347 : 2131165346);
                ((ImageView) view.findViewById(2131231057))
                        .setImageResource(expanded ? 2131165337 : 2131165336);
                ((TextView) view.findViewById(2131231059)).setText(item.title);
                SwitchCompat toggle = view.findViewById(2131231058);
                // A zero switchState means the row has no switch binding; INVISIBLE keeps the
                // switch's space in the layout, and bindSwitch is skipped.
                toggle.setVisibility(item.switchState != 0 ? View.VISIBLE : View.INVISIBLE);
                if (item.switchState != 0) bindSwitch(toggle, item.switchState);
                break;
            }
            case 5: {
                view = inflate(convertView, 2131427382);
                if (convertView == null) {
                    Localizer.getInstance();
                    // This text button routes to onInfoClick through action 7, and the count text
                    // does the same through action 2.
                    bindTextButton(view.findViewById(2131231054), 2131558468);
                    view.findViewById(2131231056)
                            .setOnClickListener(new ActionClickListener(callbacks, 2));
                    applyStyle(view, STYLE_DIALOG_ROW);
                }
                applyRowBackground(view, item, groupPosition);
                ((TextView) view.findViewById(2131231055)).setText(item.subtitle);
                // Tagged with the row itself and shown only when the row has options, so options
                // must be non-null for this type.
                setTagVisible(view.findViewById(2131231054), item,
                        item.options.length != 0);
                TextView countText = view.findViewById(2131231056);
                // Formats stats.consentCount into a resource pattern with English number
                // formatting. The count text is then tagged with count and shown only when count
                // is non-zero.
                if (item.count != 0 && item.stats != null) {
                    Localizer.getInstance();
                    countText.setText(
                            String.format(Locale.ENGLISH,
                                    view.getResources().getString(2131558478),
                                    item.stats.consentCount));
                }
                setTagVisible(countText, item.count, item.count != 0);
                break;
            }
            case 6: {
                view = inflate(convertView, 2131427381);
                if (convertView == null) {
                    // Both switches report to onToggleChanged, as kinds 2 and 3. Both text buttons
                    // report to onInfoClick through action 7.
                    applyStyle(view, STYLE_CHECK_ROW);
                    ((SwitchCompat) view.findViewById(2131231046))
                            .setOnCheckedChangeListener(new CheckChangeListener(2, callbacks));
                    ((SwitchCompat) view.findViewById(2131231049))
                            .setOnCheckedChangeListener(new CheckChangeListener(3, callbacks));
                    Localizer.getInstance();
                    bindTextButton(view.findViewById(2131231048), 2131558468);
                    bindTextButton(view.findViewById(2131231053), 2131558477);
                    // This is the same view refilled below when secondaryState is non-zero; taps
                    // on its links use linkMovement only if it was set before inflation.
                    TextView linkText = view.findViewById(2131231050);
                    if (linkMovement != null) {
                        linkText.setLinksClickable(true);
                        linkText.setMovementMethod(linkMovement);
                    }
                }
                // Type 6 rows always use the plain background, whatever checked says.
                view.setBackgroundResource(2131165346);
                ((TextView) view.findViewById(2131231052)).setText(item.title);
                ((TextView) view.findViewById(2131231051)).setText(item.subtitle);
                TextView consentLabel = view.findViewById(2131231047);
                Localizer.getInstance();
                // stats must be non-null for this row type, since consentCount is read
                // unconditionally.
                int consentCount = item.stats.consentCount;
                if (consentLabel != null)
                    consentLabel.setText(
                            String.format(Locale.ENGLISH,
                                    consentLabel.getResources().getString(2131558508),
                                    consentCount));
                // Each switch carries its own binding: switchState for the first, secondaryState
                // for the second.
                bindSwitch(view.findViewById(2131231046), item.switchState);
                bindSwitch(view.findViewById(2131231049), item.secondaryState);
                // The first text button is tagged with the row and the second with its count; both
                // stay visible.
                setTagVisible(view.findViewById(2131231048), item, true);
                setTagVisible(view.findViewById(2131231053), item.count, true);
                // A zero secondaryState means there is no second binding, so the second switch and
                // its explanatory text are both hidden.
                if (item.secondaryState == 0) {
                    view.findViewById(2131231050).setVisibility(View.GONE);
                    view.findViewById(2131231049).setVisibility(View.GONE);
                } else {
                    view.findViewById(2131231050).setVisibility(View.VISIBLE);
                    view.findViewById(2131231049).setVisibility(View.VISIBLE);
                    TextView liText = view.findViewById(2131231050);
                    // Builds the formatted legitimate-interest count, a space, then a "(?)" link
                    // added by SpanUtils, and sets the result on the text view.
                    SpannableStringBuilder liSpannable = new SpannableStringBuilder();
                    Localizer.getInstance();
                    liSpannable.append(String.format(Locale.ENGLISH,
                            view.getResources().getString(2131558511),
                            item.stats.legitimateInterestCount));
                    liSpannable.append(" ");
                    SpanUtils.appendLink(liSpannable, "(?)",
                            "https://app-maker.example/mcp_legitimate_interest", null, false);
                    liText.setText(liSpannable);
                    SpanUtils.makeLinksClickable(liText);
                }
                break;
            }
            case 7: {
                view = inflate(convertView, 2131427373);
                if (convertView == null) {
                    // The switch reports to onToggleChanged as kind 0.
                    applyStyle(view, STYLE_SINGLE_TOGGLE);
                    ((SwitchCompat) view.findViewById(2131231008))
                            .setOnCheckedChangeListener(new CheckChangeListener(0, callbacks));
                }
                view.setBackgroundResource(2131165346);
                ((TextView) view.findViewById(2131231009)).setText(item.title);
                bindSwitch(view.findViewById(2131231008), item.switchState);
                break;
            }
            case 8: {
                view = inflate(convertView, 2131427371);
                if (convertView == null) {
                    applyStyle(view, STYLE_LINK_ROW);
                    // The whole row is the click target, routed to onSecondaryClick through action
                    // 1.
                    view.setOnClickListener(
                            new ActionClickListener(callbacks, 1));
                }
                view.setBackgroundResource(2131165346);
                ((TextView) view.findViewById(2131231003)).setText(item.title);
                break;
            }
            case 9: {
                view = inflate(convertView, 2131427376);
                if (convertView == null) {
                    Localizer.getInstance();
                    ((TextView) view.findViewById(2131231029)).setText(2131558493);
                    // Action 4 goes to onInfoClick, and actions 5 and 6 go to onSecondaryClick;
                    // the switch below reports as kind 4 to onToggleChanged.
                    setupButton(view.findViewById(2131231022), 2131558500,
                            new ActionClickListener(callbacks, 4));
                    setupButton(view.findViewById(2131231020), 2131558498,
                            new ActionClickListener(callbacks, 5));
                    setupButton(view.findViewById(2131231021), 2131558499,
                            new ActionClickListener(callbacks, 6));
                    ((SwitchCompat) view.findViewById(2131231028))
                            .setOnCheckedChangeListener(new CheckChangeListener(4, callbacks));
                    TextView linksText = view.findViewById(2131231025);
                    if (linkMovement != null) {
                        linksText.setLinksClickable(true);
                        linksText.setMovementMethod(linkMovement);
                    }
                    applyStyle(view, STYLE_FOOTER);
                }
                Localizer.getInstance();
                Resources res = view.getResources();
                applyRowBackground(view, item, groupPosition);
                // Each labeled list line is hidden when the SpanUtils result is null and shown
                // otherwise, so a recycled footer never keeps lines from an earlier row.
                setTextOrHide(view, 2131231032,
                        SpanUtils.buildLabeledList(res.getString(2131558496),
                                item.info.boldMask, boldFonts));
                setTextOrHide(view, 2131231031,
                        SpanUtils.buildLabeledList(res.getString(2131558486),
                                item.info.regularMask, regularFonts));
                setTextOrHide(view, 2131231026,
                        SpanUtils.buildLabeledList(res.getString(2131558489),
                                item.info.italicMask, italicFonts));
                // Bit i of optionMask selects optionDefs[i]. For example, mask 5 (binary 101)
                // lists labels 0 and 2 as "A | C". Bits at or beyond optionDefs.length are
                // ignored, and a zero mask leaves descBuilder null, so the line is hidden.
                int mask = item.info.optionMask;
                SpannableStringBuilder descBuilder = null;
                if (mask != 0) {
                    descBuilder = new SpannableStringBuilder();
                    descBuilder.append(res.getString(2131558487));
                    // SPAN_INCLUSIVE_EXCLUSIVE does not extend the bold span over text appended at
                    // its end, so only the heading is bold and the ": " after it stays plain.
                    descBuilder.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            0, descBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    descBuilder.append(": ");
                    // list the labels of all options whose bit is set in the mask
                    boolean first = true;
                    for (int i = 0; i < optionDefs.length; i++) {
                        if ((1 << i & mask) != 0) {
                            if (!first) descBuilder.append(" | ");
                            descBuilder.append(optionDefs[i].label);
                            first = false;
                        }
                    }
                    descBuilder.append("  ");
                    // The link span covers only the trailing link label, and its target is a fixed
                    // base joined with info.id.
                    int linkStart = descBuilder.length();
                    descBuilder.append(res.getString(2131558480));
                    URLSpanWithoutUnderline span = new URLSpanWithoutUnderline(
                            Strings.concat("https://app-maker.example/mcp/", item.info.id));
                    descBuilder.setSpan(span, linkStart, descBuilder.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                setTextOrHide(view, 2131231025, descBuilder);
                // A zero specialMask hides the whole group of footer controls, including the toggle
                // bound below.
                int visibility = item.info.specialMask == 0 ? View.GONE : View.VISIBLE;
                for (int id : SPECIAL_FEATURE_IDS)
                    view.findViewById(id).setVisibility(visibility);
                // Two of the ids just hidden or shown are refilled by setTextOrHide, which sets
                // them visible again; that only happens inside this branch, where the group is
                // already visible.
                if (item.info.specialMask != 0) {
                    // Scaled heading text, then info.name between guillemets, then a second
                    // resource string.
                    SpannableStringBuilder specialText = new SpannableStringBuilder();
                    SpanUtils.appendScaled(specialText,
                            res.getString(2131558491), 1.1f);
                    specialText.append('«');
                    specialText.append(item.info.name);
                    specialText.append("» ");
                    specialText.append(res.getString(2131558492));
                    setTextOrHide(view, 2131231030, specialText);
                    SpannableStringBuilder specialNames = new SpannableStringBuilder();
                    SpanUtils.appendNames(specialNames, item.info.specialMask, regularFonts);
                    setTextOrHide(view, 2131231027, specialNames);
                    bindSwitch(view.findViewById(2131231028), item.switchState);
                }
                // Button tags hold per-row values that click handlers can read back from the view.
                // The secondary and tertiary values must be non-null, and their buttons hide when
                // the value is empty, while the primary button always stays visible.
                view.findViewById(2131231022).setTag(item.info.primaryValue);
                view.findViewById(2131231020).setTag(item.info.secondaryValue);
                view.findViewById(2131231020).setVisibility(
                        item.info.secondaryValue.isEmpty() ? View.GONE : View.VISIBLE);
                view.findViewById(2131231021).setTag(item.info.tertiaryValue);
                view.findViewById(2131231021).setVisibility(
                        item.info.tertiaryValue.isEmpty() ? View.GONE : View.VISIBLE);
                break;
            }
            case 10: {
                view = inflate(convertView, 2131427385);
                View spacer = view.findViewById(2131230998);
                // switchState is read as a height in dp: with density 3.0, a value of 8 gives 24
                // px, and the int cast drops any fraction.
                spacer.getLayoutParams().height = (int) (item.switchState * density);
                break;
            }
            case 11: {
                // Same layout as type 9, but the distinct rowType keeps the two from being
                // recycled into each other, so the views hidden below stay hidden.
                view = inflate(convertView, 2131427376);
                if (convertView == null) {
                    Localizer.getInstance();
                    // Only the button that type 9 tags with tertiaryValue remains; here it routes
                    // to onSecondaryClick through action 3 and is tagged with item.value on each
                    // bind.
                    setupButton(view.findViewById(2131231021), 2131558499,
                            new ActionClickListener(callbacks, 3));
                    applyStyle(view, STYLE_FOOTER);
                    for (int id : SINGLE_BUTTON_HIDDEN_IDS)
                        view.findViewById(id).setVisibility(View.GONE);
                }
                applyRowBackground(view, item, groupPosition);
                view.findViewById(2131231021).setTag(item.value);
                break;
            }
            default:
                return null;
        }
        return view;
    }

    /**
     * Sets text and click listener, then applies the main typeface only when one is loaded.
     */
    public static void setupButton(AppCompatButton btn, int textResId, ActionClickListener listener) {
        btn.setText(textResId);
        btn.setOnClickListener(listener);
        if (FontHolder.mainTypeface != null) btn.setTypeface(FontHolder.mainTypeface);
    }

    /**
     * Every text button bound here routes to onInfoClick, since action 7 falls to the default
     * branch of ActionClickListener.
     */
    public final void bindTextButton(TextView view, int textResId) {
        view.setOnClickListener(new ActionClickListener(callbacks, 7));
        view.setText(textResId);
        if (FontHolder.mainTypeface != null) view.setTypeface(FontHolder.mainTypeface);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden view takes no space.
     */
    public static void setTagVisible(TextView view, Object tag, boolean visible) {
        view.setTag(tag);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The tag is set before setChecked, which notifies the attached listener when the state
     * changes, so the view already carries the new binding at that moment.
     */
    public final void bindSwitch(SwitchCompat toggle, long binding) {
        toggle.setTag(binding);
        toggle.setChecked(bindings.isChecked(binding));
    }

    /**
     * A null text hides the view and anything else shows it, so each call fully decides visibility
     * on recycled rows.
     */
    public static void setTextOrHide(View parent, int textViewId, SpannableStringBuilder text) {
        TextView view = parent.findViewById(textViewId);
        if (text == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    // ── BaseExpandableListAdapter ─────────────────────────────────────────────

    @Override public Object getChild(int groupPosition, int childPosition) {
        // children is indexed like groups; each entry is that group's list of RowItem.
        return ((ArrayList) children.get(groupPosition)).get(childPosition);
    }
    @Override public long   getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id: group 0 child 0 gives 50001, and group 2 child 4 gives
        // 150005. Ids stay distinct while each group has fewer than 49999 children.
        return (groupPosition + 1) * 50000L + childPosition + 1;
    }
    @Override public int    getChildType(int groupPosition, int childPosition) {
        // Returns rowType directly, so every rowType in use must lie in 0 to 11 to fit
        // getChildTypeCount.
        return ((RowItem) ((ArrayList) children.get(groupPosition)).get(childPosition)).rowType;
    }
    @Override public int    getChildTypeCount()                                              { return 12; }
    @Override public View   getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                          View convertView, ViewGroup parent) {
        return buildItemView(convertView,
                (RowItem) ((ArrayList) children.get(groupPosition)).get(childPosition),
                groupPosition, false);
    }
    @Override public int    getChildrenCount(int groupPosition) {
        ArrayList list = (ArrayList) children.get(groupPosition);
        // A null entry counts as a group with no children.
        return list == null ? 0 : list.size();
    }
    @Override public Object getGroup(int groupPosition)                                      { return groups.get(groupPosition); }
    @Override public int    getGroupCount()                                                   { return groups.size(); }
    /**
     * Group ids are 1-based positions, so they change whenever groups are reordered.
     */
    @Override public long   getGroupId(int groupPosition)                                     { return groupPosition + 1; }
    @Override public int    getGroupType(int groupPosition) {
        // Same range rule as children: rowType must stay below getGroupTypeCount.
        return ((RowItem) groups.get(groupPosition)).rowType;
    }
    @Override public int    getGroupTypeCount()                                               { return 12; }
    @Override public View   getGroupView(int groupPosition, boolean isExpanded,
                                          View convertView, ViewGroup parent) {
        // isExpanded is passed as expanded and drives the expand indicator image.
        return buildItemView(convertView, (RowItem) groups.get(groupPosition), groupPosition, isExpanded);
    }
    @Override public boolean hasStableIds()                                                   { return false; }
    @Override public boolean isChildSelectable(int groupPosition, int childPosition)         { return true; }
}
