/*
 * Loads scene.xml from the test classpath and checks its camera, its light, the group transform
 * and the group's four children. It then prints the scene to a file, parses that file again and
 * applies the same checks. A shape listed twice must still be a single object after the round
 * trip.
 */
package cs418.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.vecmath.Vector3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cs418.parser.interfaces.GeneralizedCylinder;
import cs418.parser.interfaces.Group;
import cs418.parser.interfaces.Light;
import cs418.parser.interfaces.Mesh;
import cs418.parser.interfaces.Phong;
import cs418.parser.interfaces.Scene;
import cs418.parser.interfaces.Shape;
import cs418.parser.interfaces.Sphere;

public class SceneTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The translation, scale and rotation of scene.xml's group: x' = 1 + 2z, y' = 2y, z' = -2x. */
	static final double[] GROUP_MATRIX = { 0, 0, 2, 1, 0, 2, 0, 0, -2, 0, 0, 0, 0, 0, 0, 1 };

	/**
	 * Expects children 0 and 3 to be the same Shape, so the scene must define the ball once and
	 * then refer to it again.
	 */
	static void check(Scene scene) {
		assertEquals(45, scene.getCamera().getFieldOfView(), 0);
		assertEquals(new Vector3d(0, 0, 5), scene.getCamera().getEye());
		assertEquals(new Vector3d(5, 5, 5), ((Light) scene.getLights().get(0)).getPosition());
		Group group = (Group) scene.getNodes().get(0);
		// The tolerance lets a matrix built from an angle in radians still match, since its
		// cosines come out near zero but not exactly zero.
		assertArrayEquals(GROUP_MATRIX, group.getTransform().getMatrix(), 1e-9);
		List children = group.getChildren();
		assertEquals(4, children.size());
		Shape ball = (Shape) children.get(0);
		assertSame(ball, children.get(3));
		assertTrue(ball.getGeometry() instanceof Sphere);
		assertEquals(20, ((Phong) ball.getMaterial()).getShininess(), 0);
		Mesh mesh = (Mesh) ((Shape) children.get(1)).getGeometry();
		assertEquals(new Vector3d(0, 1, 0), mesh.getVertexPositions()[2]);
		assertArrayEquals(new int[] { 0, 1, 2 }, mesh.getTriangles());
		GeneralizedCylinder cylinder = (GeneralizedCylinder) ((Shape) children.get(2)).getGeometry();
		assertTrue(cylinder.getTransverseClosed());
		assertArrayEquals(new float[] { 1, 0, 1, 1 }, cylinder.getRadialPoints(), 0);
	}

	@Test
	public void loadsASceneAndPrintsItBack() throws Exception {
		Parser parser = Caller.parser();
		Scene scene = (Scene) parser.parse(new File(getClass().getResource("/scene.xml").toURI()));
		check(scene);
		File printed = folder.newFile();
		// Parsing the printed XML again checks that print keeps everything check needs, including
		// the shared ball and the group transform.
		Files.write(printed.toPath(), ParserTest.printed(parser, scene).getBytes("UTF-8"));
		check((Scene) parser.parse(printed));
	}
}
