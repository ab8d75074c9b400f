/*
 * Exercises the image-document screen of the newer dashboard with Robolectric, running in native
 * graphics mode so the PNG bytes made with ImageIO are handled as real bitmaps. Each test logs in
 * and opens ImageFragment from the Images tab, either empty through the add button or for a stored
 * row that storedDocument first wrote to the database in the same layout the save uses. The camera
 * and the gallery are simulated by taking the started-for-result intent from the shadow activity
 * and feeding a result back; the camera path also registers the picture bytes on the output uri.
 * The picture preview and the message sheet are looked up among fragments that are currently
 * added, and saved results are read back with PasswordDatabaseHelper.
 */
package com.renrinix.passwordsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.renrinix.passwordsecure.fragments.ImageFragment;
import com.renrinix.passwordsecure.interaction.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import app.db.PasswordDatabaseHelper;
import app.model2.Base64Codec;
import app.model2.OptionItem;
import app.model2.PayloadBuffer;
import app.ui3.ImagePreviewDialog;
import app.ui3.MessageBottomSheet;

/** Image documents (newer design): ImageFragment, its picture grid and ImagePreviewDialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDocumentTest {

    /**
     * Both are set by open and replaced on each call, so helpers always work on the most recently
     * opened screen.
     */
    private DashboardActivity activity;
    private ImageFragment screen;

    /** The dashboard's Images tab page (position 2), after the pager has shown it. */
    private View imagesTab() {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Selecting the tab alone is not enough; idling lets the pager create and attach the page
        // fragment before it is looked up.
        AppTestSupport.idle();
        return AppTestSupport.currentFragment(activity).getChildFragmentManager().findFragmentByTag("f2").requireView();
    }

    /** Logs in and opens, from the Images tab, a new document (its add button) or the stored one (its row). */
    private void open(boolean stored) {
        // A fresh login per call means every test starts with its own activity and dashboard.
        activity = AppTestSupport.startLoggedIn().get();
        View tab = imagesTab();
        // Row 0 is the first listed document, clicked with no row view; this assumes the stored
        // document is the only one, or the first one.
        if (stored) ((ListView) tab.findViewById(R.id.itemList)).performItemClick(null, 0, 0);
        else tab.findViewById(R.id.addItemButton).performClick();
        AppTestSupport.idle();
        // The cast fails the test at once if the click did not bring up the image document screen.
        screen = (ImageFragment) AppTestSupport.currentFragment(activity);
    }

    private TextView field(int layoutId) {
        // Each field layout contains its own editText, so the id is resolved inside the given
        // layout first to pick the title or the description field.
        return activity.findViewById(layoutId).findViewById(R.id.editText);
    }

    /** A picture file made for the run, in the app's cache dir. */
    private File pictureFile() throws IOException {
        File file = new File(activity.getCacheDir(), "picture.png");
        // A new 40 by 20 RGB image has all pixels black, which is enough for a decodable PNG.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The camera writes the picture into the MediaStore uri the code hands it and returns RESULT_OK. */
    private Intent takePhoto() throws IOException {
        activity.findViewById(R.id.layoutCamera).performClick();
        // This pops the camera intent the screen started for a result; it is null if the screen
        // started nothing.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Reads of the output uri now return the PNG file, just as if the camera had written the
        // picture there.
        shadowOf(activity.getContentResolver()).registerInputStream(output, new FileInputStream(pictureFile()));
        // The camera result carries no data intent, so the screen must take the picture from the
        // output uri it supplied itself.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        AppTestSupport.idle();
        return capture;
    }

    /** The photo picker returns the picture's uri. */
    private Intent pickFromGallery() throws IOException {
        activity.findViewById(R.id.layoutGallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The gallery result carries the picture's file uri as its data, unlike the camera result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pictureFile())));
        AppTestSupport.idle();
        return pick;
    }

    /** A stored document with pictures, as the screen's save writes it (Base64 title, description and names). */
    private int storedDocument(String title, String... names) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        Base64Codec codec = new Base64Codec();
        OptionItem doc = new OptionItem();
        // Title and description are stored Base64-encoded, while the category text stays plain.
        doc.setKey(codec.encode(title));
        doc.setText("Other Documents");
        doc.setSubText(codec.encode("kept in the drawer"));
        ArrayList<PayloadBuffer> pages = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            PayloadBuffer page = new PayloadBuffer();
            // Each page gets its position as its length value, 0 for the first page, then 1, and
            // so on.
            page.setLength(i);
            // An empty name is stored as an empty string, not encoded, so the empty name stays
            // empty.
            page.setName(names[i].isEmpty() ? "" : codec.encode(names[i]));
            // Every page carries the same PNG bytes; only the names differ.
            page.setData(png.toByteArray());
            pages.add(page);
        }
        doc.setItems(pages);
        PasswordDatabaseHelper db = new PasswordDatabaseHelper(androidx.test.core.app.ApplicationProvider.getApplicationContext());
        db.insertDocument(doc);
        // The id is read back with the same getLastId(2) call the tests use after a save, giving
        // the newest document's id.
        return db.getLastId(2);
    }

    private GridView grid() {
        return activity.findViewById(R.id.gridImages);
    }

    private ImagePreviewDialog preview() {
        for (Fragment f : screen.getChildFragmentManager().getFragments())
            if (f instanceof ImagePreviewDialog && ((ImagePreviewDialog) f).isAdded()) return (ImagePreviewDialog) f;
        return null;
    }

    private MessageBottomSheet prompt() {
        // The message sheet is hosted by the activity's manager, not by the fragment's child
        // manager as the preview is.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof MessageBottomSheet && ((MessageBottomSheet) f).isAdded()) return (MessageBottomSheet) f;
        return null;
    }

    private String promptMessage() {
        return ((TextView) prompt().requireView().findViewById(R.id.txtMessage)).getText().toString();
    }

    private void confirmPrompt() {
        // txtAction is the sheet's confirm action; idling lets the confirmed work and any
        // dismissal finish.
        prompt().requireView().findViewById(R.id.txtAction).performClick();
        AppTestSupport.idle();
    }

    private void click(int id) {
        preview().requireView().findViewById(id).performClick();
        AppTestSupport.idle();
    }

    private OptionItem stored(int id) {
        return new PasswordDatabaseHelper(activity).getDocument(id);
    }

    @Test
    public void addTitleThenPicturesFromCameraAndGalleryAndSave() throws IOException {
        open(false);
        field(R.id.titleLayout).setText("Passport");
        field(R.id.descLayout).setText("Renewal due 2030");

        Intent capture = takePhoto();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output uri comes from the app's FileProvider, so the camera writes into a private
        // file rather than shared media.
        assertEquals("com.example.passwordsecure.interaction.fileprovider",
                capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getAuthority());
        // A taken photo opens the preview first; it is only added to the document once
        // imgVwConfirm is pressed.
        assertTrue(preview() != null);
        click(R.id.imgVwConfirm);

        Intent pick = pickFromGallery();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());
        assertEquals("image/*", pick.getType());
        // One picture from each source gives two grid entries.
        assertEquals(2, grid().getAdapter().getCount());

        activity.findViewById(R.id.fabSaveRecord).performClick();
        AppTestSupport.idle();
        assertEquals(activity.getString(R.string.text_record_saved), ShadowToast.getTextOfLatestToast());
        // The saved document is read back as the newest row to check what was actually persisted.
        OptionItem doc = stored(new PasswordDatabaseHelper(activity).getLastId(2));
        // The stored title and description decode back to the typed text, while the category is
        // kept as plain text.
        assertEquals("Passport", new Base64Codec().decode(doc.getKey()));
        assertEquals("Renewal due 2030", new Base64Codec().decode(doc.getSubText()));
        assertEquals("Other Documents", doc.getText());
        assertEquals(2, doc.getItems().size());
        // After a save the screen switches to view mode, so the title field is disabled.
        assertFalse(field(R.id.titleLayout).isEnabled());

        activity.getOnBackPressedDispatcher().onBackPressed();
        AppTestSupport.idle();
        // Returning to the tab must refresh the count to the single saved document.
        assertEquals("1", ((TextView) imagesTab().findViewById(R.id.itemCount)).getText().toString());
    }

    @Test
    public void openShowsItsPicturesInTheGridAndTapPreviewsOne() throws IOException {
        storedDocument("Driving licence", "Front", "Back");
        open(true);
        assertEquals("Driving licence", field(R.id.titleLayout).getText().toString());
        assertEquals(2, grid().getAdapter().getCount());
        // The grid creates child views only during layout, so it is measured and laid out at 1080
        // by 2000 before getChildAt can return the rows.
        grid().measure(0, 0);
        grid().layout(0, 0, 1080, 2000);
        // Child 1 is the second picture, and its label is the decoded name "Back".
        assertEquals("Back", ((TextView) grid().getChildAt(1).findViewById(R.id.titleText)).getText().toString());

        // The click passes the real row view, and the preview it opens shows that picture's name
        // for editing.
        grid().performItemClick(grid().getChildAt(1), 1, 1);
        AppTestSupport.idle();
        assertEquals("Back", ((TextView) preview().requireView().findViewById(R.id.edtTxtImageName)).getText().toString());
    }

    @Test
    public void previewRenamesAndDeletesAPictureOfANewDocument() throws IOException {
        open(false);
        field(R.id.titleLayout).setText("Insurance");
        takePhoto();
        ((TextView) preview().requireView().findViewById(R.id.edtTxtImageName)).setText("Policy page");
        // Saving a new name closes the preview and relabels the grid cell.
        click(R.id.imgVwSave);
        assertNull(preview());
        grid().measure(0, 0);
        grid().layout(0, 0, 1080, 2000);
        assertEquals("Policy page", ((TextView) grid().getChildAt(0).findViewById(R.id.titleText)).getText().toString());

        grid().performItemClick(grid().getChildAt(0), 0, 0);
        AppTestSupport.idle();
        assertEquals("Policy page", ((TextView) preview().requireView().findViewById(R.id.edtTxtImageName)).getText().toString());
        click(R.id.imgVwDelete);
        // Deleting a picture first asks through the message sheet; the picture is removed only on
        // confirm.
        assertEquals(activity.getString(R.string.msg_delete_image), promptMessage());
        confirmPrompt();
        assertEquals(0, grid().getAdapter().getCount());
    }

    @Test
    public void previewSharesAndSavesAPictureOfAStoredDocument() throws IOException {
        storedDocument("Tax return", "Summary");
        open(true);
        grid().measure(0, 0);
        grid().layout(0, 0, 1080, 2000);
        grid().performItemClick(grid().getChildAt(0), 0, 0);
        AppTestSupport.idle();

        click(R.id.imgVwShare);
        // Share first shows a prompt, and only confirming it starts the chooser with the image as
        // a stream extra.
        assertEquals(activity.getString(R.string.error_image_share), promptMessage());
        confirmPrompt();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);

        click(R.id.imgVwDownload);
        assertEquals(activity.getString(R.string.error_image_download), promptMessage());
        confirmPrompt();
        // The expected file name is the title with its space turned into an underscore, then _1
        // and .jpg, e.g. Tax return gives Tax_return_1.jpg in the public Downloads folder.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Tax_return_1.jpg");
        assertTrue(saved.length() > 0);
        // The preview closes once the download completes.
        assertNull(preview());
    }

    @Test
    public void editTitleAndDescriptionThenSave() throws IOException {
        int id = storedDocument("Lease", "Page one");
        open(true);
        // A stored document opens read-only; the edit menu item enables the fields.
        assertFalse(field(R.id.titleLayout).isEnabled());
        shadowOf(activity).clickMenuItem(R.id.menuEdit);
        AppTestSupport.idle();
        field(R.id.titleLayout).setText("Flat lease");
        field(R.id.descLayout).setText("Signed in May");
        activity.findViewById(R.id.fabSaveRecord).performClick();
        AppTestSupport.idle();

        OptionItem doc = stored(id);
        assertEquals("Flat lease", new Base64Codec().decode(doc.getKey()));
        assertEquals("Signed in May", new Base64Codec().decode(doc.getSubText()));
        // Only the text changed, so the single stored picture is kept.
        assertEquals(1, doc.getItems().size());
    }

    @Test
    public void aNewDocumentEditedAfterItsSaveIsUpdatedAndDeletedInPlace() throws IOException {
        open(false);
        field(R.id.titleLayout).setText("Permit");
        pickFromGallery();
        activity.findViewById(R.id.fabSaveRecord).performClick();
        AppTestSupport.idle();
        int id = new PasswordDatabaseHelper(activity).getLastId(2);
        shadowOf(activity).clickMenuItem(R.id.menuEdit);
        AppTestSupport.idle();
        field(R.id.titleLayout).setText("Work permit");
        activity.findViewById(R.id.fabSaveRecord).performClick();
        AppTestSupport.idle();
        // The newest id is unchanged after the second save, so editing a just-saved document
        // updates its row rather than inserting a new one.
        assertEquals(id, new PasswordDatabaseHelper(activity).getLastId(2));
        assertEquals("Work permit", new Base64Codec().decode(stored(id).getKey()));

        shadowOf(activity).clickMenuItem(R.id.menuDelete);
        // Deleting the whole document is confirmed through a platform AlertDialog, unlike picture
        // deletion, which uses the message sheet.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertNull(stored(id));
    }

    @Test
    public void deleteTheDocumentAfterItsPrompt() throws IOException {
        int id = storedDocument("Old visa", "Stamp");
        open(true);
        shadowOf(activity).clickMenuItem(R.id.menuDelete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertNull(stored(id));
        // The toast is the decoded title, a space, and the deleted text.
        assertEquals("Old visa " + activity.getString(R.string.text_deleted), ShadowToast.getTextOfLatestToast());
        // With the only document gone, the Images tab shows its empty view.
        assertEquals(View.VISIBLE, imagesTab().findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void aTitleIsRequiredBeforePicturesAndSaving() {
        open(false);
        activity.findViewById(R.id.layoutCamera).performClick();
        AppTestSupport.idle();
        // Without a title the camera is never started and an error appears in the visible layout.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(AppTestSupport.visibleTexts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.err_title_empty)));

        activity.findViewById(R.id.fabSaveRecord).performClick();
        assertEquals(activity.getString(R.string.error_title_empty), ShadowToast.getTextOfLatestToast());
        // A result of -1 means no document was stored.
        assertEquals(-1, new PasswordDatabaseHelper(activity).getLastId(2));
    }

    @Test
    public void cancellingTheDeletePromptKeepsThePicture() throws IOException {
        open(false);
        field(R.id.titleLayout).setText("Receipt");
        takePhoto();
        click(R.id.imgVwDelete);
        // Dismissing the sheet without pressing its action counts as cancelling the deletion.
        prompt().dismiss();
        AppTestSupport.idle();
        assertNull(prompt());
        assertEquals(1, grid().getAdapter().getCount());
    }

    @Test
    public void aCancelledPhotoAddsNothingAndLeavesNoEntryInSharedMedia() {
        open(false);
        field(R.id.titleLayout).setText("Passport");
        activity.findViewById(R.id.layoutCamera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled capture returns RESULT_CANCELED with no data and adds nothing to the grid.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        AppTestSupport.idle();
        assertEquals(0, grid().getAdapter().getCount());
        // No insert is recorded on the content resolver, so the cancelled photo left no row in
        // shared media.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }
}
