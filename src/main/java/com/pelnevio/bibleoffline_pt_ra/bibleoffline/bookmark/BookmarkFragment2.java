/*
 * Builds a scrollable list of saved verse bookmarks and color markers from the "Options"
 * SharedPreferences. Keys there name a book, chapter and verse, and each cores_ value names a
 * color. onCreateView picks a loader from the stored "posicao" mode. That loader sorts the
 * matching keys, fetches all their verse texts with one SQLite query through queryVerseTexts, and
 * appends Plan cards to the shared items list. Unless "compra_noads" is set, ad views are then
 * spliced into every eighth slot and loaded one after another. A spinner in the options menu
 * either stores a new mode or opens a dialog that renames the seven marker colors, then detaches
 * and reattaches the fragment so onCreateView rebuilds everything from the stored values.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.database.KjvDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookmarkAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ColorMarkerAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.LabeledNumber;
import com.pelnevio.bibleoffline_pt_ra.android.resources.Plan;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BookmarkFragment2 extends Fragment {

	/**
	 * Read from the "versaob" preference in onCreateView; here it is used only to fetch the
	 * matching book-name table.
	 */
	String bibleVersion;

	/**
	 * The "Options" preferences file, which holds the saved bookmark and cores_ keys, the selected
	 * mode, the marker labels and the reading position.
	 */
	private SharedPreferences prefs;
	/**
	 * One editor, created in onCreateView and shared by every handler; each batch of writes ends
	 * with commit().
	 */
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Notified only after delete-all removes keys.
	 */
	private BackupManager backupManager;

	/**
	 * Lives inside the action view of the select_bookmark menu item; its positions follow the
	 * order of listItems in onCreateOptionsMenu.
	 */
	Spinner modeSpinner;
	/**
	 * When true, onCreateView neither inserts ad placeholders nor loads ads.
	 */
	Boolean noAds;
	String[] bookNames;
	/**
	 * verseTexts, bookIds, chapters and verseNumbers are parallel arrays where index i describes
	 * one card. Each loader reallocates them to its key count, or to length 1 for the hint card.
	 */
	String[] verseTexts;
	String[] bookmarkTexts;
	String[] markTexts;
	String[] bookIds;
	Integer[] chapters;
	Integer[] verseNumbers;
	/**
	 * Set by the spinner to 0–7, but the loaders read the "posicao" preference instead of this
	 * field.
	 */
	Integer selectedMode;
	/**
	 * Display labels for the seven marker colors, read from the Marker* preference keys with
	 * string-resource defaults. They must be filled before labelFor or onCreateOptionsMenu use
	 * them.
	 */
	String markerYellow, markerRed, markerGreen, markerBlue, markerOrange,
			markerPink, markerPurple;
	/**
	 * Reset to true on every onCreateView; the next spinner callback only flips it to false, so
	 * the selection restored by setSelection does not trigger another rebuild.
	 */
	Boolean ignoreSelection;
	private RecyclerView recyclerView;
	/**
	 * Holds both Plan cards and NativeExpressAdView placeholders, with ads at every eighth index;
	 * the adapter is given this same list.
	 */
	private List<Object> items;
	private ViewGroup container;
	private Menu menu;
	BookmarkAdapter adapter;
	KjvDatabaseHelper dbHelper;
	/**
	 * Holds the most recent query result; queryVerseTexts closes it before returning.
	 */
	Cursor cursor;
	/**
	 * First filled with zero-padded sort keys, then rewritten in place into the unpadded
	 * preference-key form after sorting.
	 */
	String[] sortedKeys;

	/**
	 * Puts the text into the arguments Bundle under "BOOKMARK_FRAGMENT", so it travels with the
	 * fragment when the framework recreates it.
	 */
	public static BookmarkFragment2 newInstance(String text) {

		BookmarkFragment2 f = new BookmarkFragment2();
		Bundle b = new Bundle();
		b.putString("BOOKMARK_FRAGMENT", text);

		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Order matters here. Preferences and marker labels are read before loadSelection, because
	 * labelFor uses the labels. Cards are loaded before ad placeholders are inserted, because
	 * placeholder positions depend on the list size. The adapter is created last, over the
	 * finished list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backupManager = new BackupManager(getActivity());
		prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
		bibleVersion = prefs.getString("versaob", getString(R.string.versaob));
		prefsEditor = prefs.edit();
		// A detach/attach rebuild runs this method again, so the flag is re-armed for the spinner
		// callback that follows each rebuild.
		ignoreSelection = true;
		bookNames = BookUtils.getBookNames(bibleVersion, getActivity());
		this.container = container;

		int tfragment = prefs.getInt("tfragment_size", 0);// conta se existem
															// fragments ativos
		prefsEditor.putString("tfragment_" + tfragment, this.getClass()
				.getSimpleName().toString());
		prefsEditor.putInt("tfragment_size", tfragment + 1);// aumenta em um o
															// numero de
															// fragments ativos
		prefsEditor.commit();

		noAds = prefs.getBoolean("compra_noads", false);

		selectedMode = 0;

		markerYellow = prefs.getString("MarkerAmarelo",
				getString(R.string.amarelo));
		markerRed = prefs
				.getString("MarkerVermelho", getString(R.string.vermelho));
		markerGreen = prefs.getString("MarkerVerde", getString(R.string.verde));
		markerBlue = prefs.getString("MarkerAzul", getString(R.string.azul));
		markerOrange = prefs.getString("MarkerLaranja",
				getString(R.string.laranja));
		markerPink = prefs.getString("MarkerRosa", getString(R.string.rosa));
		markerPurple = prefs.getString("MarkerRoxo", getString(R.string.roxo));

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = getActivity().getLayoutInflater()
				.inflate(R.layout.cardbookmarkfragment, container, false);

		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);

		items = new ArrayList<>();
		// Load bookmarks from db.
		loadSelection();

		// Placeholders go in only after every card is loaded, so they land at absolute indices 0,
		// 8, 16 of the final list.
		if (!noAds) {
			// Insert ad placeholders.
			insertAdPlaceholders();
			// Set native express ad sizes and load the ads.
			loadAds();
		}

		// Add adapter to recyclerView.
		adapter = new BookmarkAdapter(getActivity(), items, this.container);
		// The adapter receives the container kept in the field, together with the items list that
		// now includes any ad placeholders.
		recyclerView.setAdapter(adapter);

		getActivity().setTitle("");

		return rootView;
	}

	/**
	 * Chooses a loader from "posicao", not from selectedMode. A value outside 0–8 loads nothing
	 * and leaves items empty. The spinner listener in this class stores only 0–7, so mode 8 runs
	 * only if "posicao" already holds 8.
	 */
	private void loadSelection() {
		// 0 = bookmarks, 1 = amarelo, 2 = vermelho, 3 = verde, 4 = azul,
		// 5 = laranja, 6 = rosa, 7 = roxo, 8 = todos os bookmarks
		Integer selecionado = prefs.getInt("posicao", 0);
		if (selecionado == 0) {
			loadBookmarks();
		}
		if (selecionado == 1) {
			loadMarkers("amarelo");
		}
		if (selecionado == 2) {
			loadMarkers("vermelho");
		}
		if (selecionado == 3) {
			loadMarkers("verde");
		}
		if (selecionado == 4) {
			loadMarkers("azul");
		}
		if (selecionado == 5) {
			loadMarkers("laranja");
		}
		if (selecionado == 6) {
			loadMarkers("rosa");
		}
		if (selecionado == 7) {
			loadMarkers("roxo");
		}
		if (selecionado == 8) {
			loadAllBookmarks();
		}
	}

	/**
	 * Inserts an ad placeholder at every 8th position of the list of bookmarks.
	 */
	private void insertAdPlaceholders() {

		// The bound is re-read after every insertion, so each placeholder pushes later cards down.
		// With 7 cards: insert at 0 (size 8), then at 8 (size 9), then 16 > 9 stops; an ad ends up
		// last. With 1 hint card: insert at 0 (size 2), then 8 > 2 stops.
		for (int i = 0; i <= items.size(); i += 8) {
			NativeExpressAdView adView = new NativeExpressAdView(getActivity());
			items.add(i, adView);
		}
	}

	/**
	 * Sets ad sizes and loads all the Native Express ads
	 */
	private void loadAds() {
		// Posting defers the work until the RecyclerView has been laid out, so getWidth() returns
		// the real width instead of 0.
		recyclerView.post(new Runnable() {

			@Override
			public void run() {
				// Any exception in this block, such as getActivity() returning null after detach,
				// skips loadAdAt(0), and then no ad in the list loads.
				try {
					// Set the ad size and ad unit ID for each Native Express
					// ad in the
					// items list.
					final float scale = getActivity().getResources()
							.getDisplayMetrics().density;
					// Visits exactly the indices insertAdPlaceholders filled, as long as items has
					// not changed since. That loop stopped at the first multiple of 8 above the
					// size, so each get here hits a placeholder.
					for (int i = 0; i <= items.size(); i += 8) {
						final NativeExpressAdView adView = (NativeExpressAdView) items
								.get(i);
						// Converts pixels to dp by dividing by the display density. For example, a
						// 1080 px wide list at density 3.0 gives ads 360 dp wide and 150 dp tall.
						final AdSize adSize = new AdSize(
								(int) (recyclerView.getWidth() / scale), 150);
						adView.setAdSize(adSize);
						adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					}

					// Load the first Native Express ad in the items list.
					loadAdAt(0);
				} catch (Exception e) {

				}

			}
		});

	}

	/**
	 * Loads the Native Express ads in the items list.
	 */
	private void loadAdAt(final int index) {
		// Loads ads one at a time: each ad's listener starts the next request 8 slots later, and
		// the chain ends once index reaches the list size.
		if (index < items.size()) {
			Object item = items.get(index);
			// Relies on the invariant that every eighth index holds a placeholder; the exceptions
			// thrown in the chained calls are caught in the listeners below.
			if (!(item instanceof NativeExpressAdView)) {
				throw new ClassCastException(
						"Expected item at index "
								+ index
								+ " to be a Native Express ad.");
			}

			final NativeExpressAdView adView = (NativeExpressAdView) item;
			// Success and failure both advance to index + 8, so one failed ad does not stop the
			// ads after it from loading.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// Call this method again to load the next ad in the
					// items list.
					try {
						loadAdAt(index + 8);
					} catch (Exception e) {
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// The previous Native Express ad failed to load. Call this
					// method again to try
					// to load the next ad in the items list.
					Log.e("MainActivity",
							"The previous Native Express ad failed to load. Attempting to"
									+ " load the next Native Express ad in the items list.");
					try {
						loadAdAt(index + 8);
					} catch (Exception e) {
					}
				}
			});

			// Load the Native Express ad.
			try {
				adView.loadAd(new AdRequest.Builder().build());
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Without this call onCreateOptionsMenu never runs, and the mode spinner and the erase action
	 * never appear.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Show Select Bookmark/Mark Mode menu.
		setHasOptionsMenu(true);
	}

	/**
	 * Mode 8 shows bookmarks and markers together in one list sorted by book, chapter and verse.
	 * Texts are fetched with two queries, one for each type, and then merged back into key order.
	 */
	public void loadAllBookmarks() {

		// tamanho counts the matching keys, and bookmarks and markers split it by type; they sum
		// to tamanho unless a key contains both substrings.
		int tamanho = 0, markers = 0, bookmarks = 0;
		Map<String, ?> prefsMap = prefs.getAll();

		for (String key : prefsMap.keySet()) {

			// conta somente as chaves que contenham bookmark_ ou cores_
			if (key.contains("bookmark_") || key.contains("cores_")) {
				Log.v("MyActivity", "Entrei Book : " + key);
				tamanho++;
				if (key.contains("bookmark_")) {
					bookmarks++;
				}
				if (key.contains("cores_")) {
					markers++;
				}

			}
		}

		// With nothing saved, a single hint card is built at the stored reading position,
		// defaulting to book "01O", chapter 1, verse 1. It is added only when isAdded() returns true;
		// otherwise the list holds no bookmark cards.
		if (tamanho == 0) { // Mostrar dica como adicionar um capítulo?

			verseTexts = new String[1];
			bookIds = new String[1];
			chapters = new Integer[1];
			verseNumbers = new Integer[1];
			bookIds[0] = String.valueOf(BookUtils.getBookNumber(prefs
					.getString("livro", "01O")));
			chapters[0] = prefs.getInt("cap", 1);
			verseNumbers[0] = prefs.getInt("ver", 1);
			if (isAdded() == true) {
				verseTexts[0] = getString(R.string.resultado1);
				items.add(new Plan("", verseTexts[0], "", Integer
						.valueOf(bookIds[0]), chapters[0], verseNumbers[0],
						R.color.anotacoes_bible_offline_transparent,
						"bookmark"));
			} else {
				verseTexts[0] = "";
			}

		} else {

			// Here the type goes last, so a bookmark and a marker on the same verse sort next to
			// each other, with the bookmark first because "bookmark" < "cores".
			sortedKeys = new String[tamanho]; // para organizar a chave
												// corretamente
			int contador = 0;

			for (String key : prefsMap.keySet()) {
				// Splitting a key such as "cores_43_3_16" gives ["cores", "43", "3", "16"], so
				// parts[1..3] must parse as integers or Integer.valueOf throws.
				String[] parts = key.split("_");

				if (key.contains("bookmark_") || key.contains("cores_")) {
					// livro, capitulo e versiculo com tres digitos para
					// ordenar
					String book = String.format("%03d",
							Integer.valueOf(parts[1]));
					String chapter = String.format("%03d",
							Integer.valueOf(parts[2]));
					String verse = String.format("%03d",
							Integer.valueOf(parts[3]));
					if (key.contains("bookmark_")) {
						// Zero padding makes string order equal numeric order. "cores_43_3_16"
						// becomes "043_003_016_cores"; without padding, chapter "10" would sort
						// before "9".
						sortedKeys[contador] = book + "_" + chapter + "_"
								+ verse + "_" + "bookmark";
					} else {
						sortedKeys[contador] = book + "_" + chapter + "_"
								+ verse + "_" + "cores";
					}
					Log.v("Bookmark: ", key);
					contador++;
				}
			}
			Arrays.sort(sortedKeys);

			verseTexts = new String[tamanho];
			bookmarkTexts = new String[bookmarks];
			markTexts = new String[markers];
			bookIds = new String[tamanho];
			chapters = new Integer[tamanho];
			verseNumbers = new Integer[tamanho];
			int[] colors = new int[tamanho]; // contem o id da cor de fundo
			String[] typeColors = new String[tamanho];
			String[] nomeCores = new String[tamanho];
			String[] organizados = new String[tamanho];
			String bookmarkQuery = "";// bookmark
			String markerQuery = ""; // mark
			for (int i = 0; i < tamanho; i++) { // aqui se inicia o formato do
												// query
				Log.v("Bookmark: ORGANIZADO :", sortedKeys[i]);
				// The sorted form has the type at index 3 and the numbers at 0–2; Integer.valueOf
				// drops the padding again.
				String[] keyParts = sortedKeys[i].split("_");
				bookIds[i] = Integer.valueOf(keyParts[0]).toString();
				chapters[i] = Integer.valueOf(keyParts[1]);
				verseNumbers[i] = Integer.valueOf(keyParts[2]);
				String typeColor = keyParts[3];
				// Rebuilt unpadded, as "cores_43_3_16". The color lookup below finds the stored
				// value only when the saved key has that same unpadded form. Otherwise getString
				// returns "error", which maps to the transparent color and the bookmark label.
				sortedKeys[i] = typeColor + "_" + bookIds[i] + "_" + chapters[i]
						+ "_" + verseNumbers[i];
				colors[i] = R.color.anotacoes_bible_offline_transparent; // iniciando
																		// o
																		// color
																		// sem
																		// cores
																		// para
																		// bookmarks
				nomeCores[i] = getString(R.string.bookmark);
				typeColors[i] = "bookmark"; // diferenciação em alguns métodos
				if (typeColor.contains("cores")) { // Amarelo, Vermelho, Verde,
													// Azul, Laranja, Rosa ou
													// Roxo
					String storedColor = prefs.getString(sortedKeys[i], "error");
					colors[i] = colorFor(storedColor);
					nomeCores[i] = labelFor(storedColor);
					typeColors[i] = "cores";

					// The first clause starts the string; each later clause is put in front with
					// OR. The clauses therefore end up in reverse key order, which is harmless
					// because the query sorts its rows. Example: " ( livro = 'X' and capitulo =
					// '3' and versiculo = '16') ".
					if (markerQuery.contentEquals("")) {
						markerQuery = " ( livro = '"
								+ BookUtils.getBookCode(Integer.valueOf(bookIds[i]))
								+ "' and capitulo = '" + chapters[i]
								+ "' and versiculo = '" + verseNumbers[i]
								+ "') ";
					} else {
						markerQuery = " ( livro = '"
								+ BookUtils.getBookCode(Integer.valueOf(bookIds[i]))
								+ "' and capitulo = '" + chapters[i]
								+ "' and versiculo = '" + verseNumbers[i]
								+ "') OR " + markerQuery;
					}

				} else { // Bookmark
					// Builds the bookmark clauses the same way as the marker clauses, in a
					// separate string, so bookmark texts come back in their own query.
					if (bookmarkQuery.contentEquals("")) {
						bookmarkQuery = " ( livro = '"
								+ BookUtils.getBookCode(Integer.valueOf(bookIds[i]))
								+ "' and capitulo = '" + chapters[i]
								+ "' and versiculo = '" + verseNumbers[i]
								+ "') ";
					} else {
						bookmarkQuery = " ( livro = '"
								+ BookUtils.getBookCode(Integer.valueOf(bookIds[i]))
								+ "' and capitulo = '" + chapters[i]
								+ "' and versiculo = '" + verseNumbers[i]
								+ "') OR " + bookmarkQuery;
					}

				}

				// Book numbers index bookNames directly. For book 43, chapter 3, verse 16 the
				// label is bookNames[43] + " 3:16".
				organizados[i] = bookNames[(Integer.valueOf(bookIds[i]))]
						+ " " + chapters[i] + ":" + verseNumbers[i];

			}
			// Pairing texts with keys assumes each query returns exactly one row per key, in the
			// same order as the sorted keys of that type. When markers is 0, markerQuery stays
			// empty and the returned array has length 0; the loop below never indexes it, because
			// no key then has type cores.
			bookmarkTexts = queryVerseTexts(bookmarkQuery, bookmarks);
			markTexts = queryVerseTexts(markerQuery, markers);
			// markIndex walks markTexts and bookmarkIndex walks bookmarkTexts, each advancing only for its own type.
			// Their final values equal markers and bookmarks.
			for (int i = 0, markIndex = 0, bookmarkIndex = 0; i < sortedKeys.length; i++) { // aqui
																		// se
																		// insere
																		// na
																		// lista
																		// para
																		// depois
																		// criar
																		// os
																		// cards
																		// do
																		// recycleview
				if (typeColors[i].contains("cores")) { // marcadores serão
														// inseridos com a
														// referência e o
														// verseTexts c a cor
														// dos marcadores
					items.add(new Plan(organizados[i], markTexts[markIndex], nomeCores[i],
							Integer.valueOf(bookIds[i]), chapters[i],
							verseNumbers[i], colors[i], typeColors[i]));
					// After every card is added, markIndex has reached markTexts.length only if
					// the marker query returned one row per marker key.
					markIndex++;
				} else { // bookmarks serão inseridos com a referência e o
							// verseTexts mas com a cor padrão de bookmarks
					items.add(new Plan(organizados[i], bookmarkTexts[bookmarkIndex],
							nomeCores[i], Integer.valueOf(bookIds[i]),
							chapters[i], verseNumbers[i], colors[i],
							typeColors[i]));
					bookmarkIndex++;
				}
			}
		}

	}

	/**
	 * Mode 0 shows only bookmark_ keys, each as a card with the transparent color, the bookmark
	 * label and its verse text.
	 */
	public void loadBookmarks() {

		int tamanho = 0;
		Map<String, ?> prefsMap = prefs.getAll();

		for (String key : prefsMap.keySet()) {

			// conta somente as chaves que contenham bookmark_
			if (key.contains("bookmark_")) {
				Log.v("MyActivity", "Entrei Book : " + key);
				tamanho++;
			}
		}

		// The hint card sits at the stored reading position: "livro", "cap" and "ver", defaulting
		// to "01O", 1 and 1. getString needs the fragment attached, so when isAdded() is false no
		// card is added and items stays empty.
		if (tamanho == 0) { // Mostrar dica como adicionar um capítulo?

			verseTexts = new String[1];
			bookIds = new String[1];
			chapters = new Integer[1];
			verseNumbers = new Integer[1];
			bookIds[0] = String.valueOf(BookUtils.getBookNumber(prefs
					.getString("livro", "01O")));
			chapters[0] = prefs.getInt("cap", 1);
			verseNumbers[0] = prefs.getInt("ver", 1);
			if (isAdded() == true) {
				verseTexts[0] = getString(R.string.resultado1);
				items.add(new Plan("", verseTexts[0], "", Integer
						.valueOf(bookIds[0]), chapters[0], verseNumbers[0],
						R.color.anotacoes_bible_offline_transparent,
						"bookmark"));
			} else {
				verseTexts[0] = "";
			}

		} else {

			// Every sort key shares the "bookmark" prefix, so "bookmark_043_003_016" sorts by
			// book, then chapter, then verse.
			sortedKeys = new String[tamanho]; // para organizar a chave
												// corretamente
			int contador = 0;

			for (String key : prefsMap.keySet()) {
				String[] parts = key.split("_");

				if (key.contains("bookmark_")) {
					// livro, capitulo e versiculo com tres digitos para
					// ordenar
					String book = String.format("%03d",
							Integer.valueOf(parts[1]));
					String chapter = String.format("%03d",
							Integer.valueOf(parts[2]));
					String verse = String.format("%03d",
							Integer.valueOf(parts[3]));

					sortedKeys[contador] = "bookmark" + "_" + book + "_"
							+ chapter + "_" + verse;
					Log.v("Bookmark: ", key);
					contador++;
				}
			}
			Arrays.sort(sortedKeys);

			verseTexts = new String[tamanho];
			bookIds = new String[tamanho];
			chapters = new Integer[tamanho];
			verseNumbers = new Integer[tamanho];
			int[] colors = new int[tamanho]; // contem o id da cor de fundo
			String[] typeColors = new String[tamanho];
			String[] nomeCores = new String[tamanho];
			String[] organizados = new String[tamanho];
			String bookmarkQuery = "";// bookmark
			for (int i = 0; i < tamanho; i++) { // aqui se inicia o formato do
												// query

				String[] keyParts = sortedKeys[i].split("_");
				// Here the type is first, so the numbers are read from keyParts[1..3], unlike the
				// type-last form in loadAllBookmarks.
				bookIds[i] = Integer.valueOf(keyParts[1]).toString();
				chapters[i] = Integer.valueOf(keyParts[2]);
				verseNumbers[i] = Integer.valueOf(keyParts[3]);

				sortedKeys[i] = "bookmark" + "_" + bookIds[i] + "_"
						+ chapters[i] + "_" + verseNumbers[i];
				colors[i] = R.color.anotacoes_bible_offline_transparent; // iniciando
																			// o
																			// color
																			// sem
																			// cores
																			// para
																			// bookmarks
				nomeCores[i] = getString(R.string.bookmark);
				typeColors[i] = "bookmark"; // diferenciação em alguns métodos

				// Testing i == 0 is the same as the empty-string test in loadAllBookmarks, because
				// every key here is a bookmark.
				if (i == 0) { // Bookmark
					bookmarkQuery = " ( livro = '"
							+ BookUtils.getBookCode(Integer.valueOf(bookIds[i]))
							+ "' and capitulo = '" + chapters[i]
							+ "' and versiculo = '" + verseNumbers[i] + "') ";
				} else {
					bookmarkQuery = " ( livro = '"
							+ BookUtils.getBookCode(Integer.valueOf(bookIds[i]))
							+ "' and capitulo = '" + chapters[i]
							+ "' and versiculo = '" + verseNumbers[i] + "') OR "
							+ bookmarkQuery;
				}

				organizados[i] = bookNames[(Integer.valueOf(bookIds[i]))] + " "
						+ chapters[i] + ":" + verseNumbers[i];

			}
			// verseTexts[i] is paired with sortedKeys[i]. This holds only when ordering rows by
			// livro, capitulo and versiculo matches the numeric key order, and each key matches
			// exactly one row; fewer rows leave trailing null texts.
			verseTexts = queryVerseTexts(bookmarkQuery, tamanho);

			// Adds one card per sorted key, in the same order the keys were sorted.
			for (int i = 0; i < sortedKeys.length; i++) {
				items.add(new Plan(organizados[i], verseTexts[i], nomeCores[i],
						Integer.valueOf(bookIds[i]), chapters[i],
						verseNumbers[i], colors[i], typeColors[i]));
			}
		}

	}

	/**
	 * Modes 1–7 show the cores_ keys whose stored value contains the given color name; the cards
	 * are built the same way as in loadBookmarks.
	 */
	public void loadMarkers(String cor) {

		int tamanho = 0;
		Map<String, ?> prefsMap = prefs.getAll();

		for (String key : prefsMap.keySet()) {

			// conta somente as chaves cores_ marcadas com a cor pedida
			if (key.contains("cores_")) {
				// The match is by substring. None of the seven color names used here contains
				// another, so each mode picks only its own color.
				String marker = prefs.getString(key, "error");
				if (marker.contains(cor)) {
					Log.v("MyActivity", "Entrei Book : " + key);
					tamanho++;
				}
			}
		}
		// Same fallback as the bookmark hint, but with the marker1 text and type "cores".
		if (tamanho == 0) { // Como adicionar uma cor em um capítulo?
			verseTexts = new String[1];
			bookIds = new String[1];
			chapters = new Integer[1];
			verseNumbers = new Integer[1];
			bookIds[0] = String.valueOf(BookUtils.getBookNumber(prefs
					.getString("livro", "01O")));
			chapters[0] = prefs.getInt("cap", 1);
			verseNumbers[0] = prefs.getInt("ver", 1);
			if (isAdded() == true) {
				verseTexts[0] = getString(R.string.marker1);
				items.add(new Plan("", verseTexts[0], "", Integer
						.valueOf(bookIds[0]), chapters[0], verseNumbers[0],
						R.color.anotacoes_bible_offline_transparent, "cores"));
			} else {
				verseTexts[0] = "";
			}
		} else {

			sortedKeys = new String[tamanho]; // para organizar a chave
												// corretamente
			int contador = 0;
			for (String key : prefsMap.keySet()) {
				String[] parts = key.split("_");
				if (key.contains("cores_")) {
					String marker = prefs.getString(key, "error");
					if (marker.contains(cor)) {
						// livro, capitulo e versiculo com tres digitos para
						// ordenar
						String book = String.format("%03d",
								Integer.valueOf(parts[1]));
						String chapter = String.format("%03d",
								Integer.valueOf(parts[2]));
						String verse = String.format("%03d",
								Integer.valueOf(parts[3]));
						// All keys share the "cores" prefix, so only the padded numbers decide the
						// order.
						sortedKeys[contador] = "cores" + "_" + book + "_"
								+ chapter + "_" + verse;
						Log.v("Bookmark: ", key);
						contador++;
					}
				}
			}
			Arrays.sort(sortedKeys);

			verseTexts = new String[tamanho];
			bookIds = new String[tamanho];
			chapters = new Integer[tamanho];
			verseNumbers = new Integer[tamanho];
			int[] colors = new int[tamanho]; // contem o id da cor de fundo
			String[] typeColors = new String[tamanho];
			String[] nomeCores = new String[tamanho];
			String[] organizados = new String[tamanho];
			String markerQuery = "";// marcadores
			for (int i = 0; i < tamanho; i++) { // aqui se inicia o formato do
												// query
				String[] keyParts = sortedKeys[i].split("_");
				bookIds[i] = Integer.valueOf(keyParts[1]).toString();
				chapters[i] = Integer.valueOf(keyParts[2]);
				verseNumbers[i] = Integer.valueOf(keyParts[3]);

				sortedKeys[i] = "cores" + "_" + bookIds[i] + "_" + chapters[i]
						+ "_" + verseNumbers[i];
				// colorFor and labelFor need an exact match. A stored value that merely contains
				// cor gets the transparent color and the bookmark label.
				String storedColor = prefs.getString(sortedKeys[i], "error");
				colors[i] = colorFor(storedColor);
				nomeCores[i] = labelFor(storedColor);
				typeColors[i] = "cores";

				// Same prepend-with-OR scheme as in the other loaders; the first key starts the
				// string.
				if (i == 0) {
					markerQuery = " ( livro = '"
							+ BookUtils.getBookCode(Integer.valueOf(bookIds[i]))
							+ "' and capitulo = '" + chapters[i]
							+ "' and versiculo = '" + verseNumbers[i] + "') ";
				} else {
					markerQuery = " ( livro = '"
							+ BookUtils.getBookCode(Integer.valueOf(bookIds[i]))
							+ "' and capitulo = '" + chapters[i]
							+ "' and versiculo = '" + verseNumbers[i] + "') OR "
							+ markerQuery;
				}

				organizados[i] = bookNames[(Integer.valueOf(bookIds[i]))] + " "
						+ chapters[i] + ":" + verseNumbers[i];

			}
			// Same pairing rule as in loadBookmarks: row i of the result must belong to
			// sortedKeys[i].
			verseTexts = queryVerseTexts(markerQuery, tamanho);

			for (int i = 0; i < sortedKeys.length; i++) {
				items.add(new Plan(organizados[i], verseTexts[i], nomeCores[i],
						Integer.valueOf(bookIds[i]), chapters[i],
						verseNumbers[i], colors[i], typeColors[i]));
			}
		}

	}

	/**
	 * Maps a stored color name to its background color resource. Matching is exact and
	 * case-sensitive, and any other value, including the "error" default, gives the transparent
	 * color used for bookmarks.
	 */
	public int colorFor(String current) {

		int substitute;
		substitute = R.color.anotacoes_bible_offline_transparent; // iniciando o
																	// color sem
																	// cores para
																	// bookmarks
		if (current.contentEquals("amarelo")) { // Caso seja amarelo substitua
												// por amarelo
			substitute = R.color.anotacoes_bible_offline_amarelo;
		}
		if (current.contentEquals("azul")) { // Caso seja azul substitua por azul
			substitute = R.color.anotacoes_bible_offline_azul;
		}
		if (current.contentEquals("verde")) { // Caso seja verde substitua por
												// verde
			substitute = R.color.anotacoes_bible_offline_verde;
		}
		if (current.contentEquals("vermelho")) { // Caso seja vermelho substitua
													// por vermelho
			substitute = R.color.anotacoes_bible_offline_vermelho;
		}
		if (current.contentEquals("laranja")) { // Caso seja laranja substitua
												// por laranja
			substitute = R.color.anotacoes_bible_offline_laranja;
		}
		if (current.contentEquals("rosa")) { // Caso seja rosa substitua por rosa
			substitute = R.color.anotacoes_bible_offline_rosa;
		}
		if (current.contentEquals("roxo")) { // Caso seja roxo substitua por roxo
			substitute = R.color.anotacoes_bible_offline_roxo;
		}
		return substitute;
	}

	/**
	 * Maps a stored color name to the user's label for it, from the marker fields filled in
	 * onCreateView. Any other value gives the bookmark label, and getString requires the fragment
	 * to be attached.
	 */
	public String labelFor(String current) {

		String substitute;
		substitute = getString(R.string.bookmark); // iniciando o color sem cores
											// para bookmarks
		if (current.contentEquals("amarelo")) { // Caso seja amarelo substitua
												// por amarelo
			substitute = markerYellow;
		}
		if (current.contentEquals("azul")) { // Caso seja azul substitua por azul
			substitute = markerBlue;
		}
		if (current.contentEquals("verde")) { // Caso seja verde substitua por
												// verde
			substitute = markerGreen;
		}
		if (current.contentEquals("vermelho")) { // Caso seja vermelho substitua
													// por vermelho
			substitute = markerRed;
		}
		if (current.contentEquals("laranja")) { // Caso seja laranja substitua
												// por laranja
			substitute = markerOrange;
		}
		if (current.contentEquals("rosa")) { // Caso seja rosa substitua por rosa
			substitute = markerPink;
		}
		if (current.contentEquals("roxo")) { // Caso seja roxo substitua por roxo
			substitute = markerPurple;
		}
		return substitute;
	}

	/**
	 * Runs one query on the bible table and returns the texto column of each row, cleaned up, in
	 * an array of length tamanho. Every failure is swallowed, leaving null slots.
	 */
	public String[] queryVerseTexts(String query, Integer tamanho) {

		final String DB_TABLE = "bible";

		String verseColumn = "texto";

		// The caller sets the size. Fewer rows leave trailing nulls; more rows throw on index
		// tamanho inside the try, which stops filling.
		String[] verseTexts = new String[tamanho];

		// A new helper is made on every call. If ensureDatabase or openDatabase fails, the error
		// is ignored and the query below fails inside its own try.
		dbHelper = new KjvDatabaseHelper(getActivity());
		try {
			dbHelper.ensureDatabase();
		} catch (IOException e) {
		}
		try {
			dbHelper.openDatabase();
		} catch (SQLException sqle) {
		}
		// query verse text from db
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Log.v("Bookmark: ", query);
			// orderBy is null, so the ORDER BY clause rides inside the selection.
			// SQLiteDatabase.query puts the selection after WHERE, giving "... WHERE ( ... ) OR (
			// ... ) ORDER by livro,capitulo,versiculo".
			cursor = db.query(DB_TABLE, new String[] { verseColumn }, query
					+ " ORDER by livro,capitulo,versiculo", null, null, null,
					null);

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				verseTexts[i] = cursor.getString(0);
				verseTexts[i] = verseTexts[i].replace("" + (char) 65533,
						(char) 224 + "");
				// Removes every "{~}", then empties each <n>…</n> pair while keeping the tags. The
				// lazy match handles each pair separately: "a<n>1</n>b<n>2</n>" becomes
				// "a<n></n>b<n></n>". '.' does not cross line breaks.
				verseTexts[i] = verseTexts[i].replace("{~}", ""); // Retirando
																	// {~}

				verseTexts[i] = verseTexts[i].replaceAll(
						"(?<=<n>).*?(?=</n>)", ""); // Retirando os caracteres
													// entre <n> e < / n>
			}
			// Closed only on success; the helper is closed below in every case.
			cursor.close();

		} catch (Exception e) {

		}
		dbHelper.close();

		return verseTexts;
	}

	/**
	 * Builds the mode spinner. The position of each entry in listItems is the code loadSelection
	 * uses: 0 for bookmarks, 1–7 for the colors in the order yellow, red, green, blue, orange,
	 * pink, purple, and 8 for the label editor.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.menu = menu;
		// Skips building the menu when the fragment has no activity, because the spinner adapter
		// and strings need it.
		if (getActivity() != null) {
			// This drop down list only displays in this fragment.
			inflater.inflate(R.menu.menu_bookmark, menu);

			final ArrayList<LabeledNumber> listItems = new ArrayList<LabeledNumber>();
			listItems.add(new LabeledNumber(getString(R.string.bookmark),
					R.color.anotacoes_bible_offline_transparent));
			listItems.add(new LabeledNumber(markerYellow,
					R.drawable.anotacoes_bible_offline_amarelo));
			listItems.add(new LabeledNumber(markerRed,
					R.drawable.anotacoes_bible_offline_vermelho));
			listItems.add(new LabeledNumber(markerGreen,
					R.drawable.anotacoes_bible_offline_verde));
			listItems.add(new LabeledNumber(markerBlue,
					R.drawable.anotacoes_bible_offline_azul));
			listItems.add(new LabeledNumber(markerOrange,
					R.drawable.anotacoes_bible_offline_laranja));
			listItems.add(new LabeledNumber(markerPink,
					R.drawable.anotacoes_bible_offline_rosa));
			listItems.add(new LabeledNumber(markerPurple,
					R.drawable.anotacoes_bible_offline_roxo));
			listItems.add(new LabeledNumber(getString(R.string.editmarker),
					R.color.anotacoes_bible_offline_transparent));

			final MenuItem item = menu.findItem(R.id.select_bookmark);

			// The spinner is not a menu item itself; it is found inside the item's action view,
			// which the menu_bookmark layout supplies.
			modeSpinner = (Spinner) MenuItemCompat.getActionView(item).findViewById(
					R.id.bookmark_mode_spinner);

			SpinnerAdapter adapter = new ColorMarkerAdapter(getActivity(),
					R.layout.spinner_bookmark_layout, R.id.txt, listItems);
			modeSpinner.setAdapter(adapter);
			modeSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							Log.v("Bookmark", "cliquei: " + position);

							// Only user-driven selections act; the first callback after each
							// rebuild just clears the flag.
							if (!ignoreSelection) {

								// Each of positions 0–7 commits "posicao" before the transaction.
								// Detach followed by attach recreates the view, so onCreateView
								// runs again and loadSelection reads the new mode.
								if (position == 0) { // Bookmark
									selectedMode = 0;
									prefsEditor.putInt("posicao", position);
									prefsEditor.commit();
									getFragmentManager()
											.beginTransaction()
											.detach(BookmarkFragment2.this)
											.attach(BookmarkFragment2.this).commit();

								}
								if (position == 1) { // Amarelo
									selectedMode = 1;
									prefsEditor.putInt("posicao", position);
									prefsEditor.commit();
									getFragmentManager()
											.beginTransaction()
											.detach(BookmarkFragment2.this)
											.attach(BookmarkFragment2.this).commit();

								}
								if (position == 2) { // Vermelho
									selectedMode = 2;
									prefsEditor.putInt("posicao", position);
									prefsEditor.commit();
									getFragmentManager()
											.beginTransaction()
											.detach(BookmarkFragment2.this)
											.attach(BookmarkFragment2.this).commit();

								}
								if (position == 3) { // Verde
									selectedMode = 3;
									prefsEditor.putInt("posicao", position);
									prefsEditor.commit();
									getFragmentManager()
											.beginTransaction()
											.detach(BookmarkFragment2.this)
											.attach(BookmarkFragment2.this).commit();
								}
								if (position == 4) { // Azul
									selectedMode = 4;
									prefsEditor.putInt("posicao", position);
									prefsEditor.commit();
									getFragmentManager()
											.beginTransaction()
											.detach(BookmarkFragment2.this)
											.attach(BookmarkFragment2.this).commit();
								}
								if (position == 5) { // Laranja
									selectedMode = 5;
									prefsEditor.putInt("posicao", position);
									prefsEditor.commit();
									getFragmentManager()
											.beginTransaction()
											.detach(BookmarkFragment2.this)
											.attach(BookmarkFragment2.this).commit();
								}
								if (position == 6) { // Rosa
									selectedMode = 6;
									prefsEditor.putInt("posicao", position);
									prefsEditor.commit();
									getFragmentManager()
											.beginTransaction()
											.detach(BookmarkFragment2.this)
											.attach(BookmarkFragment2.this).commit();
								}
								if (position == 7) { // Roxo
									selectedMode = 7;
									prefsEditor.putInt("posicao", position);
									prefsEditor.commit();
									getFragmentManager()
											.beginTransaction()
											.detach(BookmarkFragment2.this)
											.attach(BookmarkFragment2.this).commit();
								}
								// Position 8 does not store "posicao". Both dialog buttons rebuild
								// the fragment, which sets the spinner back to the stored mode
								// instead of leaving it on the edit entry.
								if (position == 8) {

									// Display custom dialog editmarker

									// Custom Dialog starts here
									final LayoutInflater layoutInflater = (LayoutInflater) getActivity()
											.getSystemService(
													Context.LAYOUT_INFLATER_SERVICE);

									final View layout = layoutInflater
											.inflate(
													R.layout.editmarker_dialog,
													(ViewGroup) getActivity()
															.findViewById(
																	R.id.layout_root));

									final EditText editTextAmarelo = (EditText) layout
											.findViewById(R.id.editTextAmarelo);
									final EditText editTextVermelho = (EditText) layout
											.findViewById(R.id.editTextVermelho);
									final EditText editTextVerde = (EditText) layout
											.findViewById(R.id.editTextVerde);
									final EditText editTextAzul = (EditText) layout
											.findViewById(R.id.editTextAzul);
									final EditText editTextLaranja = (EditText) layout
											.findViewById(R.id.editTextLaranja);
									final EditText editTextRosa = (EditText) layout
											.findViewById(R.id.editTextRosa);
									final EditText editTextRoxo = (EditText) layout
											.findViewById(R.id.editTextRoxo);

									// The Done action makes the keyboard report IME_ACTION_DONE,
									// which editorActionListener checks for.
									editTextAmarelo
											.setImeOptions(EditorInfo.IME_ACTION_DONE);
									editTextVermelho
											.setImeOptions(EditorInfo.IME_ACTION_DONE);
									editTextVerde
											.setImeOptions(EditorInfo.IME_ACTION_DONE);
									editTextAzul
											.setImeOptions(EditorInfo.IME_ACTION_DONE);
									editTextLaranja
											.setImeOptions(EditorInfo.IME_ACTION_DONE);
									editTextRosa
											.setImeOptions(EditorInfo.IME_ACTION_DONE);
									editTextRoxo
											.setImeOptions(EditorInfo.IME_ACTION_DONE);

									// Pressing Done in any field saves that label at once through
									// the shared listener, without waiting for the Close button.
									editTextAmarelo
											.setOnEditorActionListener(editorActionListener);
									editTextVermelho
											.setOnEditorActionListener(editorActionListener);
									editTextVerde
											.setOnEditorActionListener(editorActionListener);
									editTextAzul
											.setOnEditorActionListener(editorActionListener);
									editTextLaranja
											.setOnEditorActionListener(editorActionListener);
									editTextRosa
											.setOnEditorActionListener(editorActionListener);
									editTextRoxo
											.setOnEditorActionListener(editorActionListener);

									Button buttonClose = (Button) layout
											.findViewById(R.id.buttonClose);
									Button buttonCancel = (Button) layout
											.findViewById(R.id.buttonCancel);
									TextInputLayout inputAmarelo = (TextInputLayout) layout
											.findViewById(R.id.TextInputAmarelo);
									TextInputLayout inputVermelho = (TextInputLayout) layout
											.findViewById(R.id.TextInputVermelho);
									TextInputLayout inputVerde = (TextInputLayout) layout
											.findViewById(R.id.TextInputVerde);
									TextInputLayout inputAzul = (TextInputLayout) layout
											.findViewById(R.id.TextInputAzul);
									TextInputLayout inputLaranja = (TextInputLayout) layout
											.findViewById(R.id.TextInputLaranja);
									TextInputLayout inputRosa = (TextInputLayout) layout
											.findViewById(R.id.TextInputRosa);
									TextInputLayout inputRoxo = (TextInputLayout) layout
											.findViewById(R.id.TextInputRoxo);

									// Each hint shows the current label, so an empty field visibly
									// keeps that label.
									inputAmarelo
											.setHint(getString(R.string.eanotacoes_editar)
													+ " " + markerYellow);
									inputVermelho
											.setHint(getString(R.string.eanotacoes_editar)
													+ " " + markerRed);
									inputVerde
											.setHint(getString(R.string.eanotacoes_editar)
													+ " " + markerGreen);
									inputAzul
											.setHint(getString(R.string.eanotacoes_editar)
													+ " " + markerBlue);
									inputLaranja
											.setHint(getString(R.string.eanotacoes_editar)
													+ " " + markerOrange);
									inputRosa
											.setHint(getString(R.string.eanotacoes_editar)
													+ " " + markerPink);
									inputRoxo
											.setHint(getString(R.string.eanotacoes_editar)
													+ " " + markerPurple);

									AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
											getActivity());

									dialogBuilder.setView(layout);

									final AlertDialog dlg = dialogBuilder
											.create();

									// Close first dismisses the dialog, then saves each field that
									// is not empty and rebuilds the fragment.
									buttonClose
											.setOnClickListener(new View.OnClickListener() {

												public void onClick(View v) {
													dlg.cancel();
													Log.v("MyActivity",
															" Editor: "
																	+ editTextAmarelo
																			.getText()
																			.length());
													// An empty field leaves its stored label unchanged,
													// because only fields with text are written.
													if ((editTextAmarelo
															.getText().length()) > 0) {
														prefsEditor
																.putString(
																		"MarkerAmarelo",
																		editTextAmarelo
																				.getText()
																				.toString());// Update
																								// Amarelo
																								// marker
																								// name
																								// if
																								// not
																								// empty
													}
													if ((editTextVermelho
															.getText().length()) > 0) {
														prefsEditor
																.putString(
																		"MarkerVermelho",
																		editTextVermelho
																				.getText()
																				.toString());// Update
																								// Vermelho
																								// marker
																								// name
																								// if
																								// not
																								// empty
													}
													if ((editTextVerde.getText()
															.length()) > 0) {
														prefsEditor.putString(
																"MarkerVerde",
																editTextVerde
																		.getText()
																		.toString());// Update
																						// Verde
																						// marker
																						// name
																						// if
																						// not
																						// empty
													}
													if ((editTextAzul.getText()
															.length()) > 0) {
														prefsEditor.putString(
																"MarkerAzul",
																editTextAzul
																		.getText()
																		.toString());// Update
																						// Azul
																						// marker
																						// name
																						// if
																						// not
																						// empty
													}
													if ((editTextLaranja
															.getText().length()) > 0) {
														prefsEditor
																.putString(
																		"MarkerLaranja",
																		editTextLaranja
																				.getText()
																				.toString());// Update
																								// Laranja
																								// marker
																								// name
																								// if
																								// not
																								// empty
													}
													if ((editTextRosa.getText()
															.length()) > 0) {
														prefsEditor.putString(
																"MarkerRosa",
																editTextRosa
																		.getText()
																		.toString());// Update
																						// Rosa
																						// marker
																						// name
																						// if
																						// not
																						// empty
													}
													if ((editTextRoxo.getText()
															.length()) > 0) {
														prefsEditor.putString(
																"MarkerRoxo",
																editTextRoxo
																		.getText()
																		.toString());// Update
																						// Roxo
																						// marker
																						// name
																						// if
																						// not
																						// empty
													}
													// One commit covers every label written above. The
													// rebuild then reloads the marker fields, so the
													// spinner and card labels show the new names.
													prefsEditor.commit();

													// refresh current view

													getFragmentManager()
															.beginTransaction()
															.detach(
																	BookmarkFragment2.this)
															.attach(
																	BookmarkFragment2.this)
															.commit();

												}
											});

									// Cancel writes nothing from the fields. Labels already saved
									// with the Done key stay committed, and the rebuild shows
									// them.
									buttonCancel
											.setOnClickListener(new View.OnClickListener() {
												public void onClick(View v) {
													dlg.cancel();// close dialog

													// refresh current view
													getFragmentManager()
															.beginTransaction()
															.detach(
																	BookmarkFragment2.this)
															.attach(
																	BookmarkFragment2.this)
															.commit();

												}
											});

									dlg.show();

								}

							} else {
								ignoreSelection = false;
							}
						}

						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			// 0 = bookmarks, 1 = amarelo, 2 = vermelho, 3 = verde, 4 = azul,
			// 5 = laranja, 6 = rosa, 7 = roxo, 8 = editar marcadores
			Integer selecionado = prefs.getInt("posicao", 0);
			// Restores the stored mode on the new spinner; the selection callback this causes is
			// the one ignoreSelection absorbs.
			modeSpinner.setSelection(selecionado);

		}
	}

	/**
	 * Saves a single marker label when its field reports Done or a key event, hides the keyboard,
	 * and returns true to consume the action.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Boolean retorno;

			// A non-null event covers a hardware Enter key, which arrives without IME_ACTION_DONE.
			if (event != null || actionId == EditorInfo.IME_ACTION_DONE) {
				Log.v("MyActivity", " Editor: " + v.getText() + " ID: "
						+ v.getId() + " Amarelo: " + R.id.editTextAmarelo);

				InputMethodManager inputManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// Starts as the yellow key, so a view whose id matches none of the seven fields
				// writes to MarkerAmarelo.
				String nome = "MarkerAmarelo";
				if ((v.getId()) == R.id.editTextAmarelo) {
					nome = "MarkerAmarelo";
				}
				if ((v.getId()) == R.id.editTextVermelho) {
					nome = "MarkerVermelho";
				}
				if ((v.getId()) == R.id.editTextVerde) {
					nome = "MarkerVerde";
				}
				if ((v.getId()) == R.id.editTextAzul) {
					nome = "MarkerAzul";
				}
				if ((v.getId()) == R.id.editTextLaranja) {
					nome = "MarkerLaranja";
				}
				if ((v.getId()) == R.id.editTextRosa) {
					nome = "MarkerRosa";
				}
				if ((v.getId()) == R.id.editTextRoxo) {
					nome = "MarkerRoxo";
				}

				// Empty text is not saved, which matches the rule used by the dialog's Close
				// button.
				if ((v.getText().length()) > 0) {
					prefsEditor.putString(nome, v.getText().toString());
					prefsEditor.commit();
				}

				retorno = true;

			} else {
				retorno = false;
			}
			return retorno;
		}

	};

	/**
	 * Only the erase action is handled here; every other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.erasebookmark:
			confirmDeleteAll();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Asks for confirmation. On yes, it deletes every saved bookmark and marker, tells the backup
	 * service, and rebuilds the list, which then shows the hint card.
	 */
	private void confirmDeleteAll() {
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.deleteall))
				.setMessage(getString(R.string.deletebook))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// remove bookmarks and markers
								Map<String, ?> prefsMap = prefs.getAll();
								// Deletes keys containing "bookmark_" or "cores_". The Marker*
								// labels, "posicao", the reading position and the tfragment_
								// entries contain neither substring, so they survive.
								for (String key : prefsMap.keySet()) {
									if (key.contains("bookmark_")
											|| key.contains("cores_")) {
										prefsEditor.remove(key);
									}
								}
								prefsEditor.commit();
								// Tells the backup service the preferences changed, so the
								// deletion is included in the next backup pass.
								backupManager.dataChanged();

								// Rebuilds through the same detach/attach path as a mode change,
								// so the loaders find no keys.
								getFragmentManager().beginTransaction().detach(BookmarkFragment2.this).attach(
										BookmarkFragment2.this).commit();

							}
						}).setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							// No is a no-op; the builder's default handling closes the dialog.
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
