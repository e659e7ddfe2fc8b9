/*
 * Runs two Kotlin mains from the util package and checks what they print, captured by swapping
 * System.out for a buffer. The crumb tests need the finance endpoints: one asks for a crumb and
 * then uses it on a quote request, and the other starts a child JVM with an empty hosts file so
 * that no name resolves and the crumb prints as null.
 */
package mdr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

/** The two Kotlin command-line mains, on the runtime class path. */
public class MainsTest {

	private static String out(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes each println land in the buffer, and the finally restores the old stream
		// even if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	public void nameListOfNothingPrintsOneEmptyLine() {
		assertEquals(System.lineSeparator(), out(TestKt::main));
	}

	@Test
	public void quoteListKeepsANegativeChange() {
		String printed = out(() -> TestKt.list("MSFT"));
		assertTrue(printed, printed.contains("regularMarketChange= -1.82 : -1.82,"));
	}

	@Test
	public void crumbComesFromTheServerForItsCookie() {
		String line = out(YCookieManagerKtKt::main).trim();
		// The crumb must be exactly eleven lowercase hex characters after the prefix.
		assertTrue(line, line.matches("crumb [0-9a-f]{11}"));
		String crumb = line.substring("crumb ".length());
		// the quote service takes only a crumb it issued
		assertNotNull(HTTPUtil.getStringFromWeb(
				"https://query1.finance.yahoo.com/v7/finance/quote?formatted=true&symbols=EURUSD=X&crumb=" + crumb, null));
	}

	@Test
	public void crumbIsNullWithoutTheServer() throws Exception {
		// An empty file given to jdk.net.hosts.file makes every host lookup in the child JVM fail.
		File noHosts = File.createTempFile("nohosts", "");
		// the runtime class path: the test's own without the android.* jar
		String cp = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
				.filter(e -> !e.contains("android-all")).collect(Collectors.joining(File.pathSeparator));
		noHosts.deleteOnExit();
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djdk.net.hosts.file=" + noHosts, "-cp", cp,
				"mdr.util.YCookieManagerKtKt").redirectErrorStream(false).start();
		// Reading the child's output to the end before waitFor keeps the child from blocking on a
		// full pipe.
		String printed = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		assertEquals("crumb null", printed.trim());
		Files.deleteIfExists(noHosts.toPath());
	}
}
