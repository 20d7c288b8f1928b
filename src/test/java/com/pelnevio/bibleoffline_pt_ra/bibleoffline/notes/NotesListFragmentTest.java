/*
 * Robolectric tests of the notes screens: the plain list and the card view reached through
 * nav_notes_cards. Notes are strings in the Options preferences under keys
 * anotacoes_<book>_<chapter>_<verse>, or with no verse part for a whole chapter. seed writes these
 * before the launch, and each test checks both the screen and the preferences after every action.
 * Dialogs are driven through ShadowAlertDialog and ShadowDialog, and AppHost.settle follows each
 * action before the next assertion.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toolbar;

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
public class NotesListFragmentTest {

    /** Notes are listed in Bible order; a long press (consumed, so no tap follows) edits (an empty text stays an empty note) or deletes; a tap opens the verse. */
    @Test
    public void notesAreListedEditedDeletedAndOpened() throws Exception {
        // The notes are seeded in reverse order, yet Creation is listed first, so the order comes
        // from the key and not from insertion.
        SharedPreferences prefs = seed("anotacoes_42_3_16", "Love", "anotacoes_0_1_1", "Creation");
        Activity main = AppHost.launch("classw=notes", false);
        ListView list = list(main);
        assertEquals("Creation", list.getAdapter().getItem(0));
        assertEquals("Love", list.getAdapter().getItem(1));

        // The listener is called directly with a null view; it must return true, meaning the long
        // press is consumed.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        // Neutral is the edit choice; it opens a second dialog that holds the txtanotacoes field.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.settle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtanotacoes)).setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnsave).performClick();
        AppHost.settle();
        // Saving an empty text keeps the key with the empty string instead of removing it.
        assertEquals("", prefs.getString("anotacoes_0_1_1", null));
        // The list row becomes the empty string as well.
        assertEquals("", list(main).getAdapter().getItem(0));

        // The list is looked up again from the window rather than reused.
        list = list(main);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Positive is the delete choice: afterwards the key is gone and one row remains.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertFalse(prefs.contains("anotacoes_0_1_1"));
        list = list(main);
        assertEquals(1, list.getAdapter().getCount());

        // A tap on the remaining row (key anotacoes_42_3_16) opens book 43N at 3:16 in the reader.
        list.performItemClick(null, 0, 0);
        AppHost.settle();
        assertVerse(main, "43N", 3, 16, "For God so loved the world");
    }

    /** A note stored for a whole chapter (no verse part) is shown, edited and erased under its own key, apart from verse 1's. */
    @Test
    public void chapterNoteKeepsItsOwnKey() throws Exception {
        // A verse-1 note and a chapter note from the same chapter; the chapter note is listed
        // first.
        SharedPreferences prefs = seed("anotacoes_18_23_1", "The shepherd", "anotacoes_18_23", "Psalm of trust");
        Activity main = AppHost.launch("classw=notes", false);
        ListView list = list(main);
        assertEquals("Psalm of trust", list.getAdapter().getItem(0));
        assertEquals("The shepherd", list.getAdapter().getItem(1));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.settle();
        EditText editor = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtanotacoes);
        // The editor opens with the chapter note's text, so the note was looked up under the key
        // that has no verse.
        assertEquals("Psalm of trust", editor.getText().toString());
        editor.setText("Psalm of peace");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnsave).performClick();
        AppHost.settle();
        assertEquals("Psalm of peace", prefs.getString("anotacoes_18_23", null));
        // The edit leaves the verse-1 key untouched.
        assertEquals("The shepherd", prefs.getString("anotacoes_18_23_1", null));

        tapMenu(main, R.id.nav_notes_cards);
        List<View> cards = cards(main);
        assertEquals("Psalm of peace", text(cards.get(0), R.id.nota));
        // A chapter note's card title has no verse part, unlike Psalms 23:1 in the card test.
        assertEquals("Psalms 23", text(cards.get(0), R.id.title));
        assertEquals("The shepherd", text(cards.get(1), R.id.nota));
        // Erasing the chapter card removes only its own key.
        cards.get(0).findViewById(R.id.imageErase).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertFalse(prefs.contains("anotacoes_18_23"));
        assertTrue(prefs.contains("anotacoes_18_23_1"));
    }

    /** With no notes one hint row is shown, and it leads back to the current verse. */
    @Test
    public void noNotesGivesTheHintRow() throws Exception {
        // No anotacoes keys exist; livro only sets the book that the hint row leads back to.
        seed("livro", "19O");
        Activity main = AppHost.launch("classw=notes", false);
        ListView list = list(main);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(main.getString(R.string.resultado2), list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        AppHost.settle();
        // With only livro set, the hint leads to chapter 1, verse 1 of that book.
        assertVerse(main, "19O", 1, 1, "Blessed is the man");
    }

    /** Note cards filter live on text and title, and copy, share, edit, erase and open their note. */
    @Test
    public void noteCardsFilterCopyShareEditEraseAndOpen() throws Exception {
        SharedPreferences prefs = seed("anotacoes_42_3_16", "God's love", "anotacoes_0_1_1", "Creation of light", "anotacoes_18_23_1", "The shepherd");
        Activity main = AppHost.launch("classw=notes", false);
        tapMenu(main, R.id.nav_notes_cards);
        List<View> cards = cards(main);
        assertEquals(3, cards.size());
        // Cards are in Bible order: Genesis 1:1 first and the John note last.
        assertEquals("Genesis 1:1", text(cards.get(0), R.id.title));
        assertEquals("Psalms 23:1", text(cards.get(1), R.id.title));

        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("JOHN", false);
        // The upper-case JOHN matches only the title of the John 3:16 card.
        assertEquals(1, cards(main).size());
        ((SearchView) search.getActionView()).setQuery("shep", false);
        // shep matches the note text The shepherd, so the filter searches both text and title.
        assertEquals("The shepherd", text(cards(main).get(0), R.id.nota));
        search.collapseActionView();
        cards = cards(main);
        assertEquals(3, cards.size());

        // Card 2 is the John note; its copy button puts the note's text on the clipboard.
        cards.get(2).findViewById(R.id.imageCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("God's love", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A single made-up target for ACTION_SEND with text/plain, so the share chooser has
        // exactly one item to pick.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.packageName = target.activityInfo.applicationInfo.packageName = "org.example.mail";
        target.activityInfo.name = "org.example.mail.Send";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        cards.get(2).findViewById(R.id.imageShare).performClick();
        // Picking item 0 starts an intent that carries the note as EXTRA_TEXT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("God's love", shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Card 1 is the Psalms 23:1 note; edit opens the same txtanotacoes dialog that the list
        // uses.
        cards.get(1).findViewById(R.id.imageEdit).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtanotacoes)).setText("The LORD is my shepherd");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnsave).performClick();
        // No settle runs before these checks, so the save has already written the key and
        // refreshed the card.
        assertEquals("The LORD is my shepherd", prefs.getString("anotacoes_18_23_1", null));
        assertEquals("The LORD is my shepherd", text(cards(main).get(1), R.id.nota));

        // Card 0 is Genesis; after the positive button its key is removed and two cards remain.
        cards(main).get(0).findViewById(R.id.imageErase).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertFalse(prefs.contains("anotacoes_0_1_1"));
        assertEquals(2, cards(main).size());

        // With Genesis gone, card 1 is the John note, and a tap on it opens 43N 3:16.
        cards(main).get(1).performClick();
        AppHost.settle();
        assertVerse(main, "43N", 3, 16, "For God so loved the world");
    }

    /** Erase-all removes every note and leaves the hint card. */
    @Test
    public void noteCardsEraseAll() throws Exception {
        SharedPreferences prefs = seed("anotacoes_42_3_16", "God's love", "anotacoes_0_1_1", "Creation of light");
        Activity main = AppHost.launch("classw=notes", false);
        tapMenu(main, R.id.nav_notes_cards);
        // Erase-all is reached from the menu and then confirmed with the positive button.
        tapMenu(main, R.id.erasenotes);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertFalse(prefs.contains("anotacoes_42_3_16"));
        assertFalse(prefs.contains("anotacoes_0_1_1"));
        List<View> cards = cards(main);
        // After every key is removed, the list is not empty: it holds the resultado2 hint card.
        assertEquals(1, cards.size());
        assertEquals(main.getString(R.string.resultado2), text(cards.get(0), R.id.nota));
    }

    /**
     * Takes key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     * commit writes synchronously, so the launch that follows reads the values.
     */
    private static SharedPreferences seed(String... pairs) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < pairs.length; i += 2) editor.putString(pairs[i], pairs[i + 1]);
        editor.commit();
        return prefs;
    }

    private static ListView list(Activity main) {
        // AppHost.find searches the decor view for a ListView, so the list is found without its
        // id.
        return find(main.getWindow().getDecorView(), ListView.class);
    }
}
