/*
 * Checks under Robolectric that records written through PasswordDatabaseHelper read back with the
 * same fields: a login row, a card with its custom fields and a search hit, and a document with
 * one page. Each test writes, then reads, through the one helper opened on the application
 * context. Base64Codec encodes text fields the way titles and credentials are kept, so values are
 * compared either after decoding or against the encoded value.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import app.model2.Base64Codec;
import app.model2.CredentialRecord;
import app.model2.CustomData;
import app.model2.FormConfig;
import app.model2.OptionItem;
import app.model2.PayloadBuffer;
import app.model2.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PasswordDatabaseHelperTest {
    private final PasswordDatabaseHelper db = new PasswordDatabaseHelper(ApplicationProvider.getApplicationContext());
    private final Base64Codec codec = new Base64Codec();

    @Test
    public void signUpRowIsReadBackForLogin() {
        // Username and password go in already encoded, so they are decoded before comparing; the
        // id 1 given here is the one getLogins and getLoginIds are asked about.
        db.insertLogin(new CredentialRecord(1, "1a", codec.encode("alice"), codec.encode("s3cret")));

        CredentialRecord login = db.getLogins(1).get(0);
        assertEquals("alice", codec.decode(login.getUsername()));
        assertEquals("s3cret", codec.decode(login.getPassword()));
        assertTrue(db.getLoginIds().contains(1));
    }

    @Test
    public void cardAndItsCustomFieldsKeepTheirColumns() {
        FormConfig card = new FormConfig();
        card.setTitle(codec.encode("Visa"));
        card.setColor("4111");
        // Each setter gets a distinct value so that the assertions below show each one comes back
        // from its own column; two swapped columns would fail.
        card.setMaxLength(1);
        card.setUrl("extra5");
        int id = db.insertCard(card);
        CustomData custom = new CustomData();
        custom.setCustomKey1("PIN2");
        custom.setCustomType1(1);
        // Custom fields are keyed by a type (0) and the id insertCard returned, and they are read
        // back with the same pair.
        db.insertCustomFields(0, id, custom);

        FormConfig read = db.getCard(id);
        assertEquals("4111", read.getColor());
        assertEquals(1, read.getMaxLength());
        assertEquals("extra5", read.getUrl());
        assertEquals("PIN2", db.getCustomFields(0, id).getCustomKey1());
        assertEquals(1, db.getCustomFields(0, id).getCustomType1());
        // The term is lowercase and only a prefix of the title, so the single expected hit shows
        // the search matching part of the title without regard to case.
        ArrayList<SearchResult> hits = db.searchAll("vis");
        assertEquals(1, hits.size());
        assertEquals(id, hits.get(0).getRecordId());
    }

    @Test
    public void documentReadsBackAsSaved() {
        OptionItem doc = new OptionItem();
        doc.setKey(codec.encode("Passport"));
        doc.setText("IDPROOF Documents");
        doc.setSubText(codec.encode("renew 2030"));
        PayloadBuffer page = new PayloadBuffer();
        page.setName("page1");
        page.setData(new byte[]{1, 2});
        ArrayList pages = new ArrayList();
        pages.add(page);
        doc.setItems(pages);
        db.insertDocument(doc);

        // insertDocument returns no id here, so the newest id of category 2 is looked up;
        // getCategoryNames(2) below uses the same category.
        OptionItem read = db.getDocument(db.getLastId(2));
        assertEquals(doc.getKey(), read.getKey());
        assertEquals("IDPROOF Documents", read.getText());
        assertEquals(doc.getSubText(), read.getSubText());
        assertEquals(1, read.getItems().size());
        assertTrue(db.getCategoryNames(2).contains("IDPROOF Documents"));
    }
}
