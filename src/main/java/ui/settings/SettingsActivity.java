/*
 * Builds the settings screen. It sets the typefaces, inflates the about page, parses
 * res/raw/settings.json into a Config and two parallel lists of group rows and child rows, and
 * binds them to the list through SettingsListAdapter. As the ActionCallbacks, it stores switch
 * changes through the StateMapper and toggles groups on a primary tap. On the other taps it opens
 * an options dialog, a group or a link, chosen by the tapped view's tag. Any parse failure stops
 * onCreate with an IllegalStateException.
 */
package ui.settings;

import model.Config;
import model.Stats;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

import fonts.FontHolder;

import links.LinkMovement;

import mapping.StateMapper;

import options.Option;

import org.json.JSONArray;
import org.json.JSONObject;

import prefs.Preferences;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The settings screen: the about page with the settings list read from res/raw/settings.json.
 */
public final class SettingsActivity extends Activity implements ActionCallbacks {
    /**
     * Filled in onCreate before the adapter is built; the adapter and the tests read its tables
     * and bindings.
     */
    public Config config;
    public ExpandableListView list;
    public SettingsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are set before the layout and the adapter exist, so every row built later finds
        // them rather than null.
        FontHolder.mainTypeface   = Typeface.SANS_SERIF;
        FontHolder.headerTypeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
        setContentView(R.layout.about_page);
        list = findViewById(R.id.settings_list);
        // groups and children run in parallel. Entry i of children belongs to group i and is null
        // when that group has no "children" key.
        ArrayList groups = new ArrayList();
        ArrayList children = new ArrayList();
        config = new Config();
        // The bindings are in place before the adapter is built, so switch states can be read when
        // rows are bound.
        config.bindings = new StateMapper(Preferences.getInstance(this));
        // try-with-resources closes the raw stream even when parsing throws.
        try (InputStream in = getResources().openRawResource(R.raw.settings)) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            config.regularFonts = readStats(data.getJSONArray("regularFonts"));
            config.boldFonts    = readStats(data.getJSONArray("boldFonts"));
            config.italicFonts  = readStats(data.getJSONArray("italicFonts"));
            // Each label is wrapped in an Option at the same index, so bit i of an optionMask
            // selects label i.
            JSONArray labels = data.getJSONArray("optionDefs");
            config.optionDefs = new Option[labels.length()];
            for (int i = 0; i < labels.length(); i++) {
                config.optionDefs[i] = new Option();
                config.optionDefs[i].label = labels.getString(i);
            }
            JSONArray rows = data.getJSONArray("groups");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject group = rows.getJSONObject(i);
                groups.add(readRow(group));
                // optJSONArray gives null for a missing key; the loop guard then skips the
                // children, and a null entry keeps the lists aligned.
                JSONArray items = group.optJSONArray("children");
                ArrayList childList = items == null ? null : new ArrayList();
                for (int j = 0; items != null && j < items.length(); j++)
                    childList.add(readRow(items.getJSONObject(j)));
                children.add(childList);
            }
        } catch (Exception e) {
            // Any missing key or wrong JSON type ends startup here, with the resource named in the
            // message.
            throw new IllegalStateException("res/raw/settings.json", e);
        }
        adapter = new SettingsListAdapter(this, this, list, config, groups, children);
        // linkMovement is set after construction but before setAdapter, so it is in place when the
        // first rows are bound.
        adapter.linkMovement = new LinkMovement();
        list.setAdapter(adapter);
    }

    static Stats[] readStats(JSONArray array) throws Exception {
        Stats[] stats = new Stats[array.length()];
        // Each array element must be an object; its keys fill the matching Stats fields through
        // fill.
        for (int i = 0; i < stats.length; i++) stats[i] = fill(new Stats(), array.getJSONObject(i));
        return stats;
    }

    static RowItem readRow(JSONObject json) throws Exception {
        // A missing rowType throws. For types 3 and 4 a missing title also throws, and switchState
        // reads 0 when absent.
        int rowType = json.getInt("rowType");
        RowItem row = rowType == 3 ? RowItem.textRow(json.getString("title"))
                : rowType == 4 ? RowItem.toggleRow(json.optLong("switchState"), json.getString("title"))
                : new RowItem();
        // fill runs after the factories, so any field the JSON names overwrites the value a
        // factory set.
        return fill(row, json);
    }

    /**
     * Sets each public field of target that json names, by the field's type; objects are filled
     * the same way.
     */
    static <T> T fill(T target, JSONObject json) throws Exception {
        // getFields lists only public fields, inherited ones included, so non-public state is
        // never touched.
        for (Field field : target.getClass().getFields()) {
            String key = field.getName();
            Class<?> type = field.getType();
            // An absent key leaves the field at its default, for example null for a String or 0
            // for an int.
            if (!json.has(key)) continue;
            // A present key whose JSON value has the wrong type throws from the getter and aborts
            // onCreate.
            if (type == int.class) field.setInt(target, json.getInt(key));
            else if (type == long.class) field.setLong(target, json.getLong(key));
            else if (type == boolean.class) field.setBoolean(target, json.getBoolean(key));
            else if (type == String.class) field.set(target, json.getString(key));
            else if (type == String[].class) {
                JSONArray array = json.getJSONArray(key);
                String[] strings = new String[array.length()];
                for (int i = 0; i < strings.length; i++) strings[i] = array.getString(i);
                field.set(target, strings);
            } else field.set(target, fill(type.getConstructor().newInstance(), json.getJSONObject(key)));
        }
        return target;
    }

    /** The switch's tag is its binding. */
    @Override
    public void onToggleChanged(CompoundButton button, boolean checked) {
        // setChecked writes through to SharedPreferences, so the choice survives a restart.
        config.bindings.setChecked((Long) button.getTag(), checked);
    }

    /** The tag is the group's position. */
    @Override
    public void onPrimaryClick(View v) {
        int group = (Integer) v.getTag();
        // A tap toggles: an expanded group collapses and a collapsed one expands.
        if (list.isGroupExpanded(group)) list.collapseGroup(group);
        else list.expandGroup(group);
    }

    @Override
    public void onSecondaryClick(View v) {
        open(v);
    }

    @Override
    public void onInfoClick(View v) {
        open(v);
    }

    /**
     * A String tag is a link, a RowItem tag a row whose options are listed, an Integer tag a group
     * to show. An untagged view is a link row, found by its place in the list.
     */
    private void open(View v) {
        Object tag = v.getTag();
        if (tag instanceof RowItem) {
            RowItem row = (RowItem) tag;
            // No item listener is given, so tapping an option only closes the dialog. The title
            // falls back to the subtitle when the title is null.
            new AlertDialog.Builder(this)
                    .setTitle(row.title != null ? row.title : row.subtitle)
                    .setItems(row.options, null)
                    .show();
        } else if (tag instanceof Integer) {
            int group = (Integer) tag;
            // The group is expanded before it is selected, so its rows exist when the list moves
            // to it.
            list.expandGroup(group);
            list.setSelectedGroup(group);
        } else {
            // With no tag, the view's flat list position finds its RowItem, and that row's value
            // field is the URL.
            String url = tag != null ? (String) tag
                    : ((RowItem) list.getItemAtPosition(list.getPositionForView(v))).value;
            // ACTION_VIEW hands the parsed URI to whichever app handles it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
