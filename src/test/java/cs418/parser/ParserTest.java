/*
 * Tests Parser end to end through small XML files. They cover the mapping from tags to interfaces
 * and back, reading every Rig property type, empty elements, and the message for each kind of bad
 * input. They also cover refs within one file and across files, and printing and saving object
 * graphs so that shared and cyclic objects read back as the same instances. Each test builds its
 * own Parser, mostly through Caller.parser(). file() writes a string into the per-test
 * TemporaryFolder, and printed() captures what print sends to standard output.
 */
package cs418.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cs418.parser.Caller.LightImpl;
import cs418.parser.Caller.MeshImpl;
import cs418.parser.Caller.Rig;
import cs418.parser.Caller.RigImpl;
import cs418.parser.interfaces.GeneralizedCylinder;
import cs418.parser.interfaces.Geometry;
import cs418.parser.interfaces.Light;
import cs418.parser.interfaces.Mesh;

public class ParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes the XML to a new file. */
	File file(String xml) throws IOException {
		File f = folder.newFile();
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		return f;
	}

	/** What print writes to standard output for the object. */
	static String printed(Parser parser, Object o) {
		// Keeps the real stream so that the finally block restores it even if print throws;
		// otherwise later output in the run would go into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			parser.print(o);
		} finally {
			System.setOut(out);
		}
		// Decodes with the platform default charset.
		return bytes.toString();
	}

	@Test
	public void tagsNameTheirInterfaces() throws IOException {
		Parser parser = new Parser();
		parser.setImplementation(GeneralizedCylinder.class, Caller.CylinderImpl.class);
		parser.setImplementation(Light.class, LightImpl.class);
		parser.setName(Light.class, "lamp");
		// The default tag here is the interface name in lower case. After setName, both the old
		// tag "light" and the new tag "lamp" still parse to LightImpl.
		assertTrue(parser.parse(file("<generalizedcylinder radialClosed='true'/>")) instanceof GeneralizedCylinder);
		Object light = parser.parse(file("<light color='1 1 1'/>"));
		assertTrue(parser.parse(file("<lamp/>")) instanceof LightImpl);
		// Printing uses the name set by setName, so a light read from <light> is written back as
		// <lamp ...>.
		assertTrue(printed(parser, light).startsWith("<lamp "));
		try {
			parser.setImplementation(Mesh.class, LightImpl.class);
			fail();
		} catch (Error e) {
			assertTrue(e.getMessage().contains("does not implement"));
		}
	}

	@Test
	public void oneImplementationPrintsAsItsMostDerivedInterface() {
		Parser parser = new Parser();
		// MeshImpl is registered for both Geometry and Mesh. The test expects print to choose
		// Mesh, the more derived of the two, and to write the int array as space-separated text.
		parser.setImplementation(Geometry.class, MeshImpl.class);
		parser.setImplementation(Mesh.class, MeshImpl.class);
		MeshImpl mesh = new MeshImpl();
		mesh.setTriangles(new int[] { 0, 1, 2 });
		String xml = printed(parser, mesh);
		assertTrue(xml, xml.startsWith("<mesh ") && xml.contains("0 1 2"));
	}

	@Test
	public void parsesOneFile() throws IOException {
		// name='top' labels the outer rig, so the nested <ref name='top'/> resolves to the rig
		// itself. The first light takes its color from a child element instead of an attribute.
		Rig rig = (Rig) Caller.parser().parse(file("<rig name='top' label='main' count='3' on='true' tint='0.5 1 2'>\n"
				+ "  <tags>a b</tags>\n"
				+ "  <flags>true false</flags>\n"
				+ "  <parts>\n    <ref name='key'/>\n    <ref name='top'/>\n  </parts>\n"
				+ "  <lamps>\n"
				+ "    <light name='key' position='1 2 3'><color>0 0 1</color></light>\n"
				+ "    <light/>\n"
				+ "  </lamps>\n"
				+ "  <next><rig count='4'/></next>\n"
				+ "</rig>"));
		assertEquals("main", rig.getLabel());
		assertEquals(3, rig.getCount());
		assertTrue(rig.getOn());
		assertEquals(new Vector3f(0.5f, 1, 2), rig.getTint());
		assertArrayEquals(new String[] { "a", "b" }, rig.getTags());
		assertTrue(Arrays.equals(new boolean[] { true, false }, rig.getFlags()));
		assertEquals(2, rig.getLamps().length);
		assertEquals(new Vector3d(0, 0, 1), rig.getLamps()[0].getColor());
		// parts keeps its refs in order: first the light named key, then the rig that contains it.
		assertEquals(Arrays.asList(rig.getLamps()[0], rig), rig.getParts());
		assertEquals(4, rig.getNext().getCount());
	}

	@Test
	public void emptyElementsLeaveSingleValuesUnset() throws IOException {
		// Mixes self-closing, empty and whitespace-only child elements. Single values are expected
		// to stay null, while arrays and lists come back with length zero.
		Rig rig = (Rig) Caller.parser().parse(file("<rig count='1'><label/><tint></tint><next>\n</next>"
				+ "<lamps>\n</lamps><flags>\n</flags><parts/></rig>"));
		assertEquals(1, rig.getCount());
		assertNull(rig.getLabel());
		assertNull(rig.getTint());
		assertNull(rig.getNext());
		assertEquals(0, rig.getLamps().length);
		assertEquals(0, rig.getFlags().length);
		assertTrue(rig.getParts().isEmpty());
	}

	@Test
	public void parseErrors() throws IOException {
		Parser parser = Caller.parser();
		parser.setName(Geometry.class, "geometry");
		// Each bad[i] pairs with the message fragment said[i]: an unknown tag (bare and named), an
		// interface with no registered class, an attribute with no setter (Rig has setSizes but no
		// setSize), a name used twice, and a ref to a name never defined.
		String[] bad = { "<rig><next><box/></next></rig>", "<rig><next><box name='x'/></next></rig>", "<geometry/>",
				"<rig size='2'/>", "<rig><parts><light name='a'/><light name='a'/></parts></rig>",
				"<rig><next><ref name='b'/></next></rig>" };
		String[] said = { "no interface", "no interface", "no implementation", "does not have a setter",
				"multiply defined", "Unresolved reference" };
		for (int i = 0; i < bad.length; i++) {
			try {
				parser.parse(file(bad[i]));
				fail(bad[i]);
			} catch (Error e) {
				assertTrue(e.getMessage(), e.getMessage().contains(said[i]));
			}
		}
		// Malformed XML, unlike the cases above, makes parse return null instead of throwing; with
		// several files, one truncated file makes the whole result null.
		assertNull(parser.parse(file("<rig><label></rig>")));
		assertNull(parser.parse(new File[] { file("<rig/>"), file("<rig") }));
	}

	@Test
	public void parsesSeveralFilesWithRefsAcross() throws IOException {
		// Names are shared by all files in one call. The first file refers to "second" before the
		// second file defines it, and the result list keeps file order.
		List rigs = Caller.parser().parse(new File[] {
				file("<rig count='1'><next><ref name='second'/></next></rig>"),
				file("<rig name='second' count='2'><next><ref name='second'/></next></rig>") });
		Rig first = (Rig) rigs.get(0);
		Rig second = (Rig) rigs.get(1);
		assertEquals(1, first.getCount());
		assertSame(second, first.getNext());
		assertSame(second, second.getNext());
	}

	/** A rig that holds one light twice and itself as its next. */
	static Rig sharedGraph() {
		RigImpl rig = new RigImpl();
		LightImpl light = new LightImpl();
		light.setPosition(new Vector3d(1, 2, 3));
		rig.setLamps(new Light[] { light, light });
		rig.setNext(rig);
		// Quotes, an ampersand and angle brackets make print escape the label, and
		// savesAFileThatParsesBack checks that the label survives reloading.
		rig.setLabel("shared \"a\" & <b>");
		rig.setSizes(Arrays.asList(1, 2, 3));
		return rig;
	}

	@Test
	public void printNamesSharedObjectsAndReadsBack() throws IOException {
		Parser parser = Caller.parser();
		String xml = printed(parser, sharedGraph());
		// Objects that print meets more than once get generated names starting with 0x. Exactly
		// two refs are expected: one for the repeated light and one for next pointing back to the
		// rig.
		assertTrue(xml, xml.startsWith("<rig name=\"0x") && xml.contains("<light name=\"0x"));
		// split returns one more piece than there are matches, hence the minus one.
		assertEquals(2, xml.split("<ref name=").length - 1);
		Rig rig = (Rig) parser.parse(file(xml));
		assertSame(rig, rig.getNext());
		assertSame(rig.getLamps()[0], rig.getLamps()[1]);
		assertEquals(new Vector3d(1, 2, 3), rig.getLamps()[0].getPosition());
	}

	@Test
	public void savesAFileThatParsesBack() throws IOException {
		Parser parser = Caller.parser();
		File saved = new File(folder.getRoot(), "saved.xml");
		// The target file does not exist yet; save creates it under the temporary root.
		parser.save(sharedGraph(), saved);
		Rig rig = (Rig) parser.parse(saved);
		assertEquals("shared \"a\" & <b>", rig.getLabel());
		assertEquals(Arrays.asList(1, 2, 3), rig.getSizes());
		assertSame(rig.getLamps()[0], rig.getLamps()[1]);
	}
}
