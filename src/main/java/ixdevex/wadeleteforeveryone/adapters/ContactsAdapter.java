/*
 * Binds a list of ContactInfo to contact rows and turns a row tap into a start of the messages
 * screen. The adapter keeps the caller's list reference, reads it on every bind and click, and
 * setContacts swaps it for a new one; the Activity starts screens while the Context supplies
 * strings. Which screen opens is fixed per adapter by the constructor used.
 */
package ixdevex.wadeleteforeveryone.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.activities.WAMessagesActivity;
import ixdevex.wadeleteforeveryone.models.ContactInfo;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

import java.util.List;

/**
 * Lists one row per contact: name, last message, message count and time. A tap opens that
 * contact's messages.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

    private Activity activity;
    private Context context;
    private List<ContactInfo> contacts;
    /**
     * Target of row taps; the four-argument constructor overrides this default.
     */
    private Class<?> messagesScreen = WAMessagesActivity.class;

    public ContactsAdapter(Activity activity, Context context, List<ContactInfo> contacts) {
        this.activity = activity;
        this.context = context;
        this.contacts = contacts;
    }

    /** For a contacts screen whose rows open another messages screen. */
    public ContactsAdapter(Activity activity, Context context, List<ContactInfo> contacts, Class<?> messagesScreen) {
        this(activity, context, contacts);
        this.messagesScreen = messagesScreen;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wa_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Title is the name, subtitle the count as text, body the last message and footer the
        // epoch time in ms as text.
        ContactInfo contact = contacts.get(position);
        holder.nameText.setText(contact.getTitle());
        holder.lastMessageText.setText(contact.getBody());
        // The subtitle fills the placeholder in contact_messages_count, so a subtitle of "12"
        // gives that string with 12 in it.
        holder.countText.setText(context.getResources().getString(R.string.contact_messages_count, contact.getSubtitle()));
        // The footer must be a decimal count of milliseconds, for example "1500000000000";
        // Long.valueOf throws on anything else, including null.
        holder.timeText.setText(AppUtils.formatDateLabel(Long.valueOf(contact.getFooter()), context));

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up at click time, so the row follows list changes.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                ContactInfo clicked = contacts.get(position);
                // The receiving screen gets the contact name and its message count as text; the
                // incoming_source extra tells it the tap came from this list.
                activity.startActivity(new Intent(activity, messagesScreen)
                        .putExtra("incoming_source", "incoming_source_wa_contacts_adapter")
                        .putExtra("incoming_source_wa_contacts_adapter_username", clicked.getTitle())
                        .putExtra("contact_total_messages", clicked.getSubtitle()));
                AppUtils.logEvent("ContactsAdapter", "Clicked", "Contact");
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the current list, so a list changed in place shows its new size, but rows only
        // redraw after a notify call.
        return contacts.size();
    }

    public void setContacts(List<ContactInfo> contacts) {
        // Replaces the list reference and redraws every row.
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rowLayout;
        TextView nameText, lastMessageText, countText, timeText;

        /**
         * Looks each view up once per inflated row; recycled rows reuse these references on every
         * bind.
         */
        private ViewHolder(View view) {
            super(view);
            rowLayout = view.findViewById(R.id.contact_row);
            nameText = view.findViewById(R.id.contact_name);
            lastMessageText = view.findViewById(R.id.last_message);
            countText = view.findViewById(R.id.message_count);
            timeText = view.findViewById(R.id.contact_time);
        }
    }
}
