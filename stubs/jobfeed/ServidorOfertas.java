/*
 * Stand-in for the job feed server (jobfeed.example), which can't be reached from here.
 * It answers GET /ofertas/feed.php?p=<provincia> with that province's feed, built from the
 * offers in stubs/ofertas.tsv (provincia, titulo, resumen, enlace, fecha per line, tab-separated):
 * the feed's own title first, then one entry per offer. A province with no offers gets the title
 * only; any other path gets 404. Start it with: java stubs/jobfeed/ServidorOfertas.java <puerto>
 */
package jobfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class ServidorOfertas implements HttpHandler {

	private final List<String> ofertas;

	ServidorOfertas(Path datos) throws IOException {
		ofertas = Files.readAllLines(datos, StandardCharsets.UTF_8);
	}

	/** Starts the server on 127.0.0.1 and the given port (0 takes a free one). */
	public static HttpServer arrancar(int puerto, Path datos) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/ofertas/feed.php", new ServidorOfertas(datos));
		servidor.start();
		return servidor;
	}

	public static void main(String[] args) throws IOException {
		Path datos = Paths.get(args.length > 1 ? args[1] : "stubs/ofertas.tsv");
		HttpServer servidor = arrancar(Integer.parseInt(args[0]), datos);
		System.out.println("Feed stand-in on 127.0.0.1:" + servidor.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange peticion) throws IOException {
		String provincia = "";
		String consulta = peticion.getRequestURI().getRawQuery();
		if (consulta != null) {
			for (String parametro : consulta.split("&")) {
				if (parametro.startsWith("p=")) {
					provincia = URLDecoder.decode(parametro.substring(2), "UTF-8");
				}
			}
		}

		StringBuilder feed = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed>\n");
		feed.append("<title>Ofertas de empleo en ").append(escapar(provincia)).append("</title>\n");
		for (String linea : ofertas) {
			String[] campos = linea.split("\t");
			if (campos.length == 5 && campos[0].equalsIgnoreCase(provincia)) {
				feed.append("<entry>\n<title>").append(escapar(campos[1])).append("</title>\n")
						.append("<sumary>").append(escapar(campos[2])).append("</sumary>\n")
						.append("<link rel=\"alternate\" href=\"").append(escapar(campos[3])).append("\"/>\n")
						.append("<dat>").append(escapar(campos[4])).append("</dat>\n</entry>\n");
			}
		}
		feed.append("</feed>\n");

		byte[] cuerpo = feed.toString().getBytes(StandardCharsets.UTF_8);
		peticion.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		peticion.sendResponseHeaders(200, cuerpo.length);
		OutputStream salida = peticion.getResponseBody();
		salida.write(cuerpo);
		salida.close();
	}

	private static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
