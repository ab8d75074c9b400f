/*
 * Shows a list of BinaryPayload items, each row with an optional name and an image decoded from
 * the payload's bytes. Rows are reused when offered, so every bound field is set on each call,
 * including clearing the image when there is no data.
 */
package app.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrinix.passwordsecure.interaction.R;

import kotlin.jvm.internal.Intrinsics;

import app.model2.BinaryPayload;

import app.backup.AppUtil;


import java.util.List;

public final class ImageListAdapter extends BaseAdapter {
    private Context context;
    private List imagesList;

    public ImageListAdapter(Context ctx, List imagesList) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(imagesList, "imagesList");
        this.context = ctx;
        this.imagesList = imagesList;
    }

    @Override
    public int getCount() {
        return this.imagesList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the payload object itself.
        return this.imagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated against the parent without attaching, so the row gets the list's layout
            // params.
            view = LayoutInflater.from(this.context).inflate(R.layout.row_images, viewGroup, false);
        }
        BinaryPayload binaryPayload = (BinaryPayload) this.imagesList.get(position);
        RelativeLayout relativeLayout = view.findViewById(R.id.nameLayout);
        boolean hasName = true;
        // A null or empty name hides the name layout, but the title text is still set from
        // AppUtil.toDisplayText.
        if (binaryPayload.getName() == null || binaryPayload.getName().length() <= 0) {
            hasName = false;
        }
        relativeLayout.setVisibility(hasName ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.titleText)).setText(AppUtil.toDisplayText(binaryPayload.getName()));
        // With no data the image view is cleared, so a recycled row shows no earlier bitmap.
        if (binaryPayload.getData() != null) {
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, which also
            // leaves the image view empty.
            byte[] data = binaryPayload.getData();
            Intrinsics.checkNotNull(data);
            ((ImageView) view.findViewById(R.id.imageView)).setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        } else ((ImageView) view.findViewById(R.id.imageView)).setImageBitmap(null);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return view;
    }
}
