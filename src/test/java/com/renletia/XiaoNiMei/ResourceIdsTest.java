/*
 * Checks that the resource ids aapt wrote to aapt/R.java in the build directory equal the
 * constants of the app's compiled R classes. Each class block is found by regex, its hex int
 * fields are parsed, and each is compared by reflection with the same-named field of R$<class>.
 * styleable blocks are skipped and names the compiled R lacks are ignored.
 */
package com.renletia.XiaoNiMei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The ids aapt gives res/ must be the ones the given R.java holds. */
public class ResourceIdsTest {

	@Test
	public void aaptIdsMatchGivenR() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get(
				System.getProperty("buildDir", "target"), "aapt/R.java")), StandardCharsets.UTF_8);
		Matcher classes = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL)
				.matcher(generated);
		int shared = 0;
		while (classes.find()) {
			if (classes.group(1).equals("styleable")) {
				continue;
			}
			Class<?> given = Class.forName("com.renletia.XiaoNiMei.R$" + classes.group(1));
			Matcher ids = Pattern.compile("int (\\w+)=0x([0-9a-f]+);").matcher(classes.group(2));
			while (ids.find()) {
				int id = (int) Long.parseLong(ids.group(2), 16);
				try {
					assertEquals(classes.group(1) + "." + ids.group(1), given.getField(ids.group(1)).getInt(null), id);
					shared++;
				} catch (NoSuchFieldException notGiven) {
					// a name only aapt knows is not compared
				}
			}
		}
		// Fails when the regexes matched nothing, so the check cannot pass without a single
		// comparison.
		assertTrue(shared > 0);
	}
}
