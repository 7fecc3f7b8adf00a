/*
 * Drives the report form servlet through Servlets and checks its one-line answer: an error field
 * (empty when all went well), '#', the form file's text, ***delimiter***, the common file's text.
 * Form files are written deflated and the common file as plain UTF-8 ending in a newline, yet both
 * come back as bare text without that newline in the inflated body. Most tests set the licence
 * flag through licensed and point reportPath at the temporary folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportFormServletTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void getSaysInstalledWithItsPath() throws Exception {
		Servlets.assertStatusPage(Servlets.start(new ReportFormServlet()), "Form");
	}

	@Test
	public void refusedLicenceIsAnsweredAndLogged() throws Exception {
		ReportFormServlet servlet = Servlets.start(new ReportFormServlet());
		String answer = post(servlet, "form.jrf", "common.xml");
		// Without the licence flag the answer is a four-digit error code and its message, and the
		// same text is appended to ubigateway.log in WEB-INF/classes.
		assertTrue(answer, answer.matches("ER\\d{4}#.+"));
		String log = new String(Files.readAllBytes(new File(Servlets.classes(servlet), "ubigateway.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains(answer));
	}

	@Test
	public void answersFormAndCommonFiles() throws Exception {
		ReportFormServlet servlet = licensed(Servlets.start(new ReportFormServlet(), "reportPath", tmp.getRoot().getPath()));
		assertEquals("#<form/>***delimiter***<common/>", post(servlet, form("form.jrf").getPath(), common().getPath()));
	}

	@Test
	public void missingFilesAreNamedInTheErrors() throws Exception {
		ReportFormServlet servlet = licensed(Servlets.start(new ReportFormServlet(), "reportPath", tmp.getRoot().getPath()));
		String missing = new File(tmp.getRoot(), "missing").getPath();
		// A missing file fills the error field with its own code, ER0201 for the form and ER0301
		// for the common file, and leaves its part empty; the other file is still answered.
		assertEquals("ER0201#" + missing + " File not Found#***delimiter***<common/>", post(servlet, missing, common().getPath()));
		assertEquals("ER0301#" + missing + " File not Found#<form/>***delimiter***", post(servlet, form("form.jrf").getPath(), missing));
	}

	@Test
	public void filesOutsideTheReportFolderAreNotRead() throws Exception {
		ReportFormServlet servlet = licensed(Servlets.start(new ReportFormServlet(), "reportPath", tmp.getRoot().getPath()));
		// These files exist but lie in WEB-INF/classes, outside reportPath, so each is answered
		// with a read error instead of its text.
		File form = new File(Servlets.classes(servlet), "form.jrf");
		Files.write(form.toPath(), deflate("<other/>"));
		File common = new File(Servlets.classes(servlet), "common.xml");
		Files.write(common.toPath(), "<other/>".getBytes(StandardCharsets.UTF_8));
		assertEquals("ER0202#" + form.getPath() + " File read error#***delimiter***<common/>", post(servlet, form.getPath(), common().getPath()));
		assertEquals("ER0302#" + common.getPath() + " File read error#<form/>***delimiter***", post(servlet, form("form.jrf").getPath(), common.getPath()));
	}

	@Test
	public void parametersDecodeAsConfigSays() throws Exception {
		String form = form("form.jrf").getPath();
		String common = common().getPath();
		ReportFormServlet deflater = licensed(Servlets.start(new ReportFormServlet(), "reportPath", tmp.getRoot().getPath(), "isDeflater", "true"));
		// With isDeflater both names are sent as encrypt builds them: Base64 of their deflated
		// text.
		assertEquals("#<form/>***delimiter***<common/>", post(deflater, encrypt(form), encrypt(common)));

		form("\uD3FC.jrf");
		ReportFormServlet unicode = licensed(Servlets.start(new ReportFormServlet(), "reportPath", tmp.getRoot().getPath(), "isUnicode", "true"));
		// With isUnicode the name carries the file's character as a literal backslash-u escape,
		// which has to resolve to the file written just above for the form to be found.
		assertEquals("#<form/>***delimiter***<common/>", post(unicode, tmp.getRoot().getPath() + "/\\uD3FC.jrf", common));
	}

	/** Sets the licence check's result, as a valid licence would. */
	private static ReportFormServlet licensed(ReportFormServlet servlet) throws Exception {
		// Sets the private checkflag field to true so the request gets past the licence check; the
		// name must match the servlet's field.
		Field checkflag = ReportFormServlet.class.getDeclaredField("checkflag");
		checkflag.setAccessible(true);
		checkflag.set(servlet, true);
		return servlet;
	}

	private static String post(ReportFormServlet servlet, String jrfFileName, String commonFileName) throws Exception {
		return Servlets.post(servlet, new Servlets.Params().add("jrfFileName", jrfFileName).add("commonFileName", commonFileName));
	}

	private File form(String name) throws Exception {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), deflate("<form/>"));
		return file;
	}

	private File common() throws Exception {
		File file = new File(tmp.getRoot(), "common.xml");
		Files.write(file.toPath(), "<common/>\n".getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Writes the zlib format of the default Deflater, which InflaterInputStream reads by default.
	 */
	static byte[] deflate(String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	/** The parameter encoding of isDeflater=true. */
	static String encrypt(String text) throws Exception {
		return Base64.getEncoder().encodeToString(deflate(text));
	}
}
