/*
 * Drives the bookmark screen through AppHost the way a push message with classw=bookmark opens it,
 * after seeding the "Options" preferences the app reads at start. Each test seeds bookmark_,
 * cores_ or Marker keys, launches, acts on the list, spinner, dialogs or cards, and then checks
 * both the preferences and what is on screen. Deleting always goes through a long press or an
 * erase button followed by confirm(), which presses the positive button of the latest alert dialog
 * and lets the app settle. Opening a row is checked by assertVerse on the reader's book code,
 * chapter and verse.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost.assertVerse;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost.cards;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost.find;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost.tapMenu;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.ads.NativeExpressAdView;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkFragmentTest {

    /**
     * The stored bookmark values are full verse lines that the list shows as they are. The key
     * bookmark_0_1_1 pairs with GEN and bookmark_42_3_16 with JOHN, so keys number books from 0,
     * while assertVerse's code 43N numbers John from 1.
     */
    private static final String GEN = "Genesis 1: 1. In the beginning God created the heaven and the earth.";
    private static final String JOHN = "John 3: 16. For God so loved the world, that he gave his only begotten Son, that whosoever believeth in him should not perish, but have everlasting life.";

    /** Bookmarks are listed in Bible order; a long press deletes one, a tap opens one. */
    @Test
    public void bookmarksAreListedDeletedAndOpened() throws Exception {
        // John is seeded before Genesis, so Genesis in row 0 shows that the list is sorted by
        // place in the Bible and not by the order of seeding.
        SharedPreferences prefs = seed("bookmark_42_3_16", JOHN, "bookmark_0_1_1", GEN);
        Activity main = AppHost.launch("classw=bookmark", false);
        ListView list = find(main.getWindow().getDecorView(), ListView.class);
        assertEquals(GEN, list.getAdapter().getItem(0));
        assertEquals(JOHN, list.getAdapter().getItem(1));

        // Row 0 is Genesis, so confirming this delete must remove bookmark_0_1_1 and leave only
        // John.
        longPress(list, 0);
        confirm();
        assertFalse(prefs.contains("bookmark_0_1_1"));
        // The ListView is looked up again so the count reads the list now on screen after the
        // delete, whether or not the old view was replaced.
        list = find(main.getWindow().getDecorView(), ListView.class);
        assertEquals(1, list.getAdapter().getCount());

        // The only row left is John 3:16. settle() lets the navigation finish before assertVerse
        // reads book 43N, chapter 3, verse 16.
        list.performItemClick(null, 0, 0);
        AppHost.settle();
        assertVerse(main, "43N", 3, 16, "For God so loved the world");
    }

    /** With no bookmarks one hint row is shown, and it leads back to the current verse. */
    @Test
    public void noBookmarksGivesTheHintRowBackToTheCurrentVerse() throws Exception {
        // Only "livro" is seeded and there are no bookmark_ keys, so the list falls back to the
        // single resultado1 hint row, and tapping it opens verse 1:1 of book 19O.
        seed("livro", "19O");
        Activity main = AppHost.launch("classw=bookmark", false);
        ListView list = find(main.getWindow().getDecorView(), ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(main.getString(R.string.resultado1), list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        AppHost.settle();
        assertVerse(main, "19O", 1, 1, "Blessed is the man");
    }

    /** The spinner lists the verses of one highlight colour; a long press removes one, a tap opens one. */
    @Test
    public void highlightsOfOneColourAreListedRemovedAndOpened() throws Exception {
        // Two verses are under amarelo and one is under azul. Spinner position 1 filters to
        // amarelo, which gives 2 rows, and the azul key has to survive the delete.
        SharedPreferences prefs = seed("cores_0_1_1", "amarelo", "cores_42_3_16", "amarelo", "cores_18_23_1", "azul");
        Activity main = AppHost.launch("classw=bookmark", false);
        select(main, 1);
        // Choosing a colour in the spinner stores its position under "posicao";
        // colourCardsAndEraseAll relies on this when it seeds the key directly.
        assertEquals(1, prefs.getInt("posicao", 0));
        ListView list = find(main.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(GEN, list.getAdapter().getItem(0));

        longPress(list, 0);
        confirm();
        assertFalse(prefs.contains("cores_0_1_1"));
        assertTrue(prefs.contains("cores_18_23_1"));
        list = find(main.getWindow().getDecorView(), ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(JOHN, list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        AppHost.settle();
        assertVerse(main, "43N", 3, 16, "For God so loved the world");
    }

    /** The rename dialog stores the names typed, keeps the old name for an empty field, and Done saves a field. */
    @Test
    public void markerNamesAreRenamedAndEmptyFieldsKeepTheirName() throws Exception {
        // MarkerVerde is seeded as "Hope" so that blanking its field can show the old name is
        // kept, not replaced by an empty string.
        SharedPreferences prefs = seed("MarkerVerde", "Hope");
        Activity main = AppHost.launch("classw=bookmark", false);
        // Spinner position 8 opens the rename dialog instead of filtering the list.
        select(main, 8);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.editTextAmarelo)).setText("Promises");
        ((EditText) dialog.findViewById(R.id.editTextVerde)).setText("");
        // buttonClose saves every field at once: a typed name is stored, and an empty field leaves
        // its key unchanged.
        dialog.findViewById(R.id.buttonClose).performClick();
        AppHost.settle();
        assertEquals("Promises", prefs.getString("MarkerAmarelo", null));
        assertEquals("Hope", prefs.getString("MarkerVerde", null));
        // Spinner row 1 is the amarelo colour, so its label must now show the name read back from
        // MarkerAmarelo.
        assertEquals("Promises", text(find(main.getWindow().getDecorView(), Spinner.class).getAdapter().getView(1, null, null), R.id.txt));

        select(main, 8);
        EditText purple = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextRoxo);
        purple.setText("Prayer");
        // IME_ACTION_DONE saves this one field immediately, without buttonClose.
        purple.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Prayer", prefs.getString("MarkerRoxo", null));
    }

    /** Bookmark cards open, copy, share and erase their verse; the ad moves to a new holder when rebound. */
    @Test
    public void bookmarkCardsOpenCopyShareAndErase() throws Exception {
        SharedPreferences prefs = seed("bookmark_42_3_16", JOHN, "bookmark_0_1_1", GEN);
        Activity main = AppHost.launch("classw=bookmark", false);
        // Switches to the card view; BookmarkFragment2 is then the fragment in main_container.
        tapMenu(main, R.id.nav_bookmark_cards);
        ((BookmarkFragment2) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container)).adapter.notifyDataSetChanged();
        assertTrue(find(main.getWindow().getDecorView(), NativeExpressAdView.class).isAttachedToWindow());
        List<View> cards = cards(main);
        assertEquals(2, cards.size());
        // Card titles use "Book c:v" without the space that the stored "Genesis 1: 1." value has,
        // and the nota field holds only the verse text.
        assertEquals("Genesis 1:1", text(cards.get(0), R.id.title));
        assertEquals("For God so loved the world, that he gave his only begotten Son, that whosoever believeth in him should not perish, but have everlasting life.", text(cards.get(1), R.id.nota));

        cards.get(1).findViewById(R.id.imageCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text starts with the reformatted reference "John 3:16." followed by the
        // verse, not the stored "John 3: 16." line.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("John 3:16. For God so loved"));

        // A single ResolveInfo registered for ACTION_SEND text/plain gives the share chooser
        // exactly one row, so clickOnItem(0) picks it and the started intent names its class.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.packageName = target.activityInfo.applicationInfo.packageName = "org.example.mail";
        target.activityInfo.name = "org.example.mail.Send";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        cards.get(1).findViewById(R.id.imageShare).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("org.example.mail.Send", sent.getComponent().getClassName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("John 3:16. For God so loved"));

        // Erases card 0 (Genesis). After confirming, only the John card is rebuilt.
        cards.get(0).findViewById(R.id.imageErase).performClick();
        confirm();
        assertFalse(prefs.contains("bookmark_0_1_1"));
        cards = cards(main);
        assertEquals(1, cards.size());

        // Tapping the whole card, not one of its icons, opens the verse in the reader.
        cards.get(0).performClick();
        AppHost.settle();
        assertVerse(main, "43N", 3, 16, "For God so loved the world");
    }

    /** Cards of a highlight colour carry its marker name, and erase-all removes every bookmark and highlight. */
    @Test
    public void colourCardsAndEraseAll() throws Exception {
        // "posicao" 1 preselects the amarelo colour, so the cards show only Genesis 1:1. Neither
        // the azul key nor the bookmark_ key for John becomes a card.
        SharedPreferences prefs = seed("cores_0_1_1", "amarelo", "cores_42_3_16", "azul", "bookmark_42_3_16", JOHN, "MarkerAmarelo", "Promises", "posicao", 1);
        Activity main = AppHost.launch("classw=bookmark", false);
        tapMenu(main, R.id.nav_bookmark_cards);
        List<View> cards = cards(main);
        assertEquals(1, cards.size());
        assertEquals("Genesis 1:1", text(cards.get(0), R.id.title));
        // typeLabel shows the colour's name from MarkerAmarelo instead of a default.
        assertEquals("Promises", text(cards.get(0), R.id.typeLabel));

        // Erase-all removes keys of every colour and every bookmark, not only the colour that is
        // selected.
        tapMenu(main, R.id.erasebookmark);
        confirm();
        assertFalse(prefs.contains("cores_0_1_1"));
        assertFalse(prefs.contains("cores_42_3_16"));
        assertFalse(prefs.contains("bookmark_42_3_16"));
        // With nothing left, one card remains and carries the marker1 string as its text.
        assertEquals(main.getString(R.string.marker1), text(cards(main).get(0), R.id.nota));
    }

    /**
     * Takes alternating key and value arguments and writes them to the same "Options" file the app
     * reads. Integer values go through putInt; every other value is cast to String, so any other
     * type throws ClassCastException, and an odd count runs past the array. commit() writes
     * synchronously, so the values are in place before AppHost.launch.
     */
    private static SharedPreferences seed(Object... pairs) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Integer) editor.putInt((String) pairs[i], (Integer) pairs[i + 1]);
            else editor.putString((String) pairs[i], (String) pairs[i + 1]);
        }
        editor.commit();
        return prefs;
    }

    /**
     * Selects a spinner position and settles, so that what the selection listener does (a list
     * reload or the rename dialog) is finished before the caller looks.
     */
    private static void select(Activity main, int position) throws Exception {
        find(main.getWindow().getDecorView(), Spinner.class).setSelection(position);
        AppHost.settle();
    }

    /** The press is consumed, so the row's tap (which opens the verse) does not follow it. */
    private static void longPress(ListView list, int position) {
        // The listener is called directly, and its return value must be true.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
    }

    /**
     * Always acts on the most recent alert dialog, so it has to be called right after the action
     * that shows it.
     */
    private static void confirm() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }
}
