/*
 * Shows a list of job offers for one Spanish province, fetched as an XML feed and chosen through a
 * spinner or the action bar's navigation list. onCreate starts GetXMLTask with the static URL. Its
 * doInBackground downloads the text over HTTP GET, onPostExecute pulls titles, summaries, links
 * and dates into lists, and funciones() turns them into Titular rows for AdaptadorTitulares.
 * Choosing a province rewrites the static URL; once the setup callbacks have been counted off in
 * intentos_necesarios, the choice finishes this activity and starts a new instance, which fetches
 * the new feed. Static fields (URL, posición_guardada and the first-run flags) carry state from
 * one instance to the next. Tapping a row opens OfertaActivity with that offer's fields as extras.
 */
package com.torririx.empleocero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpGetServletActivity3 extends SherlockActivity {

	/**
	 * The list that shows the offer rows; funciones() sets its adapter and onPostExecute sets its
	 * click listener.
	 */
	ListView lstOpciones = null;
	String text1;
	String text2;
	String text3;
	String text4;
	String text5;
	String text6;

	TextView outputText;
	/**
	 * Every title text in feed order, filled by onPostExecute into at most 1000 slots; row i shows
	 * slot i+1, so the first title found never becomes a row.
	 */
	String[] text;
	String[] text_sincortar;
	/**
	 * One Titular per row, sized titulos.size() minus one and shared with AdaptadorTitulares,
	 * which reads it by position.
	 */
	Titular datos[];

	/**
	 * Titles, summaries cut to 45 characters, alternate links and dates from the last parse; each
	 * list grows only by the tags found, so their lengths can differ.
	 */
	private ArrayList<String> titulos;
	private ArrayList<String> descripciones;
	private ArrayList<String> urls;
	private ArrayList<String> horas;

	/**
	 * Full summaries, passed to OfertaActivity when a row is tapped, while descripciones holds the
	 * shortened form for the list.
	 */
	private ArrayList<String> descripciones_sincortar;

	int condicion;

	/**
	 * The same arrow image is set into every Titular by funciones().
	 */
	Bitmap loadedImage_bitmap;

	Button button;

	public Menu menuMain;

	/**
	 * Item ids for the store entry and the about entry, matched in onMenuItemSelected.
	 */
	private final static int GO_ITEM_ID = 1;
	private final static int ABOUT_ITEM_ID = 2;
	private MenuItem mGoItem;
	private MenuItem mAboutItem;

	Spinner my_spin;
	/**
	 * Static, so the chosen position survives finish() and is read by the next instance's onCreate
	 * and onCreateOptionsMenu.
	 */
	private static int posición_guardada;

	// *********** Código referente a la actionBar ****************

	ActionBar actionBar;
	private static final String ns = null;
	/**
	 * Static and rewritten by both selection handlers; each new instance's onCreate fetches
	 * whatever value the last handler left here.
	 */
	static String URL = "http://jobfeed.example/ofertas/feed.php?p=barcelona";
	/**
	 * Shown by the spinner only on the first onCreate in this process; its positions still go
	 * through the same province mapping in OnItemSelected as items2.
	 */
	private static final String[] items = { "Selecciona ciudad",
			"Barcelona11", "Barcelona", "Barcelona3", "Barcelona4",
			"Barcelona5", "Barcelona6", "Barcelona7", "Barcelona8",
			"Barcelona9" };


	/**
	 * The 52 provinces in the order that OnItemSelected maps positions 0 to 51 to feed URLs.
	 */
	private static final String[] items2 = { "\tAlava\t", "\tAlbacete\t",
		"\tAlicante\t", "\tAlmeria\t", "\tAsturias\t", "\tAvila\t",
		"\tBadajoz\t", "\tBaleares\t", "\tBarcelona\t", "\tBurgos\t",
		"\tCaceres\t", "\tCadiz \t", "\tCordoba\t", "\tCantabria\t",
		"\tCastellon\t", "\tCeuta\t", "\tCiudad Real\t", "\tCoru\u00f1a\t",
		"\tCuenca\t", "\tGirona\t", "\tGranada\t", "\tGuadalajara\t",
		"\tGuipuzcoa\t", "\tHuelva\t", "\tHuesca\t", "\tJaen\t", "\tLeon\t",
		"\tLleida\t", "\tLugo\t", "\tMalaga\t", "\tMadrid\t", "\tMelilla\t",
		"\tMurcia\t", "\tNavarra\t", "\tOurense\t", "\tPalencia\t",
		"\tPalmas\t", "\tPontevedra\t", "\tRioja\t", "\tSalamanca\t",
		"\tSegovia\t", "\tSevilla\t", "\tSoria\t", "\tTarragona\t",
		"\tTenerife\t", "\tTeruel \t", "\tToledo\t", "\tValencia\t",
		"\tValladolid\t", "\tVizcaya \t", "\tZamora\t", "\tZaragoza\t" };

	/**
	 * Static, so it is true only until the first onCreate of the process; later instances start
	 * with the 52-entry adapter.
	 */
	private static boolean inicio = true;
	/**
	 * Static flag shared by onCreate and funciones(); it is false only between the first onCreate
	 * of the process and the first funciones() call after it.
	 */
	private static boolean inicio_verificador = true;
	/**
	 * Static marker of whether onCreate has already restored the saved spinner position once in
	 * this process.
	 */
	private static int posición_inicial = 0;
	ArrayAdapter<CharSequence> aa2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		lstOpciones = (ListView) findViewById(R.id.lstData);

		GetXMLTask task = new GetXMLTask();
		// The fetch starts before the spinner and action bar are set up; its result arrives later
		// in onPostExecute on the UI thread, which needs lstOpciones already found above.
		task.execute(new String[] { URL });

		actionBar = getSupportActionBar();
		// Only the mode is set here; the navigation list and its callback are attached in
		// onCreateOptionsMenu.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		my_spin = (Spinner) findViewById(R.id.spinner1);
		
		ArrayAdapter<CharSequence> aa = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, items);
		
		// Kept in a field because the touch listener swaps it in later.
		aa2 = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, items2);

		// Comprobar si es la primera vez que accedemos, si es la primera
		// usamos el adaptador con menos ciudades, si no es la primera, entonces
		// el otro adaptador con 52 ciudades.
		if (inicio) {
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			my_spin.setAdapter(aa);
			inicio = false;
			inicio_verificador = false;
		} else {
			my_spin.setAdapter(aa2);
			aa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

		condicion = 0;
		// Both branches restore the same saved position; posición_inicial only records that the
		// first pass happened.
		if (posición_inicial == 0) {
			my_spin.setSelection(posición_guardada);
			posición_inicial = 1;
		} else {
			my_spin.setSelection(posición_guardada);
		}

		// Counts selection callbacks for this instance; the touch listener, the action-bar
		// listener and OnItemSelected all read it, and a restart happens only once it has reached
		// 2.
		intentos_necesarios = 0;
		View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are always consumed, so the spinner never opens by itself. Once at least
				// one selection callback has run, a finger lift swaps in the 52-province adapter,
				// restores the saved position and opens the dropdown by hand. The swap makes the
				// spinner call onItemSelected once more; the counter goes back to 1 so that this
				// callback does not restart, and only the user's pick does.
				if (intentos_necesarios >= 1) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						intentos_necesarios = 1;
						my_spin.setAdapter(aa2);
						aa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						my_spin.setSelection(posición_guardada);
						my_spin.performClick();
					}
				}
				return true;
			}
		};
		my_spin.setOnTouchListener(Spinner_OnTouch);
		my_spin.setOnItemSelectedListener(new OnItemSelected());
	}

	/**
	 * Returns true when mobile or Wi-Fi is connected or connecting, and false otherwise. For
	 * example, mobile DISCONNECTED with Wi-Fi CONNECTED returns true through the first test. The
	 * second branch sets the value the variable already had, so any other state ends as false.
	 */
	public final boolean isInternetOn() {

		boolean connected = false;

		ConnectivityManager connec = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);

		if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.getState() == NetworkInfo.State.CONNECTING
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.getState() == NetworkInfo.State.CONNECTING
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.getState() == NetworkInfo.State.CONNECTED) {
			connected = true;

		} else if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
				.getState() == NetworkInfo.State.DISCONNECTED
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.getState() == NetworkInfo.State.DISCONNECTED) {

			connected = false;
		}

		return connected;
	}

	/**
	 * Builds the row array from the lists that onPostExecute just filled and binds it to the list;
	 * it reads text, titulos, descripciones and horas, so it must run after the parse.
	 */
	void funciones() {

		loadedImage_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flecha2);

		// Walks text from slot 2 in steps of 9 until an empty slot, counting the slots passed; the
		// count is only printed. Example: slots 2, 11 and 20 filled and 29 empty give 3.
		int contador_items = 0;
		int contador_indicador = 2;
		while (text[contador_indicador] != null) {
			contador_indicador = contador_indicador + 9;
			contador_items++;
		}

		System.out.println("-------Contador items--------->" + contador_items);

		// With one title or none there are no rows and the list is left as it was.
		if ((titulos.size() > 1)) {

			// Creamos el array de Titulares.
			datos = new Titular[titulos.size() - 1];

			int contador_for2 = 5;
		
			Log.d("feed", "xml: ----" + " text.length:" + text.length);
			// titulos_size is the row count, one less than the titles found, and is compared with
			// the full sizes of the summary and date lists. A list shorter than the row count is
			// dropped for every row, not just the missing ones. Example: 11 titles, 10 summaries
			// and 9 dates give 10 rows with summaries and a blank date.
			int titulos_size = titulos.size() - 1;
			int descripciones_size = descripciones.size();
			int fechas_size = horas.size();

			for (int i = 0; i < titulos.size() - 1; i++) {

				// Comprobar si todos los strings tienen mismo valor que mayor
				// array.
				if ((titulos_size > descripciones_size)
						&& (titulos_size <= fechas_size)) {
					// Titles are read one slot ahead (text[i + 1]), while summaries and dates are
					// read at i.
					datos[i] = new Titular(text[i + 1], " ", loadedImage_bitmap,
							horas.get(i));
				} else if ((titulos_size > fechas_size)
						&& (titulos_size <= descripciones_size)) {
					datos[i] = new Titular(text[i + 1], descripciones.get(i),
							loadedImage_bitmap, " ");
				} else if ((titulos_size <= fechas_size)
						&& (titulos_size <= descripciones_size)) {
					datos[i] = new Titular(text[i + 1], descripciones.get(i),
							loadedImage_bitmap, horas.get(i));
				} else if ((titulos_size > fechas_size)
						&& (titulos_size > descripciones_size)) {
					datos[i] = new Titular(text[i + 1], " ", loadedImage_bitmap,
							" ");
				}

			}

			// The adapter built next takes datos as its backing array, so every row must be filled
			// before it.
			System.out.println("-------contador_for2--------->" + contador_for2);

			// Bind al adaptador personalizado
			AdaptadorTitulares adaptador = new AdaptadorTitulares(this);


			// La primera carga no asigna el adaptador, solo activa el indicador.
			if (inicio_verificador) {
			lstOpciones.setAdapter(adaptador);
			}else {
				inicio_verificador = true;
			}

		}

	}

	// ************** Bloque referente al menú de opciones ******************

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds an overflow submenu with a store-page item and an about item, then attaches the
		// action-bar navigation list. The selection made at the end of this method fires the
		// navigation callback, which counts toward intentos_necesarios.
		menuMain = menu;

		// The submenu has an empty title and shows only the overflow icon, always in the action
		// bar.
		SubMenu subMenu1 = menu.addSubMenu(0, 0, 0, "");
		subMenu1.add(0, GO_ITEM_ID, 0, getString(R.string.menu_settings));
		subMenu1.add(0, ABOUT_ITEM_ID, 0, "Acerca de");

		MenuItem subMenu1Item = subMenu1.getItem();
		subMenu1Item
				.setIcon(com.actionbarsherlock.R.drawable.abs__ic_menu_moreoverflow_holo_light);
		subMenu1Item
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// *************** Bloque referente a la Action Bar ************

		SpinnerAdapter mSpinnerAdapter;
		// On API 10 and below the rows use a checked-list layout, otherwise the dropdown layout;
		// both read their entries from the nav_list array resource.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mSpinnerAdapter = ArrayAdapter.createFromResource(this,
					R.array.nav_list,
					android.R.layout.simple_list_item_checked);
		} else {
			mSpinnerAdapter = ArrayAdapter.createFromResource(this,
					R.array.nav_list,
					android.R.layout.simple_spinner_dropdown_item);
		}

		// Positions here are one ahead of the spinner's: Alava is 1 here and 0 in OnItemSelected,
		// 53 repeats Barcelona, and position 0 keeps the current URL.
		ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
			public boolean onNavigationItemSelected(int position, long itemId) {
				if (position == 1) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=alava\t";
				}
				if (position == 2) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=albacete\t";
				}
				if (position == 3) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=alicante\t";
				}
				if (position == 4) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=almeria\t";
				}
				if (position == 5) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=asturias\t";
				}
				if (position == 6) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=avila\t";
				}
				if (position == 7) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=badajoz\t";
				}
				if (position == 8) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=baleares\t";
				}
				if (position == 9) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=barcelona\t";
				}
				if (position == 10) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=burgos\t";
				}
				if (position == 11) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=caceres\t";
				}
				if (position == 12) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=cadiz\t";
				}
				if (position == 13) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=cordoba\t";
				}
				if (position == 14) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=cantabria\t";
				}
				if (position == 15) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=castellon\t";
				}
				if (position == 16) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=ceuta\t";
				}
				if (position == 17) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=ciudad%20real\t";
				}
				if (position == 18) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=coruna\t";
				}
				if (position == 19) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=cuenca\t";
				}
				if (position == 20) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=girona\t";
				}
				if (position == 21) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=granada\t";
				}
				if (position == 22) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=guadalajara\t";
				}
				if (position == 23) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=guipuzcoa\t";
				}
				if (position == 24) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=huelva\t";
				}
				if (position == 25) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=huesca\t";
				}
				if (position == 26) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=jaen\t";
				}
				if (position == 27) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=leon\t";
				}
				if (position == 28) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=lleida\t";
				}
				if (position == 29) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=lugo\t";
				}
				if (position == 30) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=malaga\t";
				}
				if (position == 31) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=madrid\t";
				}
				if (position == 32) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=melilla\t";
				}
				if (position == 33) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=murcia\t";
				}
				if (position == 34) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=navarra\t";
				}
				if (position == 35) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=ourense\t";
				}
				if (position == 36) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=palencia\t";
				}
				if (position == 37) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=palmas\t";
				}
				if (position == 38) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=pontevedra\t";
				}
				if (position == 39) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=rioja\t";
				}
				if (position == 40) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=salamanca\t";
				}
				if (position == 41) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=segovia\t";
				}
				if (position == 42) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=sevilla\t";
				}
				if (position == 43) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=soria\t";
				}
				if (position == 44) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=tarragona\t";
				}
				if (position == 45) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=tenerife\t";
				}
				if (position == 46) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=teruel\t";
				}
				if (position == 47) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=toledo\t";
				}
				if (position == 48) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=valencia\t";
				}
				if (position == 49) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=valladolid\t";
				}
				if (position == 50) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=vizcaya\t";
				}
				if (position == 51) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=zamora\t";
				}
				if (position == 52) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=zaragoza\t";
				}
				if (position == 53) {
					URL = "\thttp://jobfeed.example/ofertas/feed.php?p=barcelona\t";
				}
				// Setup makes two callbacks, the spinner's and this one, in either order; they only
				// increment the counter. Later ones restart the activity so onCreate fetches the new URL.
				if (intentos_necesarios >= 2) {

					// finish() followed by startActivity replaces this instance with a fresh one
					// whose onCreate fetches the new URL; the position goes into the static field
					// so that instance can restore it.
					finish();
					Intent myIntent = new Intent(HttpGetServletActivity3.this,
							HttpGetServletActivity3.class);
					startActivity(myIntent);
					posición_guardada = position;
				}
				intentos_necesarios++;
				switch (position) {

				}

				return true;
			}
		};
		actionBar.setListNavigationCallbacks(mSpinnerAdapter,
				mOnNavigationListener);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// Reselects the saved position, which either selection handler may have written.
		actionBar.setSelectedNavigationItem(posición_guardada);
		if (posición_guardada == 0) {
			actionBar.setSelectedNavigationItem(0);
		}

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Always returns true, so every item counts as handled, including ones that match neither
		// case.
		switch (item.getItemId()) {
		case GO_ITEM_ID:
			final Uri uri = Uri.parse("market://details?id=" + getPackageName());
			final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// Tries the store app's market: URI first and falls back to the store's web page when
			// no activity handles it.
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getPackageName())));
			}
			break;

		case ABOUT_ITEM_ID:

			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Acerca de");
			alertDialog.setMessage("Ofertas de empleo incluye m\u2021s de 400.000 enlaces directos a ofertas de empleo clasificadas por provincia. Todas las ofertas de empleo han sido publicadas en Bolsalaboral, nuestro weblog de ofertas de empleo y formaci\u2014n.");

			// The OK handler is empty; clicking the button only closes the dialog.
			alertDialog.setButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			// Showing Alert Message
			alertDialog.show();
			break;
		}

		return true;
	}

	/**
	 * Array adapter over the datos field; getView fills a listviewmas row from the Titular at the
	 * same position.
	 */
	class AdaptadorTitulares extends ArrayAdapter {

		Activity context;

		AdaptadorTitulares(Activity context) {
			super(context, R.layout.listviewmas, datos);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View item = convertView;

			LayoutInflater inflater = context.getLayoutInflater();
			// A new row is inflated on every call, so convertView is never reused; datos must hold
			// as many entries as the list shows.
			item = inflater.inflate(R.layout.listviewmas, null);

			TextView lblTitulo = (TextView) item.findViewById(R.id.titulo);
			lblTitulo.setText(datos[position].getTitulo());

			TextView lblSubtitulo = (TextView) item
					.findViewById(R.id.informacion);
			lblSubtitulo.setText(datos[position].getSubtitulo());

			TextView lblfecha = (TextView) item.findViewById(R.id.fecha);
			lblfecha.setText(datos[position].getFecha());

			ImageView lblImagen = (ImageView) item.findViewById(R.id.imageView1);
			lblImagen.setImageBitmap(datos[position].getImagen());

			return (item);
		}

	}

	/**
	 * Downloads on a background thread and parses in onPostExecute on the UI thread, so the parsed
	 * lists and the list view are touched only from the UI thread.
	 */
	private class GetXMLTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String output = null;
			// With several URLs only the last one's text is returned; onCreate passes one.
			for (String url : urls) {
				output = getOutputFromUrl(url);
				// After this no ampersand reaches the pull parser, so it never meets an entity
				// reference or a bare '&' in the feed text.
				output = output.replace('&', ' ');
				System.out.println(output);
			}
			return output;
		}

		private String getOutputFromUrl(String url) {

			// Lines are appended without separators, so line breaks in the feed disappear; after
			// an IOException the text read so far is returned.
			StringBuffer output = new StringBuffer("");
			try {

				InputStream stream = getHttpConnection(url);
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(stream));
				String s = "";
				while ((s = buffer.readLine()) != null) {
					output.append(s);
				}
				buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return output.toString();
		}

		// Makes HttpURLConnection and returns InputStream
		private InputStream getHttpConnection(String urlString)
				throws IOException {
			InputStream stream = null;
			URL url = new URL(urlString);
			URLConnection connection = url.openConnection();

			try {
				// A non-HTTP connection makes this cast throw, and the catch below then leads to
				// the placeholder stream.
				HttpURLConnection httpConnection = (HttpURLConnection) connection;
				httpConnection.setRequestMethod("GET");
				httpConnection.connect();

				// Only a 200 response is read. Any other answer leaves stream null, as an exception
				// while connecting does, and leads to the placeholder below.
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					stream = httpConnection.getInputStream();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// When the connection threw or the answer was not 200, a fixed plain-text string is
			// read instead. Parsing it yields no title, so titulos stays empty and funciones()
			// builds no rows; the list view, looked up in onCreate, stays without an adapter.
			if (stream == null) {
				try {
					stream = new ByteArrayInputStream(
							"Ejemplo para convertir un String a InputStream".getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			return stream;
		}

		protected void onPostExecute(String output) {

			int contador = 0;

			// Here we are using a pull parser to extract the RSS titles
			try {

				int contador_descripciones = 0;
				int contador_urls = 0;
				int contador_horas = 0;

				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(new StringReader(output));
				int eventType = xpp.getEventType();
				// All arrays and lists are recreated on each parse, so rows from an earlier feed
				// never mix in; text has 1000 slots, which the counter check below guards.
				text = new String[1000];
				text_sincortar = new String[1000];
				titulos = new ArrayList<String>();
				descripciones = new ArrayList<String>();
				horas = new ArrayList<String>();

				descripciones_sincortar = new ArrayList<String>();
				urls = new ArrayList<String>();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {

						if (xpp.getName().equals("title")) {

							// next() moves onto the tag's content; only a text event right after
							// the start tag is taken, so an empty title element takes no slot.
							if (xpp.next() == XmlPullParser.TEXT) {

								text[contador] = xpp.getText();

								titulos.add(xpp.getText());

								Log.d("feed", "xml: ----" + " CONT:" + contador
										+ ", TEXT: " + xpp.getText());
								contador++;
							}

						} else if (xpp.getName().equals("sumary")) {

							if (xpp.next() == XmlPullParser.TEXT) {

								descripciones_sincortar.add(xpp.getText());

								// Summaries of 45 characters or more are cut. A 60-character text
								// becomes its first 45 characters plus "...", 48 in all, and a
								// text of exactly 45 also gets "...".
								if (xpp.getText().length() >= 45) {
									descripciones.add(xpp.getText().substring(0,
											45) + "...");
								} else {
									descripciones.add(xpp.getText());
								}

								Log.d("feed", "xml: ----" + " CONT:" + contador
										+ ", TEXT: " + xpp.getText());

								Log.d("feed", "  summary: ");
							}

							contador_descripciones++;

						} else if (xpp.getName().equals("link")) {
							String tag = xpp.getName();
							String relType = xpp.getAttributeValue(null, "rel");

							// Only links with rel="alternate" are kept; their href goes into urls
							// in document order.
							if (tag.equals("link")
									&& "alternate".equals(relType)) {
								urls.add(xpp.getAttributeValue(null, "href"));
								contador_urls++;
							}

						} else if (xpp.getName().equals("dat")) {

							// Only a text event right after the dat start tag is stored in horas,
							// in document order.
							if (xpp.next() == XmlPullParser.TEXT) {

								horas.add(xpp.getText());

								Log.d("feed", "xml: ----" + " CONT:" + contador
										+ ", TEXT: " + xpp.getText());
								contador_horas++;
							}
						}
					}
					// Stops once 1000 titles are stored, since text has exactly that many slots.
					if (contador == 1000) {
						break;
					}
					eventType = xpp.next();

				}
				System.out.println("End document");
			} catch (IOException e) {
				// A parse error stops the loop but keeps what was collected; funciones() still
				// runs on those partial lists.
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			funciones();
			
			// ** ************************************************************
			// text1 = titular
			// text2 = descripcion, text3 = link, fecha = fecha
			// ****************************************************************
			
			lstOpciones.setClickable(true);
			lstOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int position,
						long id) {
					Intent localIntent = new Intent(getBaseContext(),
							OfertaActivity.class);

					// Titular
					if (text[position] != null) {
						// The title is read one slot ahead, matching the row offset used in
						// funciones().
						localIntent.putExtra("text1", text[position + 1]);

					} else {
						localIntent.putExtra("text1", "");
					}

					System.out.println(" titulo" + text[position + 1]);

					// descripcion
					if (position < descripciones_sincortar.size()) {
						localIntent.putExtra("text2",
								descripciones_sincortar.get(position));

					} else {
						localIntent.putExtra("text2", "");
					}

					// URL link
					if (position < urls.size()) {
						localIntent.putExtra("text3", urls.get(position));
					}

					// Fecha link
					if (position < horas.size()) {
						localIntent.putExtra("fecha", horas.get(position));
					}
					// OfertaActivity receives the extras text1 (title), text2 (full summary),
					// text3 (link) and fecha (date).
					startActivity(localIntent);
				}
			});

		}
	}

	// Cambia la URL del feed según la provincia elegida y reinicia la actividad.
	public class OnItemSelected implements AdapterView.OnItemSelectedListener {

		/**
		 * Maps pos 0 to 51 to the 52 feed URLs in items2 order and rewrites URL on every call,
		 * including the setup calls that do not restart; a restart then fetches whatever the last
		 * call left.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			if (pos == 0) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=alava\t";
			}
			if (pos == 1) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=albacete\t";
			}
			if (pos == 2) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=alicante\t";
			}
			if (pos == 3) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=almeria\t";
			}
			if (pos == 4) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=asturias\t";
			}
			if (pos == 5) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=avila\t";
			}
			if (pos == 6) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=badajoz\t";
			}
			if (pos == 7) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=baleares\t";
			}
			if (pos == 8) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=barcelona\t";
			}
			if (pos == 9) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=burgos\t";
			}
			if (pos == 10) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=caceres\t";
			}
			if (pos == 11) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=cadiz\t";
			}
			if (pos == 12) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=cordoba\t";
			}
			if (pos == 13) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=cantabria\t";
			}
			if (pos == 14) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=castellon\t";
			}
			if (pos == 15) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=ceuta\t";
			}
			if (pos == 16) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=ciudad%20real\t";
			}
			if (pos == 17) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=coruna\t";
			}
			if (pos == 18) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=cuenca\t";
			}
			if (pos == 19) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=girona\t";
			}
			if (pos == 20) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=granada\t";
			}
			if (pos == 21) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=guadalajara\t";
			}
			if (pos == 22) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=guipuzcoa\t";
			}
			if (pos == 23) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=huelva\t";
			}
			if (pos == 24) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=huesca\t";
			}
			if (pos == 25) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=jaen\t";
			}
			if (pos == 26) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=leon\t";
			}
			if (pos == 27) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=lleida\t";
			}
			if (pos == 28) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=lugo\t";
			}
			if (pos == 29) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=malaga\t";
			}
			if (pos == 30) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=madrid\t";
			}
			if (pos == 31) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=melilla\t";
			}
			if (pos == 32) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=murcia\t";
			}
			if (pos == 33) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=navarra\t";
			}
			if (pos == 34) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=ourense\t";
			}
			if (pos == 35) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=palencia\t";
			}
			if (pos == 36) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=palmas\t";
			}
			if (pos == 37) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=pontevedra\t";
			}
			if (pos == 38) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=rioja\t";
			}
			if (pos == 39) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=salamanca\t";
			}
			if (pos == 40) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=segovia\t";
			}
			if (pos == 41) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=sevilla\t";
			}
			if (pos == 42) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=soria\t";
			}
			if (pos == 43) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=tarragona\t";
			}
			if (pos == 44) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=tenerife\t";
			}
			if (pos == 45) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=teruel\t";
			}
			if (pos == 46) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=toledo\t";
			}
			if (pos == 47) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=valencia\t";
			}
			if (pos == 48) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=valladolid\t";
			}
			if (pos == 49) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=vizcaya\t";
			}
			if (pos == 50) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=zamora\t";
			}
			if (pos == 51) {
				URL = "\thttp://jobfeed.example/ofertas/feed.php?p=zaragoza\t";
			}
			
			// Counted together with the action-bar callbacks; from the third callback on, each one
			// replaces the activity.
			if (intentos_necesarios >= 2) {

				finish();
				Intent myIntent = new Intent(HttpGetServletActivity3.this,
						HttpGetServletActivity3.class);
				startActivity(myIntent);
				// Stores the spinner's last visible position rather than pos, after startActivity
				// has already been called.
				posición_guardada = my_spin.getLastVisiblePosition();
			}
			intentos_necesarios++;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Declared last but an ordinary instance field, so it starts at 0 in each new instance;
	 * onCreate also sets it to 0.
	 */
	int intentos_necesarios;
}
