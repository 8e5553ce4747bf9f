/*
 * Robolectric tests of the offers list activity against the local feed server. Each test starts
 * from the static state of a new process, builds the activity and idles the main looper so the
 * inline download can deliver its result. It then checks the title, navigation controls, list
 * rows, detail screen, menu and connectivity check. The first instance of a process asks for
 * barcelona and leaves the list without an adapter; the tests see rows in a later instance or
 * after a province pick restarts the activity. Some tests change HttpGetServletActivity3.URL, the
 * proxy port or the custom feed body between two abrir() calls.
 */
package com.torririx.empleocero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HttpGetServletActivity3Test {

	/**
	 * Runs before every test. The server call comes first so the proxy points at the running
	 * server again, even after a test moved it to a closed port; then the statics are reset and
	 * AsyncTask runs inline.
	 */
	@Before
	public void nuevoProceso() throws Exception {
		Entorno.servidorEnMarcha();
		Entorno.nuevoProceso();
	}

	/**
	 * setup() takes the activity through create, start and resume. Idling afterwards runs the
	 * posted onPostExecute, so the download's result is on screen before any assertion.
	 */
	private static HttpGetServletActivity3 abrir() {
		HttpGetServletActivity3 actividad = Robolectric.buildActivity(HttpGetServletActivity3.class)
				.setup().get();
		Entorno.esperar();
		return actividad;
	}

	private static ListView lista(HttpGetServletActivity3 actividad) {
		return (ListView) actividad.findViewById(R.id.lstData);
	}

	@Test
	public void primerInicioPideBarcelonaYNoMuestraFilas() {
		HttpGetServletActivity3 actividad = abrir();

		assertEquals("Ofertas de empleo en barcelona", actividad.text[0]);
		assertEquals("Selecciona ciudad",
				((Spinner) actividad.findViewById(R.id.spinner1)).getSelectedItem());
		assertEquals(54, actividad.getSupportActionBar().getNavigationItemCount());
		// No adapter at all, not an empty one: the first instance of the process fills nothing.
		assertNull(lista(actividad).getAdapter());
		assertNull(shadowOf(actividad).getNextStartedActivity());
		assertFalse(actividad.isFinishing());
	}

	/** The restart a pick makes: exactly one, and the new instance's offers. */
	private static HttpGetServletActivity3 reinicio(HttpGetServletActivity3 actividad, String provincia) {
		// Idles first so the restart caused by the pick gets posted. The second
		// getNextStartedActivity must return null, which proves there was exactly one restart.
		Entorno.esperar();
		assertTrue(actividad.isFinishing());
		Intent otra = shadowOf(actividad).getNextStartedActivity();
		assertNull(shadowOf(actividad).getNextStartedActivity());
		HttpGetServletActivity3 nueva = Robolectric.buildActivity(HttpGetServletActivity3.class, otra)
				.setup().get();
		Entorno.esperar();
		assertEquals("Ofertas de empleo en " + provincia, nueva.text[0]);
		return nueva;
	}

	@Test
	public void provinciaDeLaActionBarReiniciaUnaVez() {
		HttpGetServletActivity3 actividad = abrir();
		// Index 31 leads to madrid, as the restarted title shows, and madrid's feed has two
		// entries.
		actividad.getSupportActionBar().setSelectedNavigationItem(31);

		HttpGetServletActivity3 nueva = reinicio(actividad, "madrid");
		ListView lista = lista(nueva);
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("Dependienta de tienda",
				Entorno.texto(lista.getAdapter().getView(0, null, lista), R.id.titulo));
	}

	@Test
	public void elSpinnerAbreLas52YReiniciaSoloAlElegir() {
		HttpGetServletActivity3 actividad = abrir();
		Spinner ciudad = (Spinner) actividad.findViewById(R.id.spinner1);
		// A touch down and up opens the spinner's list; opening alone must neither start an
		// activity nor finish this one. Only the real pick below, index 41, restarts it with
		// sevilla.
		ciudad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ciudad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		Entorno.esperar();
		assertEquals(52, ciudad.getAdapter().getCount());
		assertNull(shadowOf(actividad).getNextStartedActivity());
		assertFalse(actividad.isFinishing());

		ciudad.setSelection(41);
		HttpGetServletActivity3 nueva = reinicio(actividad, "sevilla");
		assertEquals(2, lista(nueva).getAdapter().getCount());
	}

	@Test
	public void otraInstanciaListaLasOfertasYAbreElDetalle() {
		// The first instance of the process is discarded; the second one, reading madrid's feed,
		// gets its rows.
		abrir();
		HttpGetServletActivity3.URL = Entorno.FEED + "madrid";
		HttpGetServletActivity3 actividad = abrir();

		ListView lista = lista(actividad);
		assertEquals(2, lista.getAdapter().getCount());
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("Dependienta de tienda", Entorno.texto(fila, R.id.titulo));
		assertEquals("Comercio textil en el centro, turno de tarde", Entorno.texto(fila, R.id.informacion));
		fila = lista.getAdapter().getView(1, null, lista);
		assertEquals("Conductor de reparto", Entorno.texto(fila, R.id.titulo));
		// The 44-character summary of row 0 is shown whole, while this longer one is cut to 45
		// characters plus an ellipsis. The detail screen below gets the full text.
		assertEquals("Reparto urbano con furgoneta propia de la emp...", Entorno.texto(fila, R.id.informacion));
		assertEquals("05/12/2026", Entorno.texto(fila, R.id.fecha));

		// Clears the intents started so far, so the next started activity is the detail.
		shadowOf(actividad).clearNextStartedActivities();
		// Clicking row 1 hands its full summary, date and link to OfertaActivity, and the
		// assertions below read them back.
		lista.performItemClick(fila, 1, 1);
		Intent detalle = shadowOf(actividad).getNextStartedActivity();
		assertEquals(OfertaActivity.class.getName(), detalle.getComponent().getClassName());

		OfertaActivity oferta = Robolectric.buildActivity(OfertaActivity.class, detalle).setup().get();
		View pantalla = oferta.getWindow().getDecorView();
		assertEquals("Conductor de reparto", Entorno.texto(pantalla, R.id.titulo));
		assertEquals("Reparto urbano con furgoneta propia de la empresa y contrato indefinido",
				Entorno.texto(pantalla, R.id.informacion));
		assertEquals("05/12/2026", Entorno.texto(pantalla, R.id.fecha));
		oferta.findViewById(R.id.button1).performClick();
		Intent enlace = shadowOf(oferta).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, enlace.getAction());
		assertEquals("http://jobfeed.example/ofertas/2002", enlace.getDataString());
	}

	/** A link without rel, entries lacking summary, link or date, and a feed-level date. */
	@Test
	public void feedsIrregularesSeListanYSeAbren() {
		// The /propio body is served unchanged, so this feed can take shapes the data file can't
		// produce: a feed-level link without rel, and entry B with only a title.
		abrir();
		HttpGetServletActivity3.URL = Entorno.PROPIO;
		Entorno.feedPropio = "<feed><title>F</title><link href=\"http://f\"/>"
				+ "<entry><title>A</title><sumary>a</sumary><link rel=\"alternate\" href=\"http://a\"/>"
				+ "<dat>01/12/2026</dat></entry><entry><title>B</title></entry></feed>";
		HttpGetServletActivity3 actividad = abrir();
		ListView lista = lista(actividad);
		assertEquals("B", Entorno.texto(lista.getAdapter().getView(1, null, lista), R.id.titulo));
		// B's detail gets an empty summary and no text3 extra, so OfertaActivity's button stays
		// disabled.
		lista.performItemClick(null, 1, 1);
		Intent detalle = shadowOf(actividad).getNextStartedActivity();
		assertEquals("B", detalle.getStringExtra("text1"));
		assertEquals("", detalle.getStringExtra("text2"));
		assertFalse(detalle.hasExtra("text3"));
		assertFalse(Robolectric.buildActivity(OfertaActivity.class, detalle).setup().get()
				.findViewById(R.id.button1).isEnabled());

		// A feed-level dat before the first entry must not shift the rows: A stays at row 0.
		Entorno.feedPropio = "<feed><title>F</title><dat>30/11/2026</dat>"
				+ "<entry><title>A</title><sumary>a</sumary><dat>01/12/2026</dat></entry></feed>";
		HttpGetServletActivity3.URL = Entorno.PROPIO;
		lista = lista(abrir());
		assertEquals("A", Entorno.texto(lista.getAdapter().getView(0, null, lista), R.id.titulo));
	}

	@Test
	public void sinOfertasServidorCaidoYRespuestaNo200DejanLaListaVacia() throws Exception {
		abrir();
		HttpGetServletActivity3.URL = Entorno.FEED + "alava";
		// The alava feed is expected to carry only the title, so no rows.
		sinFilas(abrir());

		HttpGetServletActivity3.URL = Entorno.FEED + "madrid";
		// Binding port 0 and closing the socket leaves a port with nothing listening, so the
		// proxied connection fails.
		ServerSocket libre = new ServerSocket(0);
		libre.close();
		Entorno.proxyEn(libre.getLocalPort());
		sinFilas(abrir());

		// Points the proxy back at the server. otra.php matches no registered context, so the
		// server answers 404.
		Entorno.servidorEnMarcha();
		HttpGetServletActivity3.URL = "http://jobfeed.example/ofertas/otra.php";
		sinFilas(abrir());
	}

	private static void sinFilas(HttpGetServletActivity3 actividad) {
		assertNull(lista(actividad).getAdapter());
		assertFalse(actividad.isFinishing());
	}

	@Test
	public void menuAbreLaTiendaOSuDireccionWeb() {
		HttpGetServletActivity3 actividad = abrir();
		// On the first click the market: URI is started as it is.
		shadowOf(actividad).clickMenuItem(1);
		assertEquals("market://details?id=com.torririx.empleocero",
				shadowOf(actividad).getNextStartedActivity().getDataString());

		String web = "http://play.google.com/store/apps/details?id=com.torririx.empleocero";
		ResolveInfo navegador = new ResolveInfo();
		navegador.activityInfo = new ActivityInfo();
		navegador.activityInfo.packageName = "navegador";
		navegador.activityInfo.name = "Navegador";
		shadowOf(actividad.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(web)), navegador);
		// With activity checks on, Robolectric refuses any intent that nothing resolves. Only the
		// web address has a resolver, so the second click starts it instead.
		shadowOf(actividad.getApplication()).checkActivities(true);
		shadowOf(actividad).clickMenuItem(1);
		Intent tienda = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		assertEquals(web, tienda.getDataString());
	}

	@Test
	public void acercaDeMuestraElDialogoYOkLoCierra() {
		HttpGetServletActivity3 actividad = abrir();
		shadowOf(actividad).clickMenuItem(2);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		assertEquals("Acerca de", shadowOf(dialogo).getTitle());
		assertTrue(shadowOf(dialogo).getMessage().toString().contains("400.000 enlaces"));

		// The positive button closes the dialog once the looper has run.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Entorno.esperar();
		assertFalse(dialogo.isShowing());
	}

	@Test
	public void isInternetOnSegunMovilYWifi() {
		HttpGetServletActivity3 actividad = abrir();
		ShadowConnectivityManager red = shadowOf(
				(ConnectivityManager) actividad.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Mobile off with Wi-Fi on counts as online; turning Wi-Fi off as well makes it false.
		red.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, estado(ConnectivityManager.TYPE_MOBILE, false));
		red.setNetworkInfo(ConnectivityManager.TYPE_WIFI, estado(ConnectivityManager.TYPE_WIFI, true));
		assertTrue(actividad.isInternetOn());

		red.setNetworkInfo(ConnectivityManager.TYPE_WIFI, estado(ConnectivityManager.TYPE_WIFI, false));
		assertFalse(actividad.isInternetOn());
	}

	/**
	 * Builds a NetworkInfo whose detailed and coarse states agree, both connected or both
	 * disconnected.
	 */
	private static NetworkInfo estado(int tipo, boolean conectada) {
		return ShadowNetworkInfo.newInstance(conectada ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
				tipo, 0, true, conectada ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}
}
