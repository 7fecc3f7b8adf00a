import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.InflaterInputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs a servlet as the container does: a web root holding WEB-INF/classes/config.properties
 * (the shipped one with the given keys changed), init, then doGet or doPost.
 */
class Servlets {

	/** The servlet, initialised on a new web root; settings are key, value pairs over the shipped config.properties. */
	static <T extends HttpServlet> T start(T servlet, String... settings) throws Exception {
		File root = Files.createTempDirectory("webroot").toFile();
		File classes = new File(root, "WEB-INF/classes");
		classes.mkdirs();
		Properties p = new Properties();
		try (InputStream in = new FileInputStream("src/main/resources/config.properties")) {
			p.load(in);
		}
		for (int i = 0; i < settings.length; i += 2) p.setProperty(settings[i], settings[i + 1]);
		try (FileOutputStream out = new FileOutputStream(new File(classes, "config.properties"))) {
			p.store(out, null);
		}
		ServletContext context = mock(ServletContext.class);
		when(context.getRealPath("/")).thenReturn(root.getPath());
		ServletConfig config = mock(ServletConfig.class);
		when(config.getServletContext()).thenReturn(context);
		servlet.init(config);
		return servlet;
	}

	/** The WEB-INF/classes folder of a started servlet. */
	static File classes(HttpServlet servlet) {
		return new File(servlet.getServletContext().getRealPath("/"), "WEB-INF/classes");
	}

	/** Checks the status page that a GET answers: the servlet's name and its WEB-INF/classes path. */
	static void assertStatusPage(HttpServlet servlet, String name) throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getMethod()).thenReturn("GET");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		servlet.service(request, response(body));
		String page = body.toString("UTF-8");
		assertTrue(page, page.startsWith("### [" + name + "] install normally"));
		assertTrue(page, page.contains("### [CURRENT PATH] : " + classes(servlet).getPath() + File.separator));
	}

	/** Posts the parameters and answers the inflated body. */
	static String post(HttpServlet servlet, Params params) throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getMethod()).thenReturn("POST");
		for (Map.Entry<String, List<String>> e : params.values.entrySet()) {
			when(request.getParameter(e.getKey())).thenReturn(e.getValue().get(0));
			when(request.getParameterValues(e.getKey())).thenReturn(e.getValue().toArray(new String[0]));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		servlet.service(request, response(body));
		return new String(new InflaterInputStream(new ByteArrayInputStream(body.toByteArray())).readAllBytes(), StandardCharsets.UTF_8);
	}

	private static HttpServletResponse response(ByteArrayOutputStream body) throws Exception {
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		});
		return response;
	}

	/** Request parameters, each name holding its values in order. */
	static class Params {
		final Map<String, List<String>> values = new LinkedHashMap<>();

		Params add(String name, String value) {
			values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
			return this;
		}
	}
}
