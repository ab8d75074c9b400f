/*
 * Builds a fixed catalogue of icon entries. Each entry pairs a resource id from IntegerIds with a
 * drawable name and a size label such as 32 x 32 or 48 x 48.
 */
package app.promo;

import androidx.lifecycle.ViewModel;

import app.model.IconSpec;

import res.IntegerIds;

import java.util.ArrayList;
import java.util.List;

public final class MenuItemsViewModel extends ViewModel {
    public final List getMenuItems() {
        // A new list is built on each call, so a caller that changes it does not affect later
        // calls. The list is untyped and holds IconSpec objects in the order added.
        List list = new ArrayList<>();
        list.add(new IconSpec(IntegerIds.add, "ic_lib_add", "32 x 32"));
        list.add(new IconSpec(IntegerIds.back, "ic_lib_back", "32 x 32"));
        list.add(new IconSpec(IntegerIds.close, "ic_lib_close", "32 x 32"));
        list.add(new IconSpec(IntegerIds.copy, "ic_lib_copy", "32 x 32"));
        list.add(new IconSpec(IntegerIds.delete, "ic_lib_delete", "32 x 32"));
        list.add(new IconSpec(IntegerIds.download, "ic_lib_download", "48 x 48"));
        list.add(new IconSpec(IntegerIds.edit, "ic_lib_edit", "32 x 32"));
        list.add(new IconSpec(IntegerIds.help, "ic_lib_help", "48 x 48"));
        list.add(new IconSpec(IntegerIds.more, "ic_lib_more", "32 x 32"));
        list.add(new IconSpec(IntegerIds.save, "ic_lib_save", "32 x 32"));
        list.add(new IconSpec(IntegerIds.share, "ic_lib_share", "32 x 32"));
        list.add(new IconSpec(IntegerIds.libVideo, "ic_lib_lib_video", "48 x 48"));
        list.add(new IconSpec(IntegerIds.website, "ic_lib_website", "48 x 48"));
        // The one entry with id -1 and blank name and size sits between the general ic_lib_ icons
        // and the ic_lib_menu_ icons. The list holds 21 entries: 20 icons plus this one.
        list.add(new IconSpec(-1, "", ""));
        list.add(new IconSpec(IntegerIds.aboutUs, "ic_lib_menu_about_us", "32 x 32"));
        list.add(new IconSpec(IntegerIds.backup, "ic_lib_menu_backup", "32 x 32"));
        list.add(new IconSpec(IntegerIds.feedback, "ic_lib_menu_feedback", "32 x 32"));
        list.add(new IconSpec(IntegerIds.ourApps, "ic_lib_menu_our_apps", "32 x 32"));
        list.add(new IconSpec(IntegerIds.ratings, "ic_lib_menu_ratings", "32 x 32"));
        list.add(new IconSpec(IntegerIds.restore, "ic_lib_menu_restore", "32 x 32"));
        list.add(new IconSpec(IntegerIds.settings, "ic_lib_menu_settings", "32 x 32"));
        return list;
    }
}
