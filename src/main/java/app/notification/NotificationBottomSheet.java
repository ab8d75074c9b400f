/*
 * Shows one stored notification in a bottom sheet, chosen by the integer passed under the "ItemId"
 * argument. onCreateView loads the entry from PasswordDatabaseHelper, marks it read, and fills in
 * the title, description, action button and optional image. The two lookup methods turn the id
 * into positions in string-array resources. The context and itemId fields are set in onCreateView
 * and then read by the lookups, the checkbox listener and onClick, so those only work after the
 * view is created.
 */
package app.notification;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.backup.AppUtil;
import app.db.PasswordDatabaseHelper;
import app.model2.NotificationEntry;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renrinix.passwordsecure.interaction.R;

public class NotificationBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Set from getActivity() in onCreateView and read by every resource lookup and AppUtil call,
     * so it must be set before any of them run.
     */
    private Context context;

    /**
     * Stays -1 when there is no arguments bundle, which skips all database work. A bundle without
     * the key yields 0 from getInt, which is still looked up.
     */
    private int itemId = -1;

    /**
     * Stores the new state as 1 or 0 for this itemId. buttonView.isChecked() holds the same value
     * as the isChecked argument here.
     */
    private void onBlockChanged(PasswordDatabaseHelper db, CompoundButton buttonView, boolean isChecked) {
        db.setNotificationBlocked(itemId, buttonView.isChecked() ? 1 : 0);
    }

    /**
     * Resolves the action button text for the current notification.
     */
    private String getButtonText() {
        // Ids 10001 to 10011 map to indexes 0 to 10 and ids 10051 to 10053 map to 11 to 13, so the
        // array needs at least 14 entries. For example, 10052 gives index 12, and any other id
        // falls back to index 0.
        String[] arrBtnTxt = context.getResources().getStringArray(R.array.notif_btn_text_arr);
        switch (itemId) {
            case 10001:
                return arrBtnTxt[0];
            case 10002:
                return arrBtnTxt[1];
            case 10003:
                return arrBtnTxt[2];
            case 10004:
                return arrBtnTxt[3];
            case 10005:
                return arrBtnTxt[4];
            case 10006:
                return arrBtnTxt[5];
            case 10007:
                return arrBtnTxt[6];
            case 10008:
                return arrBtnTxt[7];
            case 10009:
                return arrBtnTxt[8];
            case 10010:
                return arrBtnTxt[9];
            case 10011:
                return arrBtnTxt[10];
            case 10051:
                return arrBtnTxt[11];
            case 10052:
                return arrBtnTxt[12];
            case 10053:
                return arrBtnTxt[13];
            default:
                return arrBtnTxt[0];
        }
    }

    /**
     * Resolves the description text for the current notification.
     */
    private String getDescriptionText() {
        // Uses the same id-to-index mapping as getButtonText, so both arrays must list their
        // entries in the same order for a description to match its button text.
        String[] arrBtnDesc = context.getResources().getStringArray(R.array.notif_desc_arr);
        switch (itemId) {
            case 10001:
                return arrBtnDesc[0];
            case 10002:
                return arrBtnDesc[1];
            case 10003:
                return arrBtnDesc[2];
            case 10004:
                return arrBtnDesc[3];
            case 10005:
                return arrBtnDesc[4];
            case 10006:
                return arrBtnDesc[5];
            case 10007:
                return arrBtnDesc[6];
            case 10008:
                return arrBtnDesc[7];
            case 10009:
                return arrBtnDesc[8];
            case 10010:
                return arrBtnDesc[9];
            case 10011:
                return arrBtnDesc[10];
            case 10051:
                return arrBtnDesc[11];
            case 10052:
                return arrBtnDesc[12];
            case 10053:
                return arrBtnDesc[13];
            default:
                return arrBtnDesc[0];
        }
    }

    /**
     * Inflates and wires the sheet UI for the currently selected notification.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_notification, container, false);
        context = getActivity();
        if (getArguments() != null)
            itemId = getArguments().getInt("ItemId");

        if (itemId != -1) {
            try {
                // Kept in a local so the checkbox lambda below can capture it and write block
                // changes after this method returns.
                PasswordDatabaseHelper db = new PasswordDatabaseHelper(context);
                NotificationEntry notificationEntry = db.getNotification(itemId);
                // The read flag is written right after the fetch and before any view is filled, so
                // it is saved even if a later step throws.
                db.setNotificationRead(itemId, 1);
                Log.e("NotificationBottomSheet", "Title : " + notificationEntry.getTitle() + " - Desc : " + getDescriptionText());
                ((TextView) view.findViewById(R.id.txtVwTitle)).setText(notificationEntry.getTitle());
                ((TextView) view.findViewById(R.id.txtVwDesc)).setText(getDescriptionText());
                ((Button) view.findViewById(R.id.btnAction)).setText(getButtonText());
                // The image container is shown only for a non-empty stored path, and the same test
                // guards the image setup below.
                view.findViewById(R.id.imgLayout).setVisibility(notificationEntry.getImagePath().equals("") ? View.GONE : View.VISIBLE);
                ImageView imgVwItemImg = view.findViewById(R.id.imgVwItemImg);
                ImageView imgVwItemIcon = view.findViewById(R.id.imgVwItemIcon);
                if (!notificationEntry.getImagePath().equals("")) {
                    int resId = AppUtil.getImageRes(context, itemId, notificationEntry.getImagePath());
                    // Type 101 shows the resource in the icon view and hides the image view, and
                    // any other type does the reverse. Both views get the same resource, so only
                    // visibility differs.
                    boolean isIcon = notificationEntry.getType() == 101;
                    imgVwItemImg.setVisibility(isIcon ? View.GONE : View.VISIBLE);
                    imgVwItemIcon.setVisibility(isIcon ? View.VISIBLE : View.GONE);
                    imgVwItemImg.setImageResource(resId);
                    imgVwItemIcon.setImageResource(resId);
                    ((CheckBox) view.findViewById(R.id.checkboxBlock)).setChecked(notificationEntry.getBlocked() == 1);

                }
                ((CheckBox) view.findViewById(R.id.checkboxBlock)).setOnCheckedChangeListener((buttonView, isChecked) -> onBlockChanged(db, buttonView, isChecked));
                // The block listener above is registered after the checked state is set, so
                // restoring the initial state does not write back to the database.
                view.findViewById(R.id.btnAction).setOnClickListener(this);
            } catch (Exception e) {
                // Any exception here is only printed, and the partly filled view is still
                // returned.
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Runs the action for the current notification, then dismisses the sheet.
     */
    @Override
    public void onClick(View view) {
        // Only ids 10004, 10005, 10011 and 10051 to 10053 have an action. Every other id just
        // falls through to dismiss().
        switch (itemId) {
            case 10004: {
                AppUtil.shareApp(context, context.getString(R.string.share_pwd_secure_app), "com.example.passwordsecure.interaction" + "&hl=en", R.mipmap.pwd_secure_poster);
                break;
            }

            case 10005: {
                AppUtil.openPlayStore(context, "com.example.passwordsecure.interaction" + "&hl=en");
                break;
            }

            case 10011: {
                AppUtil.sendEmail(context, "Suggestions " + context.getString(R.string.about_mail_subject));
                break;
            }

            case 10051:       // Time Tracker App
                AppUtil.openPlayStore(context, "com.example.timetracker" + "&hl=en");
                break;
            case 10052:       // Listy App
                // These ids append a different language suffix to the package name than the ones
                // above.
                AppUtil.openPlayStore(context, "com.sample.example.listy" + "&hl=en-GB");
                break;
            case 10053:       // Dslate App
                AppUtil.openPlayStore(context, "com.sample.example.dslate" + "&hl=en-GB");
                break;
        }
        // Runs after every branch, including ids that have no action.
        dismiss();
    }
}
