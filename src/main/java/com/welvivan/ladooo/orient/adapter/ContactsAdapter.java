/*
 * Binds a list of ContactsModel rows to a RecyclerView, each row showing a name and a checkbox,
 * and supplies the sticky-header contract. Rows flagged as separators report themselves as header
 * sections, and their header text is bound into a separate header view. Selection state is kept in
 * the models: setSelected(int) toggles one row, setSelected(Boolean) sets every row, and
 * getSelected collects the checked rows in list order. The context-only constructor leaves the
 * list null; that gives zero rows, but the selection and header-binding methods need a list.
 */
package com.welvivan.ladooo.orient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.model.ContactsModel;
import com.welvivan.ladooo.orient.views.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder>
        implements StickyHeaderAdapter<ContactsAdapter.HeaderHolder> {
    /**
     * Held by reference as passed in, not copied, so later changes to the caller's list show up
     * once the adapter is notified.
     */
    private List<ContactsModel> contactsList;
    private LayoutInflater mInflater;

    public ContactsAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public ContactsAdapter(Context context, List<ContactsModel> contactsList) {
        this.mInflater = LayoutInflater.from(context);
        this.contactsList = contactsList;
    }

    public void setSelected(int position){
        // Flips one row, so selected becomes unselected and the reverse; only that position is
        // rebound.
        Boolean isSelected = contactsList.get(position).isSelected();
        contactsList.get(position).setSelected(!isSelected);
        notifyItemChanged(position);
    }

    public void setSelected(Boolean selected){
        // Applies the same value to every model, so true checks all rows and false clears them
        // all.
        for(ContactsModel model : contactsList){
            model.setSelected(selected);
            notifyDataSetChanged();
        }
    }

    public List<ContactsModel> getSelected() {
        // Builds a new list on each call, in adapter order; it is empty when nothing is checked.
        List<ContactsModel> selected = new ArrayList<>();
        for (ContactsModel model : contactsList) {
            if(model.isSelected()){
                selected.add(model);
            }
        }
        return selected;
    }

    // inflates the row layout from xml when needed
    @Override
    public ContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.contacts_list_item, parent, false);
        return new ContactsAdapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ContactsModel modelItem = contactsList.get(position);
        holder.name.setText(modelItem.getDisplayName());
        // Both branches set the box because holders are recycled; without the false case, a reused
        // row would keep an earlier check mark.
        if(modelItem.isSelected()) {
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing instead of failing.
        return contactsList == null ? 0 : contactsList.size();
    }

    @Override
    public boolean isHeaderSection(int position) {
        // A null list reports no headers; otherwise the position must be a valid index into the
        // list.
        return contactsList != null && contactsList.get(position).getIsSeparator();
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.contacts_header_item, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        ContactsModel sectionModel = contactsList.get(position);
        // The header text comes from the model at the given position, so that model must carry a
        // header value.
        holder.header.setText(sectionModel.getHeader());
    }

    // stores and recycles views as they are scrolled off screen
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private CheckBox checkBox;
        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.contact_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView header;
        public HeaderHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.header_txt);
        }
    }
}
