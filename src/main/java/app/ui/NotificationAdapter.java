/*
 * Binds a RecyclerView of NotificationEntry items, showing the title, description and a formatted
 * posted time, in bold while unread. An optional image is resolved from the entry's item id and
 * image name, and is shown either as an icon or as a full image depending on type. Tapping a row
 * marks the entry read and opens a NotificationBottomSheet with its item id. It then asks the
 * adapter to rebind that row, so the row redraws in the regular typeface. The context must be a
 * NotificationActivity, whose fragment manager hosts the sheet.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrinix.passwordsecure.interaction.NotificationActivity;
import com.renrinix.passwordsecure.interaction.R;

import app.model2.NotificationEntry;

import app.notification.NotificationBottomSheet;

import app.backup.AppUtil;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList notifications;

    /**
     * Looks up each row's views once, so binding does not search the layout again.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {
        ImageView notifIcon;
        ImageView notifImage;
        RelativeLayout imageLayout;
        LinearLayout textLayout;
        TextView titleView;
        TextView descView;
        TextView postedTimeView;

        NotificationViewHolder(View view) {
            super(view);
            this.notifImage = view.findViewById(R.id.imgVwNotifImg);
            this.notifIcon = view.findViewById(R.id.imgVwNotifIcon);
            this.imageLayout = view.findViewById(R.id.imgLayout);
            this.textLayout = view.findViewById(R.id.notifTxtLayout);
            this.titleView = view.findViewById(R.id.textViewNotifTitle);
            this.descView = view.findViewById(R.id.textViewNotifDesc);
            this.postedTimeView = view.findViewById(R.id.txtVwNotifPostedTime);
        }
    }

    public NotificationAdapter(Context context, ArrayList notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    // Marks the notification as read and shows its details in a bottom sheet.
    private void openNotification(NotificationEntry notificationEntry, int itemId, int adapterPosition, View view) {
        // The read flag changes in memory before notifyItemChanged, so the rebind draws the row in
        // the regular typeface.
        notificationEntry.setReadStatus(1);
        NotificationBottomSheet notificationBottomSheet = new NotificationBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putInt("ItemId", itemId);
        notificationBottomSheet.setArguments(bundle);
        // Casting the context throws ClassCastException unless the adapter was built with a
        // NotificationActivity.
        notificationBottomSheet.show(((NotificationActivity) this.context).getSupportFragmentManager(), notificationBottomSheet.getTag());
        notifyItemChanged(adapterPosition);
    }

    public void bindNotification(NotificationViewHolder notificationViewHolder, int position) {
        // The entry is read at the holder's adapter position rather than from the position
        // parameter.
        int adapterPosition = notificationViewHolder.getAdapterPosition();
        NotificationEntry notificationEntry = (NotificationEntry) this.notifications.get(adapterPosition);
        notificationViewHolder.titleView.setText(notificationEntry.getTitle());
        notificationViewHolder.descView.setText(notificationEntry.getDescription());
        notificationViewHolder.postedTimeView.setText(AppUtil.formatPostedTime(notificationEntry.getPostedTime()));
        // Only readStatus 1 counts as read, so an entry with 0 gets DEFAULT_BOLD on title and
        // description. The typeface is set on every bind so a reused row does not keep the old
        // style.
        boolean isRead = notificationEntry.getReadStatus() == 1;
        Typeface typeface = Typeface.DEFAULT;
        if (!isRead) {
            typeface = Typeface.DEFAULT_BOLD;
        }
        notificationViewHolder.titleView.setTypeface(typeface);
        notificationViewHolder.descView.setTypeface(typeface);
        int itemId = notificationEntry.getItemId();
        // An empty image name hides the image area; the name must be non-null, because equals is
        // called on it.
        if (notificationEntry.getImageName().equals("")) {
            notificationViewHolder.imageLayout.setVisibility(View.GONE);
        } else {
            notificationViewHolder.imageLayout.setVisibility(View.VISIBLE);
            int imageRes = AppUtil.getImageResource(this.context, itemId, notificationEntry.getImageName());
            // Type 101 is shown as a small icon, anything else as a full image.
            boolean isIcon = notificationEntry.getType() == 101;
            notificationViewHolder.notifImage.setVisibility(isIcon ? View.GONE : View.VISIBLE);
            notificationViewHolder.notifIcon.setVisibility(isIcon ? View.VISIBLE : View.GONE);
            // Both views get the same resource; the visibilities above decide which one shows.
            notificationViewHolder.notifImage.setImageResource(imageRes);
            notificationViewHolder.notifIcon.setImageResource(imageRes);
        }
        // The listener captures this entry, its item id and the bind-time position, and is
        // replaced on every rebind.
        notificationViewHolder.itemView.setOnClickListener(view -> openNotification(notificationEntry, itemId, adapterPosition, view));
    }

    @Override
    public int getItemCount() {
        ArrayList arrayList = this.notifications;
        // A null list counts as zero rows.
        if (arrayList == null) {
            return 0;
        }
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates NotificationViewHolder.
        bindNotification((NotificationViewHolder) viewHolder, position);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new NotificationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_notifications, viewGroup, false));
    }
}
