// Stand-in for the game's design server, which can't be had here. It is not the real service: a
// plain in-memory store on the JDK's HTTP server, listening on the loopback address only, that
// answers the requests the game sends (sub, record, myrecord, search and rate under /starcouple/)
// in the form DressupCanvas2.parseDesigns reads: records joined by '~', each "id^name^rating^d".
// The game's URLs stay as they are; point its JVM at this server with -Dhttp.proxyHost=localhost
// -Dhttp.proxyPort=PORT.
//
// Run: java stubs/DesignServer.java PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesignServer
{
	static class Design
	{
		int id;
		String name, email, game, layers;
		int firstRating;
		List<Integer> votes = new ArrayList<>();

		int rating()
		{
			int sum = firstRating;
			for (int vote : votes)
			{
				sum += vote;
			}
			return Math.round((float) sum / (votes.size() + 1));
		}
	}

	private final List<Design> designs = new ArrayList<>();
	private int nextId = 1;

	public static void main(String[] args) throws IOException
	{
		int port = Integer.parseInt(args[0]);
		DesignServer store = new DesignServer();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/starcouple/", store::handle);
		server.start();
		System.out.println("DesignServer listening on " + server.getAddress());
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		int status = 200;
		String body;
		try
		{
			body = answer(path.substring(path.lastIndexOf('/') + 1), query);
		}
		catch (IllegalArgumentException e)
		{
			status = e instanceof NumberFormatException ? 400 : 404;
			body = "";
		}
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + body);
		byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private synchronized String answer(String page, Map<String, String> query)
	{
		String game = query.getOrDefault("game", "");
		List<Design> found = new ArrayList<>();
		switch (page)
		{
		case "sub.aspx":
			Design design = new Design();
			design.id = nextId++;
			design.name = query.getOrDefault("name", "");
			design.email = query.getOrDefault("email", "");
			design.game = game;
			design.layers = query.getOrDefault("d", "");
			design.firstRating = Integer.parseInt(query.getOrDefault("rate", "0"));
			designs.add(design);
			return String.valueOf(design.id);
		case "record.aspx":
			for (Design d : designs)
			{
				if (d.game.equals(game))
				{
					found.add(d);
				}
			}
			found.sort(newestFirst());
			if ("0".equals(query.get("t")))
			{
				found.sort(Comparator.comparingInt(Design::rating).reversed());
			}
			return join(found);
		case "myrecord.aspx":
			for (Design d : designs)
			{
				if (d.game.equals(game) && d.name.equals(query.get("name")) && d.email.equals(query.get("email")))
				{
					found.add(d);
				}
			}
			found.sort(newestFirst());
			return join(found);
		case "search.aspx":
			String name = query.getOrDefault("name", "").toLowerCase();
			for (Design d : designs)
			{
				if (d.game.equals(game) && d.name.toLowerCase().contains(name))
				{
					found.add(d);
				}
			}
			found.sort(newestFirst());
			return join(found);
		case "rate.aspx":
			int id = Integer.parseInt(query.getOrDefault("id", ""));
			for (Design d : designs)
			{
				if (d.id == id)
				{
					d.votes.add(Integer.parseInt(query.getOrDefault("rate", "")));
					return String.valueOf(d.rating());
				}
			}
			throw new IllegalArgumentException("no design " + id);
		default:
			throw new IllegalArgumentException("no page " + page);
		}
	}

	private static Comparator<Design> newestFirst()
	{
		return Comparator.comparingInt((Design d) -> d.id).reversed();
	}

	private static String join(List<Design> found)
	{
		StringBuilder body = new StringBuilder();
		for (Design d : found)
		{
			if (body.length() > 0)
			{
				body.append('~');
			}
			body.append(d.id).append('^').append(d.name).append('^').append(d.rating()).append('^').append(d.layers);
		}
		return body.toString();
	}

	private static Map<String, String> parseQuery(String rawQuery)
	{
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null)
		{
			for (String pair : rawQuery.split("&"))
			{
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}
}
