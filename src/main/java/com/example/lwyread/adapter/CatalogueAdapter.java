/*
 * Shows a two-level table of contents in an expandable list. Each key of the outer map is a group
 * and each key of its inner map is a child, with both levels ordered by sorting their keys
 * ascending. Group keys are sorted once in the constructor into mKeyArray. Child keys are sorted
 * again on every getChild, getChildId and getChildView call, so a child position maps to the same
 * key as long as the maps are not changed. Group rows show the name found in a separate name map,
 * and child rows show both keys joined with the child's title.
 */
package com.example.lwyread.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

/**
 * 目录列表适配器
 */
public class CatalogueAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "CatalogueAdapter";
    private Context mContext;
    /**
     * Group titles by group key; every key of mItems needs an entry here, otherwise getGroup calls
     * toString on a null value and throws a NullPointerException.
     */
    private Map<Integer, String> mGroupName;
    /**
     * Child titles for each group, keyed first by group key and then by child key.
     */
    private Map<Integer, Map<Integer, String>> mItems;
    /**
     * Group keys of mItems sorted ascending, where the array index is the group position; for
     * example, keys {3, 1, 2} give positions 0→1, 1→2, 2→3.
     */
    private Object[] mKeyArray;

    private LayoutInflater mLayoutInflater;
    private int mLearningMode;

    public CatalogueAdapter(Context context, Map<Integer, String> groupName,
                            Map<Integer, Map<Integer, String>> items, int mode) {
        super();
        mContext = context;
        mItems = items;
        mGroupName = groupName;
        mLearningMode = mode;
        mLayoutInflater = LayoutInflater.from(mContext);

        // The keys are copied once here, so keys added to or removed from mItems later are not
        // seen by getGroupCount or any position lookup.
        mKeyArray = mItems.keySet().toArray();
        Arrays.sort(mKeyArray);
    }


    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getGroupCount() {
        return mKeyArray.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mItems.get(mKeyArray[groupPosition]).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupName.get(mKeyArray[groupPosition]).toString();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Map sections = mItems.get(mKeyArray[groupPosition]);
        // Child keys are collected and sorted the same way as in getChildId and getChildView, so
        // all three agree on which key a child position means.
        Object[] childKeyArray = sections.keySet().toArray();
        Arrays.sort(childKeyArray);
        return mItems.get(mKeyArray[groupPosition]).get(childKeyArray[childPosition]);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the group key itself rather than its position, which is why hasStableIds
        // can return true.
        return Long.parseLong(mKeyArray[groupPosition].toString());
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Map sections = mItems.get(mKeyArray[groupPosition]);
        Object[] childKeyArray = sections.keySet().toArray();
        Arrays.sort(childKeyArray);
        // The child id is the child key, which is unique only within its group; it is combined
        // with the group id through getCombinedChildId.
        return Long.parseLong(childKeyArray[childPosition].toString());
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Padding, text size and layout params are set only when a row is first built; a recycled
        // convertView keeps them.
        if (convertView == null) {
            TextView title = new TextView(mContext);
            title.setPadding(20, 20, 20, 20);
            title.setTextSize(16);
            title.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView = title;
        }
        ((TextView) convertView).getPaint().setFakeBoldText(true);
        ((TextView) convertView).setText(getGroup(groupPosition).toString());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            TextView textView = new TextView(mContext);
            textView.setPadding(20, 20, 20, 20);
            textView.setTextSize(16);
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            convertView = textView;
        }
        Map<Integer, String> sections = mItems.get(mKeyArray[groupPosition]);
        Object[] childKeyArray = sections.keySet().toArray();
        Arrays.sort(childKeyArray);
        // The row text is the group key, the child key and the title run together; for example,
        // group 2, child 5 and title "Intro" give "25  Intro", and group 1, child 10 give "110
        // Intro".
        String text = mKeyArray[groupPosition].toString() + childKeyArray[childPosition].toString() + "  " + mItems.get(mKeyArray[groupPosition]).get(childKeyArray[childPosition]).toString();
        ((TextView) convertView).setText(text);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return super.getCombinedChildId(groupId, childId);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return super.getCombinedGroupId(groupId);
    }
}
