/*
 * Maps each CategoryType to a type code, icons and theme colors, and drives dashboard navigation
 * with them. openCategoryList and openItem store getTypeCode's value under "ItemType" in the
 * navigation bundle. openItem also adds "RecordId" and sends Images to the image screen and every
 * other type to the item screen. decodeTitles and buildSortedTitles turn a sparse array of encoded
 * titles into decoded text, then into a sorted list of "title#@#key" strings. Each switch throws
 * NoWhenBranchMatchedException for a value outside the four handled cases.
 */
package app.dashboard2;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;

import com.renrinix.passwordsecure.interaction.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import kotlin.NoWhenBranchMatchedException;

import app.model2.Base64Codec;
import app.model2.SectionModel;
import app.storage.CategoryType;

public final class ItemViewModel extends ViewModel {

    /**
     * Website gives 101, Card 102, Images 103 and Misc 104; these integers are what gets stored
     * under "ItemType".
     */
    private final int getTypeCode(CategoryType type) {
        switch (type) {
            case Website:
                return 101;
            case Card:
                return 102;
            case Images:
                return 103;
            case Misc:
                return 104;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Each value is passed through Base64Codec.decode. Keys are kept, a null
     * input gives null, and an empty input gives an empty array.
     */
    public final SparseArray decodeTitles(SparseArray titlesArr) {
        Base64Codec base64Codec = new Base64Codec();
        SparseArray result = null;
        if (titlesArr != null) {
            SparseArray decoded = new SparseArray();
            int size = titlesArr.size();
            for (int i = 0; i < size; i++) {
                // Each value is cast to String, so a non-String value throws ClassCastException.
                // Keys are copied unchanged.
                decoded.put(titlesArr.keyAt(i), base64Codec.decode((String) titlesArr.valueAt(i)));
            }
            result = decoded;
        }
        return result;
    }

    public final void openCategoryList(View parentView, CategoryType type) {
        Intrinsics.checkNotNullParameter(parentView, "parentView");
        Intrinsics.checkNotNullParameter(type, "type");
        Bundle bundle = new Bundle();
        bundle.putInt("ItemType", getTypeCode(type));
        // findNavController throws if no NavController is attached anywhere up the view's
        // hierarchy.
        Navigation.findNavController(parentView).navigate(R.id.action_dashboardFragment_to_categorisedListFragment, bundle);
    }

    public final void openItem(View parentView, CategoryType type, int itemId) {
        NavController navController;
        int actionId;
        Bundle bundle;
        Intrinsics.checkNotNullParameter(parentView, "parentView");
        Intrinsics.checkNotNullParameter(type, "type");
        // Both branches build the same bundle; only the destination action differs.
        if (type == CategoryType.Images) {
            bundle = new Bundle();
            bundle.putInt("ItemType", getTypeCode(type));
            bundle.putInt("RecordId", itemId);
            navController = Navigation.findNavController(parentView);
            actionId = R.id.action_dashboardFragment_to_imageFragment;
        } else {
            bundle = new Bundle();
            bundle.putInt("ItemType", getTypeCode(type));
            bundle.putInt("RecordId", itemId);
            navController = Navigation.findNavController(parentView);
            actionId = R.id.action_dashboardFragment_to_itemFragment;
        }
        navController.navigate(actionId, bundle);
    }

    /**
     * Returns the list-style icon, the same resource createTypeInfo passes as its fourth argument
     * for that type.
     */
    public final int getTypeIcon(CategoryType type) {
        int i;
        Intrinsics.checkNotNullParameter(type, "type");
        switch (type) {
            case Website:
                i = R.mipmap.icon_web_list;
                return i;
            case Card:
                i = R.mipmap.icon_card_list;
                return i;
            case Images:
                i = R.mipmap.icon_img_list;
                return i;
            case Misc:
                i = R.mipmap.icon_misc_list;
                return i;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Each section gets a localized label, a white icon, a list icon and the base, light and dark
     * theme colors for its type. Misc uses the text_others label.
     */
    public final SectionModel createTypeInfo(CategoryType type, Context ctx) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        switch (type) {
            case Website: {
                CategoryType categoryType = CategoryType.Website;
                String string = ctx.getString(R.string.text_websites);
                Intrinsics.checkNotNullExpressionValue(string, "ctx.getString(R.string.text_websites)");
                return new SectionModel(categoryType, string, R.mipmap.icon_web_white, R.mipmap.icon_web_list, ContextCompat.getColor(ctx, R.color.webThemeColor), ContextCompat.getColor(ctx, R.color.webThemeColorLight), ContextCompat.getColor(ctx, R.color.webThemeColorDark));
            }
            case Card: {
                CategoryType categoryType = CategoryType.Card;
                String string = ctx.getString(R.string.text_cards);
                Intrinsics.checkNotNullExpressionValue(string, "ctx.getString(R.string.text_cards)");
                return new SectionModel(categoryType, string, R.mipmap.icon_card_white, R.mipmap.icon_card_list, ContextCompat.getColor(ctx, R.color.cardThemeColor), ContextCompat.getColor(ctx, R.color.cardThemeColorLight), ContextCompat.getColor(ctx, R.color.cardThemeColorDark));
            }
            case Images: {
                CategoryType categoryType = CategoryType.Images;
                String string = ctx.getString(R.string.text_images);
                Intrinsics.checkNotNullExpressionValue(string, "ctx.getString(R.string.text_images)");
                return new SectionModel(categoryType, string, R.mipmap.icon_images_white, R.mipmap.icon_img_list, ContextCompat.getColor(ctx, R.color.imagesThemeColor), ContextCompat.getColor(ctx, R.color.imagesThemeColorLight), ContextCompat.getColor(ctx, R.color.imagesThemeColorDark));
            }
            case Misc: {
                CategoryType categoryType = CategoryType.Misc;
                String string = ctx.getString(R.string.text_others);
                Intrinsics.checkNotNullExpressionValue(string, "ctx.getString(R.string.text_others)");
                return new SectionModel(categoryType, string, R.mipmap.icon_misc_white, R.mipmap.icon_misc_list, ContextCompat.getColor(ctx, R.color.miscThemeColor), ContextCompat.getColor(ctx, R.color.miscThemeColorLight), ContextCompat.getColor(ctx, R.color.miscThemeColorDark));
            }
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Each entry joins the title, "#@#" and its key, so key 5 with title "Mail" gives "Mail#@#5".
     * The key suffix keeps equal titles distinct. A null title becomes "null#@#key". Sorting
     * compares whole strings, so "A#@#10" comes before "A#@#2".
     */
    public final ArrayList buildSortedTitles(SparseArray titlesArr, int order) {
        Intrinsics.checkNotNullParameter(titlesArr, "titlesArr");
        ArrayList list = new ArrayList();
        int size = titlesArr.size();
        for (int i = 0; i < size; i++) {
            int keyAt = titlesArr.keyAt(i);
            list.add(((String) titlesArr.get(keyAt)) + "#@#" + keyAt);
        }
        // Order 1 sorts in reverse natural order and order 0 in natural order. Any other value
        // leaves the list in ascending key order.
        if (order != 0) {
            if (order == 1) {
                Collections.sort(list, Collections.reverseOrder());
            }
        } else {
            Collections.sort(list);
        }
        return list;
    }
}
