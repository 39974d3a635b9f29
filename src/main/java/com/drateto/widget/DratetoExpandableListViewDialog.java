package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * The group menu of the quote lists: a list of group names where some groups open into
 * sub-groups. A click on a plain group goes to the default action with the group's position; a
 * click on a sub-group goes to its group's action with the sub-group's position. The dialog
 * closes when the action returns true.
 */
public class DratetoExpandableListViewDialog extends DratetoDialog {

    protected DratetoExpandableListViewDialog(Context context) {
        super(context);
    }

    public static class Builder extends DratetoDialog.Builder {

        /** What a click on a group (or sub-group) does; true closes the dialog. */
        public interface groupsAction {
            boolean doSpcificAction(int position);
        }

        private String[] groups = new String[0];
        private Map<String, ArrayList<String>> groupChildren;
        private groupsAction defaultAction;
        private Map<String, groupsAction> groupActions;
        private boolean showSyncButton;

        public Builder(Context context) {
            super(context);
        }

        public Builder setGroups(String[] groups, Map<String, ArrayList<String>> groupChildren) {
            this.groups = groups == null ? new String[0] : groups;
            this.groupChildren = groupChildren;
            return this;
        }

        public Builder setGroupsAction(groupsAction defaultAction, Map<String, groupsAction> groupActions) {
            this.defaultAction = defaultAction;
            this.groupActions = groupActions;
            return this;
        }

        /** Leaves room under the list for the caller's sync button (tag "SyncButton"). */
        public Builder setShowSyncButton(boolean show) {
            this.showSyncButton = show;
            return this;
        }

        private ArrayList<String> childrenOf(int group) {
            if (groupChildren == null || groupActions == null || !groupActions.containsKey(groups[group])) {
                return null;
            }
            return groupChildren.get(groups[group]);
        }

        @Override
        protected DratetoDialog newDialog() {
            return new DratetoExpandableListViewDialog(context);
        }

        @Override
        public DratetoDialog create() {
            final DratetoDialog dialog = newDialog();
            final ExpandableListView listView = new ExpandableListView(context);
            listView.setGroupIndicator(null);
            listView.setAdapter(new BaseExpandableListAdapter() {
                @Override
                public int getGroupCount() {
                    return groups.length;
                }

                @Override
                public int getChildrenCount(int groupPosition) {
                    ArrayList<String> children = childrenOf(groupPosition);
                    return children == null ? 0 : children.size();
                }

                @Override
                public Object getGroup(int groupPosition) {
                    return groups[groupPosition];
                }

                @Override
                public Object getChild(int groupPosition, int childPosition) {
                    return childrenOf(groupPosition).get(childPosition);
                }

                @Override
                public long getGroupId(int groupPosition) {
                    return groupPosition;
                }

                @Override
                public long getChildId(int groupPosition, int childPosition) {
                    return childPosition;
                }

                @Override
                public boolean hasStableIds() {
                    return false;
                }

                private TextView textView(View convertView, String text, int indent) {
                    TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                    float density = context.getResources().getDisplayMetrics().density;
                    textView.setPadding((int) (density * (16 + indent)), (int) (density * 12), (int) (density * 16),
                            (int) (density * 12));
                    textView.setTextSize(16);
                    textView.setTextColor(indent > 0 ? Color.DKGRAY : Color.BLACK);
                    textView.setText(text);
                    return textView;
                }

                @Override
                public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                    ArrayList<String> children = childrenOf(groupPosition);
                    String text = groups[groupPosition];
                    if (children != null) {
                        text = text + (isExpanded ? "  \u25B2" : "  \u25BC");
                    }
                    return textView(convertView, text, 0);
                }

                @Override
                public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                         ViewGroup parent) {
                    return textView(convertView, childrenOf(groupPosition).get(childPosition), 24);
                }

                @Override
                public boolean isChildSelectable(int groupPosition, int childPosition) {
                    return true;
                }
            });
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if (childrenOf(groupPosition) != null) {
                        return false;
                    }
                    if (defaultAction == null || defaultAction.doSpcificAction(groupPosition)) {
                        dialog.dismiss();
                    }
                    return true;
                }
            });
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                            long id) {
                    groupsAction action = groupActions.get(groups[groupPosition]);
                    if (action == null || action.doSpcificAction(childPosition)) {
                        dialog.dismiss();
                    }
                    return true;
                }
            });
            if (showSyncButton) {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                LinearLayout syncBar = new LinearLayout(context);
                syncBar.setTag("SyncButton");
                layout.addView(syncBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                setView(layout);
            } else {
                setView(listView);
            }
            apply(dialog);
            return dialog;
        }
    }
}
