/*
 * Shows the phone's contacts in a list so the user can pick some to invite by SMS, then moves on
 * to the offer wall. The list is built only once READ_CONTACTS is granted, either in onCreate or
 * later in onRequestPermissionsResult for request code 122. Until then adapter stays null, so
 * select-all does nothing and the invite button sends no SMS but still opens the wall and
 * finishes. Tapping a row or the select-all box changes the adapter's selection, which the invite
 * button reads.
 */
package com.welvivan.ladooo.orient.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.MainFragmentActivity;
import com.welvivan.ladooo.model.ContactsModel;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.orient.adapter.ContactsAdapter;
import com.welvivan.ladooo.utils.DataUtils;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ShareHelper;
import com.welvivan.ladooo.views.RecyclerItemClickListener;
import com.welvivan.model.APIResponseMessage;
import com.mitazo.Genie;

import java.util.ArrayList;
import java.util.List;

/**
 * The invite step of onboarding (ladooo://contacts): the phone's contacts with a check box each;
 * the invite button texts the share link to the checked ones, then the offer wall opens.
 */
public class ContactsActivity extends MainFragmentActivity implements View.OnClickListener {

    private RecyclerView contactsList;
    private CheckBox selectAll;
    private View inviteBtn;
    /**
     * Null until loadContacts runs; each click path checks it before use.
     */
    private ContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        getCToolBar(this);
        contactsList = (RecyclerView) findViewById(R.id.contacts_list);
        contactsList.setLayoutManager(new LinearLayoutManager(this));
        selectAll = (CheckBox) findViewById(R.id.contacts_select_all);
        selectAll.setOnClickListener(this);
        inviteBtn = findViewById(R.id.contacts_invite_btn);
        inviteBtn.setOnClickListener(this);
        if (DeviceUtils.isPermissionGranted(this, Manifest.permission.READ_CONTACTS, getString(R.string.app_contacts_permission_desc))) {
            loadContacts();
        }
    }

    private void loadContacts() {
        // A null contact list becomes an empty one, so the adapter always receives a list.
        List<ContactsModel> contacts = DataUtils.getContacts(this);
        adapter = new ContactsAdapter(this, contacts == null ? new ArrayList<ContactsModel>() : contacts);
        contactsList.setAdapter(adapter);
        // A row tap passes its position to the adapter's setSelected(int).
        contactsList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapter.setSelected(position);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        if (v == selectAll && adapter != null) {
            // Passes the box's new checked state to the adapter's boolean setSelected.
            adapter.setSelected(selectAll.isChecked());
        } else if (v == inviteBtn) {
            // SMS is sent only when a stored response with a user message exists, because its
            // shareUrl goes into the text.
            APIResponseMessage message = PulsaFreeUtils.loadAPIResponseMessage();
            if (adapter != null && message != null && message.getUserMessage() != null) {
                String text = Genie.getInstance().getStringValue("contacts_screen", "invite_msg", getString(R.string.contacts_invite_msg));
                // Every "~" in the invite text is replaced by the share URL, so "Join ~" with URL
                // u becomes "Join u"; the recipients are the adapter's selected contacts.
                ShareHelper.getInstance().sendSms(this, adapter.getSelected(), text.replace("~", String.valueOf(message.getUserMessage().shareUrl)));
            }
            // The wall opens and this screen finishes whether or not any SMS was sent.
            NavigationController.openAppScreen(this, "ladooo://offer");
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for request code 122 loads the list; any other result leaves the list empty
        // and adapter null.
        if (requestCode == 122 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }
}
